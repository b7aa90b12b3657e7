/*
 * Turns a day's DOEvent list into positioned UIDOEvent rectangles, plus a map from group id to
 * column count, both held in a DODayData. The events are sorted and swept once to assign columns
 * and overlap groups. Each finished group goes to placeGroup, which sets its horizontal bounds and
 * its type. Vertical bounds come from the home time zone preference.
 */
package com.obrevio.calenmob.utils;

import android.content.SharedPreferences;
import android.graphics.Rect;

import com.obrevio.calenmob.DataObject.DODayData;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.UIDOEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Lays out one day's timed events in the hour grid: overlapping events share the column side by
 * side.
 */
public class EventDataDayHelper {

	/**
	 * Each event gets a rect in the day's frame: top = minutes since the home-zone midnight of its
	 * begin, height = its length (at least half an hour), both at hourHeight px per hour. Events
	 * that overlap, directly or through others, form a group; its id is set as the event's type
	 * and the map gives the group's number of side-by-side columns, each columnWidth / columns
	 * wide, starting at x. The day and week views are laid out alike. A null list gives an empty
	 * result.
	 */
	public static DODayData getUIDoevents(boolean isDayView, int x, ArrayList<DOEvent> events, int columnWidth,
			int hourHeight, SharedPreferences sp) {
		DODayData data = new DODayData();
		if (events == null || events.isEmpty()) {
			return data;
		}
		ArrayList<DOEvent> list = new ArrayList<DOEvent>(events);
		// Earlier begins come first; equal begins put the longer event first, so it takes the
		// leftmost column.
		Collections.sort(list, new Comparator<DOEvent>() {
			@Override
			public int compare(DOEvent a, DOEvent b) {
				int c = a.getBegin().compareTo(b.getBegin());
				return c != 0 ? c : b.getEnd().compareTo(a.getEnd());
			}
		});
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		long halfHour = 30 * 60 * 1000L;
		int type = 0;
		long groupEnd = Long.MIN_VALUE;
		// the drawn end of the last event in each column of the current group
		ArrayList<Long> columnEnds = new ArrayList<Long>();
		ArrayList<UIDOEvent> group = new ArrayList<UIDOEvent>();
		ArrayList<Integer> groupColumns = new ArrayList<Integer>();
		for (DOEvent d : list) {
			long begin = d.getBegin();
			// Short events are stretched to half an hour, and columns and groups compare this
			// stretched end, so a 10-minute event blocks 30 minutes of its column.
			long end = Math.max(d.getEnd(), begin + halfHour);
			// An event that starts at or after every drawn end so far closes the group; the
			// starting MIN_VALUE never triggers a flush because the group is still empty then.
			if (begin >= groupEnd && !group.isEmpty()) {
				placeGroup(data, group, groupColumns, columnEnds.size(), type, x, columnWidth);
				type++;
				columnEnds.clear();
			}
			int col = 0;
			// First fit: the leftmost column whose last event has ended by this begin is reused.
			// For example, 9:00-10:00, 9:30-11:00 and 10:00-10:30 take columns 0, 1 and 0, which
			// makes one group of two columns, each half of columnWidth wide.
			while (col < columnEnds.size() && columnEnds.get(col) > begin) {
				col++;
			}
			if (col == columnEnds.size()) {
				columnEnds.add(end);
			} else {
				columnEnds.set(col, end);
			}
			groupEnd = group.isEmpty() ? end : Math.max(groupEnd, end);

			gc.setTimeInMillis(begin);
			// Whole minutes are scaled with integer maths: at hourHeight 60, a 9:30 begin gives
			// top 570 and a 90-minute length gives 90 px.
			int top = (gc.get(GregorianCalendar.HOUR_OF_DAY) * 60 + gc.get(GregorianCalendar.MINUTE)) * hourHeight / 60;
			int height = (int) ((end - begin) / 60000 * hourHeight / 60);
			UIDOEvent u = new UIDOEvent(d);
			u.setRect(new Rect(0, top, 0, top + height));
			group.add(u);
			groupColumns.add(col);
		}
		// The last group is placed after the loop; it is never empty here because the list held at
		// least one event.
		placeGroup(data, group, groupColumns, columnEnds.size(), type, x, columnWidth);
		return data;
	}

	private static void placeGroup(DODayData data, ArrayList<UIDOEvent> group, ArrayList<Integer> groupColumns,
			int columns, int type, int x, int columnWidth) {
		// columns is at least 1 because every group holds an event; integer division can leave a
		// few pixels at the right of columnWidth uncovered.
		int w = columnWidth / columns;
		for (int i = 0; i < group.size(); i++) {
			UIDOEvent u = group.get(i);
			Rect r = u.getRect();
			r.left = x + groupColumns.get(i) * w;
			r.right = r.left + w;
			u.d.setType(type);
			data.getResult().add(u);
		}
		data.getMap().put(type, columns);
		// Clearing the shared lists readies them for the next group.
		group.clear();
		groupColumns.clear();
	}
}
