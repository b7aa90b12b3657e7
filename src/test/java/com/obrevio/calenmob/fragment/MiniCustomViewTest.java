/*
 * Checks the mini-month and custom pages with PageTestSupport helpers that insert events, open a
 * view from the main menu and find views by id name or by text. Dates come from today(0, 10) and
 * are stepped back to a Monday by weekOf, so each event lands in a known grid row. The fixed
 * w360dp-h640dp-xhdpi screen makes cell widths stable enough to compare bar widths and positions
 * in pixels. Drops are checked through the stored row of the moved event.
 */
package com.obrevio.calenmob.fragment;

import static com.obrevio.calenmob.fragment.PageTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.calenmob.view.TextViewBorder;
import com.obrevio.calenmobfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Mini-month and custom pages: bars across days, the "+N" list, drop on another day, N days or N weeks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MiniCustomViewTest {

	@Before
	public void setUp() {
		PageTestSupport.setUp();
	}

	/** The day-number cells of the grid, in day order. */
	private static ArrayList<TextView> cells(View page, int rows) {
		ArrayList<TextView> out = new ArrayList<TextView>();
		// Rows are mini_container1 onward and cells MiniDate1 to MiniDate7, so a day's list index
		// is its row times 7 plus its column.
		for (int r = 1; r <= rows; r++) {
			View row = find(page, "mini_container" + r);
			for (int c = 1; c <= 7; c++) {
				out.add((TextView) find(row, "MiniDate" + c));
			}
		}
		return out;
	}

	/** The first day of the home-zone week (from Monday) holding the day'th of this month. */
	private static GregorianCalendar weekOf(int day) {
		GregorianCalendar gc = today(0, 10);
		gc.set(Calendar.DAY_OF_MONTH, day);
		// Steps back to Monday: if the 10th is a Thursday, the result is the 7th.
		while (gc.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			gc.add(Calendar.DAY_OF_MONTH, -1);
		}
		return gc;
	}

	@Test
	public void miniMonthDrawsOneBarAcrossTheDaysOfAMultiDayEvent() throws Exception {
		GregorianCalendar monday = weekOf(10);
		// Trip runs Monday to Wednesday, three cells in one row.
		insertEvent("Trip", utcDay(monday), utcDay(monday) + 3 * DAY, true);
		// from two days before the grid to its second day: the first row shows its Monday and Tuesday
		insertEvent("Fair", utcDay(weekOf(1)) - 2 * DAY, utcDay(weekOf(1)) + 2 * DAY, true);
		View page = page(open(R.id.menu_mini), MiniMonthSubFragment.class);
		ArrayList<TextViewBorder> bars = views(page, "Trip");
		assertEquals(1, bars.size());
		int w = find(page, "MiniDate1").getWidth();
		// A bar over k cells is k widths plus one pixel per cell boundary crossed: 3w + 2 for
		// Trip, and 2w + 1 for Fair, which is clipped to its two days inside the grid.
		assertEquals(3 * w + 2, bars.get(0).getLayoutParams().width);
		bars = views(page, "Fair");
		assertEquals(1, bars.size());
		assertEquals(2 * w + 1, bars.get(0).getLayoutParams().width);
	}

	@Test
	public void plusNListsTheBusyDaysEventsAndADropMovesAnEvent() throws Exception {
		GregorianCalendar day = weekOf(17);
		for (int i = 0; i < 8; i++) {
			// Eight half-hour tasks an hour apart on one day, enough to produce a +N entry in that
			// day's row.
			insertEvent("Task" + i, day.getTimeInMillis() + i * HOUR, day.getTimeInMillis() + i * HOUR + HOUR / 2, false);
		}
		GregorianCalendar other = weekOf(10);
		long id = insertEvent("Swim", other.getTimeInMillis(), other.getTimeInMillis() + HOUR, false);
		View page = page(open(R.id.menu_mini), MiniMonthSubFragment.class);

		TextView more = null;
		for (int r = 1; r <= 6; r++) {
			ViewGroup bars = (ViewGroup) find(page, "mini_container" + r).findViewById(R.id.WeekOfMini1);
			for (int i = 0; i < bars.getChildCount(); i++) {
				// Scans WeekOfMini1 in all six rows and keeps the last child whose text starts
				// with +.
				if (((TextView) bars.getChildAt(i)).getText().toString().startsWith("+")) {
					more = (TextView) bars.getChildAt(i);
				}
			}
		}
		assertNotNull(more);
		more.performClick();
		((android.app.Activity) more.getContext()).getFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's list holds all eight tasks of the day.
		assertEquals(8, findList(dialog.getWindow().getDecorView()).getAdapter().getCount());
		dialog.dismiss();

		// Swim goes from the Monday of the 10th's week (a day 4 to 10, in the first three rows) to the next day
		ArrayList<TextView> cells = cells(page, 3);
		int from = 0;
		// Scans for the cell showing Swim's day number; the cell after it is the next day.
		while (!cells.get(from).getText().toString().equals("" + other.get(Calendar.DAY_OF_MONTH))) {
			from++;
		}
		drag(views(page, "Swim").get(0), cells.get(from + 1), 5, 5);
		// Start and end both move by exactly one day, and the third stored field stays 0.
		assertArrayEquals(new long[] { other.getTimeInMillis() + DAY, other.getTimeInMillis() + DAY + HOUR, 0 }, row(id));
		ArrayList<TextViewBorder> bars = views(page, "Swim");
		assertEquals(1, bars.size());
		// The redrawn bar sits at the left edge of the target cell, within 2 pixels.
		assertEquals(cells.get(from + 1).getLeft(), bars.get(0).getX(), 2);
	}

	/** Drags title's event, its account type taken away, from the cell of day to the next cell of the page's first three rows. */
	private static void dragToNextDayWithoutAccount(View page, String title, GregorianCalendar day) throws Exception {
		ArrayList<TextView> cells = cells(page, 3);
		int from = 0;
		while (!cells.get(from).getText().toString().equals("" + day.get(Calendar.DAY_OF_MONTH))) {
			from++;
		}
		TextViewBorder tvb = views(page, title).get(0);
		// Clears the account type on the event behind the bar before dragging, so the drop has to
		// handle a null account type.
		eventOf(tvb).setAccount_type(null);
		drag(tvb, cells.get(from + 1), 5, 5);
	}

	@Test
	public void dropOfAnEventWithNoAccountTypeMovesIt() throws Exception {
		GregorianCalendar monday = weekOf(10);
		long id = insertEvent("Swim", monday.getTimeInMillis(), monday.getTimeInMillis() + HOUR, false);
		GregorianCalendar day = today(0, 10);
		long id2 = insertEvent("Run", day.getTimeInMillis(), day.getTimeInMillis() + HOUR, false);
		dragToNextDayWithoutAccount(page(open(R.id.menu_mini), MiniMonthSubFragment.class), "Swim", monday);
		assertArrayEquals(new long[] { monday.getTimeInMillis() + DAY, monday.getTimeInMillis() + DAY + HOUR, 0 }, row(id));

		// A custom view setting of 9 opens the mini grid page, where Run is dragged the same way.
		sp.edit().putString("preferences_custom_view", "9").commit();
		open(R.id.menu_custom);
		dragToNextDayWithoutAccount(CustomMiniFragment.registeredFragments.get(1500).getView(), "Run", day);
		assertArrayEquals(new long[] { day.getTimeInMillis() + DAY, day.getTimeInMillis() + DAY + HOUR, 0 }, row(id2));
	}

	private static ListView findList(View v) {
		// Depth-first search that returns the first ListView met in child order, or null.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void customViewShowsTheDaysOrWeeksOfTheSetting() throws Exception {
		insertEvent("Meet", today(0, 10).getTimeInMillis(), today(0, 11).getTimeInMillis(), false);
		// A setting of 3 gives a week page with three of hourday1 to hourday7 visible.
		sp.edit().putString("preferences_custom_view", "3").commit();
		open(R.id.menu_custom);
		View page = CustomWeekFragment.registeredFragments.get(1500).getView();
		int shown = 0;
		for (int i = 1; i <= 7; i++) {
			shown += find(page, "hourday" + i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(3, shown);
		assertEquals(1, views(page.findViewById(R.id.MyFrame), "Meet").size());

		// A setting of 9 gives a mini grid with three rows shown and the fourth gone.
		sp.edit().putString("preferences_custom_view", "9").commit();
		open(R.id.menu_custom);
		page = CustomMiniFragment.registeredFragments.get(1500).getView();
		assertEquals(View.VISIBLE, find(page, "mini_container3").getVisibility());
		assertEquals(View.GONE, find(page, "mini_container4").getVisibility());
		assertEquals(1, views(page, "Meet").size());
	}
}
