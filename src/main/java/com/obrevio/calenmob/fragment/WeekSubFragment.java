/*
 * Draws one week page of a calendar pager: a strip of all-day and multi-day events above an hour
 * grid of seven day columns, with a column of hour labels at the left. getFragment turns the pager
 * position into a date in that week and passes it in the arguments; onAttach reads preferences and
 * screen sizes, onCreate derives the seven day calendars and their yyyy-MM-dd keys, and
 * onCreateView builds the views and starts MyTask. MyTask loads or patches the week's events in
 * the background into mUpData and mDownData and lays timed events out per day, then either
 * rebuilds every event view or, through refresh, reuses the views already on screen. Dragging an
 * event onto a grid cell or an all-day cell starts a HandlerDropThread with mHandler, and
 * mHandler's messages with arg2 2 show the outcome and reload the week. When the week contains
 * today, TimeThread asks mHandler each second to redraw the current-time line.
 */
package com.obrevio.calenmob.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipDescription;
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
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.RelativeLayout;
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
import com.obrevio.calenmob.utils.CalenDateHelper;
import com.obrevio.calenmob.utils.DateFormatHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.EventDataDayHelper;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.HandlerDataHelper;
import com.obrevio.calenmob.utils.HandlerDropThread;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeMap;

@SuppressLint({"Recycle", "SimpleDateFormat", "ClickableViewAccessibility", "InflateParams", "NewApi"})
public class WeekSubFragment extends Fragment {
    // Pager position this page was created for; onPostExecute draws events only when it equals
    // MyApplication's newPosition or differs from it by one.
    private int currentPosition;
    // Computes week data, event rectangles and the all-day views; a new one is made on every
    // attach.
    private HandlerDataHelper mDataHelper;
    // Screen width, height and landscape flag from the arguments; the sizes are those of portrait
    // and are swapped for landscape in onAttach.
    private DOFragmentNeed mDoFragmentNeed;
    private Activity mActivity;
    private Typeface mTypeface;

    //每个小时的高度 dp转px
    private int mEveryHourHeight;
    // 每个all day event height
    private int mEventHeight;

    // Width and height of the screen as the page is shown, after the landscape swap in onAttach.
    private int mWidth;
    private int mHeight;
    //几点开始和结束
    private int dayStart;
    // Last hour of the grid from preferences, 24 by default; together with dayStart it fixes how
    // many hour rows are drawn.
    private int dayEnd;
    // Number of hour rows, dayEnd minus dayStart, for example 20 - 8 = 12.
    private int timeCount;
    // Left column holding one hour label per row.
    private LinearLayout timeLayout;

    //每周日期的时间
    private ArrayList<GregorianCalendar> mWeekGres = new ArrayList<>();
    //显示的时24小时制还是12小时  12为0 ； 24为1.
    private int mTimeFormat;
    // Formats yyyy-MM-dd in the home time zone; its strings are the keys of mGroup, mUpData and
    // mDownData, so every lookup must use the same zone.
    private SimpleDateFormat sdf;
    // Scrolls the hour grid; used for auto-scroll while dragging and to bring the earliest event
    // into view.
    private ScrollView mScroll;
    //点击的那一天相对与行首的偏移量
    private int mNowOffset;

    // Date keys of the seven days in the same order as mWeekGres, so index i of both names the
    // same column.
    private ArrayList<String> mGroup = new ArrayList<>();
    //存放每天的all day event按照begin time 排序
    private TreeMap<String, ArrayList<DOEvent>> mUpData = new TreeMap<>();
    // Timed single-day events per date key; MyTask lays these out in the hour grid.
    private TreeMap<String, ArrayList<DOEvent>> mDownData = new TreeMap<>();
    //allday event 的容器
    private FrameLayout weekly_layout;
    // Holds the all-day event views inside weekly_layout; cleared and refilled around
    // addAllDayEvents.
    private FrameLayout week_frame_layout;
    // Hour grid that holds the timed event views, the long-press highlight, drag previews and the
    // current-time line; its touch listener also stores the last touch point.
    private FrameLayout mFrame;
    //显示最大的all day event 数量
    private ArrayList<HashMap<Integer, Integer>> mMap = new ArrayList<>();
    // Highlight box added at the pressed half-hour on a long press and removed 200 ms later.
    private TextView mLongClickTV;
    private Animation mAnimation;
    // The seven all-day cells under the day titles; each is a drop target with its own
    // MyUpDragListener, and their widths set the all-day column widths.
    private ArrayList<TextView> mUpTVs = new ArrayList<>();
    // Vertical lines beside the all-day cells; each line's x plus one gives a column's left edge
    // for all-day events and for the time line.
    private ArrayList<View> mUpLineViews = new ArrayList<>();
    // Every drag preview added so far; before a new preview is added, all of them are taken off
    // their container.
    private ArrayList<TextViewBorder> mDragTVBList = new ArrayList<>();
    // Current-time line in today's column, rebuilt on each TimeThread tick.
    private Currenttimeline mCurrentTimeLine;
    // When false, refresh leaves the all-day strip as it is; dropping one of the grid's events
    // clears it, and doUpDrop or a full reload in MyTask sets it again.
    private boolean mIsUpdateUp = true;
    // Shared by all instances and first set by getFragment or onAttach; each call of getFragment
    // replaces it.
    private static SharedPreferences sp;
    // All-day event views now in the strip, replaced by addAllDayEvents; refresh moves a view
    // between this list and mDownView when an event changes sides.
    private ArrayList<TextViewBorder> mUpView = new ArrayList<TextViewBorder>();
    // Its y gives the bottom edge used to place the all-day drag preview.
    private View line2;
    // Preview view of the dragged event in its current target cell.
    private TextViewBorder mDragTVB;

    // Positioned timed events per day, index i matching mWeekGres and mMap.
    private ArrayList<ArrayList<UIDOEvent>> mDownList = new ArrayList<>();
    // All timed events of the week in one list; refresh compares its size with mDownView to tell
    // whether an event moved between grid and strip.
    private ArrayList<DOEvent> mDownListSum = new ArrayList<DOEvent>();
    // Timed event views in the order they were laid out; refresh reuses them by that order.
    private ArrayList<TextViewBorder> mDownView = new ArrayList<>();
    // Last touch point in mFrame, stored by its touch listener and read by the frame's long-click
    // listener, which gets no coordinates of its own.
    private float touchX;
    private float touchY;
    // Index of the dragged view in mDownView or mUpView, or -1 if it is in neither; refresh uses
    // it to move that view.
    private int mDragIndex;
    private MyTask task;
    private TimeThread mTimeThread;
    // Set by doUpDrop so the next MyTask queries the whole week; MyTask clears it on that full
    // query.
    private boolean isUp = false;
    // Set by doDownDrop so that a patching MyTask inserts the moved event into the day lists;
    // MyTask clears it after a patch.
    private boolean isDown = false;
    // The event as it was before a successful drop, taken from mHandler's message bundle.
    private DOEvent oldDoEvent = null;
    // Id from a successful drop; -1 means no pending patch, and MyTask sets it back to -1 after
    // patching.
    private Long newEventId = -1L;
    private DOEvent newDoEvent = null;
    // Dark theme chosen in preferences; it picks the colour set below and the dialog theme.
    private boolean mIsDark;
    private Resources mResources;
    private int mTextColor;
    private int mToday_bg;
    private int mMonthLine;
    private int mMain_bg;
    private int mCurrentLineColor;
    private int mLongClickColor;


    // Builds the page for a pager position. The date stored under "calen" is now in the home time
    // zone moved by whole weeks, so position 1500 holds today, 1501 the same weekday a week later
    // and 1498 the same weekday two weeks earlier. The week start from preferences is set before
    // the shift, and getweek later reads it to find the first column.
    public static Fragment getFragment(Activity context, int position, DOFragmentNeed fragmentNeed) {
        String name = context.getPackageName();
        sp = context.getSharedPreferences(name + "_preferences", Activity.MODE_MULTI_PROCESS);
        GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));

        //按设置里的每周起始日设置一周的第一天
        temp.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", "")));

        //一周
        temp.add(GregorianCalendar.DATE, (position - 1500) * 7);
        WeekSubFragment subFragment = new WeekSubFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("dof", fragmentNeed);
        arguments.putSerializable("calen", temp);
        arguments.putSerializable("position", position);
        subFragment.setArguments(arguments);
        return subFragment;
    }

    // Reads every setting the page needs before onCreate: theme colours, the hour range, screen
    // size, row heights and the time format. mActivity is kept from the first attach.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mActivity == null) {
            mActivity = activity;
        }
        mDataHelper = new HandlerDataHelper(mActivity);
        if (sp == null) {
            String name = mActivity.getPackageName();
            sp = mActivity.getSharedPreferences(name + "_preferences", Activity.MODE_MULTI_PROCESS);
        }
        mResources = mActivity.getResources();
        mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
        // Integer.parseInt throws NumberFormatException if a stored hour is not a whole number.
        dayStart = Integer.parseInt(sp.getString("preferences_day_starts", "0"));
        dayEnd = Integer.parseInt(sp.getString("preferences_day_ends", "24"));
        timeCount = dayEnd - dayStart;
        //判断是否使用暗夜模式的，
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
        mDoFragmentNeed = (DOFragmentNeed) getArguments().getSerializable("dof");
        mTypeface = Typeface.createFromAsset(mActivity.getAssets(), "roboto-regular.ttf");
        // In landscape width and height are swapped, so mEveryHourHeight is the portrait height
        // divided by 12 in both orientations: a 1080 x 1920 screen gives 160 px per hour.
        if (mDoFragmentNeed.getIsLand() == 1) {
            mWidth = mDoFragmentNeed.getHeight(); // 屏幕长宽是竖屏时候的，需要转下。
            mHeight = mDoFragmentNeed.getWidth();
            mEveryHourHeight = mWidth / 12;
        } else {
            mWidth = mDoFragmentNeed.getWidth();
            mHeight = mDoFragmentNeed.getHeight();
            mEveryHourHeight = mHeight / 12;
        }
        //当前的position
        currentPosition = (Integer) getArguments().getSerializable("position");
        // A date inside the page's week that keeps today's weekday; getweek turns it into the week
        // start and mNowOffset.
        mNowCalendar = (GregorianCalendar) getArguments().getSerializable("calen");
        //判断时间显示格式
        mTimeFormat = DateFormatHelper.findTimeFormatBySettings(mActivity);
        // One all-day row is 3/80 of the portrait height, for example 3 * 1920 / 80 = 72 px, in
        // either orientation.
        mEventHeight = 3 * mDoFragmentNeed.getHeight() / 80;
        //默认是7天
        mIndex = 7;
    }

    // Date from the arguments from which getweek derives the first day of the week.
    private GregorianCalendar mNowCalendar;
    // Number of day columns; each column is the grid width divided by it.
    private int mIndex;

    // Fills mWeekGres and mGroup with seven consecutive days from the week start. It runs after
    // onAttach, which sets mNowCalendar and mIndex, and before onCreateView, which needs both
    // lists.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		/*取每周的开始时间
		 * 0~6背指定。默认在设置里规定每周起始点。
		 * 如果不是从周日开始而是周一，周二...，周一、二的开始时间都要各自向前做出调整
		 */
        GregorianCalendar gc = getweek(mNowCalendar);
        for (int i = 0; i < mIndex; i++) {
            // A separate copy is stored for each day because gc is advanced right after; storing
            // gc itself would leave seven references to one calendar showing the last date.
            GregorianCalendar temp = (GregorianCalendar) gc.clone();// 深拷贝
            mWeekGres.add(temp);
            mGroup.add(sdf.format(temp.getTime()));
            gc.add(GregorianCalendar.DATE, 1);
        }

    }

    // Cancels a running load; an AsyncTask cancelled this way does not run onPostExecute, so its
    // drawing step is skipped.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
			/*
			 * "public final boolean cancel (boolean mayInterruptIfRunning)"。
			 * 取消任务的执行。如果任务已经完成，
			 * 已经被取消，或者因为一些其他的原因不能够被取消，
			 * 此尝试将失败。mayInterruptIfRunning参数决定线程是否接收到
			 * 中断，它在执行这个任务的时候用来停止这个任务。
			 * 在此方法返回后,当前任务调用isCancelled()应该总是返回true
			 */
            task.cancel(true);
        }
    }

    // Interrupting TimeThread ends its sleep with InterruptedException, on which run returns, so
    // no more time-line messages are posted.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTimeThread != null) {
            mTimeThread.interrupt();
        }
    }

    // Adds one day's timed events to mFrame and appends their views to mDownView in the same
    // order, so refresh can reuse them by index. The map is that day's entry of mMap and local its
    // entry of mDownList. The frame's long-click listener is set again on every call, even for a
    // day with no events.
    public void add24HourEvents(HashMap<Integer, Integer> map, ArrayList<UIDOEvent> local, GregorianCalendar dayCalendar) {
        // Rects are measured from midnight while the grid starts at dayStart, so this offset is
        // subtracted from each top: with dayStart 8 and 160 px per hour an event at 10:00 has top
        // 1600 and is drawn at 1600 - 1280 = 320.
        float firstHeight = dayStart * mEveryHourHeight;
        //如果local 有数据
        if (local != null && !local.isEmpty()) {
            //构建数据
            for (final UIDOEvent doe : local) {
                TextViewBorder tvb = Utils.getTVB(mActivity, doe.d, mTextColor);
                //添加到当前的一天的数据
                mDownView.add(tvb);
                tvb.setTag("WeekSubFragment");
                // Time and title are written only when the map's count for the event's type is at
                // most 1; otherwise no text is set here. When they are written, the title replaces
                // the tag set just above.
                if (map.get(doe.d.getType()) <= 1) {
                    String title;
                    if (doe.d.getTitle() != null && !doe.d.getTitle().equals("")) {
                        title = doe.d.getTitle();
                    } else {
                        title = mActivity.getString(R.string.no_title_label);
                    }

                    tvb.setTag(title);
                    String b = FormatDateTime2Show.time2Show(mActivity, doe.d.getBegin());
                    String time = b + "\n" + title;
                    SpannableString spanString = new SpannableString(time);
                    StyleSpan span = new StyleSpan(Typeface.BOLD);
                    // Only the time before the line break is bold.
                    int index = time.indexOf("\n");
                    spanString.setSpan(span, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvb.setText(spanString);
                    tvb.setPadding(10, 5, 0, 0);
                    tvb.setGravity(Gravity.START);
                }
                tvb.setTypeface(mTypeface);
                tvb.setTextSize(11);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(doe.getRect().width(), doe.getRect().height());
                tvb.setLayoutParams(params);
                tvb.setX(doe.getRect().left);
                tvb.setY(doe.getRect().top - firstHeight);
                //点击事件
                tvb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        EventInfoDialogFragment dialog = new EventInfoDialogFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("doe", doe.d);
                        dialog.setArguments(args);
                        dialog.show(mActivity.getFragmentManager(), "");
                    }
                });
                //长按事件
                tvb.setOnLongClickListener(new TVBOnLongClickListener(mActivity, doe.d, true));

                tvb.startAnimation(mAnimation);
                mFrame.addView(tvb);
            }
        }
        // Each call replaces the frame's long-click listener, so the last day's dayCalendar is kept. Only
        // its zone and its smaller fields matter, because year, month, day and hour are
        // overwritten.
        mFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // 存放长按下的位置坐标
                    float xPosition = touchX;
                    float yPosition = touchY;
                    int xTemp; // x坐标占用格子数
                    // Column of the press. The grid is the screen width minus the hour-label
                    // column of 1/11 of the shorter side, split into mIndex columns: at 1080 px
                    // wide each column is 1080 * 10 / 11 / 7 = 140 px, so x 300 falls in column 2.
                    if (mDoFragmentNeed.getIsLand() == 1) {
                        xTemp = (int) (xPosition / ((mWidth - mHeight / 11) / mIndex));
                    } else {
                        xTemp = (int) (xPosition / (mWidth * 10 / 11 / mIndex));
                    }
                    // Row of the press; touch y is measured in mFrame, whose first row is
                    // dayStart, so row 1 with dayStart 8 is 9:00.
                    int yTemp = (int) (yPosition / mEveryHourHeight);//y坐标 小时
                    int clickHour = yTemp + dayStart;
                    // A column past 6 falls back to the first day in these helpers.
                    int clickDay = getClickDay(xTemp); // 日期
                    int clickMonth = getClickMonth(xTemp); // 月份
                    int clickYear = getClickYear(xTemp); // 年
                    int newWidth;
                    if (mDoFragmentNeed.getIsLand() == 1) {
                        newWidth = (mWidth - mHeight / 11) / mIndex;
                    } else {
                        newWidth = (mWidth) * 10 / 11 / mIndex;
                    }
                    int newHeigh = mEveryHourHeight;
                    FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(newWidth, newHeigh);
                    mLongClickTV.setLayoutParams(newParams);
                    mLongClickTV.setX(xTemp * newWidth);
                    mLongClickTV.setY(yTemp * newHeigh);
                    // Cloned because dayCalendar is an entry of mWeekGres; setting fields on it
                    // directly would change the week's own dates.
                    GregorianCalendar mClickCalendar = (GregorianCalendar) dayCalendar.clone();
                    mClickCalendar.set(GregorianCalendar.YEAR, clickYear);// 年
                    mClickCalendar.set(GregorianCalendar.MONTH, clickMonth);// 月
                    mClickCalendar.set(GregorianCalendar.DATE, clickDay);// 日
                    mClickCalendar.set(GregorianCalendar.HOUR_OF_DAY, clickHour);// 时
                    // The press snaps to the upper or lower half hour. At 160 px per hour, y 250
                    // is row 1 and past 160 + 80, so the time is :30. At an exact row boundary
                    // neither branch runs, and the minutes, seconds and milliseconds of dayCalendar are
                    // kept.
                    if (yPosition > yTemp * newHeigh && yPosition < yTemp * newHeigh + newHeigh / 2) {
                        mLongClickTV.setY(yTemp * newHeigh + 2);
                        mClickCalendar.set(GregorianCalendar.MINUTE, 0);
                        mClickCalendar.set(GregorianCalendar.SECOND, 0);
                        mClickCalendar.set(GregorianCalendar.MILLISECOND, 0);
                    }
                    if (yPosition >= yTemp * newHeigh + newHeigh / 2 && yPosition < (yTemp +
                            1) * newHeigh) {
                        mLongClickTV.setY(yTemp * newHeigh + 2 + newHeigh / 2);
                        mClickCalendar.set(GregorianCalendar.MINUTE, 30);// 分
                        mClickCalendar.set(GregorianCalendar.SECOND, 0);
                        mClickCalendar.set(GregorianCalendar.MILLISECOND, 0);
                    }
                    // Shown until the posted runnable removes it 200 ms later.
                    mFrame.addView(mLongClickTV);
                    // 移除事件
                    mLongClickTV.postDelayed(new Runnable() {
                        public void run() {
                            mFrame.removeView(mLongClickTV);
                        }
                    }, 200);
                    // The new-event dialog opens at the snapped time only when Utils.getCalenState
                    // returns true.
                    if (Utils.getCalenState(mActivity)) {
                        new NewEventDialog(mActivity, mClickCalendar).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }


    // Returns the first day of the week that contains date and stores in mNowOffset how many days
    // date lies after that start. The row start is getFirstDayOfWeek() - 1, so a Sunday start,
    // Calendar.SUNDAY being 1, becomes 0, and it is compared with the weekday that CalenDateHelper
    // gives for date.
    private GregorianCalendar getweek(GregorianCalendar date) {
        GregorianCalendar temp = (GregorianCalendar) date.clone();//
        int mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth2(temp.get(GregorianCalendar.YEAR), temp.get(GregorianCalendar.MONTH), temp.get(GregorianCalendar.DAY_OF_MONTH));
        //获取当前行首的那一天，下面就算那天的日期
        int ZhouJiKaiShi = temp.getFirstDayOfWeek() - 1;
        //往前数
        //如果是一周之中的那一天比行头的还小,需要再往前推一周：比如周一，我们的一周是从周二开始，属于上一周的。
        if (ZhouJiKaiShi <= mDAY_OF_WEEK) {
            // When the start is not after the weekday, the week began earlier in the same row:
            // start 1 and weekday 4 give -3, three days back, and mNowOffset 3.
            int off = (ZhouJiKaiShi - mDAY_OF_WEEK);
            temp.add(GregorianCalendar.DATE, off);
            // 去当前点点的偏移量，因为有可能是点击的那天。
            mNowOffset = Math.abs(off);
        } else {
            //总数-mDAY_OF_WEEK 是那天距本周结束的差距。
            int off = (ZhouJiKaiShi - mDAY_OF_WEEK - mIndex);
            // Otherwise the date belongs to a week that began before the row start: start 2 and
            // weekday 1 give 2 - 1 - 7 = -6, six days back, and mNowOffset 6.
            temp.add(GregorianCalendar.DATE, off);
            // 去当前点点的偏移量，因为有可能是点击的那天。
            mNowOffset = Math.abs(off);
        }
        // The day start is midnight plus one millisecond; MyTask uses the first day's time as the
        // start of its query, and the clones in mWeekGres all keep this time of day.
        temp.set(GregorianCalendar.HOUR, 0);
        temp.set(GregorianCalendar.HOUR_OF_DAY, 0);
        temp.set(GregorianCalendar.MINUTE, 0);
        temp.set(GregorianCalendar.SECOND, 0);
        temp.set(GregorianCalendar.MILLISECOND, 1);
        return temp;
    }

    // Adds one hour label per row to timeLayout and one bordered row per hour to HoursLayout, and
    // gives timeLayout and mFrame the same height so labels line up with the grid. w is the label
    // column width and h the row height.
    private void initViewHeight(View v, int w, int h) {
        for (int j = 0; j < timeCount; j++) {
            TextView tv = new TextView(mActivity);
            tv.setTypeface(mTypeface);
            if (mTimeFormat == 0) {
                // In 12-hour format 12 shows as 12PM and later hours subtract 12, so 13 is 1PM.
                // Hour 0 shows as 12AM.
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
                // 24-hour labels have no leading zero, so 9 shows as 9:00.
                tv.setText((dayStart + j) + ":00");
            }
            FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(w, h);
            tv.setLayoutParams(l);
            tv.setGravity(Gravity.RIGHT);
            tv.setTextSize(9);
            tv.setTextColor(Color.parseColor("#8D8D8D"));
            timeLayout.addView(tv);
        }
        // Height is rows times row height plus 1 dp: 12 rows at 160 px give 1920 px plus 1 dp.
        timeLayout.getLayoutParams().height = (mEveryHourHeight) * timeCount + Utils.dp2px(mActivity, 1);
        timeLayout.requestLayout();
        // mFrame gets the same height as the label column, so long-press and drop coordinates map
        // to the same rows as the labels.
        mFrame.getLayoutParams().height = (mEveryHourHeight) * timeCount + Utils.dp2px(mActivity, 1);
        mFrame.requestLayout();
        // 外层计算，减去那条线
        LinearLayout hoursLayout = (LinearLayout) v.findViewById(R.id.HoursLayout);
        // Each DayBorderTextView is one hour row of the grid background, drawn in the line colour.
        for (int j = 0; j < timeCount; j++) {
            DayBorderTextView tv = new DayBorderTextView(mActivity, mWidth, mHeight, mDoFragmentNeed.getIsLand(), mMonthLine);
            tv.setHeight(h);
            hoursLayout.addView(tv);
        }

    }

    // Builds the page: week title, all-day cells, hour grid and labels, colours and the today
    // highlight, then attaches the touch and drag listeners and starts the first load. It relies
    // on onAttach and onCreate having filled the sizes, mWeekGres, mGroup and mNowOffset.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
        mLongClickTV = new TextView(mActivity);
        mLongClickTV.setBackgroundColor(mLongClickColor);
        String mIsPro = getString(R.string.is_pro_label);
        boolean mIsIAP = sp.getBoolean("google_iap", false);
        boolean mIsShowAd = false;
        // The free layout is inflated only when the purchase flag preference is false, the
        // is_pro_label string is not "1", the page is in portrait and "open_app_key" is above 10.
        if (!mIsIAP && !mIsPro.equals("1") && mDoFragmentNeed.getIsLand() != 1 && sp.getInt("open_app_key", 0) > 10) {
            mIsShowAd = true;
        }

        View v;
        if (mIsShowAd) {
            v = inflater.inflate(R.layout.fragment_sub_week_free, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_sub_week, container, false);
        }


        RelativeLayout day_container = (RelativeLayout) v.findViewById(R.id.week_container);
        day_container.setBackgroundColor(mMain_bg);
        View split_line = v.findViewById(R.id.split_line);
        line2 = v.findViewById(R.id.line2);
        split_line.setBackgroundColor(mMonthLine);
        // Today's key in the home time zone, compared with mGroup to find whether this week holds
        // today.
        GregorianCalendar gc_now = new GregorianCalendar(TimeZone.getTimeZone(this.sp.getString("preferences_home_tz", "")));
        String today = this.sdf.format(gc_now.getTime());


        //周标题
        LinearLayout mWeek_Layout = (LinearLayout) v.findViewById(R.id.week_layout);
        View mWeeksView;
        if (mDoFragmentNeed.getIsLand() == 1) {
            mWeeksView = LayoutInflater.from(mActivity).inflate(R.layout.weeks_layout_ofweek_land, null);
        } else {
            mWeeksView = LayoutInflater.from(mActivity).inflate(R.layout.weeks_layout_ofweek, null);
        }
        mWeek_Layout.addView(mWeeksView);
        android.view.ViewGroup.LayoutParams week_params = mWeek_Layout.getLayoutParams();
        LinearLayout l = (LinearLayout) mWeeksView.findViewById(R.id.weeks_layout);
        l.setBackgroundColor(mMain_bg);


        // The week title row spans the grid only: the screen width minus the label column of 1/11
        // of the shorter side.
        if (mDoFragmentNeed.getIsLand() == 1) {
            week_params.width = mWidth - mHeight / 11;
        } else {
            //总的人宽度-左侧占用的宽度
            week_params.width = mWidth - mWidth / 11;
        }

        if (mDoFragmentNeed.getIsLand() == 1) {
            TopTitleOfWeekHelper.initWeeksOfWeek(mIndex, mActivity, mWeekGres, mWeeksView, mTypeface, mWidth - mHeight / 11);
        } else {
            TopTitleOfWeekHelper.initWeeksOfWeek(mIndex, mActivity, mWeekGres, mWeeksView,
                    mTypeface, mWidth * 10 / 11);
        }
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
        // The lists are cleared because a fragment keeps its fields when its view is created
        // again; without this they would grow past seven entries and indexes 0 to 6 would point at
        // views of the old layout.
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
        //把day上面的几个竖线view加入到列表中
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

        ArrayList<TextView> downTVs = new ArrayList<>();
        downTVs.add(h1);
        downTVs.add(h2);
        downTVs.add(h3);
        downTVs.add(h4);
        downTVs.add(h5);
        downTVs.add(h6);
        downTVs.add(h7);


        final View cl1 = v.findViewById(R.id.custLine1);
        View cl2 = v.findViewById(R.id.custLine2);
        View cl3 = v.findViewById(R.id.custLine3);
        View cl4 = v.findViewById(R.id.custLine4);
        View cl5 = v.findViewById(R.id.custLine5);
        View cl6 = v.findViewById(R.id.custLine6);
        View cl7 = v.findViewById(R.id.custLine7);
        ArrayList<View> customsLines = new ArrayList<>();
        customsLines.add(cl1);
        customsLines.add(cl2);
        customsLines.add(cl3);
        customsLines.add(cl4);
        customsLines.add(cl5);
        customsLines.add(cl6);
        customsLines.add(cl7);

        // Every all-day cell gets its own MyUpDragListener, so each cell keeps its own drop date.
        for (int i = 0; i < mUpTVs.size(); i++) {
            final TextView upTv = mUpTVs.get(i);
            final View line = mUpLineViews.get(i);
            TextView downTv = downTVs.get(i);
            View customLine = customsLines.get(i);
            upTv.setBackgroundColor(mMain_bg);
            upTv.setOnDragListener(new MyUpDragListener());
            line.setBackgroundColor(mMonthLine);
            downTv.setBackgroundColor(mMain_bg);
            customLine.setBackgroundColor(mMonthLine);
        }
        //根据偏移量和天的顺序把当天设置颜色
        if (mGroup.contains(today)) {
            TextView upTv = mUpTVs.get(mNowOffset);
            TextView downTv = downTVs.get(mNowOffset);
            upTv.setBackgroundColor(mToday_bg);
            // Alpha 127 of 255 shows the today colour at about half strength.
            upTv.getBackground().setAlpha(127);
            downTv.setBackgroundColor(mToday_bg);
            downTv.getBackground().setAlpha(127);
            mTimeThread = new TimeThread();
            mTimeThread.start();
        }


        // The label column is 1/11 of the shorter side: mHeight in landscape, mWidth in portrait.
        if (mDoFragmentNeed.getIsLand() == 1) {
            initViewHeight(v, mHeight / 11, mEveryHourHeight);
        } else {
            initViewHeight(v, mWidth / 11, mEveryHourHeight);
        }
        // 给allDay 添加容器，用来装allday！！！！！！
        weekly_layout = (FrameLayout) v
                .findViewById(R.id.AllDayFrame);
        week_frame_layout = (FrameLayout) v.findViewById(R.id.week_frame_layout);
        // The all-day strip starts one row high; addAllDayEvents grows it when events need more
        // rows.
        weekly_layout.getLayoutParams().height = mEventHeight + 4 + Utils.dp2px(mActivity, 2);
        //weekly 的TextView
        TextView mWeeklyTV = (TextView) v.findViewById(R.id.weekly);
        android.view.ViewGroup.LayoutParams split_params = mWeeklyTV.getLayoutParams();
        mWeeklyTV.setTextColor(mTextColor);
        mWeeklyTV.setBackgroundColor(mMain_bg);
        mWeeklyTV.setTypeface(mTypeface);
        if (mDoFragmentNeed.getIsLand() == 1) {
            split_params.width = mHeight / 11;
        } else {
            split_params.width = mWidth / 11;
        }
        // Week number of the first shown day, for example W12.
        mWeeklyTV.setText("W" + mWeekGres.get(0).get(GregorianCalendar.WEEK_OF_YEAR)); // 显示这一周是第几周
        // Stores the press point for the long-click listener; returning false lets the frame still
        // detect the long click.
        mFrame.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 存放长按下的位置坐标
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        });
        mFrame.setOnDragListener(new MyDownDragListener());
        // true makes onPostExecute rebuild every event view instead of reusing them.
        task = new MyTask();
        task.execute(true);
        return v;
    }


    // Maps a grid column to the day of month of that day; columns 0 to 6 give the matching entry
    // of mWeekGres and any other value gives the first day. For a week running from the 28th to
    // the 3rd, column 5 gives 2.
    public int getClickDay(int temp) { // temp表示点击的列
        int mDay; // 存放天数
        switch (temp) {
            case 0:
                mDay = mWeekGres.get(0).get(GregorianCalendar.DATE);
                break;
            case 1:
                mDay = mWeekGres.get(1).get(GregorianCalendar.DATE);
                break;
            case 2:
                mDay = mWeekGres.get(2).get(GregorianCalendar.DATE);
                break;

            case 3:
                mDay = mWeekGres.get(3).get(GregorianCalendar.DATE);
                break;
            case 4:
                mDay = mWeekGres.get(4).get(GregorianCalendar.DATE);
                break;
            case 5:
                mDay = mWeekGres.get(5).get(GregorianCalendar.DATE);
                break;
            case 6:
                mDay = mWeekGres.get(6).get(GregorianCalendar.DATE);
                break;
            default:
                mDay = mWeekGres.get(0).get(GregorianCalendar.DATE);
                break;
        }
        return mDay;
    }

    // Month of the column's day in Calendar numbering, 0 for January, which is the form set(MONTH)
    // expects; same column rules as getClickDay.
    public int getClickMonth(int temp) {
        int mMonth; // 存放月份
        switch (temp) { // 点击的列
            case 0:
                mMonth = mWeekGres.get(0).get(GregorianCalendar.MONTH);
                break;
            case 1:
                mMonth = mWeekGres.get(1).get(GregorianCalendar.MONTH);
                break;
            case 2:
                mMonth = mWeekGres.get(2).get(GregorianCalendar.MONTH);
                break;

            case 3:
                mMonth = mWeekGres.get(3).get(GregorianCalendar.MONTH);
                break;
            case 4:
                mMonth = mWeekGres.get(4).get(GregorianCalendar.MONTH);
                break;
            case 5:
                mMonth = mWeekGres.get(5).get(GregorianCalendar.MONTH);
                break;
            case 6:
                mMonth = mWeekGres.get(6).get(GregorianCalendar.MONTH);
                break;
            default:
                mMonth = mWeekGres.get(0).get(GregorianCalendar.MONTH);
                break;
        }
        return mMonth;
    }

    // Year of the column's day, so a week across New Year gives each column its own year; same
    // column rules as getClickDay.
    public int getClickYear(int temp) {
        int mYear; // 存放年
        switch (temp) {
            case 0:
                mYear = mWeekGres.get(0).get(GregorianCalendar.YEAR);
                break;
            case 1:
                mYear = mWeekGres.get(1).get(GregorianCalendar.YEAR);
                break;
            case 2:
                mYear = mWeekGres.get(2).get(GregorianCalendar.YEAR);
                break;

            case 3:
                mYear = mWeekGres.get(3).get(GregorianCalendar.YEAR);
                break;
            case 4:
                mYear = mWeekGres.get(4).get(GregorianCalendar.YEAR);
                break;
            case 5:
                mYear = mWeekGres.get(5).get(GregorianCalendar.YEAR);
                break;
            case 6:
                mYear = mWeekGres.get(6).get(GregorianCalendar.YEAR);
                break;
            default:
                mYear = mWeekGres.get(0).get(GregorianCalendar.YEAR);
                break;
        }
        return mYear;
    }


    // 对all砸 weekly事件进行排序
    static Comparator<DOEvent> dayBucketComparator = new Comparator<DOEvent>() {
        @Override
        public int compare(DOEvent arg0, DOEvent arg1) {
            int temp = 0;
            // Multi-day events come before single-day ones, then all-day before timed, and timed
            // events are ordered by begin. Every other pair compares as equal.
            if (arg0.getKuaday() > 1 && arg1.getKuaday() == 1) {
                temp = -1;
            } else if ((arg0.getKuaday() == 1 && arg1.getKuaday() > 1)) {//1在前，2在后
                temp = 1;
            } else if (arg0.getAllDay() == 1 && arg1.getAllDay() == 0) {
                temp = -1;
            } else if (arg0.getAllDay() == 0 && arg1.getAllDay() == 1) {
                temp = 1;
            } else if (arg0.getAllDay() == 0 && arg1.getAllDay() == 0) {
                temp = Long.compare(arg0.getBegin(), arg1.getBegin());
            }
            return temp;
        }
    };


    // 对all砸 weekly事件进行排序
    static Comparator<DOEvent> multiDayFirstComparator = new Comparator<DOEvent>() {
        @Override
        public int compare(DOEvent arg0, DOEvent arg1) {
            // Only multi-day events are moved ahead of single-day ones. All other pairs compare as
            // equal, so they keep their order.
            if ((arg0.getKuaday() > 1 && arg1.getKuaday() == 1)) {
                return -1;
            } else if (arg0.getKuaday() == 1 && arg1.getKuaday() > 1) {
                return 1;
            } else {
                return 0;
            }
        }
    };


    // Runs on the looper of the thread that creates the fragment. what 1 redraws the current-time
    // line; apart from what, arg2 2 marks a drop result, where arg1 11 shows the success toast and
    // 10 the failure toast.
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //判断是否已经有当前时间线了
                    GregorianCalendar nowCalendar = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
                    int nowHour = nowCalendar.get(GregorianCalendar.HOUR_OF_DAY);
                    int nowMin = nowCalendar.get(GregorianCalendar.MINUTE);
                    // At 160 px per hour each minute is 2.67 px, so 14:30 with dayStart 0 sits at
                    // 14 * 160 + 80 = 2320.
                    float f = (nowHour - dayStart) * mEveryHourHeight + mEveryHourHeight / 60f * nowMin;
                    // The line is built with today's cell width and starts one pixel right of the
                    // vertical line before that cell.
                    TextView upTv = mUpTVs.get(mNowOffset);
                    View line = mUpLineViews.get(mNowOffset);
                    int x = upTv.getWidth();
                    int x1 = (int) (line.getX() + 1);

                    // Both branches build a new line; when one exists it is removed from the frame
                    // first, so this handler leaves only one line in the frame.
                    if (mCurrentTimeLine == null) {
                        mCurrentTimeLine = new Currenttimeline(mActivity, x, Utils.dp2px(mActivity, 3), Utils.dp2px(mActivity, 1), mCurrentLineColor);
                        ViewGroup.LayoutParams ss = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
                        mCurrentTimeLine.setLayoutParams(ss);
                        mCurrentTimeLine.setY(f);
                        mCurrentTimeLine.setX(x1);
                        mFrame.addView(mCurrentTimeLine);
                    } else {
                        mFrame.removeView(mCurrentTimeLine);
                        mCurrentTimeLine = new Currenttimeline(mActivity, x, Utils.dp2px(mActivity, 3), Utils.dp2px
                                (mActivity, 1), mCurrentLineColor);
                        ViewGroup.LayoutParams ss = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
                        mCurrentTimeLine.setLayoutParams(ss);
                        mCurrentTimeLine.setY(f);
                        mCurrentTimeLine.setX(x1);
                        mFrame.addView(mCurrentTimeLine);
                    }
                    break;
                default:
                    break;
            }
            if (msg.arg2 == 2) {
                if (msg.arg1 == 11) {
                    Toast.makeText(mActivity, getString(R.string.alert_edit_event_succe), Toast.LENGTH_SHORT).show();
                    // The bundle carries the event before the move, the new event id and the new
                    // event; MyTask uses them to patch its lists without a new query.
                    Bundle b = msg.getData();
                    if (b != null) {
                        oldDoEvent = (DOEvent) b.getSerializable("doe");
                        newEventId = (Long) b.getSerializable("newEventId");
                        newDoEvent = (DOEvent) b.getSerializable("newDoEvent");
                    }

//				判断是否从本地到google
                    if (!"com.google".equals(oldDoEvent.getAccount_type()) && oldDoEvent.getDtend() == 0 && oldDoEvent.get_sync_id() == null) {
                        if (MyApplication.getInstance().mActivity2FragmentInterface != null) {
                            GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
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
                    Toast.makeText(mActivity, getString(R.string.alert_edit_event_fail), Toast.LENGTH_SHORT).show();
                    // The drop already took the event out of its old day, so the week loads again
                    // and shows it where it still is.
                    task = new MyTask();
                    task.execute(false);
                }
            }
            return true;

        }
    });

    // Only isAdded() is checked between ticks, so the loop also stops once the fragment is
    // detached even without an interrupt.
    class TimeThread extends Thread {
        @Override
        public void run() {
            // This posts message 1 each second, so the time line moves once per second. It is
            // started only when the week contains today, and ends when the page's view is
            // destroyed, which interrupts it.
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

    // OK performs the delayed drop, on the all-day strip if is2Allday is set and on the grid
    // otherwise. Cancel calls refresh, which shows the hidden dragged view again.
    private void showDialog(final boolean is2Allday, boolean isDark, final GregorianCalendar temp, TextView tv, final DOEvent d) {
        AlertDialog.Builder builder;
        // In dark mode the dialog is built inside a Holo dialog theme wrapper.
        if (isDark) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Dialog));
        } else {
            builder = new AlertDialog.Builder(mActivity);
        }
        builder.setTitle(mActivity.getString(R.string.tips_label));
        builder.setMessage(mActivity.getString(R.string.drag_local_message));
        builder.setPositiveButton(mActivity.getString(R.string.ok_label), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (is2Allday) {
                            doUpDrop(temp, d);
                        } else {
                            doDownDrop(d, temp);
                        }

                    }
                });
        builder.setNegativeButton(mActivity.getString(R.string.cancel_label), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        refresh();
                    }
                });
        builder.show();
    }

    // Drop target for the hour grid. Each location event moves a preview to the snapped cell and
    // stores the target time in gc; the drop hands gc and the event to doDownDrop, either at once
    // or after the one-time confirmation dialog.
    class MyDownDragListener implements View.OnDragListener {
        float x;
        float y;
        /**
         * Reused across all drag events, so fields a location event does not set keep earlier
         * values; gc takes a copy of it.
         */
        GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
        GregorianCalendar beginGre = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
        private GregorianCalendar gc;
        /**
         * Step of each auto-scroll, 8 dp.
         */
        private int ScrollByY = Utils.dp2px(mActivity, 8);

        public MyDownDragListener() {
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            x = event.getX();
            y = event.getY();
            DODrop dodrop = (DODrop) event.getLocalState();
            TextView tv = dodrop.getTvb();
            // Looks in mDownView first, then mUpView; -1 if the dragged view is in neither.
            mDragIndex = mDownView.indexOf(tv) == -1 ? mUpView.indexOf(tv) : mDownView.indexOf(tv);
            final DOEvent d = dodrop.getDoe();
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only drags whose clip holds plain text are accepted; returning false here
                    // means this view is not a target for that drag.
                    return event.getClipDescription().hasMimeType(
                            ClipDescription.MIMETYPE_TEXT_PLAIN);
                case DragEvent.ACTION_DRAG_ENTERED:
                    // 拖动元件进入可接受拖曳元件的目标元件
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Auto-scroll comes first, so the grid follows the finger near the visible
                    // edges.
                    scroll2WhenLocation(y, ScrollByY, d);
                    int xTemp; // x坐标占用格子数

                    // Same column and row arithmetic as the long press: x 300 on a 1080 px
                    // portrait screen is column 2, and y 500 at 160 px per hour is row 3, the hour
                    // dayStart + 3.
                    if (mDoFragmentNeed.getIsLand() == 1) {
                        xTemp = (int) (x / ((mWidth - mHeight / 11) / mIndex));
                    } else {
                        xTemp = (int) (x / (mWidth * 10 / 11 / mIndex));
                    }
                    int yTemp = (int) (y / mEveryHourHeight);// 左上角所占格子y坐标 小时
                    float f = 0;
                    int clickHour = yTemp;
                    int clickDay = getClickDay(xTemp);
                    int clickMonth = getClickMonth(xTemp);
                    int clickYear = getClickYear(xTemp);

                    mDragTVB = Utils.getTVB(mActivity, d, mTextColor);
                    mDragTVB.setPadding(10, 0, 0, 0);
                    mDragTVB.setGravity(Gravity.START);
                    mDragTVB.setTypeface(mTypeface);
                    mDragTVB.setTextSize(12);
                    int newWidth;
                    if (mDoFragmentNeed.getIsLand() == 1) {
                        newWidth = (mWidth - mHeight / 11) / mIndex;
                    } else {
                        newWidth = (mWidth) * 10 / 11 / mIndex;
                    }
                    int newHeigh = mEveryHourHeight;
                    temp.set(GregorianCalendar.YEAR, clickYear);// 年
                    temp.set(GregorianCalendar.MONTH, clickMonth);// 月
                    temp.set(GregorianCalendar.DATE, clickDay);// 日
                    temp.set(GregorianCalendar.HOUR_OF_DAY, dayStart + clickHour);// 时

                    // 拖动时显示的高度
                    int txtHEIGHT;
                    // An all-day event dragged into the grid is shown one hour tall and snaps to
                    // :00 or :30 of the row.
                    if (d.getAllDay() != 0) {
                        txtHEIGHT = mEveryHourHeight;
                        if (y > yTemp * newHeigh && y < yTemp * newHeigh + newHeigh / 2) {
                            f = yTemp * newHeigh + 2;
                            temp.set(GregorianCalendar.MINUTE, 0);// 分
                            temp.set(GregorianCalendar.SECOND, 0);
                            temp.set(GregorianCalendar.MILLISECOND, 0);

                        }
                        if (y >= yTemp * newHeigh + newHeigh / 2 && y < (yTemp + 1) * newHeigh) {
                            f = yTemp * newHeigh + 2 + newHeigh / 2;
                            temp.set(GregorianCalendar.MINUTE, 30);// 分
                            temp.set(GregorianCalendar.SECOND, 0);
                            temp.set(GregorianCalendar.MILLISECOND, 0);
                        }
                    } else {
                        // 小时
                        beginGre.setTimeInMillis(d
                                .getBegin());
                        int beginTimeMin = beginGre.get(GregorianCalendar.MINUTE);

                        long beginTimeInMillis = d.getBegin();

                        // Preview height follows the duration: 90 minutes at 160 px per hour is
                        // 240 px, and anything of 30 minutes or less is half a row.
                        long diffMinutes = (d.getEnd() - beginTimeInMillis) / (1000 * 60);

                        txtHEIGHT = (int) ((float) diffMinutes * mEveryHourHeight / 60f);

                        if (diffMinutes <= 30) {
                            txtHEIGHT = mEveryHourHeight / 2;
                        }
                        // A timed event keeps its own minute in the upper half of a row and gets
                        // 30 more in the lower half. Begin 9:15 dropped in the lower half of row 3
                        // with dayStart 8 gives 11:45, drawn at 3 * 160 + 45 * 160 / 60 = 600. The
                        // calendar is lenient, so a begin at :40 plus 30 sets minute 70, which
                        // rolls over to 10 past the next hour.
                        if (y > yTemp * newHeigh && y < yTemp * newHeigh + newHeigh / 2) {
                            f = clickHour * newHeigh + beginTimeMin * (mEveryHourHeight / 60f);

                            temp.set(GregorianCalendar.MINUTE, beginTimeMin);// 分
                            temp.set(GregorianCalendar.SECOND, 0);
                            temp.set(GregorianCalendar.MILLISECOND, 0);

                        }
                        if (y >= yTemp * newHeigh + newHeigh / 2 && y < (yTemp + 1) * newHeigh) {
                            f = yTemp * newHeigh + 2 + newHeigh / 2;

                            f = clickHour * newHeigh + (beginTimeMin + 30) *
                                    (mEveryHourHeight / 60f);

                            temp.set(GregorianCalendar.MINUTE, beginTimeMin + 30);// 分
                            temp.set(GregorianCalendar.SECOND, 0);
                            temp.set(GregorianCalendar.MILLISECOND, 0);
                        }
                    }

                    // The preview is 4 px shorter than the event's span.
                    FrameLayout.LayoutParams newParams = new FrameLayout
                            .LayoutParams(newWidth, txtHEIGHT - 4);
                    mDragTVB.setLayoutParams(newParams);
                    mDragTVB.setX(xTemp * newWidth);
                    mDragTVB.setY(f);
                    // gc is a snapshot, because the next location event changes temp again.
                    gc = (GregorianCalendar) temp.clone();
                    String b = FormatDateTime2Show.time2Show(mActivity, gc.getTimeInMillis());
                    String e = "";
                    // The end label is one hour later for an all-day event and keeps the original
                    // duration for a timed one.
                    if (d.getAllDay() != 0) {
                        e = FormatDateTime2Show.time2Show(mActivity, gc.getTimeInMillis() + 1000 * 60 * 60);
                    } else {
                        e = FormatDateTime2Show.time2Show(mActivity, gc.getTimeInMillis() + d.getEnd() - d.getBegin());
                    }
                    String time = b + "-" + e + "\n";
                    SpannableString spanString = new SpannableString(time);
                    StyleSpan span = new StyleSpan(Typeface.BOLD);
                    int index = time.indexOf("\n");
                    spanString.setSpan(span, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mDragTVB.setText(spanString);
                    // Earlier previews are taken off the frame before this one is added, so only
                    // the newest shows.
                    if (mDragTVBList != null && !mDragTVBList.isEmpty()) {
                        for (TextView t : mDragTVBList) {
                            mFrame.removeView(t);
                        }
                    }
                    mFrame.addView(mDragTVB);

                    mDragTVBList.add(mDragTVB);
                    // The dragged view is hidden while its preview is shown; refresh makes hidden
                    // grid views visible again and rebuilds the strip when mIsUpdateUp is set.
                    if (tv.getVisibility() == View.VISIBLE) {
                        tv.setVisibility(View.GONE);
                    }
                    return true;
                //拖动元件离开可接受拖曳元件的目标元件
                case DragEvent.ACTION_DRAG_EXITED:
                    // Leaving the grid removes the preview, but gc keeps the last target.
                    mFrame.removeView(mDragTVB);
                    return true;
                case DragEvent.ACTION_DROP:

                    // An event counts as local only when its account type is set and differs from
                    // the compared value.
                    boolean mIsLocalEvent;
                    if (d.getAccount_type() == null || d.getAccount_type().equals("com.google")) {
                        mIsLocalEvent = false;
                    } else {
                        mIsLocalEvent = true;
                    }
                    // When the dragged event is one of the grid's timed events, the next refresh
                    // leaves the all-day strip unchanged.
                    if (mDownListSum.contains(d)) {
                        mIsUpdateUp = false;
                    }
//				判断是否从本地到google
                    if (d.getDtend() == 0 && d.get_sync_id() == null) {
                        if (mIsLocalEvent) {
                            if (sp.getBoolean("not_sync_first_local", true)) {
                                showDialog(false, mIsDark, gc, tv, d);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("not_sync_first_local", false);
                                editor.commit();
                            } else {
                                doDownDrop(d, gc);
                            }
                        } else {
                            doDownDrop(d, gc);
                        }
                    } else {
                        doDownDrop(d, gc);
                    }

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // A drop that was not accepted restores the layout through refresh.
                    mFrame.removeView(mDragTVB);
                    if (!event.getResult()) {
                        refresh();
                    }
                    break;
                default:
                    Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                    return false;
            }
            return true;
        }

    }

    // Scrolls by ScrollByY while the drag point is near an edge of the visible part. y is in
    // mFrame coordinates, so it is compared with scrollY: with scrollY 800, a 1200 px view and 160
    // px per hour, a point past 1840 scrolls down and a timed event above 960 scrolls up. For
    // all-day events the upper zone is only a fifth of an hour, here 832.
    private void scroll2WhenLocation(float y, int ScrollByY, DOEvent d) {
        int scrollY = mScroll.getScrollY(); //滚动的高度
        int scrollViewHeight = mScroll.getMeasuredHeight(); //屏幕
        if ((y > (scrollY + scrollViewHeight - mEveryHourHeight))) {
            // 数值是经验数值
            mScroll.smoothScrollBy(0, ScrollByY);
        }
        if (d.getAllDay() != 0) {
            if (y < mEveryHourHeight / 5 + scrollY) {
                // 数值是经验数值
                mScroll.smoothScrollBy(0, -ScrollByY);
            }
        } else {
            if (y < mEveryHourHeight + scrollY) {
                // 数值是经验数值
                mScroll.smoothScrollBy(0, -ScrollByY);
            }
        }
    }


    // Starts the background move of d to gc after taking d out of its old day list, keyed by its
    // begin date, in mDownData or else mUpData, so a later patching MyTask no longer shows it
    // there. A null gc only restores the views through refresh.
    private void doDownDrop(DOEvent d, GregorianCalendar gc) {
        if (gc != null) {
            // Lets a patching MyTask insert the moved event into the day lists on its next run.
            isDown = true;
//			判断在down和up那个列表中有，从剔除。
            if (mDownData != null && mDownData.get(sdf.format(new Date(d.getBegin()))) != null && mDownData.get(sdf.format(new Date(d.getBegin()))).contains(d)) {
                mDownData.get(sdf.format(new Date(d.getBegin()))).remove(d);
            } else if (mUpData != null && mUpData.get(sdf.format(new Date(d.getBegin()))) != null && mUpData.get(sdf.format(new Date(d.getBegin()))).contains(d)) {
                mUpData.get(sdf.format(new Date(d.getBegin()))).remove(d);
            }
            // The third argument is false here and true in doUpDrop.
            HandlerDropThread handlerThread = new HandlerDropThread(mHandler, mActivity, false, d, gc);
            handlerThread.start();
        } else {
            refresh();
        }
    }

    // Starts the background move of d to gc for an all-day drop. isUp makes the next MyTask query
    // the whole week and mIsUpdateUp lets refresh rebuild the strip; a null gc only calls refresh.
    private void doUpDrop(GregorianCalendar gc,
                          DOEvent d) {
        if (gc != null) {
            mIsUpdateUp = true;
            isUp = true;
            HandlerDropThread handlerThread = new HandlerDropThread(mHandler,
                    mActivity, true, d, gc);
            handlerThread.start();
        } else {
            refresh();
        }
    }

    // Drop target for one all-day cell. Entering the cell keeps the event's time of day, replaces
    // its date with the cell's date, shows a preview in the strip and hides the dragged view; the
    // drop passes the stored gc to doUpDrop, at once or after the one-time confirmation.
    class MyUpDragListener implements View.OnDragListener {

        private GregorianCalendar gc;
        private int bottom;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            DODrop dodrop = (DODrop) event.getLocalState();
            TextView tv = dodrop.getTvb();
            final DOEvent d = dodrop.getDoe();
            // Looks in mUpView first, the reverse of the grid listener.
            mDragIndex = mUpView.indexOf(tv) == -1 ? mDownView.indexOf(tv) : mUpView.indexOf(tv);
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                case DragEvent.ACTION_DRAG_ENTERED:
                    // 进入某一天的all day区域，显示拖动中的事件
                    int index = mUpTVs.indexOf(v);
                    GregorianCalendar dropGc = mWeekGres.get(index);
                    GregorianCalendar temp = new GregorianCalendar();
                    // An all-day event's begin is read in UTC and a timed one's in the home time
                    // zone, then year, month and date are set from the cell's day.
                    if (d.getAllDay() != 0) {
                        temp = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                    } else {
                        temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
                    }
                    temp.setTimeInMillis(d.getBegin());
                    temp.set(GregorianCalendar.YEAR, dropGc.get(GregorianCalendar.YEAR));
                    temp.set(GregorianCalendar.MONTH, dropGc.get(GregorianCalendar.MONTH));
                    temp.set(GregorianCalendar.DATE, dropGc.get(GregorianCalendar.DATE));
                    gc = (GregorianCalendar) temp.clone();
                    mDragTVB = Utils.getTVB(mActivity, d, mTextColor);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mDoFragmentNeed.getIsLand() == 1 ? (mWidth - mHeight / 11) / mIndex : mWidth * 10 / 11 / mIndex, mEventHeight);
                    mDragTVB.setLayoutParams(lp);
                    mDragTVB.setTextSize(11);
                    String title;
                    if (d.getTitle() != null && !d.getTitle().equals("")) {
                        title = d.getTitle();
                    } else {
                        title = mActivity.getString(R.string.no_title_label);
                    }
                    mDragTVB.setTag(title);
                    mDragTVB.setText(title);
                    mDragTVB.setPadding(10, 0, 0, 0);
                    mDragTVB.setGravity(Gravity.CENTER_VERTICAL);
                    // The preview sits 1.5 rows above line2: with line2 at y 200 and 72 px rows
                    // its top is 92.
                    bottom = (int) line2.getY();
                    mDragTVB.setX(v.getX());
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
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    // gc is cleared, so a drop that reaches this listener without a new enter goes
                    // to refresh through doUpDrop.
                    gc = null;
                    weekly_layout.removeView(mDragTVB);
                    return true;
                case DragEvent.ACTION_DROP:
                    boolean mIsLocalEvent;
                    if (d.getAccount_type() == null || d.getAccount_type().equals("com.google")) {
                        mIsLocalEvent = false;
                    } else {
                        mIsLocalEvent = true;
                    }

//				判断是否从本地到google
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
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    weekly_layout.removeView(mDragTVB);
                    // A drop that was not accepted restores the layout through refresh.
                    if (!event.getResult()) {
                        refresh();
                    }
                    break;
                default:
                    Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                    return false;
            }
            return true;
        }

        public MyUpDragListener() {
        }

    }

    // Puts the event views back in place from the last load's data, reusing views where it can.
    // When the count of timed events differs from the count of grid views, the view at mDragIndex
    // first moves between strip and grid: 5 grid views and 6 timed events mean an all-day event
    // became timed. Each positioned event then takes the next view in mDownView, gets its rect,
    // text and listeners, and is shown again if a drag hid it; the strip is rebuilt unless
    // mIsUpdateUp is false.
    private void refresh() {
        if (mDownListSum.size() > mDownView.size() && mDragIndex < mUpView.size() && mDragIndex >= 0) {
            TextViewBorder tv = mUpView.get(mDragIndex);
            mUpView.remove(tv);
            week_frame_layout.removeView(tv);
            mDownView.add(tv);
            mFrame.addView(tv);
        } else if (mDownListSum.size() < mDownView.size() && mDragIndex < mDownView.size() && mDragIndex >= 0) {
            TextViewBorder tv = mDownView.get(mDragIndex);
            mDownView.remove(tv);
            mFrame.removeView(tv);
            mUpView.add(tv);
            week_frame_layout.addView(tv);
        }
        int index = 0;
        float firstHeight = dayStart * mEveryHourHeight;
        for (int j = 0; j < mDownList.size(); j++) {
            final ArrayList<UIDOEvent> oneDayEvent = mDownList.get(j);
            for (int i = 0; i < oneDayEvent.size(); i++) {
                final UIDOEvent uid = oneDayEvent.get(i);
                TextViewBorder tv;
                // Views are reused in the order of mDownList. A new view is built, and added to the
                // frame, only when the existing ones run out.
                if (mDownView != null && mDownView.size() > 0 && index < mDownView.size()) {
                    tv = mDownView.get(index);
                } else {
                    tv = Utils.getTVB(mActivity, uid.d, mTextColor);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(uid.getRect().width(), uid.getRect().height());
                    tv.setLayoutParams(params);
                    mDownView.add(tv);
                    mFrame.addView(tv);
                }
                index++;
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
                tv.setX(uid.getRect().left);
                // Same dayStart offset as in add24HourEvents.
                tv.setY(uid.getRect().top - firstHeight);
                String b = FormatDateTime2Show.time2Show(mActivity, uid.d.getBegin());
                // As in add24HourEvents, the count for the event's type decides whether text is
                // shown; here the text is cleared otherwise, since a reused view may still hold
                // another event's text.
                if (mMap.get(j).get(uid.d.getType()) <= 1) {

                    String title;
                    if (uid.d.getTitle() != null && !uid.d.getTitle().equals("")) {
                        title = uid.d.getTitle();
                    } else {
                        title = mActivity.getString(R.string.no_title_label);
                    }
                    String time = b + "\n" + title;
                    SpannableString spanString = new SpannableString(time);
                    StyleSpan span = new StyleSpan(Typeface.BOLD);
                    int index1 = time.indexOf("\n");
                    spanString.setSpan(span, 0, index1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(spanString);
                    tv.setPadding(10, 5, 0, 0);
                    tv.setGravity(Gravity.START);
                } else {
                    tv.setText("");
                }
                tv.setTypeface(mTypeface);
                tv.setTextSize(11);
                //点击事件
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
                //长按事件
                tv.setOnLongClickListener(new TVBOnLongClickListener(mActivity, uid.d, true));

            }
        }

        if (mIsUpdateUp) {
            week_frame_layout.removeAllViews();
            addAllDayEvents();
        } else {
            Log.e("========>", "不刷新");
        }
    }


    // Lays out the all-day strip. Column x and width come from the header cells and lines, so they
    // read 0 until those views are laid out. Each event with isFirst 1 gets a rect from
    // mDataHelper in its day's column, is pushed down for each placed event it overlaps, and all
    // placed events are then handed to addWeekView2Show.
    private void addAllDayEvents() {
        ArrayList<Integer> mWid = new ArrayList<>();
        ArrayList<Integer> mLin = new ArrayList<>();
        for (int i = 0; i < mUpTVs.size(); i++) {
            TextView tv = mUpTVs.get(i);
            View v = mUpLineViews.get(i);
            mWid.add(tv.getWidth());
            mLin.add((int) v.getX() + 1);
        }
        ArrayList<UIDOEvent> passEvent = new ArrayList<>();
        ArrayList<Integer> max = new ArrayList<>();
        if (mUpData != null && !mUpData.isEmpty()) {
            for (int i = 0; i < mGroup.size(); i++) {
                String str = mGroup.get(i);
                ArrayList<DOEvent> every = mUpData.get(str);
                if (every != null && !every.isEmpty()) {
                    Collections.sort(every, multiDayFirstComparator);
                    for (DOEvent d : every) {

                        // Only events with isFirst 1 are placed.
                        if (d.getIsFirst() == 1) {
                            //得到位置
                            Rect rect = mDataHelper.getRectbyTime(d, mLin.get(i), mWid.get(i), mEventHeight);
                            // 和之前放好的事件重叠就往下移
                            if (passEvent != null && !passEvent.isEmpty()) {
                                // Three passes let a rect pushed into a later overlap move again:
                                // with 72 px rows, a rect at 0 to 72 that meets a placed one moves
                                // to 73 to 145. Every comparison records the current bottom in
                                // max.
                                for (int j = 0; j < 3; j++) {
                                    for (UIDOEvent event : passEvent) {
                                        Rect innerRect = event.getRect();
                                        if (Rect.intersects(rect, innerRect)) {
                                            rect.top += (mEventHeight + 1);
                                        }
                                        rect.bottom = rect.top + mEventHeight;
                                        max.add(rect.bottom);
                                    }
                                }
                            }
                            UIDOEvent u = new UIDOEvent(d);
                            u.setRect(rect);
                            passEvent.add(u);
                        }
                    }
                }
            }
        }
        // Row count is the largest bottom divided by the row height: a bottom of 145 with 72 px
        // rows gives 2. With no comparisons made, max stays empty and one row is used.
        int size = 1;
        if (!max.isEmpty()) {
            size = Collections.max(max) / mEventHeight;
        }
        mUpView = mDataHelper.addWeekView2Show(week_frame_layout, mTextColor, mTypeface, passEvent, size, mEventHeight);
        // Inner height is the rows times mEventHeight plus 4 and one pixel per row: 2 rows of 72
        // give 150.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                mEventHeight * size + 4 + size);
        week_frame_layout.setLayoutParams(lp);
        if (mUpData != null && !mUpData.isEmpty()) {
            // The outer strip grows with up to three rows; from four rows on it stays at three and
            // a half rows. Two rows of 72 px give 149 px plus 2 dp.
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
                    weekly_layout.getLayoutParams().height = mEventHeight * 3 + 10 + (mEventHeight / 2) + Utils.dp2px(mActivity, 2);
                    break;
            }

        }
    }

    // Reloads the whole week and rebuilds every event view.
    public void refreshView() {
        task = new MyTask();
        task.execute(true);
    }

    // Scrolls to the earliest hour found by the previous load, then reloads with false so the
    // views are reused through refresh.
    public void RollPositionRefresh() {
        mScroll.smoothScrollTo(0, (mEarliestHour - dayStart) * (mEveryHourHeight));
        task = new MyTask();
        task.execute(false);
    }

    // Hour of the earliest timed event begin in the week in the home time zone; 0 until a load
    // finds one.
    private int mEarliestHour;


    // Loads the week off the main thread and draws it on completion. The Boolean argument is
    // returned unchanged and picks the drawing: true rebuilds every view when this page is at or
    // next to the current position, false calls refresh.
    private class MyTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                // Waits 500 ms before touching the lists; an interrupt from cancel only cuts the
                // wait short.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDownList.clear();
            mDownListSum.clear();
            mMap.clear();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
            // After a successful grid drop of a single-day, non-recurring event that begins and
            // ends on the same day and has no pre or next flag, the stored day lists are patched
            // instead of queried again. isUp, set by an all-day drop, always forces the full
            // query.
            if (newEventId != -1 && oldDoEvent != null && newDoEvent != null
                    && !isUp
                    && newDoEvent.getRrule() == null
                    && newDoEvent.getKuaday() == 1 && newDoEvent.getIs_pre() == 0 && newDoEvent.getIs_next() == 0 && MonthHelper.getDayOffest(newDoEvent.getBegin(), newDoEvent.getEnd()) < 1) {
                if (isDown) {
//					删除旧的数据
                    if (mDownData != null && mDownData.get(sdf.format(new Date(oldDoEvent.getBegin()))) != null && mDownData.get(sdf.format(new Date(oldDoEvent.getBegin()))).contains(oldDoEvent)) {
                        mDownData.get(sdf.format(new Date(oldDoEvent.getBegin()))).remove(oldDoEvent);
                    }
                    if (mUpData != null && mUpData.get(sdf.format(new Date(oldDoEvent.getBegin()))) != null && mUpData.get(sdf.format(new Date(oldDoEvent.getBegin()))).contains(oldDoEvent)) {
                        mUpData.get(sdf.format(new Date(oldDoEvent.getBegin()))).remove(oldDoEvent);
                    }

//					存放新建的本地事件
                    if (newDoEvent.getKuaday() > 1) {
                        if (mUpData.get(sdf.format(new Date(newDoEvent.getBegin()))) != null) {
                            mUpData.get(sdf.format(new Date(newDoEvent.getBegin()))).add(newDoEvent);
                        } else {
                            ArrayList<DOEvent> events = new ArrayList<>();
                            events.add(newDoEvent);
                            mUpData.put(sdf.format(new Date(newDoEvent.getBegin())), events);
                        }
                        Collections.sort(mUpData.get(sdf.format(new Date(newDoEvent.getBegin()))),
                                dayBucketComparator);
                    } else {
                        if (mDownData.get(sdf.format(new Date(newDoEvent.getBegin()))) != null) {
                            mDownData.get(sdf.format(new Date(newDoEvent.getBegin()))).add(newDoEvent);
                        } else {
                            ArrayList<DOEvent> events = new ArrayList<>();
                            events.add(newDoEvent);
                            mDownData.put(sdf.format(new Date(newDoEvent.getBegin())), events);
                        }
                        Collections.sort(mDownData.get(sdf.format(new Date(newDoEvent.getBegin()))),
                                dayBucketComparator);
                    }
                }
                // Resetting these makes the next load query the events again.
                isDown = false;
                newEventId = -1L;
            } else {
                isUp = false;
                mIsUpdateUp = true;
                mUpData.clear();
                mDownData.clear();
                // The query spans the first day from 00:00:00.001 to the last day at 23:59:59.999
                // in the home time zone.
                GregorianCalendar start = (GregorianCalendar) mWeekGres.get(0).clone();
                GregorianCalendar end = (GregorianCalendar) mWeekGres.get(mWeekGres.size() -
                        1).clone();
                end.set(GregorianCalendar.HOUR, 11);
                end.set(GregorianCalendar.HOUR_OF_DAY, 23);
                end.set(GregorianCalendar.MINUTE, 59);
                end.set(GregorianCalendar.SECOND, 59);
                end.set(GregorianCalendar.MILLISECOND, 999);
                ArrayList<DOEvent> events = new EventDataBaseHelper().getAllEventsList(mActivity, start.getTimeInMillis(), end.getTimeInMillis(), "");
                // getWeekData splits the events into mUpData and mDownData; if it returns null
                // both maps stay empty.
                DoWeekData doWeekData = mDataHelper.getWeekData(events, start, end, mWeekGres.size());
                if (doWeekData != null) {
                    mUpData = doWeekData.getUpData();
                    mDownData = doWeekData.getDownData();
                }
            }
            // Lays out each day's timed events in its column. Column width is the grid width minus
            // 7 px, divided by 7, and column i starts at width * i + i + 1: on a 1080 px portrait
            // screen the grid is 1080 - 98 = 982, columns are 975 / 7 = 139 px, and column 2
            // starts at 281.
            for (int i = 0; i < mWeekGres.size(); i++) {
                String key = sdf.format(mWeekGres.get(i).getTime());
                ArrayList<DOEvent> result = new ArrayList<>();
                if (mDownData.get(key) != null && !mDownData.get(key).isEmpty()) {
                    result = mDownData.get(key);
                }
                DODayData d;
                if (mDoFragmentNeed.getIsLand() == 1) {
                    d = EventDataDayHelper.getUIDoevents(false, (((mWidth - mHeight / 11 - mIndex) / mIndex) * i + (i + 1)), result, (mWidth - mHeight / 11 - mIndex) / mIndex, mEveryHourHeight, sp);
                } else {
                    d = EventDataDayHelper.getUIDoevents(false, (((mWidth - mWidth / 11 - mIndex) / mIndex) * i + (i + 1)), result, (mWidth - mWidth / 11 - mIndex) / mIndex, mEveryHourHeight, sp);
                }
                // mMap and mDownList get one entry per day in mWeekGres order, which
                // add24HourEvents and refresh rely on.
                mMap.add(d.getMap());
                mDownList.add(d.getResult());

            }
            // Collects begin hours in the home time zone and fills the flat mDownListSum used by
            // refresh.
            ArrayList<Integer> hour = new ArrayList<>();
            GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
            for (ArrayList<UIDOEvent> uidList : mDownList) {
                if (uidList != null && !uidList.isEmpty()) {
                    for (UIDOEvent d : uidList) {
                        mDownListSum.add(d.d);
                        temp.setTimeInMillis(d.d.getBegin());
                        hour.add(temp.get(GregorianCalendar.HOUR_OF_DAY));
                    }
                }
            }
            if (hour != null && !hour.isEmpty()) {
                // mEarliestHour is the earliest begin hour in the week. It keeps its previous value when
                // the week has no timed events.
                mEarliestHour = Collections.min(hour);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // Pages more than one position from MyApplication's newPosition skip drawing, so
                // only the shown page and its neighbours build views.
                if (MyApplication.getInstance().newPosition == currentPosition || Math.abs(currentPosition - MyApplication.getInstance().newPosition) == 1) {
                    // Both containers and mDownView are emptied before drawing; this also takes
                    // the current-time line off the frame until the next tick adds a new one.
                    week_frame_layout.removeAllViews();
                    mFrame.removeAllViews();
                    if (mDownView != null) {
                        mDownView.clear();
                    }

                    addAllDayEvents();

                    //一天一天的遍历
                    for (int i = 0; i < mWeekGres.size(); i++) {
                        // Skips any day for which mMap or mDownList has no entry.
                        if (i < mMap.size() && i < mDownList.size()) {
                            GregorianCalendar gc = mWeekGres.get(i);
                            //添加这一天的事件
                            add24HourEvents(mMap.get(i), mDownList.get(i), gc);
                        }
                    }
                    // Scrolls so the earliest event's hour is at the top: earliest 10, dayStart 8
                    // and 160 px per hour give 320. There is no scroll when that hour is at or
                    // before dayStart.
                    if ((mEarliestHour - dayStart) * (mEveryHourHeight) > 0) {
                        mScroll.smoothScrollTo(0, (mEarliestHour - dayStart) * (mEveryHourHeight));
                    }

                }
            } else {
                refresh();
            }
        }
    }
}
