/*
 * Shows the notification settings screen and keeps its summaries in line with the default shared
 * preferences. onCreate loads the preference XML; each onResume runs initView, which registers
 * this fragment as change listener, mirrors the show checkbox into the
 * "preferences_is_notification" key and fills in the tone and snooze summaries, while onPause
 * unregisters it. Between those calls onSharedPreferenceChanged refreshes a summary whenever the
 * tone or snooze key changes. initView needs mActivity, so onAttach must have run before the first
 * resume.
 */
package com.obrevio.calenmob.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import com.obrevio.calenmobfree.R;

public class SetNotificationInfoFragment extends PreferenceFragment implements

SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_notification_info);

	}

	private CheckBoxPreference preferences_notification_show;
	private RingtonePreference preferences_notification_tone;
	private ListPreference preferences_notification_snooze;
	/**
	 * Kept from the first onAttach only; later attaches leave it unchanged.
	 */
	private Activity mActivity;
	private SharedPreferences prefs;

	@Override
	public void onResume() {
		super.onResume();

		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// initView registers the listener again on the next resume.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	private void initView() {
		// Fetched again on each resume; onPause relies on this field to unregister the same
		// listener it registered.
		prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		prefs.registerOnSharedPreferenceChangeListener(this);

		preferences_notification_show = (CheckBoxPreference) findPreference("preferences_notification_show");
		// The checkbox state comes from a separate key rather than its own preference key, and
		// defaults to unchecked when that key is absent.
		boolean isChecked = prefs.getBoolean("preferences_is_notification",
				false);
		preferences_notification_show.setChecked(isChecked);
		preferences_notification_show
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// newValue carries the new checked state; parsing its string form gives
						// true only for "true", ignoring case, and false for anything else.
						boolean flag = Boolean.parseBoolean(newValue
								.toString());
						SharedPreferences.Editor e = prefs.edit();
						e.putBoolean("preferences_is_notification", flag);
						// Returning true lets the checkbox store the change under its own key as
						// well.
						e.commit();
						return true;
					}
				});

		preferences_notification_tone = (RingtonePreference) findPreference("preferences_notification_tone");
		// An empty tone string means the system default. If no ringtone answers the tone, or its
		// title is null or empty, the summary set in the preference XML stays.
		if (prefs.getString("preferences_notification_tone", "").equals("")) {
			preferences_notification_tone.setSummary("System Default");
		} else if (RingtoneManager
				.getRingtone(
						mActivity,
						Uri.parse(prefs.getString(
								"preferences_notification_tone", ""))) != null
				&& RingtoneManager
				.getRingtone(
						mActivity,
						Uri.parse(prefs.getString(
								"preferences_notification_tone", "")))
				.getTitle(mActivity) != null
				&& !RingtoneManager
						.getRingtone(
								mActivity,
								Uri.parse(prefs.getString(
										"preferences_notification_tone", "")))
						.getTitle(mActivity).equals("")) {
			preferences_notification_tone.setSummary(RingtoneManager
					.getRingtone(
							mActivity,
							Uri.parse(prefs.getString(
									"preferences_notification_tone", "")))
					.getTitle(mActivity));
		}

		preferences_notification_snooze = (ListPreference) findPreference("preferences_notification_snooze");
		// Here the snooze summary shows the raw stored value, or "System Default" when nothing is
		// stored.
		if (prefs.getString("preferences_notification_snooze", "").equals("")) {
			preferences_notification_snooze.setSummary("System Default");
		} else {
			preferences_notification_snooze.setSummary(prefs.getString(
					"preferences_notification_snooze", ""));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mActivity == null) {
			mActivity = activity;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// An empty tone now reads "none", unlike the "System Default" initView shows; a tone that
		// yields no ringtone or no usable title leaves the previous summary in place.
		if (key.equals("preferences_notification_tone")) {

			if (prefs.getString("preferences_notification_tone", "").equals("")) {
				preferences_notification_tone.setSummary("none");
			} else if (RingtoneManager
					.getRingtone(
							mActivity,
							Uri.parse(prefs
									.getString(
											"preferences_notification_tone",
											""))) != null
					&& RingtoneManager
					.getRingtone(
							mActivity,
							Uri.parse(prefs
									.getString(
											"preferences_notification_tone",
											"")))
					.getTitle(mActivity) != null
					&& !RingtoneManager
							.getRingtone(
									mActivity,
									Uri.parse(prefs.getString(
											"preferences_notification_tone", "")))
							.getTitle(mActivity).equals("")) {
				preferences_notification_tone.setSummary(RingtoneManager
						.getRingtone(
								mActivity,
								Uri.parse(prefs.getString(
										"preferences_notification_tone", "")))
						.getTitle(mActivity));
			}
		}
		// On change, the summary is the display entry the list holds for its current value, rather
		// than the raw stored value that initView shows.
		if (key.equals("preferences_notification_snooze")) {

			if (prefs.getString("preferences_notification_snooze", "").equals(
					"")) {
				preferences_notification_snooze.setSummary("none");
			} else {

				preferences_notification_snooze
						.setSummary(preferences_notification_snooze.getEntry());
			}
		}
	}
}
