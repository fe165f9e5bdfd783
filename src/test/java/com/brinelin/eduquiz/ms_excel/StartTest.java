/*
 * Robolectric tests drive the quiz's main screen through the Driver helpers: each test gets a
 * MainActivity, reads the test tiles of a category tab, and checks their names, colours and
 * ratings, the dialogs a tap opens, and the points and unlock flag stored afterwards. A newly
 * selected tab is not filled at once, so checks on it wait for its three tiles. The last test
 * queues those loads itself, so it can run them before a pause and deliver their results only
 * afterwards.
 */
package com.brinelin.eduquiz.ms_excel;

import static com.brinelin.eduquiz.ms_excel.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;

import com.brinelin.eduquiz.ms_excel.model.TestModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/**
	 * Throws ClassCastException unless the tile's background is a plain ColorDrawable, so every
	 * colour check here assumes solid-colour tiles.
	 */
	static int colour(LinearLayout tile)
	{
		return ((ColorDrawable) tile.getBackground()).getColor();
	}

	@Test
	public void startShowsEachCategoryItsTests() throws Exception
	{
		MainActivity main = launch();
		List<LinearLayout> first = tiles(main, 0);
		// two columns: an odd count leaves one tile in the last row
		assertEquals(2, ((TableLayout) first.get(0).getParent().getParent()).getChildCount());
		// The first tile shows the category's unlocked colour; #666666 is the colour locked tiles
		// keep throughout these tests.
		assertEquals(Color.parseColor("#F2ED3B3B"), colour(first.get(0)));
		assertEquals(Color.parseColor("#666666"), colour(first.get(1)));
		// The rating bar is the tile's second child, and a test not yet taken starts at zero.
		assertEquals(0f, ((RatingBar) first.get(0).getChildAt(1)).getRating(), 0);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The first and fourth categories share an unlocked colour, and every category's third
		// tile is locked.
		String[] unlockedColours = { "#F2ED3B3B", "#F275AE1A", "#F2EB9309", "#F2ED3B3B" };
		String[][] expected = {
				{ "Workbook Basics", "Cells and Ranges", "Formatting" },
				{ "Formula Basics", "Cell References", "Operators" },
				{ "Math Functions", "Lookup Functions", "Text Functions" },
				{ "Charts", "Sorting and Filtering", "PivotTables" } };
		for(int tab = 0; tab < 4; tab++)
		{
			pager.setCurrentItem(tab);
			final int t = tab;
			// Reading before the tiles exist could see an empty or partial list.
			waitUntil(() -> tiles(main, t).size() == 3);
			List<String> names = new ArrayList<String>();
			for(LinearLayout tile : tiles(main, tab))
			{
				names.add(name(tile));
			}
			System.out.println("Category " + (tab + 1) + ": " + names);
			assertArrayEquals(expected[tab], names.toArray());
			assertEquals(Color.parseColor(unlockedColours[tab]), colour(tiles(main, tab).get(0)));
			assertEquals(Color.parseColor("#666666"), colour(tiles(main, tab).get(2)));
		}
	}

	@Test
	public void unlockedTestOffersStartAndCancel() throws Exception
	{
		MainActivity main = launch();
		// The first tap is cancelled, which must close the dialog and start nothing, so a second
		// tap is needed to reach Start.
		tiles(main, 0).get(0).performClick();
		assertFalse(tapInDialog(R.id.bCancelTest).isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		tiles(main, 0).get(0).performClick();
		tapInDialog(R.id.bStartTest);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Questions.class.getName(), started.getComponent().getClassName());
		// Test id 1, its category and the user travel as serializable extras, and MainActivity
		// finishes itself once Questions starts.
		assertEquals(1, ((TestModel) started.getSerializableExtra("test")).getTestId());
		assertNotNull(started.getSerializableExtra("category"));
		assertNotNull(started.getSerializableExtra("UserModel"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void lockedTestTooDearOnlyOffersToEarnPoints() throws Exception
	{
		MainActivity main = launch();
		// Cancelling changes nothing: the user keeps 100 points, the is_unlocked flag for (1, 3)
		// stays 0 and the tile keeps the locked colour.
		tiles(main, 0).get(2).performClick();
		assertFalse(tapInDialog(R.id.bCancelPoints).isShowing());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bCancelPoints));
		assertEquals(100, userPoints());
		assertEquals(0, testColumn(1, 3, "is_unlocked"));
		assertEquals(Color.parseColor("#666666"), colour(tiles(main, 0).get(2)));
	}

	@Test
	public void affordableLockedTestIsUnlockedWithPoints() throws Exception
	{
		MainActivity main = launch();
		LinearLayout tile = tiles(main, 0).get(1);
		tile.performClick();
		tapInDialog(R.id.bUnlockTest);
		// Unlocking reports through a toast, so waiting for its text lets the checks below see the
		// finished update: 100 points minus this test's 50 leaves 50, in both the MyPrefs
		// preference and userPoints().
		waitUntil(() -> "Your Points Are 50".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Color.parseColor("#F20A5BA0"), colour(tile));
		assertEquals(50, main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getLong("Points", -1));
		assertEquals(1, testColumn(1, 2, "is_unlocked"));
		assertEquals(50, userPoints());

		// started again: still unlocked, and the lower balance now refuses the 200-point test
		MainActivity again = launch();
		assertEquals(Color.parseColor("#F20A5BA0"), colour(tiles(again, 0).get(1)));
		tiles(again, 0).get(2).performClick();
		tapInDialog(R.id.bCancelPoints);
	}

	@Test
	public void testsLoadedAcrossAPauseAreStillShown() throws Exception
	{
		List<Runnable> loads = new ArrayList<Runnable>();
		// Async tasks are queued in this list instead of running, so the test decides when their
		// background work happens.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		((ViewPager) start.get().findViewById(R.id.pager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// the loads finish, then the screen pauses before their results reach the main thread
		for(Runnable load : new ArrayList<Runnable>(loads))
		{
			load.run();
		}
		start.pause();
		// Idling after the pause delivers the results, and tab 3 must still show all three tiles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, tiles(start.get(), 3).size());
	}
}
