/*
 * Makes a provider-wide updateAppWidget reach every widget the test host created for that
 * provider.
 */
package com.obrevio.calenmob.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget host, plus what the system does for updateAppWidget(ComponentName, views):
 * every widget of that provider gets the views.
 */
@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Updates each id of that provider through the per-id overload; when the provider has no
		// widgets, the array is empty and nothing changes.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
