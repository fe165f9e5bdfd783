/*
 * Shows a question's four options as rows labelled A to D and handles one answer tap. Each new row
 * puts its answer marker, tappable layout and letter view into three maps keyed by row position,
 * and the click handler uses these maps to disable every row and mark the chosen and correct rows.
 * In quiz mode (tmpQuizQuestions set), a saved 1-based response at index currentQuestion-1
 * restores the marks when the rows are built. In that mode a tap also records the choice, raises
 * the correct or incorrect count, tells the hosting Questions activity through
 * changeNavigationButtonState (0 for wrong, 1 for right) and saves through UpdateQuestionState.
 * Without quiz state, a tap only shows the marks. Every tap ends with
 * fragment.adjustListViewHeight.
 */
package com.brinelin.eduquiz.ms_excel.infrastructure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelin.eduquiz.ms_excel.Questions;
import com.brinelin.eduquiz.ms_excel.R;
import com.brinelin.eduquiz.ms_excel.database.DataAdapter;
import com.brinelin.eduquiz.ms_excel.fragments.QuestionsFragment;
import com.brinelin.eduquiz.ms_excel.model.TestModel;
import com.brinelin.eduquiz.ms_excel.model.TmpQuizQuestions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@SuppressLint("UseSparseArrays")
public class OptionsListViewArrayAdapter extends ArrayAdapter<String>
{	
	/**
	 * Hold the views of the most recently built row only; the click handler reads the position
	 * maps, not these fields.
	 */
	private TextView tvOptionNumber, tvOptionText, tvCorrectAnswer;
	RelativeLayout rlOption;
	/**
	 * Three maps keyed by row position 0 to 3, so a tap on one row can reach the views of every
	 * other row.
	 */
	HashMap<Integer, TextView> hmCorrectAns = new HashMap<Integer, TextView>();
	HashMap<Integer, RelativeLayout> hmOptionButtons = new HashMap<Integer, RelativeLayout>();
	HashMap<Integer, TextView> hmOptionNumber = new HashMap<Integer, TextView>();
	Context context;
	String option;
	List<String> options;
	/**
	 * correctOption is 1-based (1 = A to 4 = D); currentQuestion is also 1-based.
	 */
	int correctOption, currentQuestion;
	TmpQuizQuestions tmpQuizQuestions;
	TestModel test;
	QuestionsFragment fragment;
	
	public OptionsListViewArrayAdapter(Context context, int resource, QuestionsFragment fragment, List<String> options,
			int correctOption, TmpQuizQuestions tmpQuizQuestions, TestModel test,
			int currentQuestion) {
		super(context, resource, options);
		this.context = context;
		this.options = options;
		this.correctOption = correctOption;
		this.tmpQuizQuestions = tmpQuizQuestions;
		this.test = test;
		this.currentQuestion = currentQuestion;
		this.fragment = fragment;
	}
	
	/**
	 * Non-quiz constructor; tmpQuizQuestions and test stay null, and getView uses that to skip
	 * restoring and saving answers.
	 */
	public OptionsListViewArrayAdapter(Context context, int resource, QuestionsFragment fragment, List<String> options,
			int correctOption, int currentQuestion) {
		super(context, resource, options);
		this.context = context;
		this.options = options;
		this.correctOption = correctOption;
		this.currentQuestion = currentQuestion;
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// Rows are filled and wired only when a new view is inflated; a convertView that is passed
		// in is returned as it is.
		if(convertView == null)
		{	
			option = getItem(position);
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.options_listview, parent, false);
			tvOptionNumber = (TextView) convertView.findViewById(R.id.tvOptionNumber);
			tvOptionText = (TextView)convertView.findViewById(R.id.tvOptionText);
			tvCorrectAnswer = (TextView) convertView.findViewById(R.id.tvCorrectAnswer);
			rlOption = (RelativeLayout) convertView.findViewById(R.id.rlOption);
			tvOptionText.setText(Html.fromHtml(option));
			// Hidden until an answer is known, either restored below or from a tap.
			tvCorrectAnswer.setVisibility(View.GONE);
			
			// Only positions 0 to 3 get a letter; the correct-row search below depends on these
			// letters.
			switch(position)
			{
			case 0 :
				tvOptionNumber.setText("A");
				
				break;
			case 1 : 
				tvOptionNumber.setText("B");
				break;
			case 2 :
				tvOptionNumber.setText("C");
				break;
			case 3 : 
				tvOptionNumber.setText("D");
				break;
			}
				
			// The first view saved for a position is kept; later inflations for that position do
			// not replace it.
			TextView t = hmCorrectAns.get(position);
			if( t == null ) 
			{
				hmCorrectAns.put(position, tvCorrectAnswer);
			}
			
			RelativeLayout b = hmOptionButtons.get(position);
			if( b == null ) 
			{
				hmOptionButtons.put(position, rlOption);
			}
			
			TextView t1 = hmOptionNumber.get(position);
			if( t1 == null ) 
			{
				hmOptionNumber.put(position, tvOptionNumber);
			}	
			
			if(tmpQuizQuestions != null)
			{
				// A response of 0 means unanswered; otherwise it is the chosen option, 1-based.
				// For example, a response of 3 marks the row at position 2.
				int response = tmpQuizQuestions.getQuestions()[currentQuestion-1];	
				if(response != 0)
				{					
					if(response == correctOption)
					{
						// Once the question is answered, every row is disabled, so the saved
						// answer cannot be changed.
						rlOption.setEnabled(false);
						if(position == response-1)
						{
							tvCorrectAnswer.setText("");
							tvCorrectAnswer.setBackgroundResource(R.drawable.correct_answer_quiz);
							tvOptionNumber.setBackgroundResource(R.drawable.correct_option);
							tvCorrectAnswer.setVisibility(View.VISIBLE);								
						}
					}
					else
					{
						// A wrong answer marks two rows. For example, with response 2 and
						// correctOption 4, position 1 gets the incorrect marks and position 3 the
						// correct ones.
						rlOption.setEnabled(false);
						if(position == response-1)
						{
							tvCorrectAnswer.setText("");
							tvCorrectAnswer.setBackgroundResource(R.drawable.incorrect_answer_quiz);
							tvOptionNumber.setBackgroundResource(R.drawable.incorrect_option);
							tvCorrectAnswer.setVisibility(View.VISIBLE);		
						}
						if(position == correctOption-1)
						{
							tvCorrectAnswer.setText("");
							tvCorrectAnswer.setBackgroundResource(R.drawable.correct_answer_quiz);
							tvOptionNumber.setBackgroundResource(R.drawable.correct_option);
							tvCorrectAnswer.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			rlOption.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View view) 
				{
					String correctoptionString = "";
					// The correct option is turned into its letter so the matching row can be
					// found by its label text.
					switch(correctOption)
					{
						case 1 : correctoptionString = "A";
							break;
						case 2 : correctoptionString = "B";
							break;
						case 3 : correctoptionString = "C";
							break;
						case 4 : correctoptionString = "D";
							break;
					}
					
					if(tmpQuizQuestions != null)
					{
					// quiz fragment
					TextView tvAns = hmCorrectAns.get(position);
					TextView tvOption = hmOptionNumber.get(position);
					// Every registered row is disabled, so only one tap per view counts.
					Iterator<Entry<Integer, RelativeLayout>> entries = hmOptionButtons.entrySet().iterator();
					while (entries.hasNext()) {
						Map.Entry<Integer, RelativeLayout> entry = entries.next();
						RelativeLayout b = entry.getValue();
						if(b != null)
						{
							b.setEnabled(false);
						}
					}
					
					// Stores the 1-based choice. For example, tapping row C (position 2) stores 3.
					tmpQuizQuestions.getQuestions()[currentQuestion-1] = position+1;	
					// The counts are read before the choice is judged; exactly one of them is then
					// raised by one.
					int correctAnswers = tmpQuizQuestions.getCorrectAnswers();
					int incorrectAnswers = tmpQuizQuestions.getIncorrectAnswers();
					
					if(position+1 != correctOption)
					{
						tvAns.setText("");
						tvAns.setBackgroundResource(R.drawable.incorrect_answer_quiz);
						tvOption.setBackgroundResource(R.drawable.incorrect_option);
						tvAns.setVisibility(View.VISIBLE);
						
						// Stays at -1 if no label matches, and then no correct row is marked.
						int correctOptionPosition = -1;
						Iterator<Entry<Integer, TextView>> optionNumbers = hmOptionNumber.entrySet().iterator();
						while (optionNumbers.hasNext()) {
							Map.Entry<Integer, TextView> entry = optionNumbers.next();
							TextView tv = entry.getValue();
							if(tv != null)
							{
								if(tv.getText().toString() == correctoptionString)
								{
									correctOptionPosition = entry.getKey();	
									break;
								}
							}
						}	
						
						if(correctOptionPosition >= 0)
						{
							TextView tvAns1 = hmCorrectAns.get(correctOptionPosition);
							TextView tvO = hmOptionNumber.get(correctOptionPosition);
							
							tvAns1.setText("");
							tvAns1.setBackgroundResource(R.drawable.correct_answer_quiz);
							tvAns1.setVisibility(View.VISIBLE);	
							
							tvO.setBackgroundResource(R.drawable.correct_option);
						}					
								
						// A wrong answer raises the incorrect count and sends state 0 to the host,
						// whose context must be a Questions activity for this cast.
						tmpQuizQuestions.setIncorrectAnswers(incorrectAnswers+1);
						((Questions)context).changeNavigationButtonState(0);
					}
					else
					{
						tvAns.setText("");
						tvAns.setBackgroundResource(R.drawable.correct_answer_quiz);
						tvOption.setBackgroundResource(R.drawable.correct_option);
						tvAns.setVisibility(View.VISIBLE);	
						
						// A right answer raises the correct count and sends state 1 to the host.
						tmpQuizQuestions.setCorrectAnswers(correctAnswers+1);	
						((Questions)context).changeNavigationButtonState(1);	
					}
					
					// Saved after the in-memory state is updated; a new task is created on each
					// tap.
					new UpdateQuestionState().execute();
					}
					else
					{
						// no quiz in progress, nothing is saved
						TextView tvAns = hmCorrectAns.get(position);
						TextView tvOption = hmOptionNumber.get(position);
						// Same row disabling and marking as in quiz mode, but nothing is recorded
						// and the host is not notified.
						Iterator<Entry<Integer, RelativeLayout>> entries = hmOptionButtons.entrySet().iterator();
						while (entries.hasNext()) {
							Map.Entry<Integer, RelativeLayout> entry = entries.next();
							RelativeLayout b = entry.getValue();
							if(b != null)
							{
								b.setEnabled(false);
							}
						}
												 
						if(position+1 != correctOption)
						{
							tvAns.setText("");
							tvAns.setBackgroundResource(R.drawable.incorrect_answer_quiz);
							tvOption.setBackgroundResource(R.drawable.incorrect_option);
							tvAns.setVisibility(View.VISIBLE);	
							
							int correctOptionPosition = -1;
							Iterator<Entry<Integer, TextView>> optionNumbers = hmOptionNumber.entrySet().iterator();
							while (optionNumbers.hasNext()) {
								Map.Entry<Integer, TextView> entry = optionNumbers.next();
								TextView tv = entry.getValue();
								if(tv != null)
								{
									if(tv.getText().toString() == correctoptionString)
									{
										correctOptionPosition = entry.getKey();		
										break;
									}
								}
							}    
							
							if(correctOptionPosition >= 0)
							{
								TextView tvAns1 = hmCorrectAns.get(correctOptionPosition);
								TextView tvO = hmOptionNumber.get(correctOptionPosition);
								
								tvAns1.setText("");
								tvAns1.setBackgroundResource(R.drawable.correct_answer_quiz);
								tvAns1.setVisibility(View.VISIBLE);	
								
								tvO.setBackgroundResource(R.drawable.correct_option);
							}
						}
						else
						{
							tvAns.setText("");
							tvAns.setBackgroundResource(R.drawable.correct_answer_quiz);
							tvOption.setBackgroundResource(R.drawable.correct_option);
							tvAns.setVisibility(View.VISIBLE);	
						}
					}
					// Runs in both modes, because the markers made visible above can change the
					// row heights.
					fragment.adjustListViewHeight();
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Saves the whole quiz state for the current test; it is started only in the quiz branch,
	 * where the fragment has made sure test is not null.
	 */
	public class UpdateQuestionState extends AsyncTask<String, Integer, String>
	{			
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {			
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... args) {
			DataAdapter mDbHelper = new DataAdapter(context);
			mDbHelper.createDatabase();
			mDbHelper.open();
			Cursor questionData = mDbHelper.updateQuestionState(tmpQuizQuestions, test.getTestId());
			// Moves to the first row only when the update returned rows; the cursor is closed
			// either way.
			if(questionData.getCount() > 0)
			{
				questionData.moveToFirst();
			}
			questionData.close();
			mDbHelper.close();			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {		
			
		}			
	}	
}
