/*
 * Builds a single-choice dialog of region zone ids, each labelled with its offset at the event's
 * start, and reports the tapped id once. The dialog reads its time and current zone from the
 * fragment arguments. It fills the id and label lists in step, so a row index maps back to an id.
 * It then wraps the chosen id in a TimeZoneInfo for the listener and dismisses itself.
 */
package com.obrevio.calenmob.timezone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * A list of the region time zones with their GMT offsets at the event's start
 * ("bundle_event_start_time"); the zone of "bundle_event_time_zone" is checked. A pick goes to the
 * OnTimeZoneSetListener.
 */
public class TimeZonePickerDialog extends DialogFragment {
	public interface OnTimeZoneSetListener {
		void onTimeZoneSet(TimeZoneInfo tzi);
	}

	private OnTimeZoneSetListener mTimeZoneSetListener;

	public void setOnTimeZoneSetListener(OnTimeZoneSetListener l) {
		mTimeZoneSetListener = l;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A listener given through the setter is not kept in the arguments, so after the fragment
		// is recreated only this fallback to the hosting activity supplies one.
		if (mTimeZoneSetListener == null && getActivity() instanceof OnTimeZoneSetListener) {
			mTimeZoneSetListener = (OnTimeZoneSetListener) getActivity();
		}
		long time = getArguments().getLong("bundle_event_start_time", System.currentTimeMillis());
		String current = getArguments().getString("bundle_event_time_zone");
		final ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		int checked = -1;
		for (String id : TimeZone.getAvailableIDs()) {
			// Ids with no slash are left out, as are the Etc/ and SystemV/ families, so only
			// area/city style names remain.
			if (id.indexOf('/') < 0 || id.startsWith("Etc/") || id.startsWith("SystemV/")) {
				continue;
			}
			if (id.equals(current)) {
				// Taken before the add, so it equals the new row's index; it stays -1, leaving no
				// row checked, when the current zone is absent or filtered out.
				checked = ids.size();
			}
			ids.add(id);
			// Offset in whole minutes at the event's start, so any daylight saving in force at
			// that moment is included.
			int offset = TimeZone.getTimeZone(id).getOffset(time) / 60000;
			// Hours are always shown and minutes only when needed: -210 gives GMT-3:30 and 120
			// gives GMT+2; since -210 % 60 is -30, negative offsets still get their minutes.
			names.add(id.replace('_', ' ') + "  GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset) / 60
					+ (offset % 60 == 0 ? "" : String.format(":%02d", Math.abs(offset) % 60)));
		}
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.timezone_title)
				.setSingleChoiceItems(names.toArray(new String[names.size()]), checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mTimeZoneSetListener != null) {
							mTimeZoneSetListener.onTimeZoneSet(new TimeZoneInfo(ids.get(which)));
						}
						dismiss();
					}
				}).create();
	}
}
