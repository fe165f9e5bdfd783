/*
 * Robolectric tests of one attempt at the first test of tab 1, whose three questions come from the
 * bundled database. They cover option display, answer marking and tallies, navigation, share and
 * report intents, the font menu and bookmarks. Each test drives the screen through Driver and
 * checks both the views and the database rows. Database checks use waitUntil rather than reading
 * at once.
 */
package com.brinelin.eduquiz.ms_excel;

import static com.brinelin.eduquiz.ms_excel.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brinelin.eduquiz.ms_excel.infrastructure.SaveSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class QuizTest
{
	@Test
	public void quizOpensOnQuestionOneWithFourOptions() throws Exception
	{
		Questions quiz = openQuiz();
		// The number is shown 1-based, as in Questions.currentQuestion.
		assertEquals("1", text(quiz.findViewById(R.id.container), R.id.tvQuestionNumber));
		assertEquals("What is an Excel file called?", ((TextView) shown(quiz, R.id.tvQuestionText)).getText().toString());
		String[] letters = { "A", "B", "C", "D" };
		String[] options = { "Workbook", "Document", "Presentation", "Database" };
		for(int i = 0; i < 4; i++)
		{
			assertEquals(letters[i], text(row(quiz, i), R.id.tvOptionNumber));
			assertEquals(options[i], text(row(quiz, i), R.id.tvOptionText));
		}
	}

	@Test
	public void answersAreMarkedCountedAndSaved() throws Exception
	{
		Questions quiz = openQuiz();
		// Question 1's answer is A, so tapping row 0 marks it right.
		tap(quiz, 0);
		assertTrue(marked(quiz, 0));
		assertEquals(R.drawable.correct_answer_quiz, drawableOf(row(quiz, 0).findViewById(R.id.tvCorrectAnswer)));
		// Every row is disabled after one answer, so a question takes only one answer.
		for(int i = 0; i < 4; i++)
		{
			assertFalse(row(quiz, i).isEnabled());
		}
		assertEquals(1, quiz.tmpQuizQuestions.getCorrectAnswers());
		assertEquals(R.drawable.correct_option, drawableOf(quiz.findViewById(R.id.bNext)));
		waitUntil(() -> testColumn(1, 1, "correct_questions") == 1);
		// After one answer of three, 2 remain unattempted: the saved count is the number of zero
		// entries in the attempt array.
		assertEquals(2, testColumn(1, 1, "unattempted_questions"));

		// question 2's answer is B: tapping A marks A wrong and B right
		click(quiz, R.id.bNext);
		// Showing a new question restores Next's original background.
		assertNotEquals(R.drawable.correct_option, drawableOf(quiz.findViewById(R.id.bNext)));
		tap(quiz, 0);
		assertEquals(R.drawable.incorrect_answer_quiz, drawableOf(row(quiz, 0).findViewById(R.id.tvCorrectAnswer)));
		assertEquals(R.drawable.incorrect_option, drawableOf(row(quiz, 0).findViewById(R.id.tvOptionNumber)));
		assertEquals(R.drawable.correct_answer_quiz, drawableOf(row(quiz, 1).findViewById(R.id.tvCorrectAnswer)));
		assertFalse(marked(quiz, 2));
		assertEquals(1, quiz.tmpQuizQuestions.getIncorrectAnswers());
		assertEquals(R.drawable.incorrect_option, drawableOf(quiz.findViewById(R.id.bNext)));
		waitUntil(() -> testColumn(1, 1, "incorrect_questions") == 1);
		// Two of three answered leaves 1 unattempted.
		assertEquals(1, testColumn(1, 1, "unattempted_questions"));
	}

	@Test
	public void nextAndPreviousMoveAndTheLastNextReturnsToStart() throws Exception
	{
		Questions quiz = openQuiz();
		tap(quiz, 1);
		click(quiz, R.id.bNext);
		assertEquals("Which key moves the selection one cell to the right?", text(quiz.findViewById(R.id.container), R.id.tvQuestionText));
		// Question 2 starts with no mark because it has no answer yet.
		assertFalse(marked(quiz, 0));
		click(quiz, R.id.bPrevious);
		assertEquals("1", text(quiz.findViewById(R.id.container), R.id.tvQuestionNumber));
		// the earlier wrong answer shows again and takes no second answer
		assertTrue(marked(quiz, 0));
		assertTrue(marked(quiz, 1));
		assertFalse(row(quiz, 0).isEnabled());
		click(quiz, R.id.bNext);
		click(quiz, R.id.bNext);
		assertEquals("3", text(quiz.findViewById(R.id.container), R.id.tvQuestionNumber));
		click(quiz, R.id.bNext);
		// Next on question 3, the last, finishes the screen and starts MainActivity again.
		assertTrue(quiz.isFinishing());
		Intent back = shadowOf(quiz).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		waitUntil(() -> testColumn(1, 1, "incorrect_questions") == 1);
		assertEquals(0, testColumn(1, 1, "correct_questions"));
		// Only question 1 was answered, and wrongly, giving 0 right, 1 wrong and 2 unattempted.
		assertEquals(2, testColumn(1, 1, "unattempted_questions"));
	}

	static Intent sent(Questions quiz)
	{
		// Share and report both go through a chooser that wraps an ACTION_SEND, with the options
		// listed as lettered lines.
		Intent chooser = shadowOf(quiz).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("What is an Excel file called?"));
		assertTrue(text, text.contains("A) Workbook\nB) Document\nC) Presentation\nD) Database"));
		return send;
	}

	@Test
	public void shareSendsTheQuestionAndItsOptions() throws Exception
	{
		Questions quiz = openQuiz();
		shown(quiz, R.id.bShareQuestion).performClick();
		assertTrue(sent(quiz).getStringExtra(Intent.EXTRA_TEXT).startsWith("Help me solve this question?"));
	}

	@Test
	public void reportSendsTheQuestionUnderItsNumber() throws Exception
	{
		Questions quiz = openQuiz();
		shown(quiz, R.id.bReportBug).performClick();
		assertEquals("Report on question 1", sent(quiz).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void fontMenuSetsAndKeepsTheTextSize() throws Exception
	{
		Questions quiz = openQuiz();
		TextView questionText = (TextView) shown(quiz, R.id.tvQuestionText);
		// With no size saved yet, the question text starts at 17.
		assertEquals(17f, questionText.getTextSize(), 0.01);
		float[] sizes = { 13, 17, 23 };
		int[] items = { R.id.bSmallFont, R.id.bMediumFont, R.id.bLargeFont };
		for(int i = 0; i < 3; i++)
		{
			shown(quiz, R.id.bChangeFont).performClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			// The listener is called directly with the menu item, as if the item had been picked.
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(items[i]));
			assertEquals(sizes[i], questionText.getTextSize(), 0.01);
			// Each choice is also stored through SaveSharedPreference.
			assertEquals(sizes[i], SaveSharedPreference.getFontSize(quiz), 0);
		}
		click(quiz, R.id.bNext);
		// The next question's fragment picks up the saved 23, so the size carries across
		// questions.
		assertEquals(23f, ((TextView) shown(quiz, R.id.tvQuestionText)).getTextSize(), 0.01);
	}

	@Test
	public void bookmarkTogglesIconAndDatabase() throws Exception
	{
		Questions quiz = openQuiz();
		View bookmark = shown(quiz, R.id.bBookmarkQuestion);
		bookmark.performClick();
		assertEquals(R.drawable.bookmark_filled, drawableOf(bookmark));
		// Each tap flips the icon at once and writes the question's row. Seeing "[1]" and then
		// "[]" confirms that 1 and then 0 were stored.
		waitUntil(() -> bookmarkedIds().equals("[1]"));
		bookmark.performClick();
		assertEquals(R.drawable.bookmark, drawableOf(bookmark));
		waitUntil(() -> bookmarkedIds().equals("[]"));
	}
}
