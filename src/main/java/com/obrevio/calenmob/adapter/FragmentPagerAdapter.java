/*
 * For each pager position, builds a sub-fragment that matches the pager's view type, comparing
 * mViewType with integers parsed from string resources. Every instantiated page is recorded by
 * position in this adapter's map. For month, day and custom views it is also recorded in a static
 * SparseArray owned by a fragment class, so other code can reach the live page; destroyItem undoes
 * both. For custom views, the preference preferences_custom_view chooses between the mini and week
 * variants, both when building pages and when choosing the registry.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.obrevio.calenmob.DataObject.DOFragmentNeed;
import com.obrevio.calenmob.fragment.CustomMiniFragment;
import com.obrevio.calenmob.fragment.CustomSubMiniFragment;
import com.obrevio.calenmob.fragment.CustomSubWeekFragment;
import com.obrevio.calenmob.fragment.CustomWeekFragment;
import com.obrevio.calenmob.fragment.DayFragment;
import com.obrevio.calenmob.fragment.DaySubFragment;
import com.obrevio.calenmob.fragment.MiniMonthSubFragment;
import com.obrevio.calenmob.fragment.MonthSubFragment;
import com.obrevio.calenmob.fragment.WeekSubFragment;
import com.obrevio.calenmob.utils.Main2ShowHelper;
import com.obrevio.calenmobfree.R;

/**
 * Pager of the calendar pages of one view type: 3000 pages, page 1500 holds today. Each page is built by the
 * getFragment of its class; the pages alive are kept by position in registeredFragments and in the static
 * registry of their class or container.
 */
public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
	private Activity mActivity;
	private DOFragmentNeed mDoFragmentNeed;
	private int mViewType;
	/**
	 * Holds only the pages currently instantiated; getRegisteredFragment returns null for any
	 * other position.
	 */
	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	public FragmentPagerAdapter(Activity activity, FragmentManager fm, DOFragmentNeed dof, int viewType) {
		super(fm);
		mActivity = activity;
		mDoFragmentNeed = dof;
		mViewType = viewType;
	}

	@Override
	public Fragment getItem(int position) {
		// The view type constants are stored as strings in resources and parsed on each call. The
		// first match wins, so month, week, day and mini are checked before the custom split.
		if (mViewType == Integer.parseInt(mActivity.getString(R.string.view_type_month))) {
			return MonthSubFragment.getFragment(mActivity, position, mDoFragmentNeed);
		}
		if (mViewType == Integer.parseInt(mActivity.getString(R.string.view_type_week))) {
			return WeekSubFragment.getFragment(mActivity, position, mDoFragmentNeed);
		}
		if (mViewType == Integer.parseInt(mActivity.getString(R.string.view_type_day))) {
			return DaySubFragment.getFragment(mActivity, position, mDoFragmentNeed);
		}
		if (mViewType == Integer.parseInt(mActivity.getString(R.string.view_type_mini))) {
			return MiniMonthSubFragment.getFragment(mActivity, position, mDoFragmentNeed);
		}
		if (isCustomMini()) {
			return CustomSubMiniFragment.getFragment(mActivity, position, mDoFragmentNeed);
		}
		// Any type not matched above ends up here, so a custom view whose preference is not mini
		// gets the week variant.
		return CustomSubWeekFragment.getFragment(mActivity, position, mDoFragmentNeed);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// super.instantiateItem may return a fragment the manager already holds instead of calling
		// getItem, so recording here covers both cases.
		registeredFragments.put(position, fragment);
		SparseArray<Fragment> registry = getRegistry();
		if (registry != null) {
			registry.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);
		SparseArray<Fragment> registry = getRegistry();
		// Removed only while the static entry is still this page object, so a different fragment
		// stored at that position is left in place.
		if (registry != null && registry.get(position) == object) {
			registry.remove(position);
		}
		// Runs after both maps are cleared, so neither map holds a page the manager has already
		// let go.
		super.destroyItem(container, position, object);
	}

	/**
	 * The page alive at position, or null.
	 */
	public Fragment getRegisteredFragment(int position) {
		return registeredFragments.get(position);
	}

	private SparseArray<Fragment> getRegistry() {
		if (mViewType == Integer.parseInt(mActivity.getString(R.string.view_type_month))) {
			return MonthSubFragment.registeredFragments;
		}
		if (mViewType == Integer.parseInt(mActivity.getString(R.string.view_type_day))) {
			// Day pages register in DayFragment's array, not in DaySubFragment's.
			return DayFragment.registeredFragments;
		}
		if (mViewType == Integer.parseInt(mActivity.getString(R.string.view_type_custom))) {
			return isCustomMini() ? CustomMiniFragment.registeredFragments : CustomWeekFragment.registeredFragments;
		}
		// Week and mini views keep no static registry; only this adapter's map tracks their pages.
		return null;
	}

	private boolean isCustomMini() {
		// Reads the shared preference file by name on every call, so a change to the custom view
		// applies to the next page built. The default 6 is passed on to
		// Main2ShowHelper.isCustomMini unchanged.
		return Main2ShowHelper.isCustomMini(Integer.parseInt(mActivity.getSharedPreferences(mActivity.getPackageName()
				+ "_preferences", Context.MODE_MULTI_PROCESS).getString("preferences_custom_view", "6")));
	}

	/**
	 * Pages rebuild themselves from their arguments.
	 */
	@Override
	public Parcelable saveState() {
		// With null, no fragment states are stored, so after recreation every page goes through
		// getItem again.
		return null;
	}

	@Override
	public int getCount() {
		// A fixed page count; positions never change meaning, which keeps position-keyed
		// registries consistent.
		return 3000;
	}
}
