/*
 * Shows preset reminders followed by one extra row for a custom value. Positions past the presets
 * map to that extra row, whose item is null, so callers must treat the last position separately.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;

/**
 * The reminder choices of EditReminderDialogFragment, the one equal to the current reminder
 * checked, and a last "Custom…" row after them.
 */
public class EditEventLopAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<DOReminder> mList;
	private DOReminder mCurrent;

	public EditEventLopAdapter(Activity activity, ArrayList<DOReminder> list, DOReminder current) {
		mActivity = activity;
		mList = list;
		mCurrent = current;
	}

	@Override
	public int getCount() {
		// The extra slot is the Custom row. For example, 4 presets give 5 rows: positions 0 to 3
		// are presets and position 4 is Custom.
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView tv = (CheckedTextView) (convertView != null ? convertView
				: LayoutInflater.from(mActivity).inflate(R.layout.edit_event_choice_item, parent, false));
		if (position < mList.size()) {
			DOReminder d = mList.get(position);
			tv.setText(EditEventHelper.getReminder2Show(d));
			// A preset is checked only when both its minutes and its method equal those of
			// mCurrent. mCurrent must not be null, and equals is called on the getters' values.
			tv.setChecked(d.getMinutes().equals(mCurrent.getMinutes()) && d.getMethod().equals(mCurrent.getMethod()));
		} else {
			tv.setText(R.string.custom_reminder_label);
			// Cleared explicitly because a reused row may still be checked from a preset.
			tv.setChecked(false);
		}
		return tv;
	}
}
