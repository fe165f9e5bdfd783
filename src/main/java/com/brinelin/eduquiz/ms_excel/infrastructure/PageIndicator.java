package com.brinelin.eduquiz.ms_excel.infrastructure;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager. It is also a page change listener for that pager.
 */
public abstract interface PageIndicator extends ViewPager.OnPageChangeListener
{

	public abstract void setViewPager(ViewPager view);

	public abstract void setViewPager(ViewPager view, int initialPosition);

	public abstract void notifyDataSetChanged();

	public abstract void setCurrentItem(int item);

	public abstract void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener);

}
