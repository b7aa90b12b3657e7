/*
 * Shows one calendar day as a pager page: getFragment builds the page for a position, and onAttach
 * reads the theme, the day start and end hours and the view sizes. onCreateView then draws the
 * hour labels and grid and starts MyTask, which loads the day's events off the UI thread. In
 * onPostExecute it swaps in mUpList and mDownList and redraws the all-day strip and the timed
 * frame. Drag listeners on both areas show a preview, work out a target time, and pass the move,
 * with mHandler, to HandlerDropThread; mHandler's result branch then toasts and reloads. mHandler
 * also redraws the current-time line whenever TimeThread sends message 1.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DODrop;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOFragmentNeed;
import com.obrevio.calenmob.DataObject.DoWeekData;
import com.obrevio.calenmob.DataObject.UIDOEvent;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.impl.TVBOnLongClickListener;
import com.obrevio.calenmob.timezone.TimeZonePickerUtils;
import com.obrevio.calenmob.utils.DateFormatHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.EventDataDayHelper;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.HandlerDataHelper;
import com.obrevio.calenmob.utils.HandlerDropThread;
import com.obrevio.calenmob.utils.MonthHelper;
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
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class DaySubFragment extends Fragment {

	private Activity mActivity;

	/**
	 * Static, so every page shares it; getFragment sets it and onAttach fills it only if still
	 * null, and every home time zone lookup in the class reads "preferences_home_tz" from it.
	 */
	private static SharedPreferences sp;

	private LinearLayout AllDayContainer;

	private RelativeLayout day_container;

	private LinearLayout timeLayout;

	private ScrollView mScroll;

	private FrameLayout mFrame;
	/**
	 * All-Day Events
	 */
	private ArrayList<DOEvent> mUpList = new ArrayList<>();
	/**
	 * Views for the all-day strip, in the order they were added; mDragIndex and refresh index into
	 * this list.
	 */
	private ArrayList<TextViewBorder> mUpView = new ArrayList<>();
	/**
	 * Timed Events
	 */
	private ArrayList<UIDOEvent> mDownList = new ArrayList<>();
	/**
	 * Kept parallel to mDownList by position: add24HourEvents appends in list order, and refresh
	 * reuses entry i for event i.
	 */
	private ArrayList<TextViewBorder> mDownView = new ArrayList<>();


	private LinearLayout mAddAlldayLinearLayout;

	/**
	 * Index of the dragged view, searched first in the area the listener belongs to and then in
	 * the other one; -1 when in neither, which makes refresh skip its view move.
	 */
	private int mDragIndex;

	private TextViewBorder mDragTVB;

	/**
	 * Every drag preview is appended here, and each new preview first removes all earlier ones
	 * from its container, so only the latest stays on screen.
	 */
	private ArrayList<TextViewBorder> mDragTVBList = new ArrayList<>();

	/**
	 * When true, refresh rebuilds the all-day strip from mUpList; a timed drop of an event not in
	 * mUpList clears it, while an all-day drop, or a moved event spanning a day or more, sets it.
	 */
	private boolean mIsUpdateUp = true;
	/**
	 * Set once a timed drop starts a HandlerDropThread; MyTask then checks whether newDoEvent
	 * spans whole days.
	 */
	private boolean isDown = false;

	private TextView mLongClickTV;

	private View line1;

	private View line2;

	private int mWidth;
	private int mHeight;
	private int mAlldayWidth;
	private int currentPosition;
	private int mEarliestHour;
	/**
	 * mHeight / 12 pixels per hour row, so 12 hours fill one page height; with mHeight 960 this
	 * gives 80, and mEventHeight (mHeight * 3 / 80) gives 36.
	 */
	private int mEveryHourHeight;
	private int mEventHeight;

	/**
	 * Last touch y inside mFrame, stored by the touch listener because onLongClick receives no
	 * coordinates.
	 */
	private float touchY;

	private GregorianCalendar mNowCalen;
	private Resources mResources;

	private Typeface mTypeface;
	private int mTextColor;
	private int mLongClickColor;
	private int mMonthLine;
	private int mToday_bg;
	private int mMain_bg;
	private int mCurrentLineColor;
	private int mTimeFormat;

	private boolean mIsDark;
	private Animation mAnimation;

	private MyTask task;

	private TimeThread mTimeThread;

	/**
	 * Filled from the result message bundle keys "doe" and "newDoEvent" before the page reloads.
	 */
	private DOEvent oldDoEvent=null;
	private DOEvent newDoEvent =null;

	/**
	 * Number of hour rows, dayEnd - dayStart; it stays 24 until onAttach reads the preferences.
	 */
	private int timeCount =24;

	private int dayStart,dayEnd;

	View mainView = null;


	private Currenttimeline mCurrentTimeLine;
	/**
	 * Bound to the looper of the thread that constructs the fragment; what == 1 redraws the time
	 * line, and the arg2 == 2 branch reports the outcome of a drop.
	 */
	private Handler mHandler= new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Current time in the home zone turned into a y offset from the frame top.
				// Example: hour height 80, dayStart 6, 9:15 gives 3 * 80 + 15 * 1.333 = 260.
				GregorianCalendar nowCalendar = new GregorianCalendar(TimeZone.getTimeZone(sp.getString(
						"preferences_home_tz", "")));

				int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
				int nowMin = nowCalendar.get(Calendar.MINUTE);
				float f = (nowHour-dayStart) * mEveryHourHeight + nowMin
						* (mEveryHourHeight / 60f);
				if (mCurrentTimeLine == null) {
					mCurrentTimeLine = new Currenttimeline(mActivity,
							mWidth, Utils
							.dp2px(mActivity, 3f), Utils
							.dp2px(mActivity, 1f), mCurrentLineColor);

					LayoutParams ss = new LayoutParams(LayoutParams.MATCH_PARENT, 20);
					mCurrentTimeLine.setLayoutParams(ss);
					mCurrentTimeLine.setY(f);
					mCurrentTimeLine.setX(0);
					mFrame.addView(mCurrentTimeLine);
				} else {
					// Each message builds a fresh line, and the old one is removed first so the
					// frame holds only one.
					mFrame.removeView(mCurrentTimeLine);
					mCurrentTimeLine = new Currenttimeline(mActivity,
							mWidth, Utils
							.dp2px(mActivity, 3f), Utils
							.dp2px(mActivity, 1f), mCurrentLineColor);

					LayoutParams ss = new LayoutParams(LayoutParams.MATCH_PARENT, 20);
					mCurrentTimeLine.setLayoutParams(ss);
					mCurrentTimeLine.setY(f);
					mCurrentTimeLine.setX(0);
					mFrame.addView(mCurrentTimeLine);
				}


				break;

			}
			// Checked apart from what, so any message whose arg2 is 2 reaches this branch.
			if (msg.arg2 == 2) {
				// arg1 11 shows the success toast and reloads the page; arg1 10 only shows the
				// failure toast.
				if (msg.arg1 == 11) {
					Toast.makeText(mActivity, getString(R.string.alert_edit_event_succe),
							Toast.LENGTH_SHORT).show();
					Bundle b = msg.getData();
					if(b != null){
						oldDoEvent = (DOEvent) b.getSerializable("doe");
						newDoEvent = (DOEvent) b.getSerializable("newDoEvent");
					}

					// A non-Google event with dtend 0 and no sync id is the same case the drop
					// listeners treat specially. When mActivity2FragmentInterface exists, it
					// receives a calendar set to the old event's begin; otherwise the page reloads
					// with a full redraw.
					if (!"com.google".equals(oldDoEvent.getAccount_type()) && (oldDoEvent.getDtend() == 0) && (oldDoEvent.get_sync_id() == null)){

						if (MyApplication.getInstance().mActivity2FragmentInterface != null){

							GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));

							if(oldDoEvent!=null){
								gc.setTimeInMillis(oldDoEvent.getBegin());
							}

							MyApplication.getInstance().mActivity2FragmentInterface.myResult(gc);

						}else {
							task = new MyTask();
							task.execute(true);
						}

					}else {
						// Passing false makes onPostExecute call refresh, which repositions the
						// existing views instead of rebuilding them.
						task = new MyTask();
						task.execute(false);
					}


				} else if (msg.arg1 == 10) {
					Toast.makeText(mActivity,
							getString(R.string.alert_edit_event_fail),
							Toast.LENGTH_SHORT).show();
				}

			}
			return false;
		}
	});


	/**
	 * Posts message 1 once a second so the time line follows the clock; it is started only for
	 * today's page and ends when the page's view is destroyed, which interrupts it.
	 */
	class TimeThread extends Thread {
		/**
		 * Sleeps before each send, so the first redraw comes about a second after start; the loop
		 * also stops once the fragment is no longer added.
		 */
		public void run() {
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
	 * The position is a day offset around 1500: position 1500 is today in the home zone and 1502
	 * is two days later. The day, the position and the size data travel in the arguments under
	 * "calen", "position" and "dof".
	 */
	public static Fragment getFragment(Activity context, int position, DOFragmentNeed fragmentNeed) {
		String name = context.getPackageName();
		sp = context.getSharedPreferences(name + "_preferences",
				Context.MODE_MULTI_PROCESS);
		GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp
				.getString("preferences_home_tz", "")));
		temp.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp
				.getString("preferences_week_starts", "")));
		temp.add(Calendar.DATE, position - 1500);

		DaySubFragment daySubFragment = new DaySubFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("dof", fragmentNeed);
		bundle.putSerializable("calen", temp);
		bundle.putSerializable("position", position);
		daySubFragment.setArguments(bundle);
		return daySubFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the first activity attached; later attaches reuse it.
		if (mActivity == null) {
			mActivity = activity;
		}
		if (sp == null) {
			String name = mActivity.getPackageName();
			sp = mActivity.getSharedPreferences(name + "_preferences",
					Context.MODE_MULTI_PROCESS);
		}

		mResources = mActivity.getResources();
		// Theme value "1" selects the dark colors below.
		mIsDark = sp.getString("preferences_default_theme", "0").equals("1");

		// Day start and end are stored as strings and parsed; the defaults 0 and 24 give 24 hour
		// rows.
		dayStart = Integer.parseInt(sp.getString(
				"preferences_day_starts", 0 + ""));
		dayEnd = Integer.parseInt(sp.getString("preferences_day_ends",
				24 + ""));
		timeCount =dayEnd-dayStart;
		if (mIsDark) {
			mTextColor = mResources.getColor(R.color.main_text_color_dark);
			mMonthLine = mResources.getColor(R.color.month_line_dark);
			// The dark today tint is a fixed half-transparent color; rows and the strip set alpha
			// 127 on it again.
			mToday_bg = Color.argb(127,58,73,88);
			mMain_bg = mResources.getColor(R.color.main_bg_dark);
			mCurrentLineColor =mResources.getColor(R.color.nav_selected_tv_color);
			mLongClickColor = mResources.getColor(R.color.long_click_dark);

		} else {
			mTextColor = mResources.getColor(R.color.day_left_time);
			mMonthLine = mResources.getColor(R.color.month_line);
			mToday_bg =mResources.getColor(R.color.today_bg);
			mMain_bg = Color.WHITE;
			mCurrentLineColor =mResources.getColor(R.color.nav_tv_color);

			mLongClickColor = mResources.getColor(R.color.drag_bg_light);

		}

		DOFragmentNeed d = (DOFragmentNeed) getArguments().getSerializable(
				"dof");
		GregorianCalendar calen = (GregorianCalendar) getArguments()
				.getSerializable("calen");
		currentPosition = (Integer) getArguments().getSerializable(
				"position");
		mTypeface = Typeface.createFromAsset(mActivity.getAssets(),
				"roboto-regular.ttf");

		mWidth = d.getWidth();
		mHeight = d.getHeight();
		mEventHeight = (mHeight * 3 / 80);

		// Events take 10/11 of the width, and the hour label column takes the remaining mWidth /
		// 11. Example: mWidth 1100 gives 1000 and 100.
		mAlldayWidth = mWidth * 10 / 11;
		// The page's day; the cloned copy is the base that the long-click, drag and load code
		// clone or copy fields from.
		mNowCalen = (GregorianCalendar) calen.clone();
		mEveryHourHeight = mHeight / 12;
		mTimeFormat = DateFormatHelper
				.findTimeFormatBySettings(mActivity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTimeThread != null) {
			mTimeThread.interrupt();
		}
	}

	/**
	 * Adds one hour label to timeLayout and one grid row to HoursLayout per hour, each h tall,
	 * then sizes both columns to timeCount rows. This sizing lets event views be placed at y =
	 * (hour - dayStart) * mEveryHourHeight.
	 */
	private void initViewHeight(View v, int w, int h) {
		LinearLayout custLayout = (LinearLayout) v.findViewById(R.id.custLayout);
		custLayout.setVisibility(View.GONE);
		for (int j = 0; j < timeCount; j++) {
			TextView tv = new TextView(mActivity);
			tv.setTypeface(mTypeface);

			// Format 0 is 12-hour labels: hours up to 11 get AM (0 is "12AM"), 12 is "12PM", and
			// later hours subtract 12. Example: 13 becomes "1PM".
			if (mTimeFormat == 0) {
				if (dayStart + j <= 12) {
					if(dayStart +j==12){
						tv.setText("12PM");
					}else{
						tv.setText((dayStart + j == 0 ? 12 : dayStart + j) + "" + "AM");
					}
				} else {
					tv.setText(dayStart + j - 12 + "" + "PM");
				}
			} else {
				// 24-hour labels, e.g. dayStart 6 and j 7 give "13:00".
				tv.setText(dayStart+j + ":00");
			}

			LayoutParams l = new LayoutParams(w, h);
			tv.setLayoutParams(l);

			tv.setGravity(Gravity.RIGHT);
			tv.setTextSize(9);
			tv.setTextColor(Color.parseColor("#8D8D8D"));

			timeLayout.addView(tv);

		}
		// Height is rows times hour height plus 1dp; for example, 18 rows of 80 give 1440 plus
		// 1dp.
		timeLayout.getLayoutParams().height =  mEveryHourHeight
                * timeCount + Utils.dp2px(mActivity,1);
		mFrame.requestLayout();
		mFrame.getLayoutParams().height =  mEveryHourHeight* timeCount+ Utils.dp2px(mActivity,1);
		mFrame.requestLayout();


		GregorianCalendar nowCalendar = new GregorianCalendar(
				TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));

		boolean isToday = false;
		// A page is today when its day, month and year match the current date in the home zone.
		if ((mNowCalen.get(Calendar.DAY_OF_MONTH) == nowCalendar
				.get(Calendar.DAY_OF_MONTH))
				&& (mNowCalen.get(Calendar.MONTH) == nowCalendar
						.get(Calendar.MONTH))
				&& (mNowCalen.get(Calendar.YEAR) == nowCalendar
						.get(Calendar.YEAR))) {
			isToday = true;
		}
		LinearLayout hoursLayout = (LinearLayout) v.findViewById(R.id.HoursLayout);
		for (int i = 0; i < timeCount; i++) {
			DayBorderTextView tv = new DayBorderTextView(mActivity, mWidth, mHeight, 0, mMonthLine);
			if(isToday){
				tv.setBackgroundColor(mToday_bg);
				tv.getBackground().setAlpha(127);
			}
			// Each grid row is tagged with its row index as a string.
			tv.setTag(i+"");
			tv.setHeight(h);
			hoursLayout.addView(tv);

		}
		if(isToday){
			AllDayContainer.setBackgroundColor(mToday_bg);
			AllDayContainer.getBackground().setAlpha(127);
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// One fade-in animation is shared and started on each event view as it is added.
		mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
		// Highlight flashed over the long-pressed half hour; it is one hour minus 2 pixels tall
		// and as wide as the event area.
		mLongClickTV = new TextView(mActivity);
		LayoutParams newParams = new LayoutParams(
				mAlldayWidth, mEveryHourHeight - 2);
		mLongClickTV.setLayoutParams(newParams);
		mLongClickTV.setX(0);

		mLongClickTV.setBackgroundColor(mLongClickColor);

		String mIsPro = getString(R.string.is_pro_label);
		boolean mIsIAP = sp.getBoolean("google_iap", false);
		// The ad layout is used only when google_iap is false, the pro label is not "1" and the
		// stored open_app_key value exceeds 10.
		boolean mIsShowAd = !mIsIAP && !mIsPro.equals("1") && sp.getInt("open_app_key", 0) > 10;
		if (mIsShowAd){
			mainView = inflater.inflate(R.layout.fragment_sub_day_free, container,
					false);
		}
		else {
			mainView = inflater.inflate(R.layout.fragment_sub_day, container,
					false);

		}

		day_container = (RelativeLayout) mainView.findViewById(R.id.day_container);
		day_container.setBackgroundColor(mMain_bg);



		line1 = mainView.findViewById(R.id.line1);
		line2 = mainView.findViewById(R.id.line2);

		line1.setBackgroundColor(mMonthLine);
		line2.setBackgroundColor(mMonthLine);

		mScroll = (ScrollView) mainView.findViewById(R.id.MyScroll);

		timeLayout = (LinearLayout) mainView
				.findViewById(R.id.time_layout);

		mFrame = (FrameLayout) mainView.findViewById(R.id.MyFrame);
		TextView timeZone_tv = (TextView) mainView
				.findViewById(R.id.timeZoneTV);
		ViewGroup.LayoutParams split_params = timeZone_tv
				.getLayoutParams();
		// Same width as the hour label column, so the zone label sits above it.
		split_params.width = mWidth / 11;
		timeZone_tv.setTextColor(mTextColor);
		timeZone_tv.setBackgroundColor(mMain_bg);

		CharSequence timezoneName = new TimeZonePickerUtils(mActivity).getGmtDisplayName(mActivity, sp
				.getString("preferences_home_tz", ""), System
				.currentTimeMillis(), false);
		String timezone = timezoneName.toString();

		// Shows "GMT" on one line and the rest of the display name after its first "GMT" on the
		// next; for example, "GMT+5:30" becomes "GMT\n+5:30".
		int index = timezone.indexOf("GMT");
		timeZone_tv.setText("GMT"+"\n" + timezone.substring(index+3, timezone.length()));
		timeZone_tv.setTypeface(mTypeface);

		AllDayContainer = (LinearLayout) mainView.findViewById(R.id.AllDayContainer);
		mAddAlldayLinearLayout = (LinearLayout) mainView
				.findViewById(R.id.add_allday_linearlayout);


		ViewGroup.LayoutParams lp = AllDayContainer.getLayoutParams();
		// The strip starts one row tall; addAllDayEvents resizes it once events are loaded.
		lp.height = mEventHeight + 4;

		initViewHeight(mainView, mWidth / 11, mEveryHourHeight);

		GregorianCalendar nowCalendar = new GregorianCalendar(
				TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));

		// Only today's page runs TimeThread and shows the current-time line.
		if ((mNowCalen.get(Calendar.DAY_OF_MONTH) == nowCalendar
				.get(Calendar.DAY_OF_MONTH))
				&& (mNowCalen.get(Calendar.MONTH) == nowCalendar
						.get(Calendar.MONTH))
				&& (mNowCalen.get(Calendar.YEAR) == nowCalendar
						.get(Calendar.YEAR))) {
			mTimeThread = new TimeThread();
			mTimeThread.start();
		}
		AllDayContainer.setOnDragListener(new MyUpDragListener());
		mFrame.setOnDragListener(new MyDownDragListener());


		mFrame.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the touch still reaches the long-click handling below.
				touchY = event.getY();
				return false;
			}
		});
		mFrame.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				try {

					float yPosition = touchY;
					// Row under the touch; the hour is that row plus dayStart because the frame
					// starts at dayStart.
					int yTemp = (int) (yPosition / mEveryHourHeight);
					
					int clickHour = yTemp + dayStart;
					GregorianCalendar mClickCalendar = null;

					// The upper half of an hour row maps to :00 and the lower half to :30.
					// Example: hour height 80, dayStart 6, y = 130 gives row 1, and 130 >= 120, so
					// 7:30; a touch on a row line is that hour's :00.
					if ((yPosition >= yTemp * mEveryHourHeight)
							&& (yPosition < yTemp * mEveryHourHeight
									+ mEveryHourHeight / 2)) {

						mLongClickTV.setY(yTemp * mEveryHourHeight + 2);

						mClickCalendar = (GregorianCalendar) mNowCalen
								.clone();

						mClickCalendar.set(Calendar.HOUR_OF_DAY, clickHour);
						mClickCalendar.set(Calendar.MINUTE, 0);
						mClickCalendar.set(Calendar.SECOND, 0);
						mClickCalendar.set(Calendar.MILLISECOND, 0);
					}

					if ((yPosition >= yTemp * mEveryHourHeight
							+ mEveryHourHeight / 2)
							&& (yPosition < (yTemp + 1) * mEveryHourHeight)) {

						mLongClickTV.setY(yTemp * mEveryHourHeight + 2
								+ mEveryHourHeight / 2);
						mClickCalendar = (GregorianCalendar) mNowCalen
								.clone();
						mClickCalendar.set(Calendar.HOUR_OF_DAY, clickHour);
						mClickCalendar.set(Calendar.MINUTE, 30);
						mClickCalendar.set(Calendar.SECOND, 0);
						mClickCalendar.set(Calendar.MILLISECOND, 0);

					}

					// The highlight stays for 200 ms and is then removed from the frame.
					mFrame.addView(mLongClickTV);

					mLongClickTV.postDelayed(new Runnable() {
						@Override
						public void run() {
							mFrame.removeView(mLongClickTV);
						}
					}, 200);


					// The new-event dialog opens with the snapped time only when
					// Utils.getCalenState returns true.
					if (Utils.getCalenState(mActivity)) {
						NewEventDialog dialog = new NewEventDialog(
								mActivity, mClickCalendar);
						dialog.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}


				return false;
			}
		});
		// First load of the day, drawn in full (true).
		task = new MyTask();
		task.execute(true);

		return mainView;
	}


	/**
	 * Scrolls to the earliest timed event, then draws one view per event at its rect. Rect tops
	 * count from midnight, so firstHeight shifts them up: with dayStart 6 and hour 80, a rect top
	 * of 720 (9:00) is drawn at 240. Views are appended to mDownView, so the caller clears the
	 * frame and mDownView first, as onPostExecute does.
	 */
	public 	void add24HourEvents(ArrayList<UIDOEvent> localEventList) {
		// Scrolls to the hour of the earliest timed event (mEarliestHour), shifted by dayStart because
		// the frame starts at dayStart. It is skipped when that hour is at or before dayStart.
		if ( (mEarliestHour-dayStart)*mEveryHourHeight>0){
			mScroll.smoothScrollTo(0, (mEarliestHour-dayStart) * mEveryHourHeight);
		}

		int firstHeight = dayStart * mEveryHourHeight;
		if (localEventList != null && !localEventList.isEmpty()) {

			// Iterates over a copy, so the caller's list is not walked while views are being
			// built.
			Object[] objects = localEventList.toArray();
			CopyOnWriteArrayList<UIDOEvent> events = new CopyOnWriteArrayList(
					objects);
			for (final UIDOEvent uid : events) {
				final DOEvent doEvent = uid.d;

				TextViewBorder tvb = Utils.getTVB(mActivity, doEvent, mTextColor);

				if (mDownView != null) {
					mDownView.add(tvb);
				}

				String title = "";
				if (doEvent.getTitle() != null
						&& !doEvent.getTitle().equals("")) {
					title = doEvent.getTitle();
				} else {
					title = mActivity
							.getString(R.string.no_title_label);
				}
				String b = FormatDateTime2Show.time2Show(mActivity, doEvent.getBegin());
				String e = FormatDateTime2Show.time2Show(mActivity, doEvent.getEnd());
				// Text is "begin-end" in bold, then a newline and the title; a missing or empty
				// title uses the no-title string.
				String time = b + "-" + e + "\n" + title;
				int index = time.indexOf("\n");
				SpannableString spanString = new SpannableString(time);
				StyleSpan span = new StyleSpan(Typeface.BOLD);

				spanString.setSpan(span, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The tag holds the shown title.
				tvb.setTag(title);
				tvb.setText(spanString);

				tvb.setPadding(10, 5, 0, 0);
				tvb.setGravity(Gravity.START);
				tvb.setTypeface(mTypeface);
				tvb.setTextSize(11f);
				LayoutParams params = new LayoutParams(
						uid.getRect().width(), uid.getRect().height());
				tvb.setLayoutParams(params);
				tvb.setX(uid.getRect().left);
				tvb.setY((uid.getRect().top - (float)firstHeight));
				tvb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						EventInfoDialogFragment dialog = new EventInfoDialogFragment();
						Bundle args = new Bundle();
						args.putSerializable("doe", doEvent);
						dialog.setArguments(args);
						dialog.show( mActivity.getFragmentManager(), "");

					}
				});
				tvb.setOnLongClickListener(new TVBOnLongClickListener(
						mActivity, doEvent,true));

				tvb.startAnimation(mAnimation);
				mFrame.addView(tvb);
			}

		}

	}

	/**
	 * Resizes the strip by event count: 1 gives h + 4, 2 gives 2h + 5, 3 gives 3h + 6, and more
	 * give 3.5h + 10 (h 36 and 4 events give 136). A null list resets it to one row, while an
	 * empty list keeps the current height. Only mUpView is cleared here, so callers remove the old
	 * views from mAddAlldayLinearLayout first.
	 */
	private void addAllDayEvents(ArrayList<DOEvent> list) {

		if (mUpView != null) {
			mUpView.clear();
		}
		if (list != null) {
			 int mUpEventSize = list.size();
			if(mUpEventSize<=3){
				if(mUpEventSize==1){
					ViewGroup.LayoutParams lp = AllDayContainer.getLayoutParams();
					lp.height = mEventHeight + 4;
				}else if(mUpEventSize==2){
					ViewGroup.LayoutParams lp = AllDayContainer.getLayoutParams();
					lp.height = mEventHeight*2 + 5;
				}else if(mUpEventSize==3){
					ViewGroup.LayoutParams lp = AllDayContainer.getLayoutParams();
					lp.height = mEventHeight*3+ 6;
				}
			}else{
				ViewGroup.LayoutParams lp = AllDayContainer.getLayoutParams();
				lp.height = mEventHeight*3  + 10+mEventHeight/2;
			}

			for (int i = 0; i < list.size(); i++) {
				LinearLayout.LayoutParams lp;
				final DOEvent doe = list.get(i);
				TextViewBorder tvb = Utils.getTVB(mActivity, doe, mTextColor);
				mUpView.add(tvb);
				lp = new LinearLayout.LayoutParams(
						mAlldayWidth, mEventHeight);
				// A 2-pixel top margin separates the rows, and these margins are counted in the
				// heights above.
				lp.topMargin = 2;
				tvb.setLayoutParams(lp);
				String title = "";
				if (doe.getTitle() != null
						&& !doe.getTitle().equals("")) {
					title = doe.getTitle();
				} else {
					title = mActivity
							.getString(R.string.no_title_label);
				}
				tvb.setTag(title);

				tvb.setTextSize(11f);
				tvb.setSingleLine(true);
				tvb.setEllipsize(TextUtils.TruncateAt.END);
				tvb.setText(title);
				tvb.setPadding(10, 0, 0, 0);
				tvb.setGravity(Gravity.CENTER_VERTICAL);
				tvb.setTypeface(mTypeface);
				tvb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventInfoDialogFragment dialog = new EventInfoDialogFragment();
						Bundle args = new Bundle();
						args.putSerializable("doe", doe);
						dialog.setArguments(args);
						dialog.show( mActivity.getFragmentManager(), "");
					}
				});
				tvb.setOnLongClickListener(new TVBOnLongClickListener(mActivity, doe, true));

				tvb.startAnimation(mAnimation);
				mAddAlldayLinearLayout.addView(tvb);
			}
		} else {
			ViewGroup.LayoutParams lp = AllDayContainer.getLayoutParams();
			lp.height = mEventHeight + 4;
		}
	}

	/**
	 * Shown before the first drop of a local event; OK runs the drop for the chosen area through
	 * MyPositive, and Cancel calls refresh to put the views back.
	 */
	private void showDialog(boolean is2Allday,boolean isDark,
			GregorianCalendar gc, TextView tv, DOEvent d) {
		AlertDialog.Builder builder;
		if(isDark){
			builder =new AlertDialog.Builder(new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Dialog));
		}else{
			builder =new AlertDialog.Builder(mActivity);
		}
		builder.setTitle(mActivity.getString(R.string.tips_label));
		builder.setMessage(mActivity.getString(R.string.drag_local_message));
		builder.setPositiveButton(mActivity.getString(R.string.ok_label), new MyPositive(is2Allday,gc,tv,d));
		builder.setNegativeButton(mActivity.getString(R.string.cancel_label),new MyNegative());
		builder.show();

	}

	/**
	 * Carries the drop target from showDialog to the button press; is2Allday picks doUpDrop or
	 * doDownDrop.
	 */
	private class MyPositive implements DialogInterface.OnClickListener{
		private GregorianCalendar gc;
		private TextView tv;
		private DOEvent d;
		private boolean is2Allday;

		public MyPositive(boolean is2Allday,GregorianCalendar gc, TextView tv, DOEvent d) {
			this.gc = gc;
			this.tv = tv;
			this.d = d;
			this.is2Allday = is2Allday;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (is2Allday){
				doUpDrop(gc, d, tv);
			}else {
				doDownDrop(gc, tv, d);
			}

		}
	}

	private class MyNegative implements DialogInterface.OnClickListener{

		public MyNegative() {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			refresh();
		}
	}

	/**
	 * A null target (the drag left the strip) or an event already in mUpList only calls refresh.
	 * Otherwise HandlerDropThread is started with true for an all-day move.
	 */
	private void doUpDrop(GregorianCalendar gc, DOEvent d, TextView tv){
		if (gc != null) {
			mIsUpdateUp = true;

			if (mUpList != null) {
				if (!mUpList.contains(d)) {

					new HandlerDropThread(mHandler, mActivity,
							true, d, gc).start();
				} else {
					refresh();
				}
			} else {
				new HandlerDropThread(mHandler, mActivity,
						true, d, gc).start();
			}

		} else {
			refresh();
		}
	}

	/**
	 * Starts a timed move with HandlerDropThread (false); a null target only calls refresh.
	 */
	private void doDownDrop(GregorianCalendar gc, TextView tv, DOEvent d){
		if (gc != null) {
			isDown = true;

			new HandlerDropThread(mHandler, mActivity,
					false, d, gc).start();
		} else {
			refresh();
		}
	}


	/**
	 * Handles drops on the all-day strip; gc holds the target day computed when the drag enters
	 * and is cleared when it leaves.
	 */
	class MyUpDragListener implements OnDragListener {

		private GregorianCalendar gc;

		private int bottom;

		@Override
		public boolean onDrag(View view, DragEvent event) {
			DODrop dodrop = (DODrop) event.getLocalState();
			final TextView tv = dodrop.getTvb();
			DOEvent d = dodrop.getDoe();

			// Looks in mUpView first and falls back to mDownView.
			mDragIndex = (mUpView.indexOf(tv) == -1) ? mDownView.indexOf(tv)
					: mUpView.indexOf(tv);
			final int action = event.getAction();

			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				// Only text/plain drags are accepted, so other drags get no further events here.
				if (event.getClipDescription().hasMimeType(
						ClipDescription.MIMETYPE_TEXT_PLAIN)) {

					return true;
				}

				return false;

			case DragEvent.ACTION_DRAG_ENTERED:
				// Takes the time of day of the event's begin as seen in UTC and replaces the year,
				// month and day with the page's date.
				GregorianCalendar temp = new GregorianCalendar();
				temp = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				temp.setTimeInMillis(d.getBegin());
				temp.set(Calendar.YEAR, mNowCalen.get(Calendar.YEAR));
				temp.set(Calendar.MONTH, mNowCalen.get(Calendar.MONTH));
				temp.set(Calendar.DAY_OF_MONTH,
						mNowCalen.get(Calendar.DAY_OF_MONTH));
				gc = (GregorianCalendar) temp.clone();

				mDragTVB = Utils.getTVB(mActivity, d, mTextColor);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						mAlldayWidth, mEventHeight);
				lp.topMargin = 2;
				mDragTVB.setLayoutParams(lp);
				mDragTVB.setTextSize(11f);
				String title = "";
				if (d.getTitle() != null
						&& !d.getTitle().equals("")) {
					title = d.getTitle();
				} else {
					title = mActivity
							.getString(R.string.no_title_label);
				}
				mDragTVB.setText(title);
				mDragTVB.setPadding(10, 0, 0, 0);
				mDragTVB.setGravity(Gravity.CENTER_VERTICAL);

				// place the drag preview just above the all-day area's bottom line
				bottom = (int) line2.getY();
				mDragTVB.setX(mWidth / 11);
				mDragTVB.setY(bottom - mEventHeight + 10);

				if ((mDragTVBList != null) && (!mDragTVBList.isEmpty())) {
					for (TextView t : mDragTVBList) {
						day_container.removeView(t);
					}
				}

				day_container.addView(mDragTVB);
				mDragTVBList.add(mDragTVB);

				// The dragged view is hidden while the preview stands in for it.
				if (tv.getVisibility() == View.VISIBLE) {
					tv.setVisibility(View.GONE);
				}
				return true;

			case DragEvent.ACTION_DRAG_LOCATION:
				return true;

			case DragEvent.ACTION_DRAG_EXITED:
				// A null gc makes doUpDrop treat a later drop as a cancel and call refresh.
				gc = null;
				day_container.removeView(mDragTVB);
				return true;

			case DragEvent.ACTION_DRAG_ENDED:
				day_container.removeView(mDragTVB);
				// false means no listener took the drop, so the views are restored.
				if (!event.getResult()) {
					refresh();
				}
				return true;

			case DragEvent.ACTION_DROP:

				// Local here means a non-empty account type other than "com.google"; a null or
				// empty type counts as non-local.
				boolean mIsLocalEvent = false;

				if ((d.getAccount_type() != null)
						&& !d.getAccount_type().isEmpty()) {
					if (d.getAccount_type().equals("com.google")) {
						mIsLocalEvent = false;
					} else {
						mIsLocalEvent = true;
					}
				}

				// For a local event with dtend 0 and no sync id, the first drop shows the dialog
				// and stores false, so the dialog is asked only once. Later drops move the event
				// unless it is already all-day.
				if ((d.getDtend() == 0) && (d.get_sync_id() == null)) {
					if (mIsLocalEvent) {

						if (sp.getBoolean("not_sync_first_local", true)) {
							showDialog(true,mIsDark,gc,tv, d);

							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("not_sync_first_local", false);
							editor.commit();
						} else if ((mUpList == null) || !mUpList.contains(d)) {
							doUpDrop(gc, d, tv);
						} else {
							// Dropping an already all-day event here just removes the preview and
							// shows the original again.
							day_container.removeView(mDragTVB);
							if ((tv != null) && (tv.getVisibility() == View.GONE)) {
								tv.post(new Runnable() {
									@Override
									public void run() {
										tv.setVisibility(View.VISIBLE);
									}
								});
							}
						}

					} else if ((mUpList == null) || !mUpList.contains(d)) {
						doUpDrop(gc, d, tv);
					} else {
						day_container.removeView(mDragTVB);
						if ((tv != null) && (tv.getVisibility() == View.GONE)) {
							tv.post(new Runnable() {
								@Override
								public void run() {
									tv.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				} else if (mUpList != null) {
					if (!mUpList.contains(d)) {
						doUpDrop(gc, d, tv);
					} else {
						day_container.removeView(mDragTVB);
						if ((tv != null) && (tv.getVisibility() == View.GONE)) {
							tv.post(new Runnable() {
								@Override
								public void run() {
									tv.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				} else {
					doUpDrop(gc, d, tv);
				}
				return true;

			default:
				Log.e("DragDrop Example",
						"Unknown action type received by OnDragListener.");
				break;
			}

			return false;
		}
	}

	/**
	 * Handles drags over the timed frame; temp and beginGre are reused across events and read the
	 * home zone when the listener is built in onCreateView.
	 */
	class MyDownDragListener implements OnDragListener {

		float y;

		GregorianCalendar temp =  new GregorianCalendar(TimeZone.getTimeZone(sp
				.getString("preferences_home_tz", "")));

		GregorianCalendar beginGre =  new GregorianCalendar(TimeZone.getTimeZone(sp
				.getString("preferences_home_tz", "")));
		private GregorianCalendar gc;
		/**
		 * Each location event near an edge scrolls by 8dp.
		 */
		private int ScrollByY = Utils.dp2px(mActivity, 8);

		@Override
		public boolean onDrag(View view, DragEvent event) {

			y = event.getY();

			DODrop dodrop = (DODrop) event.getLocalState();
			TextView tv = dodrop.getTvb();

			DOEvent d = dodrop.getDoe();


			mDragIndex = (mDownView.indexOf(tv) == -1) ? mUpView.indexOf(tv)
					: mDownView.indexOf(tv);
			final int action = event.getAction();

			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				if (event.getClipDescription().hasMimeType(
						ClipDescription.MIMETYPE_TEXT_PLAIN)) {

					return true;
				}

				return false;

			case DragEvent.ACTION_DRAG_ENTERED:

				return true;

			case DragEvent.ACTION_DRAG_LOCATION:

				// The frame autoscrolls while the drag is near the visible top or bottom.
				scroll2WhenLocation(y, ScrollByY, d);

				// Row under the drag point; the target hour is dayStart plus this row.
				int clickHour = (int) (y / mEveryHourHeight);


				float tvY = 0;
				temp.set(Calendar.YEAR, mNowCalen.get(Calendar.YEAR));
				temp.set(Calendar.MONTH, mNowCalen.get(Calendar.MONTH));
				temp.set(Calendar.DAY_OF_MONTH,
						mNowCalen.get(Calendar.DAY_OF_MONTH));
				temp.set(Calendar.HOUR_OF_DAY, dayStart+clickHour);

				int tvbHeight ;

				// An all-day event dragged into the frame is shown one hour tall and snapped to
				// :00 in the upper half of the row or :30 in the lower half.
				if (d.getAllDay() != 0) {
					tvbHeight = mEveryHourHeight;

					if ((y > clickHour * mEveryHourHeight)
							&& (y < clickHour * mEveryHourHeight
									+ mEveryHourHeight / 2)) {

						tvY = clickHour * mEveryHourHeight + 2;

						temp.set(Calendar.MINUTE, 0);
						temp.set(Calendar.SECOND, 0);
						temp.set(Calendar.MILLISECOND, 0);
					}

					if ((y >= clickHour * mEveryHourHeight
							+ mEveryHourHeight / 2)
							&& (y < (clickHour + 1) * mEveryHourHeight)) {

						tvY = clickHour * mEveryHourHeight + 2
								+ mEveryHourHeight / 2;
						temp.set(Calendar.MINUTE, 30);
						temp.set(Calendar.SECOND, 0);
						temp.set(Calendar.MILLISECOND, 0);

					}

				} else {


						// A timed event keeps its begin minute and its duration. The height is
						// minutes * hour / 60, with at least half an hour: 90 minutes at 80 px
						// gives 120, and 20 minutes gives 40.
						beginGre.setTimeInMillis(d.getBegin());


						int beginTimeMin = beginGre.get(Calendar.MINUTE);
						int beginTimeHour = clickHour;


						long beginTimeInMillis = d.getBegin();
						long diffMinutes = (d.getEnd() - beginTimeInMillis) / (1000*60);

						tvbHeight = (int)((float)diffMinutes * mEveryHourHeight / 60f);

						if (diffMinutes <= 30) {
							tvbHeight = mEveryHourHeight / 2;
						}

						if ((y > clickHour * mEveryHourHeight)
								&& (y < clickHour * mEveryHourHeight + mEveryHourHeight
										/ 2)) {

							temp.set(Calendar.MINUTE, beginTimeMin);
							temp.set(Calendar.SECOND, 0);
							temp.set(Calendar.MILLISECOND, 0);
							// Upper half: the same minute at the row's hour. Example: row 3, hour
							// 80, minute 45 gives y 240 + 60 = 300.
							tvY = beginTimeHour * mEveryHourHeight + beginTimeMin
									* (mEveryHourHeight / 60f);

						}

						if ((y >= clickHour * mEveryHourHeight
								+ mEveryHourHeight / 2)
								&& (y < (clickHour + 1)
										* mEveryHourHeight)) {

							tvY = clickHour * mEveryHourHeight + 2
									+ mEveryHourHeight / 2;
							// Lower half adds 30 minutes; Calendar carries the overflow, so a 9:45
							// start dropped in the lower half of the 11 row becomes 12:15.
							temp.set(Calendar.MINUTE, beginTimeMin + 30);
							temp.set(Calendar.SECOND, 0);
							temp.set(Calendar.MILLISECOND, 0);
							tvY = beginTimeHour * mEveryHourHeight + (beginTimeMin + 30)
									* (mEveryHourHeight / 60f);

						}

				}
				// A new preview is built on every location event, and the hidden original view is
				// also resized and moved to the same spot.
				mDragTVB = Utils.getTVB(mActivity, d, mTextColor);
				LayoutParams newParams;
				newParams = new LayoutParams(mAlldayWidth, tvbHeight - 4);
				mDragTVB.setLayoutParams(newParams);
				mDragTVB.setY(tvY );
				mDragTVB.setX(0);

				ViewGroup.LayoutParams newParams_tv;
				newParams_tv = tv.getLayoutParams();

				newParams_tv.width = mAlldayWidth;
				newParams_tv.height = tvbHeight - 4;
				tv.setLayoutParams(newParams_tv);
				tv.setY(tvY);
				tv.setX(0);

				// Snapshot of the target time that the drop uses.
				gc = (GregorianCalendar) temp.clone();

				String b = FormatDateTime2Show.time2Show(mActivity, gc.getTimeInMillis());
				String e;
				// The preview's end is one hour after the target for an all-day event, or the
				// target plus the event's original duration otherwise.
				if (d.getAllDay() != 0) {
					e = FormatDateTime2Show.time2Show(mActivity, gc.getTimeInMillis() + 1000 * 60 * 60);
				} else {
					e = FormatDateTime2Show.time2Show(mActivity, gc.getTimeInMillis() + d.getEnd()
							- d.getBegin());
				}
				String time = b + "-" + e + "\n";
				int index = time.indexOf("\n");
				SpannableString spanString = new SpannableString(time);
				StyleSpan span = new StyleSpan(Typeface.BOLD);
				spanString.setSpan(span, 0, index	,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mDragTVB.setText(spanString);
				mDragTVB.setTextSize(12f);

				if ((mDragTVBList != null) && (!mDragTVBList.isEmpty())) {
					for (TextView t : mDragTVBList) {
						mFrame.removeView(t);
					}
				}

				mFrame.addView(mDragTVB);
				mDragTVBList.add(mDragTVB);

				if (tv.getVisibility() == View.VISIBLE) {
					tv.setVisibility(View.GONE);
				}

				return true;

			case DragEvent.ACTION_DRAG_EXITED:
				// Leaving only removes the preview; gc keeps the last target.
				mFrame.removeView(mDragTVB);
				return true;

			case DragEvent.ACTION_DRAG_ENDED:
				mFrame.removeView(mDragTVB);

				if (!event.getResult()) {
					refresh();
				}

				return true;

			case DragEvent.ACTION_DROP:
				boolean mIsLocalEvent = false;

				if ((d.getAccount_type() != null)
						&& !d.getAccount_type().isEmpty()) {
					if (d.getAccount_type().equals("com.google")) {
						mIsLocalEvent = false;
					} else {
						mIsLocalEvent = true;
					}
				}

				// 如果当前的事件是新创建的事件，必然是不属于Up数组的，如果当前所有数组都是空
				if (((mUpList != null) && (!mUpList.contains(d)))
						|| (mUpList == null)) {
					mIsUpdateUp = false;
				}


				if ((d.getDtend() == 0) && (d.get_sync_id() == null)) {
					// 当前的事件是有可能是all day的事件, 首先判断是不是local event
					if (mIsLocalEvent) {
						// 如果是local event 首先判断当前的提示框，如果提示过了，就直接更新，没有提示就去提示
						if (sp.getBoolean("not_sync_first_local", true)) {
							showDialog(false,mIsDark,gc,tv, d);

							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("not_sync_first_local", false);
							editor.commit();
						} else {
							doDownDrop(gc, tv, d);
						}

					} else {
						// 非local的event，直接走刷的流程
						doDownDrop(gc, tv, d);
					}
				} else {
							// 不是新创建的事件
					doDownDrop(gc, tv, d);
				}




				return true;

			default:
				Log.e("DragDrop Example",
						"Unknown action type received by OnDragListener.");
				break;
			}
			return false;
		}


	}


	/**
	 * y is in frame coordinates. The view scrolls down once the point is within an hour of the
	 * visible bottom, and up near the top: within a fifth of an hour for all-day events or a full
	 * hour for timed ones. Example: scrollY 400, visible 800, hour 80 scrolls down once y passes
	 * 1120.
	 */
	private void scroll2WhenLocation(float y, int ScrollByY, DOEvent d) {
		int scrollY = mScroll.getScrollY();

		int scrollViewHeight = mScroll.getMeasuredHeight();
		if (y > (scrollY + scrollViewHeight - mEveryHourHeight)) {
			mScroll.smoothScrollBy(0, ScrollByY);
		}
		if(d.getAllDay() != 0){
			if (y < mEveryHourHeight/5+ scrollY) {
				mScroll.smoothScrollBy(0, -ScrollByY);
			}
		}else{
			if (y < mEveryHourHeight + scrollY) {
				mScroll.smoothScrollBy(0, -ScrollByY);
			}
		}

	}




	/**
	 * Brings the views back in line with the lists without a full rebuild. When timed events
	 * outnumber views, the dragged all-day view moves into the frame; when they are fewer, the
	 * dragged timed view moves into the strip. Each timed event then reuses view i, or gets a new
	 * one, and is restyled and placed.
	 */
	private void refresh() {

		// 如果本地的事件和刷完的事件是数量有变化，对界面有影响
		if ((mDownList.size() > mDownView.size()) && (mDragIndex < mUpView.size())
				&& (mDragIndex >= 0)) {
			TextViewBorder tv = mUpView.get(mDragIndex);
			mUpView.remove(tv);
			mAddAlldayLinearLayout.removeView(tv);
			mDownView.add(tv);
			mFrame.addView(tv);

		} else if ((mDownList.size() < mDownView.size())
				&& (mDragIndex < mDownView.size()) && (mDragIndex >= 0)) {
			TextViewBorder tv = mDownView.get(mDragIndex);
			mDownView.remove(tv);
			mFrame.removeView(tv);
			mUpView.add(tv);
			mAddAlldayLinearLayout.addView(tv);

		}

		int firstHeight = dayStart * mEveryHourHeight;

		for (int i = 0; i < mDownList.size(); i++) {
			final UIDOEvent uid = mDownList.get(i);
			TextViewBorder tv;

			// Views are reused by position; extra events get a new view here, added to the frame.
			if ((mDownView != null) && (mDownView.size() > 0) && (i<mDownView.size())) {
				tv = mDownView.get(i);
			} else {
				tv = Utils.getTVB(mActivity, uid.d, mTextColor);
				LayoutParams params = new LayoutParams(
						uid.getRect().width(), uid.getRect().height());
				tv.setLayoutParams(params);
				mDownView.add(tv);
				mFrame.addView(tv);
			}
			if (uid.d != null) {
				Utils.setTVB(tv, mActivity, uid.d, mTextColor);
			}

			if (tv.getVisibility() == View.GONE) {
				tv.setVisibility(View.VISIBLE);
			}

			ViewGroup.LayoutParams newParams = tv.getLayoutParams();
			newParams.width = uid.getRect().width();
			newParams.height = uid.getRect().height();
			tv.setLayoutParams(newParams);

			tv.setX(uid.getRect().left );
			// Rect tops count from midnight, so firstHeight (dayStart rows) is taken off, as in
			// add24HourEvents.
			tv.setY(uid.getRect().top + tv.getTop()-firstHeight);

			String b = FormatDateTime2Show.time2Show(mActivity, uid.d.getBegin());
			String e = FormatDateTime2Show.time2Show(mActivity, uid.d.getEnd());
			String title = "";
			if (uid.d.getTitle() != null && !uid.d.getTitle().equals("")) {
				title = uid.d.getTitle();
			} else {
				title = mActivity.getString(R.string.no_title_label);
			}
			String time = b + "-" + e + "\n" + title;
			SpannableString spanString = new SpannableString(time);
			StyleSpan span = new StyleSpan(Typeface.BOLD);
			int index = time.indexOf("\n");
			spanString.setSpan(span, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spanString);

			tv.setPadding(10, 5, 0, 0);
			tv.setGravity(Gravity.START);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					EventInfoDialogFragment dialog = new EventInfoDialogFragment();
					Bundle args = new Bundle();
					args.putSerializable("doe", uid.d);
					dialog.setArguments(args);
					dialog.show( mActivity.getFragmentManager(), "");

				}
			});
			tv.setOnLongClickListener(new TVBOnLongClickListener(mActivity,
					uid.d, true));
		}

		// The strip is rebuilt only when a drop or reload marked it as changed.
		if (mIsUpdateUp) {
			mAddAlldayLinearLayout.removeAllViews();
			addAllDayEvents(mUpList);
		}


	}


	/**
	 * Reloads the day and redraws it in full.
	 */
	public void refreshView(){

			task = new MyTask();
			task.execute(true);

	}

	public void RollPositionRefresh(){
		// Page 1500 is today, matching the position - 1500 day offset in getFragment. Only there is the
		// scroll aimed at the current time. Example: hour height 80, dayStart 6, now 9:30 gives f
		// = 280; with the first event at 8 (y 160), 280 - 160 = 120 is not under 80, so the view
		// scrolls to now. If now were before dayStart (f < 0), or within an hour below the first
		// event, the first event wins.
		if (currentPosition==1500){
			GregorianCalendar nowCalendar = new GregorianCalendar(TimeZone.getTimeZone(sp.getString(
					"preferences_home_tz", "")));
			int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
			int nowMin = nowCalendar.get(Calendar.MINUTE);
			float f = (nowHour-dayStart) * mEveryHourHeight + nowMin
					* (mEveryHourHeight / 60f);
			if (f<0||(f-((mEarliestHour-dayStart) * mEveryHourHeight)<mEveryHourHeight)){
				mScroll.smoothScrollTo(0, (mEarliestHour-dayStart) * mEveryHourHeight);
			}else {
				mScroll.smoothScrollTo(0, (int)f);
			}
		}else{
			mScroll.smoothScrollTo(0, (mEarliestHour-dayStart) * mEveryHourHeight);
		}
		// After scrolling, the day is reloaded and drawn in full.
		task = new MyTask();
		task.execute(true);

	}

	private class MyTask extends AsyncTask<Boolean, Void, Boolean> {
		// The day's lists are built here and handed to the page in onPostExecute, on the UI
		// thread, which alone reads and changes mUpList and mDownList.
		private ArrayList<DOEvent> mNewUpList = new ArrayList<>();
		private ArrayList<UIDOEvent> mNewDownList;

		@Override
		protected Boolean doInBackground(Boolean... params) {
			DoWeekData doWeekData = null;
			ArrayList<DOEvent> downList = new ArrayList<>();
			// The day's lists are looked up by a "yyyy-MM-dd" key in the home zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));

			// After a timed drop, an event that now spans a day or more also needs the all-day
			// strip rebuilt.
			if (isDown && newDoEvent!=null) {
				int intervals = MonthHelper.getDayOffest(newDoEvent.getBegin(),
						newDoEvent.getEnd());
				if (intervals >= 1) {
					mIsUpdateUp = true;
				}
			}

			GregorianCalendar startGre = (GregorianCalendar) mNowCalen.clone();

			// HOUR_OF_DAY is set after HOUR, so the day runs from 1 ms past midnight to
			// 23:59:59.999 of the page's date.
			startGre.set(Calendar.HOUR, 0);
			startGre.set(Calendar.HOUR_OF_DAY, 0);
			startGre.set(Calendar.MINUTE, 0);
			startGre.set(Calendar.SECOND, 0);
			startGre.set(Calendar.MILLISECOND, 1);

			long startMillis = startGre.getTimeInMillis();
			GregorianCalendar endGre = (GregorianCalendar) startGre.clone();

			endGre.set(Calendar.HOUR, 11);
			endGre.set(Calendar.HOUR_OF_DAY, 23);
			endGre.set(Calendar.MINUTE, 59);
			endGre.set(Calendar.SECOND, 59);
			endGre.set(Calendar.MILLISECOND, 999);

			long endMillis = endGre.getTimeInMillis();



			ArrayList<DOEvent> list = new EventDataBaseHelper().getAllEventsList(mActivity, startMillis, endMillis,"");
			HandlerDataHelper helper = new HandlerDataHelper(mActivity);
			doWeekData = helper.getWeekData(list, startGre, endGre, 1);
			if (doWeekData != null) {
				mNewUpList = doWeekData.getUpData().get(sdf.format(startGre.getTime()));
				downList = doWeekData.getDownData().get(sdf.format(startGre.getTime()));
			}

			// Turns the timed events into UIDOEvents whose rects are sized by the event width and
			// the hour height.
			mNewDownList = EventDataDayHelper.getUIDoevents(true,
					0, downList, mAlldayWidth, mEveryHourHeight, sp)
					.getResult();

			ArrayList<Integer> hour = new ArrayList<Integer>();
			GregorianCalendar tempNow = new GregorianCalendar(TimeZone.getTimeZone(sp
					.getString("preferences_home_tz", "")));
			if ((mNewDownList != null) && (!mNewDownList.isEmpty())) {

				for (UIDOEvent d : mNewDownList) {

					tempNow.setTimeInMillis(d.d.getBegin());
					hour.add(tempNow.get(Calendar.HOUR_OF_DAY));
				}
			}
			// mEarliestHour keeps its previous value when the day has no timed events.
			if ((hour != null) && (!hour.isEmpty())) {
				mEarliestHour = Collections.min(hour);
			}

			// The argument is passed through unchanged to choose between a full redraw and
			// refresh.
			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mUpList = mNewUpList;
			mDownList = mNewDownList;
			if (result) {

				// Only the shown page and its direct neighbours are redrawn; other pages just get
				// the new lists.
				if((MyApplication.getInstance().newPosition == currentPosition)||
						(Math.abs(currentPosition - MyApplication.getInstance().newPosition)==1)){

					mAddAlldayLinearLayout.removeAllViews();
					mFrame.removeAllViews();
					if(mDownView!=null){
						mDownView.clear();
					}
					addAllDayEvents(mUpList);
					add24HourEvents(mDownList);
				}

			} else {
				// A false result keeps the existing views and repositions them through refresh.
				refresh();
			}
		}

	}

}
