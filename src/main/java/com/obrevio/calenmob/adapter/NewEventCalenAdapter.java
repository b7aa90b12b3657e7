/*
 * Feeds a calendar picker with the calendars the event can be saved to. The closed view and each
 * drop-down entry show the calendar's display name and account name in the typeface passed in.
 * Only the drop-down entry also adds a colored icon made from the calendar's color. The list is
 * held as given and is never changed here.
 */
package com.obrevio.calenmob.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.view.EventIconView;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;

public class NewEventCalenAdapter extends BaseAdapter {

	private ArrayList<DOCalendar> mList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Applied to both text views in both kinds of row.
	 */
	private Typeface mTypeface;

	public NewEventCalenAdapter(Context context,
								ArrayList<DOCalendar> list, Typeface typeface) {
		super();
		this.mContext = context;
		this.mList = list;
		this.mTypeface = typeface;
		this.mLayoutInflater = LayoutInflater.from(context);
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
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DOCalendar calendar = mList.get(position);
		ViewHolder viewHolder = new ViewHolder();
		
		// A new row is inflated on every call, so no views are left over from an earlier calendar.
		View v = mLayoutInflater.inflate(R.layout.editevent_calendar_item, null);
		viewHolder.display_name = (TextView) v.findViewById(R.id.CalendarDisplayName_tv);
		viewHolder.ownerAccount = (TextView) v.findViewById(R.id.CalendarAccountName_tv);
		v.setTag(viewHolder);
		
		viewHolder.display_name.setTypeface(mTypeface);
		viewHolder.ownerAccount.setTypeface(mTypeface);
		viewHolder.display_name.setText(calendar.getCalendar_displayName());
		viewHolder.ownerAccount.setText(calendar.getAccount_name());	
		return v;
	}

	public static class ViewHolder {
		public TextView display_name;
		public TextView ownerAccount;
	}
	/**
	 * Holder for drop-down entries, which add the container that takes the color icon.
	 */
	public static class ViewHolderDrop {
		public LinearLayout layout;
		public TextView display_name;
		public TextView ownerAccount;
	}

	/**
	 * Builds the entries of the open list, which unlike the closed view carry a color icon.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		DOCalendar calendar = mList.get(position);
		ViewHolderDrop viewHolder = new ViewHolderDrop();
		
		View v = mLayoutInflater.inflate(R.layout.edit_event_calendar_dropitem, null);
		viewHolder.layout = (LinearLayout) v.findViewById(R.id.CalendarIconLayout);
		viewHolder.display_name = (TextView) v.findViewById(R.id.CalendarDisplayName_tv);
		viewHolder.ownerAccount = (TextView) v.findViewById(R.id.CalendarAccountName_tv);
		v.setTag(viewHolder);
		int color = calendar.getCalendar_color();
		// The icon color goes through the same calendar color conversion, with 0 as the third
		// argument, that the month list uses for events that have no color of their own.
		EventIconView eventIconView = new EventIconView(mContext, EditEventHelper.getCalenColor2Show(mContext, color, 0), false);
		// The row is freshly inflated, so icons never pile up from earlier calls.
		viewHolder.layout.addView(eventIconView);
		viewHolder.display_name.setTypeface(mTypeface);
		viewHolder.ownerAccount.setTypeface(mTypeface);
		viewHolder.display_name.setText(calendar.getCalendar_displayName());
		viewHolder.ownerAccount.setText(calendar.getAccount_name());	
		return v;
	}


	
}
