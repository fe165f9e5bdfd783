package com.brinelin.eduquiz.ms_excel.model;

import java.io.Serializable;

/**
 * One attempt at a test: the 1-based option chosen for each question (0 while unanswered) and
 * the tallies of right and wrong answers.
 */
public class TmpQuizQuestions implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int[] questions;
	private int correctAnswers, incorrectAnswers;

	public TmpQuizQuestions(int numberOfQuestions) {
		questions = new int[numberOfQuestions];
	}

	public int[] getQuestions() {
		return questions;
	}

	public int getCorrectAnswers() {
		return correctAnswers;
	}

	public void setCorrectAnswers(int correctAnswers) {
		this.correctAnswers = correctAnswers;
	}

	public int getIncorrectAnswers() {
		return incorrectAnswers;
	}

	public void setIncorrectAnswers(int incorrectAnswers) {
		this.incorrectAnswers = incorrectAnswers;
	}
}
