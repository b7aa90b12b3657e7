/*
 * Shows the day view as a ViewPager of day pages whose positions map to dates, with position 1500
 * standing for the current date in the home time zone. A page change goes from onPageSelected to
 * mHandler, which turns the position into a calendar and reports it to the host activity through
 * getDate2Show. The position is also stored in MyApplication.newPosition, so myResult can refresh
 * that page and its neighbours. Pages are looked up in the static registeredFragments map by pager
 * position, and every lookup is null-checked because a page may not be registered. onAttach must
 * run before onCreateView, since it loads the arguments and preferences that the view setup reads.
 */
package com.obrevio.calenmob.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.calenmob.DataObject.DOFragmentNeed;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.adapter.FragmentPagerAdapter;
import com.obrevio.calenmob.impl.Activity2FragmentInterface;
import com.obrevio.calenmob.impl.Fragment2ActivityInterface;
import com.obrevio.calenmob.utils.FragmentHelper;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 日视图Fragment，容纳一个ViewPager
 */
public class DayFragment extends Fragment implements Activity2FragmentInterface, ViewPager.OnPageChangeListener {
	private boolean mIsDark;
	private Activity mActivity;
	// 主时区ID
	private String mTimeZone;
	private ViewPager mViewPager;
	// 点击滑动界面后，更新日期信息的回调
	private Fragment2ActivityInterface mFragment2ActivityInterface;
	private FragmentPagerAdapter mCalendarPagerAdapter;
	private SharedPreferences sp;
	// 当前界面的日期，默认为今天
	private GregorianCalendar mNowCalendar;
	/**
	 * Replaced in onAttach by the "dof" argument; its jump date chooses the first page shown.
	 */
	private DOFragmentNeed mDoFragmentNeed = new DOFragmentNeed();
	// 记录选中过的页面位置
	private ArrayList<Integer> mItems = new ArrayList<>();
	/**
	 * When true, the handler stores the newly computed date in mNowCalendar; when false, it
	 * reports the stored mNowCalendar instead and sets the flag back to true.
	 */
	private boolean mIsNew = true;
	float preX;
	float nextX;
	// 用于 Fragment 的引用，可以根据 position 获得对应加载的 Fragment
	public static SparseArray<Fragment> registeredFragments = new SparseArray<>();
	/**
	 * 界面滚动完毕的处理
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			int item = msg.getData().getInt("item");
			mItems.add(item);

			GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			// Position 1500 is today, so the day offset is item minus 1500: item 1503 gives today
			// plus three days, and item 1498 gives today minus two.
			gc.add(Calendar.DAY_OF_MONTH, item - 1500);
			if (mIsNew) {
				mNowCalendar = gc;
			} else {
				gc = mNowCalendar;
				mIsNew = true;
			}
			// 同步操作，将日期（日月年星期）等刷新
			mFragment2ActivityInterface.getDate2Show(gc, Integer.parseInt(mActivity.getString(R.string.view_type_day)), item);
			return false;
		}
	});
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Requires arguments that hold a serialized "dof" object; the cast throws if that key
		// holds another type.
		mDoFragmentNeed = (DOFragmentNeed) getArguments().getSerializable("dof");
		if (mActivity == null) {
			mActivity = activity;
		}
		String packageName = mActivity.getPackageName();
		sp = mActivity.getSharedPreferences(packageName + "_preferences", mActivity.MODE_MULTI_PROCESS);
		// A theme value of "1" selects the dark background used in onCreateView.
		mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
		mTimeZone = sp.getString("preferences_home_tz", "");
		mNowCalendar = new GregorianCalendar(TimeZone.getTimeZone(mTimeZone));
		// The host activity must implement Fragment2ActivityInterface, or this cast throws
		// ClassCastException.
		mFragment2ActivityInterface = (Fragment2ActivityInterface) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_day, container, false);
		mViewPager = (ViewPager) v.findViewById(R.id.DayViewPager);
		mViewPager.setOnPageChangeListener(this);

		mCalendarPagerAdapter = new FragmentPagerAdapter(mActivity, getChildFragmentManager(), mDoFragmentNeed, Integer.parseInt(mActivity.getString(R.string.view_type_day)));
		// 首先获取需要直接跳转的日期位于数据序列中的位置
		int Count = FragmentHelper.getOffsetItem(mActivity, mDoFragmentNeed.getJumpGre(), Integer.parseInt(mActivity.getString(R.string.view_type_day)));
		mViewPager.setAdapter(mCalendarPagerAdapter);
		// 该滑动的时候滑动到需要直接跳转的位置
		// 设置到当前日期
		mViewPager.setCurrentItem(mCalendarPagerAdapter.getCount() / 2 + Count);
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Sets an app-wide flag that the user touched the pager; returning false leaves
				// the touch to the pager, so swiping still works.
				MyApplication.getInstance().mIsUpViewPager = true;
				return false;
			}
		});

		if (mIsDark) {
			mViewPager.setBackgroundColor(getResources().getColor(R.color.main_bg_dark));
		} else {
			mViewPager.setBackgroundColor(getResources().getColor(R.color.white));
		}

		
		return v;
	}


	@Override
	public void set2Today() {

	}

	@Override
	public void jump2Date(GregorianCalendar gc) {

		// Adds 1500 directly instead of getCount() / 2, the same origin the handler uses to turn a
		// position back into a date.
		int Count = FragmentHelper.getOffsetItem(mActivity, gc, Integer.parseInt(mActivity.getString(R.string.view_type_day))) + 1500;
		mViewPager.setCurrentItem(Count);
		// The page may not exist yet; when it does, it is redrawn so it shows current data.
		DaySubFragment fragment = (DaySubFragment) registeredFragments.get(Count);
		if (fragment != null) {
			fragment.refreshView();
		} 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the adapter and returns to the jump date, so every page is created again after
		// the result comes back.
		mCalendarPagerAdapter = new FragmentPagerAdapter(mActivity, getChildFragmentManager(), mDoFragmentNeed, Integer.parseInt(mActivity.getString(R.string.view_type_day)));
		// 首先获取需要直接跳转的日期位于数据序列中的位置
		int Count = FragmentHelper.getOffsetItem(mActivity, mDoFragmentNeed.getJumpGre(), Integer.parseInt(mActivity.getString(R.string.view_type_day)));
		mViewPager.setAdapter(mCalendarPagerAdapter);
		// 该滑动的时候滑动到需要直接跳转的位置
		// 设置到当前日期
		mViewPager.setCurrentItem(mCalendarPagerAdapter.getCount() / 2 + Count);
	}

	@Override
	public void myResult(GregorianCalendar gc) {
		// Refreshes the current page and both neighbours, the pages the pager keeps built around
		// the current one; any that are missing are skipped.
		DaySubFragment Fragment = (DaySubFragment) registeredFragments.get(MyApplication.getInstance().newPosition);
		if (Fragment != null) {
			Fragment.refreshView();
		}
		DaySubFragment Fragment2 = (DaySubFragment) registeredFragments.get(MyApplication.getInstance().newPosition - 1);
		if (Fragment2 != null) {
			Fragment2.refreshView();
		}
		DaySubFragment Fragment3 = (DaySubFragment) registeredFragments.get(MyApplication.getInstance().newPosition + 1);
		if (Fragment3 != null) {
			Fragment3.refreshView();
		}
	}

	/**
	 * 监听viewpager滚动
	 * @param position
	 * @param positionOffset
	 * @param positionOffsetPixels
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


	}

	@Override
	public void onPageSelected(int position) {
		DaySubFragment Fragment = (DaySubFragment) registeredFragments.get(position);
		if (Fragment != null) {
			Fragment.RollPositionRefresh();
		}
		// The date update is posted to mHandler rather than done inline, so it runs on a later
		// pass of the looper after this callback returns.
		Message m = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("item", position);
		m.setData(b);
		// 切换页面后从掌管界面刷新的程序
		mHandler.sendMessage(m);
		// Saved for myResult, which refreshes the pages around this position.
		MyApplication.getInstance().newPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
