/*
 * Shows the tests of category 4 as a two-column grid of tappable cells and lets the user start an
 * unlocked test or spend points to unlock a locked one. On resume, when the test list is empty,
 * GetTestList reads the tests from the database off the main thread and then calls
 * populateProductsData to build one cell per test. Tapping a cell records the test in currentTest
 * and opens one of three dialogs, whose buttons are all handled by button_click_listener.
 * Unlocking lowers the user's points in memory; UpdateUserPoints then writes the change to the
 * database, marks the test unlocked in the list, saves the user to shared preferences and recolors
 * the cell found in hmTestLayouts.
 */
package com.brinelin.eduquiz.ms_excel.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
public class CategoryFourFragment extends Fragment {

	// Host activity captured in onAttach; it supplies the context for views, dialogs, the database
	// and preferences, so onCreateView and everything after it rely on attachment having happened
	// first.
	private FragmentActivity mActivity;
	private CategoryModel category;

	private AlertDialog alertDialog;
	private Button bStartTest, bCancelTest, bUnlockTest, bCancelPoints;

	private View view;

	View rootView;
	TableLayout table;
	// Tests shown in the grid, where index k fills row k / 2, column k % 2; it is emptied on pause
	// and destroy, which is what makes onResume load it again.
	List<TestModel> tests = new ArrayList<TestModel>();
	private UserModel userM;
	private static final int NUM_COLS = 2;
	// Row count, recomputed from the test count when loading finishes and before the grid is
	// drawn.
	private int NUM_ROWS = 1;

	public static final String MyPREFERENCES = "MyPrefs";
	private SharedPreferences customSharedpreferences;
	private SharedPreferences.Editor editor;
	// Test whose cell was tapped last; the dialog buttons and UpdateUserPoints read it, so it must
	// be set before any dialog opens.
	TestModel currentTest;
	// Cell layout per test id, filled while drawing so a cell can be recolored after an unlock
	// without rebuilding the grid; a redraw replaces the entry for the same id.
	HashMap<Integer, LinearLayout> hmTestLayouts = new HashMap<Integer, LinearLayout>();

	// Stores the category and user as serializable arguments under the keys that onCreateView
	// reads back.
	public static CategoryFourFragment newInstance(CategoryModel category, UserModel userM) {
		CategoryFourFragment f = new CategoryFourFragment();
		Bundle b = new Bundle();
		b.putSerializable("category", category);
		b.putSerializable("UserModel", userM);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_category_one, container, false);
		table = (TableLayout) rootView.findViewById(R.id.tableCategory1);

		category = (CategoryModel) getArguments().getSerializable("category");
		userM = (UserModel) getArguments().getSerializable("UserModel");

		// Preferences opened by name; UpdateUserPoints commits the user's fields through this
		// editor after an unlock.
		customSharedpreferences = mActivity
				.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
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
	public void onPause() {
		super.onPause();
		if(tests != null)
			tests.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when the list is empty; since onPause clears it, each return to the fragment
		// reads the database again.
		if(tests.size() == 0)
			new GetTestList().execute();
	}

	private void populateProductsData() {
		// Clears earlier rows so a reload does not stack a second grid under the first.
		table.removeAllViews();

		TestModel[][] testGrid = new TestModel[NUM_ROWS][NUM_COLS];

		for(int i=0; i< NUM_ROWS; i++) {
			TableRow tr = new TableRow(mActivity.getBaseContext());

			TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			trParams.setMargins(10, 5, 10, 5);
			tr.setLayoutParams(trParams);
			tr.setPadding(0, 0, 0, 0);
			table.addView(tr);

			for(int j=0; j<NUM_COLS; j++) {

				// Row-major index: with 5 tests and 3 rows, row 2 column 0 gives k = 4, the last
				// test, while column 1 gives k = 5, past the end, so that slot stays null and gets
				// no cell.
				int k = j + i*NUM_COLS;

				if(k<=tests.size()-1)
					testGrid[i][j] = tests.get(k);
				else {
					testGrid[i][j] = null;
				}

				final TestModel test = testGrid[i][j];

				if(testGrid[i][j] != null) {

					LinearLayout textLinear = new LinearLayout(mActivity.getBaseContext());
					textLinear.setOrientation(LinearLayout.VERTICAL);
					
					// Each cell takes one of six colors picked by test id modulo 6, e.g. id 7
					// gives case 1; UpdateUserPoints repeats the same mapping.
					switch(test.getTestId()%6) {
					case 0:
						textLinear.setBackgroundColor(Color.parseColor("#F2EB9309"));
						break;
					case 1:
						textLinear.setBackgroundColor(Color.parseColor("#F214A4A9"));
						break;
					case 2:
						textLinear.setBackgroundColor(Color.parseColor("#F275AE1A"));
						break;
					case 3:
						textLinear.setBackgroundColor(Color.parseColor("#F2b00e3f"));
						break;
					case 4:
						textLinear.setBackgroundColor(Color.parseColor("#F2ED3B3B"));
						break;
					case 5:
						textLinear.setBackgroundColor(Color.parseColor("#F20A5BA0"));
						break;
					}
					// A locked test, with is_unlocked "0", overrides that color with a single
					// shared locked color.
					if(test.getIsUnlocked().equals("0"))
						textLinear.setBackgroundColor(Color.parseColor("#666666"));
					
					ImageView iv = new ImageView(mActivity.getBaseContext());
					iv.setImageResource(R.drawable.test_list);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(lp);
					iv.setPadding(0, 5, 0, 0);
					
					RatingBar rb = new RatingBar(new ContextThemeWrapper(mActivity.getBaseContext(),
							R.style.customRatingBar), null, 0);
					rb.setNumStars(3);
					rb.setStepSize(1);
					rb.setIsIndicator(true);

					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
					lp1.gravity = Gravity.CENTER;
					lp1.setMargins(0, 0, 0, 0);
					rb.setLayoutParams(lp1);
					rb.setPadding(0, 0, 0, 5);
					rb.setFocusable(false);

					// Ratings 0 to 3 map straight onto the three-star bar; any other value matches
					// no case and setRating is not called.
					switch(test.getStarRating()) {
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
					textLinear.setOnClickListener(new View.OnClickListener()  {
						@Override
						public void onClick(View v) {

							// Unlocked tests go to the start dialog; for locked ones the user's
							// points decide: with 30 points and a test worth 50 the earn-points
							// dialog opens, while with 50 points the unlock dialog opens because
							// the check is >=.
							if(test.getIsUnlocked().equals("1")) {
								currentTest = test;
								showAlertDialogStartTest();
							} else {
								
								if(userM.getPoints() < test.getPointsValue()) {
									// show not enough points earn
									currentTest = test;
									showEarnPointsDialog();
								} else if(userM.getPoints() >= test.getPointsValue()) {
									// show dialog unlock with points
									currentTest = test;
									showUnlockTestDialog();
								}
							}
						}
					});

					TableRow.LayoutParams cellParams = new TableRow.LayoutParams();
					cellParams.setMargins(0, 0, 10, 0);
					textLinear.setLayoutParams(cellParams);
					
					hmTestLayouts.put(test.getTestId(), textLinear);
					tr.addView(textLinear);
				}
			}
		}
	}

	// The button is looked up after show() and wired to the shared listener, then the dialog
	// window is set to full width with content height.
	public void showUnlockTestDialog() {
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.unlock_test_alert_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        builder.setView(view);

        // Each dialog method overwrites alertDialog, so the listener always dismisses the dialog
        // shown most recently.
        alertDialog = builder.create();
        alertDialog.show();

        bUnlockTest = (Button) view.findViewById(R.id.bUnlockTest);
        bUnlockTest.setOnClickListener(button_click_listener);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

	// Same setup as showUnlockTestDialog but with the earn-points layout, whose only wired button
	// is the cancel button.
	public void showEarnPointsDialog() {
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.earn_points_alert_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();

        bCancelPoints = (Button) view.findViewById(R.id.bCancelPoints);
        bCancelPoints.setOnClickListener(button_click_listener);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

	}

	// Same setup again with the start layout, wiring both the start and the cancel button.
	public void showAlertDialogStartTest() {
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.start_test_alert_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();

        bStartTest  = (Button) view.findViewById(R.id.bStartTest);
        bCancelTest = (Button) view.findViewById(R.id.bCancelTest);
       
        bStartTest.setOnClickListener(button_click_listener);
        bCancelTest.setOnClickListener(button_click_listener);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

	}

	// Handles the buttons of all three dialogs by view id; each case dismisses the dialog held in
	// alertDialog.
	private OnClickListener button_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.bStartTest: {

				// Passes category, chosen test and user to the Questions screen under the keys
				// this fragment itself receives; finishing the host activity removes this list
				// from the back stack.
				Intent i = new Intent(mActivity.getBaseContext(), Questions.class);
				Bundle b = new Bundle();
				b.putSerializable("category", category);
				b.putSerializable("test", currentTest);
				b.putSerializable("UserModel", userM);
				i.putExtras(b);
				mActivity.finish();
				startActivity(i);
				alertDialog.dismiss();

			} break;
			case R.id.bCancelTest: {

				alertDialog.dismiss();

			} break;
			case R.id.bUnlockTest: {

				// Points are deducted in memory first, e.g. 80 points minus a test worth 50 leaves
				// 30; UpdateUserPoints then writes this reduced value, so the order of these steps
				// matters.
				int newPoints = userM.getPoints() - currentTest.getPointsValue();
				userM.setPoints(newPoints);

				alertDialog.dismiss();
				new UpdateUserPoints().execute();

			} break;

			case R.id.bCancelPoints: {
				alertDialog.dismiss();
			} break;
			}
		}
	};

	// Loads the category's tests from the database in the background, then hands them to the list
	// and sizes and draws the grid on the main thread.
	class  GetTestList extends AsyncTask<String, Integer, String> {

		/**
		 * Rows collected on the worker thread; they are kept apart from tests and copied over only
		 * in onPostExecute on the main thread.
		 */
		List<TestModel> loaded = new ArrayList<TestModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer ... progress){
			super.onProgressUpdate(progress);
		}

		@Override
		protected String doInBackground(String... args) {

			// The database is created and opened before querying, and the category number 4 is
			// fixed here.
			DataAdapter mDbHelper = new DataAdapter(mActivity.getBaseContext());
			mDbHelper.createDatabase();
			mDbHelper.open();

			Cursor testData = mDbHelper.getAllTestsForCategory(4);
			// An empty cursor adds nothing, so onPostExecute gets an empty list, sets NUM_ROWS to
			// 0 and skips drawing.
			if(testData.getCount() > 0) {
				if (testData.moveToFirst()) {
					do {
						TestModel tmTemp = new TestModel();
						// Columns are looked up by name for each row; is_unlocked is read as a
						// string, matching the "0" and "1" checks made when drawing and tapping
						// cells.
						tmTemp.setTestId(testData.getInt(testData.getColumnIndex("test_id")));
						tmTemp.setTestName(testData.getString(testData.getColumnIndex("test_name")));
						tmTemp.setTotalQuestions(testData.getInt(testData.getColumnIndex("total_questions")));
						tmTemp.setCorrectQuestions(testData.getInt(testData.getColumnIndex("correct_questions")));
						tmTemp.setIncorrectQuestions(testData.getInt(testData.getColumnIndex("incorrect_questions")));
						tmTemp.setUnattemptedQuestions(testData.getInt((testData.getColumnIndex("unattempted_questions"))));
						tmTemp.setStarRating(testData.getInt(testData.getColumnIndex("star_rating")));
						tmTemp.setIsUnlocked(testData.getString(testData.getColumnIndex("is_unlocked")));
						tmTemp.setPointsValue(testData.getInt(testData.getColumnIndex("points_value")));
						loaded.add(tmTemp);
					}
					while(testData.moveToNext());
				}
			}

			// Cursor and helper are closed whether or not any rows were found.
			testData.close();
			mDbHelper.close();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The list is emptied first so that results from a second run are not appended to the
			// first.
			tests.clear();
			tests.addAll(loaded);
			// Rows are the test count divided by two, rounded up: 5 tests give 2 + 1 = 3 rows and
			// 4 tests give 2.
			if(tests.size()%NUM_COLS != 0) {
				NUM_ROWS = tests.size()/NUM_COLS + 1;
			}
			else {
				NUM_ROWS = tests.size()/NUM_COLS;
			}
			if(tests.size() > 0)
				populateProductsData();
		}
	}

	public class UpdateUserPoints extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer ... progress){
			super.onProgressUpdate(progress);
		}

		@Override
		protected String doInBackground(String... args) {

			DataAdapter mDbHelper = new DataAdapter(mActivity.getBaseContext());
			mDbHelper.createDatabase();
			mDbHelper.open();

			// Writes the already-reduced points, then the linkage for currentTest; each returned
			// cursor is moved to its first row and then closed.
			Cursor c = mDbHelper.updateUserPoints(userM);
			c.moveToFirst();
			c.close();

			//update linkage
			c = mDbHelper.updateLinkage(currentTest);
			c.moveToFirst();
			c.close();

			mDbHelper.close();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// update the is_unlocked of test

			for(TestModel t : tests) {
				// Marks the matching test unlocked in memory so a later tap opens the start dialog
				// without a reload; the loop stops at the first id match.
				if(t.getTestId() == currentTest.getTestId()) {
					t.setIsUnlocked("1");
					break;
				}
			}
			
			// Saves the user's terms flag, id and new points in shared preferences; commit writes
			// them synchronously.
			editor.putString("termsFlag", userM.getTermsFlag());
			editor.putLong("UserId", userM.getUserId());
			editor.putLong("Points", userM.getPoints());
			
			editor.commit();
			
			Toast.makeText(mActivity.getBaseContext(), "Your Points Are " + Integer.toString(userM.getPoints()), Toast.LENGTH_SHORT).show();

			// Looks up the tapped cell by id and gives it the modulo-6 color it would get if drawn
			// unlocked, replacing the locked color.
			LinearLayout lLayout = hmTestLayouts.get(currentTest.getTestId());
			switch(currentTest.getTestId()%6) {
			case 0:
				lLayout.setBackgroundColor(Color.parseColor("#F2EB9309"));
				break;
			case 1:
				lLayout.setBackgroundColor(Color.parseColor("#F214A4A9"));
				break;
			case 2:
				lLayout.setBackgroundColor(Color.parseColor("#F275AE1A"));
				break;
			case 3:
				lLayout.setBackgroundColor(Color.parseColor("#F2b00e3f"));
				break;
			case 4:
				lLayout.setBackgroundColor(Color.parseColor("#F2ED3B3B"));
				break;
			case 5:
				lLayout.setBackgroundColor(Color.parseColor("#F20A5BA0"));
				break;
			}
		}
	}
}
