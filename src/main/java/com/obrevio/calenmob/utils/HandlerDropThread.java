/*
 * Writes a drag-and-drop move to the calendar provider on a worker thread and reports back through
 * a Handler. run first works out the new start, end and zone. It then either updates the event row
 * or, for a repeating event, cancels the one occurrence and inserts a single event. Finally it
 * builds the moved copy with moved() and sends it in one message together with the original event
 * and the resulting id. The receiving handler has to check arg1 before it relies on newEventId.
 */
package com.obrevio.calenmob.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;

import com.obrevio.calenmob.DataObject.DOEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Saves a dragged event at the place it was dropped and posts the result to the page's handler:
 * arg2 2, arg1 11 (saved) or 10 (failed), data "doe" (the dragged event), "newDoEvent" (the event
 * as it is now) and "newEventId" (the row that now holds it, -1 on failure).
 */
public class HandlerDropThread extends Thread {
	private Handler mHandler;
	private Activity mActivity;
	private boolean mToAllDay;
	/**
	 * The event as it looked before the drop; moved() copies it, so this object and the "doe"
	 * entry keep the old values.
	 */
	private DOEvent mDoEvent;
	private GregorianCalendar mTarget;

	/**
	 * toAllDay: the event becomes an all-day event on target's date (the date as read in target's
	 * own zone; a moved all-day event keeps its number of days). Otherwise it becomes a timed
	 * event beginning at target, keeping its length, or lasting one hour if it was all-day.
	 */
	public HandlerDropThread(Handler handler, Activity activity, boolean toAllDay, DOEvent event,
			GregorianCalendar target) {
		mHandler = handler;
		mActivity = activity;
		mToAllDay = toAllDay;
		mDoEvent = event;
		mTarget = target;
	}

	@Override
	public void run() {
		DOEvent d = mDoEvent;
		long begin;
		long end;
		String zone;
		if (mToAllDay) {
			// All-day events are kept as UTC midnights, so target's calendar date is rebuilt at
			// UTC midnight.
			GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			utc.clear();
			utc.set(mTarget.get(GregorianCalendar.YEAR), mTarget.get(GregorianCalendar.MONTH),
					mTarget.get(GregorianCalendar.DAY_OF_MONTH));
			begin = utc.getTimeInMillis();
			// An all-day event keeps its length in whole days, at least 1, while a timed event
			// becomes one day. For example, an all-day event spanning 3 days dropped on the 10th
			// ends at UTC midnight of the 13th.
			long days = d.getAllDay() != 0 ? Math.max(1, (d.getEnd() - d.getBegin()) / DateUtils.DAY_IN_MILLIS) : 1;
			end = begin + days * DateUtils.DAY_IN_MILLIS;
			zone = "UTC";
		} else {
			begin = mTarget.getTimeInMillis();
			// An all-day event dropped on a time slot lasts one hour. A timed event keeps end -
			// begin, so 90 minutes dropped at 14:00 end at 15:30.
			end = begin + (d.getAllDay() != 0 ? DateUtils.HOUR_IN_MILLIS : d.getEnd() - d.getBegin());
			// The target calendar's zone becomes the event zone, so the times are stored in the
			// zone the drop was made in.
			zone = mTarget.getTimeZone().getID();
		}
		ContentValues values = new ContentValues();
		values.put(Events.DTSTART, begin);
		values.put(Events.DTEND, end);
		values.put(Events.ALL_DAY, mToAllDay ? 1 : 0);
		values.put(Events.EVENT_TIMEZONE, zone);

		EventDataBaseHelper helper = new EventDataBaseHelper();
		long newId;
		if (d.getRrule() == null) {
			// Success depends on the update count, and the row keeps its id.
			newId = helper.modifyEventForCalendar(mActivity, d.getEvent_id(), values) > 0 ? d.getEvent_id() : -1;
		} else {
			// A repeating event moves only this occurrence, as the editor's "this event" does: the
			// occurrence is cancelled by an exception and a one-time event is added in its place.
			newId = -1;
			// Nothing is inserted when the cancel returns -1, so newId stays -1.
			if (helper.cancelInstance(mActivity, d) != -1) {
				// The new row copies the event's display fields, while its times and zone come
				// from the values set above.
				values.put(Events.CALENDAR_ID, d.getCalendar_id());
				values.put(Events.TITLE, d.getTitle());
				values.put(Events.DESCRIPTION, d.getDescription());
				values.put(Events.EVENT_LOCATION, d.getEventLocation());
				values.put(Events.AVAILABILITY, d.getAvailability());
				values.put(Events.ACCESS_LEVEL, d.getAccessLevel());
				// A zero colour is not copied, which leaves the column unset.
				if (d.getEventColor() != 0) {
					values.put(Events.EVENT_COLOR, d.getEventColor());
				}
				newId = helper.insertEventForCalendar(mActivity, values);
			}
		}

		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.arg2 = 2;
		// Only newId decides the result, so a failed update and a failed cancel or insert look the
		// same to the handler.
		msg.arg1 = newId != -1 ? 11 : 10;
		Bundle b = new Bundle();
		b.putSerializable("doe", d);
		// The moved copy is sent even on failure, with event id -1.
		b.putSerializable("newDoEvent", moved(d, newId, begin, end));
		b.putSerializable("newEventId", newId);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/** A copy of d as it is after the move: one-time, at its new place, kuaday its home-zone days. */
	private DOEvent moved(DOEvent d, long id, long begin, long end) {
		DOEvent n;
		try {
			// A serialization round trip gives a deep copy. If it fails, an empty DOEvent holding
			// only the fields set below is sent instead.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream(bytes).writeObject(d);
			n = (DOEvent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			n = new DOEvent();
		}
		n.setEvent_id(id);
		n.setBegin(begin);
		n.setEnd(end);
		n.setDtstart(begin);
		n.setDtend(end);
		n.setAllDay(mToAllDay ? 1 : 0);
		// The copy is a single event, shown as the first part and not running on from or into
		// another day.
		n.setRrule(null);
		n.setIs_pre(0);
		n.setIs_next(0);
		n.setIsFirst(1);
		int days = 1;
		if (mToAllDay) {
			// An all-day span counts whole UTC days: 3 days of millis give 3.
			days = (int) ((end - begin) / DateUtils.DAY_IN_MILLIS);
		} else {
			String tz = mActivity.getSharedPreferences(mActivity.getPackageName() + "_preferences",
					Context.MODE_MULTI_PROCESS).getString("preferences_home_tz", "");
			GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(tz));
			gc.setTimeInMillis(begin);
			GregorianCalendar last = new GregorianCalendar(TimeZone.getTimeZone(tz));
			// end - 1 keeps an event that ends exactly at midnight from counting the next day. So
			// 10:00 to 24:00 counts 1 day, and 23:00 to 01:00 the next day counts 2.
			last.setTimeInMillis(end - 1);
			// Steps one day at a time from the start date to the date of the last millisecond,
			// both in the home zone.
			while (gc.get(GregorianCalendar.YEAR) != last.get(GregorianCalendar.YEAR)
					|| gc.get(GregorianCalendar.DAY_OF_YEAR) != last.get(GregorianCalendar.DAY_OF_YEAR)) {
				gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
				days++;
			}
		}
		n.setKuaday(days);
		return n;
	}
}
