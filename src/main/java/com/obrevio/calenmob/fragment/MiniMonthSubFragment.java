/*
 * Renders one page of a paged mini month view: a grid of whole weeks that starts on the configured
 * first weekday, with day numbers, per-week event strips and optional week numbers, and lets an
 * event be dragged from one day cell to another. getFragment fixes the month from the pager
 * position. onAttach reads theme, sizes and the grid range, onCreate builds the day list and
 * per-week date keys, and onCreateView lays out the cells. MyTask loads or patches the day-keyed
 * event map off the main thread and draws the weeks when it finishes. A drop starts
 * HandlerDropThread, whose reply through mHandler starts MyTask again.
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
 * Instances come from getFragment, which supplies the "dof", "calen" and "position" arguments that
 * onAttach reads without null checks.
 */
@SuppressLint("ValidFragment")
public class MiniMonthSubFragment extends Fragment {

	/**
	 * Static, so one preference handle is shared by every page; getFragment fills it, and onAttach
	 * fills it only while it is still null.
	 */
	private static SharedPreferences sp;
	private Activity mActivity;
	private Resources mResources;
	/**
	 * True when preferences_default_theme is "1"; it picks the dark color set, the dark drop
	 * highlight and the dark dialog theme.
	 */
	private boolean mIsDark;
	/**
	 * Set in onAttach; it reserves a second 48dp band in mSumDayHeight and is passed to getDOMini
	 * for every week.
	 */
	private boolean mIsShowAd;
	//colors
	private int mTextColor;
	private int mToday_bg;
	private int mMain_bg;
	private int mMonthLine;
	private int mTodayColor;
	private int mLeftTextColor;

	/**
	 * First cell of the grid, returned by getweek: day 1 of the month moved back by the leading
	 * cell count.
	 */
	private GregorianCalendar mStartCalendar;

	private Animation mAnimation;
	//dataList
	private ArrayList<ArrayList<String>> mGroups = new ArrayList<ArrayList<String>>();
	/**
	 * One calendar per grid cell in row-major order, so index i here matches index i in mMonthTV;
	 * mGroups above holds the same days as yyyy-MM-dd strings, seven per week.
	 */
	private ArrayList<GregorianCalendar> mDayNumberList = new ArrayList<GregorianCalendar>();
	/**
	 * Event lists keyed by the yyyy-MM-dd strings in mGroups, in the home time zone; MyTask
	 * replaces the map on a full load and edits it in place after a drop.
	 */
	private TreeMap<String, ArrayList<DOEvent>> mAllDataMap = new TreeMap<String, ArrayList<DOEvent>>();
	private HandlerDataHelper mDataHelper;
	//settings
	private int mDayNumber = 0;
	/**
	 * Length of the shown month; mDayNumber above is the grid cell count, which onCreate and
	 * onCreateView divide by 7 to get the number of weeks.
	 */
	private int mDAYS_OF_SOME_MONTH = 0;
	/**
	 * Holds the weekday index of day 1 while getweek works out the leading cells, then is
	 * overwritten with the value from getWeekdayOfMonth2 for the trailing cells.
	 */
	private int mDAY_OF_WEEK = 0;
	/**
	 * Count of leading cells taken from the previous month; initView greys that many cells.
	 */
	private int mDaysOfLastMonth = 0;
	private String[] mWeekStr = new String[7];
	/**
	 * Pager position of this page; onPostExecute compares it with MyApplication's newPosition to
	 * decide whether to draw.
	 */
	private int currentPosition;
	/**
	 * Most recently started load; onDestroy cancels it.
	 */
	private MyTask task;
	/**
	 * One event layer per week row in the grid, in the same order as mGroups.
	 */
	private ArrayList<FrameLayout> mFrameLayouts = new ArrayList<FrameLayout>();
	private int mWeekHeight;
	private int mWeekWidth;
	private Typeface mTypeface;

	/**
	 * Day number cells in row-major order; rows five and six are added only when the grid has that
	 * many weeks.
	 */
	private ArrayList<TextView> mMonthTV = new ArrayList<TextView>();
	/**
	 * Cell index of today, or -1 while today is not in this grid; the drag handlers use it to put
	 * back the today tint.
	 */
	private int mTodayIndex = -1;
	private int mEventHeight;
	private DOFragmentNeed mDoFragmentNeed;
	private int mStateBarHeight;
	private int mActionBarHeight;
	/**
	 * Height left for all week rows together; each row gets an equal share in onCreateView.
	 */
	private int mSumDayHeight;
	private boolean showWeekNumber;

	/**
	 * Column dividers of the root layout; their x positions plus 1 become the column offsets
	 * passed to getDOMini.
	 */
	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	private View line6;
	private View line7;

	//D&D
	private int oldRow;// 回弹位置
	private int newRow;// 可能新位置
	private SimpleDateFormat sdf;

	/**
	 * Set from the drop reply in mHandler; when both events are set and newEventId is not -1,
	 * MyTask patches the map instead of reloading it.
	 */
	private DOEvent newDoEvent = null;
	private DOEvent oldDoEvent = null;
	private Long newEventId = -1L;

	// result of HandlerDropThread: arg2 == 2, arg1 == 11 success, arg1 == 10 failure
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg2 == 2) {
				if (msg.arg1 == 11) {
					Toast.makeText(mActivity, getString(R.string.alert_edit_event_succe), Toast.LENGTH_SHORT).show();
					// The three values stored from this bundle decide whether the next MyTask run
					// takes its in-place patch path.
					Bundle b = msg.getData();
					if (b != null) {
						oldDoEvent = (DOEvent) b.getSerializable("doe");
						newDoEvent = (DOEvent) b.getSerializable("newDoEvent");
						newEventId = (Long) b.getSerializable("newEventId");
					}
					// An event whose account type is not "com.google" (null included), with getDtend() == 0
					// and no sync id, is handed to myResult with its begin time when that interface is
					// set. Otherwise it reloads and redraws with the adjacency check. All other
					// events reload and redraw unconditionally.
					if (oldDoEvent != null && !"com.google".equals(oldDoEvent.getAccount_type()) && oldDoEvent.getDtend() == 0 && oldDoEvent.get_sync_id() == null) {
						if (MyApplication.getInstance().mActivity2FragmentInterface != null) {
							// The calendar uses the home time zone preference, so the event's
							// begin instant is handed to myResult in that zone.
							GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(sp
									.getString("preferences_home_tz", "")));
							if (oldDoEvent != null) {
								gc.setTimeInMillis(oldDoEvent.getBegin());
							}
							MyApplication.getInstance().mActivity2FragmentInterface.myResult(gc);
						} else {
							task = new MyTask();
							task.execute(true);
						}
					} else {
						task = new MyTask();
						task.execute(false);
					}
				} else if (msg.arg1 == 10) {
					Toast.makeText(mActivity, mActivity.getString(R.string.alert_edit_event_fail), Toast.LENGTH_SHORT).show();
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
	 * Builds a page for a pager position: position 1500 is the current month in the home time
	 * zone, 1499 the month before and 1503 three months ahead. It also fills the static preference
	 * handle used by every page.
	 */
	public static Fragment getFragment(Activity context,
			int position, DOFragmentNeed fragmentNeed) {
		Fragment fragment = new MiniMonthSubFragment();
		String name = context.getPackageName();
		sp = context.getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS);

		GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp
				.getString("preferences_home_tz", "")));
		// The first weekday set here is read back by getweek through getFirstDayOfWeek, so the
		// grid start follows the week-start preference.
		temp.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp
				.getString("preferences_week_starts", "")));

		// 加一个月
		temp.add(GregorianCalendar.MONTH, position - 1500);

		Bundle args = new Bundle();
		args.putSerializable("dof", fragmentNeed);
		args.putSerializable("calen", temp);
		args.putSerializable("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the first activity seen if the fragment is attached again.
		if (mActivity == null) {
			mActivity = activity;
		}
		if (sp == null) {
			String name = mActivity.getPackageName();
			sp = mActivity.getSharedPreferences(name + "_preferences",
					Context.MODE_MULTI_PROCESS);
		}

		mResources = mActivity.getResources();
		mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
		showWeekNumber = sp.getBoolean("preferences_show_week_number", false);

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
			mTodayColor = mResources.getColor( R.color.nav_tv_color);
		}
		mLeftTextColor = mResources.getColor(R.color.month_left_text);

		String mIsPro = getString(R.string.is_pro_label);
		boolean mIsIAP = sp.getBoolean("google_iap", false);
		// Ads count as shown only when neither the purchase flag nor the pro label "1" is set and
		// the app has been opened more than 10 times.
		mIsShowAd = !(mIsIAP || mIsPro.equals("1")) && sp.getInt("open_app_key", 0) > 10;

		currentPosition = (Integer) getArguments().getSerializable("position");
		GregorianCalendar temp = (GregorianCalendar) getArguments()
				.getSerializable("calen");
		mDoFragmentNeed = (DOFragmentNeed) getArguments().getSerializable("dof");
		mStateBarHeight = mDoFragmentNeed.getStateBarHeight();
		mActionBarHeight = mDoFragmentNeed.getActionBarHeight();

		//只使用缩小的外观
		mWeekHeight = (int) (mDoFragmentNeed.getHeight() * 3 / 76.0f);
		mWeekWidth = Utils.dp2px(mActivity,18);

		mTypeface = Typeface.createFromAsset(mActivity.getAssets(),
				"roboto-regular.ttf");


		if(mIsShowAd){
			// Example: height 1920, header 75, status bar 50, action bar 112 and 48dp = 144 px
			// give 1920 - 75 - 50 - 112 - 288 = 1395 px with ads, or 1539 px without.
			mSumDayHeight = mDoFragmentNeed.getHeight() - mWeekHeight - mStateBarHeight - mActionBarHeight- (Utils.dp2px(mActivity,48) * 2);
		}else{
			mSumDayHeight = mDoFragmentNeed.getHeight() - mWeekHeight - mStateBarHeight - mActionBarHeight- (Utils.dp2px(mActivity,48) * 1);
		}
		// getweek also sets mDayNumber, mDaysOfLastMonth and mDAYS_OF_SOME_MONTH, which onCreate
		// and onCreateView read, so it has to run here before them.
		mStartCalendar = (GregorianCalendar) getweek(temp).clone();
		// Example: a 1920 px page height gives 48 px per event line.
		mEventHeight = (int) (mDoFragmentNeed.getHeight() * 1.0f / 40);
		mDataHelper = new HandlerDataHelper(mActivity);


	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These strings are the keys used for every lookup in mAllDataMap, so the map has to be
		// keyed in the same pattern and time zone.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz",
				"")));
		//以周为单位，存储日期字符串用来排序
		GregorianCalendar gc = (GregorianCalendar) mStartCalendar.clone();
		// mDayNumber was set by getweek in onAttach, which the fragment lifecycle runs before
		// onCreate.
		for (int i = 0; i < mDayNumber; i++) {
			GregorianCalendar temp = (GregorianCalendar) gc.clone();
			mDayNumberList.add(temp);
			gc.add(GregorianCalendar.DAY_OF_MONTH, +1);
		}
		// Splits the cells into weeks of seven key strings; with 35 cells this gives 5 groups,
		// group i covering cells 7i to 7i + 6.
		int row = mDayNumber / 7;
		for (int i = 0; i < row; i++) {
			ArrayList<String> group = new ArrayList<String>();
			for (int j = 0; j < 7; j++) {
				group.add(sdf.format(mDayNumberList.get(i * 7 + j).getTime()));
			}
			mGroups.add(group);
		}

		task = new MyTask();
		// The first load passes true, so it draws only when this page is the current one or next
		// to it.
		task.execute(true);
	}




	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the 300 ms sleep in doInBackground, and AsyncTask then skips
		// onPostExecute for the cancelled task.
		if (task != null) {
			task.cancel(true);
		}
	}


	/**
	 * 转到选中天所在周的第一天的GregorianCalendar
	 */
	private GregorianCalendar getweek(GregorianCalendar date) {
		GregorianCalendar temp = (GregorianCalendar) date.clone();
		int y = temp.get(GregorianCalendar.YEAR);
		int m = temp.get(GregorianCalendar.MONTH);

		// Month length comes from the leap-year flag of the year and the zero-based month.
		mDAYS_OF_SOME_MONTH = CalenDateHelper.getDaysOfMonth(temp.isLeapYear(y), m);
		mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth1(y, m);
		// Calendar.SUNDAY is 1, so weekStartIndex is 0 for a Sunday start and 1 for a Monday
		// start; the helper's weekday values are compared on that scale.
		int weekStartIndex = temp.getFirstDayOfWeek() - 1;
		// Leading cells are (weekday of day 1 - weekStartIndex) modulo 7. Example: Monday start
		// (1) with day 1 on index 3 gives 2 leading cells; day 1 on index 0 gives 7 - (1 - 0) = 6.
		mDaysOfLastMonth = mDAY_OF_WEEK - weekStartIndex < 0 ? 7 - (weekStartIndex - mDAY_OF_WEEK)
				: mDAY_OF_WEEK - weekStartIndex;
		// From here mDAY_OF_WEEK is the value used to count the trailing cells after the month's
		// last day.
		mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth2(y, m,
				mDAYS_OF_SOME_MONTH);
		// Steps back from day 1 by the leading count and moves to the start of that day.
		temp.set(Calendar.DAY_OF_MONTH, 1);
		temp.add(GregorianCalendar.DAY_OF_MONTH, -mDaysOfLastMonth );
		temp.set(Calendar.HOUR, 0);
		temp.set(Calendar.HOUR_OF_DAY, 0);
		temp.set(Calendar.MINUTE, 0);
		temp.set(Calendar.SECOND, 0);
		temp.set(Calendar.MILLISECOND, 1);
		// last starts as a copy of the grid start, which lies in the previous month whenever there
		// are leading cells; adding one month brings it back into the shown month before its day
		// is set to the month length.
		GregorianCalendar last = (GregorianCalendar) temp.clone();
		int day = 0;
		// day - 1 is the trailing cell count. Example: Monday start (1) and last-day index 2 give
		// day = 7 - 1 = 6, so 5 cells follow; index 0 gives day = 1 and none follow.
		if (mDAY_OF_WEEK - weekStartIndex < 0) {
			day = weekStartIndex - mDAY_OF_WEEK;
		} else {
			day = 7 - (mDAY_OF_WEEK - weekStartIndex);
		}
		if (mDaysOfLastMonth > 0) {
			last.add(GregorianCalendar.MONTH, 1);
		}
		last.set(GregorianCalendar.DAY_OF_MONTH, mDAYS_OF_SOME_MONTH);
		last.add(GregorianCalendar.DAY_OF_MONTH, day - 1);
		// last ends at the final millisecond of the last grid day.
		last.set(GregorianCalendar.HOUR_OF_DAY, 23);
		last.set(GregorianCalendar.MINUTE, 59);
		last.set(GregorianCalendar.SECOND, 59);
		last.set(GregorianCalendar.MILLISECOND, 999);

		// Counts days from the grid start to last, both included, stepping one day until year,
		// month and day match. Example: 2 leading, 31 month days and 2 trailing give 35.
		GregorianCalendar t = (GregorianCalendar) temp.clone();
		int count = 1;
		while (!(t.get(GregorianCalendar.DAY_OF_MONTH) == last
				.get(GregorianCalendar.DAY_OF_MONTH)
				&& t.get(GregorianCalendar.MONTH) == last
						.get(GregorianCalendar.MONTH) && t
				.get(GregorianCalendar.YEAR) == last
				.get(GregorianCalendar.YEAR))) {
			t.add(GregorianCalendar.DAY_OF_MONTH, +1);
			count++;
		}
		mDayNumber = count;
		return temp;
	}

	/**
	 * pre and next are the leading and trailing cell counts to grey. The layout always has six
	 * week containers; the fifth and sixth are collected only when the grid has more than 28 or 35
	 * cells, so the list sizes match mGroups and mDayNumberList.
	 */
	private void initView(View root, int pre, int next, View subView1, View subView2, View subView3, View subView4, View subView5, View subView6) {
		FrameLayout f1 = (FrameLayout) subView1.findViewById(R.id.WeekOfMini1);
		FrameLayout f2 = (FrameLayout) subView2.findViewById(R.id.WeekOfMini1);
		FrameLayout f3 = (FrameLayout) subView3.findViewById(R.id.WeekOfMini1);
		FrameLayout f4 = (FrameLayout) subView4.findViewById(R.id.WeekOfMini1);
		FrameLayout f5 = (FrameLayout) subView5.findViewById(R.id.WeekOfMini1);
		FrameLayout f6 = (FrameLayout) subView6.findViewById(R.id.WeekOfMini1);
		// Both lists are cleared first, so a repeated onCreateView does not append a second set of
		// views.
		if(mFrameLayouts != null ){
			mFrameLayouts.clear();
		}
		mFrameLayouts.add(f1);
		mFrameLayouts.add(f2);
		mFrameLayouts.add(f3);
		mFrameLayouts.add(f4);
		if (mDayNumber > 28) {
			mFrameLayouts.add(f5);
		}
		if (mDayNumber > 35) {
			mFrameLayouts.add(f6);
		}
		// The root's column dividers are kept as fields; their x positions give the column offsets
		// when events are drawn.
		line1= root.findViewById(R.id.MiniLine1);
		line2= root.findViewById(R.id.MiniLine2);
		line3= root.findViewById(R.id.MiniLine3);
		line4= root.findViewById(R.id.MiniLine4);
		line5= root.findViewById(R.id.MiniLine5);
		line6= root.findViewById(R.id.MiniLine6);
		line7= root.findViewById(R.id.MiniLine7);
		//create line
		View l11 = subView1.findViewById(R.id.MiniLine1);
		View l12 = subView1.findViewById(R.id.MiniLine2);
		View l13 = subView1.findViewById(R.id.MiniLine3);
		View l14 = subView1.findViewById(R.id.MiniLine4);
		View l15 = subView1.findViewById(R.id.MiniLine5);
		View l16 = subView1.findViewById(R.id.MiniLine6);
		View l17 = subView1.findViewById(R.id.MiniLine7);
		View l21 = subView2.findViewById(R.id.MiniLine1);
		View l22 = subView2.findViewById(R.id.MiniLine2);
		View l23 = subView2.findViewById(R.id.MiniLine3);
		View l24 = subView2.findViewById(R.id.MiniLine4);
		View l25 = subView2.findViewById(R.id.MiniLine5);
		View l26 = subView2.findViewById(R.id.MiniLine6);
		View l27 = subView2.findViewById(R.id.MiniLine7);
		View l31 = subView3.findViewById(R.id.MiniLine1);
		View l32 = subView3.findViewById(R.id.MiniLine2);
		View l33 = subView3.findViewById(R.id.MiniLine3);
		View l34 = subView3.findViewById(R.id.MiniLine4);
		View l35 = subView3.findViewById(R.id.MiniLine5);
		View l36 = subView3.findViewById(R.id.MiniLine6);
		View l37 = subView3.findViewById(R.id.MiniLine7);
		View l41 = subView4.findViewById(R.id.MiniLine1);
		View l42 = subView4.findViewById(R.id.MiniLine2);
		View l43 = subView4.findViewById(R.id.MiniLine3);
		View l44 = subView4.findViewById(R.id.MiniLine4);
		View l45 = subView4.findViewById(R.id.MiniLine5);
		View l46 = subView4.findViewById(R.id.MiniLine6);
		View l47 = subView4.findViewById(R.id.MiniLine7);
		View l51 = subView5.findViewById(R.id.MiniLine1);
		View l52 = subView5.findViewById(R.id.MiniLine2);
		View l53 = subView5.findViewById(R.id.MiniLine3);
		View l54 = subView5.findViewById(R.id.MiniLine4);
		View l55 = subView5.findViewById(R.id.MiniLine5);
		View l56 = subView5.findViewById(R.id.MiniLine6);
		View l57 = subView5.findViewById(R.id.MiniLine7);
		View l61 = subView6.findViewById(R.id.MiniLine1);
		View l62 = subView6.findViewById(R.id.MiniLine2);
		View l63 = subView6.findViewById(R.id.MiniLine3);
		View l64 = subView6.findViewById(R.id.MiniLine4);
		View l65 = subView6.findViewById(R.id.MiniLine5);
		View l66 = subView6.findViewById(R.id.MiniLine6);
		View l67 = subView6.findViewById(R.id.MiniLine7);

		// The divider lines of all six rows are colored, including rows left out of the lists.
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

		l51.setBackgroundColor(mMonthLine);
		l52.setBackgroundColor(mMonthLine);
		l53.setBackgroundColor(mMonthLine);
		l54.setBackgroundColor(mMonthLine);
		l55.setBackgroundColor(mMonthLine);
		l56.setBackgroundColor(mMonthLine);
		l57.setBackgroundColor(mMonthLine);

		l61.setBackgroundColor(mMonthLine);
		l62.setBackgroundColor(mMonthLine);
		l63.setBackgroundColor(mMonthLine);
		l64.setBackgroundColor(mMonthLine);
		l65.setBackgroundColor(mMonthLine);
		l66.setBackgroundColor(mMonthLine);
		l67.setBackgroundColor(mMonthLine);

		//date textview
		TextView t11 = (TextView) subView1.findViewById(R.id.MiniDate1);
		TextView t12 = (TextView) subView1.findViewById(R.id.MiniDate2);
		TextView t13 = (TextView) subView1.findViewById(R.id.MiniDate3);
		TextView t14 = (TextView) subView1.findViewById(R.id.MiniDate4);
		TextView t15 = (TextView) subView1.findViewById(R.id.MiniDate5);
		TextView t16 = (TextView) subView1.findViewById(R.id.MiniDate6);
		TextView t17 = (TextView) subView1.findViewById(R.id.MiniDate7);

		TextView t21 = (TextView) subView2.findViewById(R.id.MiniDate1);
		TextView t22 = (TextView) subView2.findViewById(R.id.MiniDate2);
		TextView t23 = (TextView) subView2.findViewById(R.id.MiniDate3);
		TextView t24 = (TextView) subView2.findViewById(R.id.MiniDate4);
		TextView t25 = (TextView) subView2.findViewById(R.id.MiniDate5);
		TextView t26 = (TextView) subView2.findViewById(R.id.MiniDate6);
		TextView t27 = (TextView) subView2.findViewById(R.id.MiniDate7);

		TextView t31 = (TextView) subView3.findViewById(R.id.MiniDate1);
		TextView t32 = (TextView) subView3.findViewById(R.id.MiniDate2);
		TextView t33 = (TextView) subView3.findViewById(R.id.MiniDate3);
		TextView t34 = (TextView) subView3.findViewById(R.id.MiniDate4);
		TextView t35 = (TextView) subView3.findViewById(R.id.MiniDate5);
		TextView t36 = (TextView) subView3.findViewById(R.id.MiniDate6);
		TextView t37 = (TextView) subView3.findViewById(R.id.MiniDate7);

		TextView t41 = (TextView) subView4.findViewById(R.id.MiniDate1);
		TextView t42 = (TextView) subView4.findViewById(R.id.MiniDate2);
		TextView t43 = (TextView) subView4.findViewById(R.id.MiniDate3);
		TextView t44 = (TextView) subView4.findViewById(R.id.MiniDate4);
		TextView t45 = (TextView) subView4.findViewById(R.id.MiniDate5);
		TextView t46 = (TextView) subView4.findViewById(R.id.MiniDate6);
		TextView t47 = (TextView) subView4.findViewById(R.id.MiniDate7);

		TextView t51 = (TextView) subView5.findViewById(R.id.MiniDate1);
		TextView t52 = (TextView) subView5.findViewById(R.id.MiniDate2);
		TextView t53 = (TextView) subView5.findViewById(R.id.MiniDate3);
		TextView t54 = (TextView) subView5.findViewById(R.id.MiniDate4);
		TextView t55 = (TextView) subView5.findViewById(R.id.MiniDate5);
		TextView t56 = (TextView) subView5.findViewById(R.id.MiniDate6);
		TextView t57 = (TextView) subView5.findViewById(R.id.MiniDate7);

		TextView t61 = (TextView) subView6.findViewById(R.id.MiniDate1);
		TextView t62 = (TextView) subView6.findViewById(R.id.MiniDate2);
		TextView t63 = (TextView) subView6.findViewById(R.id.MiniDate3);
		TextView t64 = (TextView) subView6.findViewById(R.id.MiniDate4);
		TextView t65 = (TextView) subView6.findViewById(R.id.MiniDate5);
		TextView t66 = (TextView) subView6.findViewById(R.id.MiniDate6);
		TextView t67 = (TextView) subView6.findViewById(R.id.MiniDate7);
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

		mMonthTV.add(t31);
		mMonthTV.add(t32);
		mMonthTV.add(t33);
		mMonthTV.add(t34);
		mMonthTV.add(t35);
		mMonthTV.add(t36);
		mMonthTV.add(t37);

		mMonthTV.add(t41);
		mMonthTV.add(t42);
		mMonthTV.add(t43);
		mMonthTV.add(t44);
		mMonthTV.add(t45);
		mMonthTV.add(t46);
		mMonthTV.add(t47);

		if (mDayNumber > 28) {
			mMonthTV.add(t51);
			mMonthTV.add(t52);
			mMonthTV.add(t53);
			mMonthTV.add(t54);
			mMonthTV.add(t55);
			mMonthTV.add(t56);
			mMonthTV.add(t57);
		}
		if (mDayNumber > 35) {
			mMonthTV.add(t61);
			mMonthTV.add(t62);
			mMonthTV.add(t63);
			mMonthTV.add(t64);
			mMonthTV.add(t65);
			mMonthTV.add(t66);
			mMonthTV.add(t67);
		}

		// Each cell index matches the same index in mDayNumberList; the cell equal to today by
		// year, month and day in the home time zone is bolded, tinted and stored in mTodayIndex.
		GregorianCalendar today = new GregorianCalendar(TimeZone.getTimeZone(sp
				.getString("preferences_home_tz", "")));
		//today
		for (int i = 0; i < mMonthTV.size(); i++) {
			TextView tv = mMonthTV.get(i);
			GregorianCalendar gc = mDayNumberList.get(i);
			tv.setTypeface(mTypeface);
			tv.setTextColor(mTextColor);
			if (today.get(Calendar.YEAR) == gc.get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == gc.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) == gc
							.get(Calendar.DAY_OF_MONTH)) {
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mTodayIndex = i;
				tv.setTextColor(mTodayColor);
				tv.setBackgroundColor(mToday_bg);
				// Alpha 127 is about half opacity; the drag handlers put back the same half-alpha
				// tint.
				tv.getBackground().setAlpha(127);
			}
			tv.setText(mDayNumberList.get(i).get(GregorianCalendar.DAY_OF_MONTH)
					+ "");
			// A long press opens a new-event dialog for this cell, and each cell is also a drop
			// target.
			tv.setOnLongClickListener(new TempOnClickListener(i));
			tv.setOnDragListener(new MyOnDragListener());
		}
		// The first pre cells belong to the previous month.
		for (int j = 0; j < pre; j++) {
			TextView tv = mMonthTV.get(j);
			tv.setTextColor(Color.GRAY);
		}
		// Greys the last next cells. Example: 35 cells with next = 2 greys indexes 34 and 33.
		for (int k = (mMonthTV.size())-1; k > (mMonthTV.size())-1-next; k--) {
			TextView tv = mMonthTV.get(k);
			tv.setTextColor(Color.GRAY);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fade-in animation is handed to addWeekView2Show for every week drawn.
		mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);

		View root = inflater
				.inflate(R.layout.fragment_sub_mini_month, container, false);
		root.setBackgroundColor(mMain_bg);

		LinearLayout mWeek_Layout = (LinearLayout) root.findViewById(R.id.week_layout);
		View mWeeksView = LayoutInflater.from(mActivity)
				.inflate(R.layout.weeks_layout, null);
		LinearLayout weeksLayout = ((LinearLayout)mWeeksView.findViewById(R.id.weeks_layout));
		// Only the dark theme repaints the weekday header background.
		if(mIsDark){
			weeksLayout.setBackgroundColor(mMain_bg);
		}
		mWeek_Layout.addView(mWeeksView);

		ViewGroup.LayoutParams week_params = mWeek_Layout.getLayoutParams();
		// The weekday header uses the height computed in onAttach.
		week_params.height = mWeekHeight;

		// The week-start preference gives the ordered weekday labels and the Saturday and Sunday
		// positions the header uses.
		DOWeekTitle dow = WeekHelper.getFirstDayOfWeek2Show(mActivity,sp.getString("preferences_week_starts", ""));
		mWeekStr = dow.getText();
		TopTitleOfWeekHelper.initWeeksOfMonth(dow.getSatPosition(),dow.getSunPosition(),mActivity,Integer.parseInt(mActivity.getString(R.string.view_type_mini)),mWeeksView,mWeekStr,mTypeface,mDoFragmentNeed.getWidth(),mWeekHeight);
		View mini_line1= root.findViewById(R.id.mini_line1);
		View mini_line2= root.findViewById(R.id.mini_line2);
		View mini_line3= root.findViewById(R.id.mini_line3);
		View mini_line4= root.findViewById(R.id.mini_line4);
		View mini_line5= root.findViewById(R.id.mini_line5);
		View mini_line6= root.findViewById(R.id.mini_line6);



		mini_line1.setBackgroundColor(mMonthLine);
		mini_line2.setBackgroundColor(mMonthLine);
		mini_line3.setBackgroundColor(mMonthLine);
		mini_line4.setBackgroundColor(mMonthLine);
		mini_line5.setBackgroundColor(mMonthLine);
		mini_line6.setBackgroundColor(mMonthLine);




		View subView1 = root.findViewById(R.id.mini_container1);
		View subView2 = root.findViewById(R.id.mini_container2);
		View subView3 = root.findViewById(R.id.mini_container3);
		View subView4 = root.findViewById(R.id.mini_container4);
		View subView5 = root.findViewById(R.id.mini_container5);
		View subView6 = root.findViewById(R.id.mini_container6);



		ViewGroup.LayoutParams frameLayout1_params = subView1.getLayoutParams();
		// Each week row gets an equal share of mSumDayHeight. Example: 1200 px over 35 cells, 5
		// rows, gives 240 px per row.
		frameLayout1_params.height = mSumDayHeight / (mDayNumber / 7);

		ViewGroup.LayoutParams frameLayout2_params = subView2.getLayoutParams();
		frameLayout2_params.height = mSumDayHeight / (mDayNumber / 7);

		ViewGroup.LayoutParams frameLayout3_params = subView3.getLayoutParams();
		frameLayout3_params.height = mSumDayHeight / (mDayNumber / 7);

		ViewGroup.LayoutParams frameLayout4_params = subView4.getLayoutParams();
		frameLayout4_params.height = mSumDayHeight / (mDayNumber / 7);


		// Rows five and six are sized by ViewVisiableHelper from the row count.
		ViewVisiableHelper.setWeekHeightOfMonth(false, subView5, subView6, mSumDayHeight,mDayNumber / 7);




		// Trailing cells are grid cells less leading cells less month days. Example: 35 - 3 - 30 =
		// 2.
		int last = mDayNumber - mDaysOfLastMonth-mDAYS_OF_SOME_MONTH;

		initView(root, mDaysOfLastMonth, last, subView1, subView2, subView3,
				subView4, subView5, subView6);
		// With week numbers on, a column of mWeekWidth (18dp) is set on the left, and WeekHelper
		// derives the numbers from the grid days.
		if(showWeekNumber){
			TextView zhan = (TextView) root.findViewById(R.id.ZhanWei_tv);
			ViewGroup.LayoutParams zhan_params = zhan.getLayoutParams();
			zhan_params.width = mWeekWidth;

			LinearLayout mWeek_land_layout = (LinearLayout) root.findViewById(R.id.week_land_layout);
			ViewGroup.LayoutParams mWeek_land_layout_params = mWeek_land_layout.getLayoutParams();
			mWeek_land_layout_params.width = mWeekWidth;

			String[] number = WeekHelper.weekSumBySize(mDayNumberList);
			ViewVisiableHelper.setLandWeekHeightOfMonth(mLeftTextColor, root, mDayNumber / 7,mWeekWidth, mSumDayHeight,number);
		}

		return root;
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {

	}


	/**
	 * Acts only when Utils.getCalenState allows it and the index is inside the grid. The dialog
	 * opens on the pressed day with the current hour and minute in the home time zone; a press at
	 * 14:35 on any cell proposes that cell's day at 14:35.
	 */
	private void longClick(int index) {
		if (Utils.getCalenState(mActivity) && index < mDayNumberList.size()) {
			GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp
					.getString("preferences_home_tz", "")));
			GregorianCalendar gre = (GregorianCalendar) mDayNumberList.get(index).clone();
			gre.set(GregorianCalendar.HOUR, temp.get(GregorianCalendar.HOUR));
			gre.set(GregorianCalendar.HOUR_OF_DAY, temp.get(GregorianCalendar.HOUR_OF_DAY));
			gre.set(GregorianCalendar.MINUTE, temp.get(GregorianCalendar.MINUTE));

			NewEventDialog dialog = new NewEventDialog(mActivity,gre);
			dialog.show();
		}
	}


	/**
	 * Keeps the cell index fixed at creation, since one listener is made per cell.
	 */
	private class TempOnClickListener implements View.OnLongClickListener {

		private int index;

		public TempOnClickListener(int i) {
			index = i;
		}

		@Override
		public boolean onLongClick(View view) {
			longClick(index);
			// Returning true consumes the long press.
			return true;
		}

	}




	/**
	 * Reloads, then draws only when this page is the current one or next to it.
	 */
	public void refreshView() {
		task = new MyTask();
		task.execute(true);
	}

	/**
	 * Reloads, then always redraws through refresh, with no position check.
	 */
	public void RollPositionRefresh() {
		task = new MyTask();
		task.execute(false);

	}

	/**
	 * The Boolean parameter passes unchanged to onPostExecute and picks the position-checked
	 * redraw (true) or refresh (false).
	 */
	private class MyTask extends AsyncTask<Boolean, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// A copy of the formatter: doDrop formats with sdf on the main thread meanwhile.
			SimpleDateFormat sdf = (SimpleDateFormat) MiniMonthSubFragment.this.sdf.clone();
			try {
				// Every load waits 300 ms on the background thread before touching the data.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// In-place path after a successful drop, taken when the new event has no recurrence
			// rule, getKuaday is 1 and getIs_pre and getIs_next are both 0. The old copy leaves
			// the list of its begin day, the new one joins the list of its begin day, and that
			// list is re-sorted.
			if(oldDoEvent != null && newDoEvent!=null && newEventId != -1 && newDoEvent.getRrule() == null && newDoEvent.getKuaday() == 1 && newDoEvent.getIs_pre() == 0 && newDoEvent.getIs_next() ==0){
				if (mAllDataMap != null
						&& mAllDataMap.get(sdf.format(new Date(oldDoEvent.getBegin()))) != null
						&& mAllDataMap.get(sdf.format(new Date(oldDoEvent.getBegin()))).contains(oldDoEvent)) {
					mAllDataMap.get(sdf.format(new Date(oldDoEvent.getBegin()))).remove(oldDoEvent);
				}
				if(mAllDataMap.get(sdf.format(new Date(newDoEvent.getBegin()))) != null) {
					mAllDataMap.get(sdf.format(new Date(newDoEvent.getBegin()))).add(newDoEvent);
				}else{
					ArrayList<DOEvent> events = new ArrayList<DOEvent>();
					events.add(newDoEvent);
					mAllDataMap.put(sdf.format(new Date(newDoEvent.getBegin())),events);
				}
				Collections.sort(mAllDataMap.get(sdf.format(new Date(newDoEvent.getBegin()))), dayBucketComparator);
				// Putting the sentinel back means this path runs once per drop reply, and the next
				// run does a full load.
				newEventId = -1L;
			}else {
				// A new map, not the one the main thread may be reading, until the load replaces it.
				mAllDataMap = new TreeMap<String, ArrayList<DOEvent>>();
				// Full load: queries every event from the first cell's start to the last cell's
				// end and groups them by day key.
				if (mDayNumberList.size() > 0) {
					GregorianCalendar start = (GregorianCalendar) mDayNumberList
							.get(0).clone();
					GregorianCalendar end = (GregorianCalendar) mDayNumberList.get(
							mDayNumberList.size() - 1).clone();
					// The end moves to 23:59:59.999 of the last grid day so that day's events are
					// included.
					end.set(GregorianCalendar.HOUR, 11);
					end.set(GregorianCalendar.HOUR_OF_DAY, 23);
					end.set(GregorianCalendar.MINUTE, 59);
					end.set(GregorianCalendar.SECOND, 59);
					end.set(GregorianCalendar.MILLISECOND, 999);

					ArrayList<DOEvent> events = new EventDataBaseHelper().getAllEventsList(mActivity, start.getTimeInMillis(), end.getTimeInMillis(), "");
					mAllDataMap = (new HandlerDataHelper(mActivity))
							.getMiniMonthData(events, mDayNumberList, start, end);
				}
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// With true, the weeks are drawn only when newPosition equals this page or differs
			// from it by 1; with false, refresh draws them without that check.
			if (result) {
				if (MyApplication.getInstance().newPosition == currentPosition
						|| Math.abs(currentPosition
								- MyApplication.getInstance().newPosition) == 1) {// 当前页或相邻页
					// 刷新事件.
					for (FrameLayout f : mFrameLayouts) {
						f.removeAllViews();
					}
					// Column widths come from the first row's seven cells and column offsets from
					// the seven dividers plus 1, read from the views as they stand when the task
					// finishes.
					ArrayList<Integer> mWid = new ArrayList<Integer>();
					mWid.add(mMonthTV.get(0).getWidth());
					mWid.add(mMonthTV.get(1).getWidth());
					mWid.add(mMonthTV.get(2).getWidth());
					mWid.add(mMonthTV.get(3).getWidth());
					mWid.add(mMonthTV.get(4).getWidth());
					mWid.add(mMonthTV.get(5).getWidth());
					mWid.add(mMonthTV.get(6).getWidth());
					ArrayList<Integer> mLin = new ArrayList<Integer>();
					mLin.add((int) (line1.getX())+1);
					mLin.add((int) (line2.getX())+1);
					mLin.add((int) (line3.getX())+1);
					mLin.add((int) (line4.getX())+1);
					mLin.add((int) (line5.getX())+1);
					mLin.add((int) (line6.getX())+1);
					mLin.add((int) (line7.getX())+1);
					// Each week gets a map holding only its days with a non-empty list; getDOMini
					// places those events and addWeekView2Show draws them into that week's frame.
					for (int i = 0; i < mGroups.size(); i++) {
						TreeMap<String, ArrayList<DOEvent>> data = new TreeMap<String, ArrayList<DOEvent>>();
						ArrayList<String> group = mGroups.get(i);
						for (int j = 0; j < group.size(); j++) {
							String str = group.get(j);
							if (mAllDataMap != null && !mAllDataMap.isEmpty()) {
								ArrayList<DOEvent> dayList = mAllDataMap
										.get(str);
								if (dayList != null && !dayList.isEmpty()) {
									data.put(str, dayList);
								}
							}
						}
						FrameLayout layout = mFrameLayouts.get(i);
						 DOMini doMini = mDataHelper.getDOMini(mIsShowAd,data,
								group, mDayNumber,
								mEventHeight, mWid, mLin);
						mDataHelper.addWeekView2Show(mAnimation, layout,
								mTextColor, mTypeface,
								doMini.getPassEvent(), mEventHeight,
								doMini.getMore());

					}
				}
			} else {
				refresh();
			}
		}
	}





	/**
	 * Draws the same way as the true branch of onPostExecute but with no page check, and puts
	 * every day of a week into the map, including days whose list is null.
	 */
	private void refresh() {
		for (int i = 0; i < mFrameLayouts.size(); i++) {
			FrameLayout f = mFrameLayouts.get(i);
			f.removeAllViews();

		}
		ArrayList<Integer> mWid = new ArrayList<Integer>();
		mWid.add(mMonthTV.get(0).getWidth());
		mWid.add(mMonthTV.get(1).getWidth());
		mWid.add(mMonthTV.get(2).getWidth());
		mWid.add(mMonthTV.get(3).getWidth());
		mWid.add(mMonthTV.get(4).getWidth());
		mWid.add(mMonthTV.get(5).getWidth());
		mWid.add(mMonthTV.get(6).getWidth());
		ArrayList<Integer> mLin = new ArrayList<Integer>();
		mLin.add((int) (line1.getX())+1);
		mLin.add((int) (line2.getX())+1);
		mLin.add((int) (line3.getX())+1);
		mLin.add((int) (line4.getX())+1);
		mLin.add((int) (line5.getX())+1);
		mLin.add((int) (line6.getX())+1);
		mLin.add((int) (line7.getX())+1);
		for (int i = 0; i < mGroups.size(); i++) {
			TreeMap<String, ArrayList<DOEvent>> data = new TreeMap<String, ArrayList<DOEvent>>();
			ArrayList<String> group = mGroups.get(i);
			if(group != null && !group.equals("")) {
				for (int j = 0; j < group.size(); j++) {
					String str = group.get(j);
					data.put(str, mAllDataMap.get(str));
				}
			}
			FrameLayout layout = mFrameLayouts.get(i);
			 DOMini doMini = mDataHelper.getDOMini(mIsShowAd,data, group,
					mDayNumber, mEventHeight,
					mWid,mLin);
			mDataHelper.addWeekView2Show(mAnimation, layout,
					mTextColor, mTypeface,
					doMini.getPassEvent(), mEventHeight,
					doMini.getMore());
		}
	}



	/**
	 * Confirmation shown before the first drop of a local event that has dtend 0 and no sync id;
	 * OK runs doDrop, and Cancel undoes the drag visuals.
	 */
	private void showDialog(boolean isDark,final View view, TextView tv, DOEvent d){
		AlertDialog.Builder builder = null;
		if (isDark) {
			// In the dark theme the activity is wrapped in the Holo dialog theme.
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Dialog));
		} else {
			builder = new AlertDialog.Builder(mActivity);
		}
		builder.setTitle(mActivity.getString(R.string.tips_label));
		builder.setMessage(mActivity.getString(R.string.drag_local_message));
		builder.setPositiveButton(
				mActivity.getString(R.string.ok_label),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDrop(view, tv, d);
					}
				});
		builder.setNegativeButton(
				mActivity.getString(R.string.cancel_label),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Shows the hidden strip again on its next frame and clears the drop
						// highlight, keeping the half-alpha tint on today's cell.
						if (tv != null && tv.getVisibility() == View.GONE) {

							tv.post(new Runnable() {

								@Override
								public void run() {
									tv.setVisibility(View.VISIBLE);
								}
							});
						}
						int index = mMonthTV.indexOf(view);
						if(mTodayIndex == index){
							view.setBackgroundColor(mToday_bg);
							view.getBackground().setAlpha(127);
						}else{
							view.setBackgroundResource(0);
						}


					}
				});
		builder.show();
	}


	/**
	 * Moves a dropped event to the target cell's day. The cell index gives row index / 7 and
	 * column index % 7, which select the day key in mGroups; index 16 is row 2, column 2.
	 */
	private void doDrop(View view, TextView tvb,DOEvent d){
		int index = mMonthTV.indexOf(view);
		if(mTodayIndex == index){
			view.setBackgroundColor(mToday_bg);
			view.getBackground().setAlpha(127);
		}else{
			view.setBackgroundResource(0);
		}
		int row = index / 7;
		int line = index % 7;
		newRow = row;
		// 拿到要拖到的事件列表
		ArrayList<DOEvent> list = mAllDataMap.get(mGroups.get(row)
				.get(line));
		// 如果事件列表中包含这个事件，则不移动，只恢复显示
		if (list == null || list.isEmpty() || !list.contains(d)) {
			// The new time keeps the event's time of day and takes year, month and day from the
			// target cell; all-day events are handled in UTC, the rest in the home time zone.
			// Example: a 09:30 event dropped on another cell becomes 09:30 on that cell's day.
			GregorianCalendar temp = mDayNumberList.get(index);
			GregorianCalendar gc;
			if (d.getAllDay() != 0) {
				gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			} else {
				gc = new GregorianCalendar(TimeZone.getTimeZone(sp
						.getString("preferences_home_tz", "")));

			}
			gc.setTimeInMillis(d.getBegin());
			if (temp != null) {
				gc.set(GregorianCalendar.YEAR,
						temp.get(GregorianCalendar.YEAR));
				gc.set(GregorianCalendar.MONTH,
						temp.get(GregorianCalendar.MONTH));
				gc.set(GregorianCalendar.DAY_OF_MONTH,
						temp.get(GregorianCalendar.DAY_OF_MONTH));
			}
			// The event is removed from its old day list before the write starts. If the write
			// reports failure, the handler loads the page again.
			if (mAllDataMap != null
					&& mAllDataMap
					.get(sdf.format(new Date(d.getBegin()))) != null
					&& mAllDataMap.get(sdf.format(new Date(d.getBegin()))).contains(d)) {
				mAllDataMap.get(sdf.format(new Date(d.getBegin()))).remove(d);
			}
			(new HandlerDropThread(mHandler, mActivity, d.getAllDay() != 0,
					d, gc)).start();
		} else if (tvb != null && tvb.getVisibility() == View.GONE) {

			// Dropping onto the day that already holds the event only shows the hidden strip
			// again.
			tvb.post(new Runnable() {

				@Override
				public void run() {
					tvb.setVisibility(View.VISIBLE);
				}
			});
		}
	}


	/**
	 * Drop事件监听监听
	 */
	class MyOnDragListener implements View.OnDragListener {

		/**
		 * One instance is attached to every day cell, so each cell gets the drag events.
		 */
		public MyOnDragListener() {
		}

		@Override
		public boolean onDrag(View view, DragEvent event) {
			// Handles each of the expected events
			DODrop dodrop = (DODrop) event.getLocalState();
			// The local state is a DODrop carrying the event and, when present, its strip view;
			// when there is none, a strip is built with Utils.getTVB.
			DOEvent d = dodrop.getDoe();
			TextView tvb;
			if(dodrop.getTvb() != null){
				tvb = dodrop.getTvb();
			}else{
				tvb = Utils.getTVB(mActivity,d,mTextColor);
			}
			int action = event.getAction();
			switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					// Determines if this View can accept the dragged data
					if (event.getClipDescription().hasMimeType(
							ClipDescription.MIMETYPE_TEXT_PLAIN)) {
						// 获得长按选中日期在mDayNumberList中的下标
						int index = mMonthTV.indexOf(view);
						// Every cell that accepts the drag stores its own row in oldRow; only
						// plain-text clip descriptions are accepted.
						int row = index / 7;
						oldRow = row;
						return true;
					}
					return false;

				// Entering highlights the cell; today's cell uses the today drawable for the theme
				// at half alpha.
				case DragEvent.ACTION_DRAG_ENTERED: {
					int index = mMonthTV.indexOf(view);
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
				// Leaving puts back the cell's resting look.
				case DragEvent.ACTION_DRAG_EXITED: {
					int index = mMonthTV.indexOf(view);
					if (mTodayIndex == index) {
						view.setBackgroundColor(mToday_bg);
						view.getBackground().setAlpha(127);
					} else {
						view.setBackgroundResource(0);
					}
					return true;
				}
				case DragEvent.ACTION_DROP: {
					// An event counts as local only when its account type is set, not empty and
					// not "com.google".
					boolean mIsLocalEvent = false;
					if (d.getAccount_type() != null && !d.getAccount_type().isEmpty()){
						if(d.getAccount_type().equals("com.google"))
						{
							mIsLocalEvent = false;
						}else{
							mIsLocalEvent = true;
						}
					}
					// A local event with dtend 0 and no sync id asks for confirmation on the first
					// such drop; the preference is cleared as soon as the dialog opens, whichever
					// button is pressed, and later drops go straight to doDrop. Every other drop
					// calls doDrop at once.
					if(d.getDtend() == 0 && d.get_sync_id() == null){
						if(!mIsLocalEvent){
							doDrop(view, tvb,d);
						}else{
							if (sp.getBoolean("not_sync_first_local", true)) {
								showDialog(mIsDark,view, tvb,d);
								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean("not_sync_first_local", false);
								editor.commit();
							}else {
								doDrop(view, tvb,d);
							}
						}
					}else{
						doDrop(view, tvb,d);
					}

					// Returning true reports the drop as handled even while the dialog is still
					// open.
					return true;
				}

				case DragEvent.ACTION_DRAG_ENDED: {

					// When the drop did not succeed, the hidden strip is shown again.
					if (!event.getResult() && tvb != null && tvb.getVisibility() == View.GONE) {
						tvb.post(new Runnable() {
							@Override
							public void run() {
								tvb.setVisibility(View.VISIBLE);
							}
						});

					}


					return true;
				}

				default:
					// An unknown action type was received.
					Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
					break;
			}
			return false;
		}
	}

	/**
	 * Sort order: multi-day events come before single-day ones, then all-day events before timed
	 * ones. Two timed events are ordered by begin. Every other pair is equal and returns 0.
	 */
	static Comparator<DOEvent> dayBucketComparator = new Comparator<DOEvent>() {

		@Override
		public int compare(DOEvent lhs, DOEvent rhs) {
			// Example: a three-day event against a timed single-day one returns -1; two single-day
			// all-day events return 0, and Collections.sort is stable, so they keep their list
			// order.
			int i = 0;
			if(lhs.getKuaday().intValue() > 1 && rhs.getKuaday().intValue() <= 1) {i = -1;}
			else if(lhs.getKuaday().intValue() <= 1 && rhs.getKuaday().intValue() > 1) {i = 1;}
			else if((lhs.getAllDay().intValue() == 1) && (rhs.getAllDay().intValue() == 0)) {i = -1;}
			else if((lhs.getAllDay().intValue() == 0) && (rhs.getAllDay().intValue() == 1)) {i = 1;}
			else if((lhs.getAllDay().intValue() == 0) && (rhs.getAllDay().intValue() == 0)) {i = lhs.getBegin().compareTo(rhs.getBegin());}
			return i;
		}
	};

}
