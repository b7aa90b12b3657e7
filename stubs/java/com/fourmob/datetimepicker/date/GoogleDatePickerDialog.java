// Stand-in for the date picker dialog of the "datetimepicker" library
// (com.fourmob.datetimepicker.date.GoogleDatePickerDialog). It hands on to the platform's
// DatePickerDialog (a framework DialogFragment around it), honours the year range and the first day
// of the week, and on OK reports the picked date to its listener.
package com.fourmob.datetimepicker.date;

import java.util.GregorianCalendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

public class GoogleDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface OnDateSetListener {
		void onDateSet(GoogleDatePickerDialog dialog, int year, int month, int day);
	}

	private OnDateSetListener mListener;

	/** Needed to recreate the fragment; use {@link #newInstance}. */
	public GoogleDatePickerDialog() {
	}

	public static GoogleDatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
			boolean vibrate) {
		GoogleDatePickerDialog dialog = new GoogleDatePickerDialog();
		dialog.mListener = listener;
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		dialog.setArguments(args);
		return dialog;
	}

	// The platform picker has no vibration to switch and always confirms with OK: these change nothing.
	public void setVibrate(boolean vibrate) {
	}

	public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
	}

	public void setYearRange(int minYear, int maxYear) {
		getArguments().putInt("min_year", minYear);
		getArguments().putInt("max_year", maxYear);
	}

	/** @param firstDayOfWeek Calendar.SUNDAY .. Calendar.SATURDAY */
	public void setFirstDayOfWeek(int firstDayOfWeek) {
		getArguments().putInt("first_day_of_week", firstDayOfWeek);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, args.getInt("year"), args.getInt("month"),
				args.getInt("day"));
		DatePicker picker = dialog.getDatePicker();
		if (args.containsKey("min_year")) {
			picker.setMinDate(new GregorianCalendar(args.getInt("min_year"), 0, 1).getTimeInMillis());
			picker.setMaxDate(new GregorianCalendar(args.getInt("max_year"), 11, 31).getTimeInMillis());
		}
		// Before Lollipop the platform picker cannot move its week start, so this stub keeps the
		// default there, while the library's own month grid honours it on every version.
		if (args.containsKey("first_day_of_week") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			picker.setFirstDayOfWeek(args.getInt("first_day_of_week"));
		}
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		OnDateSetListener listener = mListener;
		// After a recreation the listener is gone; the activity that showed the dialog is asked instead.
		Activity activity = getActivity();
		if (listener == null && activity instanceof OnDateSetListener) {
			listener = (OnDateSetListener) activity;
		}
		if (listener != null) {
			listener.onDateSet(this, year, month, day);
		}
	}
}
