/*
 * Draws the month-grid home-screen widget for every ProviderMonth instance, then stops itself.
 * onStartCommand reads the shared preferences and picks the month from widget_month_time. getweek
 * finds the first grid cell and the cell count, and the static mGreList gets one calendar per
 * cell; the weekday header, theme colours, day numbers, today's highlight and every tap target
 * then go into a fresh RemoteViews, which is pushed. A HandlerData thread queries the events
 * spanning the grid; getData and fenFaData file each event under every yyyy-MM-dd day it covers,
 * and addNonAlldayData sorts each day by begin time into mAllDataMap. Message 1 then makes
 * MyHandler clear each cell's chip layouts, add one coloured chip per event and send a second
 * update to all instances.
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
import com.obrevio.calenmob.activity.WidgetSettingMonthActivity;
import com.obrevio.calenmob.utils.CalenDateHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmob.utils.WeekHelper;
import com.obrevio.calenmobfree.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * A started service that is never bound. Each start rebuilds every month widget in one pass and
 * calls stopSelf at the end of that pass. The data thread and the handler finish the event chips
 * afterwards.
 */
public class ServiceMonth extends Service{
	/**
	 * Cell count of the grid, written by getweek and read back by onStartCommand as the loop bound
	 * for mGreList. Example: a 31-day month whose 1st lands in the fourth column has 3 leading
	 * cells, 31 days and 1 trailing cell, so 35.
	 */
	private int mDayNumber=0;
	/**
	 * Length of the shown month in days, set by getweek from the leap flag of the year and the
	 * month index, and used to place the last cell of the grid.
	 */
	private int mDAYS_OF_SOME_MONTH=0;
	/**
	 * Scratch value in getweek. It first holds what getWeekdayOfMonth1 returns, then is
	 * overwritten with what getWeekdayOfMonth2 returns, so it only has meaning inside one getweek
	 * call.
	 */
	private int mDAY_OF_WEEK=0;
	/**
	 * Number of cells before the 1st that belong to the previous month, from 0 to 6 when the
	 * helper values are 0 to 6. getweek steps back this many days from the 1st to find the first
	 * cell.
	 */
	private int mDaysOfLastMonth=0;
    /**
     * Events keyed by yyyy-MM-dd day string, each list sorted by begin time. HandlerData assigns a
     * whole new map on its worker thread rather than changing the old one, and MyHandler reads it
     * on the handler's thread.
     */
    private TreeMap<String, ArrayList<DOEvent>> mAllDataMap = new TreeMap<String, ArrayList<DOEvent>>();
    /**
     * Static, so one list is shared by every ServiceMonth instance. It is cleared and refilled on
     * each widget pass. MyHandler reads it later to build the lookup key for each cell, so the
     * handler sees whatever the latest pass left there.
     */
    private static ArrayList<GregorianCalendar> mGreList =new ArrayList<GregorianCalendar>();
    /**
     * Preferences file named after the package plus _preferences. It is opened again on each
     * widget pass, and MyHandler opens it if it is still null.
     */
    private SharedPreferences sp;
    /**
     * The widget view being built. onStartCommand replaces it for each widget id, and MyHandler
     * adds chips to whichever instance the field holds when message 1 arrives.
     */
    private RemoteViews remoteViews;
    /**
     * Created with the service object, so it is bound to the Looper of the thread that constructed
     * the service. Message 1 from HandlerData is therefore handled on that thread, not on the
     * worker thread.
     */
    private MyHandler mHandler = new MyHandler(this);

	/**
	 * Returns null, so clients cannot bind. The service is driven only through start commands.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Runs the whole redraw synchronously for each widget id, then stops the service. The event
	 * chips arrive later through HandlerData and MyHandler. The suppression covers deprecated
	 * calls used below, such as Resources.getColor(int) and MODE_MULTI_PROCESS.
	 */
	@SuppressWarnings("deprecation")
	@Override
	  public int onStartCommand (Intent intent, int flags, int startId)  {

		// Asks the manager for every placed instance of ProviderMonth. With no instances the loop
		// body never runs and the service just stops.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// ComponentName of the month provider. getAppWidgetIds returns the ids placed from it.
		ComponentName thisWidget = new ComponentName(getApplicationContext(),ProviderMonth.class);
		int allWidgetIds[] = appWidgetManager.getAppWidgetIds(thisWidget);
		// Each pass builds a complete view from scratch for one id. All ids get the same month,
		// because the month comes from one shared preference and not from the id.
		for (int widgetId:allWidgetIds) 
		{ 
			// A new RemoteViews per id keeps the actions recorded for the previous id from piling
			// up in this one.
			remoteViews = new RemoteViews(getApplicationContext().getPackageName(),R.layout.widget_month);
            String name = getApplicationContext().getPackageName();
            // The name matches the default preferences file of the package. MODE_MULTI_PROCESS
            // makes the call check the file again, so values written by another process are seen
            // on each pass.
            sp = getApplicationContext().getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS);

			// Header labels for the seven columns, ordered from the chosen first day, with Sunday
			// as the default. When getText() is not null it must hold at least seven entries.
			String mWeekStr[]=WeekHelper.getFirstDayOfWeek2Show(getApplicationContext(),
					sp.getString("preferences_week_starts", "Sunday")).getText();

			// A null array leaves the layout's own header labels in place.
			if (mWeekStr!=null) {
				remoteViews.setTextViewText(R.id.column0, mWeekStr[0]);
				remoteViews.setTextViewText(R.id.column1, mWeekStr[1]);
				remoteViews.setTextViewText(R.id.column2, mWeekStr[2]);
				remoteViews.setTextViewText(R.id.column3, mWeekStr[3]);
				remoteViews.setTextViewText(R.id.column4, mWeekStr[4]);
				remoteViews.setTextViewText(R.id.column5, mWeekStr[5]);
				remoteViews.setTextViewText(R.id.column6, mWeekStr[6]);
			}

            // setTheme must run before the today checks below. It paints every day number black or
            // white, and the today branch then overrides only the matching cell with white on the
            // highlight colour. Reversing the order would overwrite the highlight text colour.
            setTheme();

            // Calendar in the home zone chosen in the preferences. Every grid cell is derived from
            // it, so day boundaries follow that zone rather than the device zone.
            GregorianCalendar nowGre = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));

            // The stored instant decides which month is shown. Without a stored value it is the
            // present moment.
            long time = sp.getLong("widget_month_time", nowGre.getTimeInMillis());
            // Moves the home-zone calendar to that instant. Its fields are then read in the home
            // zone, so the shown month is the one that holds the instant in that zone.
            nowGre.setTimeInMillis(time);

            // getweek reads getFirstDayOfWeek() from this calendar, so this must be set before the
            // call. It shifts both the leading-cell count and the last cell.
            nowGre.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", "")));
			// The year goes into the view named WidgetDayOfWeek and the month name into
			// WidgetDate. setTheme sizes and colours these two views.
			String year=nowGre.get(Calendar.YEAR)+"";
			// MonthHelper turns the zero-based Calendar.MONTH value into the shown month name.
			String date = MonthHelper.getMonth2Show_all(getApplicationContext(), nowGre.get(Calendar.MONTH));
			remoteViews.setTextViewText(R.id.WidgetDayOfWeek, year);
			remoteViews.setTextViewText(R.id.WidgetDate, date);
			// Returns a copy set to the first cell and sets mDayNumber as a side effect, so
			// mDayNumber is valid only after this call.
			GregorianCalendar startCal =getweek(nowGre);
			// Clearing the static list drops the cells of the previous pass, including those built
			// for another widget id, before the new month is added.
			if(mGreList!=null){mGreList.clear();}

			// Clones each day so every entry is independent; otherwise the later add on startCal
			// would move the stored entries too. With mDayNumber 35 the list gets indices 0 to 34,
			// one day apart.
			for (int i = 0; i < mDayNumber; i++) {
				mGreList.add((GregorianCalendar) startCal.clone());
				startCal.add(Calendar.DATE, 1);
			}

			// Today in the home zone. Cells are compared by YEAR, MONTH and DATE.
			GregorianCalendar today =  new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			// Comparing YEAR, MONTH and DATE ignores the 00:00:00.001 time the cells carry. Only
			// the matching cell gets white text and the highlight background. Every other cell is
			// set to a transparent background, so each cell ends with a defined background.
			if (today.get(Calendar.YEAR) == mGreList.get(0).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(0).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(0).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate11, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate11, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				// Cells that are not today keep the text colour setTheme gave them; only the
				// background is set here.
				remoteViews.setInt(R.id.MiniDate11, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}

			if (today.get(Calendar.YEAR) == mGreList.get(1).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(1).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(1).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate12, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate12, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate12, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}

			if (today.get(Calendar.YEAR) == mGreList.get(2).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(2).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(2).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate13, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate13, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate13, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}

			if (today.get(Calendar.YEAR) == mGreList.get(3).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(3).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(3).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate14, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate14, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate14, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}

			if (today.get(Calendar.YEAR) == mGreList.get(4).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(4).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(4).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate15, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate15, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate15, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}

			if (today.get(Calendar.YEAR) == mGreList.get(5).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(5).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(5).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate16, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate16, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate16, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			// Index 6 is the last column of row 1. From index 7 the ids move to row 2.
			if (today.get(Calendar.YEAR) == mGreList.get(6).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(6).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(6).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate17, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate17, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate17, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			// Index 7 starts row 2, so the highlight target switches to MiniDate21.
			if (today.get(Calendar.YEAR) == mGreList.get(7).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(7).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(7).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate21, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate21, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate21, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(8).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(8).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(8).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate22, getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate22, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			} else {
				remoteViews.setInt(R.id.MiniDate22, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(9).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(9).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(9).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate23,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate23, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate23, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(10).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(10).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(10).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate24,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate24, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate24, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(11).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(11).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(11).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate25,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate25, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate25, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(12).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(12).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(12).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate26,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate26, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate26, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(13).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(13).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(13).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate27,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate27, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate27, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			// Index 14 starts row 3 at MiniDate31, with the same three-field comparison.
			if (today.get(Calendar.YEAR) == mGreList.get(14).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(14).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(14).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate31,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate31, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate31, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(15).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(15).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(15).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate32,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate32, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate32, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(16).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(16).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(16).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate33,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate33, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate33, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(17).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(17).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(17).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate34,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate34, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate34, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(18).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(18).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(18).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate35,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate35, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate35, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(19).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(19).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(19).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate36,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate36, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate36, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(20).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(20).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(20).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate37,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate37, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate37, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			// Index 21 starts row 4 at MiniDate41. Indices up to 27 are read without a size check,
			// so the list must hold at least 28 cells.
			if (today.get(Calendar.YEAR) == mGreList.get(21).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(21).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(21).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate41,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate41, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate41, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(22).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(22).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(22).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate42,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate42, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate42, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(23).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(23).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(23).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate43,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate43, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate43, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(24).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(24).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(24).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate44,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate44, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate44, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(25).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(25).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(25).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate45,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate45, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate45, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(26).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(26).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(26).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate46,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate46, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate46, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}
			if (today.get(Calendar.YEAR) == mGreList.get(27).get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == mGreList.get(27).get(Calendar.MONTH)
					&& today.get(Calendar.DATE) == mGreList.get(27).get(Calendar.DATE)) {
				remoteViews.setTextColor(R.id.MiniDate47,getApplicationContext().getResources().getColor(R.color.white));
				remoteViews.setInt(R.id.MiniDate47, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
			}else {
				remoteViews.setInt(R.id.MiniDate47, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
			}


			// Starts loading events now. The thread copies mGreList in its constructor, so the
			// list it queries is fixed here even though the next widget pass clears the static
			// list. MyHandler draws the chips later, possibly after the updateAppWidget call
			// below.
			new HandlerData(mGreList).start();
			// Index i maps to row i / 7 + 1, column i % 7 + 1, so index 9 is MiniDate23.
			remoteViews.setTextViewText(R.id.MiniDate11,mGreList.get(0).get(Calendar.DATE)+"");
			// Only the day-of-month number is shown, so cells from neighbouring months show their
			// own numbers, such as 30 and 31 before a 1st.
			remoteViews.setTextViewText(R.id.MiniDate12,mGreList.get(1).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate13,mGreList.get(2).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate14,mGreList.get(3).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate15,mGreList.get(4).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate16,mGreList.get(5).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate17,mGreList.get(6).get(Calendar.DATE)+"");
			// Second row: indices 7 to 13 fill MiniDate21 to MiniDate27.
			remoteViews.setTextViewText(R.id.MiniDate21,mGreList.get(7).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate22,mGreList.get(8).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate23,mGreList.get(9).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate24,mGreList.get(10).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate25,mGreList.get(11).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate26,mGreList.get(12).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate27,mGreList.get(13).get(Calendar.DATE)+"");
			// Third row: indices 14 to 20.
			remoteViews.setTextViewText(R.id.MiniDate31,mGreList.get(14).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate32,mGreList.get(15).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate33,mGreList.get(16).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate34,mGreList.get(17).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate35,mGreList.get(18).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate36,mGreList.get(19).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate37,mGreList.get(20).get(Calendar.DATE)+"");
			// Fourth row: indices 21 to 27, the last cells written without a size check.
			remoteViews.setTextViewText(R.id.MiniDate41,mGreList.get(21).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate42,mGreList.get(22).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate43,mGreList.get(23).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate44,mGreList.get(24).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate45,mGreList.get(25).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate46,mGreList.get(26).get(Calendar.DATE)+"");
			remoteViews.setTextViewText(R.id.MiniDate47,mGreList.get(27).get(Calendar.DATE)+"");
			
			// Row 5 is hidden first and shown only when the grid holds more than 28 cells. With
			// exactly 28 it stays hidden and no index above 27 is read.
			remoteViews.setViewVisibility(R.id.MiniLayout5, View.GONE);
			if (mGreList.size()>28) {
				remoteViews.setViewVisibility(R.id.MiniLayout5, View.VISIBLE);
				// Reads all seven indices 28 to 34 at once, so it relies on the cell count being a
				// whole number of weeks, such as 35.
				remoteViews.setTextViewText(R.id.MiniDate51,mGreList.get(28).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate52,mGreList.get(29).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate53,mGreList.get(30).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate54,mGreList.get(31).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate55,mGreList.get(32).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate56,mGreList.get(33).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate57,mGreList.get(34).get(Calendar.DATE)+"");
				// The today checks for row 5 sit inside the size guard, because indices 28 to 34
				// exist only when the row is shown.
				if (today.get(Calendar.YEAR) == mGreList.get(28).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(28).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(28).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate51,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate51, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate51, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(29).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(29).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(29).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate52,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate52, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate52, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(30).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(30).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(30).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate53,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate53, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate53, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(31).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(31).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(31).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate54,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate54, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate54, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(32).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(32).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(32).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate55,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate55, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate55, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(33).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(33).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(33).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate56,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate56, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate56, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(34).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(34).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(34).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate57,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate57, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate57, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
			}

			// Row 6 follows the same pattern. It is hidden by default and filled from indices 35
			// to 41 only when the grid exceeds 35 cells. Example: a 31-day month whose 1st lands
			// in the sixth or seventh column has 5 or 6 leading cells, so 36 or 37 cells round up
			// to 42.
			remoteViews.setViewVisibility(R.id.MiniLayout6, View.GONE);
			if (mGreList.size()>35) {
				remoteViews.setViewVisibility(R.id.MiniLayout6, View.VISIBLE);
				// Row 6 numbers use indices 35 to 41, in the same column order as row 1.
				remoteViews.setTextViewText(R.id.MiniDate61,mGreList.get(35).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate62,mGreList.get(36).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate63,mGreList.get(37).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate64,mGreList.get(38).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate65,mGreList.get(39).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate66,mGreList.get(40).get(Calendar.DATE)+"");
				remoteViews.setTextViewText(R.id.MiniDate67,mGreList.get(41).get(Calendar.DATE)+"");

				// The highlight for row 6 mirrors the rows above: only a cell whose year, month
				// and date equal today's gets white text.
				if (today.get(Calendar.YEAR) == mGreList.get(35).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(35).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(35).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate61,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate61, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate61, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(36).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(36).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(36).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate62,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate62, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate62, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(37).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(37).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(37).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate63,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate63, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate63, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(38).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(38).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(38).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate64,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate64, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate64, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(39).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(39).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(39).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate65,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate65, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate65, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(40).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(40).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(40).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate66,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate66, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate66, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
				if (today.get(Calendar.YEAR) == mGreList.get(41).get(Calendar.YEAR)
						&& today.get(Calendar.MONTH) == mGreList.get(41).get(Calendar.MONTH)
						&& today.get(Calendar.DATE) == mGreList.get(41).get(Calendar.DATE)) {
					remoteViews.setTextColor(R.id.MiniDate67,getApplicationContext().getResources().getColor(R.color.white));
					remoteViews.setInt(R.id.MiniDate67, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.widget_date_color));
				}else {
					remoteViews.setInt(R.id.MiniDate67, "setBackgroundColor",getApplicationContext().getResources().getColor(R.color.transparent));
				}
			}

			// Tapping the header opens MainActivity with a calendar time URI. The URI carries
			// nowGre's instant in milliseconds, which is the stored widget time, not today.
			Intent launchCalendarIntent = new Intent(Intent.ACTION_VIEW); 
			launchCalendarIntent.setClass(getApplicationContext(),MainActivity.class);
			launchCalendarIntent.setData(Uri.parse("content://com.android.calendar/time/" + nowGre.getTimeInMillis()));
			// Request code 0 and flags 0 let an equal existing PendingIntent be reused. The URI is
			// part of Intent equality, so a different month gives a different PendingIntent.
			PendingIntent launchCalendarPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchCalendarIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.header, launchCalendarPendingIntent);


			// The header buttons broadcast bare action strings. Each PendingIntent uses request
			// code 0 yet stays distinct because the actions differ.
			Intent preIntent = new Intent("widget_pre_month");
			// widget_pre_month goes on the left arrow, PreDay_imbtn.
			PendingIntent pendingPre=PendingIntent.getBroadcast(getApplicationContext(), 0, preIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.PreDay_imbtn, pendingPre);
			
			// widget_next_month goes on the right arrow, NextDay_imbtn.
			Intent actClick = new Intent("widget_next_month");
			PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 0, actClick, 0);
			remoteViews.setOnClickPendingIntent(R.id.NextDay_imbtn, pending);
			
			// The title layout gets its own broadcast, widget_month_title_layout, separate from
			// the header tap that opens MainActivity.
			Intent widgetTitle = new Intent("widget_month_title_layout");
			PendingIntent widgetTitleLayout = PendingIntent.getBroadcast(getApplicationContext(), 0, widgetTitle, 0);
			remoteViews.setOnClickPendingIntent(R.id.Widget_Title_Layout, widgetTitleLayout);

			// An explicit intent for EditEventActivity with beginTime, endTime and an empty title
			// as extras. Both times are fixed when this pass runs, not when the button is tapped.
			Intent intent_new = new Intent();
			// Begin is now in the home zone, and end is one hour later.
			intent_new.setClass(getApplicationContext(), EditEventActivity.class)
		      .putExtra("beginTime",  new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", ""))).getTimeInMillis())
		      .putExtra("endTime",  new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", ""))).getTimeInMillis()+DateUtils.HOUR_IN_MILLIS)
		      .putExtra("title", "");
			//getting the widget id
			ComponentName componentName = new ComponentName(getApplication(), ProviderMonth.class);
			// The provider's id list is fetched again here. The settings button gets its first
			// entry, and appWidgetId stays -1 when the list is null or empty.
			int []ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(componentName);
			int appWidgetId = -1;
			if(ids != null && ids.length > 0){
			    appWidgetId = ids[0];
			}

			// A random request code gives each pass its own PendingIntent. With flags 0, an
			// existing PendingIntent whose Intent is equal would be returned with its old extras,
			// since extras are not compared. The begin and end times of an earlier pass would then
			// stick.
			Random generator = new Random();
			PendingIntent newEvent=PendingIntent.getActivity(getApplicationContext(),generator.nextInt() , intent_new, 0);
			remoteViews.setOnClickPendingIntent(R.id.NewEvent_imbtn, newEvent);

			// ACTION_APPWIDGET_CONFIGURE is sent explicitly to WidgetSettingMonthActivity, with
			// the widget id in EXTRA_APPWIDGET_ID, the extra that configuration activities read.
			Intent intent_setting = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent_setting.setClass(getApplicationContext(), WidgetSettingMonthActivity.class);


			Bundle bundle = new Bundle();
			// The id stored here is ids[0], or -1, as chosen above.
			bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent_setting.putExtras(bundle);
			// The widget id doubles as the request code, giving one settings PendingIntent per id.
			// With -1 the extra and the code are both -1.
			PendingIntent setting=PendingIntent.getActivity(getApplicationContext(), appWidgetId, intent_setting, 0);
			remoteViews.setOnClickPendingIntent(R.id.Setting_imbtn, setting);

			// Needs mGreList already filled for this pass, because it attaches one intent per cell
			// by index.
			setClickListenner();

			// Pushes the full view for this id. The event chips are not part of it yet; MyHandler
			// sends them in a later update.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
        } 
		// Stops the service right after the loop. The worker thread started above keeps running,
		// and as an inner class it holds the service instance until run() returns.
		stopSelf();
		// Returns Service's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Gives each grid cell a tap target that opens MainActivity with that cell's calendar in the
	 * dayGre extra. Rows 5 and 6 get targets only when mGreList reaches their indices, which
	 * matches the visibility rules in onStartCommand.
	 */
	private void setClickListenner() {
		// One Random serves every cell. Each PendingIntent needs its own request code because the
		// intents differ only in the dayGre extra, which PendingIntent matching ignores. With a
		// shared code every cell would open the same day.
		Random r = new Random();
		// ACTION_VIEW with an explicit class, so the intent goes to MainActivity whatever else
		// handles that action.
		Intent intent1 = new Intent(Intent.ACTION_VIEW);
		intent1.setClass(getApplicationContext(),MainActivity.class);
		// GregorianCalendar is Serializable, so putExtra stores it as a Serializable extra. The
		// receiver gets a calendar set to 00:00:00.001 on the cell's day in the home zone.
		intent1.putExtra("dayGre", mGreList.get(0));
		// The request code comes from r, as explained above; flags are 0.
		PendingIntent p1 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent1, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container11, p1);
		
		Intent intent21 = new Intent(Intent.ACTION_VIEW);
		intent21.setClass(getApplicationContext(),MainActivity.class);
		intent21.putExtra("dayGre", mGreList.get(1));
		PendingIntent p2 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent21, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container12, p2);
		
		Intent intent31 = new Intent(Intent.ACTION_VIEW);
		intent31.setClass(getApplicationContext(),MainActivity.class);
		intent31.putExtra("dayGre", mGreList.get(2));
		PendingIntent p3 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent31, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container13, p3);
		
		Intent intent41 = new Intent(Intent.ACTION_VIEW);
		intent41.setClass(getApplicationContext(),MainActivity.class);
		intent41.putExtra("dayGre", mGreList.get(3));
		PendingIntent p4 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent41, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container14, p4);
		
		Intent intent51 = new Intent(Intent.ACTION_VIEW);
		intent51.setClass(getApplicationContext(),MainActivity.class);
		intent51.putExtra("dayGre", mGreList.get(4));
		PendingIntent p5 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent51, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container15, p5);
		
		Intent intent61 = new Intent(Intent.ACTION_VIEW);
		intent61.setClass(getApplicationContext(),MainActivity.class);
		intent61.putExtra("dayGre", mGreList.get(5));
		PendingIntent p6 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent61, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container16, p6);
		
		Intent intent71 = new Intent(Intent.ACTION_VIEW);
		intent71.setClass(getApplicationContext(),MainActivity.class);
		intent71.putExtra("dayGre", mGreList.get(6));
		PendingIntent p7 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent71, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container17, p7);
		
		// From index 7 the containers move to row 2, widget_mini_container21 onward, the same row
		// and column scheme the day numbers use.
		Intent intent81= new Intent(Intent.ACTION_VIEW);
		intent81.setClass(getApplicationContext(),MainActivity.class);
		intent81.putExtra("dayGre", mGreList.get(7));
		PendingIntent p8 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent81, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container21, p8);

		Intent intent91= new Intent(Intent.ACTION_VIEW);
		intent91.setClass(getApplicationContext(),MainActivity.class);
		intent91.putExtra("dayGre", mGreList.get(8));
		PendingIntent p9 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent91, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container22, p9);
		
		Intent intent101= new Intent(Intent.ACTION_VIEW);
		intent101.setClass(getApplicationContext(),MainActivity.class);
		intent101.putExtra("dayGre", mGreList.get(9));
		PendingIntent p10 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent101, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container23, p10);
		
		Intent intent111= new Intent(Intent.ACTION_VIEW);
		intent111.setClass(getApplicationContext(),MainActivity.class);
		intent111.putExtra("dayGre", mGreList.get(10));
		PendingIntent p11 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent111, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container24, p11);
		
		Intent intent121= new Intent(Intent.ACTION_VIEW);
		intent121.setClass(getApplicationContext(),MainActivity.class);
		intent121.putExtra("dayGre", mGreList.get(11));
		PendingIntent p12 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent121, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container25, p12);
		
		Intent intent131= new Intent(Intent.ACTION_VIEW);
		intent131.setClass(getApplicationContext(),MainActivity.class);
		intent131.putExtra("dayGre", mGreList.get(12));
		PendingIntent p13 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent131, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container26, p13);
		
		Intent intent141= new Intent(Intent.ACTION_VIEW);
		intent141.setClass(getApplicationContext(),MainActivity.class);
		intent141.putExtra("dayGre", mGreList.get(13));
		PendingIntent p14 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent141, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container27, p14);
		
		Intent intent151= new Intent(Intent.ACTION_VIEW);
		intent151.setClass(getApplicationContext(),MainActivity.class);
		intent151.putExtra("dayGre", mGreList.get(14));
		PendingIntent p15 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent151, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container31, p15);

		Intent intent161= new Intent(Intent.ACTION_VIEW);
		intent161.setClass(getApplicationContext(),MainActivity.class);
		intent161.putExtra("dayGre", mGreList.get(15));
		PendingIntent p16 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent161, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container32, p16);
		
		Intent intent171= new Intent(Intent.ACTION_VIEW);
		intent171.setClass(getApplicationContext(),MainActivity.class);
		intent171.putExtra("dayGre", mGreList.get(16));
		PendingIntent p17 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent171, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container33, p17);
		
		Intent intent181= new Intent(Intent.ACTION_VIEW);
		intent181.setClass(getApplicationContext(),MainActivity.class);
		intent181.putExtra("dayGre", mGreList.get(17));
		PendingIntent p18 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent181, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container34, p18);
		
		Intent intent191= new Intent(Intent.ACTION_VIEW);
		intent191.setClass(getApplicationContext(),MainActivity.class);
		intent191.putExtra("dayGre", mGreList.get(18));
		PendingIntent p19 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent191, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container35, p19);

		Intent intent201= new Intent(Intent.ACTION_VIEW);
		intent201.setClass(getApplicationContext(),MainActivity.class);
		intent201.putExtra("dayGre", mGreList.get(19));
		PendingIntent p20 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent201, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container36, p20);
		
		Intent intent211= new Intent(Intent.ACTION_VIEW);
		intent211.setClass(getApplicationContext(),MainActivity.class);
		intent211.putExtra("dayGre", mGreList.get(20));
		PendingIntent p21 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent211, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container37, p21);


		Intent intent221 = new Intent(Intent.ACTION_VIEW);
		intent221.setClass(getApplicationContext(),MainActivity.class);
		intent221.putExtra("dayGre", mGreList.get(21));
		PendingIntent p22 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent221, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container41, p22);
		
		Intent intent231 = new Intent(Intent.ACTION_VIEW);
		intent231.setClass(getApplicationContext(),MainActivity.class);
		intent231.putExtra("dayGre", mGreList.get(22));
		PendingIntent p23 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent231, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container42, p23);
		
		Intent intent241 = new Intent(Intent.ACTION_VIEW);
		intent241.setClass(getApplicationContext(),MainActivity.class);
		intent241.putExtra("dayGre", mGreList.get(23));
		PendingIntent p24 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent241, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container43, p24);
		
		Intent intent251 = new Intent(Intent.ACTION_VIEW);
		intent251.setClass(getApplicationContext(),MainActivity.class);
		intent251.putExtra("dayGre", mGreList.get(24));
		PendingIntent p25 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent251, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container44, p25);

		Intent intent261 = new Intent(Intent.ACTION_VIEW);
		intent261.setClass(getApplicationContext(),MainActivity.class);
		intent261.putExtra("dayGre", mGreList.get(25));
		PendingIntent p26 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent261, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container45, p26);
		
		Intent intent271 = new Intent(Intent.ACTION_VIEW);
		intent271.setClass(getApplicationContext(),MainActivity.class);
		intent271.putExtra("dayGre", mGreList.get(26));
		PendingIntent p27 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent271, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container46, p27);
		
		Intent intent281 = new Intent(Intent.ACTION_VIEW);
		intent281.setClass(getApplicationContext(),MainActivity.class);
		intent281.putExtra("dayGre", mGreList.get(27));
		PendingIntent p28 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent281, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_mini_container47, p28);
		// Same guard as the row 5 visibility: indices 28 to 34 are read only when the list is
		// larger than 28.
		if (mGreList.size()>28) {
			Intent intent291 = new Intent(Intent.ACTION_VIEW);
			intent291.setClass(getApplicationContext(),MainActivity.class);
			intent291.putExtra("dayGre", mGreList.get(28));
			PendingIntent p29 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent291, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container51, p29);
			
			Intent intent301 = new Intent(Intent.ACTION_VIEW);
			intent301.setClass(getApplicationContext(),MainActivity.class);
			intent301.putExtra("dayGre", mGreList.get(29));
			PendingIntent p30 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent301, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container52, p30);
			
			Intent intent311 = new Intent(Intent.ACTION_VIEW);
			intent311.setClass(getApplicationContext(),MainActivity.class);
			intent311.putExtra("dayGre", mGreList.get(30));
			PendingIntent p31 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent311, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container53, p31);
			
			Intent intent321 = new Intent(Intent.ACTION_VIEW);
			intent321.setClass(getApplicationContext(),MainActivity.class);
			intent321.putExtra("dayGre", mGreList.get(31));
			PendingIntent p32 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent321, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container54, p32);
			
			Intent intent331 = new Intent(Intent.ACTION_VIEW);
			intent331.setClass(getApplicationContext(),MainActivity.class);
			intent331.putExtra("dayGre", mGreList.get(32));
			PendingIntent p33 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent331, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container55, p33);
			
			Intent intent341 = new Intent(Intent.ACTION_VIEW);
			intent341.setClass(getApplicationContext(),MainActivity.class);
			intent341.putExtra("dayGre", mGreList.get(33));
			PendingIntent p34 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent341, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container56, p34);

			Intent intent351 = new Intent(Intent.ACTION_VIEW);
			intent351.setClass(getApplicationContext(),MainActivity.class);
			intent351.putExtra("dayGre", mGreList.get(34));
			PendingIntent p35 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent351, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container57, p35);
		}

		// Row 6 targets use indices 35 to 41 and are read only when the grid exceeds 35 cells.
		if (mGreList.size()>35) {
			Intent intent361 = new Intent(Intent.ACTION_VIEW);
			intent361.setClass(getApplicationContext(),MainActivity.class);
			intent361.putExtra("dayGre", mGreList.get(35));
			PendingIntent p36 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent361, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container61, p36);
			
			Intent intent371 = new Intent(Intent.ACTION_VIEW);
			intent371.setClass(getApplicationContext(),MainActivity.class);
			intent371.putExtra("dayGre", mGreList.get(36));
			PendingIntent p37 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent371, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container62, p37);
			
			Intent intent381 = new Intent(Intent.ACTION_VIEW);
			intent381.setClass(getApplicationContext(),MainActivity.class);
			intent381.putExtra("dayGre", mGreList.get(37));
			PendingIntent p38 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent381, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container63, p38);
			
			Intent intent391 = new Intent(Intent.ACTION_VIEW);
			intent391.setClass(getApplicationContext(),MainActivity.class);
			intent391.putExtra("dayGre", mGreList.get(38));
			PendingIntent p39 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent391, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container64, p39);
			
			Intent intent401 = new Intent(Intent.ACTION_VIEW);
			intent401.setClass(getApplicationContext(),MainActivity.class);
			intent401.putExtra("dayGre", mGreList.get(39));
			PendingIntent p40 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent401, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container65, p40);
			
			Intent intent411 = new Intent(Intent.ACTION_VIEW);
			intent411.setClass(getApplicationContext(),MainActivity.class);
			intent411.putExtra("dayGre", mGreList.get(40));
			PendingIntent p41 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent411, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container66, p41);

			Intent intent421 = new Intent(Intent.ACTION_VIEW);
			intent421.setClass(getApplicationContext(),MainActivity.class);
			intent421.putExtra("dayGre", mGreList.get(41));
			PendingIntent p42 = PendingIntent.getActivity(getApplicationContext(), r.nextInt(), intent421, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_mini_container67, p42);
		}
	}

	/**
	 * Works out the visible grid for the month that holds date. It returns a copy set to the
	 * first cell, which is the first column on or before the 1st, at 00:00:00.001 in date's zone.
	 * It also sets mDayNumber to the number of cells. date itself is never changed. The week
	 * start comes from date.getFirstDayOfWeek(), so callers must set that before calling.
	 */
	private GregorianCalendar getweek(GregorianCalendar date) {
        // Works on a clone so the caller's calendar, nowGre, keeps its time; onStartCommand later
        // puts that time in the header intent.
        GregorianCalendar temp = (GregorianCalendar) date.clone();

        int y = temp.get(Calendar.YEAR);
        int m = temp.get(Calendar.MONTH);
        // Month length comes from the helper, using the leap flag for year y; m is Calendar's
        // zero-based month.
        mDAYS_OF_SOME_MONTH = CalenDateHelper.getDaysOfMonth(
                temp.isLeapYear(y), m);
        // The helper's value for the 1st. The arithmetic below treats it as a column number on the
        // same scale as the week-start offset.
        mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth1(y, m);

        // Calendar.SUNDAY is 1, so the offset is 0 for a Sunday start and 1 for a Monday start.
        int ZhouJiKaiShi = (temp.getFirstDayOfWeek() - 1);
        // The leading count is the difference between the value for the 1st and the offset,
        // wrapped into 0 to 6. Example: value 3 with offset 1 gives 2. Value 0 with offset 1 is
        // negative, so it gives 7 - (1 - 0) = 6.
        mDaysOfLastMonth = (mDAY_OF_WEEK - ZhouJiKaiShi < 0 ? 7
                - (ZhouJiKaiShi - mDAY_OF_WEEK) : mDAY_OF_WEEK - ZhouJiKaiShi);

        // Reuses mDAY_OF_WEEK for the helper's value for the month's last day, which decides how
        // many cells follow that day.
        mDAY_OF_WEEK = CalenDateHelper.getWeekdayOfMonth2(y, m, mDAYS_OF_SOME_MONTH);
        // 模糊换页时temp在当前页第一个位置
        temp.set(Calendar.DATE, 1);
        // Steps back from the 1st by the leading count. With 2 leading cells the first cell is two
        // days before the 1st, in the previous month.
        temp.add(Calendar.DATE, -(mDaysOfLastMonth));
        // Both hour fields are set. HOUR_OF_DAY is set last, so Calendar resolves the hour from it
        // and the result is midnight.
        temp.set(Calendar.HOUR, 0);
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        temp.set(Calendar.MILLISECOND, 1);
        // last starts as a copy of the first cell and is then moved to the final cell of the grid.
        GregorianCalendar last = (GregorianCalendar) temp.clone();
        // day is the number of trailing cells plus one. Example with offset 0: a last-day value of
        // 6 gives 7 - 6 = 1, so nothing follows; a value of 0 gives 7, so six cells follow. With
        // offset 1 and value 0 the first branch gives 1 - 0 = 1.
        int day = mDAY_OF_WEEK - ZhouJiKaiShi < 0 ? ZhouJiKaiShi
                - mDAY_OF_WEEK : 7 - (mDAY_OF_WEEK - ZhouJiKaiShi);// 下页几天

        // When leading cells exist, last sits in the previous month, so one month is added to
        // bring it back. The add clamps the day if needed, and the DATE set below then fixes it.
        // Without leading cells, last is already on the 1st of the shown month.
        if (mDaysOfLastMonth > 0) {
            last.add(Calendar.MONTH, 1);
        }
        // Moves to the month's final date, then day - 1 further days into the next month.
        last.set(Calendar.DATE, mDAYS_OF_SOME_MONTH);
        last.add(Calendar.DATE, day - 1);
        // last becomes 23:59:59.999 of the final cell; the loop below reads only its date fields.
        last.set(Calendar.HOUR_OF_DAY, 23);
        last.set(Calendar.MINUTE, 59);
        last.set(Calendar.SECOND, 59);
        last.set(Calendar.MILLISECOND, 999);
        // count starts at 1 because the first cell is counted before t moves.
        int count = 1;

        // 获取显示天数
        GregorianCalendar t = (GregorianCalendar) temp.clone();
        // Walks t one day at a time until its year, month and date match last. Example: 2 leading
        // cells, 31 days and 2 trailing cells give a count of 35.
        while (!(t.get(Calendar.DATE) == last.get(Calendar.DATE)
                && t.get(Calendar.MONTH) == last.get(Calendar.MONTH) && t
                .get(Calendar.YEAR) == last.get(Calendar.YEAR))) {
            t.add(Calendar.DATE, 1);
            count++;
        }
        // onStartCommand reads mDayNumber. The other fields set here are read only inside this
        // method.
        mDayNumber = count;
		// Returns the first cell. date is untouched because all the work was done on clones.
		return temp;
    }
	
	/**
	 * Copies the entries named in group into a new map, sorting each day's list by begin time.
	 * Every key in group must exist in data. A missing key passes null to Collections.sort, which
	 * throws NullPointerException. The lists are sorted in place, so data sees the new order as
	 * well.
	 */
	private TreeMap<String, ArrayList<DOEvent>> addNonAlldayData(
			ArrayList<String> group, TreeMap<String, ArrayList<DOEvent>> data) {
		// A new TreeMap keeps the keys in string order. Its lists are the same objects as those in
		// data, not copies.
		TreeMap<String, ArrayList<DOEvent>> result = new TreeMap<String, ArrayList<DOEvent>>();
		for (String str : group) {
			ArrayList<DOEvent> dd = data.get(str);
			// Sorting by begin decides which events get the first chip slots, because MyHandler
			// draws entries in list order and places at most 20 per day.
			Collections.sort(dd, beginComparator);
			result.put(str, dd);
		}
		return result;
	}
	
	
	/**
	 * Ascending by begin time. Equal begins keep their original order, because Collections.sort is
	 * stable.
	 */
	static Comparator<DOEvent> beginComparator = new Comparator<DOEvent>() {
		@Override
		public int compare(DOEvent lhs, DOEvent rhs) {
			return lhs.getBegin().compareTo(rhs.getBegin());
		}
	};



	/**
	 * Builds the day map for the queried span. Each event in list goes under every yyyy-MM-dd key
	 * it covers: all-day events by UTC date, timed events by home-zone date. s and e are the query
	 * bounds; fenFaData compares against their copies start and end.
	 */
	private TreeMap<String, ArrayList<DOEvent>> getData(ArrayList<DOEvent> list,
			GregorianCalendar s, GregorianCalendar e) {
		// One formatter serves every event. Its zone is reset before each fenFaData call, so the
		// zone set just before a call is the one used.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		TreeMap<String, ArrayList<DOEvent>> data = new TreeMap<String, ArrayList<DOEvent>>();
		// Copies of the bounds; fenFaData only reads them.
		GregorianCalendar start=(GregorianCalendar) s.clone();
		GregorianCalendar end=(GregorianCalendar) e.clone();
		// A null or empty list gives an empty map, which HandlerData stores as it is, so every
		// cell is left without chips.
		if (list == null || list.isEmpty()) {
			return data;
		} else {

			ArrayList<DOEvent> events = new ArrayList<DOEvent>();
			for (DOEvent dd : list) {
				GregorianCalendar start1 = new GregorianCalendar();
				start1.setTimeInMillis(dd.getBegin());
				if (dd.getAllDay()==1) {
					if (dd.getBegin() >= s.getTimeInMillis()) {
						events.add(dd);
					}
				} else {
					events.add(dd);
				}
			}

			// Daylight-saving amount in milliseconds of the query start's zone, 0 for a zone
			// without DST. It is added to the all-day cut-off below.
			long dstSavings = start.getTimeZone().getDSTSavings();
			// Walks the full list passed in. Each event gets two fresh home-zone calendars, which
			// fenFaData moves in place.
			for (DOEvent d : list) 
			{
				// Both calendars start in the home zone. The all-day branch switches them to UTC
				// before setting the time, so their fields read as UTC dates.
				GregorianCalendar gc_Start = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
				GregorianCalendar gc_end = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
				// All-day events are placed by UTC date: the begin as it is and the end minus 1
				// ms, so an end at exactly midnight UTC does not reach the next day. Example:
				// 00:00 UTC on the 5th to 00:00 UTC on the 6th ends at 23:59:59.999 on the 5th,
				// giving one key.
				if (d.getAllDay()==1) {
					gc_Start.setTimeZone(TimeZone.getTimeZone("UTC"));
					gc_end.setTimeZone(TimeZone.getTimeZone("UTC"));
					gc_Start.setTimeInMillis(d.getBegin());
					gc_end.setTimeInMillis(d.getEnd()-1);
					// The shared formatter switches to UTC so all-day keys name the UTC date.
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

					// An all-day event is stored only when its end plus 1 ms is at or after start
					// shifted by RAW and dstSavings. Events ending earlier are dropped.
					if (start.getTimeInMillis() + MyApplication.getInstance().RAW + dstSavings <= d.getEnd() + 1) {
						fenFaData(d, data, gc_Start, gc_end, start, end, sdf);
					} 
				}else {
					// Timed events keep the home zone at both ends.
					gc_Start.setTimeInMillis(d.getBegin());
					gc_end.setTimeInMillis(d.getEnd());
					// An end at exactly 00:00:00.000 is moved back one day, so the event does not
					// claim the day on which it merely ends. Example: 22:00 on the 3rd to 00:00 on
					// the 4th is stored under the 3rd only. An event from 00:00 to 00:00 the next
					// day ends with the same date at both ends and gets one key.
					if (gc_end.get(Calendar.HOUR) == 0
							&& gc_end.get(Calendar.HOUR_OF_DAY) == 0
							&& gc_end.get(Calendar.MINUTE) == 0
							&& gc_end.get(Calendar.SECOND) == 0
							&& gc_end.get(Calendar.MILLISECOND) == 0) {
						gc_end.add(Calendar.DATE, -1);
					}
					// Timed keys use the home zone, matching the formatter MyHandler uses to look
					// up cells.
					sdf.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
					fenFaData(d, data, gc_Start, gc_end, start, end, sdf);

				}
			}

			
			// Keys are yyyy-MM-dd strings, so the TreeMap orders them by date.
			return data;
		}
	}


	/**
	 * Puts d into data under every yyyy-MM-dd key, formatted with sdf, from its first shown day
	 * through gc_end's date. It stops early at end's date. gc_Start is moved in place, so callers
	 * must pass calendars they do not reuse. Example: a timed event from the 2nd 10:00 to the 4th
	 * 09:00 is stored under the 2nd, 3rd and 4th.
	 */
	private void fenFaData(DOEvent d, TreeMap<String, ArrayList<DOEvent>> data, GregorianCalendar gc_Start,
			GregorianCalendar gc_end, GregorianCalendar start, GregorianCalendar end, SimpleDateFormat sdf) {
		String key;
		// An event that began before the query start gets start's date and keeps its own time of
		// day, so it is filed from the first day of the span onward.
		if (gc_Start.before(start)) {
			//如果此事件发生在历史 修改is_pre
			if (gc_Start.getTimeInMillis() - start.getTimeInMillis()< MyApplication.getInstance().RAW) {
				d.setIs_pre(1);
			}
			//更改为当天
			gc_Start.set(Calendar.YEAR, start.get(Calendar.YEAR));
			gc_Start.set(Calendar.MONTH, start.get(Calendar.MONTH));
			gc_Start.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH));
			// The first key is formatted after the date move, so it names the span's first day.
			key = sdf.format(gc_Start.getTime());
		}else {
			key = sdf.format(gc_Start.getTime());
		}
		// Holds the days after the first key. The first key is stored separately below, so it is
		// never added twice.
		ArrayList<String> laterKeys = new ArrayList<String>();
		// When the end is before the start, for example after the midnight step-back in getData,
		// only the first key is stored.
		if (!gc_end.before(gc_Start)) {
			// Steps until gc_Start's date equals gc_end's date or end's date, each field read in
			// its own calendar's zone. Example: an event covering three days inside the span adds
			// two later keys. An event running past the span stops at end's date.
			while (!(gc_end.get(Calendar.YEAR) == gc_Start.get(Calendar.YEAR)
					&& gc_end.get(Calendar.MONTH) == gc_Start.get(Calendar.MONTH) && gc_end
					.get(Calendar.DATE) == gc_Start.get(Calendar.DATE)) 
					&& !(end.get(Calendar.YEAR)==gc_Start.get(Calendar.YEAR) 
						&& end.get(Calendar.MONTH) == gc_Start.get(Calendar.MONTH) && end.get(Calendar.DATE) == gc_Start.get(Calendar.DATE))
					) 
			{

				// Advances before formatting because the first key is stored separately below.
				// laterKeys therefore holds only the days after it.
				gc_Start.add(Calendar.DATE, 1);
				laterKeys.add(sdf.format(gc_Start.getTime()));

			}
		}

		// Gets or creates the list for the first key and appends d. The same event object is
		// shared by every day list it lands in.
		ArrayList<DOEvent> every;
		if (!data.containsKey(key)) {
			every = new ArrayList<DOEvent>();
		} else {
			every = data.get(key);
		}
		every.add(d);
		// put matters only for a new list; for an existing one it stores the same reference again.
		data.put(key, every);

		// Adds d under each later day, so a three-day event appears in three lists and gets a chip
		// in three cells.
		if (!laterKeys.isEmpty()) {
			for (String str : laterKeys) {
				if (!data.containsKey(str)) {
					every = new ArrayList<DOEvent>();
				} else {
					every = data.get(str);
				}
				every.add(d);
				data.put(str, every);
			}
		}



	}

	/**
	 * Applies the theme and font preferences to the view built in this pass. Themes 0 to 3 each
	 * set the background, the four button backgrounds, the divider, and the text colour of the
	 * header, the weekday labels and all 42 day numbers. Any other value leaves the layout's own
	 * look.
	 */
	private void setTheme(){

		// A value outside 0 to 3, including the default, matches no branch.
		String theme = sp.getString("preferences_widget_theme_month", "");
        if (theme.equals("0")) {
        	// Theme 0: the widget_light background with black text and the _dark_bg button
        	// drawables.
        	remoteViews.setInt(R.id.WidgetBGLayout,"setBackgroundResource",R.drawable.widget_light);
        	
        	remoteViews.setInt(R.id.PreDay_imbtn,"setBackgroundResource",R.drawable.widget_left_dark_bg);
        	remoteViews.setInt(R.id.NextDay_imbtn,"setBackgroundResource",R.drawable.widget_right_dark_bg);
        	remoteViews.setInt(R.id.NewEvent_imbtn,"setBackgroundResource",R.drawable.widget_add_dark_bg);
        	remoteViews.setInt(R.id.Setting_imbtn,"setBackgroundResource",R.drawable.widget_setting_dark_bg);
        	
        	remoteViews.setInt(R.id.WidgetSplit_imbtn,"setBackgroundResource",R.drawable.widget_split_light);
        	
        	// The header, the weekday labels and all day numbers get black.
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

			// Rows 5 and 6 are coloured whether or not this pass shows them.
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
			// Theme 1: the widget_dark background with white text and the _light_bg button
			// drawables, the reverse of theme 0.
			remoteViews.setInt(R.id.WidgetBGLayout,"setBackgroundResource",R.drawable.widget_dark);

			remoteViews.setInt(R.id.PreDay_imbtn,"setBackgroundResource",R.drawable.widget_left_light_bg);
			remoteViews.setInt(R.id.NextDay_imbtn,"setBackgroundResource",R.drawable.widget_right_light_bg);
			remoteViews.setInt(R.id.NewEvent_imbtn,"setBackgroundResource",R.drawable.widget_add_light_bg);
			remoteViews.setInt(R.id.Setting_imbtn,"setBackgroundResource",R.drawable.widget_setting_light_bg);
        	
        	remoteViews.setInt(R.id.WidgetSplit_imbtn,"setBackgroundResource",R.drawable.widget_split_dark);
        	
			// Every text view gets white on the dark background.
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
			// Theme 2 differs from theme 0 only in its background, widget_alpha_light.
			remoteViews.setInt(R.id.WidgetBGLayout,"setBackgroundResource",R.drawable.widget_alpha_light);
			
			remoteViews.setInt(R.id.PreDay_imbtn,"setBackgroundResource",R.drawable.widget_left_dark_bg);
        	remoteViews.setInt(R.id.NextDay_imbtn,"setBackgroundResource",R.drawable.widget_right_dark_bg);
        	remoteViews.setInt(R.id.NewEvent_imbtn,"setBackgroundResource",R.drawable.widget_add_dark_bg);
        	remoteViews.setInt(R.id.Setting_imbtn,"setBackgroundResource",R.drawable.widget_setting_dark_bg);
			
        	remoteViews.setInt(R.id.WidgetSplit_imbtn,"setBackgroundResource",R.drawable.widget_split_light);
        	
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
			// Theme 3 differs from theme 1 only in its background, widget_alpha_dark.
			remoteViews.setInt(R.id.WidgetBGLayout,"setBackgroundResource",R.drawable.widget_alpha_dark);
			
			remoteViews.setInt(R.id.PreDay_imbtn,"setBackgroundResource",R.drawable.widget_left_light_bg);
        	remoteViews.setInt(R.id.NextDay_imbtn,"setBackgroundResource",R.drawable.widget_right_light_bg);
        	remoteViews.setInt(R.id.NewEvent_imbtn,"setBackgroundResource",R.drawable.widget_add_light_bg);
        	remoteViews.setInt(R.id.Setting_imbtn,"setBackgroundResource",R.drawable.widget_setting_light_bg);
        	
        	remoteViews.setInt(R.id.WidgetSplit_imbtn,"setBackgroundResource",R.drawable.widget_split_dark);
        	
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
		// Passes true for themes 1 and 3, the two with white text, together with the same
		// RemoteViews.
		ProviderDay.setButtonWords(remoteViews, theme.equals("1") || theme.equals("3"));
        
        // Font choices 0, 1 and 2 set the year and month sizes to 10/13, 11/16 and 13/19;
        // setTextSize(float) takes scaled pixels. Other values keep the layout sizes.
        String font =sp.getString("preferences_widget_font_month", "");
        if (font.equals("0")) {
        	remoteViews.setFloat(R.id.WidgetDayOfWeek, "setTextSize", (float)10);
            remoteViews.setFloat(R.id.WidgetDate, "setTextSize", (float)13);
        } else if (font.equals("1")) {
            remoteViews.setFloat(R.id.WidgetDayOfWeek, "setTextSize", (float)11);
            remoteViews.setFloat(R.id.WidgetDate, "setTextSize", (float)16);
        } else if (font.equals("2")) {
            remoteViews.setFloat(R.id.WidgetDayOfWeek, "setTextSize", (float)13);
            remoteViews.setFloat(R.id.WidgetDate, "setTextSize", (float)19);
        }
	}
	
	/**
	 * Static, so it holds no implicit reference to the service. The WeakReference lets the service
	 * be collected while a message is pending, and the message is then dropped.
	 */
	static class MyHandler extends Handler {
        WeakReference<ServiceMonth> outerClass ;
        MyHandler(ServiceMonth service){
        	outerClass = new WeakReference<ServiceMonth>(service) ;
        }
        @SuppressWarnings("unused")
		@Override
        public void handleMessage(Message msg) {
        	// Null once the service has been collected; nothing is drawn for this message then.
        	ServiceMonth theClass = outerClass.get() ;
        	if (theClass != null){
        		// Only what == 1 is handled, and HandlerData sends exactly that after filling
        		// mAllDataMap.
        		switch (msg.what) {
				case 1:
					// Each of the 42 cells has five chip layouts: the base id and the suffixes _1
					// to _4. All are emptied before chips are added, so a second message on the
					// same RemoteViews does not stack chips.
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout11);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout11_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout11_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout11_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout11_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout12);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout12_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout12_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout12_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout12_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout13);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout13_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout13_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout13_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout13_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout14);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout14_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout14_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout14_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout14_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout15);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout15_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout15_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout15_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout15_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout16);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout16_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout16_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout16_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout16_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout17);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout17_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout17_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout17_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout17_4);
					
					// Row 2 starts here, layouts 21 to 27.
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout21);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout21_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout21_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout21_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout21_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout22);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout22_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout22_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout22_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout22_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout23);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout23_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout23_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout23_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout23_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout24);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout24_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout24_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout24_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout24_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout25);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout25_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout25_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout25_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout25_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout26);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout26_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout26_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout26_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout26_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout27);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout27_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout27_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout27_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout27_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout31);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout31_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout31_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout31_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout31_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout32);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout32_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout32_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout32_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout32_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout33);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout33_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout33_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout33_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout33_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout34);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout34_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout34_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout34_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout34_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout35);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout35_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout35_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout35_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout35_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout36);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout36_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout36_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout36_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout36_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout37);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout37_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout37_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout37_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout37_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout41);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout41_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout41_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout41_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout41_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout42);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout42_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout42_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout42_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout42_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout43);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout43_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout43_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout43_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout43_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout44);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout44_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout44_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout44_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout44_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout45);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout45_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout45_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout45_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout45_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout46);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout46_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout46_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout46_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout46_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout47);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout47_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout47_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout47_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout47_4);

					// Rows 5 and 6 are cleared even when those rows are hidden.
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout51);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout51_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout51_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout51_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout51_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout52);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout52_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout52_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout52_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout52_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout53);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout53_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout53_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout53_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout53_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout54);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout54_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout54_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout54_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout54_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout55);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout55_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout55_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout55_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout55_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout56);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout56_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout56_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout56_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout56_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout57);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout57_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout57_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout57_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout57_4);

					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout61);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout61_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout61_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout61_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout61_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout62);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout62_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout62_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout62_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout62_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout63);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout63_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout63_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout63_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout63_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout64);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout64_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout64_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout64_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout64_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout65);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout65_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout65_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout65_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout65_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout66);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout66_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout66_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout66_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout66_4);
					
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout67);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout67_1);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout67_2);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout67_3);
					theClass.remoteViews.removeAllViews(R.id.widget_mini_datalayout67_4);

					// The map is read once. A data thread that starts meanwhile puts a new map in
					// the field, and this run keeps drawing from the one it began with.
					TreeMap<String, ArrayList<DOEvent>> allDataMap = theClass.mAllDataMap;
					// An empty map skips the chip loop, but the update below still runs, so the
					// cleared layouts are pushed.
					if (allDataMap != null && !allDataMap.isEmpty()) {

						// sp is null only if no widget pass has run in this instance. It is opened
						// here the same way onStartCommand opens it.
						if (theClass.sp == null) {
							String name = theClass.getApplicationContext().getPackageName();
							theClass.sp = theClass.getApplicationContext().getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS);
						}

						// Formats each cell's calendar in the home zone into the same yyyy-MM-dd
						// form getData uses for keys. Cells sit at 00:00:00.001 home time, so the
						// formatted day is the cell's own day.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						sdf.setTimeZone(TimeZone.getTimeZone(theClass.sp.getString("preferences_home_tz", "")));
						// Loops over the static mGreList as it stands now, which is the list of
						// the latest widget pass.
						for (int i = 0; i < mGreList.size(); i++) {
							// A missing key returns null, and the cell gets no chips.
							ArrayList<DOEvent> every = allDataMap.get(sdf.format(mGreList.get(i).getTime()));

							if (every != null && !every.isEmpty()) {
								int size = every.size();
								// j is the event's rank in begin-time order and picks the chip
								// row.
								for (int j = 0; j < size; j++) {
									DOEvent d =  every.get(j);


									// A fresh child RemoteViews per chip, inflated from
									// widget_month_event_item and added to the cell's layout
									// below.
									RemoteViews textView = new RemoteViews(theClass.getApplicationContext().getPackageName(),R.layout.widget_month_event_item);
									// A nonzero event colour wins, and zero falls back to the
									// calendar colour. Either one goes through EditEventHelper,
									// with 0 as the last argument, to get the shown value.
									int indexColor =  d.getEventColor();
									if(indexColor!=0){
										indexColor = EditEventHelper.getEventColor2Show(theClass.getApplicationContext(), indexColor, 0);
									}else{
										indexColor = EditEventHelper.getCalenColor2Show(theClass.getApplicationContext(),  d.getCalendar_color(), 0);
									}

									// selfAttendeeStatus 3 picks the not_responded chip drawable;
									// every other value picks the responded one.
									if (d.selfAttendeeStatus == 3) {
										textView.setInt(R.id.agenda_item_color,"setImageResource",R.drawable.widget_chip_not_responded_bg_circle);
									}else {
										textView.setInt(R.id.agenda_item_color,"setImageResource",R.drawable.widget_chip_responded_bg_circle);

									}
									// Tints the chip image with the chosen colour through
									// ImageView.setColorFilter(int).
									textView.setInt(R.id.agenda_item_color,"setColorFilter",indexColor);

									// Maps the cell index to its layout ids in the same row and
									// column order as the day numbers. Example: i = 9 uses
									// datalayout23 and its _1 to _4 siblings.
									switch (i) {
										case 0:
											// Four chips per layout: j 0 to 3 go to the base
											// layout, 4 to 7 to _1, 8 to 11 to _2, 12 to 15 to _3
											// and 16 to 19 to _4. A j of 20 or more matches no
											// branch, so a day shows at most 20 chips. Example:
											// the tenth event, j = 9, lands in _2.
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout11, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout11_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout11_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout11_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout11_4, textView);
											}
											break;
										case 1:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout12, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout12_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout12_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout12_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout12_4, textView);
											}
											break;
										case 2:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout13, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout13_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout13_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout13_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout13_4, textView);
											}
											break;
										case 3:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout14, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout14_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout14_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout14_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout14_4, textView);
											}
											break;
										case 4:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout15, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout15_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout15_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout15_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout15_4, textView);
											}
											break;
										case 5:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout16, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout16_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout16_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout16_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout16_4, textView);
											}
											break;
										case 6:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout17, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout17_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout17_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout17_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout17_4, textView);
											}
											break;
										// Case 7 starts row 2 at widget_mini_datalayout21.
										case 7:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout21, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout21_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout21_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout21_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout21_4, textView);
											}
											break;
										case 8:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout22, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout22_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout22_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout22_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout22_4, textView);
											}
											break;
										case 9:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout23, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout23_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout23_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout23_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout23_4, textView);
											}
											break;
										case 10:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout24, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout24_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout24_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout24_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout24_4, textView);
											}
											break;
										case 11:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout25, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout25_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout25_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout25_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout25_4, textView);
											}
											break;
										case 12:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout26, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout26_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout26_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout26_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout26_4, textView);
											}
											break;
										case 13:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout27, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout27_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout27_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout27_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout27_4, textView);
											}
											break;
										case 14:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout31, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout31_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout31_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout31_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout31_4, textView);
											}
											break;
										case 15:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout32, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout32_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout32_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout32_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout32_4, textView);
											}
											break;
										case 16:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout33, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout33_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout33_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout33_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout33_4, textView);
											}
											break;
										case 17:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout34, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout34_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout34_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout34_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout34_4, textView);
											}
											break;
										case 18:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout35, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout35_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout35_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout35_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout35_4, textView);
											}
											break;
										case 19:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout36, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout36_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout36_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout36_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout36_4, textView);
											}
											break;
										case 20:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout37, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout37_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout37_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout37_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout37_4, textView);
											}
											break;
										case 21:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout41, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout41_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout41_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout41_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout41_4, textView);
											}
											break;
										case 22:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout42, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout42_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout42_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout42_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout42_4, textView);
											}
											break;
										case 23:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout43, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout43_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout43_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout43_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout43_4, textView);
											}
											break;
										case 24:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout44, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout44_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout44_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout44_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout44_4, textView);
											}
											break;
										case 25:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout45, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout45_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout45_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout45_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout45_4, textView);
											}
											break;
										case 26:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout46, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout46_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout46_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout46_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout46_4, textView);
											}
											break;
										case 27:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout47, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout47_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout47_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout47_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout47_4, textView);
											}
											break;
										// Cases 28 to 41 cover rows 5 and 6. They run only when
										// mGreList is that long, because i never exceeds size - 1.
										case 28:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout51, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout51_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout51_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout51_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout51_4, textView);
											}
											break;
										case 29:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout52, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout52_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout52_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout52_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout52_4, textView);
											}
											break;
										case 30:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout53, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout53_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout53_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout53_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout53_4, textView);
											}
											break;
										case 31:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout54, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout54_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout54_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout54_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout54_4, textView);
											}
											break;
										case 32:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout55, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout55_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout55_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout55_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout55_4, textView);
											}
											break;
										case 33:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout56, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout56_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout56_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout56_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout56_4, textView);
											}
											break;
										case 34:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout57, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout57_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout57_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout57_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout57_4, textView);
											}
											break;
										case 35:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout61, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout61_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout61_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout61_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout61_4, textView);
											}
											break;
										case 36:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout62, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout62_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout62_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout62_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout62_4, textView);
											}
											break;
										case 37:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout63, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout63_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout63_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout63_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout63_4, textView);
											}
											break;
										case 38:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout64, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout64_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout64_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout64_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout64_4, textView);
											}
											break;
										case 39:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout65, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout65_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout65_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout65_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout65_4, textView);
											}
											break;
										case 40:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout66, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout66_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout66_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout66_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout66_4, textView);
											}
											break;
										case 41:
											if (j < 4) {
												//进行显示
												theClass.remoteViews.addView(R.id.widget_mini_datalayout67, textView);
											}else if (j>=4&&j<8) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout67_1, textView);
											}else if (j>=8&&j<12) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout67_2, textView);
											}else if (j>=12&&j<16) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout67_3, textView);
											}else if (j>=16&&j<20) {
												theClass.remoteViews.addView(R.id.widget_mini_datalayout67_4, textView);
											}
											break;
										// An index above 41 has no layout and draws nothing.
										default:
											break;
									}

								}
							}
						}
					}

					// updateAppWidget with a ComponentName sends this RemoteViews to every
					// instance of ProviderMonth at once.
					ComponentName componentName = new ComponentName(theClass.getApplication(), ProviderMonth.class);
					AppWidgetManager.getInstance(theClass.getApplication()).updateAppWidget(componentName, theClass.remoteViews);

					break;

				default:
					break;
				}
        	}   

        }
    }
	
	/**
	 * Worker thread that loads the events for the grid days and fills mAllDataMap. It then sends
	 * message 1 to mHandler, which draws the dots on the thread that owns mHandler.
	 */
	class HandlerData extends Thread {

		/**
		 * Private copy of the cell list, taken at construction.
		 */
		ArrayList<GregorianCalendar> gre;

		@SuppressWarnings("unchecked")
		public HandlerData(ArrayList<GregorianCalendar> temp) {
			// ArrayList.clone copies the list but not the calendars, so the next widget pass can
			// clear and refill the static mGreList without touching gre. The calendars are not
			// changed after they are stored, so sharing them is enough.
			gre = (ArrayList<GregorianCalendar>) temp.clone();
		}

		/**
		 * Runs on its own thread. It installs a fresh map, queries the span, files and sorts the
		 * events, then signals MyHandler.
		 */
		@Override
		public void run() {
			// Attaches a Looper to this worker thread. Looper.loop() is never called, so no
			// messages are processed here.
			Looper.prepare();
			if(mAllDataMap!=null){
				// A new empty map replaces the old one before the query, so an empty gre leaves no
				// dots to draw, and a handler for an earlier run keeps reading the map it started with.
				mAllDataMap = new TreeMap<String, ArrayList<DOEvent>>();
			}
			// With an empty list no query runs, and the handler draws from the empty map.
			if (gre != null && gre.size() > 0) {
				// The query starts one day before the first cell. Example: a first cell at
				// 00:00:00.001 on the 26th queries from 00:00:00.001 on the 25th.
				GregorianCalendar queryStart=(GregorianCalendar) gre.get(0).clone();
    			queryStart.add(Calendar.DATE, -1);
    			long startMillis = queryStart.getTimeInMillis();
    			// The query ends on the last cell's day at 23:59:59.999. HOUR_OF_DAY is set after
    			// HOUR, so Calendar resolves the hour as 23 and the HOUR value has no effect.
    			GregorianCalendar queryEnd=(GregorianCalendar) gre.get(gre.size() - 1).clone();
    			queryEnd.set(Calendar.HOUR, 11);
    			queryEnd.set(Calendar.HOUR_OF_DAY, 23);
    			queryEnd.set(Calendar.MINUTE, 59);
    			queryEnd.set(Calendar.SECOND, 59);
    			queryEnd.set(Calendar.MILLISECOND, 999);
    			long endMillis = queryEnd.getTimeInMillis();

				// Loads the events between the two instants, with an empty string as the last
				// argument. getData handles a null result.
				ArrayList<DOEvent> events = new EventDataBaseHelper().getAllEventsList(getApplicationContext(), startMillis, endMillis, "");


				// queryStart and queryEnd are the bounds getData clamps against, not the grid's
				// first cell. An event that began earlier is therefore filed from the day before
				// the first cell onward.
				TreeMap<String, ArrayList<DOEvent>> data =getData(events, queryStart, queryEnd);
				// Collects every day key in data, in ascending order.
				ArrayList<String> keys = new ArrayList<String>();
				// The keys come from data itself, so addNonAlldayData finds every one of them.
				// TreeMap returns them in yyyy-MM-dd order, which is date order for four-digit
				// years.
				Iterator<Map.Entry<String, ArrayList<DOEvent>>>iter = data.entrySet().iterator();
		        while (iter.hasNext()) {
		            Map.Entry<String, ArrayList<DOEvent>> entry = iter.next();
		            String key = entry.getKey();
		            keys.add(key);
		        }
		        // The sorted map replaces mAllDataMap in one assignment, and it is fully built
		        // before the message below is sent.
		        mAllDataMap = addNonAlldayData(keys, data);
			}
			// Sent last, so the handler reads the map this run produced. It is sent even when gre
			// was empty, so the cleared layouts are still pushed.
			mHandler.sendEmptyMessage(1);
		}
	}

}
