package com.brinelin.eduquiz.ms_excel.infrastructure;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the question text size chosen in the font menu. 0 means none has been chosen yet.
 */
public class SaveSharedPreference
{
	static final String FONT_SIZE = "font_size";

	public static float getFontSize(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(FONT_SIZE, 0);
	}

	public static void setFontSize(Context context, float size)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(FONT_SIZE, size).commit();
	}
}
