/*
 * Robolectric tests of the bookmark flow. Questions are bookmarked during an attempt at the first
 * test; then the start screen's Bookmarks button opens them in the quiz screen with no attempt.
 * Database state is checked through Driver's readers, with waitUntil used after bookmark taps.
 * Each test starts the app anew through Driver.
 */
package com.brinelin.eduquiz.ms_excel;

import static com.brinelin.eduquiz.ms_excel.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest
{
	/** Taps Bookmarks on a new start screen and opens the screen it starts. */
	static Questions openBookmarks() throws Exception
	{
		MainActivity main = launch();
		main.findViewById(R.id.bBookmarks).performClick();
		// The started intent carries the bookmarks list, so the quiz screen is built from it. The
		// main looper is then idled so its fragment transaction runs.
		Questions bookmarks = Robolectric.buildActivity(Questions.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return bookmarks;
	}

	/** Bookmarks questions 1 and 2 during a quiz, then ends the quiz. */
	static void bookmarkTwoInAQuiz() throws Exception
	{
		Questions quiz = openQuiz();
		shown(quiz, R.id.bBookmarkQuestion).performClick();
		click(quiz, R.id.bNext);
		shown(quiz, R.id.bBookmarkQuestion).performClick();
		click(quiz, R.id.bNext);
		// The third Next is on the last of the three questions, so it finishes the quiz and starts
		// MainActivity again.
		click(quiz, R.id.bNext);
		assertEquals(MainActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
		// Waits until ids 1 and 2 are in the database before the tests rely on them.
		waitUntil(() -> bookmarkedIds().equals("[1, 2]"));
	}

	@Test
	public void bookmarkedQuestionsShowOneAfterAnotherAndRecordNothing() throws Exception
	{
		bookmarkTwoInAQuiz();
		Questions bookmarks = openBookmarks();
		assertEquals("What is an Excel file called?", text(bookmarks.findViewById(R.id.container), R.id.tvQuestionText));
		Drawable next = bookmarks.findViewById(R.id.bNext).getBackground();
		// question 1's answer is A: tapping B reveals both
		tap(bookmarks, 1);
		assertTrue(marked(bookmarks, 1));
		assertTrue(marked(bookmarks, 0));
		assertFalse(marked(bookmarks, 2));
		// In bookmark mode, Next keeps its original background, so no right or wrong colour is
		// applied.
		assertSame(next, bookmarks.findViewById(R.id.bNext).getBackground());
		assertNull(bookmarks.tmpQuizQuestions);
		click(bookmarks, R.id.bNext);
		assertEquals("Which key moves the selection one cell to the right?", text(bookmarks.findViewById(R.id.container), R.id.tvQuestionText));
		click(bookmarks, R.id.bNext);
		assertTrue(bookmarks.isFinishing());
		assertNull(shadowOf(bookmarks).getNextStartedActivity());
		// The short sleep gives any stray write time to land. The checks then confirm test 1 still
		// has all 3 questions unattempted and no answers.
		Thread.sleep(100);
		assertEquals(3, testColumn(1, 1, "unattempted_questions"));
		assertEquals(0, testColumn(1, 1, "correct_questions") + testColumn(1, 1, "incorrect_questions"));
	}

	@Test
	public void unbookmarkedQuestionIsGoneNextTime() throws Exception
	{
		bookmarkTwoInAQuiz();
		Questions bookmarks = openBookmarks();
		shown(bookmarks, R.id.bBookmarkQuestion).performClick();
		waitUntil(() -> bookmarkedIds().equals("[2]"));
		bookmarks = openBookmarks();
		assertEquals("Which key moves the selection one cell to the right?", text(bookmarks.findViewById(R.id.container), R.id.tvQuestionText));
		assertEquals(1, bookmarks.questions.size());
	}

	@Test
	public void noBookmarksSaysSoAndStays() throws Exception
	{
		MainActivity main = launch();
		main.findViewById(R.id.bBookmarks).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
		assertEquals("No bookmarked questions yet", ShadowToast.getTextOfLatestToast());
	}
}
