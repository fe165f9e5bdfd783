/*
 * Measures every row the list's adapter produces and sets the list's layout height to their sum
 * plus the dividers between rows. A list with no adapter is left as it is.
 */
package com.brinelin.eduquiz.ms_excel.infrastructure;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list to all of its rows, so every option shows without scrolling the list itself.
 */
public class Utility
{
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if(adapter == null)
		{
			return;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for(int i = 0; i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
