/*
 * Builds the agenda widget's preference screen from its XML resource when the fragment is created;
 * PreferenceFragment itself writes each value as the user changes it.
 */
package com.obrevio.calenmob.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.obrevio.calenmobfree.R;

/**
 * Settings of the agenda widget, stored in the app's default preferences where the widget reads them.
 */
public class WidgetSettingAgendaFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.widget_setting_agenda);
	}
}
