/*
 * Serializable holder for one question. Questions.readQuestions fills it from a cursor row, and it
 * travels inside intent extras as part of a list. serialVersionUID is fixed at 1, so a change to
 * the fields changes the serialized form under the same id.
 */
package com.brinelin.eduquiz.ms_excel.model;

import java.io.Serializable;

/**
 * One row of the questions table. correct_option is the 1-based number of the right option and
 * isBookmarked is 1 for a bookmarked question, else 0.
 */
public class QuestionModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * DataAdapter.updateBookmarkedState writes isBookmarked to the database unchanged. Only a
	 * value of 1 makes the question appear in getBookmarkedQuestions.
	 */
	private int questionId, correct_option, isBookmarked;
	private String questionText, option1, option2, option3, option4;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public int getCorrect_option() {
		return correct_option;
	}

	public void setCorrect_option(int correct_option) {
		this.correct_option = correct_option;
	}

	public int getIsBookmarked() {
		return isBookmarked;
	}

	public void setIsBookmarked(int isBookmarked) {
		this.isBookmarked = isBookmarked;
	}
}
