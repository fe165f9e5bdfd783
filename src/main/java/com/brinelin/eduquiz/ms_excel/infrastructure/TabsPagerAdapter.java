/*
 * Gives a ViewPager up to four category tab fragments, each built with the same category and user.
 * The page total is the count passed in by the caller, so getItem is asked only for indexes below
 * it.
 */
package com.brinelin.eduquiz.ms_excel.infrastructure;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinelin.eduquiz.ms_excel.fragments.CategoryFourFragment;
import com.brinelin.eduquiz.ms_excel.fragments.CategoryOneFragment;
import com.brinelin.eduquiz.ms_excel.fragments.CategoryThreeFragment;
import com.brinelin.eduquiz.ms_excel.fragments.CategoryTwoFragment;
import com.brinelin.eduquiz.ms_excel.model.CategoryModel;
import com.brinelin.eduquiz.ms_excel.model.UserModel;

public class TabsPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Page total reported to the ViewPager; getItem returns a fragment only for indexes 0 to 3.
	 */
	private int count;
	private CategoryModel category;
	private UserModel userM;
	
    public TabsPagerAdapter(FragmentManager fm, int count, CategoryModel category, UserModel userM) 
    {
        super(fm);  
        this.count = count;
        this.category = category;
        this.userM = userM;
    }
 
    @Override
    public Fragment getItem(int index) 
    {
    	Fragment fragment;
    	
    	// The index picks which fragment class is built: 0 to 3 map to One to Four, and any other
    	// index returns null.
    	switch (index)
    	{
        case 0: 
        	fragment = CategoryOneFragment.newInstance(this.category, this.userM);
            return fragment;
        case 1:        	 
        	fragment = CategoryTwoFragment.newInstance(this.category, this.userM);
            return fragment;
        case 2: 
        	fragment = CategoryThreeFragment.newInstance(this.category, this.userM);
            return fragment;
        case 3: 
        	fragment = CategoryFourFragment.newInstance(this.category, this.userM);
            return fragment;
        }
    	return null;
    }
 
    @Override
    public int getCount() {    	
        return count;
    }
    
}
