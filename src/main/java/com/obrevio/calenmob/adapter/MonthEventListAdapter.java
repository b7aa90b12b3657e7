/*
 * Turns a list of events into rows for the month view's event list, one row per event. The
 * constructor reads the theme preference once and fixes the text colors and icon resources that
 * every row then uses. getView builds each row from scratch: the title, a time line that depends
 * on all-day and multi-day status, a tinted chip and three icons whose visibility
 * ViewVisiableHelper decides. setData swaps in a new list and asks the list view to redraw.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmob.utils.ViewVisiableHelper;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MonthEventListAdapter extends BaseAdapter {
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private ArrayList<DOEvent> mList;
    /**
     * Fixed at construction, so a theme change made later only shows once a new adapter is built.
     */
    private boolean mIsDark;
    private int mTimeColor;
    private int mTitleColor;
    /**
     * Drawable resource ids, not drawables, so each row sets its own image from them.
     */
    private int mReminderIcon;
    private int mRepeatIcon;
    private int mAttendeeIcon;
    private SharedPreferences sp;

    public MonthEventListAdapter(Activity activity) {
        mActivity = activity;
        Resources resources = mActivity.getResources();
        // Reads the app's default preferences file, named after the package plus "_preferences",
        // which also holds the home time zone read in getView.
        sp = mActivity.getSharedPreferences(mActivity.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        // Only the exact value "1" selects dark; a missing key falls back to "0" and so to light.
        mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
        // Starts empty so getCount returns 0 until setData is called.
        mList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(activity);
        if(mIsDark){
        	mTimeColor = Color.GRAY;
			mTitleColor = resources.getColor(R.color.main_text_color_dark);
			mReminderIcon = R.drawable.icon1_light;
			mRepeatIcon = R.drawable.icon2_light;
			mAttendeeIcon = R.drawable.icon3_light;
		}else {
			mTimeColor = resources.getColor(R.color.agenda_item_where_text_color);
			mTitleColor = resources.getColor(R.color.agenda_item_standard_color);
			mReminderIcon = R.drawable.icon1;
			mRepeatIcon = R.drawable.icon2;
			mAttendeeIcon = R.drawable.icon3;
		}
    }

    /**
     * The caller's list is stored, not copied, so later changes to it appear on the next redraw.
     */
    public void setData(ArrayList<DOEvent> list){
    	mList = list;
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not anything taken from the event.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and fills its holder in place, so nothing carries over
        // between events.
        ViewHolder viewHolder = new ViewHolder();
        DOEvent d = mList.get(position);
        View v = mLayoutInflater.inflate(R.layout.month_event_item, null);
        viewHolder.color_iv = (ImageView) v.findViewById(R.id.eventColor_iv);
        viewHolder.event_title = (TextView) v.findViewById(R.id.event_title);
        viewHolder.event_type = (TextView) v.findViewById(R.id.event_type);
        viewHolder.attendee_iv = (ImageView) v.findViewById(R.id.attendee_icon);
        viewHolder.reminder_iv = (ImageView) v.findViewById(R.id.reminder_icon);
        viewHolder.repeat_iv = (ImageView) v.findViewById(R.id.repeat_icon);
        v.setTag(viewHolder);

        String title = "";
        // A null or empty title shows the shared "no title" label instead.
        if (d.getTitle() != null && !d.getTitle().equals("")) {
        	title = d.getTitle();
		} else {
			title = mActivity.getString(R.string.no_title_label);
		}
        viewHolder.event_title.setText(title);
        // Only an all-day value of 1 counts as all-day; any other value is shown as a timed event.
        Boolean allDay = d.getAllDay() == 1;
        if (allDay) {
            viewHolder.event_type.setText(mActivity.getString(R.string.all_day_label));
        } else {
            String timeZone = sp.getString("preferences_home_tz", "");
            // The begin time is placed in the home time zone from preferences, and this calendar
            // is used only by the single-day format below.
            GregorianCalendar tempGc = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
            tempGc.setTimeInMillis(d.getBegin());
            int offset = MonthHelper.getDayOffest(d.getBegin(), d.getEnd());
            // When MonthHelper reports a day offset of 0 the short time format is used; otherwise
            // the text has both dates and both times, in the form "date, time - date, time".
            if (offset == 0) {
            	viewHolder.event_type.setText(FormatDateTime2Show.newEventTime2Show(mActivity, tempGc));
            } else {
            	String str = FormatDateTime2Show.date2Show1(mActivity, d.getBegin()) + ", "
            			+ FormatDateTime2Show.time2Show1(mActivity, d.getBegin()) + " - "
            			+ FormatDateTime2Show.date2Show1(mActivity, d.getEnd()) + ", "
            			+ FormatDateTime2Show.time2Show1(mActivity, d.getEnd());
            	viewHolder.event_type.setText(str);
            }
        }
        viewHolder.event_type.setTextColor(mTimeColor);
        viewHolder.event_title.setTextColor(mTitleColor);
        int color = d.getEventColor();
        // An event color of 0 means none is set, so the color of the event's calendar is used
        // instead.
        if (color != 0) {
            color = EditEventHelper.getEventColor2Show(mActivity, color, 0);
        } else {
        	color = EditEventHelper.getCalenColor2Show(mActivity, d.getCalendar_color(), 0);
        }
        Boolean guested = Utils.getIsBeGuested(mActivity, d);
        int srcId = 0;
        // All-day versus timed and guested versus not choose among four chip drawables.
        if(allDay){
            if(guested)	srcId = R.drawable.month_list_event_chip_guested;
            else srcId = R.drawable.month_list_event_chip;
        } else {
        	if(guested)	srcId = R.drawable.non_month_list_event_chip_guested;
        	else srcId = R.drawable.non_month_list_event_chip;
        }
        viewHolder.color_iv.setImageResource(srcId);
        // The chip drawable is tinted with the color chosen above.
        viewHolder.color_iv.setColorFilter(color);
        // All three icons get their theme image first; the helper then hides the ones that do not
        // apply to this event.
        viewHolder.repeat_iv.setImageResource(mRepeatIcon);
        viewHolder.reminder_iv.setImageResource(mReminderIcon);
        viewHolder.attendee_iv.setImageResource(mAttendeeIcon);
        ViewVisiableHelper.getIconVisiable(mActivity, d, viewHolder.reminder_iv, viewHolder.repeat_iv, viewHolder.attendee_iv);
        return v;
    }

    static class ViewHolder {
        ImageView color_iv;
        TextView event_title;
        TextView event_type;
        ImageView reminder_iv;
        ImageView repeat_iv;
        ImageView attendee_iv;
    }
}
