/*
 * Shows one page of a custom calendar view: a grid of whole weeks starting on the configured first
 * weekday, with each week's events drawn into a row container under the day numbers. getFragment
 * stores a date shifted by the page's distance from position 1500. onAttach aligns that date to a
 * week start and reads preferences and sizes; onCreate builds the day list and per-week date keys
 * and starts MyTask; onCreateView builds the cells. MyTask fills mAllData, the day-keyed event map
 * every redraw reads. Long pressing a day opens a new-event dialog, and dropping an event on a day
 * starts a HandlerDropThread with mHandler, which reruns MyTask on success or failure messages.
 */
package com.obrevio.calenmob.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DODrop;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOFragmentNeed;
import com.obrevio.calenmob.DataObject.DOMini;
import com.obrevio.calenmob.DataObject.DOWeekTitle;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.utils.CalenDateHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.HandlerDataHelper;
import com.obrevio.calenmob.utils.HandlerDropThread;
import com.obrevio.calenmob.utils.Main2ShowHelper;
import com.obrevio.calenmob.utils.TopTitleOfWeekHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmob.utils.ViewVisiableHelper;
import com.obrevio.calenmob.utils.WeekHelper;
import com.obrevio.calenmob.view.NewEventDialog;
import com.obrevio.calenmobfree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Each instance is one pager page; the grid state below is built once in onCreate and reused by
 * every redraw of the page.
 */
@SuppressLint("ValidFragment")
public class CustomSubMiniFragment extends Fragment {
	/**
	 * Days shown, one per cell, starting at mStartCalendar; its index matches mMonthTV's, so cell
	 * i shows mDayNumberList.get(i).
	 */
	private ArrayList<GregorianCalendar> mDayNumberList = new ArrayList<GregorianCalendar>();
	private Activity mActivity;
	/**
	 * Seven times the view index read from preferences, e.g. 21 for a three-week view.
	 */
	private int mDayNumber = 0;
	/**
	 * Weekday value of the date last passed to getweek, as CalenDateHelper returns it.
	 */
	private int mDAY_OF_WEEK = 0;
	private Resources mResources;
	private Typeface mTypeface;
	private LinearLayout mWeek_Layout;
	private View mWeeksView;
	private String[] mWeekStr = new String[7];
	private GregorianCalendar mStartCalendar;
	private boolean mIsDark;
	/**
	 * Must be set before onCreate, which reads preferences_custom_view from it.
	 */
	private static SharedPreferences sp;
	/**
	 * Height shared by all week rows together, split evenly among them in onCreateView.
	 */
	private int mSumDayHeight;
	private int mStateBarHeight;
	private int mActionBarHeight;
	private int mWeekHeight;
	private int mTextColor;
	private int mTodayColor;
	private int mMain_bg;
	/**
	 * One list per week row of seven "yyyy-MM-dd" keys in the home time zone, in mDayNumberList
	 * order; these are the keys used to look up mAllData.
	 */
	private ArrayList<ArrayList<String>> mGroups = new ArrayList<ArrayList<String>>();
	/**
	 * Events per day, keyed like mGroups; replaced or patched by MyTask and edited by doDrop
	 * before a move finishes.
	 */
	private TreeMap<String, ArrayList<DOEvent>> mAllData = new TreeMap<String, ArrayList<DOEvent>>();
	/**
	 * Event containers of the visible week rows: two, three or four depending on mDayNumber.
	 */
	private ArrayList<FrameLayout> mFrameLayouts = new ArrayList<FrameLayout>();
	private Animation mAnimation;
	/**
	 * Column dividers of the parent view; their x positions give the left edges of the seven day
	 * columns when events are drawn.
	 */
	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	private View line6;
	private View line7;
	/**
	 * Day number cells of the visible weeks, seven per row; indexOf on this list maps a drag
	 * target back to its day.
	 */
	private ArrayList<TextView> mMonthTV = new ArrayList<TextView>();
	private int mMonthLine;
	private int mToday_bg;
	private boolean mIsShowAd;
	private int mEventHeight;
	private SimpleDateFormat sdf;
	/**
	 * Index of today's cell in mMonthTV, or -1 when today is outside the span; drag feedback uses
	 * it to restore the today highlight.
	 */
	private int mTodayIndex = -1;
	private HandlerDataHelper mDataHelper;
	private int newRow;
	private int oldRow;

	private DOFragmentNeed mDoFragmentNeed;
	/**
	 * Filled from the result bundle of a successful move and read by the fast path in
	 * MyTask.doInBackground.
	 */
	private DOEvent newDoEvent = null;
	private DOEvent oldDoEvent = null;
	/**
	 * -1 means no pending patch; the fast path puts it back to -1 after use.
	 */
	private Long newEventId = -1L;
	/**
	 * Pager position of this page, compared with MyApplication.newPosition before a redraw after a
	 * run with true.
	 */
	private int currentPosition;

	public static Fragment getFragment(Activity context, int position, DOFragmentNeed doFragmentNeed) {
		Fragment subFragment;
		String name = context.getPackageName();
		// sp is static, so every instance shares whichever preferences object was opened first,
		// here or in onAttach.
		sp = context.getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS);

		// Today in the home time zone, with the week start from preferences so that getweek in
		// onAttach can align to it.
		GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		temp.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", "")));
		// Moves by one whole span per page away from 1500: with a two-week view, position 1502
		// adds 7*2*2 = 28 days and position 1499 subtracts 14.
		temp.add(Calendar.DAY_OF_MONTH,
				7 * Main2ShowHelper.getCustomViewIndex(Integer.parseInt(sp.getString("preferences_custom_view", "6")))
						* (position - 1500));
		subFragment = new CustomSubMiniFragment();
		Bundle args = new Bundle();
		args.putSerializable("dof", doFragmentNeed);
		// The date stored here is not yet aligned to a week start; onAttach does that with
		// getweek.
		args.putSerializable("calen", temp);
		args.putSerializable("position", position);
		subFragment.setArguments(args);
		return subFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mActivity == null) {
			mActivity = activity;
		}
		mResources = activity.getResources();
		mTypeface = Typeface.createFromAsset(mActivity.getAssets(), "roboto-regular.ttf");
		if (sp == null) {
			String name = mActivity.getPackageName();
			sp = mActivity.getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS);
		}
		String mIsPro = getString(R.string.is_pro_label);
		boolean mIsIAP = sp.getBoolean("google_iap", false);
		// Ads count only when there is no purchase, the build is not the pro one and the app was
		// opened more than ten times; they take a second 48dp band below.
		mIsShowAd = !mIsIAP && !mIsPro.equals("1")
				&& sp.getInt("open_app_key", 0) > 10;
		mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
		if (mIsDark) {
			mTextColor = mResources.getColor(R.color.main_text_color_dark);
			mMonthLine = mResources.getColor(R.color.month_line_dark);
			mToday_bg = mResources.getColor(R.color.today_bg_dark);
			mMain_bg = mResources.getColor(R.color.main_bg_dark);
			mTodayColor = mResources.getColor(R.color.nav_selected_tv_color);
		} else {
			mTextColor = mResources.getColor(R.color.day_left_time);
			mMonthLine = mResources.getColor(R.color.month_line);
			mToday_bg = mResources.getColor(R.color.today_bg);
			mMain_bg = Color.WHITE;
			mTodayColor = mResources.getColor(R.color.nav_tv_color);
		}

		// The position was stored with putSerializable, so it returns as a boxed Integer.
		currentPosition = (Integer) getArguments().getSerializable("position");
		GregorianCalendar temp = (GregorianCalendar) getArguments().getSerializable("calen");

		mDoFragmentNeed = (DOFragmentNeed) getArguments().getSerializable("dof");
		mStateBarHeight = mDoFragmentNeed.getStateBarHeight();
		mActionBarHeight = mDoFragmentNeed.getActionBarHeight();
		// The weekday title row gets 3/76 of the total height, e.g. 60 px of 1520 px.
		mWeekHeight = (int) (3.0F * mDoFragmentNeed.getHeight() / 76.0F);
		// One 48dp band is always subtracted and a second one with ads: height 1520, title 60,
		// status bar 50, action bar 110 and 48dp = 144 px leave 1520-60-50-110-144 = 1156 px for
		// the rows.
		if (mIsShowAd) {
			mSumDayHeight = mDoFragmentNeed.getHeight() - mWeekHeight - mStateBarHeight - mActionBarHeight
					- 2 * Utils.dp2px(mActivity, 48);
		} else {
			mSumDayHeight = mDoFragmentNeed.getHeight() - mWeekHeight - mStateBarHeight - mActionBarHeight
					- Utils.dp2px(mActivity, 48);
		}
		// Each event line is 1/40 of the total height, e.g. 38 px for 1520 px.
		mEventHeight = (int) (mDoFragmentNeed.getHeight() / 40.0F);

		// mStartCalendar is the first day of the week holding the argument date; onCreate counts
		// the shown days from it.
		mStartCalendar = (GregorianCalendar) getweek(temp).clone();

		mDataHelper = new HandlerDataHelper(mActivity);

	}

	/**
	 * Builds the day list and week keys, then starts the first load with true, so its result is
	 * drawn only if this page is at or next to MyApplication.newPosition.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int index = Main2ShowHelper
				.getCustomViewIndex(Integer.parseInt(sp.getString("preferences_custom_view", "6")));
		// For example index 3 gives 21 days in three rows.
		mDayNumber = index * 7;
		GregorianCalendar gc = (GregorianCalendar) mStartCalendar.clone();

		if (mDayNumberList != null) {
			mDayNumberList.clear();
		}

		// Each element is its own clone, so advancing gc does not change days already stored.
		for (int i = 0; i < mDayNumber; i++) {
			GregorianCalendar temp = (GregorianCalendar) gc.clone();
			mDayNumberList.add(temp);
			gc.add(Calendar.DAY_OF_MONTH, 1);
		}

		sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Keys use the home time zone, matching the zone of the calendars in mDayNumberList and
		// the zone doDrop and MyTask format with.
		sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		// mDayNumber is a multiple of seven, so every row gets exactly seven keys.
		int row = mDayNumber / 7;

		for (int i = 0; i < row; i++) {
			ArrayList<String> group = new ArrayList<String>();
			for (int j = 0; j < 7; j++) {
				group.add(sdf.format(mDayNumberList.get(i * 7 + j).getTime()));
			}
			mGroups.add(group);
		}

		// onPostExecute of this task reads mMonthTV and line1 to line7, which onCreateView fills
		// through initView.
		task = new MyTask();
		task.execute(true);

	}

	/**
	 * Cancelling keeps a pending load from drawing into this page; a cancelled AsyncTask gets
	 * onCancelled instead of onPostExecute.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Returns a copy of date moved back to the start of its week and set to 00:00:00.001, and
	 * stores the weekday in mDAY_OF_WEEK. getFirstDayOfWeek is 1-based with Sunday as 1, so
	 * subtracting 1 moves it onto a 0-based scale for comparison with the helper's value.
	 */
	private GregorianCalendar getweek(GregorianCalendar date) {
		GregorianCalendar temp = (GregorianCalendar) date.clone();
		mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth2(temp.get(GregorianCalendar.YEAR),
				temp.get(GregorianCalendar.MONTH), temp.get(GregorianCalendar.DAY_OF_MONTH));

		int ZhouJiKaiShi = temp.getFirstDayOfWeek() - 1;
		// With both values in 0..6 this moves back 0 to 6 days: week start Monday (1) and weekday
		// 3 go back 2 days; week start 1 and weekday 0 take the else branch and go back 1-0-7 = -6
		// days.
		if (ZhouJiKaiShi <= mDAY_OF_WEEK) {
			temp.add(Calendar.DATE, (ZhouJiKaiShi - mDAY_OF_WEEK));
		} else {
			temp.add(Calendar.DATE, (ZhouJiKaiShi - mDAY_OF_WEEK - 7));
		}

		// HOUR and HOUR_OF_DAY are both zeroed; HOUR_OF_DAY, set later, decides the hour.
		temp.set(GregorianCalendar.HOUR, 0);
		temp.set(GregorianCalendar.HOUR_OF_DAY, 0);
		temp.set(GregorianCalendar.MINUTE, 0);
		temp.set(GregorianCalendar.SECOND, 0);
		temp.set(GregorianCalendar.MILLISECOND, 1);
		return temp;
	}

	/**
	 * Collects the row containers and day cells of the visible weeks, colors the divider lines,
	 * fills each cell with its day number and listeners, and marks today. Cells of weeks 3 and 4
	 * are looked up even when those rows are not used, so the layout has to contain all four rows.
	 */
	private void initView(View parent, View week1, View week2,View week3,View week4) {
		FrameLayout f1 = (FrameLayout) week1.findViewById(R.id.WeekOfMini1);
		FrameLayout f2 = (FrameLayout) week2.findViewById(R.id.WeekOfMini1);
		FrameLayout f3 = (FrameLayout) week3.findViewById(R.id.WeekOfMini1);
		FrameLayout f4 = (FrameLayout) week4.findViewById(R.id.WeekOfMini1);


		// Both lists are cleared first because onCreateView, and with it initView, runs again for
		// the same instance whenever its view is rebuilt.
		if (mFrameLayouts != null) {
			mFrameLayouts.clear();
		}
		mFrameLayouts.add(f1);
		mFrameLayouts.add(f2);
		// 14 days use two rows, 21 add the third and 28 the fourth.
		if(mDayNumber > 14){
			mFrameLayouts.add(f3);
		}

		if(mDayNumber > 21){
			mFrameLayouts.add(f4);
		}

		//MiniLine1

		line1 = parent.findViewById(R.id.MiniLine1);
		line2 = parent.findViewById(R.id.MiniLine2);
		line3 = parent.findViewById(R.id.MiniLine3);
		line4 = parent.findViewById(R.id.MiniLine4);
		line5 = parent.findViewById(R.id.MiniLine5);
		line6 = parent.findViewById(R.id.MiniLine6);
		line7 = parent.findViewById(R.id.MiniLine7);


		View l11 = week1.findViewById(R.id.MiniLine1);
		View l12 = week1.findViewById(R.id.MiniLine2);
		View l13 = week1.findViewById(R.id.MiniLine3);
		View l14 = week1.findViewById(R.id.MiniLine4);
		View l15 = week1.findViewById(R.id.MiniLine5);
		View l16 = week1.findViewById(R.id.MiniLine6);
		View l17 = week1.findViewById(R.id.MiniLine7);

		View l21 = week2.findViewById(R.id.MiniLine1);
		View l22 = week2.findViewById(R.id.MiniLine2);
		View l23 = week2.findViewById(R.id.MiniLine3);
		View l24 = week2.findViewById(R.id.MiniLine4);
		View l25 = week2.findViewById(R.id.MiniLine5);
		View l26 = week2.findViewById(R.id.MiniLine6);
		View l27 = week2.findViewById(R.id.MiniLine7);


		View l31 = week3.findViewById(R.id.MiniLine1);
		View l32 = week3.findViewById(R.id.MiniLine2);
		View l33 = week3.findViewById(R.id.MiniLine3);
		View l34 = week3.findViewById(R.id.MiniLine4);
		View l35 = week3.findViewById(R.id.MiniLine5);
		View l36 = week3.findViewById(R.id.MiniLine6);
		View l37 = week3.findViewById(R.id.MiniLine7);

		View l41 = week4.findViewById(R.id.MiniLine1);
		View l42 = week4.findViewById(R.id.MiniLine2);
		View l43 = week4.findViewById(R.id.MiniLine3);
		View l44 = week4.findViewById(R.id.MiniLine4);
		View l45 = week4.findViewById(R.id.MiniLine5);
		View l46 = week4.findViewById(R.id.MiniLine6);
		View l47 = week4.findViewById(R.id.MiniLine7);



		// Each week row has its own seven divider views, tinted with the theme's line color.
		l11.setBackgroundColor(mMonthLine);
		l12.setBackgroundColor(mMonthLine);
		l13.setBackgroundColor(mMonthLine);
		l14.setBackgroundColor(mMonthLine);
		l15.setBackgroundColor(mMonthLine);
		l16.setBackgroundColor(mMonthLine);
		l17.setBackgroundColor(mMonthLine);

		l21.setBackgroundColor(mMonthLine);
		l22.setBackgroundColor(mMonthLine);
		l23.setBackgroundColor(mMonthLine);
		l24.setBackgroundColor(mMonthLine);
		l25.setBackgroundColor(mMonthLine);
		l26.setBackgroundColor(mMonthLine);
		l27.setBackgroundColor(mMonthLine);

		l31.setBackgroundColor(mMonthLine);
		l32.setBackgroundColor(mMonthLine);
		l33.setBackgroundColor(mMonthLine);
		l34.setBackgroundColor(mMonthLine);
		l35.setBackgroundColor(mMonthLine);
		l36.setBackgroundColor(mMonthLine);
		l37.setBackgroundColor(mMonthLine);

		l41.setBackgroundColor(mMonthLine);
		l42.setBackgroundColor(mMonthLine);
		l43.setBackgroundColor(mMonthLine);
		l44.setBackgroundColor(mMonthLine);
		l45.setBackgroundColor(mMonthLine);
		l46.setBackgroundColor(mMonthLine);
		l47.setBackgroundColor(mMonthLine);


		//MiniDay1  第一周
		TextView t11 = (TextView) week1.findViewById(R.id.MiniDate1);
		TextView t12 = (TextView) week1.findViewById(R.id.MiniDate2);
		TextView t13 = (TextView) week1.findViewById(R.id.MiniDate3);
		TextView t14 = (TextView) week1.findViewById(R.id.MiniDate4);
		TextView t15 = (TextView) week1.findViewById(R.id.MiniDate5);
		TextView t16 = (TextView) week1.findViewById(R.id.MiniDate6);
		TextView t17 = (TextView) week1.findViewById(R.id.MiniDate7);
		//第二周
		TextView t21 = (TextView) week2.findViewById(R.id.MiniDate1);
		TextView t22 = (TextView) week2.findViewById(R.id.MiniDate2);
		TextView t23 = (TextView) week2.findViewById(R.id.MiniDate3);
		TextView t24 = (TextView) week2.findViewById(R.id.MiniDate4);
		TextView t25 = (TextView) week2.findViewById(R.id.MiniDate5);
		TextView t26 = (TextView) week2.findViewById(R.id.MiniDate6);
		TextView t27 = (TextView) week2.findViewById(R.id.MiniDate7);
		//第三周
		TextView t31 = (TextView) week3.findViewById(R.id.MiniDate1);
		TextView t32 = (TextView) week3.findViewById(R.id.MiniDate2);
		TextView t33 = (TextView) week3.findViewById(R.id.MiniDate3);
		TextView t34 = (TextView) week3.findViewById(R.id.MiniDate4);
		TextView t35 = (TextView) week3.findViewById(R.id.MiniDate5);
		TextView t36 = (TextView) week3.findViewById(R.id.MiniDate6);
		TextView t37 = (TextView) week3.findViewById(R.id.MiniDate7);
		//第四周
		TextView t41 = (TextView) week4.findViewById(R.id.MiniDate1);
		TextView t42 = (TextView) week4.findViewById(R.id.MiniDate2);
		TextView t43 = (TextView) week4.findViewById(R.id.MiniDate3);
		TextView t44 = (TextView) week4.findViewById(R.id.MiniDate4);
		TextView t45 = (TextView) week4.findViewById(R.id.MiniDate5);
		TextView t46 = (TextView) week4.findViewById(R.id.MiniDate6);
		TextView t47 = (TextView) week4.findViewById(R.id.MiniDate7);


		// Cells are appended in row order, so a cell's list index equals the index of its day in
		// mDayNumberList.
		if(mMonthTV != null){
			mMonthTV.clear();
		}
		mMonthTV.add(t11);
		mMonthTV.add(t12);
		mMonthTV.add(t13);
		mMonthTV.add(t14);
		mMonthTV.add(t15);
		mMonthTV.add(t16);
		mMonthTV.add(t17);

		mMonthTV.add(t21);
		mMonthTV.add(t22);
		mMonthTV.add(t23);
		mMonthTV.add(t24);
		mMonthTV.add(t25);
		mMonthTV.add(t26);
		mMonthTV.add(t27);
		if(mDayNumber > 14){
			mMonthTV.add(t31);
			mMonthTV.add(t32);
			mMonthTV.add(t33);
			mMonthTV.add(t34);
			mMonthTV.add(t35);
			mMonthTV.add(t36);
			mMonthTV.add(t37);
		}
		if(mDayNumber > 21){
			mMonthTV.add(t41);
			mMonthTV.add(t42);
			mMonthTV.add(t43);
			mMonthTV.add(t44);
			mMonthTV.add(t45);
			mMonthTV.add(t46);
			mMonthTV
					.add(t47);
		}




		// Today is matched by year, month and day in the home time zone.
		GregorianCalendar today = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		for (int i = 0; i < mMonthTV.size(); i++) {
			TextView tv = mMonthTV.get(i);
			GregorianCalendar gc = mDayNumberList.get(i);
			tv.setTypeface(mTypeface);
			tv.setText(gc.get(GregorianCalendar.DAY_OF_MONTH) + "");
			tv.setTextColor(mTextColor);
			// Each cell gets its own index for the long press; drag targets find their index with
			// indexOf instead.
			tv.setOnLongClickListener(new TempOnClickListener(i));
			tv.setOnDragListener(new MyOnDragListener());
			if (today.get(GregorianCalendar.YEAR) != gc.get(GregorianCalendar.YEAR)
					|| today.get(GregorianCalendar.MONTH) != gc.get(GregorianCalendar.MONTH)
					|| today.get(GregorianCalendar.DAY_OF_MONTH) != gc.get(GregorianCalendar.DAY_OF_MONTH)) {
				continue;
			} else {
				// Today's cell is bold, in the theme's today color, on the today background at
				// alpha 127 of 255.
				mTodayIndex = i;
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				tv.setTextColor(mTodayColor);

				tv.setBackgroundColor(mToday_bg);
				tv.getBackground().setAlpha(127);
			}
		}
	}

	/**
	 * Inflates the page, builds the weekday title row, sizes the week rows and passes them to
	 * initView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
		View v = inflater.inflate(R.layout.fragment_sub_mini_custom, container, false);
		v.setBackgroundColor(mMain_bg);

		mWeek_Layout = (LinearLayout) v.findViewById(R.id.week_layout);
		mWeeksView = LayoutInflater.from(mActivity).inflate(R.layout.weeks_layout, null);
		// The title row is inflated without a parent and then added to the title container.
		mWeek_Layout.addView(mWeeksView);

		LinearLayout l = (LinearLayout) mWeeksView.findViewById(R.id.weeks_layout);
		if (mIsDark) {
			l.setBackgroundColor(mMain_bg);
		}
		ViewGroup.LayoutParams week_params = mWeek_Layout.getLayoutParams();
		week_params.height = mWeekHeight;
		DOWeekTitle dow = WeekHelper.getFirstDayOfWeek2Show(mActivity,
				sp.getString("preferences_week_starts", ""));
		mWeekStr = dow.getText();
		TopTitleOfWeekHelper.initWeeksOfMonth(dow.getSatPosition(), dow.getSunPosition(), mActivity,
				Integer.parseInt(mActivity.getString(R.string.view_type_custom)), mWeeksView, mWeekStr,
				mTypeface, mDoFragmentNeed.getWidth(), mWeekHeight);

		View mini_line1 = v.findViewById(R.id.mini_line1);
		View mini_line2 = v.findViewById(R.id.mini_line2);
		View mini_line3 = v.findViewById(R.id.mini_line3);
		View mini_line4 = v.findViewById(R.id.mini_line4);

		mini_line1.setBackgroundColor(mMonthLine);
		mini_line2.setBackgroundColor(mMonthLine);
		mini_line3.setBackgroundColor(mMonthLine);
		mini_line4.setBackgroundColor(mMonthLine);

		View subView1 = v.findViewById(R.id.mini_container1);
		View subView2 = v.findViewById(R.id.mini_container2);

		View subView3 = v.findViewById(R.id.mini_container3);
		View subView4 = v.findViewById(R.id.mini_container4);

		ViewGroup.LayoutParams frameLayout1_params = subView1.getLayoutParams();
		// Each row gets an equal share, e.g. 1156 px over three weeks gives 385 px.
		frameLayout1_params.height = mSumDayHeight/(mDayNumber / 7);
		ViewGroup.LayoutParams frameLayout2_params = subView2.getLayoutParams();
		frameLayout2_params.height = mSumDayHeight/(mDayNumber / 7);
		// Rows 3 and 4 go to ViewVisiableHelper with the total height and the row count.
		ViewVisiableHelper.setWeekHeightOfMonth(true,subView3,subView4,mSumDayHeight,mDayNumber/7);

		initView(v,subView1,subView2,subView3,subView4);

		return v;
	}

	// 长按事件
	private class TempOnClickListener implements View.OnLongClickListener {
		private int index;

		public TempOnClickListener(int position) {
			index = position;
		}

		@Override
		public boolean onLongClick(View view) {
			// Returning true consumes the long press.
			longClick(index);
			return true;
		}
	}

	/**
	 * When Utils.getCalenState allows it, opens NewEventDialog on the pressed day at the current
	 * hour and minute in the home time zone; e.g. a long press on the 9th at 14:30 gives the 9th
	 * at 14:30. Otherwise nothing happens.
	 */
	private void longClick(int index) {
		if (Utils.getCalenState(mActivity)){
			GregorianCalendar temp = new GregorianCalendar(
					TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			GregorianCalendar gre = (GregorianCalendar) mDayNumberList.get(index).clone();
			gre.set(GregorianCalendar.HOUR, temp.get(GregorianCalendar.HOUR));
			gre.set(GregorianCalendar.HOUR_OF_DAY, temp.get(GregorianCalendar.HOUR_OF_DAY));
			gre.set(GregorianCalendar.MINUTE, temp.get(GregorianCalendar.MINUTE));
			NewEventDialog dialog = new NewEventDialog(mActivity, gre);
			dialog.show();
		}
	}

	/**
	 * Set on every day cell. The local state must be a DODrop holding the dragged event view (tvb)
	 * and its DOEvent; tvb is made visible again whenever a drop does not move the event.
	 */
	class MyOnDragListener implements View.OnDragListener {
		public MyOnDragListener() {
		}

		public boolean onDrag(View view, DragEvent event) {
			// The cast and reads happen before the switch, for every drag action.
			DODrop dodrop = (DODrop) event.getLocalState();
			final TextView tvb = dodrop.getTvb();
			final DOEvent d = dodrop.getDoe();
			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				// Only plain-text drags are accepted; returning false here means this cell gets no
				// more events for the drag.
				if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

					int index = mMonthTV.indexOf(view);
					// Integer division gives the row, e.g. cell 16 is in row 2.
					int row = index / 7;
					oldRow = row;
					return true;
				}
				return false;
			case DragEvent.ACTION_DRAG_ENTERED:
			{
				// highlight the day cell under the dragged event
				int index = mMonthTV.indexOf(view);
				// Today's cell gets a translucent today-styled drop background so it still stands
				// out while hovered.
				if (index == mTodayIndex) {
					if (mIsDark) {
						view.setBackgroundResource(R.drawable.drop_bg_today_dark);
						view.getBackground().setAlpha(127);
					} else {
						view.setBackgroundResource(R.drawable.drop_bg_today);
						view.getBackground().setAlpha(127);
					}
				} else {
					view.setBackgroundResource(R.drawable.drop_bg);
				}
				return true;
			}
			case DragEvent.ACTION_DRAG_LOCATION:
				return true;
			case DragEvent.ACTION_DRAG_EXITED:
			{
				// Restores the look initView gave the cell: today's background at alpha 127, or no
				// background.
				int index = mMonthTV.indexOf(view);
				if (mTodayIndex == index) {
					view.setBackgroundColor(mToday_bg);
					view.getBackground().setAlpha(127);
				} else {
					view.setBackgroundResource(0);
				}
				return true;
			}
			case DragEvent.ACTION_DROP:
			{
				// An event counts as local only with a non-empty account type other than
				// com.google; a null or empty type leaves it non-local.
				boolean mIsLocalEvent = false;
				if(d.getAccount_type() != null && !d.getAccount_type().isEmpty()){
					if (d.getAccount_type().equals("com.google")) {
						mIsLocalEvent = false;
					} else {
						mIsLocalEvent = true;
					}
				}
				// The first drop of an unsynced local event with dtend 0 asks for confirmation.
				// The flag is cleared as soon as the dialog is shown, not when it is answered, so
				// later such drops move without asking.
				if(d.getDtend() == 0 && d.get_sync_id() == null &&mIsLocalEvent){
					if(sp.getBoolean("not_sync_first_local",true)){
						showDialog(mIsDark,view, tvb,d);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("not_sync_first_local", false);
						editor.commit();
					} else {
						doDrop(view,tvb,d);
					}
				} else {
					doDrop(view,tvb,d);
				}
				return true;
			}
			case DragEvent.ACTION_DRAG_ENDED:
				// A false result means no cell accepted the drop, so the hidden source view is
				// posted back to visible.
				if (!event.getResult()) {
					if (tvb != null) {
						if (tvb.getVisibility() == View.GONE) {
							tvb.post(new Runnable() {
								@Override
								public void run() {
									tvb.setVisibility(View.VISIBLE);
								}
							});

						}
					}
				}
				return true;
			default:
				// Unknown actions are logged and reach the final return false.
				Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
				break;
			}
			return false;
		}
	}

	/**
	 * Moves d to the day of the drop cell: restores the cell's background, leaves the event alone
	 * when that day already lists it, and otherwise computes the new start and hands it with
	 * mHandler to a HandlerDropThread.
	 */
	private void doDrop(View view,TextView tvb,DOEvent d) {
		int index_drop = mMonthTV.indexOf(view);
		if (mTodayIndex == index_drop) {
			view.setBackgroundColor(mToday_bg);
			view.getBackground().setAlpha(127);
		} else {
			view.setBackgroundResource(0);
		}
		int row = index_drop / 7;
		int line = index_drop % 7;
		newRow = row;
		// mGroups[row][column] is that cell's key, e.g. cell 9 is row 1, column 2.
		ArrayList<DOEvent> list = mAllData.get(mGroups.get(row).get(line));
		// A drop on the day that already holds the event only shows the source view again.
		if (list != null && !list.isEmpty() && list.contains(d)) {
			if (tvb != null) {
				if (tvb.getVisibility() == View.GONE) {
					tvb.post(new Runnable() {
						@Override
						public void run() {
							tvb.setVisibility(View.VISIBLE);
						}
					});

				}
			}
		} else {
			GregorianCalendar temp = mDayNumberList.get(index_drop);
			GregorianCalendar gc = null;
			// All-day events are placed in UTC, timed events in the home time zone.
			if(d.getAllDay() != 0){
				gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			} else {
				gc = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			}
			// Keeps the event's time of day and replaces only the date: a 14:30 start on the 2nd
			// dropped on the 9th becomes 14:30 on the 9th.
			gc.setTimeInMillis(d.getBegin());
			gc.set(GregorianCalendar.YEAR, temp.get(GregorianCalendar.YEAR));
			gc.set(GregorianCalendar.MONTH, temp.get(GregorianCalendar.MONTH));
			gc.set(GregorianCalendar.DAY_OF_MONTH, temp.get(GregorianCalendar.DAY_OF_MONTH));

			// The event leaves its old day's list before the move finishes; on failure mHandler
			// runs a full reload, which rebuilds the lists.
			if (mAllData != null && mAllData.get(sdf.format(new Date(d.getBegin()))) != null
					&& mAllData.get(sdf.format(new Date(d.getBegin()))).contains(d)) {
				mAllData.get(sdf.format(new Date(d.getBegin()))).remove(d);
			}
			HandlerDropThread dropThread = new HandlerDropThread(mHandler, mActivity,
					(d.getAllDay() != 0), d, gc);
			// The move runs on the new thread, off the main thread.
			dropThread.start();
		}
	}

	/**
	 * Asks before moving an unsynced local event; OK moves it with doDrop, Cancel shows the source
	 * view again and restores the cell as ACTION_DRAG_EXITED does.
	 */
	private void showDialog(boolean isDark, final View view, final TextView tv, final DOEvent d) {
		AlertDialog.Builder builder;
		if (isDark) {
			// In the dark theme the builder is wrapped in the Holo dialog theme.
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Dialog));
		} else {
			builder = new AlertDialog.Builder(mActivity);
		}
		builder.setTitle(mActivity.getString(R.string.tips_label)).setMessage(mActivity.getString(R.string.drag_local_message)).setPositiveButton(
				mActivity.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDrop(view,tv,d);
					}
				}).setNegativeButton(mActivity.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (tv != null) {
							if (tv.getVisibility() == View.GONE) {
								tv.post(new Runnable() {
									@Override
									public void run() {
										tv.setVisibility(View.VISIBLE);
									}
								});

							}
						}
						int index = mMonthTV.indexOf(view);
						if (mTodayIndex == index) {
							view.setBackgroundColor(mToday_bg);
							view.getBackground().setAlpha(127);
						} else {
							view.setBackgroundResource(0);
						}
					}
				}).show();
	}



	/**
	 * Redraws every row from mAllData without loading; it reads cell widths and divider positions,
	 * so it only gives correct output after layout.
	 */
	private void refresh() {
		for(int i = 0; i < mFrameLayouts.size(); i++){
			FrameLayout f = mFrameLayouts.get(i);
			f.removeAllViews();
		}
		ArrayList<Integer> mWid = new ArrayList<Integer>();
		// Widths of the first row's seven cells are used for every row.
		mWid.add(mMonthTV.get(0).getWidth());
		mWid.add(mMonthTV.get(1).getWidth());
		mWid.add(mMonthTV.get(2).getWidth());
		mWid.add(mMonthTV.get(3).getWidth());
		mWid.add(mMonthTV.get(4).getWidth());
		mWid.add(mMonthTV.get(5).getWidth());
		mWid.add(mMonthTV.get(6).getWidth());

		ArrayList<Integer> mLin = new ArrayList<Integer>();
		// Each column starts one pixel right of its divider's x position.
		mLin.add((int)line1.getX()+1);
		mLin.add((int)line2.getX()+1);
		mLin.add((int)line3.getX()+1);
		mLin.add((int)line4.getX()+1);
		mLin.add((int)line5.getX()+1);
		mLin.add((int)line6.getX()+1);
		mLin.add((int)line7.getX()+1);

		for(int i =0; i < mGroups.size(); i++){
			// The per-row map holds only that row's days that have events.
			TreeMap<String, ArrayList<DOEvent>> data = new TreeMap<String, ArrayList<DOEvent>>();
			ArrayList<String> group = mGroups.get(i);
			for (int j = 0; j < group.size(); j++) {
				String str = group.get(j);
				if(mAllData.get(str) != null && !mAllData.get(str).isEmpty()){
					data.put(str, mAllData.get(str));
				}
			}
			// Rows without a container, as when mDayNumber is above 28, are skipped.
			if(i< mFrameLayouts.size()){
				FrameLayout layout = mFrameLayouts.get(i);
				DOMini doMini = mDataHelper.getDOMini(mIsShowAd,data,group,mDayNumber,mEventHeight,mWid,mLin);
				mDataHelper.addWeekView2Show(mAnimation,layout,mTextColor,mTypeface,doMini.getPassEvent(),mEventHeight,doMini.getMore());
			}
		}
	}

	/**
	 * Loads or patches mAllData off the main thread, then redraws on it. The Boolean parameter
	 * passes through unchanged: true redraws only when this page is at or next to
	 * MyApplication.newPosition, false always redraws through refresh.
	 */
	private class MyTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// A copy of the formatter: doDrop formats with sdf on the main thread meanwhile.
			SimpleDateFormat sdf = (SimpleDateFormat) CustomSubMiniFragment.this.sdf.clone();
			// This fast path runs after a successful move of a single-day, non-recurring event
			// whose is_pre and is_next are 0. It patches only the two affected day lists instead
			// of reloading the whole span. It needs oldDoEvent, newDoEvent and newEventId set by mHandler.
			if (oldDoEvent != null && newDoEvent != null && newEventId != -1L
					&& newDoEvent.getRrule() == null && newDoEvent.getKuaday() == 1
					&& newDoEvent.getIs_pre() == 0 && newDoEvent.getIs_next() == 0) {
				// Drops the old copy from the day of the event's old start.
				if (mAllData != null && mAllData.get(sdf.format(new Date(oldDoEvent.getBegin()))) != null
						&& mAllData.get(sdf.format(new Date(oldDoEvent.getBegin()))).contains(oldDoEvent)) {
					mAllData.get(sdf.format(new Date(oldDoEvent.getBegin()))).remove(oldDoEvent);
				}
				if (mAllData.get(sdf.format(new Date(newDoEvent.getBegin()))) != null) {
					mAllData.get(sdf.format(new Date(newDoEvent.getBegin()))).add(newDoEvent);
				} else {
					ArrayList<DOEvent> events = new ArrayList<DOEvent>();
					events.add(newDoEvent);
					mAllData.put(sdf.format(new Date(newDoEvent.getBegin())), events);
				}
				// Only the new start day is re-sorted; the old day's list just lost one element
				// and keeps its order.
				Collections.sort(mAllData.get(sdf.format(new Date(newDoEvent.getBegin()))), dayBucketComparator);
				// Resetting makes the next run a full reload unless another move sets the fields
				// again.
				newEventId = -1L;
			} else {
				// A new map, not the one the main thread may be reading, until the load replaces it.
				mAllData = new TreeMap<String, ArrayList<DOEvent>>();


				// The range runs from the first shown day at 00:00:00.001 to 23:59:59.999 of the
				// last, e.g. 21 days from a Monday end on the third Sunday.
				GregorianCalendar start = (GregorianCalendar) mDayNumberList.get(0).clone();
				GregorianCalendar end = (GregorianCalendar) mDayNumberList.get(mDayNumberList.size() - 1).clone();
				end.set(GregorianCalendar.HOUR, 11);
				end.set(GregorianCalendar.HOUR_OF_DAY, 23);
				end.set(GregorianCalendar.MINUTE, 59);
				end.set(GregorianCalendar.SECOND, 59);
				end.set(GregorianCalendar.MILLISECOND, 999);

				ArrayList<DOEvent> events = new EventDataBaseHelper().getAllEventsList(mActivity, start.getTimeInMillis(), end.getTimeInMillis(), "");
				// The returned map replaces mAllData, and redraws look it up with the mGroups
				// keys.
				mAllData = new HandlerDataHelper(mActivity).getMiniMonthData(events, mDayNumberList, start, end);

			}
			// The parameter is returned unchanged and chooses the redraw path in onPostExecute.
			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// After a run with true, pages more than one position from
				// MyApplication.newPosition skip drawing.
				if(MyApplication.getInstance().newPosition == currentPosition || Math.abs(currentPosition - MyApplication.getInstance().newPosition) == 1 ){
					for (FrameLayout f : mFrameLayouts) {
						f.removeAllViews();
					}
					// Same measuring and per-row drawing as refresh.
					ArrayList<Integer> mWid = new ArrayList<>();
					mWid.add(mMonthTV.get(0).getWidth());
					mWid.add(mMonthTV.get(1).getWidth());
					mWid.add(mMonthTV.get(2).getWidth());
					mWid.add(mMonthTV.get(3).getWidth());
					mWid.add(mMonthTV.get(4).getWidth());
					mWid.add(mMonthTV.get(5).getWidth());
					mWid.add(mMonthTV.get(6).getWidth());

					ArrayList<Integer> mLin = new ArrayList<>();
					mLin.add( (int)line1.getX()+1);
					mLin.add( (int)line2.getX()+1);
					mLin.add( (int)line3.getX()+1);
					mLin.add( (int)line4.getX()+1);
					mLin.add( (int)line5.getX()+1);
					mLin.add( (int)line6.getX()+1);
					mLin.add( (int)line7.getX()+1);
					for (int i = 0; i < mGroups.size(); i++) {
						TreeMap<String, ArrayList<DOEvent>> data = new TreeMap<String, ArrayList<DOEvent>>();
						ArrayList<String> group = mGroups.get(i);
						for (int j = 0; j < group.size(); j++) {
							String str = group.get(j);
							ArrayList<DOEvent> dayList = mAllData.get(str);
							if (dayList != null && !dayList.isEmpty()) {
								data.put(str, mAllData.get(str));
							}
						}
						if (i < mFrameLayouts.size()) {
							FrameLayout layout = mFrameLayouts.get(i);
							DOMini doMini = mDataHelper.getDOMini(mIsShowAd, data, group, mDayNumber, mEventHeight, mWid, mLin);
							mDataHelper.addWeekView2Show(mAnimation, layout, mTextColor, mTypeface, doMini.getPassEvent(), mEventHeight, doMini.getMore());
						}
					}
				}
			} else {
				refresh();
			}
		}

	}

	/**
	 * Order within a day's list: multi-day (kuaday > 1) before single-day, then all-day before
	 * timed, then timed events by begin. Every other pair is a tie and gives 0.
	 */
	static Comparator<DOEvent> dayBucketComparator = new Comparator<DOEvent>() {
		@Override
		public int compare(DOEvent lhs, DOEvent rhs) {
			int i = 0;
			if (lhs.getKuaday() > 1 && rhs.getKuaday() <= 1) {
				i = -1;
			} else if (lhs.getKuaday() <= 1 && rhs.getKuaday() > 1) {
				i = 1;
			} else if (lhs.getAllDay() == 1 && rhs.getAllDay() == 0) {
				i = -1;
			} else if (lhs.getAllDay() == 0 && rhs.getAllDay() == 1) {
				i = 1;
			} else if (lhs.getAllDay() == 0 && rhs.getAllDay() == 0) {
				// Two timed single-day events at 9:00 and 8:00 give a positive value, so 8:00
				// sorts first; two all-day single-day events tie, and Collections.sort, being
				// stable, keeps their order.
				i = lhs.getBegin().compareTo(rhs.getBegin());
			}
			return i;
		}
	};

	/**
	 * Bound to the looper of the thread that creates the fragment; it handles move results where
	 * arg2 is 2 and arg1 is 11 for success or 10 for failure, and ignores all other messages.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg2 == 2) {
				if (msg.arg1 == 11) {
					Toast.makeText(mActivity, getString(R.string.alert_edit_event_succe), Toast.LENGTH_SHORT)
							.show();
					Bundle b = msg.getData();
					if (b != null) {
						// These fill the fast-path fields of MyTask; with a null bundle, values
						// from an earlier move remain.
						oldDoEvent = (DOEvent) b.getSerializable("doe");
						newDoEvent = (DOEvent) b.getSerializable("newDoEvent");
						newEventId = (Long) b.getSerializable("newEventId");
					}

					// For unsynced events with dtend 0 and an account type other than Google (null
					// included), the start time is handed to the activity interface when one exists.
					// Otherwise this page runs the task with true. All other events run it with false,
					// which always redraws.
					if (oldDoEvent != null && !"com.google".equals(oldDoEvent.getAccount_type()) && oldDoEvent.getDtend() == 0 && oldDoEvent.get_sync_id() == null) {
						if(MyApplication.getInstance().mActivity2FragmentInterface != null){
							GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
							if (oldDoEvent != null) {
								gc.setTimeInMillis(oldDoEvent.getBegin());
							}
							MyApplication.getInstance().mActivity2FragmentInterface.myResult(gc);
						}else {
							task = new MyTask();
							task.execute(true);
						}
					} else {
						task = new MyTask();
						task.execute(false);
					}
				} else if (msg.arg1 == 10) {
					Toast.makeText(mActivity, mActivity.getString(R.string.alert_edit_event_fail), Toast.LENGTH_SHORT)
							.show();
					// The drop already took the event off its old day, so the page loads again and shows
					// it where it still is.
					task = new MyTask();
					task.execute(false);
				}
			}
			return true;
		}
	});

	/**
	 * Holds the latest task only; each run replaces it, and onDestroy cancels just this one.
	 */
	private MyTask task;
	/**
	 * Reloads with true, so drawing happens only on the page at or next to
	 * MyApplication.newPosition.
	 */
	public void refreshView() {

		task = new MyTask();
		task.execute(true);
	}

	/**
	 * Reloads with false, so the page redraws through refresh whatever its position.
	 */
	public void RollPositionRefresh(){
		task = new MyTask();
		task.execute(false);
	}
}
