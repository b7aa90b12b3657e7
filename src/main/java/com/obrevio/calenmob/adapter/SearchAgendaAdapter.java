/*
 * Shows search results grouped by date, one row per date key, in the order of mGroup, with that
 * date's events from mData. A row shows a month header only where the month or year differs from
 * the previous row, then the day number and weekday, colored for today or for weekends, then one
 * colored chip per event built in code. Clicking a chip opens EventInfoDialogFragment for that
 * event. Rows are recycled through the holder tag, so every path resets visibility and clears the
 * chip container; an empty map, an empty group list or a "nodata" key shows a single message
 * instead.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.fragment.EventInfoDialogFragment;
import com.obrevio.calenmob.utils.ColorUtil;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmob.utils.WeekHelper;
import com.obrevio.calenmob.view.CycleShape;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

public class SearchAgendaAdapter extends BaseAdapter {
    private int mTextColor;
    private LayoutInflater mLayoutInflater;
    /**
     * Keys are date strings read at fixed character positions: year at 0 to 3, month at 5 to 6 and
     * day at 8 to 9.
     */
    private TreeMap<String, ArrayList<DOEvent>> mData;
    /**
     * Decides the row order; position N shows the events stored under the Nth key.
     */
    private ArrayList<String> mGroup;
    private Activity mActivity;
    /**
     * Holds the event currently being built in getView; the click handler does not use it and
     * reads the event again from mData.
     */
    private DOEvent event;

    public SearchAgendaAdapter(int timeFormat, Activity a, TreeMap<String, ArrayList<DOEvent>> data, ArrayList<String> group) {
        mActivity = a;
        mData = data;
        mGroup = group;
        mLayoutInflater = LayoutInflater.from(a);
    }

    /**
     * Map and key list are replaced together so that keys and rows stay in step.
     */
    public void setData(TreeMap<String, ArrayList<DOEvent>> data, ArrayList<String> group){
    	mData = data;
    	mGroup = group;
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // getView and getItem read mGroup at every position below this count, so mGroup needs at
        // least as many keys as mData has entries.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(mGroup.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private class ViewHolder{
    	public TextView monthTxt;
    	public TextView dayTxt;
    	public TextView weekTxt;
    	public LinearLayout agendaLayout;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
		// Views are found only on first inflation; a recycled row brings its holder in its tag.
		if(null == convertView){
			convertView = mLayoutInflater.inflate(R.layout.agenda_item, null);
	        viewHolder.monthTxt = (TextView) convertView.findViewById(R.id.monthTxt);
	        viewHolder.dayTxt = (TextView) convertView.findViewById(R.id.dayTxt);
	        viewHolder.weekTxt = (TextView) convertView.findViewById(R.id.weekTxt);
	        viewHolder.agendaLayout = (LinearLayout) convertView.findViewById(R.id.agendaLayout);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The message row hides all three date texts and puts one centered message in the chip
		// container.
		if (mData == null || mData.isEmpty() || mGroup == null || mGroup.isEmpty() || mData.containsKey("nodata")) {
			viewHolder.monthTxt.setVisibility(View.GONE);
			viewHolder.dayTxt.setVisibility(View.GONE);
			viewHolder.weekTxt.setVisibility(View.GONE);
			viewHolder.agendaLayout.removeAllViews();
			TextView txtView = new TextView(mActivity);
			txtView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			txtView.setText("No events matched your search.");
			txtView.setGravity(Gravity.CENTER);
			txtView.setTextSize(16);
			viewHolder.agendaLayout.addView(txtView);
		} else{

			String dateStr = mGroup.get(position);
			final int year   = Integer.parseInt(dateStr.substring(0, 4));
			// Minus one because GregorianCalendar months start at 0, so "03" becomes 2, which is
			// March.
			final int month  = Integer.parseInt(dateStr.substring(5, 7)) - 1;
			final int day =  Integer.parseInt(dateStr.substring(8, 10));
			
			GregorianCalendar tempGc = new GregorianCalendar(year, month, day);
			String monthT = MonthHelper.getMonth2Show_all(mActivity, tempGc.get(Calendar.MONTH));
			int tempYear = tempGc.get(Calendar.YEAR);
			String monthY = monthT +", "+ tempYear;
			viewHolder.monthTxt.setText(monthY);
			// The first row always shows its month header; later rows show it only when the
			// previous key's year or month is different, so a run of dates in one month shares a
			// single header.
			if(position == 0){
				viewHolder.monthTxt.setVisibility(View.VISIBLE);
			}else{
				String dateStr2 = mGroup.get(position - 1);
				int year2   = Integer.parseInt(dateStr2.substring(0, 4));
				int month2  = Integer.parseInt(dateStr2.substring(5, 7)) - 1;
				int day2 =  Integer.parseInt(dateStr2.substring(8, 10));
				GregorianCalendar gc2 = new GregorianCalendar(year2, month2, day2);
				if(gc2.get(Calendar.YEAR) != tempGc.get(Calendar.YEAR) || gc2.get(Calendar.MONTH) != tempGc.get(Calendar.MONTH))
					viewHolder.monthTxt.setVisibility(View.VISIBLE);
				else viewHolder.monthTxt.setVisibility(View.GONE);
			}
			
			// A date with no events returns after the month header has been set, with no day,
			// weekday or chips left from a recycled row.
			if(mData.get(mGroup.get(position)) == null || mData.get(mGroup.get(position)).size() <= 0 || mData.get(mGroup.get(position)).isEmpty()){
				viewHolder.dayTxt.setVisibility(View.GONE);
				viewHolder.weekTxt.setVisibility(View.GONE);
				viewHolder.agendaLayout.removeAllViews();
				return convertView;
			}
			// A row recycled from the "no events" message has them hidden.
			viewHolder.dayTxt.setVisibility(View.VISIBLE);
			viewHolder.weekTxt.setVisibility(View.VISIBLE);
			// The day is taken straight from the key, so a leading zero such as "07" is kept.
			viewHolder.dayTxt.setText(dateStr.substring(8, 10));
			int tempWeek = tempGc.get(Calendar.DAY_OF_WEEK);
			String week = WeekHelper.getWeek2Show_abr(mActivity, tempWeek);
			viewHolder.weekTxt.setText(week);
			String tzString = Utils.getTimeZone(mActivity);
	    	
			// The current time in the app's time zone; when MonthHelper.GcEquals matches it with
			// this row's date, the day and weekday take the selected color.
			GregorianCalendar baseGc = new GregorianCalendar(TimeZone.getTimeZone(tzString));
			// Reset for each row before the loop below picks a color for each event.
			mTextColor = mActivity.getResources().getColor(R.color.main_text_color_dark);
			viewHolder.monthTxt.setTextColor(Color.rgb(122, 122, 122));
			if (MonthHelper.GcEquals(baseGc, tempGc)) {
				viewHolder.dayTxt.setTextColor(mActivity.getResources().getColor(R.color.nav_selected_tv_color));
				viewHolder.weekTxt.setTextColor(mActivity.getResources().getColor(R.color.nav_selected_tv_color));
			} else {
				if (tempGc.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY || tempGc.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
					viewHolder.dayTxt.setTextColor(Color.rgb(49, 49, 49));
					viewHolder.weekTxt.setTextColor(Color.rgb(117, 117, 117));
				}
				// Saturday and Sunday then switch to red, replacing the colors set just above.
				if (tempGc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || tempGc.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
					viewHolder.dayTxt.setTextColor(Color.rgb(255, 0, 0));
					viewHolder.weekTxt.setTextColor(Color.rgb(255, 0, 0));
				}
			}
			
			
	        // Clears chips left in a recycled row before this date's events are added.
	        viewHolder.agendaLayout.removeAllViews();

			for(int i = 0; i < mData.get(mGroup.get(position)).size(); i++) {

				event = mData.get(mGroup.get(position)).get(i);
				// Final copy of the index, so the click handler knows which event in the list it
				// belongs to.
				final int j = i;
			
				// ll2 is an outer wrapper that carries the 5dp vertical spacing and the click
				// listener; ll is the colored chip itself.
				LinearLayout ll2 = new LinearLayout(mActivity);
				LinearLayout ll = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.agenda_title_item_layout, null);
				ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				TextView tv = (TextView) ll.findViewById(R.id.title_text);
	        	TextView tv2 = (TextView) ll.findViewById(R.id.time_text);
	        	
	        	String title = mActivity.getResources().getString(R.string.no_title_label);
	        	if(event.getTitle() != null && !"".equals(event.getTitle())){
	        		title = event.getTitle();
	        	}

                int color = event.getEventColor();
                if (color != 0) {
                    color = EditEventHelper.getEventColor2Show(mActivity, color, 1);
                } else {
                	color = EditEventHelper.getCalenColor2Show(mActivity, event.getCalendar_color(), 1);
                }
                // The chip color is split into bytes for ColorUtil, and the third value it returns
                // decides the text color below.
                float[] hsv = ColorUtil.rgb2hsb(color & 0xFF, (color >> 8) & 0xFF, (color >> 16) & 0xFF);
                
                if(Utils.getIsBeGuested(mActivity, event)){
                }else {
					// Below 0.8 the text is light, 241 gray, and otherwise dark, 29 gray; guested
					// events keep mTextColor as it stands, which is the main dark text color or
					// the color chosen for an earlier event in this row.
					if(hsv[2] < 0.8) mTextColor = Color.rgb(241, 241, 241);
					else mTextColor = Color.rgb(29, 29, 29);
				}



                // All-day chips are at least 32dp tall and show only the title; timed chips are at
                // least 52dp tall and also show the time line.
                if(event.getAllDay() == 1){
                	ll.setMinimumHeight(Utils.dp2px(mActivity, 32));
                	tv.setVisibility(View.VISIBLE);
                	tv2.setVisibility(View.GONE);
                }else {
                	ll.setMinimumHeight(Utils.dp2px(mActivity, 52));
                	tv.setVisibility(View.VISIBLE);
                	tv2.setVisibility(View.VISIBLE);
                }

                String date1 = FormatDateTime2Show.date2Show1(mActivity, event.getBegin());
        		String date2 = FormatDateTime2Show.date2Show1(mActivity, event.getEnd());
        		String time1 = FormatDateTime2Show.time2Show1(mActivity, event.getBegin());
        		String time2 = FormatDateTime2Show.time2Show1(mActivity, event.getEnd());
        		String whenString;
        		// A positive day offset means the event crosses days, so both dates are shown with
        		// the times; otherwise only "begin - end" times are shown.
        		if (MonthHelper.getDayOffest(event.getBegin(), event.getEnd()) > 0) {
        			whenString = date1 + ", " + time1 + " - "
							+ date2 + ", " + time2;
        		} else {
					whenString = time1 + " - " + time2;
				}

	        	tv.setText(title);
	        	tv2.setText(whenString);
	        	tv2.setSingleLine(true);
	        	tv2.setEllipsize(TruncateAt.END);
	        	tv.setTextColor(mTextColor);
	        	tv2.setTextColor(mTextColor);
	        	ShapeDrawable bg = new ShapeDrawable();
	        	// The background is a CycleShape built from the chip color and a 2dp value.
	        	bg.setShape(new CycleShape(color, Utils.dp2px(mActivity, 2)));
	        	Utils.setBackgroundOfVersion(ll, bg);
	        	ll2.setPadding(0, Utils.dp2px(mActivity, 5), 0, Utils.dp2px(mActivity, 5));
	        	ll2.addView(ll);
	        	ll2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						// The event is looked up again at click time by row position and index, so
						// the dialog gets whatever the map holds at that spot at that moment.
						DOEvent clickedEvent = mData.get(mGroup.get(position)).get(j);
						EventInfoDialogFragment infoFragment = new EventInfoDialogFragment();
						Bundle bundle = new Bundle();
						// The event travels to the dialog as a Serializable under the key "doe".
						bundle.putSerializable("doe", clickedEvent);
						infoFragment.setArguments(bundle);					
						
						// Shown through the activity's fragment manager with an empty tag.
						infoFragment.show(mActivity.getFragmentManager(), "");
					}
				});
	        	viewHolder.agendaLayout.addView(ll2);
			}
			
		}
		return convertView;
    }
}
