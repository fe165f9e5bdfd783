/*
 * Serializable holder for the user row that MainActivity reads at start-up and that
 * DataAdapter.updateUserPoints writes back by userId.
 */
package com.brinelin.eduquiz.ms_excel.model;

import java.io.Serializable;

/**
 * The user's row: id, point balance and terms flag.
 */
public class UserModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int userId, points;
	private String termsFlag;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getTermsFlag() {
		return termsFlag;
	}

	public void setTermsFlag(String termsFlag) {
		this.termsFlag = termsFlag;
	}
}
