/*
 * Each page is a single centred TextView built only from its saved arguments. The position and
 * view type give a date through FragmentHelper, and the view type decides whether the label is a
 * month and year or a formatted day span. A click hands that date to the host activity.
 */
package com.obrevio.calenmob.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevio.calenmob.impl.Fragment2ActivityInterface1;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.FragmentHelper;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmobfree.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One page of the bottom navigator: the label of the period at the same position as the top pager's page
 * (a month, or a day of the week, day or custom span); a tap moves the top pager there.
 */
public class BottomNavigateFragment extends Fragment {

	/**
	 * @param index the N of the custom view (FragmentHelper reads it again from the preferences)
	 */
	public static Fragment getFragment(Activity activity, int position, int viewType, int index) {
		BottomNavigateFragment fragment = new BottomNavigateFragment();
		Bundle args = new Bundle();
		// Only arguments are stored, so a fragment the system recreates rebuilds the same page.
		args.putInt("position", position);
		args.putInt("viewType", viewType);
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Activity activity = getActivity();
		int viewType = getArguments().getInt("viewType");
		// The date depends only on position and view type, so pages at the same position in both
		// pagers resolve to the same date.
		final GregorianCalendar gc = FragmentHelper.getGreOfItem(activity, getArguments().getInt("position"), viewType);
		// A theme value of "1" selects the dark theme, which uses nav_selected_tv_color for the
		// label.
		boolean isDark = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS)
				.getString("preferences_default_theme", "0").equals("1");
		TextView tv = new TextView(activity);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(isDark ? R.color.nav_selected_tv_color : R.color.nav_tv_color));
		if (viewType == Integer.parseInt(getString(R.string.view_type_month))
				|| viewType == Integer.parseInt(getString(R.string.view_type_mini))) {
			// Month and mini views show the abbreviated month name, a space, then the year as an
			// integer.
			tv.setText(MonthHelper.getMonth2Show_abr(activity, gc.get(Calendar.MONTH)) + " " + gc.get(Calendar.YEAR));
		} else {
			tv.setText(FormatDateTime2Show.getMain2Show(activity, gc, 2));
		}
		// gc is final and captured, so the jump goes to the date computed when the view was built.
		// The host activity must implement Fragment2ActivityInterface1 for the cast to succeed.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Fragment2ActivityInterface1) activity).jump2(gc);
			}
		});
		return tv;
	}
}
