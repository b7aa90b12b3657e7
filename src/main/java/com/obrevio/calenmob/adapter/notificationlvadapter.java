package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obrevio.calenmobfree.R;

/**
 * The lists of the custom reminder: type 1 the units (minutes, hours, days, weeks; singular when
 * the count is 1), type 2 the methods (notification, e-mail). The selected row is checked.
 */
public class notificationlvadapter extends BaseAdapter {
	private Activity mActivity;
	private String[] mItems;
	private int mSelected;

	public notificationlvadapter(Activity activity, int listType, int selected, int singular) {
		mActivity = activity;
		mSelected = selected;
		int array = listType == 2 ? R.array.reminder_methods
				: (singular == 1 ? R.array.reminder_units_one : R.array.reminder_units_other);
		mItems = activity.getResources().getStringArray(array);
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
		CheckedTextView tv = (CheckedTextView) (convertView != null ? convertView
				: LayoutInflater.from(mActivity).inflate(R.layout.edit_event_choice_item, parent, false));
		tv.setText(mItems[position]);
		tv.setChecked(position == mSelected);
		return tv;
	}
}
