/*
 * Shows a fixed string array as single-choice rows and checks the row whose position equals the
 * selected index. An index outside the array checks nothing.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obrevio.calenmobfree.R;

/** The availability or privacy choices, the current one checked. */
public class EditEventPrivacyLopAdapter extends BaseAdapter {
	private Activity mActivity;
	private String[] mItems;
	private int mSelected;

	public EditEventPrivacyLopAdapter(Activity activity, String[] items, int selected) {
		mActivity = activity;
		mItems = items;
		// A position in items, not a value.
		mSelected = selected;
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
		// Set on every bind, true or false, so a recycled row drops a check it had at another
		// position.
		tv.setChecked(position == mSelected);
		return tv;
	}
}
