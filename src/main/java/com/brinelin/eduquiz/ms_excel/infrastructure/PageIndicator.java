/*
 * Indicator bound to a ViewPager that receives page changes itself and can pass them on to a
 * listener given through setOnPageChangeListener.
 */
package com.brinelin.eduquiz.ms_excel.infrastructure;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void notifyDataSetChanged();

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener);

}
