/*
 * Feeds an ExpandableListView with calendars grouped by account. The groups list sets the order of
 * the groups, and each group name looks up its calendars in the map. Rows are reused through
 * convertView. Each child row shows a colour chip, the calendar name in the bundled Roboto face,
 * and a check mark when its id matches the selected calendar.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The calendars the editor can save to, grouped by account: each with its colour and name, the
 * selected one checked.
 */
public class CalenInfoAdapterOfEditEvent extends BaseExpandableListAdapter {
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * Maps an account name to its calendars. Every name in mGrouList must be a key here, because
	 * the child count and child lookups call get on it directly.
	 */
	private TreeMap<String, ArrayList<DOCalendar>> mData;
	/**
	 * Sets the display order of the groups. Only names in this list are shown, and the order need
	 * not follow the map's sorted keys.
	 */
	private ArrayList<String> mGrouList;
	/**
	 * May be null; then no row is checked.
	 */
	private DOCalendar mSelected;
	private Typeface mTypeface;

	public CalenInfoAdapterOfEditEvent(Activity activity, TreeMap<String, ArrayList<DOCalendar>> data,
			ArrayList<String> groups, DOCalendar selected) {
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(activity);
		mData = data;
		mGrouList = groups;
		mSelected = selected;
		// Loaded once per adapter and shared by every group and child row.
		mTypeface = Typeface.createFromAsset(activity.getAssets(), "roboto-regular.ttf");
	}

	@Override
	public int getGroupCount() {
		return mGrouList.size();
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
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(mGrouList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so hasStableIds must stay false; an id does not follow a
		// calendar when the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: mLayoutInflater.inflate(R.layout.edit_event_calen_group, parent, false));
		tv.setTypeface(mTypeface);
		tv.setText(mGrouList.get(groupPosition));
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mLayoutInflater.inflate(R.layout.edit_event_calen_child, parent, false);
		DOCalendar d = mData.get(mGrouList.get(groupPosition)).get(childPosition);
		view.findViewById(R.id.calen_child_color).setBackgroundColor(
				EditEventHelper.getCalenColor2Show(mActivity, d.getCalendar_color(), 0));
		CheckedTextView name = (CheckedTextView) view.findViewById(R.id.calen_child_name);
		name.setTypeface(mTypeface);
		name.setText(d.getCalendar_displayName());
		// Matches by id rather than by object, so a selected calendar loaded separately still
		// checks its row. The check is set on every bind because a reused row may carry the
		// previous row's state.
		name.setChecked(mSelected != null && d.get_id() == mSelected.get_id());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
