/*
 * Builds the row labels once in the constructor from the menu type and the calendar kind. Every
 * bind then shows them in a text colour chosen for a dark or light theme.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.calenmobfree.R;

/**
 * Rows of the long-press menu (layout modify_calendar). type 0, an event: Edit, Delete. type 1, a
 * calendar: Rename, Delete; a Google calendar can only be deleted here.
 */
public class ModifyItemAdapter extends BaseAdapter {

	private Activity mActivity;
	private String[] mItems;
	private int mTextColor;

	public ModifyItemAdapter(boolean isGoogle, Activity activity, int type, boolean isDark) {
		mActivity = activity;
		// Any type other than 0 is treated as a calendar menu; isGoogle matters only for
		// calendars.
		if (type == 0) {
			mItems = new String[] { activity.getString(R.string.modify_edit_event),
					activity.getString(R.string.modify_del_event) };
		} else if (isGoogle) {
			mItems = new String[] { activity.getString(R.string.del_title) };
		} else {
			mItems = new String[] { activity.getString(R.string.rename_label),
					activity.getString(R.string.del_title) };
		}
		// White text for a dark theme, black otherwise. It is applied on every bind, overriding
		// the colour in the inflated row.
		mTextColor = isDark ? Color.WHITE : Color.BLACK;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the list's default layout parameters apply to the row.
			convertView = View.inflate(mActivity, R.layout.modify_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.modify_item_tv);
		tv.setText(mItems[position]);
		tv.setTextColor(mTextColor);
		return convertView;
	}
}
