/*
 * Shows the tests of category 3 as a two-column grid of colored tiles, each with a star rating and
 * a name, and lets the user start an unlocked test or spend points to unlock a locked one.
 * onResume starts GetTestList whenever the list is empty. That task reads rows on a background
 * thread, then on the main thread fills tests, computes NUM_ROWS and calls populateProductsData. A
 * tile click stores currentTest and opens one of three dialogs, whose buttons share
 * button_click_listener. An unlock deducts points in memory, then UpdateUserPoints writes to the
 * database, marks the test unlocked, saves user fields to preferences and recolors the tile found
 * in hmTestLayouts.
 */
package com.brinelin.eduquiz.ms_excel.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelin.eduquiz.ms_excel.Questions;
import com.brinelin.eduquiz.ms_excel.R;
import com.brinelin.eduquiz.ms_excel.database.DataAdapter;
import com.brinelin.eduquiz.ms_excel.model.CategoryModel;
import com.brinelin.eduquiz.ms_excel.model.TestModel;
import com.brinelin.eduquiz.ms_excel.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "InflateParams", "UseSparseArrays" })
public class CategoryThreeFragment extends Fragment {

	// Column count for the grid; it drives both the row count and the index arithmetic in
	// populateProductsData.
	private static final int NUM_COLS = 2; //Number of table columns
	// Name of the preferences file where UpdateUserPoints stores the user's terms flag, id and
	// points.
	public static final String MyPREFERENCES = "MyPrefs" ;

	private SharedPreferences customSharedpreferences;
	private Editor editor;

	private Button bCancelTest, bStartTest,bUnlockTest,bCancelPoints;
	// Tests in grid order, where index i*NUM_COLS+j is row i, column j; only
	// GetTestList.onPostExecute fills it, and onPause and onDestroy empty it.
	List<TestModel> tests = new ArrayList<TestModel>();

	// Set in onAttach and used as the context for views, dialogs and database access, so it must
	// be set before onCreateView runs.
	private FragmentActivity mActivity;
	TableLayout table;
	private CategoryModel category;
	// Set by a tile click before any dialog opens; the start and unlock buttons read it later.
	TestModel currentTest;
	View rootView;
	private UserModel userM;

	// Overwritten each time a dialog is shown; the button listener always dismisses the most
	// recent one.
	private AlertDialog alertDialog;
	private View view;
	
	// Packs both models under the keys "category" and "UserModel", which onCreateView reads back,
	// so both must be Serializable.
	public static CategoryThreeFragment newInstance(CategoryModel category, UserModel userM)
	{
		CategoryThreeFragment f = new CategoryThreeFragment();
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		args.putSerializable("UserModel", userM);
		f.setArguments(args);
		return f;
	}
	public void onAttach(Activity activity){
		super.onAttach(activity);
        // The cast fails unless the host activity is a FragmentActivity.
        mActivity = (FragmentActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_category_one, container, false);
		table = (TableLayout) rootView.findViewById(R.id.tableCategory1);
		
		// getArguments() is non-null only when the fragment was built through newInstance.
		category = (CategoryModel) getArguments().getSerializable("category");
		userM = (UserModel) getArguments().getSerializable("UserModel");
		
		customSharedpreferences = mActivity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	        
		// One editor is created here and reused by UpdateUserPoints for every unlock.
		editor = customSharedpreferences.edit();
		return rootView;
	}
	
	@Override  
	public void onDestroy() {  
	   super.onDestroy();
	   if(tests != null)
	      tests.clear();
	}  
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Emptying the list on pause makes the next onResume reload from the database, so each
		// return to the screen shows fresh rows.
		if(tests != null)
		      tests.clear();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// A load starts only when the list is empty, so a resume without an earlier pause does not
		// load twice.
		if (tests.size() == 0) {

			new GetTestList().execute();
		}
	}
	
	// Rebuilds the whole table from tests using NUM_ROWS. For example, with 5 tests NUM_ROWS is 3,
	// so cell row 2, col 1 has index 1+2*2=5, which is past the last index 4 and gets no view,
	// leaving that row one tile short.
	private void populateProductsData() 
	{
		/* Outer for loop for number of rows */	
		table.removeAllViews();
		
		final TestModel testGrid[][] = new TestModel[NUM_ROWS][NUM_COLS];

		for (int i = 0; i < NUM_ROWS; i++)                                       
		{            

			TableRow tableRow = new TableRow(mActivity.getBaseContext());

			TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			tableRow.setLayoutParams(trParams);
			tableRow.setPadding(0, 0, 0, 0);
			trParams.setMargins(10, 5, 10, 5);

			table.addView(tableRow);

			/* Inner for loop to add table columns and 2 cells to every row */
			for (int j = 0; j < NUM_COLS ; j++)                                         
			{
				int index = j + (i*NUM_COLS);

				// Same as index < tests.size(); cells past the end stay null and are skipped.
				if(index <= tests.size()-1)

					testGrid[i][j] = tests.get(index);
				else

					testGrid[i][j] = null;
				final TestModel test = testGrid[i][j];

				if(testGrid[i][j] != null)        
				{  

					LinearLayout textLinear = new LinearLayout(mActivity.getBaseContext());
					textLinear.setOrientation(LinearLayout.VERTICAL);

					// The tile color cycles with the test id; id 9 gives 9 % 6 = 3. A negative id
					// gives a negative remainder that matches no case, so no color is set.
					switch(test.getTestId() % 6){

					case 0: textLinear.setBackgroundColor(Color.parseColor("#F20A5BA0"));
					break;

					case 1: textLinear.setBackgroundColor(Color.parseColor("#F2EB9309"));
					break;

					case 2: textLinear.setBackgroundColor(Color.parseColor("#F214A4A9"));
					break;

					case 3: textLinear.setBackgroundColor(Color.parseColor("#F275AE1A"));
					break;

					case 4: textLinear.setBackgroundColor(Color.parseColor("#F2b00e3f"));
					break;

					case 5: textLinear.setBackgroundColor(Color.parseColor("#F2ED3B3B"));
					break;

					}
					// Only "0" overrides the color with the locked shade; any other value keeps
					// the id color.
					if(test.getIsUnlocked().equals("0"))
						textLinear.setBackgroundColor(Color.parseColor("#666666"));

					ImageView iv = new ImageView(mActivity.getBaseContext());

					iv.setImageResource(R.drawable.test_list);

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

					iv.setLayoutParams(lp);
					iv.setPadding(0, 5, 0, 0);
					// A display-only bar of three whole stars. setIsIndicator stops the user from
					// changing it.
					RatingBar rb = new RatingBar(new ContextThemeWrapper(mActivity.getBaseContext(), R.style.customRatingBar), null, 0);

					rb.setNumStars(3);

					rb.setStepSize(1);

					rb.setIsIndicator(true);

					LinearLayout.LayoutParams ratingParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
					ratingParams.gravity=Gravity.CENTER;

					ratingParams.setMargins(0, 0, 0, 0);
					rb.setLayoutParams(ratingParams);
					rb.setPadding(0,0,0,5);
					rb.setFocusable(false);

					// Ratings outside 0 to 3 match no case, so the bar keeps its default rating.
					switch(test.getStarRating()){

					case 0:
						rb.setRating(0);
						break;

					case 1:
						rb.setRating(1);
						break;	

					case 2:
						rb.setRating(2);
						break;

					case 3:
						rb.setRating(3);
						break;
					}
					
					TextView tv = new TextView(mActivity.getBaseContext());


					tv.setText(testGrid[i][j].getTestName());
					tv.setPadding(0, 0, 0, 5);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.WHITE);
					tv.setMinLines(2);

					textLinear.addView(iv);

					textLinear.addView(rb);
					textLinear.addView(tv);

					// Picks a dialog in order: unlocked tests open the start dialog. Otherwise,
					// with 40 points and a value of 50 the earn-points dialog opens, and with 60
					// points the unlock dialog opens.
					textLinear.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {

							if(test.getIsUnlocked().equals("1"))  {
								currentTest = test;
								showAlertDialogStartTest();  
							}
							else if(userM.getPoints() < test.getPointsValue()){
								currentTest = test;
								showEarnPointsDialog();

							}
							else if(userM.getPoints() >= test.getPointsValue()){
								currentTest = test;
								showUnlockTestDialog();

							} 
							
						}
					});

					TableRow.LayoutParams cellParams = new TableRow.LayoutParams();
					cellParams.setMargins(0, 0, 10, 0);

					textLinear.setLayoutParams(cellParams);

					// Keyed by test id so UpdateUserPoints can find this tile again; a repeated id
					// keeps only the last tile.
					hmTestLayouts.put(test.getTestId(), textLinear);

					tableRow.addView(textLinear);

				}

			}
		}
	} 
	
	// Inflates the unlock layout, shows it, then wires its button and widens the window. The
	// attributes are read from the window after show(), and the other two dialog methods follow
	// the same steps.
	public void showUnlockTestDialog(){

		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the popup_layout
		view = inflater.inflate(R.layout.unlock_test_alert_dialog,null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setCancelable (true);
		builder.setView(view);

		alertDialog = builder.create();
		alertDialog.show();

		bUnlockTest = (Button)view.findViewById(R.id.bUnlockTest);

		bUnlockTest.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams ();

		Window window = alertDialog.getWindow();

		lp.copyFrom(window.getAttributes());

		//This makes the dialog take up the full width

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);


	}
	// Shown when the user has too few points; its only wired button closes it.
	public void showEarnPointsDialog(){

		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the popup_layout
		view = inflater.inflate(R.layout.earn_points_alert_dialog,null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setCancelable (true);
		builder.setView(view);

		alertDialog = builder.create();
		alertDialog.show();

		bCancelPoints = (Button)view.findViewById(R.id.bCancelPoints);

		bCancelPoints.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams ();

		Window window = alertDialog.getWindow();

		lp.copyFrom(window.getAttributes());

		//This makes the dialog take up the full width

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);


	}

	// Offers Start and Cancel for currentTest, both handled by button_click_listener.
	public void showAlertDialogStartTest(){

		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the popup_layout
		view = inflater.inflate(R.layout.start_test_alert_dialog,null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setCancelable (true);
		builder.setView(view);

		alertDialog = builder.create();
		alertDialog.show();

		bStartTest = (Button)view.findViewById(R.id.bStartTest);
		bCancelTest = (Button)view.findViewById(R.id.bCancelTest);

		bStartTest.setOnClickListener(button_click_listener);
		bCancelTest.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams ();

		Window window = alertDialog.getWindow();

		lp.copyFrom(window.getAttributes());

		//This makes the dialog take up the full width

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);


	}
	// Shared by the buttons of all three dialogs and told apart by view id; each case relies on
	// currentTest and alertDialog from the dialog that was just shown.
	private OnClickListener button_click_listener = new OnClickListener() {	    
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			/**
			 *  To take user to the test questions for the current test.
			 */
			case R.id.bStartTest:
				Intent i = new Intent(mActivity.getBaseContext(), Questions.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("category", category);
				bundle.putSerializable("test", currentTest);
				bundle.putSerializable("UserModel", userM);

				i.putExtras(bundle);
				// The host activity is finished before Questions starts, and the category, current
				// test and user travel in the intent extras.
				mActivity.finish();
				startActivity(i);
				alertDialog.dismiss();

				break;

				/**
				 *  To cancel the start test alert dialog.
				 */
			case R.id.bCancelTest:

				alertDialog.dismiss();

				break;

				/**
				 * To cancel the earn points alert dialog.
				 */
			case R.id.bCancelPoints:

				alertDialog.dismiss();

				break;
				
				/**
				 * To unlock the test. 
				 */
			case R.id.bUnlockTest:
				// The points are deducted in memory before the database write. For example, 120 -
				// 50 leaves 70. The unlock dialog only opens when points >= value, so the result
				// is not negative at that moment.
				int uPoints = userM.getPoints(); uPoints-= currentTest.getPointsValue();	
				userM.setPoints(uPoints);
				alertDialog.dismiss();
				// The database write, the unlocked flag and the tile recolor all happen in this
				// task.
				new UpdateUserPoints().execute();
				break;

			default:
				break;
			}          
		}
	};

	// Maps a test id to its tile; populateProductsData fills it and UpdateUserPoints reads it.
	HashMap<Integer,LinearLayout> hmTestLayouts = new HashMap<Integer,LinearLayout>();

	// Recomputed in GetTestList.onPostExecute before each table rebuild.
	private int NUM_ROWS = 1;

	class GetTestList extends AsyncTask<String, Integer, String> {

		/**
		 * Rows collect here off the main thread and move into tests only in onPostExecute, so the
		 * UI list is never changed from the background thread.
		 */
		List<TestModel> loaded = new ArrayList<TestModel>();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{

			super.onProgressUpdate(values);
		}


		@Override
		protected String doInBackground(String... args) 
		{
			DataAdapter mDbHelper = new DataAdapter(mActivity.getBaseContext());
			mDbHelper.createDatabase();
			mDbHelper.open();
			// Category 3 is fixed here; an empty cursor skips the loop and leaves loaded empty.
			Cursor testData = mDbHelper.getAllTestsForCategory(3);
			if((testData.getCount()) > 0 && testData.moveToFirst())
			{
				do
				{
					TestModel tmTemp = new TestModel();
					tmTemp.setTestId(testData.getInt(testData.getColumnIndex("test_id")));
					tmTemp.setTestName(testData.getString(testData.getColumnIndex("test_name")));
					tmTemp.setTotalQuestions(testData.getInt(testData.getColumnIndex("total_questions")));
					tmTemp.setCorrectQuestions(testData.getInt(testData.getColumnIndex("correct_questions")));
					tmTemp.setIncorrectQuestions(testData.getInt(testData.getColumnIndex("incorrect_questions")));
					tmTemp.setUnattemptedQuestions(testData.getInt(testData.getColumnIndex("unattempted_questions")));
					tmTemp.setStarRating(testData.getInt(testData.getColumnIndex("star_rating")));
					tmTemp.setIsUnlocked(testData.getString(testData.getColumnIndex("is_unlocked")));
					tmTemp.setPointsValue(testData.getInt(testData.getColumnIndex("points_value")));

					loaded.add(tmTemp);
				}
				while(testData.moveToNext());
			}
			testData.close();
			mDbHelper.close();
			return null;
		}


		@Override
		protected void onPostExecute(String result) 
		{
			// Cleared again on the main thread, so repeated loads do not append duplicates.
			tests.clear();
			tests.addAll(loaded);
			// The row count rounds up: 5 tests give 5/2+1 = 3 rows, and 4 tests give 4/2 = 2 rows.
			if((tests.size() % NUM_COLS) != 0)
			{
				NUM_ROWS = tests.size()/NUM_COLS + 1;

			}
			else
			{
				NUM_ROWS = tests.size()/NUM_COLS;
			}
			// With no tests the table is not rebuilt, so any views already in it stay.
			if(tests.size() >0)
			{
				populateProductsData();
			}	  	
		}

	}

	// Saves the deducted points and the unlock to the database, then updates the in-memory state,
	// preferences and the tile on the main thread.
	public class UpdateUserPoints extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
		}
		@Override
		protected String doInBackground(String... args) 
		{
			DataAdapter mDbHelper = new DataAdapter(mActivity.getBaseContext());
			mDbHelper.createDatabase();
			mDbHelper.open();
			// Each returned cursor is moved to its first row and closed before the next call, and
			// the adapter is closed at the end.
			Cursor testData = mDbHelper.updateUserPoints(userM);
			testData.moveToFirst();
			testData.close();
			testData = mDbHelper.updateLinkage(currentTest);
			testData.moveToFirst();
			testData.close();
			mDbHelper.close();
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{

			// Marking the model unlocked makes the tile's click listener open the start dialog
			// next time, without a reload.
			for(TestModel t : tests)
			{
				if(t.getTestId() == currentTest.getTestId())
				{
					t.setIsUnlocked("1");
					break;
				}
			}
			// Persists the user's new point total and identity so other screens reading MyPrefs
			// see the updated points.
			editor.putString("termsFlag", userM.getTermsFlag());
			editor.putLong("UserId", userM.getUserId());
			editor.putLong("Points", userM.getPoints());
			editor.commit();
			 Toast.makeText(mActivity.getBaseContext(), "Your Points Are "+ Integer.toString(userM.getPoints()), Toast.LENGTH_SHORT).show();
			// Looks up the clicked tile and gives it the same id-based color populateProductsData
			// uses, replacing the locked shade.
			LinearLayout layout = hmTestLayouts.get(currentTest.getTestId());

			switch(currentTest.getTestId()%6)
			{
			case 0: 
				layout.setBackgroundColor(Color.parseColor("#F20A5BA0"));
				break;
			case 1: 
				layout.setBackgroundColor(Color.parseColor("#F2EB9309"));
				break;
			case 2: 
				layout.setBackgroundColor(Color.parseColor("#F214A4A9"));
				break;
			case 3: 
				layout.setBackgroundColor(Color.parseColor("#F275AE1A"));
				break;
			case 4:
				layout.setBackgroundColor(Color.parseColor("#F2b00e3f"));
				break;
			case 5:
				layout.setBackgroundColor(Color.parseColor("#F2ED3B3B"));
				break;

			}
		}
	}
}
