/*
 * Fragment for one page of a custom multi-day calendar view: an all-day row on top and an hourly
 * grid of timed events below, covering mIndex consecutive days from the page's start date.
 * getFragment works out the start date from the pager position. onAttach and onCreate read
 * preferences and sizes and build one midnight calendar per column, then MyTask loads the events
 * off the UI thread and onPostExecute draws them through addAllDayEvents and add24HourEvents. Drag
 * listeners on the header cells and on the hour frame preview a move, and a drop starts a
 * HandlerDropThread whose result reaches mHandler, which reloads the page with MyTask. The day
 * buckets mUpData and mDownData, keyed by yyyy-MM-dd strings in the home time zone, are shared by
 * all these steps and by refresh, which reuses existing views instead of rebuilding them.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DODayData;
import com.obrevio.calenmob.DataObject.DODrop;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOFragmentNeed;
import com.obrevio.calenmob.DataObject.DoWeekData;
import com.obrevio.calenmob.DataObject.UIDOEvent;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.impl.TVBOnLongClickListener;
import com.obrevio.calenmob.utils.DateFormatHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.EventDataDayHelper;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.HandlerDataHelper;
import com.obrevio.calenmob.utils.HandlerDropThread;
import com.obrevio.calenmob.utils.Main2ShowHelper;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmob.utils.TopTitleOfWeekHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmob.utils.WeekHelper;
import com.obrevio.calenmob.view.Currenttimeline;
import com.obrevio.calenmob.view.DayBorderTextView;
import com.obrevio.calenmob.view.NewEventDialog;
import com.obrevio.calenmob.view.TextViewBorder;
import com.obrevio.calenmobfree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeMap;

@SuppressLint("ValidFragment")
public class CustomSubWeekFragment extends Fragment {

	/**
	 * Static, so every page reads the same preferences; getFragment always reloads it, and
	 * onAttach and onCreate load it only while it is still null.
	 */
	private static SharedPreferences sp;
	private Animation mAnimation;
	private Activity mActivity;
	/**
	 * Pixel sizes derived from the screen height in onAttach: an hour row is a twelfth of it and
	 * an all-day event row three eightieths, so a height of 1200 gives 100 and 45.
	 */
	private int mEveryHourHeight, mEventHeight;
	private LinearLayout timeLayout;
	private GregorianCalendar mNowCalendar;
	private SimpleDateFormat sdf;
	private ScrollView mScroll;
	private TextViewBorder mDragTVB;
	private FrameLayout mFrame, weekly_layout,week_frame_layout;
	private int mWidth, mHeight;
	private Typeface mTypeface;
	/**
	 * One calendar per shown column, each at the start of the next day; its size equals mIndex, so
	 * every column index used elsewhere must stay below it.
	 */
	private ArrayList<GregorianCalendar> mWeekGres = new ArrayList<GregorianCalendar>();
	private int mTimeFormat;
	private String timeZone;
	/**
	 * mIndex is the number of day columns; mDragIndex is the position of the dragged view in
	 * mDownView or mUpView, set by the drag listeners and read by refresh.
	 */
	private int mIndex, mDragIndex;
	/**
	 * Events for the all-day row, bucketed by begin date as yyyy-MM-dd in the home time zone.
	 */
	private TreeMap<String, ArrayList<DOEvent>> mUpData = new TreeMap<String, ArrayList<DOEvent>>();
	/**
	 * Timed events for the hour grid, bucketed the same way.
	 */
	private TreeMap<String, ArrayList<DOEvent>> mDownData = new TreeMap<String, ArrayList<DOEvent>>();
	/**
	 * Date keys of the shown columns in column order, used to look up mUpData.
	 */
	private ArrayList<String> mGroup = new ArrayList<String>();
	private ArrayList<TextView> mUpTVs = new ArrayList<TextView>();
	private ArrayList<View> mUpLineViews = new ArrayList<View>();
	private ArrayList<TextViewBorder> mDownView = new ArrayList<TextViewBorder>(); // 24小时的
	/**
	 * Preview views added during a drag; each new preview first removes all earlier ones from its
	 * layout.
	 */
	private ArrayList<TextViewBorder> mDragTVBList = new ArrayList<TextViewBorder>();
	/**
	 * When false, refresh leaves the all-day row untouched; a drop of a grid event clears it, and
	 * doUpDrop and a full MyTask reload set it again.
	 */
	private boolean mIsUpdateUp = true;
	private ArrayList<TextViewBorder> mUpView = new ArrayList<TextViewBorder>(); // 全天的
	/**
	 * Per column, the timed events with their computed rectangles; index j here matches index j of
	 * mMap and mWeekGres.
	 */
	private ArrayList<ArrayList<UIDOEvent>> mDownList = new ArrayList<ArrayList<UIDOEvent>>();
	/**
	 * All timed events on the page, flattened over the columns; refresh compares its size with
	 * mDownView to tell which way a dragged view moved.
	 */
	private ArrayList<DOEvent> mDownListSum = new ArrayList<DOEvent>();
	/**
	 * Per column map from EventDataDayHelper keyed by event type; its value decides whether an
	 * event box gets text.
	 */
	private ArrayList<HashMap<Integer, Integer>> mMap = new ArrayList<HashMap<Integer, Integer>>();
	/**
	 * Visible hour range from preferences; timeCount rows are drawn, so 7 to 22 gives 15.
	 */
	private int dayStart, dayEnd, timeCount;
	private int mToday_bg, mMonthLine, mTextColor, mMain_bg,
			mLongClickColor;
	private float touchX, touchY; // 点击屏幕的坐标
	private HandlerDataHelper mDataHelper;
	private TextView mLongClickTV;
	private View line1, line2;
	private Resources mResources;
	private int currentPosition;
    private int mCurrentLineColor;
	/**
	 * Set by doDownDrop so that the next MyTask may patch the buckets locally; cleared once that
	 * patch branch has run.
	 */
	private boolean isDown;
	private Currenttimeline mCurrentTimeLine;
	/**
	 * Earliest begin hour of the shown timed events, used to scroll the grid.
	 */
	private int mEarliestHour;
	private boolean mIsDark;
	/**
	 * The last started load task; onDestroy cancels it.
	 */
	private MyTask task;
	/**
	 * Ticker for the current-time line, started only when today is among the shown dates.
	 */
	private TimeThread mTimeThread;
	/**
	 * Set by doUpDrop; while true, MyTask skips the local patch and reloads everything, and that
	 * reload clears it.
	 */
	private boolean isUp;
	/**
	 * Filled from a successful drop message in mHandler: the event before and after the move, and
	 * its new id, which stays -1 until then and is reset after MyTask uses it.
	 */
	private DOEvent oldDoEvent = null;
	private DOEvent newDoEvent = null;
	private Long newEventId = -1L;
	
	/**
	 * Builds a page whose first date is today in the home time zone, moved by (position - 1500)
	 * times the column count; with 3 columns, position 1502 starts six days ahead and 1499 three
	 * days back. The start calendar, the size object and the position go into the arguments, which
	 * onAttach and onCreate read.
	 */
	public static Fragment getFragment(Activity context, int position,
			DOFragmentNeed fragmentNeed) {
		CustomSubWeekFragment subFragment;
		String name = context.getPackageName();
		sp = context.getSharedPreferences(name + "_preferences",
				Context.MODE_MULTI_PROCESS);
		GregorianCalendar temp = new GregorianCalendar(
				TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		temp.setFirstDayOfWeek(WeekHelper
				.getFirstDayOfWeek2Compute(sp.getString(
						"preferences_week_starts", "")));
		int index = Main2ShowHelper.getCustomViewIndex(Integer.parseInt(sp
				.getString("preferences_custom_view", "6")));
		temp.add(GregorianCalendar.DAY_OF_MONTH, (position - 1500) * index);
		subFragment = new CustomSubWeekFragment();
		Bundle args = new Bundle();
		args.putSerializable("dof", fragmentNeed);
		args.putSerializable("calen", temp);
		args.putSerializable("position", position);
		subFragment.setArguments(args);
		return subFragment;
	}

	/**
	 * Reads the theme, time zone, visible hours and sizes before any view is made; onCreate and
	 * onCreateView rely on every field set here, including the column count, which comes from the
	 * same preference getFragment used.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		if (mActivity == null) {
			mActivity = activity;
		}
		mResources = mActivity.getResources();
		if (sp == null) {
			String name = mActivity.getPackageName();
			sp = mActivity.getSharedPreferences(name + "_preferences",
					Context.MODE_MULTI_PROCESS);
		}
		// Theme value "1" selects the dark color set below.
		mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
		timeZone = sp.getString("preferences_home_tz", "");
		dayStart = Integer.parseInt(sp.getString("preferences_day_starts", "0"));
		dayEnd = Integer.parseInt(sp.getString("preferences_day_ends", "24"));
		// With the default preferences this gives 24 hour rows.
		timeCount = dayEnd - dayStart;
		if (mIsDark) {
			mTextColor = mResources.getColor(R.color.main_text_color_dark);
			mToday_bg = mResources.getColor(R.color.today_bg_dark);
			mMonthLine = mResources.getColor(R.color.month_line_dark);
			mMain_bg = mResources.getColor(R.color.main_bg_dark);
			mCurrentLineColor = mResources.getColor(R.color.nav_selected_tv_color);
			mLongClickColor = mResources.getColor(R.color.long_click_dark);
		} else {
			mTextColor = mResources.getColor(R.color.day_left_time);
			mToday_bg = mResources.getColor(R.color.today_bg);
			mMonthLine = mResources.getColor(R.color.month_line);
			mMain_bg = Color.WHITE;
			mCurrentLineColor = mResources.getColor(R.color.nav_tv_color);
			mLongClickColor = mResources.getColor(R.color.drag_bg_light);
		}
		currentPosition = (Integer) getArguments().getSerializable("position");
		DOFragmentNeed d = (DOFragmentNeed) getArguments().getSerializable(
				"dof");
		mTypeface = Typeface.createFromAsset(mActivity.getAssets(),
				"roboto-regular.ttf");

		mWidth = d.getWidth();
		mHeight = d.getHeight();
		mNowCalendar = (GregorianCalendar) getArguments().getSerializable(
				"calen");
		mTimeFormat = DateFormatHelper.findTimeFormatBySettings(mActivity);
		mEventHeight = (int) (3f * d.getHeight() / 80);
		mEveryHourHeight = mHeight / 12;
		mIndex = Main2ShowHelper.getCustomViewIndex(Integer.parseInt(sp
				.getString("preferences_custom_view", "6")));
		mDataHelper = new HandlerDataHelper(mActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));

		if (sp == null) {
			String name = mActivity.getPackageName();
			sp = mActivity.getSharedPreferences(name + "_preferences",
					Context.MODE_MULTI_PROCESS);
		}
		timeZone = sp.getString("preferences_home_tz", "");
		// The argument calendar is cloned so it stays unchanged. Its time is set to midnight plus
		// one millisecond, and each column below gets its own clone, one day apart.
		GregorianCalendar gc = (GregorianCalendar) mNowCalendar.clone();
		gc.set(Calendar.HOUR, 0);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 1);
		for (int i = 0; i < mIndex; i++) { // 提前算出每一列对应日期的GC
			GregorianCalendar temp = (GregorianCalendar) gc.clone();
			mWeekGres.add(temp);
			gc.add(Calendar.DAY_OF_MONTH, 1);
		}
		// First load; its result of true makes onPostExecute rebuild all views.
		task = new MyTask();
		task.execute(true);
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		if(task != null){
			// Cancelling keeps a pending load from drawing into a destroyed fragment.
			task.cancel(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The interrupt makes TimeThread return from its sleep, so ticks stop once the view is
		// gone.
		if (mTimeThread != null) {
			mTimeThread.interrupt();
		}
	}

	/**
	 * Inflates one of two layouts, colors and sizes the seven fixed header cells, hour cells and
	 * separators, and shows the first mIndex of them. It then fills the time column and hooks the
	 * touch and drag listeners onto the hour frame.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mLongClickTV = new TextView(mActivity);
		mLongClickTV.setBackgroundColor(mLongClickColor);
		mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
		View v;
		String mIsPro = getString(R.string.is_pro_label);
		boolean mIsIAP = sp.getBoolean("google_iap", false);
		boolean mIsShowAd;
		// The _free layout is used only when no purchase flag is stored, the is_pro label is not
		// "1", and open_app_key has passed 10.
		if( mIsIAP == false && mIsPro.equals("1") == false && sp.getInt("open_app_key", 0) > 10){   //通过Google Play 购买的用户不再显示广告
			mIsShowAd = true;
		}else{
			mIsShowAd = false;
		}
		if(mIsShowAd){
			v = inflater.inflate(R.layout.fragment_sub_custom_week_free, container,
					false);
		}else{
			v = inflater.inflate(R.layout.fragment_sub_custom_week, container,
					false);
		}
		
		View split_line = v.findViewById(R.id.split_line);
		split_line.setBackgroundColor(mMonthLine);
		line1 = v.findViewById(R.id.line1);
		line2 = v.findViewById(R.id.line2);
		line1.setBackgroundColor(mMonthLine);
		line2.setBackgroundColor(mMonthLine);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		// Today's key, in the same yyyy-MM-dd form and zone as mGroup, so the contains check below
		// compares like with like.
		String today = sdf.format(new GregorianCalendar(TimeZone
				.getTimeZone(timeZone)).getTime());
		LinearLayout mWeek_Layout = (LinearLayout) v
				.findViewById(R.id.week_layout);
		View mWeeksView = LayoutInflater.from(mActivity).inflate(
				R.layout.weeks_layout_ofweek, null);
		mWeek_Layout.addView(mWeeksView);
		ViewGroup.LayoutParams week_params = mWeek_Layout.getLayoutParams();
		// Day columns take ten elevenths of the width; the remaining eleventh is the time column,
		// which is the width initViewHeight receives.
		week_params.width = mWidth * 10 / 11;

		LinearLayout weeksLayout = (LinearLayout) mWeeksView
				.findViewById(R.id.weeks_layout);
		weeksLayout.setBackgroundColor(mMain_bg);

		TopTitleOfWeekHelper.initWeeksOfWeek(mIndex, mActivity, mWeekGres,
				mWeeksView, mTypeface, mWidth * 10 / 11);
		mScroll = (ScrollView) v.findViewById(R.id.MyScroll);
		timeLayout = (LinearLayout) v.findViewById(R.id.time_layout);
		mFrame = (FrameLayout) v.findViewById(R.id.MyFrame);
		TextView d1 = (TextView) v.findViewById(R.id.day1);
		TextView d2 = (TextView) v.findViewById(R.id.day2);
		TextView d3 = (TextView) v.findViewById(R.id.day3);
		TextView d4 = (TextView) v.findViewById(R.id.day4);
		TextView d5 = (TextView) v.findViewById(R.id.day5);
		TextView d6 = (TextView) v.findViewById(R.id.day6);
		TextView d7 = (TextView) v.findViewById(R.id.day7);
		// Cleared first so a recreated view does not keep old cells; the order d1 to d7 is the
		// column order that mUpTVs.indexOf relies on in MyUpDragListener.
		if (mUpTVs != null) {
			mUpTVs.clear();
		}
		mUpTVs.add(d1);
		mUpTVs.add(d2);
		mUpTVs.add(d3);
		mUpTVs.add(d4);
		mUpTVs.add(d5);
		mUpTVs.add(d6);
		mUpTVs.add(d7);

		View l1 = v.findViewById(R.id.Weekline1);
		View l2 = v.findViewById(R.id.Weekline2);
		View l3 = v.findViewById(R.id.Weekline3);
		View l4 = v.findViewById(R.id.Weekline4);
		View l5 = v.findViewById(R.id.Weekline5);
		View l6 = v.findViewById(R.id.Weekline6);
		View l7 = v.findViewById(R.id.Weekline7);

		if (mUpLineViews != null) {
			mUpLineViews.clear();
		}

		mUpLineViews.add(l1);
		mUpLineViews.add(l2);
		mUpLineViews.add(l3);
		mUpLineViews.add(l4);
		mUpLineViews.add(l5);
		mUpLineViews.add(l6);
		mUpLineViews.add(l7);

		TextView h1 = (TextView) v.findViewById(R.id.hourday1);
		TextView h2 = (TextView) v.findViewById(R.id.hourday2);
		TextView h3 = (TextView) v.findViewById(R.id.hourday3);
		TextView h4 = (TextView) v.findViewById(R.id.hourday4);
		TextView h5 = (TextView) v.findViewById(R.id.hourday5);
		TextView h6 = (TextView) v.findViewById(R.id.hourday6);
		TextView h7 = (TextView) v.findViewById(R.id.hourday7);
		ArrayList<TextView> downTVs = new ArrayList<TextView>();
		downTVs.add(h1);
		downTVs.add(h2);
		downTVs.add(h3);
		downTVs.add(h4);
		downTVs.add(h5);
		downTVs.add(h6);
		downTVs.add(h7);

		for (TextView tv : mUpTVs) {
			tv.setBackgroundColor(mMain_bg);
			// Each header cell gets its own listener instance, so each keeps its own drop
			// calendar.
			tv.setOnDragListener(new MyUpDragListener());
		}

		for (TextView tv : downTVs) {
			tv.setBackgroundColor(mMain_bg);
		}

		initViewHeight(v, mWidth / 11, mEveryHourHeight);

		weekly_layout = (FrameLayout) v.findViewById(R.id.AllDayFrame);
		week_frame_layout = (FrameLayout) v.findViewById(R.id.week_frame_layout);
		
		// Room for one all-day row at first; addAllDayEvents makes it taller when more rows are
		// needed.
		weekly_layout.getLayoutParams().height =  mEventHeight + 4 + Utils.dp2px(mActivity, 2);

		View cl1 = v.findViewById(R.id.custLine1);
		View cl2 = v.findViewById(R.id.custLine2);
		View cl3 = v.findViewById(R.id.custLine3);
		View cl4 = v.findViewById(R.id.custLine4);
		View cl5 = v.findViewById(R.id.custLine5);
		View cl6 = v.findViewById(R.id.custLine6);
		View cl7 = v.findViewById(R.id.custLine7);

		ArrayList<View> customsLines = new ArrayList<View>();
		customsLines.add(cl1);
		customsLines.add(cl2);
		customsLines.add(cl3);
		customsLines.add(cl4);
		customsLines.add(cl5);
		customsLines.add(cl6);
		customsLines.add(cl7);
		
		//默认先隐藏7个
		for(int i =0; i<7;i++){
			TextView downTv = downTVs.get(i);
			View customLine = customsLines.get(i);
			downTv.setVisibility(View.GONE);
			customLine.setVisibility(View.GONE);
		}
		
		//按照个数将其显示出来
		for (int i = 0; i < mIndex; i++) {
			GregorianCalendar temp = mWeekGres.get(i);
			mGroup.add(sdf.format(temp.getTime()));
			TextView upTv = mUpTVs.get(i);
			View line = mUpLineViews.get(i);
			TextView downTv = downTVs.get(i);
			View customLine = customsLines.get(i);
			customLine.setBackgroundColor(mMonthLine);
			upTv.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			downTv.setVisibility(View.VISIBLE);
			customLine.setVisibility(View.VISIBLE);
			
		}
		// When any shown day is today, the first header and hour cells are tinted and the ticker
		// for the current-time line starts.
		if (mGroup.contains(today)) {
			TextView upTv = mUpTVs.get(0);
			TextView downTv = downTVs.get(0);
			upTv.setBackgroundColor(mToday_bg);
			upTv.getBackground().setAlpha(127);
			downTv.setBackgroundColor(mToday_bg);
			downTv.getBackground().setAlpha(127);
			mTimeThread = new TimeThread();
			mTimeThread.start();
		}
		TextView mWeeklyTV = (TextView) v.findViewById(R.id.weekly);
		ViewGroup.LayoutParams split_params = mWeeklyTV.getLayoutParams();
		split_params.width = mWidth / 11;
		// The label is W plus the week of year of the first column, for example W23.
		mWeeklyTV.setText("W" + mWeekGres.get(0).get(Calendar.WEEK_OF_YEAR));
		mWeeklyTV.setTypeface(mTypeface);
		mWeeklyTV.setTextColor(mTextColor);
		mWeeklyTV.setBackgroundColor(mMain_bg);
		
		// Only records the last touch point and returns false, so the frame's long click still
		// fires and can read touchX and touchY.
		mFrame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				touchX = motionEvent.getX();
				touchY = motionEvent.getY();
				return false;
			}
		});
		mFrame.setOnDragListener(new MyDownDragListener());
		return v;
	}

	/**
	 * Returns the day of month of column temp. Values 0 to 6 read that column and must be below
	 * mIndex, since mWeekGres holds mIndex entries; any other value falls back to column 0.
	 */
	public int getClickDay(int temp) {

		int mDay;
		switch (temp) {
		case 0:
			mDay = mWeekGres.get(0).get(Calendar.DAY_OF_MONTH);
			break;
		case 1:
			mDay = mWeekGres.get(1).get(Calendar.DAY_OF_MONTH);
			break;
		case 2:
			mDay = mWeekGres.get(2).get(Calendar.DAY_OF_MONTH);
			break;
		case 3:
			mDay = mWeekGres.get(3).get(Calendar.DAY_OF_MONTH);
			break;
		case 4:
			mDay = mWeekGres.get(4).get(Calendar.DAY_OF_MONTH);
			break;
		case 5:
			mDay = mWeekGres.get(5).get(Calendar.DAY_OF_MONTH);
			break;
		case 6:
			mDay = mWeekGres.get(6).get(Calendar.DAY_OF_MONTH);
			break;
		default:
			mDay = mWeekGres.get(0).get(Calendar.DAY_OF_MONTH);
			break;
		}
		return mDay;
	}

	/**
	 * Same column rule as getClickDay; returns the zero-based Calendar month.
	 */
	public int getClickMonth(int temp) {

		int mMonth;
		switch (temp) {
		case 0:
			mMonth = mWeekGres.get(0).get(Calendar.MONTH);
			break;
		case 1:
			mMonth = mWeekGres.get(1).get(Calendar.MONTH);
			break;
		case 2:
			mMonth = mWeekGres.get(2).get(Calendar.MONTH);
			break;
		case 3:
			mMonth = mWeekGres.get(3).get(Calendar.MONTH);
			break;
		case 4:
			mMonth = mWeekGres.get(4).get(Calendar.MONTH);
			break;
		case 5:
			mMonth = mWeekGres.get(5).get(Calendar.MONTH);
			break;
		case 6:
			mMonth = mWeekGres.get(6).get(Calendar.MONTH);
			break;
		default:
			mMonth = mWeekGres.get(0).get(Calendar.MONTH);
			break;
		}
		return mMonth;
	}

	/**
	 * Same column rule as getClickDay; returns the year.
	 */
	public int getClickYear(int temp) {

		int mYear;
		switch (temp) {
		case 0:
			mYear = mWeekGres.get(0).get(Calendar.YEAR);
			break;
		case 1:
			mYear = mWeekGres.get(1).get(Calendar.YEAR);
			break;
		case 2:
			mYear = mWeekGres.get(2).get(Calendar.YEAR);
			break;
		case 3:
			mYear = mWeekGres.get(3).get(Calendar.YEAR);
			break;
		case 4:
			mYear = mWeekGres.get(4).get(Calendar.YEAR);
			break;
		case 5:
			mYear = mWeekGres.get(5).get(Calendar.YEAR);
			break;
		case 6:
			mYear = mWeekGres.get(6).get(Calendar.YEAR);
			break;
		default:
			mYear = mWeekGres.get(0).get(Calendar.YEAR);
			break;
		}
		return mYear;
	}

	/**
	 * Adds a box to mFrame for each timed event of one day and then replaces the frame's
	 * long-click handler. Rects are laid out from midnight, so each top is shifted up by dayStart
	 * rows: with dayStart 7 and 100 px rows, an event at 9:00 with top 900 lands at y 200. Because
	 * the handler is replaced on every call, the one left after onPostExecute's loop comes from
	 * the last column.
	 */
	public void add24HourEvents(HashMap<Integer, Integer> map,
			final ArrayList<UIDOEvent> list, final GregorianCalendar dayCalendar) {

		float firstHeight = dayStart * mEveryHourHeight;
		if (list != null && !list.isEmpty()) {
			for (final UIDOEvent d : list) {
				TextViewBorder tvb = Utils.getTVB(mActivity, d.d, mTextColor);
				mDownView.add(tvb);
				tvb.setTag("CustomWeekSubFragment");
				// Text is set only when the map value for the event's type is at most 1, is 2 with
				// fewer than four columns, or is at most 3 with fewer than three columns; with 5
				// columns and a value of 2, the box stays empty.
				if ((map.get(d.d.getType())).intValue() <= 1
						|| ((map.get(d.d.getType())).intValue() == 2 && mIndex < 4)
						|| ((map.get(d.d.getType())).intValue() <= 3 && mIndex < 3)) {
					String title;
					if (d.d.getTitle() != null && !(d.d.getTitle().equals(""))) {
						title = d.d.getTitle();
					} else {
						title = mActivity.getString(R.string.no_title_label);
					}
					String beginTime = FormatDateTime2Show.time2Show(mActivity,
							d.d.getBegin());
					String time = beginTime + "\n" + title;
					SpannableString spanString = new SpannableString(time);
					StyleSpan span = new StyleSpan(Typeface.BOLD);
					// Only the begin time, before the line break, is bold.
					int index = time.indexOf("\n");
					spanString.setSpan(span, 0, index,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvb.setText(spanString);
					tvb.setPadding(10, 5, 0, 0);
					tvb.setGravity(Gravity.START);
				}
				tvb.setTypeface(mTypeface);
				tvb.setTextSize(11);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						d.getRect().width(), d.getRect().height());
				tvb.setLayoutParams(params);
				tvb.setX(d.getRect().left);
				tvb.setY(d.getRect().top - firstHeight);
				tvb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						EventInfoDialogFragment dialog = new EventInfoDialogFragment();
						Bundle args = new Bundle();
						args.putSerializable("doe", d.d);
						dialog.setArguments(args);
						dialog.show(mActivity.getFragmentManager(), "");
					}

				});
				tvb.setOnLongClickListener(new TVBOnLongClickListener(
						mActivity, d.d, true));
				tvb.startAnimation(mAnimation);
				mFrame.addView(tvb);
			}
		}
		mFrame.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				try {
					float xPosition = touchX;
					float yPosition = touchY;
					// Column and row come from the last touch. With width 1100 and 5 columns, each
					// column is 1000/5 = 200 px, so x 450 is column 2; with 100 px rows and
					// dayStart 7, y 250 is row 2, which is hour 9.
					int xTemp = (int) (xPosition / (mWidth * 10 / 11 / mIndex));
					int yTemp = (int) (yPosition / mEveryHourHeight);
					int clickHour = yTemp + dayStart;
					int clickDay = getClickDay(xTemp);
					int clickMonth = getClickMonth(xTemp);
					int clickYear = getClickYear(xTemp);
					int newWidth = mWidth * 10 / 11 / mIndex;
					int newHeigh = mEveryHourHeight;
					FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
							newWidth, newHeigh);
					mLongClickTV.setLayoutParams(newParams);
					mLongClickTV.setX(xTemp * newWidth);
					mLongClickTV.setY(mEveryHourHeight * yTemp);
					mLongClickTV.setBackgroundColor(mResources
							.getColor(R.color.drag_bg_light)); // 点击后的样式
					GregorianCalendar mClickCalendar = (GregorianCalendar) dayCalendar
							.clone(); // 每一天带时分秒的GC
					// The cloned day calendar takes the column's date and the row's hour; the
					// half-hour checks below set the minutes.
					mClickCalendar.set(GregorianCalendar.YEAR, clickYear);
					mClickCalendar.set(GregorianCalendar.MONTH, clickMonth);
					mClickCalendar.set(GregorianCalendar.DAY_OF_MONTH,
							clickDay);
					mClickCalendar.set(GregorianCalendar.HOUR_OF_DAY,
							clickHour);
					// The upper half of a row snaps to :00 and the lower half to :30; y 250 is
					// exactly 200 + 50, so it takes the second branch and gives 9:30. A touch
					// exactly on a row line matches neither range, so the minute stays as cloned.
					if (yPosition > mEveryHourHeight * yTemp
							&& yPosition < mEveryHourHeight * yTemp
									+ mEveryHourHeight / 2) {
						mLongClickTV.setY(mEveryHourHeight * yTemp + 2); // 设置之前创建点击效果的y
						mClickCalendar.set(GregorianCalendar.MINUTE, 0);
						mClickCalendar.set(GregorianCalendar.SECOND, 0);
						mClickCalendar.set(GregorianCalendar.MILLISECOND,
								0);
					}
					if (yPosition >= mEveryHourHeight * yTemp
							+ mEveryHourHeight / 2
							&& yPosition < (yTemp + 1) * mEveryHourHeight) {
						mLongClickTV.setY(mEveryHourHeight * yTemp + 2
								+ mEveryHourHeight / 2);
						mClickCalendar.set(GregorianCalendar.MINUTE, 30);
						mClickCalendar.set(GregorianCalendar.SECOND, 0);
						mClickCalendar.set(GregorianCalendar.MILLISECOND,
								0);
					}

					// The same TextView is reused each time; it is removed 200 ms after being
					// added so that the next long click can add it again.
					mFrame.addView(mLongClickTV);
					mLongClickTV.postDelayed(new Runnable() {

						@Override
						public void run() {

							mFrame.removeView(mLongClickTV);
						}
					}, 200);
					// 弹出creat new event 对话框
					if (Utils.getCalenState(mActivity)) {
						new NewEventDialog(mActivity, mClickCalendar)
								.show();
					}
				} catch (Exception e) {
					// Any exception is printed and ignored; the handler returns false either way.
					e.printStackTrace();
				}

				return false;
			}
		});
	}

	/**
	 * Fills the time column with one w by h label per visible hour, and sets the time column and
	 * the hour frame to timeCount rows plus 1 dp. It also adds one DayBorderTextView per hour to
	 * HoursLayout as the grid rows.
	 */
	private void initViewHeight(View v, int w, int h) {

		for (int j = 0; j < timeCount; j++) {
			TextView tv = new TextView(mActivity);
			if (mTimeFormat == 0) {
				// In 12-hour format, hours up to 11 get "AM" (0 is "12AM"), 12 is "12PM", and later
				// hours lose 12: 13 shows "1PM".
				if (dayStart + j <= 12) {
					if (dayStart + j == 12) {
						tv.setText("12PM");
					} else {
						tv.setText((dayStart + j == 0 ? 12 : dayStart + j) + "AM");
					}
				} else {
					tv.setText((dayStart + j - 12) + "PM");
				}
			} else {
				// 24-hour labels read like 7:00 or 13:00.
				tv.setText((dayStart + j) + ":00");
			}
			FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(w, h);
			tv.setLayoutParams(l);
			tv.setTextColor(mTextColor);
			tv.setGravity(Gravity.RIGHT);
			tv.setTextSize(9);
			tv.setBackgroundColor(mMain_bg);
			tv.setTypeface(mTypeface);
			timeLayout.addView(tv);
		}
		// With 15 hours of 100 px each, both views become 1500 px plus 1 dp.
		timeLayout.getLayoutParams().height = mEveryHourHeight * timeCount
				+ Utils.dp2px(mActivity, 1);
		timeLayout.requestLayout();
		mFrame.getLayoutParams().height = mEveryHourHeight * timeCount
				+ Utils.dp2px(mActivity, 1);
		mFrame.requestLayout();

		LinearLayout hoursLayout = (LinearLayout) v
				.findViewById(R.id.HoursLayout);
		for (int i = 0; i < timeCount; i++) {
			DayBorderTextView tv = new DayBorderTextView(mActivity,
					mWidth, mHeight, 0, mMonthLine);
			tv.setHeight(h);
			hoursLayout.addView(tv);
		}
	}
	
	/**
	 * Starts the background move into the all-day row for calendar gc; a null gc means no target
	 * cell was set, so the views are only restored. isUp makes the next MyTask do a full reload
	 * instead of a local patch.
	 */
	private void doUpDrop(GregorianCalendar gc, DOEvent d){
		if (gc != null) {
			mIsUpdateUp = true;
			isUp = true;
			new HandlerDropThread(mHandler, mActivity, true, d, gc)
					.start();
		} else {
			refresh();
		}
	}
	
	/**
	 * The event is taken out of its begin-day bucket, timed bucket first and all-day bucket
	 * otherwise, before the move thread starts; a null gc only restores the views.
	 */
	private void doDownDrop(GregorianCalendar gc, DOEvent d){
		if(gc != null) {
			isDown = true;
			if(mDownData != null  && mDownData.get(sdf.format(new Date(d.getBegin()))) != null && mDownData.get(sdf.format(new Date(d.getBegin()))).contains(d)) {
				mDownData.get(sdf.format(new Date(d.getBegin()))).remove(d);
			} else if(mUpData != null && mUpData.get(sdf.format(new Date(d.getBegin()))) != null && mUpData.get(sdf.format(new Date(d.getBegin()))).contains(d)) {
				mUpData.get(sdf.format(new Date(d.getBegin()))).remove(d);
			}
			new HandlerDropThread(mHandler, mActivity, false, d, gc)
					.start();
		} else {
			refresh();
		}
	}
	
	
	/**
	 * Asks before moving a local, unsynced event. OK runs doUpDrop or doDownDrop depending on
	 * is2Allday, and Cancel calls refresh to redraw the views as they were.
	 */
	private void showDialog(final boolean is2Allday, boolean isDark, final GregorianCalendar gc, final TextView tv, final DOEvent d){
		AlertDialog.Builder builder;
		if (isDark) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(mActivity,
							android.R.style.Theme_Holo_Dialog));
		} else {
			builder = new AlertDialog.Builder(mActivity);
		}
		builder.setTitle(mActivity.getString(R.string.tips_label));
		builder.setMessage(mActivity.getString(R.string.drag_local_message));

		builder.setPositiveButton(mActivity.getString(R.string.ok_label),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(is2Allday){
							doUpDrop(gc, d);
						}else{
							doDownDrop(gc, d);
						}
						
					}
				});
		// 取消拖动视图
		builder.setNegativeButton(
				mActivity.getString(R.string.cancel_label),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						refresh();
					}
				});

		builder.show();
	}

//	拖动屏幕
	class MyDownDragListener implements View.OnDragListener{
		
		/**
		 * Drag listener for the hour frame: location events move a preview box snapped to half
		 * hours, and a drop hands the target calendar gc to doDownDrop. Near an edge, each
		 * location event scrolls by this 8 dp step.
		 */
		private int ScrollByY = Utils.dp2px(mActivity, 8);
       private GregorianCalendar gc;
       float x,y;
	   /**
	    * temp is reused and updated on every location event; gc holds a snapshot of it from the
	    * last location, and that snapshot is what a drop uses.
	    */
	   GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
	   /**
	    * Scratch calendar for reading the dragged event's begin minute.
	    */
	   GregorianCalendar beginGre = new GregorianCalendar(TimeZone.getTimeZone(timeZone));

	   public MyDownDragListener() {
	   }

	       @Override
	       public boolean onDrag(View view, DragEvent event) {
	         x = event.getX();
	         y = event.getY();
	         DODrop dodrop = (DODrop)event.getLocalState();
	         TextView tv = dodrop.getTvb();
			 // Position of the dragged view, looked up in mDownView first and then in mUpView; it
			 // is -1 if the view is in neither.
			 mDragIndex = (mDownView.indexOf(tv) == -1) ? mUpView.indexOf(tv) : mDownView.indexOf(tv);
	         DOEvent d = dodrop.getDoe();
	         boolean result = true;
	         int action = event.getAction();
	         switch (action) {
	           case DragEvent.ACTION_DRAG_STARTED:
	               // Only drags whose clip carries plain text are accepted.
	               result = event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
	               break;
	           case DragEvent.ACTION_DRAG_ENTERED:
	               
	               break;
	           case DragEvent.ACTION_DRAG_LOCATION:
	        	   scroll2WhenLocation(y, ScrollByY, d);
		        	 // Same column and row split as the long click; the row here counts from the
		        	 // top of the frame, and dayStart is added when the hour is set.
		        	 int xTemp = (int) (x / (mWidth * 10 / 11/ mIndex));
			         int yTemp = (int) (y / mEveryHourHeight);// 因为是点击所以算的是哪一行，0为第一行；
			         int clickHour = yTemp;
			         
			         final int clickDay = getClickDay(xTemp);
			         final int clickMonth = getClickMonth(xTemp);
			         final int clickYear = getClickYear(xTemp);
			         mDragTVB = Utils.getTVB(mActivity, d, mTextColor);
			         mDragTVB.setPadding(10, 5, 0, 0);
			   	     mDragTVB.setGravity(Gravity.START);
			   	     mDragTVB.setTypeface(mTypeface);
			   	     mDragTVB.setTextSize(12);
			   	     int newWidth = mWidth * 10 / 11/ mIndex;
			   	     int newHeigh = mEveryHourHeight;
			   	     int txtHEIGHT;
			   	     float tvY = 0 ;
			   	   temp.set(GregorianCalendar.YEAR, clickYear);
				   temp.set(GregorianCalendar.MONTH, clickMonth);
				   temp.set(GregorianCalendar.DAY_OF_MONTH, clickDay);
				   temp.set(GregorianCalendar.HOUR_OF_DAY, dayStart + clickHour);
				 
			   	 // All-day events are previewed as one full hour row, snapped to the top or middle
			   	 // of the row at minute 0 or 30.
			   	 if(d.getAllDay() != 0 ){
			   		txtHEIGHT = mEveryHourHeight;
			   		 if (y > yTemp * newHeigh
										&& y < (yTemp * newHeigh + newHeigh
												/ 2)) {
									tvY = yTemp * newHeigh + 2;
									 temp.set(GregorianCalendar.MINUTE, 0);
									 temp.set(GregorianCalendar.SECOND, 0);
									 temp.set(GregorianCalendar.MILLISECOND, 0);
								}
								if (y >= yTemp * newHeigh + newHeigh / 2
										&& y < (yTemp + 1) * newHeigh) {
									tvY = yTemp * newHeigh + 2 + newHeigh / 2;
									 temp.set(GregorianCalendar.MINUTE, 30);
									 temp.set(GregorianCalendar.SECOND, 0);
									 temp.set(GregorianCalendar.MILLISECOND, 0);
								}
			   	 }else{
						// Timed events keep their length and their begin minute. A 45-minute event
						// that began at :15, dragged into the lower half of row 2 with 100 px
						// rows, is 75 px high, starts at minute 45, and sits at y 200 + 45 * 100 /
						// 60 = 275. Events of 30 minutes or less are drawn half a row high.
						float yyTemp = y;
						beginGre.setTimeInMillis(d.getBegin());
						int beginTimeMin = beginGre.get(GregorianCalendar.MINUTE);
						int beginTimeHour = clickHour;
						long beginTimeInMillis = d.getBegin();
						long diffMinutes = (d.getEnd() - beginTimeInMillis) /60000;
						txtHEIGHT = (int) ((float) diffMinutes * mEveryHourHeight / 60f);
						if (diffMinutes <= 30) {
							txtHEIGHT = mEveryHourHeight / 2;
						}
						float findYValue = mEveryHourHeight / 60f;
						if (yyTemp > yTemp * newHeigh
								&& yyTemp < (yTemp * newHeigh + newHeigh / 2)) {
							temp.set(GregorianCalendar.MINUTE,
									beginTimeMin);
							temp.set(GregorianCalendar.SECOND, 0);
							temp.set(GregorianCalendar.MILLISECOND,
									0);
							tvY = mEveryHourHeight
									* beginTimeHour + beginTimeMin
									* findYValue;
						}
						if (yyTemp >= yTemp * newHeigh + newHeigh / 2
								&& yyTemp < (yTemp + 1) * newHeigh) {
							// With a begin minute of 30 or more, the sum passes 59; the lenient
							// calendar carries the overflow, so a begin minute of 40 gives :10 of
							// the next hour.
							temp.set(GregorianCalendar.MINUTE, 30
									+ beginTimeMin);
							temp.set(GregorianCalendar.SECOND, 0);
							temp.set(GregorianCalendar.MILLISECOND, 0);
							tvY = mEveryHourHeight
									* beginTimeHour
									+ (30 + beginTimeMin)
									* findYValue;
						}
			   	 }
			   	 
			   	 // The preview is 4 px shorter than its slot.
			   	 FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(newWidth, txtHEIGHT - 4);
			     mDragTVB.setLayoutParams(newParams);
			   	 mDragTVB.setX(xTemp * newWidth);
			     mDragTVB.setY(tvY);
			     gc = (GregorianCalendar) temp.clone();

	        	 String beginText = FormatDateTime2Show.time2Show(mActivity,
							gc.getTimeInMillis());
				 String endText;
				 // The end shown is one hour later for all-day events and the original length
				 // later for timed ones.
				 if(d.getAllDay() != 0 ){
					 endText = FormatDateTime2Show.time2Show(mActivity,
								gc.getTimeInMillis() + 60 * 60 * 1000);
				 }else{
					 endText = FormatDateTime2Show.time2Show(mActivity,
								gc.getTimeInMillis() + d.getEnd() - d.getBegin());
				 }
				 
				 String time = beginText + "-" + endText + "\n";
				 
				 SpannableString spanString = new SpannableString(time);
				 StyleSpan span = new StyleSpan(Typeface.BOLD);
				 int index = time.indexOf("\n");
				 spanString.setSpan(span, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				 mDragTVB.setText(spanString);
			   	 if (mDragTVBList != null && !mDragTVBList.isEmpty()) {
					for (TextView t : mDragTVBList) {
						mFrame.removeView(t);
					}
				}
			   	 mFrame.addView(mDragTVB);
			   	 mDragTVBList.add(mDragTVB);
				 // The source box is hidden while its preview is shown; refresh makes it visible
				 // again.
				 if(tv.getVisibility() == View.VISIBLE) {
					 tv.setVisibility(View.GONE);
				 }
	             break;
	           case DragEvent.ACTION_DRAG_EXITED:
	        	   mFrame.removeView(mDragTVB);
	               break;
	           case DragEvent.ACTION_DROP:
	        	   // An event counts as local when it has a non-empty account type other than
	        	   // com.google.
	        	   boolean mIsLocalEvent = false;
					if (d.getAccount_type() != null
							&& !d.getAccount_type().isEmpty()) {
						if (d.getAccount_type().equals("com.google")) {
							mIsLocalEvent = false;
						} else {
							mIsLocalEvent = true;
						}
					}
					// When a timed event moves within the grid, refresh leaves the all-day row
					// untouched.
					if(mDownListSum.contains(d)){
						mIsUpdateUp = false;
					}
					// Only events with getDtend() of 0 and no sync id can get the prompt, and only
					// the first time: the flag is stored as false as soon as the dialog is shown,
					// whichever button is pressed later.
					if (d.getDtend() == 0 && d.get_sync_id() == null) {

						if (mIsLocalEvent) {
							if(sp.getBoolean("not_sync_first_local", true)){
								showDialog(false, mIsDark, gc, tv, d);
								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean("not_sync_first_local", false);
								editor.commit();
							}else{
								doDownDrop(gc, d);
							}
						} else {
							doDownDrop(gc, d);
						}
					} else {
						doDownDrop(gc, d);
					}
	        	   break;
	           case DragEvent.ACTION_DRAG_ENDED:
	        	   	mFrame.removeView(mDragTVB);
			       	// A drag that no view accepted redraws the page from current data, so the
			       	// hidden source box comes back.
			       	if (!event.getResult()) {
				       	refresh();
			       	}
			       	break;
	           default:
	               Log.e("DragDrop Example","Unknown action type received by OnDragListener.");
	               result = false;
	               break;
	         }
	         return result;  
	       }   
	     }

	/**
	 * Scrolls the grid by ScrollByY when the drag point is within one hour row of the visible
	 * bottom. It scrolls back up when the point is near the visible top: within a fifth of a row
	 * for all-day events and a full row for timed ones. With scrollY 300, height 800 and 100 px
	 * rows, y above 1000 scrolls down and a timed drag above y 400 scrolls up.
	 */
	private void scroll2WhenLocation(float y, int ScrollByY, DOEvent d) {
		int scrollY = mScroll.getScrollY();
		int scrollViewHeight = mScroll.getMeasuredHeight();
		if (y > scrollY + scrollViewHeight - mEveryHourHeight) { // 接近底部时向下滚动
			mScroll.smoothScrollBy(0, ScrollByY);
		}
		if(d.getAllDay() != 0){
			if (y < mEveryHourHeight / 5 + scrollY) { // 接近顶部时向上滚动
				mScroll.smoothScrollBy(0, -ScrollByY);
			}
		}else{
			if (y < mEveryHourHeight  + scrollY) { 
				mScroll.smoothScrollBy(0, -ScrollByY);
			}
		}
		
	
	}

	/**
	 * Redraws from the data MyTask already computed without removing views. First, when the count
	 * of timed events no longer matches mDownView, it moves one view between the all-day row and
	 * the frame. Then it reuses views in order for the timed events, and it rebuilds the all-day
	 * row only when mIsUpdateUp is set.
	 */
	private void refresh() {

		// More timed events than frame views means an event moved from the all-day row into the
		// grid, so its view at mDragIndex follows it; the else branch handles the reverse move.
		if (mDownListSum.size() > mDownView.size()	&& mDragIndex < mUpView.size() & mDragIndex >= 0) {
			TextViewBorder tv = mUpView.get(mDragIndex);
			mUpView.remove(tv);
			week_frame_layout.removeView(tv);
			mDownView.add(tv);
			mFrame.addView(tv);
		} else if(mDownListSum.size() < mDownView.size() && mDragIndex < mDownView.size() & mDragIndex >= 0) {
			TextViewBorder tv = mDownView.get(mDragIndex);
			mDownView.remove(tv);
			mFrame.removeView(tv);
			mUpView.add(tv);
			week_frame_layout.addView(tv);
		}
		int index = 0;
		float firstHeight = dayStart * mEveryHourHeight;
		for (int j = 0; j < mDownList.size(); j++) { // 每一天
			ArrayList<UIDOEvent> oneDayEvent = mDownList.get(j);
			for (int i = 0; i < oneDayEvent.size(); i++) {
				final UIDOEvent uid = oneDayEvent.get(i);
				TextViewBorder tv;
				// Views are reused by a running index across all days in order. A new view is only
				// made, and added to the frame, when the existing ones run out.
				if (mDownView != null && !mDownView.isEmpty()
						&& index < mDownView.size()) {
					tv = mDownView.get(index);
				} else {
					tv = Utils.getTVB(mActivity, uid.d, mTextColor);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							uid.getRect().width(), uid.getRect().height());
					tv.setLayoutParams(params);
					mDownView.add(tv);
					mFrame.addView(tv);
				}
				index++;
				if(uid.d != null) {
					Utils.setTVB(tv, mActivity, uid.d, mTextColor);
				}
				if(tv.getVisibility() == View.GONE){
					tv.setVisibility(View.VISIBLE);
				}
				ViewGroup.LayoutParams newParams = tv.getLayoutParams();
				newParams.width = uid.getRect().width();
				newParams.height = uid.getRect().height();
				tv.setLayoutParams(newParams);
				tv.setX(uid.getRect().left);
				// Same dayStart shift as in add24HourEvents.
				tv.setY(uid.getRect().top - firstHeight);
				String beginTime = FormatDateTime2Show.time2Show(mActivity,
						uid.d.getBegin());
				// Here only a map value of at most 1 gets text, with no exception for few columns;
				// other boxes are emptied.
				if ((mMap.get(j).get(uid.d.getType())).intValue() <= 1) {
					String title;
					if (uid.d.getTitle() != null
							&& !(uid.d.getTitle().equals(""))) {
						title = uid.d.getTitle();
					} else {
						title = mActivity.getString(R.string.no_title_label);
					}
					String time = beginTime + "\n" + title;
					SpannableString spanString = new SpannableString(time);
					StyleSpan span = new StyleSpan(Typeface.BOLD);
					int index1 = time.indexOf("\n");
					spanString.setSpan(span, 0, index1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(spanString);
					tv.setPadding(10, 0, 0, 0);
					tv.setGravity(Gravity.START);
				} else {
					tv.setText("");
				}
				
				tv.setTypeface(mTypeface);
				tv.setTextSize(11);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						EventInfoDialogFragment dialog = new EventInfoDialogFragment();
						Bundle args = new Bundle();
						args.putSerializable("doe", uid.d);
						dialog.setArguments(args);
						dialog.show(mActivity.getFragmentManager(), "");
					}
				});
				tv.setOnLongClickListener(new TVBOnLongClickListener(
						mActivity, uid.d, true));
			}

		}
		
		if (mIsUpdateUp) {
			week_frame_layout.removeAllViews();
			addAllDayEvents();
		}
	}

	/**
	 * Places every all-day-row event of the shown dates, stacking overlapping ones into rows, then
	 * passes them to addWeekView2Show and sizes the row to fit. Column widths and left edges are
	 * read from the header cells, so it needs those cells laid out.
	 */
	private void addAllDayEvents() {
		ArrayList<Integer> mWid = new ArrayList<Integer>();
		ArrayList<Integer> mLin = new ArrayList<Integer>();
		for (int i = 0; i < mUpTVs.size(); i++) {
			TextView tv = mUpTVs.get(i);
			View v = mUpLineViews.get(i);
			mWid.add(tv.getWidth());
			mLin.add((int) v.getX() + 1); // 减去左线的边框
		}
		ArrayList<UIDOEvent> group2Str = new ArrayList<UIDOEvent>();
		ArrayList<Integer> max = new ArrayList<Integer>();
		int size = 1;
		if (mUpData != null && !mUpData.isEmpty()) {
			for (int i = 0; i < mGroup.size(); i++) {
				String str = mGroup.get(i);
				ArrayList<DOEvent> eachGroup = mUpData.get(str);
				if (eachGroup != null && !eachGroup.isEmpty()) {
					Collections.sort(eachGroup, multiDayFirstComparator);   //跨天的事件排在前面
					for (DOEvent d : eachGroup) {
						// Only entries with getIsFirst() of 1 are placed; getRectbyTime receives
						// the column's left edge and width.
						if (d.getIsFirst() == 1) {
							Rect rect = mDataHelper.getRectbyTime(d,mLin.get(i).intValue(), mWid.get(i).intValue(),mEventHeight);
							if(group2Str != null && !group2Str.isEmpty()){
								for(int j =0;j<3;j++) { //做三遍循环，以免遗漏
										for (UIDOEvent event : group2Str) {
											Rect innerRect = event.getRect();
											// Each overlap moves the new rect down by one event
											// height plus 1 px, and every comparison records its
											// bottom, so max holds values only when at least one
											// event was placed before.
											if (Rect.intersects(rect, innerRect)) {
												rect.top += (mEventHeight+1);
											}
											rect.bottom = rect.top + mEventHeight;
											max.add(rect.bottom);
										}

								}
							}
							UIDOEvent u = new UIDOEvent(d);
							u.setRect(rect);
							group2Str.add(u);
						}
					}
				}
			}
		}
		if (!max.isEmpty()) {
			// The row count is the lowest bottom divided by the event height; with 45 px events, a
			// bottom of 137 gives 3. With no recorded bottoms it stays 1.
			size = (Collections.max(max)) / mEventHeight;
		}
		// mUpView is replaced by the views addWeekView2Show returns; refresh and the drag
		// listeners search this list.
		mUpView = mDataHelper.addWeekView2Show(week_frame_layout, mTextColor,
				mTypeface, group2Str, size, mEventHeight);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				(mEventHeight * size + 4 + size));
		week_frame_layout.setLayoutParams(lp);
		if (mUpData != null && !mUpData.isEmpty()) {
			// The visible row grows to fit 1, 2 or 3 rows plus small gaps; from 4 rows up it stays
			// at three and a half rows.
			switch (size) {
			case 1:
				weekly_layout.getLayoutParams().height = mEventHeight + 4 + Utils.dp2px(mActivity, 2);
				break;
			case 2:
				weekly_layout.getLayoutParams().height = mEventHeight * 2 + 5 + Utils.dp2px(mActivity, 2);
				break;
			case 3:
				weekly_layout.getLayoutParams().height = mEventHeight * 3 + 6 + Utils.dp2px(mActivity, 2);
				break;
			default:
				weekly_layout.getLayoutParams().height = mEventHeight * 3 + 10
						+ mEventHeight / 2 + Utils.dp2px(mActivity, 2);
				break;
			}
		}
	}

	/**
	 * True only for an overlap with positive area: (0,0,10,10) and (10,0,20,10) share an edge, so
	 * left and right are both 10 and the result is false.
	 */
	public boolean setIntersect(Rect first, Rect second) {

		int left = Math.max(first.left, second.left);
		int right = Math.min(first.right, second.right);
		int top = Math.max(first.top, second.top);
		int bottom = Math.min(first.bottom, second.bottom);

		return left < right && top < bottom;
	}

	/**
	 * Reloads the data and fully rebuilds the page's views.
	 */
	public void refreshView() {

		task = new MyTask();
		task.execute(true);
	}

	/**
	 * Scrolls to the earliest hour found by the last load, then reloads with false so that
	 * onPostExecute calls refresh instead of rebuilding.
	 */
	public void RollPositionRefresh() {

		mScroll.smoothScrollTo(0, (mEarliestHour - dayStart) * mEveryHourHeight);
		task = new MyTask();
		task.execute(false);
	}

	/**
	 * Loads or patches the event buckets off the UI thread and turns each column's timed events
	 * into positioned UI items. Its Boolean argument is passed through to onPostExecute, which
	 * uses it to choose between a full rebuild and refresh.
	 */
	private class MyTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... params) {

        	try {
				Thread.sleep(300);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    		sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
    		GregorianCalendar start = (GregorianCalendar) mWeekGres.get(0)
						.clone();
    		GregorianCalendar end = null;
    		// end is the last column's calendar, for 2 to 7 columns.
    		switch (mIndex) {
    		case 2:
    			end = (GregorianCalendar) mWeekGres.get(1).clone();
    			break;
    		case 3:
    			end = (GregorianCalendar) mWeekGres.get(2).clone();
    			break;
    		case 4:
    			end = (GregorianCalendar) mWeekGres.get(3).clone();
    			break;
    		case 5:
    			end = (GregorianCalendar) mWeekGres.get(4).clone();
    			break;
    		case 6:
    			end = (GregorianCalendar) mWeekGres.get(5).clone();
    			break;
    		case 7:
    			end = (GregorianCalendar) mWeekGres.get(6).clone();
    			break;
    		}
    		// The per-column lists are rebuilt below on every run.
    		mDownList.clear();
    		mDownListSum.clear();
    		mMap.clear();
			// The local patch replaces the query only after a successful grid drop has reported
			// both events and a new id. The new event must also have no rrule, getKuaday() of 1,
			// getIs_pre() and getIs_next() of 0, and a day offset below 1.
			if (newEventId != -1L && oldDoEvent != null && newDoEvent != null && !isUp && newDoEvent.getRrule() == null
					&& newDoEvent.getKuaday().intValue() == 1 && newDoEvent.getIs_pre().intValue() == 0
					&& newDoEvent.getIs_next().intValue() == 0 && (MonthHelper.getDayOffest(newDoEvent.getBegin(), newDoEvent.getEnd()) < 1)) {
				
					if (isDown) {
						// The old event is removed from both bucket maps, and the new one is added
						// to the timed bucket of its begin date, which is then re-sorted.
						if (mDownData != null && mDownData.get(sdf.format(new Date(oldDoEvent.getBegin()))) != null && mDownData.get(sdf.format(new Date(oldDoEvent.getBegin()))).contains(oldDoEvent)) {
							mDownData.get(sdf.format(new Date(oldDoEvent.getBegin()))).remove(oldDoEvent);
						} 
						if (mUpData != null && mUpData.get(sdf.format(new Date(oldDoEvent.getBegin()))) != null && mUpData.get(sdf.format(new Date(oldDoEvent.getBegin()))).contains(oldDoEvent)) {
							mUpData.get(sdf.format(new Date(oldDoEvent.getBegin()))).remove(oldDoEvent);
						}
						if(newDoEvent.getKuaday().intValue() > 1){
							if(mUpData.get(sdf.format(new Date(newDoEvent.getBegin()))) != null) {
								mUpData.get(sdf.format(new Date(newDoEvent.getBegin()))).add(newDoEvent);
							}else{
								ArrayList<DOEvent> events = new ArrayList<DOEvent>();
								events.add(newDoEvent);
								mUpData.put(sdf.format(new Date(newDoEvent.getBegin())), events);
							}
							Collections.sort(mUpData.get(sdf.format(new Date(newDoEvent.getBegin()))), dayBucketComparator);
						}else {
							if (mDownData.get(sdf.format(new Date(newDoEvent.getBegin()))) != null) {
								mDownData.get(sdf.format(new Date(newDoEvent.getBegin()))).add(newDoEvent);
							} else {
								ArrayList<DOEvent> events = new ArrayList<DOEvent>();
								events.add(newDoEvent);
								mDownData.put(sdf.format(new Date(newDoEvent.getBegin())), events);
							}
							Collections.sort(mDownData.get(sdf.format(new Date(newDoEvent.getBegin()))), dayBucketComparator);
						}
					} 
					isDown = false;
					newEventId = -1L;
				} else {
				// Full reload: the flags are reset, the buckets cleared, and the range from the
				// first column's start to the last column's end is queried and split by
				// getWeekData.
				isUp = false;
				mIsUpdateUp = true;
				mUpData.clear();
				mDownData.clear();
				// end is only assigned for mIndex 2 to 7, so this branch needs mIndex in that
				// range. Setting 23:59:59.999 makes the query include the whole last column's day.
				end.set(GregorianCalendar.HOUR, 11);
				end.set(GregorianCalendar.HOUR_OF_DAY, 23);
				end.set(GregorianCalendar.MINUTE, 59);
				end.set(GregorianCalendar.SECOND, 59);
				end.set(GregorianCalendar.MILLISECOND, 999);
				ArrayList<DOEvent> events = new EventDataBaseHelper()
						.getAllEventsList(mActivity,start.getTimeInMillis(), end.getTimeInMillis(),"");
				DoWeekData doWeekData = mDataHelper.getWeekData(events,
						start, end, mIndex);
				// If getWeekData returns null, the maps stay empty after the clear above.
				if (doWeekData != null) {
					mUpData = doWeekData.getUpData();
					mDownData = doWeekData.getDownData();
				}
			}

    		for(int i =0 ;i<mWeekGres.size();i++){
    			String key = sdf.format(mWeekGres.get(i).getTime());
    			ArrayList<DOEvent> result = new ArrayList<DOEvent>();
    				if (mDownData.get(key) != null && !mDownData.get(key).isEmpty()) {
    					result = mDownData.get(key);
    				}
        			// Each column is (mWidth - mWidth/11 - mIndex)/mIndex wide, with 1 px before
        			// it. With width 1100 and 5 columns that is 199, and column 2 starts at 2*199
        			// + 3 = 401. A day with no timed events passes an empty list.
        			DODayData d = EventDataDayHelper.getUIDoevents(false, ((mWidth - mWidth / 11 - mIndex) / mIndex) * i + (i + 1), result, (mWidth - mWidth / 11 - mIndex) / mIndex, mEveryHourHeight, sp);
        			mMap.add(d.getMap());
        			mDownList.add(d.getResult());
    			}

    			ArrayList<Integer> hour = new ArrayList<Integer>();
    			GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
    			for (ArrayList<UIDOEvent> uidList : mDownList) {
    				if(uidList != null && !uidList.isEmpty()) {
    					for (UIDOEvent d : uidList) {
    						// mDownListSum and the begin hours are gathered over all columns in
    						// column order.
    						mDownListSum.add(d.d);
    						temp.setTimeInMillis(d.d.getBegin());
    						hour.add(temp.get(GregorianCalendar.HOUR_OF_DAY));
    					}
    				}
    			}
    			if(hour != null && !hour.isEmpty()) {
    				// mEarliestHour is the earliest begin hour among the timed events shown. It is left
    				// unchanged when there are none.
    				mEarliestHour = Collections.min(hour);
    			}

    			return params[0];
    		}

    		@Override
            protected void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
			// A result of true rebuilds all views; false only updates them through refresh.
			if(result) {
				// A full rebuild is skipped unless this page is the application's newPosition or
				// right next to it; with newPosition 1500, page 1502 returns here.
				if (MyApplication.getInstance().newPosition != currentPosition && (Math.abs(currentPosition -MyApplication.getInstance().newPosition) != 1)) {
					return;
				}
    			// All views are removed and mDownView is emptied, so add24HourEvents creates new
    			// boxes from index 0.
    			week_frame_layout.removeAllViews();
    			mFrame.removeAllViews();
    			if (mDownView != null) {
    				mDownView.clear();
    			}
    			addAllDayEvents();
    			
    			for (int i = 0; i < mWeekGres.size(); i++) {
    				if(i < mMap.size() && i < mDownList.size()) {
	    				GregorianCalendar gc = mWeekGres.get(i);
	    				add24HourEvents(mMap.get(i), mDownList.get(i), gc);
    				}
    			}
    			// Scrolls only when the earliest hour is after dayStart.
    			if((mEarliestHour - dayStart) * mEveryHourHeight > 0){
    				mScroll.smoothScrollTo(0, (mEarliestHour - dayStart) * mEveryHourHeight);
    			}
			}else{
				refresh();
			}
		}
	}

	/**
	 * Handles two kinds of messages in separate checks that both run on every message. what 1 from
	 * TimeThread moves the current-time line; the ticks come from sendEmptyMessage, so their arg2
	 * is 0. Messages with arg2 2 show a drop result and start the matching reload.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GregorianCalendar nowCalendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
				int nowHour = nowCalendar.get(GregorianCalendar.HOUR_OF_DAY);
				int nowMin = nowCalendar.get(GregorianCalendar.MINUTE);
				// The line is placed from dayStart in row units: at 9:30, with dayStart 7 and 100
				// px rows, it sits at 2 * 100 + 30 * 100 / 60 = 250.
				float hourOffset = (nowHour - dayStart) * mEveryHourHeight + nowMin * ((float) mEveryHourHeight / 60);
				int allDayWidth = mWidth * 10/11;
				int columnWidth = allDayWidth /mIndex;
				
				if(mCurrentTimeLine == null) {
					mCurrentTimeLine = new Currenttimeline(mActivity, columnWidth, Utils.dp2px(mActivity, 3), Utils.dp2px(mActivity, 1), mCurrentLineColor);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 20);
					mCurrentTimeLine.setLayoutParams(params);
					mCurrentTimeLine.setY(hourOffset);
					mCurrentTimeLine.setX(0);
					mFrame.addView(mCurrentTimeLine);
				} else {
					// Each tick replaces the line view with a new one, one column wide, at the new
					// position.
					mFrame.removeView(mCurrentTimeLine);
					mCurrentTimeLine = new Currenttimeline(mActivity, columnWidth, Utils.dp2px(mActivity, 3), Utils.dp2px(mActivity, 1), mCurrentLineColor);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 20);
					mCurrentTimeLine.setLayoutParams(params);
					mCurrentTimeLine.setY(hourOffset);
					mCurrentTimeLine.setX(0);
					mFrame.addView(mCurrentTimeLine);
				}
				
				break;
			}
			if(msg.arg2 == 2) {
				// arg1 11 is a successful move: the old event, the new event and the new id are
				// kept for MyTask's local patch.
				if(msg.arg1 == 11){
					Toast.makeText(mActivity,getString(R.string.alert_edit_event_succe), Toast.LENGTH_SHORT).show();
					
					Bundle bundle = msg.getData();
					if(bundle != null) {
					oldDoEvent = (DOEvent) bundle.getSerializable("doe");	
					newDoEvent = (DOEvent) bundle.getSerializable("newDoEvent");
					newEventId = (Long) bundle.getSerializable("newEventId");
					}
					// Google events, and events with getDtend() not 0 or with a sync id, reload
					// with false and are redrawn through refresh. Other events go to the
					// application's activity interface with the old begin date, or trigger a full
					// reload when that interface is not set.
					if("com.google".equals(oldDoEvent.getAccount_type()) || oldDoEvent.getDtend() != 0 || oldDoEvent.get_sync_id() != null){
						task = new MyTask();
					 	task.execute(false);
					} else {
						if(MyApplication.getInstance().mActivity2FragmentInterface != null){
							GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
							if(oldDoEvent !=null) {
								gc.setTimeInMillis(oldDoEvent.getBegin());
							}
							MyApplication.getInstance().mActivity2FragmentInterface
									.myResult(gc);
						}else{
							task = new MyTask();
						 	task.execute(true);
						}
					}
				} else if(msg.arg1 == 10) {
					Toast.makeText(mActivity,getString(R.string.alert_edit_event_fail), Toast.LENGTH_SHORT).show();
					// The drop already took the event out of its old day, so the page loads again
					// and shows it where it still is.
					task = new MyTask();
					task.execute(false);
				}
			}
		   return true;
		}
	});
	
	class TimeThread extends Thread {
        @Override
        public void run() {
            // Posts a tick every second until the page's view is destroyed, which interrupts it.
            do {
                try {
                    Thread.sleep(1000);
                    mHandler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    return;
                }
            } while (isAdded());
        }
    }
	
	 /**
	  * Used by MyTask to re-sort a date bucket after the moved event is added.
	  */
	 static Comparator<DOEvent> dayBucketComparator = new Comparator<DOEvent>() {

	       @Override
	       public int compare(DOEvent lhs, DOEvent rhs) {
	           // An event with getKuaday() > 1 goes before one equal to 1, then an event with
	           // getAllDay() of 1 goes before a timed one. Two timed events are ordered by begin
	           // time; every other pair compares as equal.
	           int result = 0;
	           if (lhs.getKuaday() > 1 && rhs.getKuaday() == 1) {
	               result = -1;
	           } else if (lhs.getKuaday() == 1 && rhs.getKuaday() > 1) {
	               result = 1;
	           } else if (lhs.getAllDay() == 1 && rhs.getAllDay() == 0) {
	               result = -1;
	           } else if (lhs.getAllDay() == 0 && rhs.getAllDay() == 1) {
	               result = 1;
	           } else if (lhs.getAllDay() == 0 && rhs.getAllDay() == 0) {
				   result = Long.compare(lhs.getBegin(), rhs.getBegin());
	           }
	           return result;
	       }

	   };
	   
	   /**
	    * Used by addAllDayEvents; since Collections.sort is stable, events that compare as equal
	    * keep their bucket order.
	    */
	   static Comparator<DOEvent> multiDayFirstComparator = new Comparator<DOEvent>() {

	       @Override
	       public int compare(DOEvent lhs, DOEvent rhs) {
	           int result = 0;
	           // Events with getKuaday() > 1 go before those equal to 1. Every other pair compares
	           // as equal.
	           if (lhs.getKuaday() > 1 && rhs.getKuaday() == 1) {
	               result = -1;
	           } else if (lhs.getKuaday() == 1 && rhs.getKuaday() > 1) {
	               result = 1;
	           }
	           return result;
	       }

	   };

	   /**
	    * Drag listener set on each header cell of the all-day row; its own gc records a target on
	    * that cell's date, and a drop passes gc to doUpDrop.
	    */
	   class MyUpDragListener implements View.OnDragListener {
		   private int bottom;
	       private GregorianCalendar gc;
	       public MyUpDragListener() {
	       }   
	       @Override
	       public boolean onDrag(View view, DragEvent event) {
	    	   DODrop dodrop = (DODrop) event.getLocalState();  
	           if(dodrop != null) {
				   TextView tv = dodrop.getTvb();
				   final DOEvent d = dodrop.getDoe();
				   // Looked up in mUpView first, the reverse order of the frame listener.
				   mDragIndex = (mUpView.indexOf(tv) == -1) ? mDownView.indexOf(tv) : mUpView.indexOf(tv);
				   boolean result = false;
				   int action = event.getAction();
				   switch (action) {
					   case DragEvent.ACTION_DRAG_STARTED:
						   result = event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
	               break;
					   case DragEvent.ACTION_DRAG_LOCATION:
	               result = true;
	               break;
					   case DragEvent.ACTION_DROP:
						   boolean mIsLocalEvent = false;
						   if (d.getAccount_type() != null && !d.getAccount_type().isEmpty()) {
							   if (d.getAccount_type().equals("com.google")) {
								   mIsLocalEvent = false;
							   } else {
								   mIsLocalEvent = true;
							   }
						   }
						   // Same one-time prompt rule as the frame listener's drop.
						   if (d.getDtend() == 0 && d.get_sync_id() == null) {
							   if (mIsLocalEvent) {
								   if (sp.getBoolean("not_sync_first_local", true)) {
									   showDialog(true, mIsDark, gc, tv, d);
									   SharedPreferences.Editor editor = sp.edit();
									   editor.putBoolean("not_sync_first_local", false);
									   editor.commit();
								   } else {
									   doUpDrop(gc, d);
								   }
							   } else {
								   doUpDrop(gc, d);
							   }
						   } else {
							   doUpDrop(gc, d);
						   }
						   result = true;
						   break;
					   case DragEvent.ACTION_DRAG_ENDED:
						   weekly_layout.removeView(mDragTVB);
						   // An unaccepted drag redraws the page so the hidden source box comes
						   // back.
						   if (!event.getResult()) {
							   refresh();
						   }
						   result = true;
						   break;
					   case DragEvent.ACTION_DRAG_ENTERED:
						   // The cell's index gives the column date. The event keeps its time of
						   // day but takes that date, read in UTC for all-day events and in the
						   // home time zone for timed ones.
						   int index = mUpTVs.indexOf(view);
						   final GregorianCalendar dropGc = mWeekGres.get(index);
						   GregorianCalendar temp = new GregorianCalendar();
						   if (d.getAllDay() != 0) {
							   temp = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
						   } else {
							   temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
						   }
						   temp.setTimeInMillis(d.getBegin());
						   temp.set(GregorianCalendar.YEAR, dropGc.get(GregorianCalendar.YEAR));
						   temp.set(GregorianCalendar.MONTH, dropGc.get(GregorianCalendar.MONTH));
						   temp.set(GregorianCalendar.DAY_OF_MONTH, dropGc.get(GregorianCalendar.DAY_OF_MONTH));
						   gc = (GregorianCalendar) temp.clone();
						   mDragTVB = Utils.getTVB(mActivity, d, mTextColor);
						   FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mWidth * 10 / 11 / mIndex, mEventHeight);
						   mDragTVB.setLayoutParams(lp);
						   mDragTVB.setTextSize(11);
						   String title;
						   if (d.getTitle() != null && !(d.getTitle().equals(""))) {
							   title = d.getTitle();
						   } else {
							   title = mActivity.getString(R.string.no_title_label);
						   }
						   mDragTVB.setTag(title);
						   mDragTVB.setText(title);
						   mDragTVB.setPadding(10, 5, 0, 0);
						   mDragTVB.setGravity(Gravity.CENTER_VERTICAL);
						   bottom = (int) line2.getY();
						   mDragTVB.setX(view.getX());
						   // The preview sits one and a half event heights above line2; with line2
						   // at y 120 and 45 px events, it lands at y 52.5.
						   mDragTVB.setY((float) (bottom - 1.5 * mEventHeight));
						   if (mDragTVBList != null && !mDragTVBList.isEmpty()) {
							   for (TextView t : mDragTVBList) {
								   weekly_layout.removeView(t);
							   }
						   }
						   weekly_layout.addView(mDragTVB);
						   mDragTVBList.add(mDragTVB);
						   if (tv.getVisibility() == View.VISIBLE) {
							   tv.setVisibility(View.GONE);
						   }
						   result = true;
						   break;
					   case DragEvent.ACTION_DRAG_EXITED:
						   // Leaving the cell clears gc; doUpDrop treats a null gc as having no
						   // target and only restores the views.
						   gc = null;
						   weekly_layout.removeView(mDragTVB);
						   result = true;
						   break;
					   default:
						   Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
						   result = false;
						   break;
				   }
				   return result;
			   }
			   return false;
	       }   
	           
	     }
}
