/*
 * Static helpers shared by the Robolectric tests. launch starts the manifest's launcher activity,
 * and openQuiz goes on through the first tile and its dialog into the quiz screen. The view
 * helpers reach into the fragment in R.id.container. The database readers each open a fresh
 * DataAdapter, read through the app's own queries and close it, so tests see what the app wrote.
 * The tap and click helpers idle the main looper afterwards, so posted work and fragment
 * transactions run before the next assertion.
 */
package com.brinelin.eduquiz.ms_excel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brinelin.eduquiz.ms_excel.database.DataAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app the way a person would: start it, wait for its background work, tap. */
class Driver
{
	static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Lets background tasks finish and their results reach the main thread. */
	static void waitUntil(BooleanSupplier condition)
	{
		// Checks at most 500 times, with a 10 ms sleep and a looper idle between checks, about
		// five seconds in all. It fails if the condition is still false after that.
		for(int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException e)
			{
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	/** Starts the activity that the manifest names for MAIN/LAUNCHER and waits for tab 1. */
	static MainActivity launch() throws Exception
	{
		// The launcher is looked up from the manifest rather than named, so the cast on the next
		// lines fails if MainActivity is no longer the launcher.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		waitUntil(() -> tiles(main, 0).size() > 0);
		return main;
	}

	/** The test tiles of a tab, in grid order. */
	static List<LinearLayout> tiles(MainActivity main, int tab)
	{
		List<LinearLayout> tiles = new ArrayList<LinearLayout>();
		Fragment fragment = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		if(fragment == null || fragment.getView() == null)
		{
			return tiles;
		}
		// Tiles are read row by row and left to right, which gives grid order.
		TableLayout table = (TableLayout) fragment.getView().findViewById(R.id.tableCategory1);
		for(int r = 0; r < table.getChildCount(); r++)
		{
			TableRow row = (TableRow) table.getChildAt(r);
			for(int c = 0; c < row.getChildCount(); c++)
			{
				tiles.add((LinearLayout) row.getChildAt(c));
			}
		}
		return tiles;
	}

	static String name(LinearLayout tile)
	{
		// The test name is taken from the tile's third child.
		return ((TextView) tile.getChildAt(2)).getText().toString();
	}

	/** Taps a button of the dialog that is showing. */
	static AlertDialog tapInDialog(int buttonId)
	{
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Fails if the latest dialog has already been dismissed.
		assertTrue(dialog.isShowing());
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Starts the app, taps the first test of tab 1 and Start, and opens the quiz it starts. */
	static Questions openQuiz() throws Exception
	{
		MainActivity main = launch();
		tiles(main, 0).get(0).performClick();
		tapInDialog(R.id.bStartTest);
		Intent started = shadowOf(main).getNextStartedActivity();
		Questions quiz = Robolectric.buildActivity(Questions.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return quiz;
	}

	static View shown(Questions quiz, int id)
	{
		return quiz.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
	}

	/** One column of a test's row, read through the app's own queries. */
	static int testColumn(int category, int testId, String column)
	{
		// Scans every row of the category; -1 means no test with that id was found.
		DataAdapter db = new DataAdapter(context()).createDatabase().open();
		Cursor tests = db.getAllTestsForCategory(category);
		int value = -1;
		while(tests.moveToNext())
		{
			if(tests.getInt(tests.getColumnIndex("test_id")) == testId)
			{
				value = tests.getInt(tests.getColumnIndex(column));
			}
		}
		tests.close();
		db.close();
		return value;
	}

	static int userPoints()
	{
		DataAdapter db = new DataAdapter(context()).createDatabase().open();
		Cursor user = db.getUser();
		// Expects a user row to exist; with an empty table, getInt throws.
		user.moveToFirst();
		int points = user.getInt(user.getColumnIndex("points"));
		user.close();
		db.close();
		return points;
	}

	/** The ids of the bookmarked questions, as the app's own query lists them. */
	static String bookmarkedIds()
	{
		DataAdapter db = new DataAdapter(context()).createDatabase().open();
		Cursor questions = db.getBookmarkedQuestions();
		List<Integer> ids = new ArrayList<Integer>();
		while(questions.moveToNext())
		{
			ids.add(questions.getInt(questions.getColumnIndex("question_id")));
		}
		questions.close();
		db.close();
		// List.toString gives the "[1, 2]" form the tests compare against, or "[]" for none.
		return ids.toString();
	}

	static View row(Questions quiz, int position)
	{
		// Positions count the rows currently laid out, so 0 to 3 are options A to D while all four
		// are shown.
		return ((ListView) shown(quiz, R.id.lvOptions)).getChildAt(position);
	}

	static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static boolean marked(Questions quiz, int position)
	{
		return row(quiz, position).findViewById(R.id.tvCorrectAnswer).getVisibility() == View.VISIBLE;
	}

	static int drawableOf(View view)
	{
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static void tap(Questions quiz, int position)
	{
		row(quiz, position).findViewById(R.id.rlOption).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Questions quiz, int id)
	{
		quiz.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
