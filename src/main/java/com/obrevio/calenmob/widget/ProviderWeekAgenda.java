/*
 * Receives the week-agenda widget's broadcasts and redraws every such widget through
 * ServiceWeekAgenda, both on widget updates and on the calendar broadcasts handled in onReceive.
 */
package com.obrevio.calenmob.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The week-agenda widget's provider: ServiceWeekAgenda draws every week-agenda widget.
 */
public class ProviderWeekAgenda extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, ServiceWeekAgenda.class));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Dispatches the standard widget broadcasts, so updates reach onUpdate.
		super.onReceive(context, intent);
		// A calendar was shown or hidden in the calendar list, or the calendar data changed: redraw.
		if ("calen_visible".equals(intent.getAction()) || Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())) {
			context.startService(new Intent(context, ServiceWeekAgenda.class));
		}
	}
}
