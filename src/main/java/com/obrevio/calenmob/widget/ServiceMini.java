/*
 * Renders a month-grid home-screen widget for every ProviderMini instance. onStartCommand builds
 * one RemoteViews per widget with weekday labels, a themed year and month header, day numbers for
 * the cells that getweek lays out, a highlight on today, and PendingIntents for buttons and cells,
 * then pushes the views and stops the service. Meanwhile a HandlerData thread queries events for
 * the grid's range. getData and fenFaData file each event under a yyyy-MM-dd key for every day it
 * touches, and addNonAlldayData sorts each day into mAllDataMap. MyHandler then fills each cell
 * with up to four or five event rows and pushes the shared remoteViews again to all instances.
 */
package com.obrevio.calenmob.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.activity.EditEventActivity;
import com.obrevio.calenmob.activity.MainActivity;
import com.obrevio.calenmob.activity.WidgetSettingMiniActivity;
import com.obrevio.calenmob.utils.CalenDateHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmob.utils.WeekHelper;
import com.obrevio.calenmobfree.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

public class ServiceMini extends Service{
	/**
	 * Views being built for the current widget in onStartCommand. The field is replaced on each
	 * loop pass. setTheme, setClickListenner and MyHandler all write into whatever object it holds
	 * when they run, so the handler's later push uses the views from the last widget in the loop.
	 */
	private RemoteViews remoteViews;
	/**
	 * Preferences named after the package plus _preferences, opened in multi-process mode. The
	 * field is set inside the widget loop. setDataTheme and MyHandler open the preferences
	 * themselves when it is still null, which is the case when no widget ids were found.
	 */
	private SharedPreferences sp;
	/**
	 * Number of cells to draw. getweek sets it by walking from the first drawn day to the last.
	 * onStartCommand adds exactly this many calendars to mGreList, and the row-5 and row-6
	 * branches test the resulting list size.
	 */
	private int mDayNumber = 0;
	/**
	 * Length of the displayed month in days, set by getweek and used to place the month's last
	 * day.
	 */
	private int mDAYS_OF_SOME_MONTH = 0;
	/**
	 * Scratch weekday value inside getweek. It first holds the weekday of the month's 1st, which
	 * sizes the leading gap. It is then overwritten with the value for the month's last day, which
	 * sizes the trailing gap, so after getweek it holds the second value.
	 */
	private int mDAY_OF_WEEK = 0;
	/**
	 * Leading cells that belong to the previous month, from 0 to 6. getweek steps back this many
	 * days from the 1st. A value above 0 tells it that the first drawn day lies in the previous
	 * month.
	 */
	private int mDaysOfLastMonth = 0;
	/**
	 * One calendar per cell in row-major order: index 0 is row 1 column 1, and index 7 starts row
	 * 2. Each entry is a clone set to the start of its day plus one millisecond. The list is
	 * cleared and refilled for each widget. HandlerData takes its own copy, while MyHandler reads
	 * the field itself.
	 */
	private ArrayList<GregorianCalendar> mGreList = new ArrayList<GregorianCalendar>();
	/**
	 * Created together with the service, so it handles messages on the thread that constructed the
	 * service. It reaches the service only through a weak reference, so a pending message does not
	 * by itself keep the service reachable after stopSelf.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Events per day, keyed by yyyy-MM-dd, with each list sorted by begin time. HandlerData
	 * replaces the whole map rather than editing it, and MyHandler reads the field once. The map a
	 * reader picks up is therefore either the fresh empty one or a finished result.
	 */
	private TreeMap<String, ArrayList<DOEvent>> mAllDataMap = new TreeMap<String, ArrayList<DOEvent>>();

	/**
	 * Started, not bound: returning null means clients cannot bind to this service.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * Each start redraws every widget instance from the preferences and the stored month, starts
	 * the event query for the grid, then stops the service. The steps for each widget must run in
	 * order. sp must be set before setTheme reads it. mGreList must be filled before the thread
	 * copies it and before any cell index is read. setTheme must run before the today highlight so
	 * the highlight's white text is not overwritten.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Widgets are found through the provider's component, so every placed instance is redrawn
		// on each start whatever the incoming intent carries. intent, flags and startId are only
		// passed on to the superclass.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		ComponentName thisWidget = new ComponentName(getApplicationContext(),
				ProviderMini.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {
			// A fresh RemoteViews per widget starts from the layout's defaults, so text colours
			// and visibilities set on an earlier pass do not carry over. This is why the non-today
			// cells below only need their background reset.
			remoteViews = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.widget_mini);			//准备布局
			
			//画星期头
			String name =getApplicationContext().getPackageName();
			// Opened with the package name plus _preferences, in multi-process mode so values
			// written from another process are picked up on this read.
			sp = getApplicationContext().getSharedPreferences(name+"_preferences", Context.MODE_MULTI_PROCESS);
			// WeekHelper turns the preferences_week_starts value into seven labels in display
			// order. The first column's label must match the first-day setting applied to nowGre
			// below, or the day numbers and the labels would disagree.
			String[] mWeekStr = WeekHelper.getFirstDayOfWeek2Show(getApplicationContext(),sp.getString("preferences_week_starts", "Sunday")).getText();

			// When no labels come back, the column views keep the layout's own text.
			if (mWeekStr != null) {
				remoteViews.setTextViewText(R.id.column0, mWeekStr[0]);
				remoteViews.setTextViewText(R.id.column1, mWeekStr[1]);
				remoteViews.setTextViewText(R.id.column2, mWeekStr[2]);
				remoteViews.setTextViewText(R.id.column3, mWeekStr[3]);
				remoteViews.setTextViewText(R.id.column4, mWeekStr[4]);
				remoteViews.setTextViewText(R.id.column5, mWeekStr[5]);
				remoteViews.setTextViewText(R.id.column6, mWeekStr[6]);
			}

			//头按照主题颜色指定颜色
			setTheme();
			
			//画拿到对应时区的今天
			GregorianCalendar nowGre = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			// The displayed month comes from the stored widget_mini_time millis, falling back to
			// now when the key is absent. getweek only takes the year and month from it. The same
			// millis also go into the header's launch intent.
			long time = sp.getLong("widget_mini_time", nowGre.getTimeInMillis());
			nowGre.setTimeInMillis(time);
			// The first day of week set here drives getweek's column arithmetic. It reads the same
			// preferences_week_starts key as the header labels, but with a different default. Both
			// reads must resolve to the same day for labels and cells to line up.
			nowGre.setFirstDayOfWeek(WeekHelper
					.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts",
							"")));
			
			// The year goes into the view with id WidgetDayOfWeek and the localised month name
			// into WidgetDate. setTheme has already chosen their colours and sizes.
			String year = nowGre.get(GregorianCalendar.YEAR) + "";
			String date = MonthHelper.getMonth2Show_all(getApplicationContext(),
					nowGre.get(GregorianCalendar.MONTH));
			remoteViews.setTextViewText(R.id.WidgetDayOfWeek, year);
			remoteViews.setTextViewText(R.id.WidgetDate, date);
		
			//划界面
			GregorianCalendar startCal = getweek(nowGre);	//只是拿到第一个要画的gc
			// The list is shared across widgets and with MyHandler, so it is emptied before
			// refilling. Without the clear, the second widget would index the first widget's
			// cells.
			if (mGreList != null) {
				mGreList.clear();
			}
			// getweek sets mDayNumber as a side effect, so it must run before this loop. Each cell
			// gets a clone, then startCal moves on one day. Adding to DAY_OF_MONTH rolls over
			// month and year, for example from the last day of the previous month to the 1st.
			for (int i = 0; i < mDayNumber; i++) {
				mGreList.add((GregorianCalendar) startCal.clone());
				startCal.add(GregorianCalendar.DAY_OF_MONTH, +1);
			}
			
			//样式代码
			GregorianCalendar today = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			// Today is the current moment in the home zone, not the stored widget_mini_time, so it
			// is highlighted only when the shown grid contains it. The match compares year, month
			// and day separately and ignores the cell's one-millisecond time. The white text set
			// here comes after setTheme has coloured all cells, so it wins over the theme colour.
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(0).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(0).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(0).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate11, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate11, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				// Only the background is reset here. The text colour comes from setTheme on this
				// fresh RemoteViews.
				remoteViews.setInt(R.id.MiniDate11, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(1).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(1).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(1).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate12, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate12, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate12, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(2).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(2).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(2).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate13, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate13, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate13, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(3).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(3).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(3).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate14, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate14, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate14, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(4).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(4).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(4).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate15, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate15, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate15, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(5).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(5).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(5).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate16, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate16, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate16, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(6).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(6).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(6).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate17, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate17, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate17, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			// Row 2 begins at index 7. The digits of a cell id are the row then the column, so
			// index i maps to row i/7+1 and column i%7+1.
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(7).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(7).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(7).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate21, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate21, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate21, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(8).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(8).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(8).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate22, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate22, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate22, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(9).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(9).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(9).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate23, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate23, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate23, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(10).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(10).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(10).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate24, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate24, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate24, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(11).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(11).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(11).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate25, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate25, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate25, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(12).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(12).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(12).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate26, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate26, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate26, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(13).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(13).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(13).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate27, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate27, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate27, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(14).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(14).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(14).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate31, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate31, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate31, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(15).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(15).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(15).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate32, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate32, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate32, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(16).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(16).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(16).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate33, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate33, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate33, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(17).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(17).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(17).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate34, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate34, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate34, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(18).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(18).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(18).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate35, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate35, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate35, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(19).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(19).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(19).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate36, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate36, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate36, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(20).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(20).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(20).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate37, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate37, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate37, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(21).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(21).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(21).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate41, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate41, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate41, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(22).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(22).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(22).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate42, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate42, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate42, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(23).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(23).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(23).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate43, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate43, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate43, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(24).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(24).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(24).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate44, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate44, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate44, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(25).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(25).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(25).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate45, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate45, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate45, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(26).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(26).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(26).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate46, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate46, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate46, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			
			if (today.get(GregorianCalendar.YEAR) == mGreList.get(27).get(GregorianCalendar.YEAR)
					&& today.get(GregorianCalendar.MONTH) == mGreList.get(27).get(GregorianCalendar.MONTH)
					&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(27).get(GregorianCalendar.DAY_OF_MONTH)) {
				remoteViews.setTextColor(R.id.MiniDate47, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate47, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate47, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
			}
			//拿数据
			HandlerData handlerData=new HandlerData(mGreList);
			// The thread takes its own copy of mGreList in the HandlerData constructor, so the
			// clear on the next widget pass does not disturb its query. Its result reaches the
			// widget only through MyHandler, which writes into the remoteViews field and pushes it
			// again to every instance.
			handlerData.start();
			// The first four rows are set unconditionally, so indexes 0 to 27 are always read.
			// This holds because a grid covering a whole month of at least 28 days has at least 28
			// cells.
			remoteViews.setTextViewText(R.id.MiniDate11, mGreList.get(0).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate12, mGreList.get(1).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate13, mGreList.get(2).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate14, mGreList.get(3).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate15, mGreList.get(4).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate16, mGreList.get(5).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate17, mGreList.get(6).get(GregorianCalendar.DAY_OF_MONTH) + "");
			
			remoteViews.setTextViewText(R.id.MiniDate21, mGreList.get(7).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate22, mGreList.get(8).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate23, mGreList.get(9).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate24, mGreList.get(10).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate25, mGreList.get(11).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate26, mGreList.get(12).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate27, mGreList.get(13).get(GregorianCalendar.DAY_OF_MONTH) + "");
			
			remoteViews.setTextViewText(R.id.MiniDate31, mGreList.get(14).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate32, mGreList.get(15).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate33, mGreList.get(16).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate34, mGreList.get(17).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate35, mGreList.get(18).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate36, mGreList.get(19).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate37, mGreList.get(20).get(GregorianCalendar.DAY_OF_MONTH) + "");
			
			remoteViews.setTextViewText(R.id.MiniDate41, mGreList.get(21).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate42, mGreList.get(22).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate43, mGreList.get(23).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate44, mGreList.get(24).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate45, mGreList.get(25).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate46, mGreList.get(26).get(GregorianCalendar.DAY_OF_MONTH) + "");
			remoteViews.setTextViewText(R.id.MiniDate47, mGreList.get(27).get(GregorianCalendar.DAY_OF_MONTH) + "");

			// Rows 5 and 6 are hidden first and shown only when the grid needs them, so a month
			// that fits four rows shows no leftover cells. The branch reads indexes 28 to 34,
			// which needs at least 35 cells. getweek extends the grid to the end of the last day's
			// row, so more than 28 cells means a full fifth row.
			remoteViews.setViewVisibility(R.id.MiniLayout5, View.GONE);
			if (mGreList.size()>28) {
				remoteViews.setViewVisibility(R.id.MiniLayout5, View.VISIBLE);
				remoteViews.setTextViewText(R.id.MiniDate51, mGreList.get(28).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate52, mGreList.get(29).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate53, mGreList.get(30).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate54, mGreList.get(31).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate55, mGreList.get(32).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate56, mGreList.get(33).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate57, mGreList.get(34).get(GregorianCalendar.DAY_OF_MONTH) + "");
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(28).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(28).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(28).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate51, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate51, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate51, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(29).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(29).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(29).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate52, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate52, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate52, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(30).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(30).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(30).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate53, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate53, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate53, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(31).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(31).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(31).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate54, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate54, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate54, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(32).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(32).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(32).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate55, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate55, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate55, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(33).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(33).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(33).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate56, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate56, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate56, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(34).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(34).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(34).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate57, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate57, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate57, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
			}
			
			// Row 6 follows the same rule with indexes 35 to 41. Six rows is the most the layout
			// holds, and setClickListenner and MyHandler also stop at index 41.
			remoteViews.setViewVisibility(R.id.MiniLayout6, View.GONE);
			if (mGreList.size()>35) {
				remoteViews.setViewVisibility(R.id.MiniLayout6, View.VISIBLE);
				remoteViews.setTextViewText(R.id.MiniDate61, mGreList.get(35).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate62, mGreList.get(36).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate63, mGreList.get(37).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate64, mGreList.get(38).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate65, mGreList.get(39).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate66, mGreList.get(40).get(GregorianCalendar.DAY_OF_MONTH) + "");
				remoteViews.setTextViewText(R.id.MiniDate67, mGreList.get(41).get(GregorianCalendar.DAY_OF_MONTH) + "");
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(35).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(35).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(35).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate61, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate61, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate61, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(36).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(36).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(36).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate62, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate62, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate62, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(37).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(37).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(37).get(GregorianCalendar.DAY_OF_MONTH)){
					remoteViews.setTextColor(R.id.MiniDate63, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate63, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate63, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(38).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(38).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(38).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate64, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate64, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate64, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(39).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(39).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(39).get(GregorianCalendar.DAY_OF_MONTH)){
					remoteViews.setTextColor(R.id.MiniDate65, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate65, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate65, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(40).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(40).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(40).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate66, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate66, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate66, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
				
				if (today.get(GregorianCalendar.YEAR) == mGreList.get(41).get(GregorianCalendar.YEAR)
						&& today.get(GregorianCalendar.MONTH) == mGreList.get(41).get(GregorianCalendar.MONTH)
						&& today.get(GregorianCalendar.DAY_OF_MONTH) == mGreList.get(41).get(GregorianCalendar.DAY_OF_MONTH)) {
					remoteViews.setTextColor(R.id.MiniDate67, getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate67, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.widget_date_color));
				} else {
					remoteViews.setInt(R.id.MiniDate67, "setBackgroundColor", getApplicationContext().getResources().getColor(R.color.transparent));
				}
			}
			
			// Tapping the header opens MainActivity with ACTION_VIEW and a calendar time URI
			// carrying the displayed month's millis from nowGre.
			Intent launchCalendarIntent = new Intent(Intent.ACTION_VIEW);
		    launchCalendarIntent.setClass(getApplicationContext(), MainActivity.class);
		    launchCalendarIntent.setData(Uri.parse("content://com.android.calendar/time/" + nowGre.getTimeInMillis()));
			// Request code 0 with flags 0 reuses a matching PendingIntent that already exists. The
			// data URI takes part in that matching, so each distinct millis value gets its own
			// PendingIntent.
			PendingIntent launchCalendarPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchCalendarIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.header, launchCalendarPendingIntent);
			
			// Previous, next and title taps are broadcasts with three different actions, so the
			// shared request code 0 still gives three distinct PendingIntents. Whatever receives
			// these actions decides what changes.
			Intent preIntent = new Intent("widget_pre_mini");
			PendingIntent pendingPre = PendingIntent.getBroadcast(
					getApplicationContext(), 0, preIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.PreDay_imbtn, pendingPre);

			Intent actClick = new Intent("widget_next_mini");
			PendingIntent pending = PendingIntent.getBroadcast(
					getApplicationContext(), 0, actClick, 0);
			remoteViews.setOnClickPendingIntent(R.id.NextDay_imbtn, pending);
			
			Intent widgetTitle = new Intent("widget_mini_title_layout");
			PendingIntent widgetTitleLayout = PendingIntent.getBroadcast(
					getApplicationContext(), 0, widgetTitle, 0);
			remoteViews.setOnClickPendingIntent(R.id.Widget_Title_Layout, widgetTitleLayout);
			
			//跳转指针
			Intent intent_new = new Intent();
			// The new-event button opens EditEventActivity with a range from now to one hour later
			// and an empty title. The millis are the same whatever zone the calendar is built in,
			// so the home-zone calendar here only supplies the current time.
			intent_new.setClass(getApplicationContext(), EditEventActivity.class)
					  .putExtra("beginTime", new GregorianCalendar(TimeZone.getTimeZone(sp
								.getString("preferences_home_tz", ""))).getTimeInMillis())
					  .putExtra("endTime", new GregorianCalendar(TimeZone.getTimeZone(sp
								.getString("preferences_home_tz", ""))).getTimeInMillis()
								+ DateUtils.HOUR_IN_MILLIS)
					  .putExtra("title", "");
			
			// appWidgetId is the first id the provider reports, or -1 when there is none. Every
			// widget's settings button carries this same id and uses it as its request code,
			// rather than widgetId from the loop.
			ComponentName componentName = new ComponentName(getApplication(),ProviderMini.class);
			int ids[] = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(componentName);
			int appWidgetId = -1;
			if (ids != null && ids.length > 0) {
				appWidgetId = ids[0];
			}
			
			// A random request code keeps the new-event PendingIntent from matching an earlier
			// one. Its extras change on each run, and extras alone do not distinguish
			// PendingIntents.
			Random generator = new Random();
			PendingIntent newEvent = PendingIntent.getActivity(getApplicationContext(), generator.nextInt(), intent_new, 0);
			remoteViews.setOnClickPendingIntent(R.id.NewEvent_imbtn, newEvent);

			// Opens WidgetSettingMiniActivity with the configure action and the widget id as an
			// extra.
			Intent intent_setting = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent_setting.setClass(getApplicationContext(), WidgetSettingMiniActivity.class);
			Bundle bundle = new Bundle();//为了在WidgetSettingActivity中取出appWidgetId,不写取不出来
			bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent_setting.putExtras(bundle);
			PendingIntent setting = PendingIntent.getActivity(getApplicationContext(), appWidgetId, intent_setting,	0);
			remoteViews.setOnClickPendingIntent(R.id.Setting_imbtn, setting);
			
			// Cell taps are attached last, after mGreList has been filled for this widget, because
			// each intent carries its cell's calendar.
			setClickListenner();
			// Pushes the views to this instance. The event rows are not in them yet; they arrive
			// later through MyHandler.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		// The service stops after one pass over the widgets while HandlerData may still be
		// running. The thread's message is handled later through MyHandler's weak reference, which
		// is null-checked in case the service is gone.
		stopSelf();
		// Returns the default start mode from Service.
		return super.onStartCommand(intent, flags, startId);
	}

	//每个格子的指针
	private void setClickListenner(){
		// Gives every cell in the visible rows an ACTION_VIEW intent to MainActivity, with the
		// cell's calendar in the dayGre extra. It reads mGreList by index, so it must run after
		// the list is filled. Rows 5 and 6 get intents only when the list has more than 28 or 35
		// entries, matching the visibility rules in onStartCommand.
		Intent intent1;
		PendingIntent p1;
		// Each PendingIntent gets a random request code because the intents differ only in their
		// extras. PendingIntents that match except for extras would otherwise be shared, and every
		// cell would open the same day.
		Random r = new Random();

		intent1 = new Intent(Intent.ACTION_VIEW);
		intent1.setClass(getApplicationContext(), MainActivity.class);
		// The calendar is passed as a Serializable extra, so MainActivity receives the cell's day
		// with its home-zone time of midnight plus one millisecond.
		intent1.putExtra("dayGre", mGreList.get(0));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent1, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container11, p1);

		Intent intent21 = new Intent(Intent.ACTION_VIEW);
		intent21.setClass(getApplicationContext(), MainActivity.class);
		intent21.putExtra("dayGre", mGreList.get(1));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent21, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container12, p1);

		Intent intent31 = new Intent(Intent.ACTION_VIEW);
		intent31.setClass(getApplicationContext(), MainActivity.class);
		intent31.putExtra("dayGre", mGreList.get(2));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent31, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container13, p1);

		Intent intent41 = new Intent(Intent.ACTION_VIEW);
		intent41.setClass(getApplicationContext(), MainActivity.class);
		intent41.putExtra("dayGre", mGreList.get(3));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent41, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container14, p1);

		Intent intent51 = new Intent(Intent.ACTION_VIEW);
		intent51.setClass(getApplicationContext(), MainActivity.class);
		intent51.putExtra("dayGre", mGreList.get(4));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent51, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container15, p1);

		Intent intent61 = new Intent(Intent.ACTION_VIEW);
		intent61.setClass(getApplicationContext(), MainActivity.class);
		intent61.putExtra("dayGre", mGreList.get(5));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent61, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container16, p1);

		Intent intent71 = new Intent(Intent.ACTION_VIEW);
		intent71.setClass(getApplicationContext(), MainActivity.class);
		intent71.putExtra("dayGre", mGreList.get(6));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent71, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container17, p1);

		Intent intent81 = new Intent(Intent.ACTION_VIEW);
		intent81.setClass(getApplicationContext(), MainActivity.class);
		intent81.putExtra("dayGre", mGreList.get(7));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent81, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container21, p1);

		Intent intent91 = new Intent(Intent.ACTION_VIEW);
		intent91.setClass(getApplicationContext(), MainActivity.class);
		intent91.putExtra("dayGre", mGreList.get(8));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent91, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container22, p1);

		Intent intent101 = new Intent(Intent.ACTION_VIEW);
		intent101.setClass(getApplicationContext(), MainActivity.class);
		intent101.putExtra("dayGre", mGreList.get(9));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent101, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container23, p1);

		Intent intent111 = new Intent(Intent.ACTION_VIEW);
		intent111.setClass(getApplicationContext(), MainActivity.class);
		intent111.putExtra("dayGre", mGreList.get(10));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent111, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container24, p1);

		Intent intent121 = new Intent(Intent.ACTION_VIEW);
		intent121.setClass(getApplicationContext(), MainActivity.class);
		intent121.putExtra("dayGre", mGreList.get(11));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent121, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container25, p1);

		Intent intent131 = new Intent(Intent.ACTION_VIEW);
		intent131.setClass(getApplicationContext(), MainActivity.class);
		intent131.putExtra("dayGre", mGreList.get(12));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent131, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container26, p1);

		Intent intent141 = new Intent(Intent.ACTION_VIEW);
		intent141.setClass(getApplicationContext(), MainActivity.class);
		intent141.putExtra("dayGre", mGreList.get(13));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent141, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container27, p1);

		Intent intent151 = new Intent(Intent.ACTION_VIEW);
		intent151.setClass(getApplicationContext(), MainActivity.class);
		intent151.putExtra("dayGre", mGreList.get(14));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent151, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container31, p1);

		Intent intent161 = new Intent(Intent.ACTION_VIEW);
		intent161.setClass(getApplicationContext(), MainActivity.class);
		intent161.putExtra("dayGre", mGreList.get(15));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent161, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container32, p1);

		Intent intent171 = new Intent(Intent.ACTION_VIEW);
		intent171.setClass(getApplicationContext(), MainActivity.class);
		intent171.putExtra("dayGre", mGreList.get(16));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent171, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container33, p1);

		Intent intent181 = new Intent(Intent.ACTION_VIEW);
		intent181.setClass(getApplicationContext(), MainActivity.class);
		intent181.putExtra("dayGre", mGreList.get(17));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent181, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container34, p1);

		Intent intent191 = new Intent(Intent.ACTION_VIEW);
		intent191.setClass(getApplicationContext(), MainActivity.class);
		intent191.putExtra("dayGre", mGreList.get(18));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent191, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container35, p1);

		Intent intent201 = new Intent(Intent.ACTION_VIEW);
		intent201.setClass(getApplicationContext(), MainActivity.class);
		intent201.putExtra("dayGre", mGreList.get(19));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent201, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container36, p1);

		Intent intent211 = new Intent(Intent.ACTION_VIEW);
		intent211.setClass(getApplicationContext(), MainActivity.class);
		intent211.putExtra("dayGre", mGreList.get(20));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent211, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container37, p1);

		Intent intent221 = new Intent(Intent.ACTION_VIEW);
		intent221.setClass(getApplicationContext(), MainActivity.class);
		intent221.putExtra("dayGre", mGreList.get(21));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent221, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container41, p1);

		Intent intent231 = new Intent(Intent.ACTION_VIEW);
		intent231.setClass(getApplicationContext(), MainActivity.class);
		intent231.putExtra("dayGre", mGreList.get(22));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent231, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container42, p1);

		Intent intent241 = new Intent(Intent.ACTION_VIEW);
		intent241.setClass(getApplicationContext(), MainActivity.class);
		intent241.putExtra("dayGre", mGreList.get(23));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent241, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container43, p1);

		Intent intent251 = new Intent(Intent.ACTION_VIEW);
		intent251.setClass(getApplicationContext(), MainActivity.class);
		intent251.putExtra("dayGre", mGreList.get(24));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent251, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container44, p1);

		Intent intent261 = new Intent(Intent.ACTION_VIEW);
		intent261.setClass(getApplicationContext(), MainActivity.class);
		intent261.putExtra("dayGre", mGreList.get(25));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent261, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container45, p1);

		Intent intent271 = new Intent(Intent.ACTION_VIEW);
		intent271.setClass(getApplicationContext(), MainActivity.class);
		intent271.putExtra("dayGre", mGreList.get(26));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent271, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container46, p1);

		Intent intent281 = new Intent(Intent.ACTION_VIEW);
		intent281.setClass(getApplicationContext(), MainActivity.class);
		intent281.putExtra("dayGre", mGreList.get(27));
		p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent281, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container47, p1);
		
		// Uses the same size test as the row-5 visibility, so hidden rows never get intents and
		// indexes 28 to 34 are read only when they exist.
		if (mGreList.size()>28) {
			Intent intent291 = new Intent(Intent.ACTION_VIEW);
			intent291.setClass(getApplicationContext(), MainActivity.class);
			intent291.putExtra("dayGre", mGreList.get(28));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent291, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container51, p1);
			
			Intent intent301 = new Intent(Intent.ACTION_VIEW);
			intent301.setClass(getApplicationContext(), MainActivity.class);
			intent301.putExtra("dayGre", mGreList.get(29));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent301, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container52, p1);
			
			Intent intent311 = new Intent(Intent.ACTION_VIEW);
			intent311.setClass(getApplicationContext(), MainActivity.class);
			intent311.putExtra("dayGre", mGreList.get(30));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent311, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container53, p1);
			
			Intent intent321 = new Intent(Intent.ACTION_VIEW);
			intent321.setClass(getApplicationContext(), MainActivity.class);
			intent321.putExtra("dayGre", mGreList.get(31));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent321, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container54, p1);
			
			Intent intent331 = new Intent(Intent.ACTION_VIEW);
			intent331.setClass(getApplicationContext(), MainActivity.class);
			intent331.putExtra("dayGre", mGreList.get(32));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent331, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container55, p1);
			
			Intent intent341 = new Intent(Intent.ACTION_VIEW);
			intent341.setClass(getApplicationContext(), MainActivity.class);
			intent341.putExtra("dayGre", mGreList.get(33));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent341, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container56, p1);
			
			Intent intent351 = new Intent(Intent.ACTION_VIEW);
			intent351.setClass(getApplicationContext(), MainActivity.class);
			intent351.putExtra("dayGre", mGreList.get(34));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent351, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container57, p1);
		}
		
		// Row 6 is handled the same way for indexes 35 to 41.
		if (mGreList.size()>35) {
			Intent intent361 = new Intent(Intent.ACTION_VIEW);
			intent361.setClass(getApplicationContext(), MainActivity.class);
			intent361.putExtra("dayGre", mGreList.get(35));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent361, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container61, p1);
			
			Intent intent371 = new Intent(Intent.ACTION_VIEW);
			intent371.setClass(getApplicationContext(), MainActivity.class);
			intent371.putExtra("dayGre", mGreList.get(36));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent371, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container62, p1);
			
			Intent intent381 = new Intent(Intent.ACTION_VIEW);
			intent381.setClass(getApplicationContext(), MainActivity.class);
			intent381.putExtra("dayGre", mGreList.get(37));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent381, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container63, p1);
			
			Intent intent391 = new Intent(Intent.ACTION_VIEW);
			intent391.setClass(getApplicationContext(), MainActivity.class);
			intent391.putExtra("dayGre", mGreList.get(38));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent391, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container64, p1);
			
			Intent intent401 = new Intent(Intent.ACTION_VIEW);
			intent401.setClass(getApplicationContext(), MainActivity.class);
			intent401.putExtra("dayGre", mGreList.get(39));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent401, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container65, p1);
			
			Intent intent411 = new Intent(Intent.ACTION_VIEW);
			intent411.setClass(getApplicationContext(), MainActivity.class);
			intent411.putExtra("dayGre", mGreList.get(40));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent411, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container66, p1);
			
			Intent intent421 = new Intent(Intent.ACTION_VIEW);
			intent421.setClass(getApplicationContext(), MainActivity.class);
			intent421.putExtra("dayGre", mGreList.get(41));
			p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent421, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container67, p1);
		}
	}

	/**
	 * 计算月视图的第一天，并把要显示的天数存入mDayNumber
	 */
	private GregorianCalendar getweek(GregorianCalendar source) {
		// Returns the first cell's day and sets mDAYS_OF_SOME_MONTH, mDaysOfLastMonth,
		// mDAY_OF_WEEK and mDayNumber as side effects. Leading cells are counted from the weekday
		// of the month's 1st and trailing cells from the weekday of its last day. A walk from the
		// first cell to the last then counts the cells. The source is cloned so the caller's
		// nowGre keeps its time.
		GregorianCalendar temp = (GregorianCalendar) source.clone();
		int y = temp.get(GregorianCalendar.YEAR);
		int m = temp.get(GregorianCalendar.MONTH);
		// The leap flag comes from temp's own year, so February's length follows the displayed
		// year.
		mDAYS_OF_SOME_MONTH = CalenDateHelper.getDaysOfMonth(temp.isLeapYear(y), m);	//本月共几天
		mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth1(y, m);	//本月天1是星期几
		// Calendar numbers Sunday as 1, so subtracting 1 puts the first-day setting on a
		// zero-based scale: 0 for a Sunday start, 1 for a Monday start. The weekday values from
		// CalenDateHelper are compared against it on that scale.
		int ZhouJiKaiShi = temp.getFirstDayOfWeek() - 1;

		// The leading gap is the 1st's weekday minus the start column, wrapped into 0..6. With a
		// Monday start the start column is 1. A weekday value of 3 gives 3-1 = 2 leading days. A
		// value of 0 gives 0-1 < 0, so 7-(1-0) = 6.
		mDaysOfLastMonth = mDAY_OF_WEEK - ZhouJiKaiShi < 0 ? (7 - (ZhouJiKaiShi - mDAY_OF_WEEK)) : (mDAY_OF_WEEK - ZhouJiKaiShi);

		// From here on the field holds the weekday of the month's last day, which sizes the
		// trailing gap below.
		mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth2(y, m,	mDAYS_OF_SOME_MONTH);
		temp.set(GregorianCalendar.DAY_OF_MONTH, 1);
		// Steps back the leading gap from the 1st. With a gap of 2 the first cell is the previous
		// month's second-to-last day; with 0 it is the 1st itself.
		temp.add(GregorianCalendar.DAY_OF_MONTH, -mDaysOfLastMonth);	                 //得到前一个月的开头那一天
		
		// Setting HOUR_OF_DAY after HOUR makes it the value used, so every cell starts at midnight
		// plus one millisecond in the source's zone. The day keys in MyHandler are formatted from
		// this time of day.
		temp.set(GregorianCalendar.HOUR, 0);
		temp.set(GregorianCalendar.HOUR_OF_DAY, 0);
		temp.set(GregorianCalendar.MINUTE, 0);
		temp.set(GregorianCalendar.SECOND, 0);
		temp.set(GregorianCalendar.MILLISECOND, 1);

		// last starts as a copy of the first cell and is then moved to the end of the grid.
		GregorianCalendar last = (GregorianCalendar) temp.clone();				//直接获得最后一天，然后下面算出相隔天数
		int day;
		// The trailing gap counts the cells from the last day to the end of its row, including the
		// last day, so it runs from 1 to 7. With a Sunday start (0) and a last-day weekday value
		// of 3 it is 7-3 = 4. With a Monday start (1) and a value of 0 it is 1-0 = 1.
		if ((mDAY_OF_WEEK - ZhouJiKaiShi) < 0) {
			day = ZhouJiKaiShi - mDAY_OF_WEEK;
		} else {
			day = 7 - (mDAY_OF_WEEK - ZhouJiKaiShi);
		}
		// With leading days, last still sits in the previous month, so it moves forward one month
		// before its day is set to the month length. Without them it already lies in the displayed
		// month. For example, from the 29th of the previous month, +1 month gives the 29th of the
		// shown month, then day 30 for a 30-day month.
		if (mDaysOfLastMonth > 0) {										//最后一行将0路径处理掉（后一月的第一天）
			last.add(GregorianCalendar.MONTH, 1);
		} 
		last.set(GregorianCalendar.DAY_OF_MONTH, mDAYS_OF_SOME_MONTH);	//这月本月最后一天
		// Adding the gap minus one reaches the row end. A gap of 4 moves three cells past the last
		// day; a gap of 1 stays on it.
		last.add(GregorianCalendar.DAY_OF_MONTH, day - 1);				//-1是因为本月最后一天已经算进去了
		// Sets the end of that day, 23:59:59.999. The count below only compares dates, so this
		// time does not change mDayNumber.
		last.set(GregorianCalendar.HOUR_OF_DAY, 23);
		last.set(GregorianCalendar.MINUTE, 59);
		last.set(GregorianCalendar.SECOND, 59);
		last.set(GregorianCalendar.MILLISECOND, 999);						//最后一天的行尾到达界面行尾
		
		// Walks one day at a time from the first cell until the date equals last's date, counting
		// both ends. Comparing year, month and day instead of subtracting millis keeps 23- or
		// 25-hour days around DST changes from skewing the count. For example, a 30-day month
		// whose 1st is in the first column, with a trailing gap of 6, runs from the 1st to five
		// days past the 30th, giving 35.
		int count = 1;
		GregorianCalendar t = (GregorianCalendar) temp.clone();
		while (!((t.get(GregorianCalendar.DAY_OF_MONTH) == last.get(GregorianCalendar.DAY_OF_MONTH))
				&& (t.get(GregorianCalendar.MONTH) == last.get(GregorianCalendar.MONTH)) && (t.get(GregorianCalendar.YEAR) == last.get(GregorianCalendar.YEAR)))) {
			t.add(GregorianCalendar.DAY_OF_MONTH, 1);
			count++;
		}
		// The cell count decides how many calendars onStartCommand adds to mGreList.
		mDayNumber = count;
		return temp;
	}
	
	/**
	 * Files events under yyyy-MM-dd keys for each day they cover. All-day events use UTC for their
	 * times and keys, with the end moved back one millisecond. Timed events use the home zone, and
	 * an end at exact midnight moves back one day. fenFaData then adds each event under its start
	 * day and each later day up to its end or endDay. A null or empty list gives an empty map.
	 * Events are shared, not copied, and fenFaData may set their is_pre flag.
	 */
	private TreeMap<String, ArrayList<DOEvent>> getData(
			ArrayList<DOEvent> list, GregorianCalendar startDay,
			GregorianCalendar endDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		TreeMap<String, ArrayList<DOEvent>> data = new TreeMap<String, ArrayList<DOEvent>>();
		// The clones leave the caller's startDay and endDay untouched. fenFaData only reads these
		// two.
		GregorianCalendar start = (GregorianCalendar) startDay.clone();
		GregorianCalendar end = (GregorianCalendar) endDay.clone();
		if (list == null || list.isEmpty()) {
			return data;
		} else {
			ArrayList<DOEvent> events = new ArrayList<DOEvent>();
			for (DOEvent dd : list) {
				GregorianCalendar start1 = new GregorianCalendar();
				start1.setTimeInMillis(dd.getBegin());
				if (dd.getAllDay() == 1) {
					if (dd.getBegin() >= startDay.getTimeInMillis()) {
						events.add(dd);
					}
				} else {
					events.add(dd);
				}

			}
			// DST savings of the query start's zone, used only in the all-day skip test below.
			long dstSavings = start.getTimeZone().getDSTSavings();
			// Every event in list is distributed here. Each gets new calendars because fenFaData
			// moves gc_Start while it walks the days.
			for (DOEvent d : list) {
				GregorianCalendar gc_Start = new GregorianCalendar(
						TimeZone.getTimeZone(sp.getString("preferences_home_tz",
								"")));
				GregorianCalendar gc_end = new GregorianCalendar(
						TimeZone.getTimeZone(sp.getString("preferences_home_tz",
								"")));
				// All-day times are read in UTC, so an event whose begin and end are UTC midnights
				// maps to whole days whatever the home zone is.
				if (d.getAllDay() == 1) {
					// 当为全天事件时
					gc_Start.setTimeZone(TimeZone.getTimeZone("UTC")); // 全天事件按UTC计算
					gc_end.setTimeZone(TimeZone.getTimeZone("UTC"));

					gc_Start.setTimeInMillis(d.getBegin());
					// Subtracting one millisecond keeps an exclusive end at midnight on the
					// event's last day. A begin at UTC midnight of day D and an end at midnight of
					// D+1 both give D, so the event gets only one key.
					gc_end.setTimeInMillis(d.getEnd() - 1);

					// The shared formatter's zone is switched before every fenFaData call, so each
					// event's keys use the zone of its own branch.
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					// The all-day event is left out when the query start, shifted by
					// MyApplication's RAW and the DST savings, lies more than one millisecond
					// after the event's end. Otherwise it is distributed.
					if((start.getTimeInMillis() + MyApplication.getInstance().RAW + dstSavings ) > d.getEnd()+1){
						//周期过滤了第一天，忽略它
					}else{
						fenFaData(d, data, gc_Start, gc_end, start, end, sdf);
					}
				} else {
					// Timed events keep the home zone for both ends.
					gc_Start.setTimeInMillis(d.getBegin());
					gc_end.setTimeInMillis(d.getEnd());
					// An end at exactly midnight moves back one day, so an event from 22:00 to
					// 00:00 is listed only on its start day.
					if ((gc_end.get(GregorianCalendar.HOUR) == 0)
							&& (gc_end.get(GregorianCalendar.HOUR_OF_DAY) == 0)
							&& (gc_end.get(GregorianCalendar.MINUTE) == 0)
							&& (gc_end.get(GregorianCalendar.SECOND) == 0)
							&& (gc_end.get(GregorianCalendar.MILLISECOND) == 0)) {
						gc_end.add(GregorianCalendar.DATE, -1);
					}
					// Keys for timed events are formatted in the home zone, the same zone
					// MyHandler uses to look up its cells.
					sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz",
									"")));

					fenFaData(d, data, gc_Start, gc_end, start, end, sdf);
				}
			}

			return data;
		}
	}
	
	/**
	 * Adds one event to the map under the key of its first visible day and under each following
	 * day up to its end or the query end. An event starting before the query start is moved onto
	 * the query start's date with its time of day kept, so its earlier days produce no keys.
	 * gc_Start is changed in place. Keys are formatted with sdf as the caller set it.
	 */
	private void fenFaData(DOEvent d, TreeMap<String,ArrayList<DOEvent>>DataWork,GregorianCalendar gc_Start,GregorianCalendar gc_end,GregorianCalendar start,GregorianCalendar end,SimpleDateFormat sdf){
		String key;
		// For a start before the query start, the difference below is negative. When it is less
		// than MyApplication's RAW, the event's is_pre flag is set to 1. Only the date fields are
		// copied from start, so the time of day is kept.
		if (gc_Start.before(start)) {
			if (gc_Start.getTimeInMillis()-start.getTimeInMillis()<MyApplication.getInstance().RAW) {
				d.setIs_pre(1);
			}
			gc_Start.set(GregorianCalendar.YEAR, start.get(GregorianCalendar.YEAR));
			gc_Start.set(GregorianCalendar.MONTH, start.get(GregorianCalendar.MONTH));
			gc_Start.set(GregorianCalendar.DATE, start.get(GregorianCalendar.DATE));

			key = sdf.format(gc_Start.getTime());
		} else {
			key = sdf.format(gc_Start.getTime());
		}

		// laterKeys gets one key per extra day the event spans. An end before the possibly moved
		// start leaves it empty, so the event lands on its first key only.
		ArrayList<String> laterKeys = new ArrayList<String>();
		if (gc_end.before(gc_Start)) {
		} else {
			boolean flag = true;
			while (flag) {
				// Stops when gc_Start reaches the end day or the query end's day. Because && binds
				// tighter than ||, the test is the end-day match OR all three query-end fields
				// matching. For example, a start on day D and an end on D+2 add keys for D+1 and
				// D+2. The query-end check stops events that run past the grid.
				if (((gc_end.get(GregorianCalendar.YEAR) == gc_Start
						.get(GregorianCalendar.YEAR))
						&& (gc_end.get(GregorianCalendar.MONTH) == gc_Start
								.get(GregorianCalendar.MONTH)) && (gc_end
						.get(GregorianCalendar.DATE) == gc_Start
						.get(GregorianCalendar.DATE)))
						|| (end.get(GregorianCalendar.YEAR) == gc_Start
								.get(GregorianCalendar.YEAR))
						&& (end.get(GregorianCalendar.MONTH) == gc_Start
								.get(GregorianCalendar.MONTH))
						&& (end.get(GregorianCalendar.DATE) == gc_Start
								.get(GregorianCalendar.DATE))) {
					flag = false;
				} else {
					gc_Start.add(GregorianCalendar.DATE, 1);
					laterKeys.add(sdf.format(gc_Start.getTime()));
				}
			}
		}
		// Appends to the day's existing list when there is one, or starts a new list. The put
		// matters only in the new case. The same event object goes into every day's list.
		ArrayList<DOEvent> every = new ArrayList<DOEvent>();
		if (!DataWork.containsKey(key)) {
			every = new ArrayList<DOEvent>();
		} else {
			every = DataWork.get(key);
		}
		every.add(d);
		DataWork.put(key, every);
		if (laterKeys.isEmpty()) {

		} else {
			// Each spanned day gets the same DOEvent instance, so an is_pre flag set above shows
			// on every day.
			for (String str : laterKeys) {
				ArrayList<DOEvent> every1 = new ArrayList<DOEvent>();
				if (!DataWork.containsKey(str)) {
					every1 = new ArrayList<DOEvent>();
				} else {
					every1 = DataWork.get(str);
				}
				every1.add(d);
				DataWork.put(str, every1);
			}
		}
	}
	
	/**
	 * Every key in group must exist in data, or the sort receives null. The caller builds group
	 * from data's own keys.
	 */
	private TreeMap<String, ArrayList<DOEvent>> addNonAlldayData(
			ArrayList<String> group,
			TreeMap<String, ArrayList<DOEvent>> data) {
		TreeMap<String, ArrayList<DOEvent>> result = new TreeMap<String, ArrayList<DOEvent>>();
		// Result keys come from group. Because the caller takes group from a TreeMap, they stay in
		// ascending string order, which for yyyy-MM-dd is date order.
		for (String str : group) {
            ArrayList<DOEvent> dd = data.get(str);
            // Sorts in place, so data's lists are reordered too. The returned map holds the same
            // list objects, not copies.
            Collections.sort(dd, beginComparator);
            result.put(str, dd);
		}
		return result;
	}
	
	//排序的比较
	static Comparator<DOEvent> beginComparator = new Comparator<DOEvent>(){
		// Orders events by ascending begin time using the boxed value's compareTo. Events with
		// equal begins keep their list order, since Collections.sort is stable.
		@Override
		public int compare(DOEvent event1,DOEvent event2){
			return event1.getBegin().compareTo(event2.getBegin());
		}
	};
	
	/**
	 * Applies the preferences_widget_theme_mini value to the header, buttons and all date cells.
	 * Themes 0 and 2 use black text with dark-button drawables; 1 and 3 use white text with
	 * light-button drawables. The pairs differ only in the background drawable, and any other
	 * value keeps the layout's own colours. Header text sizes then come from
	 * preferences_widget_font_mini. It reads sp, so sp must be set first.
	 */
	private void setTheme(){
		String theme = sp.getString("preferences_widget_theme_mini", "");
		// Cells of rows 5 and 6 are coloured even when those rows end up hidden, so showing them
		// later needs no extra colouring.
		if(theme.equals("0")){
			// Light
			remoteViews.setInt(R.id.WidgetBGLayout, "setBackgroundResource", R.drawable.widget_light); // Full Light
			remoteViews.setInt(R.id.PreDay_imbtn, "setBackgroundResource", R.drawable.widget_left_dark_bg);
			remoteViews.setInt(R.id.NextDay_imbtn, "setBackgroundResource", R.drawable.widget_right_dark_bg);
			remoteViews.setInt(R.id.NewEvent_imbtn, "setBackgroundResource", R.drawable.widget_add_dark_bg);
			remoteViews.setInt(R.id.Setting_imbtn, "setBackgroundResource", R.drawable.widget_setting_dark_bg);
			remoteViews.setInt(R.id.WidgetSplit_imbtn, "setBackgroundResource", R.drawable.widget_split_light);
			remoteViews.setTextColor(R.id.WidgetDayOfWeek, Color.BLACK);
			remoteViews.setTextColor(R.id.WidgetDate, Color.BLACK);
			remoteViews.setTextColor(R.id.column0, Color.BLACK);
			remoteViews.setTextColor(R.id.column1, Color.BLACK);
			remoteViews.setTextColor(R.id.column2, Color.BLACK);
			remoteViews.setTextColor(R.id.column3, Color.BLACK);
			remoteViews.setTextColor(R.id.column4, Color.BLACK);
			remoteViews.setTextColor(R.id.column5, Color.BLACK);
			remoteViews.setTextColor(R.id.column6, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate11, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate12, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate13, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate14, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate15, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate16, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate17, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate21, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate22, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate23, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate24, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate25, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate26, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate27, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate31, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate32, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate33, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate34, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate35, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate36, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate37, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate41, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate42, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate43, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate44, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate45, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate46, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate47, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate51, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate52, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate53, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate54, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate55, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate56, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate57, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate61, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate62, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate63, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate64, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate65, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate66, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate67, Color.BLACK);
			
		}else if (theme.equals("1")) {
			// Dark
			remoteViews.setInt(R.id.WidgetBGLayout, "setBackgroundResource", R.drawable.widget_dark); // Full Dark
			remoteViews.setInt(R.id.PreDay_imbtn, "setBackgroundResource", R.drawable.widget_left_light_bg);
			remoteViews.setInt(R.id.NextDay_imbtn, "setBackgroundResource", R.drawable.widget_right_light_bg);
			remoteViews.setInt(R.id.NewEvent_imbtn, "setBackgroundResource", R.drawable.widget_add_light_bg);
			remoteViews.setInt(R.id.Setting_imbtn, "setBackgroundResource", R.drawable.widget_setting_light_bg);
			remoteViews.setInt(R.id.WidgetSplit_imbtn, "setBackgroundResource", R.drawable.widget_split_dark);
			remoteViews.setTextColor(R.id.WidgetDayOfWeek, Color.WHITE);
			remoteViews.setTextColor(R.id.WidgetDate, Color.WHITE);
			remoteViews.setTextColor(R.id.column0, Color.WHITE);
			remoteViews.setTextColor(R.id.column1, Color.WHITE);
			remoteViews.setTextColor(R.id.column2, Color.WHITE);
			remoteViews.setTextColor(R.id.column3, Color.WHITE);
			remoteViews.setTextColor(R.id.column4, Color.WHITE);
			remoteViews.setTextColor(R.id.column5, Color.WHITE);
			remoteViews.setTextColor(R.id.column6, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate11, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate12, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate13, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate14, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate15, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate16, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate17, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate21, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate22, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate23, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate24, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate25, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate26, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate27, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate31, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate32, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate33, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate34, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate35, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate36, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate37, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate41, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate42, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate43, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate44, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate45, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate46, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate47, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate51, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate52, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate53, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate54, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate55, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate56, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate57, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate61, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate62, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate63, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate64, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate65, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate66, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate67, Color.WHITE);
			
		}else if (theme.equals("2")) {
			// Alpha Light
			remoteViews.setInt(R.id.WidgetBGLayout, "setBackgroundResource", R.drawable.widget_alpha_light); // Alpha Light
			remoteViews.setInt(R.id.PreDay_imbtn, "setBackgroundResource", R.drawable.widget_left_dark_bg);
			remoteViews.setInt(R.id.NextDay_imbtn, "setBackgroundResource", R.drawable.widget_right_dark_bg);
			remoteViews.setInt(R.id.NewEvent_imbtn, "setBackgroundResource", R.drawable.widget_add_dark_bg);
			remoteViews.setInt(R.id.Setting_imbtn, "setBackgroundResource", R.drawable.widget_setting_dark_bg);
			remoteViews.setInt(R.id.WidgetSplit_imbtn, "setBackgroundResource", R.drawable.widget_split_light);
			remoteViews.setTextColor(R.id.WidgetDayOfWeek, Color.BLACK);
			remoteViews.setTextColor(R.id.WidgetDate, Color.BLACK);
			remoteViews.setTextColor(R.id.column0, Color.BLACK);
			remoteViews.setTextColor(R.id.column1, Color.BLACK);
			remoteViews.setTextColor(R.id.column2, Color.BLACK);
			remoteViews.setTextColor(R.id.column3, Color.BLACK);
			remoteViews.setTextColor(R.id.column4, Color.BLACK);
			remoteViews.setTextColor(R.id.column5, Color.BLACK);
			remoteViews.setTextColor(R.id.column6, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate11, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate12, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate13, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate14, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate15, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate16, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate17, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate21, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate22, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate23, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate24, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate25, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate26, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate27, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate31, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate32, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate33, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate34, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate35, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate36, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate37, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate41, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate42, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate43, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate44, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate45, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate46, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate47, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate51, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate52, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate53, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate54, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate55, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate56, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate57, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate61, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate62, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate63, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate64, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate65, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate66, Color.BLACK);
			remoteViews.setTextColor(R.id.MiniDate67, Color.BLACK);
		
		}else if (theme.equals("3")) {
			// Alpha Dark
			remoteViews.setInt(R.id.WidgetBGLayout, "setBackgroundResource", R.drawable.widget_alpha_dark); // Alpha Dark
			remoteViews.setInt(R.id.PreDay_imbtn, "setBackgroundResource", R.drawable.widget_left_light_bg);
			remoteViews.setInt(R.id.NextDay_imbtn, "setBackgroundResource", R.drawable.widget_right_light_bg);
			remoteViews.setInt(R.id.NewEvent_imbtn, "setBackgroundResource", R.drawable.widget_add_light_bg);
			remoteViews.setInt(R.id.Setting_imbtn, "setBackgroundResource", R.drawable.widget_setting_light_bg);
			remoteViews.setInt(R.id.WidgetSplit_imbtn, "setBackgroundResource", R.drawable.widget_split_dark);
			remoteViews.setTextColor(R.id.WidgetDayOfWeek, Color.WHITE);
			remoteViews.setTextColor(R.id.WidgetDate, Color.WHITE);
			remoteViews.setTextColor(R.id.column0, Color.WHITE);
			remoteViews.setTextColor(R.id.column1, Color.WHITE);
			remoteViews.setTextColor(R.id.column2, Color.WHITE);
			remoteViews.setTextColor(R.id.column3, Color.WHITE);
			remoteViews.setTextColor(R.id.column4, Color.WHITE);
			remoteViews.setTextColor(R.id.column5, Color.WHITE);
			remoteViews.setTextColor(R.id.column6, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate11, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate12, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate13, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate14, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate15, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate16, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate17, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate21, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate22, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate23, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate24, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate25, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate26, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate27, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate31, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate32, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate33, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate34, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate35, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate36, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate37, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate41, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate42, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate43, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate44, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate45, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate46, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate47, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate51, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate52, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate53, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate54, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate55, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate56, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate57, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate61, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate62, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate63, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate64, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate65, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate66, Color.WHITE);
			remoteViews.setTextColor(R.id.MiniDate67, Color.WHITE);
		}
		// ProviderDay.setButtonWords receives the same RemoteViews and a dark flag that is true
		// only for themes 1 and 3.
		ProviderDay.setButtonWords(remoteViews, theme.equals("1") || theme.equals("3"));
		
		// Fonts 0, 1 and 2 give the year text 10, 11 and 13 and the month text 13, 16 and 19.
		// Other values keep the layout sizes. MyHandler reads the same key to decide how many
		// event rows a cell shows.
		String font = sp.getString("preferences_widget_font_mini", "");
		if(font.equals("0")){
			remoteViews.setFloat(R.id.WidgetDayOfWeek, "setTextSize", 10);
			remoteViews.setFloat(R.id.WidgetDate, "setTextSize", 13);
		}else if (font.equals("1")) {
			remoteViews.setFloat(R.id.WidgetDayOfWeek, "setTextSize", 11);
			remoteViews.setFloat(R.id.WidgetDate, "setTextSize", 16);	
		}else if (font.equals("2")) {
			remoteViews.setFloat(R.id.WidgetDayOfWeek, "setTextSize", 13);
			remoteViews.setFloat(R.id.WidgetDate, "setTextSize", 19);
		}
	}
	
	/**
	 * Styles one event-row RemoteViews from the same theme and font keys as setTheme: black or
	 * white title text and a title size of 8, 11 or 14. MyHandler can call it before sp was set,
	 * so it opens the preferences itself when needed.
	 */
	private void setDataTheme(RemoteViews views){
		// Uses the same preferences name and mode as onStartCommand, so both read the same values.
		if(sp == null){
			String name =getPackageName();
			sp = getSharedPreferences(name+"_preferences", Context.MODE_MULTI_PROCESS);
		}
		String theme = sp.getString("preferences_widget_theme_mini", "");
		if(theme.equals("0")){
			// Light
			views.setTextColor(R.id.WeekAgendaEventTitle, Color.BLACK);
		}else if (theme.equals("1")) {
			// Dark
			views.setTextColor(R.id.WeekAgendaEventTitle, Color.WHITE);
		}else if (theme.equals("2")) {
			// Alpha Light
			views.setTextColor(R.id.WeekAgendaEventTitle, Color.BLACK);
		}else if (theme.equals("3")) {
			// Alpha Dark
			views.setTextColor(R.id.WeekAgendaEventTitle, Color.WHITE);
		}
		
		String font = sp.getString("preferences_widget_font_mini", "");
		if(font.equals("0")){
			views.setFloat(R.id.WeekAgendaEventTitle, "setTextSize", 8);
		}else if (font.equals("1")) {
			views.setFloat(R.id.WeekAgendaEventTitle, "setTextSize", 11);
		}else if (font.equals("2")) {
			views.setFloat(R.id.WeekAgendaEventTitle, "setTextSize", 14);
		}
	}
	
	/**
	 * Runs the event query off the calling thread. The query spans the copied list's cells, from
	 * one day before the first cell to the end of the last. The thread files and sorts the events
	 * into mAllDataMap, then sends message 1 to mHandler. The message is sent even when the list
	 * is empty, so the handler still clears the cells and pushes.
	 */
	class HandlerData extends Thread {
		ArrayList<GregorianCalendar> gre;

		public HandlerData(ArrayList<GregorianCalendar> dates) {
			// ArrayList.clone copies the list but shares its calendars. onStartCommand only clears
			// and refills its list and never changes the calendars already added, so this copy
			// stays valid.
			gre = (ArrayList<GregorianCalendar> )dates.clone();
		}

		@Override
		public void run() {
			// Gives this thread a Looper of its own. The work below runs without entering it.
			Looper.prepare();
			if(mAllDataMap != null){
				// The map is shared with the service. A new empty map replaces it, so a handler for
				// an earlier run keeps reading the map it started with.
				mAllDataMap = new TreeMap<String, ArrayList<DOEvent>>();
			}
			if (gre != null && gre.size() > 0) {
				// The query starts one day before the first cell, and getData receives this
				// earlier start. An event running into the first cell is moved onto that extra day
				// and still reaches the first cell through its later keys. The extra day's key has
				// no cell.
				GregorianCalendar queryStart = (GregorianCalendar) gre.get(0)
						.clone();
				queryStart.add(GregorianCalendar.DATE, -1);
				long startMillis = queryStart.getTimeInMillis();
				GregorianCalendar queryEnd = (GregorianCalendar) gre.get(
						gre.size() - 1).clone();
				// HOUR_OF_DAY is set after HOUR and wins, giving 23:59:59.999 on the last cell's
				// day.
				queryEnd.set(GregorianCalendar.HOUR, 11);
				queryEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
				queryEnd.set(GregorianCalendar.MINUTE, 59);
				queryEnd.set(GregorianCalendar.SECOND, 59);
				queryEnd.set(GregorianCalendar.MILLISECOND, 999);
				long endMillis = queryEnd.getTimeInMillis();
				// The database query takes the two millis bounds, and its result goes to getData
				// unfiltered.
				ArrayList<DOEvent> events = new EventDataBaseHelper()
						.getAllEventsList(getApplicationContext(), startMillis,
								endMillis, "");

				TreeMap<String, ArrayList<DOEvent>> data = getData(events,
						queryStart, queryEnd);

				// The key list is built from data itself, which meets addNonAlldayData's rule that
				// every key exists. The TreeMap iterator yields the keys in ascending order.
				ArrayList<String> keys = new ArrayList<String>();
				Iterator<Map.Entry<String, ArrayList<DOEvent>>> iter = data
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ArrayList<DOEvent>> entry = iter.next();
					String key = entry.getKey();
					keys.add(key);
				}
				// Replaces the empty map set at the start of run with the sorted result.
				mAllDataMap = addNonAlldayData(keys, data);
			}
			// Message 1 is the only value MyHandler acts on.
			mHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Turns mAllDataMap into event rows. It empties every cell's event container, then, for each
	 * cell of the current mGreList, looks up the day key and adds up to maxcount rows, each with a
	 * coloured chip and a title. Finally it pushes remoteViews to all ProviderMini instances.
	 */
	class MyHandler extends Handler {


		/**
		 * Weak reference to the service. handleMessage draws nothing once it has been cleared.
		 */
		WeakReference<ServiceMini> outerClass;
		MyHandler(ServiceMini service){
			outerClass = new WeakReference<ServiceMini>(service);
		}
		@Override
		public void handleMessage(Message msg) {
			ServiceMini theClass = outerClass.get();
			if(theClass != null){
				switch (msg.what) {
				case 1:
					// All 42 containers are emptied, including those in hidden rows. Each push
					// then shows only this run's rows, and days without events end up blank.
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout11);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout12);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout13);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout14);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout15);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout16);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout17);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout21);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout22);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout23);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout24);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout25);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout26);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout27);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout31);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout32);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout33);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout34);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout35);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout36);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout37);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout41);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout42);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout43);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout44);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout45);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout46);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout47);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout51);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout52);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout53);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout54);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout55);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout56);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout57);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout61);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout62);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout63);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout64);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout65);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout66);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout67);
					
					// The map is read once. A data thread that starts meanwhile puts a new map in
					// the field, and this run keeps drawing from the one it began with.
					TreeMap<String, ArrayList<DOEvent>> allDataMap = theClass.mAllDataMap;
					// With no events nothing is added, but the push at the end still runs, so the
					// cleared containers reach the widget.
					if (allDataMap == null || allDataMap.isEmpty()) {
					} else {
						// sp is null when onStartCommand found no widget, so the preferences are
						// opened here with the same name and mode.
						if(theClass.sp == null)
						{
							String name =theClass.getApplicationContext().getPackageName();
							theClass.sp = theClass.getApplicationContext().getSharedPreferences(name+"_preferences", Context.MODE_MULTI_PROCESS);
						}
						
						// Row limit per cell: 5 for font 0, which has the smallest title size in
						// setDataTheme, and 4 for any other value.
						String font = theClass.sp.getString("preferences_widget_font_mini", "");
						int maxcount = 4;
						if(font.equals("0")){
							maxcount = 5;
						}else if (font.equals("1")) {
							maxcount = 4;
						}
						// Cell keys are formatted in the home zone from each cell's
						// midnight-plus-one-millisecond time, using the same pattern as getData.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						sdf.setTimeZone(TimeZone.getTimeZone(theClass.sp.getString("preferences_home_tz", "")));
						// Iterates the service's current mGreList rather than the copy the data
						// thread queried, so the keys follow the cells as they are when the
						// message is handled.
						for (int i = 0; i < mGreList.size(); i++) {
							String key = sdf.format(mGreList.get(i).getTime());
							
			                ArrayList<DOEvent> every = new ArrayList<DOEvent>();

			                if(allDataMap.get(key) == null || allDataMap.get(key).isEmpty()){
			                }else{
			                	every =  allDataMap.get(key);
			                }
			                
		                    if(every == null||every.isEmpty()){
		                    	
		                    }else{
		                    	// Shows only the first maxcount events of the day, which are the
		                    	// earliest by begin time after the sort in addNonAlldayData. The
		                    	// rest are dropped without a marker.
		                    	int min = Math.min(maxcount, every.size());
		                    	for (int j = 0; j < min; j++) {
		                    		DOEvent d = every.get(j);
		                    		
		                    		String title;
									// A null or empty title is shown as the no_title_label string.
									if (d.getTitle() == null || d.getTitle().equals("")) {
										title = theClass.getString(R.string.no_title_label);
									}else{
										title = d.getTitle();
									}
									
									// Each event row is its own RemoteViews from
									// widget_mini_event_item, styled by setDataTheme before its
									// chip and title are set.
									RemoteViews textView = new RemoteViews(theClass.getApplicationContext().getPackageName(), R.layout.widget_mini_event_item);
									theClass.setDataTheme(textView);
									// The event's own colour is used when it is nonzero; a zero
									// colour falls back to the calendar colour. Both go through
									// EditEventHelper with a last argument of 0 before being
									// applied as a colour filter on the chip.
									int color = d.getEventColor();
									if (color!= 0) {
										color = EditEventHelper.getEventColor2Show(theClass.getApplicationContext(), color, 0);
									}else{
										color = EditEventHelper.getCalenColor2Show(theClass.getApplicationContext(), d.getCalendar_color(), 0);
									}


									// A selfAttendeeStatus of 3 selects the not-responded chip
									// drawable; every other status selects the responded one.
									int selfAttendeeStatus = d.selfAttendeeStatus;
									if (selfAttendeeStatus == 3) {
										textView.setInt(R.id.agenda_item_color, "setImageResource", R.drawable.widget_chip_not_responded_bg);
									}else{
										textView.setInt(R.id.agenda_item_color, "setImageResource", R.drawable.widget_chip_responded_bg);
									}

									textView.setInt(R.id.agenda_item_color, "setColorFilter", color);
									textView.setTextViewText(R.id.WeekAgendaEventTitle, title);
									
									// Maps the cell index to its container at row i/7+1, column
									// i%7+1. For example, i = 9 gives row 2, column 3, which is
									// widget_mini_datalayout23.
									switch (i) {
									case 0:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout11, textView);
										break;
									case 1:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout12, textView);
										break;
									case 2:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout13, textView);
										break;
									case 3:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout14, textView);
										break;
									case 4:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout15, textView);
										break;
									case 5:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout16, textView);
										break;
									case 6:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout17, textView);
										break;
		                    		
									case 7:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout21, textView);
										break;
									case 8:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout22, textView);
										break;
									case 9:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout23, textView);
										break;
									case 10:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout24, textView);
										break;
									case 11:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout25, textView);
										break;
									case 12:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout26, textView);
										break;
									case 13:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout27, textView);
										break;
									case 14:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout31, textView);
										break;
									case 15:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout32, textView);
										break;
									case 16:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout33, textView);
										break;
									case 17:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout34, textView);
										break;
									case 18:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout35, textView);
										break;
									case 19:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout36, textView);
										break;
									case 20:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout37, textView);
										break;
		                    		
									case 21:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout41, textView);
										break;
									case 22:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout42, textView);
										break;
									case 23:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout43, textView);
										break;
									case 24:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout44, textView);
										break;
									case 25:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout45, textView);
										break;
									case 26:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout46, textView);
										break;
									case 27:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout47, textView);
										break;
		                    		
									case 28:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout51, textView);
										break;
									case 29:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout52, textView);
										break;
									case 30:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout53, textView);
										break;
									case 31:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout54, textView);
										break;
									case 32:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout55, textView);
										break;
									case 33:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout56, textView);
										break;
									case 34:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout57, textView);
										break;
		                    		
									case 35:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout61, textView);
										break;
									case 36:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout62, textView);
										break;
									case 37:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout63, textView);
										break;
									case 38:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout64, textView);
										break;
									case 39:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout65, textView);
										break;
									case 40:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout66, textView);
										break;
									case 41:
										theClass.remoteViews.addView(R.id.widget_mini_datalayout67, textView);
										break;

									// Indexes above 41 have no container and are dropped.
									default:
										break;
									}
									
								  }
		                    }

						}	
					}

                    // updateAppWidget with the provider's component sends the same views to every
                    // instance at once. Each widget therefore receives the remoteViews built in
                    // the last loop pass, plus these event rows.
                    ComponentName componentName = new ComponentName(theClass.getApplication(), ProviderMini.class);
                    AppWidgetManager.getInstance(theClass.getApplication()).updateAppWidget(componentName, theClass.remoteViews);
					break;

				default:
					break;
				}
			}
		}
	}
}
