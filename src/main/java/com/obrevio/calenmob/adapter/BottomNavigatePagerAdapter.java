/*
 * Pager adapter whose pages are all built by BottomNavigateFragment.getFragment from the page
 * position plus the view type and index fixed at construction.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obrevio.calenmob.fragment.BottomNavigateFragment;

public class BottomNavigatePagerAdapter extends FragmentStatePagerAdapter{
	private Activity mActivity;
	private int mViewType;
    private int mIndex;

	public BottomNavigatePagerAdapter(FragmentManager fm, Activity activity, int viewType, int index) {
		super(fm);
		mActivity = activity;
		mViewType = viewType;
		mIndex = index;
	}

	@Override
	public Fragment getItem(int position) {

	    return BottomNavigateFragment.getFragment(mActivity, position, mViewType, mIndex);
	}

	@Override
	public Parcelable saveState() {
	    // Returning null means no page state is saved for the adapter to restore.
	    return null;
	}
	
	@Override
	public int getCount() {
	    // A fixed count of 3000 positions, independent of any data.
	    return 3000;
	}

}
