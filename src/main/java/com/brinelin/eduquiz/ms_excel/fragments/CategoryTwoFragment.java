/*
 * Shows the tests of category 2 as a two-column grid of tiles and lets the user start a test,
 * unlock it with points, or see that more points are needed. onResume starts GetTestList when the
 * list is empty. That task reads the rows in the background, then on the UI thread fills tests,
 * sets NUM_ROWS and calls populateProductsData to build the tiles, recording each tile in
 * hmTestLayouts by test id. A tile click sets currentTest and opens one of three dialogs whose
 * buttons share button_click_listener. Unlocking deducts points and runs UpdateUserPoints, which
 * writes to the database, marks the test unlocked, saves user fields to shared preferences and
 * recolors the tile.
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
import android.view.ViewGroup;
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

import com.brinelin.eduquiz.ms_excel.R;
import com.brinelin.eduquiz.ms_excel.database.DataAdapter;
import com.brinelin.eduquiz.ms_excel.model.CategoryModel;
import com.brinelin.eduquiz.ms_excel.model.TestModel;
import com.brinelin.eduquiz.ms_excel.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog layouts are inflated with a null root, and the tile map uses Integer keys in a HashMap,
 * which these lint suppressions cover.
 */
@SuppressLint({ "InflateParams", "UseSparseArrays" })
public class CategoryTwoFragment extends Fragment {
	// Set in onAttach and used as the context for views, dialogs and the database helper, so it
	// must be set before onCreateView or onResume run.
	private FragmentActivity mActivity;
	View rootView;
	TableLayout table;
	// Tiles per table row, used both to size the grid and to compute NUM_ROWS.
	private static final int NUM_COLS = 2;
	// Shared by the loader, the grid builder and UpdateUserPoints; it is cleared on pause and
	// destroy so the next resume reloads it.
	List<TestModel> tests = new ArrayList<TestModel>();
	// Recomputed in GetTestList.onPostExecute before the grid is built, as the row count needed
	// for all tests at NUM_COLS per row.
	private int NUM_ROWS = 1;
	// Set by a tile click just before its dialog opens, then read by the start and unlock buttons
	// and by UpdateUserPoints.
	TestModel currentTest;
	// Maps test id to its tile so UpdateUserPoints can recolor it; a rebuild overwrites entries
	// for the same id.
	HashMap<Integer, LinearLayout> hmTestLayouts = new HashMap<Integer, LinearLayout>();

	/** Shared Preferences. **/
	private CategoryModel category;
	// Preferences file where user fields are committed after an unlock.
	private SharedPreferences customSharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs";
	private Editor editor;

	// Packs the category and user into the arguments under the keys onCreateView reads back.
	public static CategoryTwoFragment newInstance(CategoryModel category,
			UserModel userM) {
		CategoryTwoFragment f = new CategoryTwoFragment();
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		args.putSerializable("UserModel", userM);
		f.setArguments(args);
		return f;
	}

	private UserModel userM;

	// Android re-creates fragments through a public no-argument constructor, so state must come
	// from the arguments bundle.
	public CategoryTwoFragment() {

	}

	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		this.mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_category_one, container,
				false);
		table = (TableLayout) rootView.findViewById(R.id.tableCategory1);
		// Arguments exist only when the fragment was built through newInstance; otherwise
		// getArguments() returns null and this line throws.
		category = (CategoryModel) getArguments().getSerializable("category");
		userM = (UserModel) getArguments().getSerializable("UserModel");

		customSharedpreferences = this.mActivity.getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		// The editor is kept so UpdateUserPoints can commit to it later.
		editor = customSharedpreferences.edit();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tests != null) {
			tests.clear();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (tests != null) {
			tests.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because onPause clears tests, every resume reloads, picking up stars and unlock state
		// changed elsewhere.
		if (tests.size() == 0) {
			new GetTestList().execute();
		}
	}

	private void populateProductsData() {

		// Existing rows are removed first so a reload does not append a second copy of the grid.
		table.removeAllViews();

		// Cells past the end of tests stay null and get no tile; with 3 tests and 2 rows, cell
		// [1][1] is null, so the last row holds one tile.
		TestModel[][] grid = new TestModel[NUM_ROWS][NUM_COLS];
		for (int rowCount = 0; rowCount < NUM_ROWS; rowCount++) {
			TableRow tr = new TableRow(mActivity.getBaseContext());
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 5, 10, 5);
			tr.setLayoutParams(params);
			tr.setPadding(0, 0, 0, 0);
			table.addView(tr);

			for (int colCount = 0; colCount < NUM_COLS; colCount++) {

				// Flat index into tests. For example, row 1, column 1 maps to index 3.
				int currentCount = colCount + (rowCount * NUM_COLS);
				if (currentCount <= tests.size() - 1) {
					grid[rowCount][colCount] = tests.get(currentCount);
				} else {
					grid[rowCount][colCount] = null;
				}

				final TestModel test = grid[rowCount][colCount];
				if (grid[rowCount][colCount] != null) {
					LinearLayout textLinear = new LinearLayout(
							mActivity.getBaseContext());

					textLinear.setOrientation(LinearLayout.VERTICAL);

					// Colour is picked by test id modulo 6; for example, id 7 gives 1, the blue
					// shade. A negative id gives a negative remainder, so no case matches.
					switch (test.getTestId() % 6) {
					case 0:
						textLinear.setBackgroundColor(Color
								.parseColor("#F2ED3B3B"));
						break;
					case 1:
						textLinear.setBackgroundColor(Color
								.parseColor("#F20A5BA0"));
						break;
					case 2:
						textLinear.setBackgroundColor(Color
								.parseColor("#F2EB9309"));
						break;
					case 3:
						textLinear.setBackgroundColor(Color
								.parseColor("#F214A4A9"));
						break;
					case 4:
						textLinear.setBackgroundColor(Color
								.parseColor("#F275AE1A"));
						break;
					case 5:
						textLinear.setBackgroundColor(Color
								.parseColor("#F2b00e3f"));
						break;
					}

					// A locked test ("0") is drawn grey, overriding the colour chosen above.
					if (test.getIsUnlocked().equals("0")) {
						textLinear.setBackgroundColor(Color
								.parseColor("#666666"));
					}

					ImageView iv = new ImageView(mActivity.getBaseContext());
					iv.setImageResource(R.drawable.test_list);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(lp);
					iv.setPadding(0, 5, 0, 0);

					// The star bar is styled through a theme wrapper and set as an indicator, so
					// it only displays the stored rating.
					RatingBar rb = new RatingBar(new ContextThemeWrapper(
							mActivity.getBaseContext(),
							R.style.customRatingBar), null, 0);
					rb.setNumStars(3);
					rb.setStepSize(1);
					rb.setIsIndicator(true);

					LinearLayout.LayoutParams lpr = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lpr.gravity = Gravity.CENTER;
					lpr.setMargins(0, 0, 0, 0);

					rb.setLayoutParams(lpr);
					rb.setPadding(0, 0, 0, 5);
					rb.setFocusable(false);
					// Ratings 0 to 3 are applied; any other value leaves the bar as created.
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
					}

					TextView tv = new TextView(mActivity.getBaseContext());
					tv.setText(grid[rowCount][colCount].getTestName());

					tv.setPadding(0, 0, 0, 5);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.WHITE);
					tv.setMinLines(2);

					textLinear.addView(iv);
					textLinear.addView(rb);
					textLinear.addView(tv);

					textLinear.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Unlocked tests open the start dialog. Otherwise points decide: with
							// 40 points and a cost of 50 the earn-points dialog opens, and with 60
							// points the unlock dialog opens.
							if (test.getIsUnlocked().equals("1")) {
								currentTest = test;
								showAlertDialogStartTest();
							} else {
								if (userM.getPoints() < test.getPointsValue()) {
									currentTest = test;
									showEarnPointsDialog();
								} else if (userM.getPoints() >= test
										.getPointsValue()) {
									currentTest = test;
									showUnlockTestDialog();
								}
							}
						}
					});

					// The right margin of 10 separates the two tiles in a row.
					TableRow.LayoutParams thelp = new TableRow.LayoutParams();

					thelp.setMargins(0, 0, 10, 0);

					textLinear.setLayoutParams(thelp);

					// The tile is registered by id for the recolour after unlocking.
					hmTestLayouts.put(test.getTestId(), textLinear);
					tr.addView(textLinear);
				}

			}
		}
	}

	// Inflates the unlock dialog and wires its button to the shared listener. After show(), the
	// window is widened to full width and its height wraps the content.
	public void showUnlockTestDialog() {

		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view field is reused by every dialog, so it always holds the most recently inflated
		// one.
		view = inflater.inflate(R.layout.unlock_test_alert_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mActivity);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setView(view);

		// The shared listener dismisses through this field, so it must refer to the dialog whose
		// button was clicked.
		alertDialog = alertDialogBuilder.create();

		alertDialog.show();

		bUnlockTest = (Button) view.findViewById(R.id.bUnlockTest);
		bUnlockTest.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	// Same pattern as the unlock dialog, but with only a cancel button, shown when the user has
	// fewer points than the test costs.
	public void showEarnPointsDialog() {

		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.earn_points_alert_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mActivity);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setView(view);

		alertDialog = alertDialogBuilder.create();

		alertDialog.show();

		bCancelPoints = (Button) view.findViewById(R.id.bCancelPoints);
		bCancelPoints.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	// Start dialog with start and cancel buttons, both handled by the shared listener.
	public void showAlertDialogStartTest() {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.start_test_alert_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mActivity);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setView(view);

		alertDialog = alertDialogBuilder.create();

		alertDialog.show();

		bStartTest = (Button) view.findViewById(R.id.bStartTest);
		bCancelTest = (Button) view.findViewById(R.id.bCancelTest);

		bStartTest.setOnClickListener(button_click_listener);
		bCancelTest.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/*
	 * Click listener for the buttons of the start, unlock and earn points dialogs
	 */
	private View.OnClickListener
	button_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dispatch is by view id, so each button id must be unique across the three dialog
			// layouts.
			switch (v.getId()) {

			case R.id.bCancelPoints:

				alertDialog.dismiss();

				break;

			case R.id.bStartTest:
				// Questions receives the category, currentTest and user under the same keys this
				// fragment reads.
				final Intent i = new Intent(
						mActivity.getBaseContext(),
						com.brinelin.eduquiz.ms_excel.Questions.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("category", category);
				bundle.putSerializable("test", currentTest);
				bundle.putSerializable("UserModel", userM);
				i.putExtras(bundle);

				// Finishing the host removes it from the back stack before Questions starts.
				mActivity.finish();
				startActivity(i);
				alertDialog.dismiss();

				break;
			case R.id.bCancelTest:
				alertDialog.dismiss();
				break;
			case R.id.bUnlockTest:
				// Points are deducted in memory first, for example 120 minus 50 leaves 70;
				// UpdateUserPoints then writes the new value.
				int newValue = userM.getPoints() - currentTest.getPointsValue();
				userM.setPoints(newValue);
				alertDialog.dismiss();
				new UpdateUserPoints().execute();
				break;
			}
		}
	};
	private AlertDialog alertDialog;
	private Button bUnlockTest;
	private Button bCancelPoints;
	private Button bStartTest;
	private Button bCancelTest;

	// Rows are collected into its own list on the background thread and copied into tests only in
	// onPostExecute, so tests is touched only on the UI thread.
	class GetTestList extends AsyncTask<String, Integer, String> {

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
			// The database is created if needed before it is opened.
			mDbHelper.createDatabase();
			mDbHelper.open();
			// Category id 2 is fixed here, whatever the category argument holds.
			Cursor testData = mDbHelper.getAllTestsForCategory(2);
			if (testData.getCount() > 0) {
				if (testData.moveToFirst()) {
					// Each cursor row becomes one TestModel, with fields read by column name.
					do {
						TestModel tmTemp = new TestModel();
						tmTemp.setTestId(testData.getInt(testData
								.getColumnIndex("test_id")));
						tmTemp.setTestName(testData.getString(testData
								.getColumnIndex("test_name")));
						tmTemp.setTotalQuestions(testData.getInt(testData
								.getColumnIndex("total_questions")));
						tmTemp.setCorrectQuestions(testData.getInt(testData
								.getColumnIndex("correct_questions")));
						tmTemp.setIncorrectQuestions(testData.getInt(testData
								.getColumnIndex("incorrect_questions")));
						tmTemp.setUnattemptedQuestions(testData.getInt(testData
								.getColumnIndex("unattempted_questions")));
						tmTemp.setStarRating(testData.getInt(testData
								.getColumnIndex("star_rating")));
						tmTemp.setIsUnlocked(testData.getString(testData
								.getColumnIndex("is_unlocked")));
						tmTemp.setPointsValue(testData.getInt(testData
								.getColumnIndex("points_value")));
						loaded.add(tmTemp);
					} while (testData.moveToNext());
				}
			}
			// Both the cursor and the helper are closed before returning.
			testData.close();

			mDbHelper.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			tests.clear();
			tests.addAll(loaded);
			// This is a ceiling division: 5 tests give 5/2+1 = 3 rows, and 4 tests give 2.
			if (tests.size() % NUM_COLS != 0) {
				NUM_ROWS = tests.size() / NUM_COLS + 1;
			} else {
				NUM_ROWS = tests.size() / NUM_COLS;
			}

			// With no tests, the table is left as it was.
			if (tests.size() > 0) {
				populateProductsData();
			}
		}
	}

	// Writes the user's new points and the test's unlock, using userM and currentTest as they
	// stand when doInBackground runs.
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

			Cursor testData = mDbHelper.updateUserPoints(userM);

			testData.moveToFirst();
			testData.close();

			// The linkage update runs after the points update, on the same open helper.
			testData = mDbHelper.updateLinkage(currentTest);

			testData.moveToFirst();
			testData.close();

			mDbHelper.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The cached test is marked unlocked so the next click on its tile opens the start
			// dialog without reloading.
			for (TestModel testItem : tests) {
				if (testItem.getTestId() == currentTest.getTestId()) {
					testItem.setIsUnlocked("1");
					break;
				}
			}

			// The updated user fields are saved; commit() writes them synchronously.
			editor.putString("termsFlag", userM.getTermsFlag());
			editor.putLong("UserId", userM.getUserId());
			editor.putLong("Points", userM.getPoints());
			editor.commit();

			Toast.makeText(mActivity.getBaseContext(),
					"Your Points Are " + Integer.toString(userM.getPoints()),
					Toast.LENGTH_SHORT).show();
			// The tile is looked up by id and given the same modulo-6 colour as
			// populateProductsData, replacing the grey of a locked test.
			LinearLayout layout = hmTestLayouts.get(currentTest.getTestId());
			switch (currentTest.getTestId() % 6) {
			case 0:
				layout.setBackgroundColor(Color.parseColor("#F2ED3B3B"));

				break;
			case 1:
				layout.setBackgroundColor(Color.parseColor("#F20A5BA0"));

				break;
			case 2:
				layout.setBackgroundColor(Color.parseColor("#F2EB9309"));

				break;
			case 3:
				layout.setBackgroundColor(Color.parseColor("#F214A4A9"));

				break;
			case 4:
				layout.setBackgroundColor(Color.parseColor("#F275AE1A"));

				break;
			case 5:
				layout.setBackgroundColor(Color.parseColor("#F2b00e3f"));

				break;
			}
		}
	}
}
