package com.brinelin.eduquiz.ms_excel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brinelin.eduquiz.ms_excel.database.DataAdapter;
import com.brinelin.eduquiz.ms_excel.fragments.QuestionsFragment;
import com.brinelin.eduquiz.ms_excel.model.QuestionModel;
import com.brinelin.eduquiz.ms_excel.model.TestModel;
import com.brinelin.eduquiz.ms_excel.model.TmpQuizQuestions;
import com.brinelin.eduquiz.ms_excel.model.UserModel;

import java.util.ArrayList;

/**
 * The quiz screen: one question at a time, with Previous and Next. Started with a "test" extra it
 * runs an attempt at that test; started with "bookmarks" instead it shows those questions and
 * records no answer.
 */
public class Questions extends Activity implements View.OnClickListener
{
	ArrayList<QuestionModel> questions;
	TmpQuizQuestions tmpQuizQuestions;
	TestModel test;
	UserModel userM;
	// 1-based, as QuestionsFragment and the options adapter expect.
	int currentQuestion = 1;
	Button bPrevious, bNext;
	Drawable nextBackground;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);
		test = (TestModel) getIntent().getSerializableExtra("test");
		userM = (UserModel) getIntent().getSerializableExtra("UserModel");
		if(test == null)
		{
			questions = (ArrayList<QuestionModel>) getIntent().getSerializableExtra("bookmarks");
		}
		else
		{
			DataAdapter mDbHelper = new DataAdapter(this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			questions = readQuestions(mDbHelper.getAllQuestionsForTest(test.getTestId()));
			mDbHelper.close();
			tmpQuizQuestions = new TmpQuizQuestions(questions.size());
		}
		bPrevious = (Button) findViewById(R.id.bPrevious);
		bNext = (Button) findViewById(R.id.bNext);
		nextBackground = bNext.getBackground();
		bPrevious.setOnClickListener(this);
		bNext.setOnClickListener(this);
		showQuestion();
	}

	private void showQuestion()
	{
		QuestionModel question = questions.get(currentQuestion - 1);
		Fragment fragment = test == null
				? QuestionsFragment.newInstanceBookmark(question, currentQuestion, userM)
				: QuestionsFragment.newInstance(question, tmpQuizQuestions, test, userM, currentQuestion);
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		bNext.setBackground(nextBackground);
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.bPrevious)
		{
			if(currentQuestion > 1)
			{
				currentQuestion--;
				showQuestion();
			}
		}
		else if(currentQuestion < questions.size())
		{
			currentQuestion++;
			showQuestion();
		}
		else
		{
			// The category screen finished itself when the test started, so it is started again.
			if(test != null)
			{
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
		}
	}

	/** Called by the options adapter with 1 after a right answer and 0 after a wrong one. */
	public void changeNavigationButtonState(int state)
	{
		bNext.setBackgroundResource(state == 1 ? R.drawable.correct_option : R.drawable.incorrect_option);
	}

	/** Reads and closes a cursor over the questions table. */
	static ArrayList<QuestionModel> readQuestions(Cursor questionData)
	{
		ArrayList<QuestionModel> list = new ArrayList<QuestionModel>();
		while(questionData.moveToNext())
		{
			QuestionModel question = new QuestionModel();
			question.setQuestionId(questionData.getInt(questionData.getColumnIndex("question_id")));
			question.setQuestionText(questionData.getString(questionData.getColumnIndex("question_text")));
			question.setOption1(questionData.getString(questionData.getColumnIndex("option1")));
			question.setOption2(questionData.getString(questionData.getColumnIndex("option2")));
			question.setOption3(questionData.getString(questionData.getColumnIndex("option3")));
			question.setOption4(questionData.getString(questionData.getColumnIndex("option4")));
			question.setCorrect_option(questionData.getInt(questionData.getColumnIndex("correct_option")));
			question.setIsBookmarked(questionData.getInt(questionData.getColumnIndex("is_bookmarked")));
			list.add(question);
		}
		questionData.close();
		return list;
	}
}
