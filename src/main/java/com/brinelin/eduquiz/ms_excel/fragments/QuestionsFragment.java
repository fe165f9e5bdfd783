/*
 * Shows one multiple-choice question and the tools around it. The factory methods put the
 * question, optional quiz state, test, user and 1-based question number into the arguments.
 * onCreateView reads them back, shows the HTML question text at the saved font size, and gives the
 * four options to OptionsListViewArrayAdapter. The adapter's quiz-aware constructor is used only
 * when both tmpQuizQuestions and test are present. The share and report buttons send the question
 * as plain text through a chooser, and the font popup changes the text size and saves it. The
 * bookmark button flips the flag on the question object, and UpdateBookmarkedState then writes
 * that object to the database in the background.
 */
package com.brinelin.eduquiz.ms_excel.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelin.eduquiz.ms_excel.R;
import com.brinelin.eduquiz.ms_excel.database.DataAdapter;
import com.brinelin.eduquiz.ms_excel.infrastructure.OptionsListViewArrayAdapter;
import com.brinelin.eduquiz.ms_excel.infrastructure.SaveSharedPreference;
import com.brinelin.eduquiz.ms_excel.infrastructure.Utility;
import com.brinelin.eduquiz.ms_excel.model.QuestionModel;
import com.brinelin.eduquiz.ms_excel.model.TestModel;
import com.brinelin.eduquiz.ms_excel.model.TmpQuizQuestions;
import com.brinelin.eduquiz.ms_excel.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class QuestionsFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Deserialized from the arguments; the bookmark toggle changes its flag, and
	 * UpdateBookmarkedState writes this same object to the database.
	 */
	private QuestionModel question;
	private TextView tvQuestionText, tvQuestionNumber;
	/**
	 * Backing list for the options adapter; getOptions fills it with exactly four strings, in the
	 * order A, B, C, D.
	 */
	List<String> options = new ArrayList<String>();
	View rootView;
	ListView lvOptions;
	TestModel test;
	/**
	 * One-based question number, shown as is; the adapter turns it into an array index with
	 * currentQuestion-1.
	 */
	int currentQuestion;
	TmpQuizQuestions tmpQuizQuestions;
	/**
	 * Text sizes passed to TextView.setTextSize(float), which reads them as scaled pixels;
	 * FONT_MEDIUM is also used when no size has been saved.
	 */
	public static final float FONT_SMALL = 13;
	public static final float FONT_MEDIUM = 17;
	public static final float FONT_LARGE = 23;
	Button bShareQuestion, bChangeFont, bBookmarkQuestion, bReportBug;
	UserModel userM;
	ArrayAdapter<String> adapter;
	
	/**
	 * Quiz-mode factory; the question, quiz state, test and user must be Serializable to go into
	 * the argument Bundle.
	 */
	public static QuestionsFragment newInstance(QuestionModel question,
			TmpQuizQuestions tmpQuizQuestions, TestModel test, UserModel userM, int currentQuestion)
	{
		QuestionsFragment f = new QuestionsFragment();
		Bundle args = new Bundle();
		args.putSerializable("question", question);
		args.putSerializable("tmpQuizQuestions", tmpQuizQuestions);
		args.putSerializable("test", test);
		args.putSerializable("userM", userM);
		args.putInt("currentQuestion", currentQuestion);		
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Bookmark-list factory; it leaves tmpQuizQuestions and test out, so getValues reads them as
	 * null and onCreateView picks the adapter constructor that records nothing.
	 */
	public static QuestionsFragment newInstanceBookmark(QuestionModel question, int currentQuestion, UserModel userM)
	{
		QuestionsFragment f = new QuestionsFragment();
		Bundle args = new Bundle();
		args.putSerializable("question", question);
		args.putInt("currentQuestion", currentQuestion);	
		args.putSerializable("userM", userM);
		f.setArguments(args);
		return f;
	}

	/**
	 * Empty public constructor, which the framework needs to recreate the fragment; state comes
	 * back only through the arguments.
	 */
	public QuestionsFragment()
	{
		
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_questions, container, false);
		// getValues must run first, because initialise and getOptions both read question.
		getValues();
		initialise();

		// A flag of 1 means bookmarked; any other value keeps the default button background from
		// the layout.
		if(question.getIsBookmarked() == 1)
		{
				bBookmarkQuestion.setBackgroundResource(R.drawable.bookmark_filled);
		}
		
		lvOptions = (ListView) rootView.findViewById(R.id.lvOptions);
		getOptions();		
		// Quiz state and test must both be present, because the adapter's save task reads
		// test.getTestId().
		if(tmpQuizQuestions != null && test != null)
		{
			adapter = new OptionsListViewArrayAdapter(getActivity(), 0, this, options, 
					question.getCorrect_option(), tmpQuizQuestions, test, currentQuestion);
		}
		else
		{
			adapter = new OptionsListViewArrayAdapter(getActivity(), 0, this, options, 
					question.getCorrect_option(), currentQuestion);
		}
		lvOptions.setAdapter(adapter);			
		return rootView;
	}

	/**
	 * Delegates to Utility.setListViewHeightBasedOnChildren; the adapter calls it after each
	 * answer tap so the list is measured again once the answer markers appear.
	 */
	public void adjustListViewHeight()
	{
		Utility.setListViewHeightBasedOnChildren(lvOptions);
	}
	
	private void getValues()
	{
		// These keys must match those written by newInstance and newInstanceBookmark.
		question = (QuestionModel)getArguments().getSerializable("question");
		tmpQuizQuestions = (TmpQuizQuestions)getArguments().getSerializable("tmpQuizQuestions");
		test = (TestModel) getArguments().getSerializable("test");
		userM = (UserModel) getArguments().getSerializable("userM");
		currentQuestion = getArguments().getInt("currentQuestion");		
	}
	
	private void initialise()
	{				
		tvQuestionText = (TextView) rootView.findViewById(R.id.tvQuestionText);
		tvQuestionText.setText(Html.fromHtml(question.getQuestionText()));			
		// A saved size of 0 counts as unset and falls back to FONT_MEDIUM (17).
		float currentFontSize = SaveSharedPreference.getFontSize(getActivity());
		if(currentFontSize == 0)
		{
			tvQuestionText.setTextSize(FONT_MEDIUM);
		}
		else
		{
			tvQuestionText.setTextSize(currentFontSize);
		}		
		// Lets long question text scroll inside its own view.
		tvQuestionText.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvQuestionNumber = ((TextView)rootView.findViewById(R.id.tvQuestionNumber));
		tvQuestionNumber.setText(Integer.toString(currentQuestion));
		
		bShareQuestion = (Button) rootView.findViewById(R.id.bShareQuestion);
		bChangeFont = (Button) rootView.findViewById(R.id.bChangeFont);
		bBookmarkQuestion = (Button) rootView.findViewById(R.id.bBookmarkQuestion);
		bReportBug = (Button) rootView.findViewById(R.id.bReportBug);
		bShareQuestion.setOnClickListener(this);
		bChangeFont.setOnClickListener(this);
		bBookmarkQuestion.setOnClickListener(this);
		bReportBug.setOnClickListener(this);
		
	}
	
	private void getOptions()
	{
		// Cleared first because onCreateView can run again on the same instance; without this the
		// list would grow to eight entries.
		options.clear();
		options.add(question.getOption1());
		options.add(question.getOption2());
		options.add(question.getOption3());
		options.add(question.getOption4());
	}
	
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		// Empties the shared options list when the fragment is destroyed.
		options.clear();
	}

	@Override
	public void onPause() {		
		super.onPause();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.bShareQuestion :
			callShareQuestionIntent();
			break;	
			
		case R.id.bChangeFont :
			// Marks the font button while the popup is open; the dismiss listener below puts back
			// the normal background.
			bChangeFont.setBackgroundResource(R.drawable.font_selected);
			PopupMenu popup = new PopupMenu(getActivity(), bChangeFont);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.popup_menu, popup.getMenu());
			
			popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
				
				@Override
				public void onDismiss(PopupMenu menu) {
					bChangeFont.setBackgroundResource(R.drawable.font);					
				}
			});
			
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	            
                @Override
                public boolean onMenuItemClick(MenuItem item) 
                {
                	switch(item.getItemId())
                	{
                	case R.id.bSmallFont :
                		changeFontSize(FONT_SMALL);
                		break;	
                		
                	case R.id.bMediumFont :
                		changeFontSize(FONT_MEDIUM);
                		break;
                		
                	case R.id.bLargeFont :
                		changeFontSize(FONT_LARGE);
                		break;	
                		                	
                	}
					// Returns true for every item, so the click counts as handled even for an id
					// that no case matches.
					return true;                                      
                }
			});
			
			popup.show();	
			
			break;			
			
		case R.id.bBookmarkQuestion :
			
			// Toggles only between 0 and 1; any other stored value leaves the button and the
			// database unchanged.
			int bookmarkState = question.getIsBookmarked();
			
			if(bookmarkState == 0)
			{
				question.setIsBookmarked(1);
				bBookmarkQuestion.setBackgroundResource(R.drawable.bookmark_filled);
				// A new task is created on each toggle because an AsyncTask instance can run only
				// once.
				new UpdateBookmarkedState().execute();
			}
			else if(bookmarkState == 1)
			{
				question.setIsBookmarked(0);
				bBookmarkQuestion.setBackgroundResource(R.drawable.bookmark);
				new UpdateBookmarkedState().execute();
			}			
			
			break;
			
		case R.id.bReportBug :						
			// Reports carry no intro text; the subject holds the number, for example "Report on
			// question 5".
			sendQuestion("", "Report on question " + currentQuestion, "Report this Question via!");
			break;							
		}

	}
	
	public void changeFontSize(float size)
	{
		tvQuestionText.setTextSize(size);
		// Saved so that the next fragment's initialise starts at this size.
		SaveSharedPreference.setFontSize(getActivity(), size);
	}
	
	private void callShareQuestionIntent()
	{		
		sendQuestion("Help me solve this question?\n\n", null, "Share this Question via!");
	}
	
	/**
	 * Sends the question and its options as text through a chooser. Sharing gives no subject.
	 */
	private void sendQuestion(String intro, String subject, String chooserTitle)
	{
		// Html.fromHtml removes the markup from the question, but the options are added as raw
		// strings. For example, question "Sum?" with the share intro gives "Help me solve this
		// question?\n\nQ) Sum?\n\nA) ...\nB) ...".
		String questionText = intro+"Q) "+Html.fromHtml(question.getQuestionText())+
				"\n\nA) "+question.getOption1()+
				"\nB) "+question.getOption2()+
				"\nC) "+question.getOption3()+
				"\nD) "+question.getOption4();

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, questionText);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser lists every app that accepts text/plain; if no activity can be started,
            // the catch shows a toast instead.
            startActivity(Intent.createChooser(shareIntent, chooserTitle));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Something went wrong. Try again later!", Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Writes the question's current bookmark flag on a background thread, so the click handler
	 * does not wait for the database.
	 */
	public class UpdateBookmarkedState extends AsyncTask<String, Integer, String>
	{			
		// Taken on the main thread, since the page may be left before the write runs.
		Context context = getActivity();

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
			// Creates and opens the database, runs the update with the flag that onClick has
			// already set, then closes the cursor and the helper.
			DataAdapter mDbHelper = new DataAdapter(context);
			mDbHelper.createDatabase();
			mDbHelper.open();
			Cursor questionData = mDbHelper.updateBookmarkedState(question);			
			questionData.moveToFirst();
			questionData.close();
			mDbHelper.close();			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {		
		
		}			
	}
}
