/*
 * Supplies a home-screen day widget with the events of one chosen day. The system gets
 * CalendarFactory from onGetViewFactory. Its onCreate and onDataSetChanged call getdata, which
 * reads the chosen day and the home time zone from shared preferences, loads that day's events,
 * sorts them by start time and lets setevent fill the static eventslist. getCount, getItemId and
 * getViewAt then read that list to build one row per event, or a single no-events row. The same
 * class also acts as a broadcast receiver that reloads the list and triggers a full widget update,
 * and its preferences, context, widget id and event list are static, so every instance shares
 * them.
 */
package com.obrevio.calenmob.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obrevio.calenmob.DataObject.DOAttendee;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.utils.AttendeeHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmob.utils.ReminderHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmobfree.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 显示日小部件的服务类
 */
public class ServiceDay extends RemoteViewsService {
    public static GregorianCalendar mStart;
    public static GregorianCalendar mEnd;
    /**
     * Home time zone ID, rewritten by each getdata call and shared by every instance.
     */
    private static String timeZone;
    static final int WIDGET_UPDATE_THROTTLE = 500;
    /**
     * Opened lazily by whichever of setItemTextColor, setTheme or getdata runs first. packageName
     * + "_preferences" is the file the framework's default preferences use, and MODE_MULTI_PROCESS
     * asks for a reload from disk so that values written by another process are seen.
     */
    public static SharedPreferences sp = null;
    /**
     * One day in milliseconds; setevent stretches an all-day event whose begin equals its end by
     * this amount.
     */
    private static long dayMillis = DateUtils.DAY_IN_MILLIS;

    /**
     * The system creates the service through this public no-argument constructor.
     */
    public ServiceDay() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Wraps the application context, not the service, and the widget id carried in the intent;
        // building the factory overwrites the shared static context and widget id.
        return (new CalendarFactory(getApplicationContext(), intent));
    }

    /**
     * Serves list rows to the widget host as a RemoteViewsFactory and, as a BroadcastReceiver,
     * reloads the same shared data when a broadcast arrives.
     */
    public static class CalendarFactory extends BroadcastReceiver implements RemoteViewsService.RemoteViewsFactory {
        /**
         * Rows shown by the list. setevent is the only method that adds to it, and getdata empties
         * it at its start; being static, the receiver path and the factory path read and write the
         * same list.
         */
        public static ArrayList<DOEvent> eventslist = new ArrayList<>();
        /**
         * Widget id from the last factory created; onReceive notifies only this id's list.
         */
        private static int mAppWidgetId;
        /**
         * Application context from the last factory built, used by getViewAt, the date helpers and
         * getdata's callers.
         */
        private static Context mContext;
        /**
         * Per instance and set only by the intent constructor; setItemTextColor reads it for text
         * colors.
         */
        private Resources mResources;

        // By start time; setevent then puts all-day events first, then multi-day events
        static Comparator<DOEvent> beginComparator = new Comparator<DOEvent>() {

            @Override
            public int compare(DOEvent a, DOEvent b) {
                // Ties keep their order from the database query, since Collections.sort is stable.
                return a.getBegin().compareTo(b.getBegin());
            }
        };

        /**
         * Receivers are instantiated by the system through a public no-argument constructor; such
         * an instance has no Resources of its own and works through the static fields.
         */
        public CalendarFactory() {
            super();
        }

        protected CalendarFactory(Context context, Intent intent) {
            mContext = context;
            mResources = mContext.getResources();
            // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
            mAppWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public int getCount() {
            // Never below 1, so with no events, or a null list, the single position shows the
            // no-events layout built in getViewAt.
            return (eventslist != null) ? Math.max(1, eventslist.size()) : 1;
        }

        @Override
        public long getItemId(int position) {
            // The placeholder row of an empty list gets id 0.
            if (eventslist == null || eventslist.isEmpty()
                    || position >= getCount())
                return 0;
            DOEvent eventInfo = eventslist.get(position);
            // Combines event id and occurrence start in a 31-based hash, each long folded to an
            // int by XOR of its high and low halves, so that occurrences of one event at different
            // times get distinct ids. Example: event id 5 and begin 0 give 31 * (31 * 1 + 5) + 0 =
            // 1116.
            final long prime = 31;
            long result = 1;
            result = prime * result + (int) (eventInfo.getEvent_id() ^ (eventInfo
                    .getEvent_id() >>> 32));
            result = prime * result + (int) (eventInfo.getBegin() ^ (eventInfo.getBegin() >>> 32));
            return result;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews view = null;
            // Positions outside 0..getCount()-1 get a null view.
            if (position < 0 || position >= getCount()) {
                return view;
            }
            // An empty list takes the else branch, which builds the placeholder row for position
            // 0.
            if (!(eventslist.isEmpty()) && eventslist.size() > 0) {
                DOEvent entry = eventslist.get(position);
                view = new RemoteViews(mContext.getPackageName(),
                        R.layout.widget_item);
                // A nonzero event color wins over the calendar color; the chosen color then tints
                // the chip below.
                int color = entry.getEventColor();
                int selfAttendeeStatus = entry.selfAttendeeStatus;
                if (color != 0) {
                    color = EditEventHelper.getEventColor2Show(mContext, color, 0);
                } else {
                    color = EditEventHelper.getCalenColor2Show(mContext, entry.getCalendar_color(), 0);
                }

                // All-day rows show the all-day label in the time field; timed rows get their time
                // text from setItemTextColor.
                if (entry.getAllDay() == 1) view.setTextViewText(R.id.WidgetEventTime, mContext.getString(R.string.all_day_label));
                String title;
                // A null or empty title is replaced by the no-title label.
                if (entry.getTitle() == null || entry.getTitle().equals("")) {
                    title = mContext.getString(R.string.no_title_label);
                } else {
                    title = entry.getTitle();
                }
                view.setTextViewText(R.id.WidgetEventTitle, title);
                setItemTextColor(mContext, view, entry);

                // Attendee status 3 selects the not-responded chip drawable; every other status
                // gets the responded one.
                if (selfAttendeeStatus == 3) {
                    view.setInt(R.id.agenda_item_color, "setImageResource",
                            R.drawable.widget_chip_not_responded_bg);
                } else {
                    view.setInt(R.id.agenda_item_color, "setImageResource",
                            R.drawable.widget_chip_responded_bg);
                }
                view.setInt(R.id.agenda_item_color, "setColorFilter", color);
                // Two database lookups per row: any reminder for the event shows the reminder
                // icon, and further down any attendee shows the attendee icon.
                ReminderHelper reminHelper = new ReminderHelper(mContext);
                ArrayList<DOReminder> remlist = reminHelper.getAllReminder(entry.getEvent_id());
                if (remlist != null && !remlist.isEmpty()) {
                    view.setViewVisibility(R.id.reminder_icon, View.VISIBLE);
                } else {
                    view.setViewVisibility(R.id.reminder_icon, View.GONE);
                }
                // The repeat icon is shown when the event's dtend is 0 and hidden for any other
                // value.
                if (entry.getDtend() == 0) {
                    view.setViewVisibility(R.id.repeat_icon, View.VISIBLE);
                } else {
                    view.setViewVisibility(R.id.repeat_icon, View.GONE);
                }
                AttendeeHelper attenHelper = new AttendeeHelper(mContext);
                ArrayList<DOAttendee> attenlist = attenHelper.getAllAttendee(entry.getEvent_id());
                if (attenlist != null && !attenlist.isEmpty()) {
                    view.setViewVisibility(R.id.attendee_icon, View.VISIBLE);
                } else {
                    view.setViewVisibility(R.id.attendee_icon, View.GONE);
                }


                long begin = entry.getBegin();
                long end = entry.getEnd();
                if (entry.getAllDay() == 1) {
                    String tz = Time.getCurrentTimezone();
                    Time recycle = new Time();
                    begin = Utils.convertAlldayLocalToUTC(recycle, begin, tz);
                    end = Utils.convertAlldayLocalToUTC(recycle, end, tz);

                }

                // This event-specific fill-in intent is merged into the list's click template when
                // the row is tapped; the no-events row below passes null instead of an event.
                Intent eventIntent = ProviderDay.getLaunchFillInIntent(
                        mContext, entry);
                view.setOnClickFillInIntent(R.id.widget_row, eventIntent);

            } else {
                view = new RemoteViews(mContext.getPackageName(),
                        R.layout.widget_no_events_day);

                Intent eventIntent = ProviderDay.getLaunchFillInIntent(mContext, null);
                view.setOnClickFillInIntent(R.id.appwidget_no_events, eventIntent);
            }
            return view;
        }


        /**
         * Besides colors, this writes the time text for timed events, then applies the theme's
         * text color, icon set and font size from preferences to one row. Themes 0 and 2 use black
         * text with the plain icons, and 1 and 3 use white text with the _light icons. An unset or
         * unknown theme or font value leaves the layout's defaults.
         */
        private void setItemTextColor(Context context, RemoteViews row, DOEvent entry) {
            if (sp == null) {
                String packageName = context.getPackageName();
                sp = context.getSharedPreferences(packageName + "_preferences", Context.MODE_MULTI_PROCESS);
            }
            String itemColor = sp.getString("preferences_widget_theme_day", "");
            // Only timed events get time text here; all-day rows already carry the all-day label.
            if (entry.getAllDay() == 0) {

                // Begin and end are shown by default; with this option off, only the start time is
                // shown.
                boolean showEnd = sp.getBoolean("preferences_widget_show_end_day", true);
                StringBuilder sb = new StringBuilder();
                int flags = DateUtils.FORMAT_ABBREV_ALL;
                if (entry.getAllDay() == 1) {
                    flags |= DateUtils.FORMAT_SHOW_DATE;
                    sb.append(Utils.formatDateRange(mContext, entry.getBegin(),
                            entry.getEnd(), flags));
                } else {
                    // Abbreviated time, 24-hour when the system uses it, plus the date when the
                    // event ends on a later day than it starts, so a range running past midnight
                    // stays unambiguous.
                    flags |= DateUtils.FORMAT_SHOW_TIME;
                    if (DateFormat.is24HourFormat(mContext)) {
                        flags |= DateUtils.FORMAT_24HOUR;
                    }
                    if (entry.getEndDay() > entry.getStartDay()) {
                        flags |= DateUtils.FORMAT_SHOW_DATE;
                    }
                    sb.append(Utils.formatDateRange(mContext, entry.getBegin(),
                            entry.getEnd(), flags));
                }
                if (showEnd) {
                    row.setTextViewText(R.id.WidgetEventTime, sb.toString());
                } else {
                    // time2Show is given only the begin.
                    row.setTextViewText(R.id.WidgetEventTime, FormatDateTime2Show.time2Show(mContext, entry.getBegin()));
                }
            }

            if (itemColor.equals("0")) {
                row.setInt(R.id.WidgetEventTitle, "setTextColor", mResources.getColor(android.R.color.black));
                row.setInt(R.id.WidgetEventTime, "setTextColor", mResources.getColor(android.R.color.black));
                row.setInt(R.id.reminder_icon, "setBackgroundResource", R.drawable.icon1);
                row.setInt(R.id.repeat_icon, "setBackgroundResource", R.drawable.icon2);
                row.setInt(R.id.attendee_icon, "setBackgroundResource", R.drawable.icon3);
            } else if (itemColor.equals("1")) {
                row.setInt(R.id.WidgetEventTitle, "setTextColor", mResources.getColor(android.R.color.white));
                row.setInt(R.id.WidgetEventTime, "setTextColor", mResources.getColor(android.R.color.white));
                row.setInt(R.id.reminder_icon, "setBackgroundResource", R.drawable.icon1_light);
                row.setInt(R.id.repeat_icon, "setBackgroundResource", R.drawable.icon2_light);
                row.setInt(R.id.attendee_icon, "setBackgroundResource", R.drawable.icon3_light);
            } else if (itemColor.equals("2")) {
                row.setInt(R.id.WidgetEventTitle, "setTextColor", mResources.getColor(android.R.color.black));
                row.setInt(R.id.WidgetEventTime, "setTextColor", mResources.getColor(android.R.color.black));
                row.setInt(R.id.reminder_icon, "setBackgroundResource", R.drawable.icon1);
                row.setInt(R.id.repeat_icon, "setBackgroundResource", R.drawable.icon2);
                row.setInt(R.id.attendee_icon, "setBackgroundResource", R.drawable.icon3);
            } else if (itemColor.equals("3")) {
                row.setInt(R.id.WidgetEventTitle, "setTextColor", mResources.getColor(android.R.color.white));
                row.setInt(R.id.WidgetEventTime, "setTextColor", mResources.getColor(android.R.color.white));
                row.setInt(R.id.reminder_icon, "setBackgroundResource", R.drawable.icon1_light);
                row.setInt(R.id.repeat_icon, "setBackgroundResource", R.drawable.icon2_light);
                row.setInt(R.id.attendee_icon, "setBackgroundResource", R.drawable.icon3_light);
            }

            // Font sizes 0, 1 and 2 give time/title text of 10/13, 12/15 and 15/17.
            String size = sp.getString("preferences_widget_font_day", "");
            if (size.equals("0")) {
                row.setFloat(R.id.WidgetEventTime, "setTextSize", 10.0f);
                row.setFloat(R.id.WidgetEventTitle, "setTextSize", 13.0f);
            } else if (size.equals("1")) {
                row.setFloat(R.id.WidgetEventTime, "setTextSize", 12.0f);
                row.setFloat(R.id.WidgetEventTitle, "setTextSize", 15.0f);
            } else if (size.equals("2")) {
                row.setFloat(R.id.WidgetEventTime, "setTextSize", 15.0f);
                row.setFloat(R.id.WidgetEventTitle, "setTextSize", 17.0f);
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts can appear: widget_item for events and widget_no_events_day for the
            // placeholder.
            return 2;
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from getItemId, built from event id and begin.
            return true;
        }

        @Override
        public void onCreate() {
            // Loads synchronously, so the first getCount already sees the day's events.
            getdata(mContext);
        }

        @Override
        public void onDataSetChanged() {
            // The framework calls this after notifyAppWidgetViewDataChanged, which onReceive
            // issues, so the list is rebuilt from current preferences and data.
            getdata(mContext);
        }

        @Override
        public void onDestroy() {
        }

        public String changedate(int date) {
            // Pads to at least two digits: 5 gives "05", 12 stays "12" and 123 stays "123".
            DecimalFormat decimal = new DecimalFormat("00");
            return decimal.format(date);
        }

        /**
         * Month is 1-based, and any value outside 1..12 returns 0. February asks isLeapYear, so it
         * has 29 days only in leap years.
         */
        public int getmaxday(int month, int year) {
            int count = 0;
            switch (month) {
                case 1:
                    count = 31;
                    break;
                case 2:
                    if (isLeapYear(year)) {
                        count = 29;
                    } else {
                        count = 28;
                    }
                    break;
                case 3:
                    count = 31;
                    break;
                case 4:
                    count = 30;
                    break;
                case 5:
                    count = 31;
                    break;
                case 6:
                    count = 30;
                    break;
                case 7:
                    count = 31;
                    break;
                case 8:
                    count = 31;
                    break;
                case 9:
                    count = 30;
                    break;
                case 10:
                    count = 31;
                    break;
                case 11:
                    count = 30;
                    break;
                case 12:
                    count = 31;
                    break;
                default:
                    break;
            }
            return count;
        }

        public boolean isLeapYear(int year) {
            // Gregorian rule: divisible by 4 and not by 100, or divisible by 400, so a year
            // divisible by 100 but not by 400 is not leap.
            return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
        }

        /**
         * Whole days from time to time2, both given as yyyy-MM-dd text. Dates one week apart give
         * 7, reversed order gives a negative count, and unparsable input leaves 0. parse reads
         * from the start and ignores any text after the date.
         */
        public long getDaymax(String time, String time2) {
            long ts = 0;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Read as UTC dates, so a daylight-saving change between them leaves whole days.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date beginDate = format.parse(time);
                Date endDate = format.parse(time2);
                ts = (endDate.getTime() - beginDate.getTime()) / DateUtils.DAY_IN_MILLIS;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return ts;
        }

        // Position of the day in the system date format: 0 = first, 2 = last, 1 = middle
        private int findDateFormatBySettings() {
            // The user's date format from system settings takes precedence; when it is unset, the
            // locale order from getDateFormatOrder is used, where the index of d is the result,
            // e.g. order d, M, y gives 0.
            String format = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
            int code = 0;
            if (TextUtils.isEmpty(format)) {
                char[] arr = DateFormat.getDateFormatOrder(mContext);
                code = String.valueOf(arr).toLowerCase().indexOf("d");
            } else {
                format = format.toLowerCase();
                // Only a leading or trailing "dd" is recognised: "dd-MM-yyyy" gives 0 and
                // "yyyy-MM-dd" gives 2. Anything else, such as "MM-dd-yyyy" or a format starting
                // with a single "d", gives 1.
                if (format.startsWith("dd")) {
                    code = 0;
                } else if (format.endsWith("dd")) {
                    code = 2;
                } else {
                    code = 1;
                }
            }
            return code;
        }

        /**
         * Applies the day widget theme to the header: background, the previous/next/new/settings
         * button backgrounds, the divider and the weekday and date text color, then font size.
         * Themes 1 and 3 use dark backgrounds with light buttons and white text, and 0 and 2 the
         * opposite; setButtonWords is told whether the theme is one of the dark ones.
         */
        public static void setTheme(Context context, RemoteViews row) {
            if (sp == null) {
                String packageName = context.getPackageName();
                sp = context.getSharedPreferences(packageName + "_preferences", Context.MODE_MULTI_PROCESS);
            }
            String bgColor = sp.getString("preferences_widget_theme_day", "");
            if (bgColor.equals("0")) {
                row.setInt(R.id.WidgetBGLayout, "setBackgroundResource", R.drawable.widget_light);
                row.setInt(R.id.PreDay_imbtn, "setBackgroundResource", R.drawable.widget_left_dark_bg);
                row.setInt(R.id.NextDay_imbtn, "setBackgroundResource", R.drawable.widget_right_dark_bg);
                row.setInt(R.id.NewEvent_imbtn, "setBackgroundResource", R.drawable.widget_add_dark_bg);
                row.setInt(R.id.Setting_imbtn, "setBackgroundResource", R.drawable.widget_setting_dark_bg);
                row.setInt(R.id.WidgetSplit_imbtn, "setBackgroundResource", R.drawable.widget_split_light);
                row.setTextColor(R.id.WidgetDayOfWeek, context.getResources().getColor(android.R.color.black));
                row.setTextColor(R.id.WidgetDate, context.getResources().getColor(android.R.color.black));
            } else if (bgColor.equals("1")) {
                row.setInt(R.id.WidgetBGLayout, "setBackgroundResource", R.drawable.widget_dark);
                row.setInt(R.id.PreDay_imbtn, "setBackgroundResource", R.drawable.widget_left_light_bg);
                row.setInt(R.id.NextDay_imbtn, "setBackgroundResource", R.drawable.widget_right_light_bg);
                row.setInt(R.id.NewEvent_imbtn, "setBackgroundResource", R.drawable.widget_add_light_bg);
                row.setInt(R.id.Setting_imbtn, "setBackgroundResource", R.drawable.widget_setting_light_bg);
                row.setInt(R.id.WidgetSplit_imbtn, "setBackgroundResource", R.drawable.widget_split_dark);
                row.setTextColor(R.id.WidgetDayOfWeek, context.getResources().getColor(android.R.color.white));
                row.setTextColor(R.id.WidgetDate, context.getResources().getColor(android.R.color.white));
            } else if (bgColor.equals("2")) {
                row.setInt(R.id.WidgetBGLayout, "setBackgroundResource", R.drawable.widget_alpha_light);
                row.setInt(R.id.PreDay_imbtn, "setBackgroundResource", R.drawable.widget_left_dark_bg);
                row.setInt(R.id.NextDay_imbtn, "setBackgroundResource", R.drawable.widget_right_dark_bg);
                row.setInt(R.id.NewEvent_imbtn, "setBackgroundResource", R.drawable.widget_add_dark_bg);
                row.setInt(R.id.Setting_imbtn, "setBackgroundResource", R.drawable.widget_setting_dark_bg);
                row.setInt(R.id.WidgetSplit_imbtn, "setBackgroundResource", R.drawable.widget_split_light);
                row.setTextColor(R.id.WidgetDayOfWeek, context.getResources().getColor(android.R.color.black));
                row.setTextColor(R.id.WidgetDate, context.getResources().getColor(android.R.color.black));
            } else if (bgColor.equals("3")) {
                row.setInt(R.id.WidgetBGLayout, "setBackgroundResource", R.drawable.widget_alpha_dark);
                row.setInt(R.id.PreDay_imbtn, "setBackgroundResource", R.drawable.widget_left_light_bg);
                row.setInt(R.id.NextDay_imbtn, "setBackgroundResource", R.drawable.widget_right_light_bg);
                row.setInt(R.id.NewEvent_imbtn, "setBackgroundResource", R.drawable.widget_add_light_bg);
                row.setInt(R.id.Setting_imbtn, "setBackgroundResource", R.drawable.widget_setting_light_bg);
                row.setInt(R.id.WidgetSplit_imbtn, "setBackgroundResource", R.drawable.widget_split_dark);
                row.setTextColor(R.id.WidgetDayOfWeek, context.getResources().getColor(android.R.color.white));
                row.setTextColor(R.id.WidgetDate, context.getResources().getColor(android.R.color.white));
            }
            ProviderDay.setButtonWords(row, bgColor.equals("1") || bgColor.equals("3"));

            // Font sizes 0, 1 and 2 give weekday/date text of 10/13, 11/16 and 13/18.
            String size = sp.getString("preferences_widget_font_day", "");
            if (size.equals("0")) {
                row.setFloat(R.id.WidgetDayOfWeek, "setTextSize", 10.0f);
                row.setFloat(R.id.WidgetDate, "setTextSize", 13.0f);
            } else if (size.equals("1")) {
                row.setFloat(R.id.WidgetDayOfWeek, "setTextSize", 11.0f);
                row.setFloat(R.id.WidgetDate, "setTextSize", 16.0f);
            } else if (size.equals("2")) {
                row.setFloat(R.id.WidgetDayOfWeek, "setTextSize", 13.0f);
                row.setFloat(R.id.WidgetDate, "setTextSize", 18.0f);
            }
        }

        /**
         * Expects the month at characters 5-6 and the day at 8-9, as in yyyy-MM-dd; shorter text
         * throws StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
         * parseInt drops leading zeros, so month 03 and day 07 give "3-7" for order 1 or 2 and
         * "7-3" for order 0.
         */
        public String setnotetime(String date) {
            String time;
            int month = Integer.parseInt(date.substring(5, 7));
            int day = Integer.parseInt(date.substring(8, 10));
            int dateOrder = findDateFormatBySettings();
            if (dateOrder == 1) {
                time = month + "-" + day;
            } else if (dateOrder == 2) {
                time = month + "-" + day;
            } else {
                time = day + "-" + month;
            }
            return time;
        }

        /**
         * Rewrites yyyy-MM-dd into the order from findDateFormatBySettings: order 1 gives
         * MM-dd-yyyy, order 2 keeps yyyy-MM-dd and order 0 gives dd-MM-yyyy. Unparsable input
         * returns null. All three formats use the default time zone, so the round trip keeps the
         * same calendar day.
         */
        public String changedateformate(String value) {
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat mmdd_format = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat ddmm_format = new SimpleDateFormat("dd-MM-yyyy");
            Date date;
            String local_date = null;
            try {
                int dateOrder = findDateFormatBySettings();
                if (dateOrder == 1) {
                    date = date_format.parse(value);
                    local_date = mmdd_format.format(date);
                } else if (dateOrder == 2) {
                    date = date_format.parse(value);
                    local_date = date_format.format(date);
                } else {
                    date = date_format.parse(value);
                    local_date = ddmm_format.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return local_date;
        }

        /**
         * Unfiltered query result for the day, replaced on each getdata; only what setevent
         * selects from it reaches the widget.
         */
        ArrayList<DOEvent> eventslists = new ArrayList<>();

        /**
         * Empties the shared list before anything else, because setevent only appends; without
         * this, repeated loads would pile up duplicate rows.
         */
        public void getdata(Context context) {
            eventslist.clear();
            eventslists.clear();
            if (sp == null) {
                String packageName = context.getPackageName();
                sp = context.getSharedPreferences(packageName + "_preferences", Context.MODE_MULTI_PROCESS);
            }
            timeZone = sp.getString("preferences_home_tz", "");
            // widget_day_time is the day chosen in the widget. With no stored value it is now, as
            // in the month widgets, so the widget starts at today.
            long timedate = sp.getLong("widget_day_time", System.currentTimeMillis());
            // Both calendars are built in the home time zone from preferences, so the day's bounds
            // follow that zone rather than the device's.
            GregorianCalendar gg = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
            gg.setTimeInMillis(timedate);
            // HOUR is set before HOUR_OF_DAY; a Calendar resolves the hour from the field set
            // last, so HOUR_OF_DAY 0 decides and the result is midnight at the start of the chosen
            // day.
            gg.set(GregorianCalendar.HOUR, 0);
            gg.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gg.set(GregorianCalendar.MINUTE, 0);
            gg.set(GregorianCalendar.SECOND, 0);
            gg.set(GregorianCalendar.MILLISECOND, 0);
            // The clone keeps the date and zone. The fields below move it to the last millisecond
            // of the same day, which gives an inclusive window from 00:00:00.000 to 23:59:59.999.
            GregorianCalendar gc = (GregorianCalendar) gg.clone();
            gc.set(GregorianCalendar.HOUR, 11);
            gc.set(GregorianCalendar.HOUR_OF_DAY, 23);
            gc.set(GregorianCalendar.MINUTE, 59);
            gc.set(GregorianCalendar.SECOND, 59);
            gc.set(GregorianCalendar.MILLISECOND, 999);
            EventDataBaseHelper helper = new EventDataBaseHelper();
            // The query receives the window bounds in milliseconds and an empty string as its last
            // argument.
            eventslists = helper.getAllEventsList(context, gg.getTimeInMillis(), gc.getTimeInMillis(), "");
            // Sorting before setevent keeps each of its three groups in start-time order.
            Collections.sort(eventslists, beginComparator);
            setevent(gg, gc, eventslists);

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AlarmManager alertManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                PendingIntent checkviewIntent = ProviderDay
                        .getUpdateIntent(context);
                long currentTimeMillis = System.currentTimeMillis();
                // Cancelling first drops any pending alarm for the same update PendingIntent. The
                // RTC alarm at the current time then fires it at once, and RTC does not wake a
                // sleeping device.
                alertManager.cancel(checkviewIntent);

                alertManager.set(AlarmManager.RTC, currentTimeMillis,
                        checkviewIntent);
                AppWidgetManager widgetManager = AppWidgetManager
                        .getInstance(context);
                // Reloads the list here too. Only the stored widget id's list is then notified,
                // which makes the framework call onDataSetChanged for it.
                getdata(context);
                widgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId,
                        R.id.events_list);
                // Every day widget instance is then fully redrawn by ProviderDay.
                int[] appWidgetIds = widgetManager
                        .getAppWidgetIds(ProviderDay
                                .getComponentName(context));
                ProviderDay.performUpdate(context, widgetManager,
                        appWidgetIds, null);
            } catch (Exception e) {
                e.printStackTrace();

            }

        }


        // Adds all-day events covering the day, then multi-day events, then single-day events
        public static void setevent(GregorianCalendar gg, GregorianCalendar gc,ArrayList<DOEvent> mLocalEventList) {


            // dstSavings is the zone's DST amount in milliseconds, taken whether or not DST is in
            // effect on that day, and RAW comes from MyApplication. Both shift the window only for
            // the all-day test.
            long dstSavings = gg.getTimeZone().getDSTSavings();
            long startMillis = gg.getTimeInMillis();
            long endMillis = gc.getTimeInMillis();




            // Null or empty input leaves eventslist unchanged.
            if (mLocalEventList == null || mLocalEventList.isEmpty()) {
                return;

            } else {
                for (DOEvent singleevent : mLocalEventList) {
                    if (singleevent.getAllDay() == 1) {
                        long begin = singleevent.getBegin();
                        long end = singleevent.getEnd();
                        // An all-day event whose begin equals its end is treated as lasting one
                        // day.
                        if (begin == end) {
                            end = begin + dayMillis;

                        }
                        // An all-day event is kept only if it covers the whole shifted window: it
                        // begins at or before the shifted start and ends after the shifted end.
                        // With both offsets 0, an event from the day's midnight to the next
                        // midnight passes, because 23:59:59.999 lies before its end; an event
                        // ending at the day's own midnight fails.
                        if (startMillis + dstSavings + MyApplication.getInstance().RAW >= begin && endMillis + MyApplication.getInstance().RAW < end) {
                            eventslist.add(singleevent);

                        }
                    }
                }

                for (DOEvent singleevent : mLocalEventList) {
                    // Timed events whose day offset from begin to end is above 0 form the second
                    // group.
                    if (singleevent.getAllDay() == 0) {
                        int daymax = MonthHelper.getDayOffest(singleevent.getBegin(), singleevent.getEnd());
                        if (daymax > 0) {
                            eventslist.add(singleevent);

                        }
                    }

                }

                for (DOEvent singleevent : mLocalEventList) {
                    // Offset 0 forms the last group. A negative offset, or an allDay value other
                    // than 0 or 1, matches no pass, so the event is not shown.
                    if (singleevent.getAllDay() == 0) {
                        int daymax = MonthHelper.getDayOffest(singleevent.getBegin(), singleevent.getEnd());
                        if (daymax == 0) {
                            eventslist.add(singleevent);
                        }
                    }
                }
            }

        }


    }
}
