/*
 * Adjusts visibility and sizes in the month-like grids and the event rows. Optional week rows are
 * shown or hidden according to the row count. The week-number column is rebuilt with one label per
 * row. Event icons follow the event's alarm flag, rule and attendees.
 */
package com.obrevio.calenmob.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmobfree.R;

/**
 * Sizes and shows or hides the optional parts of the month-like grids and of the event rows.
 */
public class ViewVisiableHelper {

	/**
	 * The two last optional week rows: rows 5 and 6 of a month (isCustom false), rows 3 and 4 of the N-week view
	 * (isCustom true). A row the grid has gets sumHeight / rows, the others are hidden.
	 */
	public static void setWeekHeightOfMonth(boolean isCustom, View rowA, View rowB, int sumHeight, int rows) {
		int first = isCustom ? 3 : 5;
		// rows must not be zero. For example, a month with sumHeight 600 and 5 rows shows row 5 at
		// 120 and hides row 6.
		setRow(rowA, rows >= first, sumHeight / rows);
		setRow(rowB, rows >= first + 1, sumHeight / rows);
	}

	private static void setRow(View row, boolean shown, int height) {
		if (shown) {
			row.setVisibility(View.VISIBLE);
			// Changes the row's existing layout params in place; a hidden row keeps its old
			// height.
			row.getLayoutParams().height = height;
		} else {
			// GONE rather than INVISIBLE, so a hidden row takes no space.
			row.setVisibility(View.GONE);
		}
	}

	/**
	 * The week-number column (R.id.week_land_layout in root): one label per week row, each as tall as a row.
	 */
	public static void setLandWeekHeightOfMonth(int textColor, View root, int rows, int weekWidth, int sumHeight,
			String[] weekNumbers) {
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.week_land_layout);
		layout.removeAllViews();
		// Labels stop at rows or at the end of the array, so a short array leaves the lower rows
		// without a number.
		for (int i = 0; i < rows && i < weekNumbers.length; i++) {
			TextView tv = new TextView(root.getContext());
			// sumHeight / rows is the same height setWeekHeightOfMonth gives each row, so the
			// numbers line up with the rows.
			tv.setLayoutParams(new LinearLayout.LayoutParams(weekWidth, sumHeight / rows));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextSize(10);
			tv.setTextColor(textColor);
			tv.setText(weekNumbers[i]);
			layout.addView(tv);
		}
	}

	/**
	 * Shows the reminder icon for an event with alarms, the repeat icon for a repeating one and the attendee icon
	 * for one with guests.
	 */
	public static void getIconVisiable(Activity activity, DOEvent d, ImageView reminder, ImageView repeat,
			ImageView attendee) {
		reminder.setVisibility(d.getHasAlarm() == 1 ? View.VISIBLE : View.GONE);
		// A null or empty rule hides the repeat icon.
		repeat.setVisibility(d.getRrule() != null && !d.getRrule().equals("") ? View.VISIBLE : View.GONE);
		// An event with no id never shows the attendee icon; otherwise the icon depends on
		// AttendeeHelper's list of attendees.
		boolean guests = d.getEvent_id() != null && !new AttendeeHelper(activity).getAllAttendee(d.getEvent_id()).isEmpty();
		attendee.setVisibility(guests ? View.VISIBLE : View.GONE);
	}
}
