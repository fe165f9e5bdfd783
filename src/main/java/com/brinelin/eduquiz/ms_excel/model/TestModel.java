/*
 * Serializable holder for one row of the tests table, passed in intent extras to the quiz screen.
 * That screen uses getTestId to load the test's questions, and DataAdapter uses it to pick the row
 * to update.
 */
package com.brinelin.eduquiz.ms_excel.model;

import java.io.Serializable;

/**
 * One row of the tests table. isUnlocked is "1" for an unlocked test and "0" for a locked one.
 */
public class TestModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int testId, totalQuestions, correctQuestions, incorrectQuestions, unattemptedQuestions,
			starRating, pointsValue;
	/**
	 * isUnlocked is text, and updateLinkage writes '1' into its column, so compare it as a string,
	 * not as a number.
	 */
	private String testName, isUnlocked;

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public void setTotalQuestions(int totalQuestions) {
		this.totalQuestions = totalQuestions;
	}

	public void setCorrectQuestions(int correctQuestions) {
		this.correctQuestions = correctQuestions;
	}

	public void setIncorrectQuestions(int incorrectQuestions) {
		this.incorrectQuestions = incorrectQuestions;
	}

	public void setUnattemptedQuestions(int unattemptedQuestions) {
		this.unattemptedQuestions = unattemptedQuestions;
	}

	public int getStarRating() {
		return starRating;
	}

	public void setStarRating(int starRating) {
		this.starRating = starRating;
	}

	public String getIsUnlocked() {
		return isUnlocked;
	}

	public void setIsUnlocked(String isUnlocked) {
		this.isUnlocked = isUnlocked;
	}

	public int getPointsValue() {
		return pointsValue;
	}

	public void setPointsValue(int pointsValue) {
		this.pointsValue = pointsValue;
	}
}
