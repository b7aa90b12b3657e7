// Stand-in for the time picker dialog of the "datetimepicker" library
// (com.sleepbot.datetimepicker.time.GoogleTimePickerDialog). A support-library DialogFragment that
// hands on to the platform's TimePickerDialog and on OK reports the picked time to its listener,
// together with the flag it was created with.
package com.sleepbot.datetimepicker.time;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TimePicker;

public class GoogleTimePickerDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public interface OnTimeSetListener {
		void onTimeSet(int flag, RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener mListener;

	/** Needed to recreate the fragment; use {@link #newInstance}. */
	public GoogleTimePickerDialog() {
	}

	/**
	 * The vibrate argument is dropped, while the library's dialog keeps it for haptic feedback.
	 */
	public static GoogleTimePickerDialog newInstance(int flag, OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24Hour, boolean vibrate) {
		GoogleTimePickerDialog dialog = new GoogleTimePickerDialog();
		dialog.mListener = listener;
		Bundle args = new Bundle();
		args.putInt("flag", flag);
		args.putInt("hour_of_day", hourOfDay);
		args.putInt("minute", minute);
		args.putBoolean("is_24_hour", is24Hour);
		dialog.setArguments(args);
		return dialog;
	}

	// The platform picker has no vibration to switch and always confirms with OK: these change nothing.
	public void setVibrate(boolean vibrate) {
	}

	public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new TimePickerDialog(getActivity(), this, args.getInt("hour_of_day"), args.getInt("minute"),
				args.getBoolean("is_24_hour"));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		OnTimeSetListener listener = mListener;
		// After a recreation the listener is gone; the activity that showed the dialog is asked instead.
		FragmentActivity activity = getActivity();
		if (listener == null && activity instanceof OnTimeSetListener) {
			listener = (OnTimeSetListener) activity;
		}
		if (listener != null) {
			// The view is always null here, where the library passes its own clock-face layout.
			listener.onTimeSet(getArguments().getInt("flag"), null, hourOfDay, minute);
		}
	}
}
