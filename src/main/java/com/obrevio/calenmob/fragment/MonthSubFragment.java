/*
 * Shows one month of a paged calendar as a grid of day cells, four to six weeks deep, with a list
 * below it of the selected day's events. getFragment turns a page position into a month and packs
 * it into the arguments. onAttach reads them back, and getweek works out the grid's first day and
 * its day count. onCreate builds one calendar per cell and starts MyTask, which loads events into
 * mAllData keyed by "yyyy-MM-dd". onCreateView binds the cells into mMonthViews in the same order
 * as mDayNumberList, so index i means the same day in both lists. mWhich, mTodayIndex, mIsJump and
 * mIsCurrentMonth decide which day fills the list after a load, a cell click, set2Today or
 * jump2Date.
 */
package com.obrevio.calenmob.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOFragmentNeed;
import com.obrevio.calenmob.DataObject.DOWeekTitle;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.adapter.ModifyItemAdapter;
import com.obrevio.calenmob.adapter.MonthEventListAdapter;
import com.obrevio.calenmob.impl.MyMonthListener;
import com.obrevio.calenmob.utils.CalenDateHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.HandlerDataHelper;
import com.obrevio.calenmob.utils.TopTitleOfWeekHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmob.utils.ViewVisiableHelper;
import com.obrevio.calenmob.utils.WeekHelper;
import com.obrevio.calenmob.view.MonthEventView;
import com.obrevio.calenmobfree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Acts as its own MyMonthListener, so the host can reset it to today, jump to a date, or read the
 * clicked date; it also handles taps and long presses on the event list.
 */
public class MonthSubFragment extends Fragment implements MyMonthListener,OnItemClickListener,OnItemLongClickListener {
	private Activity mActivity;
	private Resources mResources;
	private int mDAYS_OF_SOME_MONTH;// 这个月总共天数
	private DOEvent mChoiceEvent;

	private int mDAY_OF_WEEK;// 这个月的1号是星期几

	private AlertDialog mAlertDialog;
	private int mDaysOfLastMonth;// 第一行和上个月共有天数
	private boolean mIsCurrentMonth;// 默认是否是当前月
	/**
	 * Set to true by set2SomeDate and reset to false by getweek; when today is in the grid, it
	 * makes the data binding select mWhich instead of only listing today's events.
	 */
	private boolean mIsJump = false;
	/**
	 * Page index from the arguments; onPostExecute compares it with the application's newPosition.
	 */
	private int currentPosition;// 本身的position
	/**
	 * Number of grid cells, counted inclusively from mStartCalendar to the last cell; mDayNumber /
	 * 7 is used everywhere as the row count.
	 */
	private int mDayNumber;
	/**
	 * Static and shared by every instance; set in getFragment, or in onAttach if it is still null
	 * there.
	 */
	private static SharedPreferences sp;
	private boolean mIsDark;
	/**
	 * Theme-dependent colours picked in onAttach from mIsDark; only the left text colour is the
	 * same in both themes.
	 */
	private int mMonthLine, mMain_bg, mLeftTextColor;

	public static SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	/**
	 * Builds "now" in the home time zone from preferences, sets the first day of the week from
	 * preferences, and shifts it by the position's month offset. The fragment then gets
	 * DOFragmentNeed, that calendar and the position as serializable arguments.
	 */
	public static Fragment getFragment(Activity context, int position,
			DOFragmentNeed fragmentNeed) {
		String name = context.getPackageName();
		sp = context.getSharedPreferences(name + "_preferences",
				context.MODE_MULTI_PROCESS);
		GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp
				.getString("preferences_home_tz", "")));
		temp.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp
				.getString("preferences_week_starts", "")));
		// Position 1500 is the current month; for example, 1498 goes back two months and 1503 goes
		// forward three.
		temp.add(Calendar.MONTH, position - 1500);
		MonthSubFragment subFragment = new MonthSubFragment();
		Bundle args = new Bundle();
		args.putSerializable("dof", fragmentNeed);
		args.putSerializable("calen", temp);
		args.putSerializable("position", position);
		subFragment.setArguments(args);
		return subFragment;
	}

	private LinearLayout mWeek_Layout;
	private GregorianCalendar mClickGre;
	/**
	 * One calendar per grid cell, consecutive days starting at mStartCalendar; filled in onCreate
	 * and never resized afterwards.
	 */
	private ArrayList<GregorianCalendar> mDayNumberList = new ArrayList<GregorianCalendar>();
	/**
	 * Day key to that day's events; MyTask replaces the whole map, and a day with no events has no
	 * key.
	 */
	private TreeMap<String, ArrayList<DOEvent>> mAllData = new TreeMap<String, ArrayList<DOEvent>>();
	/**
	 * mWidth and mHeight come from DOFragmentNeed; mWeekWidth is the 18dp column on the left that
	 * is subtracted from the grid width.
	 */
	private int mWidth, mHeight, mWeekWidth;
	private int mActionBarHeight;
	/**
	 * Message code that set2SomeDate sends to mHandler so the cells are bound again.
	 */
	private int NOTIFY_DATA = 1;

	private int mWeekHeight;
	private int mSumDaysHeight;
	/**
	 * First cell of the grid, which may fall in the previous month; its time is midnight plus one
	 * millisecond.
	 */
	private GregorianCalendar mStartCalendar;
	/**
	 * Day cells in row-major order, built by initView; the code only binds them when the size
	 * equals mDayNumberList's.
	 */
	private ArrayList<MonthEventView> mMonthViews = new ArrayList<MonthEventView>();
	/**
	 * Events of the day shown in the list; positions in the list index this list directly.
	 */
	private ArrayList<DOEvent> mNowList = new ArrayList<DOEvent>();
	private ListView mListView;
	private Typeface mTypeface;
	private MonthEventListAdapter mMonthEventListAdapter;
	private int mWhich = -1;// 选择从哪天开始
	/**
	 * Cells currently drawn as selected; a cell click deselects and clears them all first.
	 */
	private ArrayList<MonthEventView> mSelectedViews = new ArrayList<MonthEventView>();

	/**
	 * Index of today's cell, or -1 when today is not in the grid.
	 */
	private int mTodayIndex = -1;

	private DOFragmentNeed mDoFragmentNeed;
	private String[] mWeekStr = null;

	/**
	 * Returns this fragment as its own month listener.
	 */
	public MyMonthListener getListener() {
		return this;
	}

	/**
	 * Must run before onCreate, because onCreate clones mStartCalendar, which is set here from the
	 * "calen" argument.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		GregorianCalendar temp = (GregorianCalendar) getArguments()
				.getSerializable("calen");
		if (mActivity == null) {
			mActivity = activity;
		}
		if (sp == null) {
			String name = mActivity.getPackageName();
			sp = mActivity.getSharedPreferences(name + "_preferences",
					mActivity.MODE_MULTI_PROCESS);
		}
		// The position was stored as an Integer by putSerializable; the cast unboxes it.
		currentPosition = (int) getArguments().getSerializable("position");
		mDoFragmentNeed = (DOFragmentNeed) getArguments().getSerializable("dof");
		mWidth = mDoFragmentNeed.getWidth();
		mHeight = mDoFragmentNeed.getHeight();
		mWeekWidth = Utils.dp2px(mActivity, 18);
		mActionBarHeight = mDoFragmentNeed.getActionBarHeight();
		mTypeface = Typeface.createFromAsset(mActivity.getAssets(),
				"roboto-regular.ttf");

		// getweek also sets mDAYS_OF_SOME_MONTH, mDaysOfLastMonth, mWhich, mDayNumber and resets
		// mIsCurrentMonth and mIsJump, so those fields hold their values only after this call.
		mStartCalendar = (GregorianCalendar) getweek(temp).clone();
		mResources = mActivity.getResources();
		// The dark theme is used only when the stored value is "1".
		mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
		if (mIsDark) {
			mMonthLine = mResources.getColor(R.color.month_line_dark);
			mLeftTextColor = mResources.getColor(R.color.month_left_text);
			mMain_bg = mResources.getColor(R.color.main_bg_dark);
		} else {
			mMonthLine = mResources.getColor(R.color.month_line);
			mLeftTextColor = mResources.getColor(R.color.month_left_text);
			mMain_bg = Color.WHITE;
		}
	}

	/**
	 * Expands mStartCalendar into mDayNumber consecutive days; cloning each step keeps every entry
	 * independent of gc as it advances.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GregorianCalendar gc = (GregorianCalendar) mStartCalendar.clone();
		if (mDayNumberList != null) {
			mDayNumberList.clear();
		}
		for (int i = 0; i < mDayNumber; i++) {
			GregorianCalendar temp = (GregorianCalendar) gc.clone();
			mDayNumberList.add(temp);
			gc.add(Calendar.DAY_OF_MONTH, 1);

		}
		// Loading starts before any view exists; onPostExecute therefore checks the cell and day
		// list sizes before binding.
		task = new MyTask();
		task.execute();
	}

	private MyTask task;

	/**
	 * cancel(true) keeps onPostExecute from running on a destroyed fragment; AsyncTask calls
	 * onCancelled instead.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Returns a clone of date moved to the first grid cell, and stores the month metrics as side
	 * effects. The lead-in count is (mDAY_OF_WEEK - firstDayIndex) wrapped into 0..6. For example,
	 * with a week that starts on Monday (firstDayIndex 1), a value of 3 gives 2 leading days, and
	 * a value of 0 gives 7 - 1 = 6.
	 */
	private GregorianCalendar getweek(GregorianCalendar date) {
		GregorianCalendar temp = (GregorianCalendar) date.clone();

		int y = temp.get(Calendar.YEAR);
		int m = temp.get(Calendar.MONTH);
		mDAYS_OF_SOME_MONTH = CalenDateHelper.getDaysOfMonth(
				temp.isLeapYear(y), m);
		mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth1(y, m);

		int firstDayIndex = temp.getFirstDayOfWeek() - 1;
		mDaysOfLastMonth = (mDAY_OF_WEEK - firstDayIndex >= 0 ? mDAY_OF_WEEK
				- firstDayIndex : 7 - (firstDayIndex - mDAY_OF_WEEK));

		// By default the selection is the first day of the month, whose index equals the number of
		// leading cells.
		mWhich = mDaysOfLastMonth;
		mIsCurrentMonth = false;
		mIsJump = false;
		int day = 0;
		// 下边的方法是计算这个月有几行
		mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth2(y, m,
				mDAYS_OF_SOME_MONTH);
		// Steps back from the 1st by the number of leading cells to reach the first cell of the
		// top row.
		temp.set(Calendar.DAY_OF_MONTH, 1);
		temp.add(Calendar.DAY_OF_MONTH, -mDaysOfLastMonth);// 得到第一行第一天的具体日期

		// HOUR and HOUR_OF_DAY are both set to zero; MyTask uses this start time as the lower
		// bound of its query.
		temp.set(Calendar.HOUR, 0);
		temp.set(Calendar.HOUR_OF_DAY, 0);
		temp.set(Calendar.MINUTE, 0);
		temp.set(Calendar.SECOND, 0);
		temp.set(Calendar.MILLISECOND, 1);
		GregorianCalendar last = (GregorianCalendar) temp.clone();

		// day - 1 is the number of trailing cells after the month's last day. A difference of 6
		// gives day = 1 and no trailing cells; a difference of 0 gives day = 7 and six trailing
		// cells.
		if (mDAY_OF_WEEK - firstDayIndex < 0) {
			day = firstDayIndex - mDAY_OF_WEEK;

		} else {
			day = 7 - (mDAY_OF_WEEK - firstDayIndex);
		}
		// last starts as a copy of the first cell; if that cell is in the previous month, it is
		// moved into this month before its day is set to the month's last day.
		if (mDaysOfLastMonth > 0) {
			last.add(Calendar.MONTH, +1);
		}

		last.set(Calendar.DAY_OF_MONTH, mDAYS_OF_SOME_MONTH);
		last.add(Calendar.DAY_OF_MONTH, day - 1);
		last.set(Calendar.HOUR_OF_DAY, 23);
		last.set(Calendar.MINUTE, 59);
		last.set(Calendar.SECOND, 59);
		last.set(Calendar.MILLISECOND, 999);

		// Walks one day at a time from the first cell to last, counting both ends. For example, 3
		// leading days, 31 days and 1 trailing day give 35.
		int count = 1;
		GregorianCalendar t = (GregorianCalendar) temp.clone();
		while (t.get(Calendar.DAY_OF_MONTH) != last.get(Calendar.DAY_OF_MONTH)
				|| t.get(Calendar.MONTH) != last.get(Calendar.MONTH)
				|| t.get(Calendar.YEAR) != last.get(Calendar.YEAR)) {
			t.add(Calendar.DAY_OF_MONTH, 1);
			count++;
		}
		mDayNumber = count;

		return temp;
	}

	/**
	 * Inflates the layout for the theme, sizes the week header, the grid rows and the event list,
	 * binds the cells, then bolds today and greys out the days outside the month.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GregorianCalendar nowGre = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		View v;

		if (mIsDark) {
			v = inflater.inflate(R.layout.fragment_sub_month_dark, container,false);
		} else {
			v = inflater.inflate(R.layout.fragment_sub_month, container, false);
		}

		TextView split_tv = (TextView) v.findViewById(R.id.ZhanWei_tv);
		LayoutParams split_params = split_tv.getLayoutParams();
		split_params.width = mWeekWidth;

		mWeek_Layout = (LinearLayout) v.findViewById(R.id.week_layout);
		View mWeeksView = LayoutInflater.from(mActivity).inflate(R.layout.weeks_layout, null);
		mWeek_Layout.addView(mWeeksView);

		LinearLayout week_land = (LinearLayout) v.findViewById(R.id.week_land_layout);
		LayoutParams week_land_params = week_land.getLayoutParams();
		week_land_params.width = mWeekWidth;

		LayoutParams week_params = mWeek_Layout.getLayoutParams();
		// Header height is 3/76 of the screen height; for example, 1520 px gives 60 px.
		mWeekHeight = mHeight * 3 / 76;
		week_params.height = mWeekHeight;
		week_params.width = mWidth - mWeekWidth;
		// All grid rows share a fixed 208dp.
		mSumDaysHeight = Utils.dp2px(mActivity, 208);

		DOWeekTitle dow = WeekHelper.getFirstDayOfWeek2Show(mActivity,
				sp.getString("preferences_week_starts", ""));
		mWeekStr = dow.getText();

		TopTitleOfWeekHelper.initWeeksOfMonth(dow.getSatPosition(),
				dow.getSunPosition(), mActivity,
				Integer.parseInt(mActivity.getString(R.string.view_type_month)),
				mWeeksView, mWeekStr, mTypeface, mWidth, mWeekHeight);

		View split_line = v.findViewById(R.id.split_line);
		split_line.setBackgroundColor(mMonthLine);
		
		View subView1 = v.findViewById(R.id.month_container1);
		View subView2 = v.findViewById(R.id.month_container2);
		View subView3 = v.findViewById(R.id.month_container3);
		View subView4 = v.findViewById(R.id.month_container4);
		View subView5 = v.findViewById(R.id.month_container5);
		View subView6 = v.findViewById(R.id.month_container6);

		LayoutParams p1 = subView1.getLayoutParams();
		// Each row gets an equal share of the grid height, by integer division. For example, 624
		// px over 5 rows gives 124 px.
		p1.height = mSumDaysHeight / (mDayNumber / 7);

		LayoutParams p2 = subView2.getLayoutParams();
		p2.height = mSumDaysHeight / (mDayNumber / 7);

		LayoutParams p3 = subView3.getLayoutParams();
		p3.height = mSumDaysHeight / (mDayNumber / 7);

		LayoutParams p4 = subView4.getLayoutParams();
		p4.height = mSumDaysHeight / (mDayNumber / 7);

		// Rows 5 and 6 are sized by the helper, which is given the row count because they exist
		// only in 35- or 42-day grids.
		ViewVisiableHelper.setWeekHeightOfMonth(false, subView5, subView6, mSumDaysHeight , mDayNumber / 7);


		// Number of trailing cells from the next month, for example 35 - 3 - 31 = 1.
		int last = mDayNumber - mDaysOfLastMonth - mDAYS_OF_SOME_MONTH;

		// Must come before the loop below, which indexes mMonthViews in parallel with
		// mDayNumberList.
		initView(v, subView1, subView2, subView3, subView4, subView5, subView6);

		if (mMonthViews != null && !mMonthViews.isEmpty()
				&& mMonthViews.size() == mDayNumberList.size()) {
			for (int i = 0; i < mDayNumberList.size(); i++) {
				MonthEventView ev = mMonthViews.get(i);
				ev.setBackgroundColor(mMain_bg);
				ev.setOnClickListener(new TempOnClickListener(i));
				boolean isToday = false;
				// Today is matched by year, month and day, so mIsCurrentMonth also becomes true
				// when today is a leading or trailing cell.
				if (nowGre.get(Calendar.YEAR) == mDayNumberList.get(i).get(
						Calendar.YEAR)
						&& nowGre.get(Calendar.MONTH) == mDayNumberList.get(i)
								.get(Calendar.MONTH)
						&& nowGre.get(Calendar.DAY_OF_MONTH) == mDayNumberList
								.get(i).get(Calendar.DAY_OF_MONTH)) {
					mIsCurrentMonth = true;
					mTodayIndex = i;
					ev.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 加粗
					isToday = true;
				}
				ev.setText(mDayNumberList.get(i).get(Calendar.DAY_OF_MONTH),
						mWidth - mWeekWidth, mDayNumber / 7, isToday);
			}
			// Leading cells are the first mDaysOfLastMonth indices.
			for (int j = 0; j < mDaysOfLastMonth; j++) {
				MonthEventView tv = mMonthViews.get(j);
				tv.setTextColor(Color.GRAY);
			}
			// Counts down from the last cell; with size 35 and last = 1, only index 34 is greyed.
			for (int k = mMonthViews.size() - 1; k > mMonthViews.size() - 1
					- last; k--) {
				MonthEventView tv = mMonthViews.get(k);
				tv.setTextColor(Color.GRAY);
			}
		}

		mListView = (ListView) v.findViewById(R.id.month_event_list);
		mListView.setBackgroundColor(mMain_bg);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);

		mMonthEventListAdapter = new MonthEventListAdapter(mActivity);
		mListView.setAdapter(mMonthEventListAdapter);

		ViewGroup.LayoutParams listview_params = mListView.getLayoutParams();
		String mIsPro = getString(R.string.is_pro_label);
		boolean mIsShowAd = false;
		// The list gives up another 48dp only when google_iap is false, the pro label is not "1",
		// and open_app_key is above 10.
		if (!(sp.getBoolean("google_iap", false)) && !(mIsPro.equals("1"))) {
			if (sp.getInt("open_app_key", 0) > 10) {
				mIsShowAd = true;
			} else {
				mIsShowAd = false;
			}
		} else {
			mIsShowAd = false;
		}
		if (mIsShowAd) {
			// The list takes the height left after the status bar, action bar, one or two 48dp
			// bars, the week header and the grid.
			listview_params.height = mHeight - mDoFragmentNeed.getStateBarHeight()
					- mActionBarHeight - Utils.dp2px(mActivity, 48) * 2 - mSumDaysHeight - mWeekHeight;
		} else {
			listview_params.height = mHeight - mDoFragmentNeed.getStateBarHeight()
					- mActionBarHeight - Utils.dp2px(mActivity, 48) - mSumDaysHeight - mWeekHeight;
		}
		// landscape
		mDoFragmentNeed.setLandWidth(mWidth - mWeekWidth);
		// Labels for each row's week, computed from the grid days and passed to the landscape side
		// column.
		String[] number = WeekHelper.weekSumBySize(mDayNumberList);
		ViewVisiableHelper.setLandWeekHeightOfMonth(mLeftTextColor, v, mDayNumber / 7, mWeekWidth, mSumDaysHeight, number);
		return v;
	}
	
	/**
	 * Collects the 7 cells of each of the six row containers in row-major order, but keeps rows 5
	 * and 6 only when mDayNumber exceeds 28 and 35, so that the list length matches grids of 28,
	 * 35 or 42 days.
	 */
	private void initView(View root, View container1, View container2, View container3, View container4, View container5, View container6) {
		MonthEventView t11 = (MonthEventView) container1.findViewById(R.id.month_event1);
		MonthEventView t12 = (MonthEventView) container1.findViewById(R.id.month_event2);
		MonthEventView t13 = (MonthEventView) container1.findViewById(R.id.month_event3);
		MonthEventView t14 = (MonthEventView) container1.findViewById(R.id.month_event4);
		MonthEventView t15 = (MonthEventView) container1.findViewById(R.id.month_event5);
		MonthEventView t16 = (MonthEventView) container1.findViewById(R.id.month_event6);
		MonthEventView t17 = (MonthEventView) container1.findViewById(R.id.month_event7);
		
		MonthEventView t21 = (MonthEventView) container2.findViewById(R.id.month_event1);
		MonthEventView t22 = (MonthEventView) container2.findViewById(R.id.month_event2);
		MonthEventView t23 = (MonthEventView) container2.findViewById(R.id.month_event3);
		MonthEventView t24 = (MonthEventView) container2.findViewById(R.id.month_event4);
		MonthEventView t25 = (MonthEventView) container2.findViewById(R.id.month_event5);
		MonthEventView t26 = (MonthEventView) container2.findViewById(R.id.month_event6);
		MonthEventView t27 = (MonthEventView) container2.findViewById(R.id.month_event7);
		
		MonthEventView t31 = (MonthEventView) container3.findViewById(R.id.month_event1);
		MonthEventView t32 = (MonthEventView) container3.findViewById(R.id.month_event2);
		MonthEventView t33 = (MonthEventView) container3.findViewById(R.id.month_event3);
		MonthEventView t34 = (MonthEventView) container3.findViewById(R.id.month_event4);
		MonthEventView t35 = (MonthEventView) container3.findViewById(R.id.month_event5);
		MonthEventView t36 = (MonthEventView) container3.findViewById(R.id.month_event6);
		MonthEventView t37 = (MonthEventView) container3.findViewById(R.id.month_event7);
		
		MonthEventView t41 = (MonthEventView) container4.findViewById(R.id.month_event1);
		MonthEventView t42 = (MonthEventView) container4.findViewById(R.id.month_event2);
		MonthEventView t43 = (MonthEventView) container4.findViewById(R.id.month_event3);
		MonthEventView t44 = (MonthEventView) container4.findViewById(R.id.month_event4);
		MonthEventView t45 = (MonthEventView) container4.findViewById(R.id.month_event5);
		MonthEventView t46 = (MonthEventView) container4.findViewById(R.id.month_event6);
		MonthEventView t47 = (MonthEventView) container4.findViewById(R.id.month_event7);
		
		MonthEventView t51 = (MonthEventView) container5.findViewById(R.id.month_event1);
		MonthEventView t52 = (MonthEventView) container5.findViewById(R.id.month_event2);
		MonthEventView t53 = (MonthEventView) container5.findViewById(R.id.month_event3);
		MonthEventView t54 = (MonthEventView) container5.findViewById(R.id.month_event4);
		MonthEventView t55 = (MonthEventView) container5.findViewById(R.id.month_event5);
		MonthEventView t56 = (MonthEventView) container5.findViewById(R.id.month_event6);
		MonthEventView t57 = (MonthEventView) container5.findViewById(R.id.month_event7);
		
		MonthEventView t61 = (MonthEventView) container6.findViewById(R.id.month_event1);
		MonthEventView t62 = (MonthEventView) container6.findViewById(R.id.month_event2);
		MonthEventView t63 = (MonthEventView) container6.findViewById(R.id.month_event3);
		MonthEventView t64 = (MonthEventView) container6.findViewById(R.id.month_event4);
		MonthEventView t65 = (MonthEventView) container6.findViewById(R.id.month_event5);
		MonthEventView t66 = (MonthEventView) container6.findViewById(R.id.month_event6);
		MonthEventView t67 = (MonthEventView) container6.findViewById(R.id.month_event7);
		
		if (mMonthViews != null) {
			mMonthViews.clear();
			mMonthViews.add(t11);
			mMonthViews.add(t12);
			mMonthViews.add(t13);
			mMonthViews.add(t14);
			mMonthViews.add(t15);
			mMonthViews.add(t16);
			mMonthViews.add(t17);
			mMonthViews.add(t21);
			mMonthViews.add(t22);
			mMonthViews.add(t23);
			mMonthViews.add(t24);
			mMonthViews.add(t25);
			mMonthViews.add(t26);
			mMonthViews.add(t27);
			mMonthViews.add(t31);
			mMonthViews.add(t32);
			mMonthViews.add(t33);
			mMonthViews.add(t34);
			mMonthViews.add(t35);
			mMonthViews.add(t36);
			mMonthViews.add(t37);
			mMonthViews.add(t41);
			mMonthViews.add(t42);
			mMonthViews.add(t43);
			mMonthViews.add(t44);
			mMonthViews.add(t45);
			mMonthViews.add(t46);
			mMonthViews.add(t47);
			if (mDayNumber > 28) {
				mMonthViews.add(t51);
				mMonthViews.add(t52);
				mMonthViews.add(t53);
				mMonthViews.add(t54);
				mMonthViews.add(t55);
				mMonthViews.add(t56);
				mMonthViews.add(t57);
			}
			if (mDayNumber > 35) {
				mMonthViews.add(t61);
				mMonthViews.add(t62);
				mMonthViews.add(t63);
				mMonthViews.add(t64);
				mMonthViews.add(t65);
				mMonthViews.add(t66);
				mMonthViews.add(t67);
			}
		}
	}

	/**
	 * Binds the events from mAllData to every cell again when set2SomeDate posts NOTIFY_DATA, then
	 * chooses which day fills the list. Returning false lets the Handler's own handleMessage run
	 * as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == NOTIFY_DATA && mMonthViews != null
					&& !mMonthViews.isEmpty()
					&& mMonthViews.size() == mDayNumberList.size()) {
				// Keys are "yyyy-MM-dd" in the home time zone. They must be formatted exactly as
				// mAllData's keys, or no day finds its events.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The time zone must match the one MyTask's keys were built in.
				sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
				for (int i = 0; i < mDayNumberList.size(); i++) {
					String key = sdf.format(mDayNumberList.get(i).getTime());
					MonthEventView ev = mMonthViews.get(i);
					ev.setData(mAllData.get(key), mWidth - mWeekWidth, mDayNumber/7);

					// In a month without today, mWhich is selected. When today is in the grid, a
					// jump selects mWhich and keeps it in mSelectedViews unless it is today.
					// Without a jump, only today's events are listed, with no selection drawn.
					if (i == mWhich && !mIsCurrentMonth) {
						mNowList = mAllData.get(key);
						if (mNowList == null) {
							mNowList = new ArrayList<DOEvent>();
						}
						mMonthEventListAdapter.setData(mNowList);
						ev.setSelect(true);

						if (mSelectedViews != null) {
							mSelectedViews.add(ev);
						}
					} else if (mIsJump && i == mWhich && mIsCurrentMonth) {
						mNowList = mAllData.get(key);
						if (mNowList == null) {
							mNowList = new ArrayList<DOEvent>();
						}
						mMonthEventListAdapter.setData(mNowList);
						ev.setSelect(true);

						if (mSelectedViews != null
								&& mTodayIndex != mWhich) {
							mSelectedViews.add(ev);
						}

					} else if (!mIsJump && i == mTodayIndex && mIsCurrentMonth) {
						mNowList = mAllData.get(key);
						if (mNowList == null) {
							mNowList = new ArrayList<DOEvent>();
						}
						mMonthEventListAdapter.setData(mNowList);
					}
				}
			}
			return false;
		}
	});

	/**
	 * Loads the events for every grid day off the main thread into mAllData, keyed by day.
	 */
	private class MyTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Queries every event from the first cell's start to 23:59:59.999 on the last cell, then
		 * groups the result into day keys through getWeekAgenda.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			TreeMap<String, ArrayList<DOEvent>> data = new TreeMap<String, ArrayList<DOEvent>>();
			if (mDayNumberList != null && mDayNumberList.size() > 0) {
				GregorianCalendar queryStart = (GregorianCalendar) mDayNumberList.get(0).clone();
				long startMillis = queryStart.getTimeInMillis();

				GregorianCalendar queryEnd = (GregorianCalendar) mDayNumberList.get(mDayNumberList.size() - 1).clone();
				// HOUR_OF_DAY is set after HOUR and wins, so the end time is 23:59:59.999.
				queryEnd.set(Calendar.HOUR, 11);
				queryEnd.set(Calendar.HOUR_OF_DAY, 23);
				queryEnd.set(Calendar.MINUTE, 59);
				queryEnd.set(Calendar.SECOND, 59);
				queryEnd.set(Calendar.MILLISECOND, 999);
				long endMillis = queryEnd.getTimeInMillis();

				EventDataBaseHelper helper = new EventDataBaseHelper();
				ArrayList<DOEvent> events = helper.getAllEventsList(mActivity, startMillis, endMillis, "");
				data = new HandlerDataHelper(mActivity).getWeekAgenda(events, mDayNumberList, queryStart, queryEnd);
			}
			// An empty day list still assigns an empty map, so earlier data does not survive a
			// reload.
			mAllData = data;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (MyApplication.getInstance().newPosition == currentPosition || Math.abs(currentPosition- MyApplication.getInstance().newPosition)==1) {

				if (mMonthViews != null && !mMonthViews.isEmpty()
						&& mMonthViews.size() == mDayNumberList.size()) {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
					for (int i = 0; i < mDayNumberList.size(); i++) {
						String key = sdf.format(mDayNumberList.get(i).getTime());
						MonthEventView ev = mMonthViews.get(i);
						ev.setData(mAllData.get(key), mWidth - mWeekWidth, mDayNumber/7);

						if (i == mWhich && !mIsCurrentMonth) {
							mNowList = mAllData.get(key);
							if (mNowList == null) {
								mNowList = new ArrayList<DOEvent>();
							}
							mMonthEventListAdapter.setData(mNowList);
							ev.setSelect(true);

							if (mSelectedViews != null) {
								mSelectedViews.add(ev);
							}
						} else if (mIsJump && i == mWhich && mIsCurrentMonth) {
							mNowList = mAllData.get(key);
							if (mNowList == null) {
								mNowList = new ArrayList<DOEvent>();
							}
							mMonthEventListAdapter.setData(mNowList);
							ev.setSelect(true);

							if (mSelectedViews != null
									&& mTodayIndex != mWhich) {
								mSelectedViews.add(ev);
							}
						} else if (!mIsJump && i == mTodayIndex && mIsCurrentMonth) {
							mNowList = mAllData.get(key);
							if (mNowList == null) {
								mNowList = new ArrayList<DOEvent>();
							}
							mMonthEventListAdapter.setData(mNowList);
						}
					}
				}
			}
		}

	}

	/**
	 * Long press on a list event opens an edit/delete menu when the event's calendar access level
	 * is at least 500, and shows a read-only toast otherwise. Returning true consumes the gesture,
	 * so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mNowList != null) {
			mChoiceEvent = mNowList.get(position);
			if (mChoiceEvent.getCalendar_access_level() >= 500) {
				View dialogview = View.inflate(mActivity,
						R.layout.modify_calendar, null);
				ListView diaListView = (ListView) dialogview
						.findViewById(R.id.dia_listview);
				diaListView.setOnItemClickListener(diaListener);
				
				ModifyItemAdapter ada ;		
				// The last argument passes the dark-theme flag read from preferences.
				ada = new ModifyItemAdapter(false,mActivity,0,sp.getString("preferences_default_theme", "0").equals("1"));
				
				diaListView.setAdapter(ada);

				Builder builder;
				if (mIsDark) {
					builder = new Builder(new ContextThemeWrapper(mActivity,
						android.R.style.Theme_Holo_Dialog));
				}else {
					builder = new Builder(mActivity);
				}

				builder.setView(dialogview);
				mAlertDialog = builder.create();
				mAlertDialog.show();
				mAlertDialog.setCanceledOnTouchOutside(true);
			} else {
				Toast.makeText(
						mActivity,
						mActivity.getString(R.string.alert_read_only_event),
						Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	/**
	 * Menu row 0 edits and row 1 deletes mChoiceEvent through EventInfoDialogFragment; the menu is
	 * dismissed first, and any other row does nothing.
	 */
	OnItemClickListener diaListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			EventInfoDialogFragment dialog = new EventInfoDialogFragment(mActivity,
					mChoiceEvent, false);
			switch (position) {
			case 0:
				mAlertDialog.dismiss();
				dialog.editEvent();
				break;
			case 1:
				mAlertDialog.dismiss();
				dialog.delEvent();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the event detail dialog with the tapped event under "doe"; the check against
	 * mNowList's size ignores positions past its end.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mNowList != null) {
			if (position < mNowList.size()) {
				mChoiceEvent = mNowList.get(position);
				EventInfoDialogFragment sF = new EventInfoDialogFragment();

				Bundle args = new Bundle();
				args.putSerializable("doe", mChoiceEvent);
				sF.setArguments(args);

				// Uses the Activity's framework fragment manager, not the support one, with an
				// empty tag.
				sF.show(mActivity.getFragmentManager(),"");
			}
		}
	}

	/**
	 * Captures a cell index so each day cell's click goes to clickHandler with its own position.
	 */
	private class TempOnClickListener implements OnClickListener {

		private int index;

		public TempOnClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View arg0) {
			clickHandler(index);
		}
	};

	/**
	 * 点击一个ViewGroup或者说点一个日期要处理的事情
	 * 
	 * @param i
	 */
	private void clickHandler(int i) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		if (mWhich < mMonthViews.size()) {
			MonthEventView ev = mMonthViews.get(i);
			ev.setBackgroundColor(Color.TRANSPARENT);
			ev.setSelect(false);
		}
		// Every cell drawn as selected earlier is deselected before this one; mWhich is not
		// changed by clicks.
		if (i < mMonthViews.size()) {
			mClickGre = mDayNumberList.get(i);
			MonthEventView ev = mMonthViews.get(i);
			if (mSelectedViews != null && !mSelectedViews.isEmpty()) {
				for (MonthEventView mev : mSelectedViews) {
					mev.setSelect(false);
				}
				mSelectedViews.clear();

			}
			mSelectedViews.add(ev);
			ev.setSelect(true);
		}

		if (i < mDayNumberList.size()) {
			String key = sdf.format(mDayNumberList.get(i).getTime());
			// A day without events gets an empty list so the adapter never receives null.
			mNowList = mAllData.get(key);
			if (mNowList == null) {
				mNowList = new ArrayList<DOEvent>();
			}
			mMonthEventListAdapter.setData(mNowList);

			// A copy goes to the application object; getDate returns the field itself.
			MyApplication.getInstance().mMonthClickGre = (GregorianCalendar) mClickGre
					.clone();

		}
	}

	@Override
	public void set2Today() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		if (mMonthViews != null && !mMonthViews.isEmpty()
				&& mMonthViews.size() == mDayNumberList.size()) {
			for (int i = 0; i < mDayNumberList.size(); i++) {
				MonthEventView ev = mMonthViews.get(i);
				if (mIsCurrentMonth) {
					if (i != mTodayIndex) {
						ev.setBackgroundColor(Color.TRANSPARENT);
						ev.setSelect(false);
					}
				} else {
					ev.setBackgroundColor(Color.TRANSPARENT);
					ev.setSelect(false);
				}
			}
		}

		if (mDayNumberList != null && mDayNumberList.size() > 0) {
			if (mTodayIndex >= 0) {
				String key = sdf.format(mDayNumberList.get(mTodayIndex).getTime());
				mNowList = mAllData.get(key);
				if (mNowList == null) {
					mNowList = new ArrayList<DOEvent>();
				}
				mMonthEventListAdapter.setData(mNowList);
			}
		}

	}

	@Override
	public void jump2Date(GregorianCalendar gc) {
		set2SomeDate(gc);
	}

	/**
	 * Marks a jump, clears the old mWhich cell and the backgrounds, and finds gc in the grid by
	 * year, month and day. When gc is not found, mWhich keeps its value. For example, the 10th of
	 * a month with 3 leading cells is index 12.
	 */
	private void set2SomeDate(GregorianCalendar gc) {
		mIsJump = true;
		if (mWhich != -1) {
			MonthEventView ev = mMonthViews.get(mWhich);
			ev.setBackgroundColor(Color.TRANSPARENT);
			ev.setSelect(false);
		}
		if (mMonthViews != null && !mMonthViews.isEmpty()
				&& mMonthViews.size() == mDayNumberList.size()) {
			for (int i = 0; i < mMonthViews.size(); i++) {
				MonthEventView ev = mMonthViews.get(i);
				if (mIsCurrentMonth) {
					if (i != mTodayIndex) {
						ev.setBackgroundColor(Color.TRANSPARENT);
					}
				} else {
					ev.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		int j;
		for (j = 0; j < mDayNumberList.size(); j++) {
			GregorianCalendar g = mDayNumberList.get(j);

			if (g.get(Calendar.YEAR) == gc.get(Calendar.YEAR)
					&& g.get(Calendar.MONTH) == gc.get(Calendar.MONTH)
					&& g.get(Calendar.DAY_OF_MONTH) == gc
							.get(Calendar.DAY_OF_MONTH)) {
				break;
			}
		}
		if (j >= mDayNumberList.size()) {
			mWhich = mWhich;
		} else {
			mWhich = j;
		}
		// The handler then selects mWhich and fills the list from mAllData, which may be empty if
		// MyTask has not finished.
		mHandler.sendEmptyMessage(NOTIFY_DATA);
	}

	/**
	 * Returns the last clicked cell's calendar, or null if no cell has been clicked yet.
	 */
	@Override
	public GregorianCalendar getDate() {

		return mClickGre;
	}

	/**
	 * Loads the events again and binds them under the same position check as the first load.
	 */
	public void refreshView() {
		task = new MyTask();
		task.execute();
	}

}
