/*
 * Expandable list of calendars grouped by the TreeMap keys listed in mGrouList. Each row shows a
 * calendar's colour, name and sync state, and lets the user toggle syncing or pick a colour. A
 * HashMap keyed by group name concatenated with display name holds each row's checked state; it is
 * seeded from sync_events in the constructor and in setData, and updated on each allowed tap. Taps
 * write sync_events and visible through CalenDataBaseHelper, send a "calen_visible" broadcast, and
 * raise the mIsChanged flag that callers read through getChanged.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.fragment.CalenColorPickerDialog;
import com.obrevio.calenmob.utils.CalenDataBaseHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class Calen2syncAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mLayoutInflater;
	private Activity mActivity;

	private ArrayList<String> mGrouList;
	private TreeMap<String, ArrayList<DOCalendar>> mData;
	private Typeface mTypeface;
	/**
	 * Parallel palettes: a calendar colour found at index i of mCalenColorBefor is handed to the
	 * colour picker as mCalenColorAfter[i].
	 */
	private int[] mCalenColorBefor;// befor colors
	private int[] mCalenColorAfter;// after colors
	/**
	 * Checked state per row, keyed by group plus display name; for example, group "Work" and
	 * calendar "Team" give key "WorkTeam".
	 */
	private HashMap<String, Boolean> map = new HashMap<String, Boolean>();
	private boolean mIsChanged;
    
    private SharedPreferences sp;
	public Calen2syncAdapter(Activity act,TreeMap<String, ArrayList<DOCalendar>> treeMap, ArrayList<String> list) {
		this.mActivity = act;
		String pckName = mActivity.getPackageName();
	    sp = act.getSharedPreferences(pckName + "_preferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

		mTypeface = Typeface.createFromAsset(mActivity.getAssets(),
				"roboto-regular.ttf");
		mLayoutInflater = LayoutInflater.from(act);
		this.mData = treeMap;
		this.mGrouList = list;
		mCalenColorBefor = act.getResources().getIntArray(R.array.calen_rgb_befor);
		mCalenColorAfter = act.getResources().getIntArray(R.array.calen_rgb_after_nonallday);
		for (String str : list) {
			ArrayList<DOCalendar> calens = treeMap.get(str);
			if (calens != null && !calens.isEmpty()) {
				for (DOCalendar doc : calens) {
					// A sync_events value of 0 maps to unchecked; any other value maps to checked.
					if (doc.getSync_events() == 0) {
						map.put(str + doc.getCalendar_displayName(), false);
					} else {
						map.put(str + doc.getCalendar_displayName(), true);
					}
				}
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are looked up by the group's name, so every entry of mGrouList must be a key of
		// mData.
		return mData.get(mGrouList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Replaces both collections and rebuilds the checked-state map from scratch, so stale keys
	 * from the previous data are dropped before the list redraws.
	 */
	public void setData(TreeMap<String, ArrayList<DOCalendar>> mData, ArrayList<String> mGroup){
		this.mData = mData;
		this.mGrouList = mGroup;
		map.clear();
		// Rebuilt from sync_events, as in the constructor.
		for (String str : mGrouList) {
			ArrayList<DOCalendar> calens = this.mData.get(str);
			if (calens != null && !calens.isEmpty()) {
				for (DOCalendar doc : calens) {
					if (doc.getSync_events()== 0) {
						map.put(str + doc.getCalendar_displayName(), false);
					} else {
						map.put(str + doc.getCalendar_displayName(), true);
					}
				}
			}
		}
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView calendar_group;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolder1 viewHolder = new ViewHolder1();
		// A new row is inflated on every call without using convertView, and the listeners below
		// capture this row's views and calendar.
		View view = mLayoutInflater.inflate(R.layout.calen_2sync_item, null);
		viewHolder.color = view.findViewById(R.id.color);
		viewHolder.calendar_display_name = (TextView) view
				.findViewById(R.id.calendar_display_name);
		viewHolder.calenIsSync = (TextView) view.findViewById(R.id.calenIsSync);
		viewHolder.checkbox = (CheckBox) view.findViewById(R.id.sync_checkbox);
		final DOCalendar nowCalendar = mData.get(mGrouList.get(groupPosition)).get(childPosition);
		if(nowCalendar.getCalendar_access_level() == 200){
			viewHolder.calendar_display_name.setText(nowCalendar.getCalendar_displayName() + "( Read only )");
		}else{
			viewHolder.calendar_display_name.setText(nowCalendar.getCalendar_displayName());			
		}
		// Only sync_events == 1 shows the synced label, while the checkbox takes its state from
		// the map, where any nonzero value counts as checked.
		if(nowCalendar.getSync_events() == 1){
			viewHolder.calenIsSync.setText(mActivity.getString(R.string.synced_label));
		}else{
			viewHolder.calenIsSync.setText(mActivity.getString(R.string.non_sync_label));
		}
		 
		viewHolder.calendar_display_name.setTypeface(mTypeface);
		viewHolder.calenIsSync.setTypeface(mTypeface);
		int color = nowCalendar.getCalendar_color();
		viewHolder.color.setBackgroundColor(EditEventHelper.getCalenColor2Show(mActivity, color, 0));
		viewHolder.color.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CalenColorPickerDialog colorPicker = new CalenColorPickerDialog();
				Bundle extras = new Bundle();
				int i;
				// Linear search for the calendar's colour in the before-palette; if it is absent,
				// i ends at the array length and colour 0 is passed instead. For a match at index
				// 2 the picker gets mCalenColorAfter[2], which needs the after array to be at
				// least as long as the before array.
				for(i = 0; i < mCalenColorBefor.length; i++){
					if(mCalenColorBefor[i] == nowCalendar.getCalendar_color()){
						break;
					}
				}
				if(i >= mCalenColorBefor.length){
					extras.putInt("color", 0);
				} else{
					extras.putInt("color", mCalenColorAfter[i]);
				}
				// The dialog receives the calendar object itself under "doc" and its starting
				// colour under "color".
				extras.putSerializable("doc", nowCalendar);
				colorPicker.setArguments(extras);
				colorPicker.show(mActivity.getFragmentManager(), "");
				
			}
		});
		// Without an entry for this key the checkbox is left as the layout inflated it.
		if(map.size() > 0 && map.containsKey(mGrouList.get(groupPosition)+ nowCalendar.getCalendar_displayName() ) ){
		  viewHolder.checkbox.setChecked(map.get(mGrouList.get(groupPosition)+ nowCalendar.getCalendar_displayName()));
		}
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pref_id = sp.getString("preferences_default_calendar", "");
				 // Toggling is allowed only when a default calendar id is stored and this calendar
				 // is not it; an empty preference, or a tap on the default calendar, shows a toast
				 // and changes nothing.
				 if(!pref_id.equals("") && Integer.parseInt(pref_id) != nowCalendar.get_id()){
			          // The changed flag and the broadcast go out before the toggle itself, in
			          // either direction.
			          setChanged(true);
			          Intent broadCast = new Intent();
			          broadCast.setAction("calen_visible");
			          mActivity.sendBroadcast(broadCast);
				 
				// The map, checkbox, label and database are flipped together, writing sync_events
				// and visible as the same 0 or 1, so an unsynced calendar is also hidden.
				if (viewHolder.checkbox.isChecked()) {
					map.put(mGrouList.get(groupPosition)+ nowCalendar.getCalendar_displayName(), false);
					viewHolder.checkbox.setChecked(false);
					viewHolder.calenIsSync.setText(mActivity.getString(R.string.non_sync_label));
					ContentValues values =new ContentValues(); 
					values.put("sync_events", 0); 
					values.put("visible", 0); 
                    new CalenDataBaseHelper().modifyCalendarByID(mActivity, nowCalendar.get_id(), nowCalendar.getAccount_name(), nowCalendar.getAccount_type(), values);
				} else {
					map.put(mGrouList.get(groupPosition)+ nowCalendar.getCalendar_displayName(), true);
					viewHolder.checkbox.setChecked(true);
					viewHolder.calenIsSync.setText(mActivity.getString(R.string.synced_label));
					ContentValues values =new ContentValues(); 
					values.put("sync_events", 1);
					values.put("visible", 1); 
                    new CalenDataBaseHelper().modifyCalendarByID(mActivity, nowCalendar.get_id() , nowCalendar.getAccount_name(), nowCalendar.getAccount_type(), values);
				}
				 }else{
					 Toast.makeText(mActivity,mActivity.getString(R.string.alert_default_calen_sync), Toast.LENGTH_SHORT).show();
				 }
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(mGrouList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGrouList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGrouList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// Group headers, like children, are freshly inflated and show the group key as their text.
		View view = mLayoutInflater.inflate(R.layout.calendars_list_info, null);
		viewHolder.calendar_group = (TextView) view
				.findViewById(R.id.calendar_group);
		viewHolder.calendar_group.setText(mGrouList.get(groupPosition));
		viewHolder.calendar_group.setTypeface(mTypeface);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across setData.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; rows handle taps through their own click listener instead.
		return false;
	}

	private class ViewHolder1 {
		public View color;
		public TextView calendar_display_name;
		public TextView calenIsSync;
		public CheckBox checkbox;
	}
	
	/**
	 * Set only from row taps in this class; nothing here resets it to false.
	 */
	public void setChanged(boolean isChanged) {
		mIsChanged = isChanged;
	}

	public boolean getChanged() {
		return mIsChanged;
	}
}
