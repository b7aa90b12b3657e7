/*
 * Checks the date rules behind the month and week grids, day counting across DST changes, the
 * 12/24-hour choice, all-day UTC conversion and the GMT offset labels of the time-zone picker.
 * Several tests change the process-wide default locale and zone, which the fields capture at
 * construction and restore after each test so later tests are not affected. The at helper builds
 * exact instants from a named zone's wall-clock time, so the expected values do not depend on the
 * machine's zone.
 */
package com.obrevio.calenmob.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.provider.Settings;

import com.obrevio.calenmob.DataObject.DOWeekTitle;
import com.obrevio.calenmob.timezone.TimeZonePickerUtils;

/**
 * The date rules the month/week grids, the day counts and the all-day conversions rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

	/**
	 * Captured when JUnit creates the test instance, before any test changes the defaults.
	 */
	private final Locale mLocale = Locale.getDefault();
	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restore() {
		Locale.setDefault(mLocale);
		TimeZone.setDefault(mZone);
	}

	/**
	 * Millis of a wall-clock minute in the named zone; clear() drops the current time's seconds
	 * and milliseconds, and m is zero-based as in Calendar.
	 */
	private static long at(String tz, int y, int m, int d, int h, int min) {
		GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone(tz));
		g.clear();
		g.set(y, m, d, h, min);
		return g.getTimeInMillis();
	}

	@Test
	public void monthGridWeekdaysAreSundayZeroAndMonthsZeroBased() {
		// The weekday answers below must hold even with the default zone far east of UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
		// getDaysOfMonth takes a leap flag and a zero-based month, so February gives 29 or 28.
		assertEquals(29, CalenDateHelper.getDaysOfMonth(true, Calendar.FEBRUARY));
		assertEquals(28, CalenDateHelper.getDaysOfMonth(false, Calendar.FEBRUARY));
		assertEquals(30, CalenDateHelper.getDaysOfMonth(false, Calendar.SEPTEMBER));
		// 1 Sep 2024 is a Sunday, 30 Sep a Monday, 29 Feb 2024 a Thursday
		assertEquals(0, CalenDateHelper.getWeekdayOfMonth1(2024, Calendar.SEPTEMBER));
		// Weekdays count from Sunday as 0: getWeekdayOfMonth1 gives that of day 1,
		// getWeekdayOfMonth2 that of any given day.
		assertEquals(1, CalenDateHelper.getWeekdayOfMonth2(2024, Calendar.SEPTEMBER, 30));
		assertEquals(4, CalenDateHelper.getWeekdayOfMonth2(2024, Calendar.FEBRUARY, 29));
		assertEquals(6, CalenDateHelper.getWeekdayOfMonth1(2025, Calendar.FEBRUARY));
	}

	@Test
	public void weekStartsValuesGiveFirstDayAndWeekendColumns() {
		Context c = RuntimeEnvironment.getApplication();
		Locale.setDefault(Locale.US);
		// An empty value follows the locale, Sunday in the US and Monday in France, while a named
		// day overrides the locale.
		assertEquals(Calendar.SUNDAY, WeekHelper.getFirstDayOfWeek2Compute(""));
		assertEquals(Calendar.MONDAY, WeekHelper.getFirstDayOfWeek2Compute("Monday"));
		assertEquals(Calendar.SATURDAY, WeekHelper.getFirstDayOfWeek2Compute("Saturday"));
		Locale.setDefault(Locale.FRANCE);
		assertEquals(Calendar.MONDAY, WeekHelper.getFirstDayOfWeek2Compute(""));
		assertEquals(Calendar.SUNDAY, WeekHelper.getFirstDayOfWeek2Compute("Sunday"));

		Locale.setDefault(Locale.US);
		DOWeekTitle mon = WeekHelper.getFirstDayOfWeek2Show(c, "Monday");
		// The title holds seven short names starting at the chosen first day.
		assertEquals(7, mon.getText().length);
		assertEquals("Mon", mon.getText()[0]);
		assertEquals("Sun", mon.getText()[6]);
		// Weekend positions are columns: a Monday start puts Saturday at 5 and Sunday at 6, a
		// Saturday start at 0 and 1, a Sunday start at 6 and 0.
		assertEquals(5, mon.getSatPosition());
		assertEquals(6, mon.getSunPosition());
		DOWeekTitle sat = WeekHelper.getFirstDayOfWeek2Show(c, "Saturday");
		assertEquals(0, sat.getSatPosition());
		assertEquals(1, sat.getSunPosition());
		DOWeekTitle sun = WeekHelper.getFirstDayOfWeek2Show(c, "");
		assertEquals("Sun", sun.getText()[0]);
		assertEquals(6, sun.getSatPosition());
		assertEquals(0, sun.getSunPosition());
	}

	@Test
	public void dayOffsetCountsDatesInTheHomeZoneAcrossDst() {
		Context c = RuntimeEnvironment.getApplication();
		// Sets the home zone in the app's default preferences, while the default zone is Tokyo, so
		// the day offset must come from the home zone.
		c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).edit()
				.putString("preferences_home_tz", "America/New_York").commit();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		String ny = "America/New_York";
		// 3 Nov 2024: the clocks go back, the day has 25 hours
		assertEquals(0, MonthHelper.getDayOffest(at(ny, 2024, 10, 3, 0, 30), at(ny, 2024, 10, 3, 23, 30)));
		// Only an hour apart, but across midnight, so 1.
		assertEquals(1, MonthHelper.getDayOffest(at(ny, 2024, 10, 2, 23, 30), at(ny, 2024, 10, 3, 0, 30)));
		// 10 Mar 2024: the clocks go forward, the day has 23 hours
		assertEquals(0, MonthHelper.getDayOffest(at(ny, 2024, 2, 10, 0, 0), at(ny, 2024, 2, 10, 23, 59)));
		// From 23:00 on the 9th to midnight on the 11th is 24 hours because the 10th has 23, yet
		// two dates pass, so 2.
		assertEquals(2, MonthHelper.getDayOffest(at(ny, 2024, 2, 9, 23, 0), at(ny, 2024, 2, 11, 0, 0)));
	}

	@Test
	public void dayCountsOfDatesAreWholeAcrossSpringForward() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// 10 Mar 2024: the clocks go forward; the 9th at 18:00 to the 12th at 09:00 is 3 days
		GregorianCalendar begin = new GregorianCalendar(2024, 2, 9, 18, 0);
		// Elapsed time is 62 hours, 6 + 23 + 24 + 9, which divided by 24 gives 2; counting dates
		// gives 3.
		assertEquals(3, FormatDateTime2Show.getDaySub(begin, new GregorianCalendar(2024, 2, 12, 9, 0)));
		// 1 Jul 2024, in summer time, is day 19905 after 1 Jan 1970
		assertEquals(19905, FormatDateTime2Show.getDayOffest(new GregorianCalendar(2024, 6, 1, 12, 0)));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void noTimeSettingFollowsTheLocalesTwentyFourHours() {
		Context c = RuntimeEnvironment.getApplication();
		assertNull(Settings.System.getString(c.getContentResolver(), Settings.System.TIME_12_24));
		// The German locale has no setting stored, so both helpers give their 24-hour answers.
		assertEquals(1, DateFormatHelper.findTimeFormatBySettings(c));
		assertFalse(FormatDateTime2Show.getTime12_24(c));
	}

	@Test
	public void allDayUtcMidnightMovesToTheSameDateInTheZone() {
		long utc = at("UTC", 2024, 2, 10, 0, 0);
		assertEquals(at("America/New_York", 2024, 2, 10, 0, 0),
				Utils.convertAlldayUtcToLocal(null, utc, "America/New_York"));
		assertEquals(at("Asia/Tokyo", 2024, 2, 10, 0, 0), Utils.convertAlldayUtcToLocal(null, utc, "Asia/Tokyo"));
		// Tokyo midnight is 9 hours before UTC midnight, and the inverse conversion restores the
		// UTC value.
		assertEquals(utc, Utils.convertAlldayLocalToUTC(null, at("Asia/Tokyo", 2024, 2, 10, 0, 0), "Asia/Tokyo"));
	}

	@Test
	public void gmtNameKeepsOnlyTheOffsetAfterGmtAndAuthorityMatchesManifest() {
		Context c = RuntimeEnvironment.getApplication();
		TimeZonePickerUtils u = new TimeZonePickerUtils(c);
		// A summer instant, so New York shows its daylight offset, -4:00.
		long summer = at("UTC", 2024, 6, 1, 12, 0);
		String[][] cases = { { "Asia/Kolkata", "+5:30" }, { "America/New_York", "-4:00" }, { "", "+0:00" },
				{ "Etc/GMT+5", "-5:00" } };
		for (String[] k : cases) {
			String s = u.getGmtDisplayName(c, k[0], summer, false).toString();
			// The zone id is the failure message, and only the text after "GMT" is compared.
			assertEquals(k[0], k[1], s.substring(s.indexOf("GMT") + 3));
		}
		// The search authority must resolve to a content provider declared in the manifest.
		assertNotNull(c.getPackageManager().resolveContentProvider(Utils.getSearchAuthority(c), 0));
	}
}
