/*
 * Fills the dynamic list preferences when created: the calendar choices from two database queries,
 * the reminder labels from the XML minute values, and the hour ranges from the current start and
 * end. While resumed it listens to the whole preference file. Every key except its own flag marks
 * settings as changed, and then the theme, time zone and hour keys get their own follow-up. The
 * time zone is picked in a dialog whose callback writes the preference, so the listener handles it
 * like any other change.
 */
package com.obrevio.calenmob.fragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.impl.SettingInterface;
import com.obrevio.calenmob.timezone.TimeZoneInfo;
import com.obrevio.calenmob.timezone.TimeZonePickerDialog;
import com.obrevio.calenmob.timezone.TimeZonePickerUtils;
import com.obrevio.calenmob.utils.CalenDataBaseHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmobfree.R;

/**
 * The settings list of SettingActivity. Any change sets "is_setting_change", which SettingActivity
 * reports as result 3; a theme change rebuilds the screen, a home time zone change refreshes
 * MyApplication.RAW. "Notifications" opens SetNotificationInfoFragment in its place.
 */
public class SettingFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,
		TimeZonePickerDialog.OnTimeZoneSetListener {

	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_setting);
		sp = getPreferenceManager().getSharedPreferences();

		// The calendars new events may go to: synced writable Google ones, then local ones.
		ArrayList<DOCalendar> list = new ArrayList<DOCalendar>();
		CalenDataBaseHelper helper = new CalenDataBaseHelper();
		// A null from either query is skipped, so the list holds whichever kind returned
		// calendars.
		if (helper.getCanModifySyncedGoogleCalens(getActivity()) != null) {
			list.addAll(helper.getCanModifySyncedGoogleCalens(getActivity()));
		}
		if (helper.getAllLocalCalens(getActivity()) != null) {
			list.addAll(helper.getAllLocalCalens(getActivity()));
		}
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		for (DOCalendar d : list) {
			// Only calendars at access level 500 or above are offered, the same threshold the
			// event dialog uses for Edit and Delete.
			if (d.getCalendar_access_level() >= 500) {
				names.add(d.getCalendar_displayName());
				// Entry values are calendar ids as strings, in list order, with Google calendars
				// before local ones.
				ids.add("" + d.get_id());
			}
		}
		ListPreference calendar = (ListPreference) findPreference("preferences_default_calendar");
		calendar.setEntries(names.toArray(new String[names.size()]));
		calendar.setEntryValues(ids.toArray(new String[ids.size()]));

		ListPreference reminder = (ListPreference) findPreference("preferences_default_reminder");
		// The entry values come from the XML and each is parsed as minutes, so every value must be
		// an integer string.
		CharSequence[] minutes = reminder.getEntryValues();
		String[] labels = new String[minutes.length];
		for (int i = 0; i < minutes.length; i++) {
			DOReminder r = new DOReminder();
			r.setMinutes(Integer.parseInt(minutes[i].toString()));
			labels[i] = EditEventHelper.getReminder2Show(r);
		}
		reminder.setEntries(labels);

		setHours();
		setTimeZoneSummary();
		findPreference("preferences_home_tz").setOnPreferenceClickListener(this);
		findPreference("preferences_notification").setOnPreferenceClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, paired with the unregister in onPause, so changes made
		// elsewhere in the meantime do not reach this fragment.
		sp.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		sp.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * The day starts before it ends: starts offers 0..end-1, ends offers start+1..24.
	 */
	private void setHours() {
		int start = Integer.parseInt(sp.getString("preferences_day_starts", "0"));
		int end = Integer.parseInt(sp.getString("preferences_day_ends", "24"));
		// For example, with start 8 and end 20, starts offers 0 to 19 and ends offers 9 to 24.
		setHours((ListPreference) findPreference("preferences_day_starts"), 0, end - 1);
		setHours((ListPreference) findPreference("preferences_day_ends"), start + 1, 24);
	}

	private void setHours(ListPreference p, int from, int to) {
		// Both arrays hold to - from + 1 entries; for example, from 9 to 24 gives 16 entries.
		String[] labels = new String[to - from + 1];
		String[] values = new String[to - from + 1];
		for (int h = from; h <= to; h++) {
			// Locale.US keeps ASCII digits with a leading zero, for example "09:00" for 9.
			labels[h - from] = String.format(Locale.US, "%02d:00", h);
			values[h - from] = "" + h;
		}
		p.setEntries(labels);
		p.setEntryValues(values);
	}

	private void setTimeZoneSummary() {
		findPreference("preferences_home_tz").setSummary(new TimeZonePickerUtils(getActivity()).getGmtDisplayName(
				getActivity(), sp.getString("preferences_home_tz", ""), System.currentTimeMillis(), false));
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only these two preferences get this listener, so any other key is the notification
		// entry.
		if (preference.getKey().equals("preferences_home_tz")) {
			Bundle b = new Bundle();
			b.putLong("bundle_event_start_time", System.currentTimeMillis());
			b.putString("bundle_event_time_zone", sp.getString("preferences_home_tz", ""));
			TimeZonePickerDialog tzpd = new TimeZonePickerDialog();
			tzpd.setArguments(b);
			tzpd.setOnTimeZoneSetListener(this);
			tzpd.show(getFragmentManager(), "TimeZonePickerDialog");
		} else {
			// Replaces the content container and adds the transaction to the back stack, so Back
			// returns to this list.
			getFragmentManager().beginTransaction().replace(R.id.content, new SetNotificationInfoFragment())
					.addToBackStack(null).commit();
		}
		return true;
	}

	@Override
	public void onTimeZoneSet(TimeZoneInfo tzi) {
		// The commit triggers onSharedPreferenceChanged, which updates RAW and the summary.
		sp.edit().putString("preferences_home_tz", tzi.mTzId).commit();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Skips the flag's own write, which would otherwise re-enter this listener; a null key has
		// nothing to match.
		if (key == null || key.equals("is_setting_change")) {
			return;
		}
		sharedPreferences.edit().putBoolean("is_setting_change", true).commit();
		if (key.equals("preferences_default_theme")) {
			((SettingInterface) getActivity()).ReCreateActivity();
		} else if (key.equals("preferences_home_tz")) {
			// Stores the raw offset of the new zone; getRawOffset ignores daylight saving.
			MyApplication.getInstance().RAW = TimeZone.getTimeZone(sharedPreferences.getString(key, "")).getRawOffset();
			setTimeZoneSummary();
		} else if (key.equals("preferences_day_starts") || key.equals("preferences_day_ends")) {
			// Both lists are rebuilt after either hour changes, so each one keeps to the bound set
			// by the other.
			setHours();
		}
	}
}
