/*
 * Runs the mini-month and month widgets end to end on the home screen that WidgetHost plays. Each
 * test adds events to the calendar provider and writes a preference that pins the month the widget
 * shows. createWidget then runs the widget's services, and the assertions read the views the host
 * applied. Taps go through click, which runs the services again, so every assertion sees the
 * redrawn widget. Cell ids read row then column, so MiniDate23 and widget_mini_datalayout23 are
 * row 2, column 3. The preferences are cleared before every test, so each test starts from a fresh
 * install.
 */
package com.obrevio.calenmob.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevio.calenmob.activity.MainActivity;
import com.obrevio.calenmob.activity.WidgetSettingMiniActivity;
import com.obrevio.calenmob.activity.WidgetSettingMonthActivity;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmobfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * The mini-month and month widgets on the home screen, shown at March 2024 (weeks from Sunday: the grid
 * starts on 25 Feb, so 5 March is row 2, column 3).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class MonthWidgetsTest extends WidgetHost {

	/**
	 * Counts the child views of one container in the widget as the host last applied it; 0 means
	 * the cell drew no chips or dots.
	 */
	private int count(int widgetId, int containerId) {
		return ((ViewGroup) host.getViewFor(widgetId).findViewById(containerId)).getChildCount();
	}

	/** Opens the day a cell's tap asks for: MainActivity shows its month. */
	private void openTappedDay(int widgetId, int cellId, int y, int m, int d) throws Exception {
		// click also runs the services, so the activity the tap started is already recorded when
		// the next line reads it.
		click(widgetId, cellId);
		Intent tap = shadowOf(app).getNextStartedActivity();
		GregorianCalendar day = (GregorianCalendar) tap.getSerializableExtra("dayGre");
		// Packs the date as year*10000 + month*100 + day with a zero-based month, so 5 March 2024
		// compares as 20240205.
		assertEquals(y * 10000 + m * 100 + d, day.get(GregorianCalendar.YEAR) * 10000
				+ day.get(GregorianCalendar.MONTH) * 100 + day.get(GregorianCalendar.DATE));
		// Starts MainActivity with the very intent the tap produced, then checks that its title is
		// the text getMain2Show builds for that day.
		assertEquals(FormatDateTime2Show.getMain2Show(app, day, 1),
				Robolectric.buildActivity(MainActivity.class, tap).setup().get().getTitle().toString());
	}

	/**
	 * Draws a widget's events again while another data thread of its service starts: when the handler
	 * reads the home zone, a data thread given no dates runs, which takes just a thread's first step on
	 * the shared map. Returns how many chips the cell's container then holds.
	 */
	private int redrawWhileAnotherLoadStarts(int widgetId, Class<?> service, int containerId) {
		// The loop never stops early, so when mServices holds several instances of the class, the
		// last one wins.
		Object target = null;
		for (Object running : mServices) {
			target = service.isInstance(running) ? running : target;
		}
		final Object theService = target;
		// The real preferences are kept so the proxy can hand every call on to them, and so they
		// can be put back afterwards.
		final SharedPreferences real = ReflectionHelpers.getField(theService, "sp");
		ReflectionHelpers.setField(theService, "sp", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SharedPreferences.class}, (proxy, method, args) -> {
					// args is null for calls without arguments such as edit(), hence the check.
					// Only a read whose first argument is the home-zone key starts the extra
					// thread.
					if (args != null && "preferences_home_tz".equals(args[0])) {
						// Builds the service's HandlerData thread by reflection, with the outer
						// service as the first constructor argument and an empty list as the
						// second.
						Thread other = (Thread) ReflectionHelpers.callConstructor(Class.forName(service.getName() + "$HandlerData"),
								ClassParameter.from(service, theService), ClassParameter.from(ArrayList.class, new ArrayList<Object>()));
						other.start();
						// join makes the other thread finish before the read returns, so its step
						// always lands inside this redraw, whatever the scheduling.
						other.join();
					}
					return method.invoke(real, args);
				}));
		// Calls the handler directly on the test thread, so the redraw, with the extra thread
		// inside it, has finished when this line returns.
		ReflectionHelpers.<Handler>getField(theService, "mHandler").handleMessage(Message.obtain(null, 1));
		// Puts the real preferences back, so later runServices calls start no further threads.
		ReflectionHelpers.setField(theService, "sp", real);
		return count(widgetId, containerId);
	}

	/** Saves theme "1" (dark) on a widget's settings screen. */
	private void saveDarkTheme(Class<? extends Activity> settings, String key, int widgetId) throws Exception {
		// settings() opens the screen with ACTION_APPWIDGET_CONFIGURE and the widget id, as the
		// host does.
		Activity activity = settings(settings, widgetId).get();
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.MainContainer);
		((ListPreference) fragment.findPreference(key)).setValue("1");
		activity.findViewById(R.id.save_btn).performClick();
		// Saving must end the screen with RESULT_OK and the same widget id, which is what a host
		// needs to accept the configuration.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Runs whatever services the save started, so the redraw in the new theme is applied
		// before the caller checks colours.
		runServices();
	}

	@Test
	public void miniMonthShowsChipsMovesAndOpensTheDay() throws Exception {
		// Months are zero-based in at(), so 2 is March: the event runs on 5 March 2024, 10:00 to
		// 11:00 in New York.
		addEvent("Dentist", at(2024, 2, 5, 10, 0), at(2024, 2, 5, 11, 0), 0);
		// Written before the widget exists, so its first draw already shows March 2024 (15 March,
		// noon).
		sp.edit().putLong("widget_mini_time", at(2024, 2, 15, 12, 0)).commit();
		int id = createWidget(ProviderMini.class, R.layout.widget_mini);

		// The mini widget shows the year in its day-of-week field.
		assertEquals("2024", text(id, R.id.WidgetDayOfWeek));
		assertEquals(MonthHelper.getMonth2Show_all(app, 2), text(id, R.id.WidgetDate));
		// 1 March 2024 is a Friday, so a grid that starts on Sunday begins five days earlier, on
		// 25 February.
		assertEquals("25", text(id, R.id.MiniDate11));
		assertEquals("5", text(id, R.id.MiniDate23));
		// March needs six rows, because row 6 starts on Sunday 31 March.
		assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.MiniLayout6).getVisibility());
		ViewGroup chips = (ViewGroup) host.getViewFor(id).findViewById(R.id.widget_mini_datalayout23);
		assertEquals(1, chips.getChildCount());
		assertEquals("Dentist", text(chips, R.id.WeekAgendaEventTitle));
		// 6 March, the next cell, has no event and so no chips.
		assertEquals(0, count(id, R.id.widget_mini_datalayout24));
		// A second mini widget's data thread starting while these chips are drawn leaves them all
		assertEquals(1, redrawWhileAnotherLoadStarts(id, ServiceMini.class, R.id.widget_mini_datalayout23));

		openTappedDay(id, R.id.widget_mini_container23, 2024, 2, 5);

		// April 2024 starts on a Monday and needs five rows
		click(id, R.id.NextDay_imbtn);
		assertEquals(MonthHelper.getMonth2Show_all(app, 3), text(id, R.id.WidgetDate));
		// April's grid starts on Sunday 31 March, which puts 1 April in the second column.
		assertEquals("31", text(id, R.id.MiniDate11));
		assertEquals("1", text(id, R.id.MiniDate12));
		// Thirty days starting on a Monday fill five rows, ending Saturday 4 May, so the sixth row
		// is hidden.
		assertEquals(View.GONE, host.getViewFor(id).findViewById(R.id.MiniLayout6).getVisibility());
		// Row 2, column 3 is now 9 April, which has no event.
		assertEquals(0, count(id, R.id.widget_mini_datalayout23));
		// Two steps back from April land on February (month 1).
		click(id, R.id.PreDay_imbtn);
		click(id, R.id.PreDay_imbtn);
		assertEquals(MonthHelper.getMonth2Show_all(app, 1), text(id, R.id.WidgetDate));

		saveDarkTheme(WidgetSettingMiniActivity.class, "preferences_widget_theme_mini", id);
		// Theme "1" turns both the month title and the weekday header white.
		assertEquals(Color.WHITE, ((TextView) host.getViewFor(id).findViewById(R.id.WidgetDate)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) host.getViewFor(id).findViewById(R.id.column0)).getCurrentTextColor());
	}

	@Test
	public void monthShowsDotsFourToARowMovesAndOpensTheDay() throws Exception {
		// Adds five one-hour events on 5 March, from 8:00 to 13:00, which is one more than a row
		// of dots holds.
		for (int i = 0; i < 5; i++) {
			addEvent("E" + i, at(2024, 2, 5, 8 + i, 0), at(2024, 2, 5, 9 + i, 0), 0);
		}
		sp.edit().putLong("widget_month_time", at(2024, 2, 15, 12, 0)).commit();
		int id = createWidget(ProviderMonth.class, R.layout.widget_month);

		assertEquals(MonthHelper.getMonth2Show_all(app, 2), text(id, R.id.WidgetDate));
		assertEquals("5", text(id, R.id.MiniDate23));
		// Four dots fill the cell's first row, and the fifth goes to the second row,
		// datalayout23_1.
		assertEquals(4, count(id, R.id.widget_mini_datalayout23));
		assertEquals(1, count(id, R.id.widget_mini_datalayout23_1));
		assertEquals(0, count(id, R.id.widget_mini_datalayout22));
		// So does a second month widget's data thread
		assertEquals(4, redrawWhileAnotherLoadStarts(id, ServiceMonth.class, R.id.widget_mini_datalayout23));
		// A new event shows at once, on its day in the phone's zone (10 March, 21:00 in New York is the 11th in GMT).
		addEvent("Late", at(2024, 2, 10, 21, 0), at(2024, 2, 10, 22, 0), 0);
		// Idling the main looper delivers the PROVIDER_CHANGED that the insert posted to the
		// receivers registered in setUpHost. runServices then runs any service those receivers
		// started.
		runServices();
		// Row 3 begins on Sunday 10 March, so cell 31 is the 10th and cell 32 is the 11th.
		assertEquals(1, count(id, R.id.widget_mini_datalayout31));
		assertEquals(0, count(id, R.id.widget_mini_datalayout32));

		openTappedDay(id, R.id.widget_mini_container23, 2024, 2, 5);

		click(id, R.id.NextDay_imbtn);
		assertEquals(MonthHelper.getMonth2Show_all(app, 3), text(id, R.id.WidgetDate));
		// April's cell 23 is 9 April, which has no dots.
		assertEquals(0, count(id, R.id.widget_mini_datalayout23));
		// The title goes back to the current month
		click(id, R.id.Widget_Title_Layout);
		// Compared with today's month in the device zone, so this line holds on whatever date the
		// test runs.
		assertEquals(MonthHelper.getMonth2Show_all(app, new GregorianCalendar().get(GregorianCalendar.MONTH)),
				text(id, R.id.WidgetDate));

		saveDarkTheme(WidgetSettingMonthActivity.class, "preferences_widget_theme_month", id);
		// After the dark theme, the day numbers are white as well.
		assertEquals(Color.WHITE, ((TextView) host.getViewFor(id).findViewById(R.id.MiniDate11)).getCurrentTextColor());
	}
}
