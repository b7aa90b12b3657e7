/*
 * An app widget provider that builds the agenda widget's RemoteViews and binds its event list to
 * ServiceAgenda. performUpdate writes today's full date in the home time zone and applies the
 * theme and font preferences through setTheme. It then attaches the list adapter and click
 * templates, using ProviderDay's shared helpers for the preferences, the launch template and the
 * new-event and settings buttons. After every widget is updated it tells the lists to reload.
 * onReceive also redraws all agenda widgets when calendars are shown or hidden or the calendar
 * data changes.
 */
package com.obrevio.calenmob.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import com.obrevio.calenmob.activity.MainActivity;
import com.obrevio.calenmob.activity.WidgetSettingAgendaActivity;
import com.obrevio.calenmobfree.R;

import java.text.DateFormat;
import java.util.TimeZone;

/**
 * The agenda widget's provider: a header with today's date and the events of the coming days, listed
 * by ServiceAgenda. "show_event_for" (sent when the agenda settings are saved) redraws every agenda
 * widget.
 */
public class ProviderAgenda extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		performUpdate(context, appWidgetManager, appWidgetIds, null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// These three actions are handled here without calling super, so only the standard widget
		// broadcasts reach AppWidgetProvider's dispatch to onUpdate.
		if ("show_event_for".equals(intent.getAction()) || "calen_visible".equals(intent.getAction())
				|| Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Looks up every placed agenda widget, since the broadcast names none.
			performUpdate(context, appWidgetManager,
					appWidgetManager.getAppWidgetIds(new ComponentName(context, ProviderAgenda.class)), null);
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Redraws the given agenda widgets and makes their lists reload. changedEventIds is not used.
	 */
	public static void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
			long[] changedEventIds) {
		SharedPreferences sp = ProviderDay.getPrefs(context);
		long now = System.currentTimeMillis();
		DateFormat date = DateFormat.getDateInstance(DateFormat.FULL);
		date.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_agenda);
			views.setTextViewText(R.id.WidgetDate, date.format(now));
			setTheme(views, sp.getString("preferences_widget_theme_agenda", ""),
					sp.getString("preferences_widget_font_agenda", ""));

			Intent intent = new Intent(context, ServiceAgenda.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Intent equality ignores extras, so putting the whole intent, widget id included,
			// into the data keeps each widget's adapter intent distinct.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			views.setRemoteAdapter(R.id.events_list, intent);
			// The rows supply only fill-in intents; this template makes each tap open
			// MainActivity.
			views.setPendingIntentTemplate(R.id.events_list, ProviderDay.getLaunchTemplate(context));

			// The header opens the app at the moment the widget was drawn.
			views.setOnClickPendingIntent(R.id.header, PendingIntent.getActivity(context, 0,
					new Intent(Intent.ACTION_VIEW).setClass(context, MainActivity.class)
							.setData(Uri.parse("content://com.android.calendar/time/" + now)), 0));
			ProviderDay.setNewEventAndSetting(context, views, WidgetSettingAgendaActivity.class, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		// Needed because an unchanged adapter intent would not by itself make the list factory
		// fetch new events.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.events_list);
	}

	/**
	 * The header of the agenda and week-agenda widgets: theme "0".."3" (light, dark, alpha light,
	 * alpha dark) sets background, button art and title colour, font "0".."2" the title size; other
	 * values keep the layout's.
	 */
	static void setTheme(RemoteViews views, String theme, String font) {
		// Only a one-character value is looked up: "2" gives index 2 (alpha light), while "" or
		// "10" gives -1 and keeps the layout's art.
		int t = theme.length() == 1 ? "0123".indexOf(theme) : -1;
		if (t >= 0) {
			// Themes 1 and 3 are the dark ones; they get the light button art and a white title.
			boolean dark = t == 1 || t == 3;
			int[] bg = { R.drawable.widget_light, R.drawable.widget_dark, R.drawable.widget_alpha_light,
					R.drawable.widget_alpha_dark };
			views.setInt(R.id.WidgetBGLayout, "setBackgroundResource", bg[t]);
			views.setInt(R.id.NewEvent_imbtn, "setBackgroundResource",
					dark ? R.drawable.widget_add_light_bg : R.drawable.widget_add_dark_bg);
			views.setInt(R.id.Setting_imbtn, "setBackgroundResource",
					dark ? R.drawable.widget_setting_light_bg : R.drawable.widget_setting_dark_bg);
			views.setInt(R.id.WidgetSplit_imbtn, "setBackgroundResource",
					dark ? R.drawable.widget_split_dark : R.drawable.widget_split_light);
			views.setTextColor(R.id.WidgetDate, dark ? Color.WHITE : Color.BLACK);
		}
		// Runs even for an unknown theme, where false gives white button words.
		ProviderDay.setButtonWords(views, t == 1 || t == 3);
		int f = font.length() == 1 ? "012".indexOf(font) : -1;
		if (f >= 0) {
			// Font "0", "1" or "2" picks a title size of 13, 16 or 18.
			views.setFloat(R.id.WidgetDate, "setTextSize", new float[] { 13, 16, 18 }[f]);
		}
	}
}
