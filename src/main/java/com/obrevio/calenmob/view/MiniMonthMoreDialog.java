/*
 * A dialog fragment that lists one day's events with MonthEventListAdapter and is titled with that
 * day. The arguments constructor stores the events, date and dark flag in the fragment's arguments
 * Bundle, and onCreateDialog reads them back from there, so the values survive the fragment being
 * recreated through the empty constructor. Tapping a row opens EventInfoDialogFragment for that
 * event and closes this dialog.
 */
package com.obrevio.calenmob.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.adapter.MonthEventListAdapter;
import com.obrevio.calenmob.fragment.EventInfoDialogFragment;
import com.obrevio.calenmob.utils.FormatDateTime2Show;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * All events of one day (the "+N" of the mini-month and N-week grids), listed as in the month view; a tap opens
 * the event's details.
 */
@SuppressLint("ValidFragment")
public class MiniMonthMoreDialog extends DialogFragment {
	private ArrayList<DOEvent> mList = new ArrayList<DOEvent>();
	private String mDate;
	private boolean mIsDark;

	/**
	 * Needed so the system can recreate the fragment; its state then comes only from the
	 * arguments.
	 */
	public MiniMonthMoreDialog() {
	}

	/**
	 * @param date the day as "yyyy-MM-dd", shown in words as the title
	 */
	public MiniMonthMoreDialog(Activity activity, ArrayList<DOEvent> list, String date, boolean isDark) {
		Bundle args = new Bundle();
		args.putSerializable("list", list);
		args.putString("date", date);
		args.putBoolean("isDark", isDark);
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		// Without arguments the list stays empty.
		if (getArguments() != null) {
			if (getArguments().getSerializable("list") != null) {
				mList = (ArrayList<DOEvent>) getArguments().getSerializable("list");
			}
			mDate = getArguments().getString("date");
			mIsDark = getArguments().getBoolean("isDark");
		}
		ListView listView = new ListView(activity);
		MonthEventListAdapter adapter = new MonthEventListAdapter(activity);
		adapter.setData(mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventInfoDialogFragment dialog = new EventInfoDialogFragment();
				Bundle args = new Bundle();
				// The position indexes mList directly, the same list handed to the adapter, so the
				// tapped row and the event match.
				args.putSerializable("doe", mList.get(position));
				dialog.setArguments(args);
				// Shown through the activity's fragment manager, because this dialog is dismissed
				// right after.
				dialog.show(activity.getFragmentManager(), "");
				dismiss();
			}
		});
		// The dark flag wraps the activity in the Holo dialog theme; otherwise the activity's own
		// theme is used.
		AlertDialog.Builder builder = mIsDark
				? new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog))
				: new AlertDialog.Builder(activity);
		// Reads the fixed positions of "yyyy-MM-dd": the year from characters 0 to 3, the month
		// from 5 and 6 less one because GregorianCalendar months start at 0, and the day from 8
		// and 9.
		GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(mDate.substring(0, 4)),
				Integer.parseInt(mDate.substring(5, 7)) - 1, Integer.parseInt(mDate.substring(8, 10)));
		return builder.setTitle(FormatDateTime2Show.getMain2Show(activity, gc, 0)).setView(listView).create();
	}
}
