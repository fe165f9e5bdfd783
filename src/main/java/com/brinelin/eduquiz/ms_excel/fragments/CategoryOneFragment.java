/*
 * Shows the tests of one category as a two-column grid of coloured tiles with star ratings, and
 * lets the user start an unlocked test or spend points to unlock a locked one. On resume with an
 * empty list, GetTestList reads the tests off the main thread, sets NUM_ROWS in onPostExecute and
 * calls populateProductsData, which builds one tile per test and records it in hmTestLayouts by
 * test id. Tapping a tile stores it in currentTest and opens one of three dialogs, whose buttons
 * all go to button_click_listener. Unlocking subtracts the points and runs UpdateUserPoints, which
 * writes the database, marks the test unlocked, saves the user to shared preferences and recolours
 * the tile. onAttach must run before onCreateView, and the arguments must come from newInstance.
 */
package com.brinelin.eduquiz.ms_excel.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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

//
//Fragment to display the list of tests available for the category
//

@SuppressLint({ "InflateParams", "UseSparseArrays" })
public class CategoryOneFragment extends Fragment {

	/** Columns inside the Test Layout */
	private static final int NUM_COLS = 2;

	/** List to hold the Tests */
	List<TestModel> tests = new ArrayList<TestModel>();

	/** Rows inside the Test Layout */
	private int NUM_ROWS = 1;

	/** Reference System to hold the rendered layouts */
	HashMap<Integer, LinearLayout> hmTestLayouts = new HashMap<Integer, LinearLayout>();
	// Holds only the most recently shown dialog; button_click_listener dismisses whatever this
	// refers to, so each show method overwrites it.
	private AlertDialog alertDialog;
	// Layout inflated for the current dialog, replaced each time a dialog is shown.
	private View view;
	TableLayout table;
	private Button bUnlockTest, bCancelTest, bStartTest,
			bCancelPoints;
	// Both models are read from the arguments in onCreateView; userM's points are changed in place
	// when a test is unlocked and the same object is passed on to the Questions activity.
	private CategoryModel category;
	private UserModel userM;
	// Name of the shared preferences file
	public static final String MyPREFERENCES = "MyPrefs";
	private SharedPreferences customSharedpreferences;
	// One editor is created per view and is committed only after an unlock in UpdateUserPoints.
	private SharedPreferences.Editor editor;

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (tests != null)
			tests.clear();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Emptying the list on pause makes onResume reload it from the database each time the
		// fragment comes back, instead of reusing the old copy.
		if (tests != null)
			tests.clear();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads only when the list is empty; by onResume, onCreateView has already set table and
		// the preferences used later.
		if (tests.size() == 0)
			new GetTestList().execute();
	}

	// Fragment Controller
	public static CategoryOneFragment newInstance(CategoryModel category,
			UserModel userM) {
		// Inputs travel in the argument bundle rather than constructor fields, so getArguments in
		// onCreateView can read them back.
		CategoryOneFragment f = new CategoryOneFragment();

		// Supply Category inputs as an argument.
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		args.putSerializable("UserModel", userM);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity or this cast throws; mActivity supplies the context,
		// preferences, dialogs and the finish call.
		mActivity = (FragmentActivity) activity;
	}

	TestModel currentTest;
	private FragmentActivity mActivity;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// LINK THE MASTER VIEW TO THE XML FILE
		rootView = inflater.inflate(R.layout.fragment_category_one, container,
				false);
		table = (TableLayout) rootView.findViewById(R.id.tableCategory1);

		// GET THE ARGUMENTS
		category = (CategoryModel) getArguments().getSerializable("category");
		userM = (UserModel) getArguments().getSerializable("UserModel");

		// GET THE SHARED PREFERENCES
		customSharedpreferences = mActivity.getSharedPreferences(MyPREFERENCES,
				Activity.MODE_PRIVATE);
		editor = customSharedpreferences.edit();

		return rootView;
	}

	// Lays tests out row by row with list index c + r * NUM_COLS, skipping grid cells past the end
	// of the list. With 5 tests NUM_ROWS is 3, and in row 2 column 0 maps to index 4 and gets a
	// tile, while column 1 maps to index 5 and stays empty, so the last row shows one tile.
	private void populateProductsData() {

		// Clears tiles from any earlier build so a reload does not append a second grid.
		table.removeAllViews();

		TestModel[][] testGrid = new TestModel[NUM_ROWS][NUM_COLS];

		for (int r = 0; r < NUM_ROWS; r++) {
			// Adding Rows Dynamically
			TableRow tableRow = new TableRow(mActivity.getBaseContext());
			TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			trParams.setMargins(10, 5, 10, 5);
			tableRow.setLayoutParams(trParams);
			tableRow.setPadding(0, 0, 0, 0);
			table.addView(tableRow);

			for (int c = 0; c < NUM_COLS; c++) {

				if (c + r * NUM_COLS <= tests.size() - 1) {
					testGrid[r][c] = tests.get(c + r * NUM_COLS);
				} else {
					testGrid[r][c] = null;
				}

				final TestModel test = testGrid[r][c];

				if (test != null) {

					final LinearLayout textLinear = new LinearLayout(
							mActivity.getBaseContext());
					textLinear.setOrientation(LinearLayout.VERTICAL);

					// Picks one of six colours by test id modulo 6, e.g. id 7 gives 1; a negative
					// id gives a negative remainder, hits default and leaves no background colour.
					switch (test.getTestId() % 6) {
					case 0:

						textLinear.setBackgroundColor(Color
								.parseColor("#F2b00e3f"));

						break;
					case 1:
						textLinear.setBackgroundColor(Color
								.parseColor("#F2ED3B3B"));

						break;
					case 2:
						textLinear.setBackgroundColor(Color
								.parseColor("#F20A5BA0"));

						break;
					case 3:
						textLinear.setBackgroundColor(Color
								.parseColor("#F2EB9309"));

						break;
					case 4:
						textLinear.setBackgroundColor(Color
								.parseColor("#F214A4A9"));

						break;
					case 5:
						textLinear.setBackgroundColor(Color
								.parseColor("#F275AE1A"));

						break;
					default:
						break;
					}

					// A test whose unlocked flag is exactly "0" is drawn grey over the colour
					// chosen above.
					if (test.getIsUnlocked().equals("0"))
						textLinear.setBackgroundColor(Color
								.parseColor("#666666"));

					ImageView iv = new ImageView(mActivity.getBaseContext());
					iv.setImageResource(R.drawable.test_list);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(lp);

					iv.setPadding(0, 5, 0, 0);
					// The rating bar is styled through a themed context and is indicator-only, so
					// it shows the stored stars but cannot be changed by touch.
					RatingBar rb = new RatingBar(new ContextThemeWrapper(
							mActivity.getBaseContext(),
							R.style.customRatingBar), null, 0);
					rb.setNumStars(3);
					rb.setStepSize(1);
					rb.setIsIndicator(true);

					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					lp1.gravity = Gravity.CENTER;
					lp1.setMargins(0, 0, 0, 0);
					rb.setLayoutParams(lp1);
					rb.setPadding(0, 0, 0, 5);
					rb.setFocusable(false);

					// Ratings outside 0 to 3 leave the bar at its default value.
					switch (test.getStarRating()) {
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
					default:
						break;
					}

					TextView tv = new TextView(mActivity.getBaseContext());
					tv.setText(testGrid[r][c].getTestName());
					tv.setPadding(0, 0, 0, 5);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.WHITE);
					tv.setMinLines(2);

					textLinear.addView(iv);
					textLinear.addView(rb);
					textLinear.addView(tv);

					// Chooses the dialog from the test and the user's points: flag "1" opens the
					// start dialog; otherwise, with 30 points and a test worth 50, the earn-points
					// dialog opens, and with 50 or more points the unlock dialog opens. Each
					// branch sets currentTest first because the dialog buttons act on it.
					textLinear.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (test.getIsUnlocked().equals("1")) {
								currentTest = test;
								showAlertDialogStartTest();
							} else if (userM.getPoints() < test.getPointsValue()) {
								currentTest = test;
								showEarnPointsDialog();
							} else if (userM.getPoints() >= test
									.getPointsValue()) {
								currentTest = test;
								showUnlockTestDialog();
							}

						}
					});

					TableRow.LayoutParams l = new TableRow.LayoutParams();
					l.setMargins(0, 0, 10, 0);

					textLinear.setLayoutParams(l);

					// Keyed by test id so UpdateUserPoints can find this tile to recolour it; a
					// repeated id keeps only the last tile.
					hmTestLayouts.put(test.getTestId(), textLinear);
					tableRow.addView(textLinear);
				}
			}
		}
	}

	// Offers to unlock currentTest; only its unlock button gets a listener, and cancelling relies
	// on the dialog being cancelable.
	public void showUnlockTestDialog() {

		view = ((LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.unlock_test_alert_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setCancelable(true);
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.show();

		// DECLARE BUTTONS
		bUnlockTest = (Button) view.findViewById(R.id.bUnlockTest);

		// SET ON LISTENER
		bUnlockTest.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		// Copies the window's current attributes so only width and height differ from the
		// defaults.
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	// Shown when the user lacks the points to unlock; its only wired button just closes the
	// dialog.
	public void showEarnPointsDialog() {

		view = ((LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.earn_points_alert_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setCancelable(true);
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.show();

		// DECLARE BUTTONS
		bCancelPoints = (Button) view.findViewById(R.id.bCancelPoints);

		// SET ON LISTENER
		bCancelPoints.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	// Confirms starting currentTest, with start and cancel buttons both handled by
	// button_click_listener.
	public void showAlertDialogStartTest() {

		view = ((LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.start_test_alert_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setCancelable(true);
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.show();

		// DECLARE BUTTONS
		bStartTest = (Button) view.findViewById(R.id.bStartTest);
		bCancelTest = (Button) view.findViewById(R.id.bCancelTest);

		// SET ON LISTENER
		bStartTest.setOnClickListener(button_click_listener);
		bCancelTest.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	// Loads every test of category 1 off the main thread. The list is filled and the grid is built
	// in onPostExecute on the main thread.
	class GetTestList extends AsyncTask<String, Integer, String> {

		/**
		 * Rows are collected here on the worker thread and copied into tests only in
		 * onPostExecute, so the shared list is changed only on the main thread.
		 */
		List<TestModel> loaded = new ArrayList<TestModel>();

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
			DataAdapter mDbHelper = new DataAdapter(mActivity.getBaseContext());
			mDbHelper.createDatabase();
			mDbHelper.open();

			TestModel tmTemp;

			// Asks for category 1 as a fixed value; the category argument is not used to choose
			// the tests.
			Cursor testData = mDbHelper.getAllTestsForCategory(1);

			// An empty cursor leaves loaded empty, and onPostExecute then builds no grid.
			if (testData.getCount() > 0) {
				if (testData.moveToFirst()) {

					do {
						tmTemp = new TestModel();
						// Setting test ID
						tmTemp.setTestId(testData.getInt(testData
								.getColumnIndex("test_id")));
						// Setting test name
						tmTemp.setTestName(testData.getString(testData
								.getColumnIndex("test_name")));
						// Setting total Questions
						tmTemp.setTotalQuestions(testData.getInt(testData
								.getColumnIndex("total_questions")));
						// Setting Correct Attempts
						tmTemp.setCorrectQuestions(testData.getInt(testData
								.getColumnIndex("correct_questions")));
						// Setting Incorrect Attempts
						tmTemp.setIncorrectQuestions(testData.getInt(testData
								.getColumnIndex("incorrect_questions")));
						// Setting Unattempted Questions
						tmTemp.setUnattemptedQuestions(testData.getInt(testData
								.getColumnIndex("unattempted_questions")));
						// Setting Star Rating
						tmTemp.setStarRating(testData.getInt(testData
								.getColumnIndex("star_rating")));
						// Setting Is Unlocked Status
						tmTemp.setIsUnlocked(testData.getString(testData
								.getColumnIndex("is_unlocked")));
						// Setting Points for test
						tmTemp.setPointsValue(testData.getInt(testData
								.getColumnIndex("points_value")));

						loaded.add(tmTemp);

					} while (testData.moveToNext());
				}
			}

			// Cursor and helper are closed before returning, on both the empty and non-empty
			// paths.
			testData.close();
			mDbHelper.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			tests.clear();
			tests.addAll(loaded);

			// Rounds the row count up: 5 tests give 5 / 2 + 1 = 3 rows, 4 tests give 2, and 0
			// tests give 0.
			if (tests.size() % NUM_COLS != 0)
				NUM_ROWS = tests.size() / NUM_COLS + 1;
			else
				NUM_ROWS = tests.size() / NUM_COLS;

			if (tests.size() > 0) {
				populateProductsData();
			}
		}
	}

	// Shared by the buttons of all three dialogs, telling them apart by view id.
	private OnClickListener button_click_listener = new OnClickListener() {

		@Override
		public void onClick(final View v) {

			switch (v.getId()) {
			case R.id.bUnlockTest:
				// Reached only from the unlock dialog, which opens only when points are at least
				// the test's value, so e.g. 120 - 50 leaves 70 and the result is not negative at
				// that point.
				int newPoints = userM.getPoints()
						- currentTest.getPointsValue();

				userM.setPoints(newPoints);

				// The dialog closes before the database update starts; the tile changes colour
				// only once that update finishes.
				alertDialog.dismiss();

				// UPDATE THE DATABASE
				new UpdateUserPoints().execute();

				break;
			case R.id.bCancelTest:
				alertDialog.dismiss();
				break;
			case R.id.bCancelPoints:
				alertDialog.dismiss();
				break;
			case R.id.bStartTest:
				// Passes the category, the chosen test and the user with its current points to the
				// Questions activity, and finishes the host activity in the same step.
				Intent intent = new Intent(mActivity.getBaseContext(),
						Questions.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("category", category);
				bundle.putSerializable("test", currentTest);
				bundle.putSerializable("UserModel", userM);
				intent.putExtras(bundle);
				mActivity.finish();
				startActivity(intent);
				alertDialog.dismiss();
				break;
			}
		}
	};

	// Saves an unlock: the worker thread updates the user's points and then the test linkage, and
	// the main thread updates the in-memory test, preferences and tile.
	public class UpdateUserPoints extends AsyncTask<String, Integer, String> {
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
			DataAdapter mDbHelper = new DataAdapter(mActivity.getBaseContext());
			mDbHelper.createDatabase();
			mDbHelper.open();

			// 1. Update the points for user
			Cursor testData = mDbHelper.updateUserPoints(userM);
			// Each returned cursor is stepped once and closed before the next update runs.
			testData.moveToFirst();
			testData.close();

			// 2. Update the test linkage
			testData = mDbHelper.updateLinkage(currentTest);
			testData.moveToFirst();
			testData.close();

			mDbHelper.close();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// MARK THE TEST AS UNLOCKED
			for (TestModel t : tests) {
				// Stops at the first test with the same id. These are the same objects the tile
				// click handlers hold, so the next tap on the tile opens the start dialog.
				if (t.getTestId() == currentTest.getTestId()) {
					t.setIsUnlocked("1");
					break;
				}
			}

			// Saves the user's flag, id and new points to the shared preferences; commit writes
			// synchronously on the main thread.
			editor.putString("termsFlag", userM.getTermsFlag());
			editor.putLong("UserId", userM.getUserId());
			editor.putLong("Points", userM.getPoints());
			editor.commit();

			Toast.makeText(
					mActivity.getBaseContext(),
					"Your Points Are "
							+ Integer.toString(userM.getPoints()),
					Toast.LENGTH_SHORT).show();

			// CHANGE THE RENDERED LAYOUT TO THE UNLOCKED COLOUR
			LinearLayout l = hmTestLayouts.get(currentTest.getTestId());

			// Repaints the tile with the same id-modulo-6 palette used in populateProductsData,
			// replacing the grey locked colour.
			switch (currentTest.getTestId() % 6) {
			case 0:
				l.setBackgroundColor(Color.parseColor("#F2b00e3f"));
				break;
			case 1:
				l.setBackgroundColor(Color.parseColor("#F2ED3B3B"));
				break;
			case 2:
				l.setBackgroundColor(Color.parseColor("#F20A5BA0"));
				break;
			case 3:
				l.setBackgroundColor(Color.parseColor("#F2EB9309"));
				break;
			case 4:
				l.setBackgroundColor(Color.parseColor("#F214A4A9"));
				break;
			case 5:
				l.setBackgroundColor(Color.parseColor("#F275AE1A"));
				break;
			default:
				break;
			}

		}
	}
}
