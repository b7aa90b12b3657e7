/*
 * Wraps a ContentResolver, taken once in the constructor, to list, add and remove reminder rows of
 * the calendar provider. Each cursor row is mapped field by field to a DOReminder.
 */
package com.obrevio.calenmob.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Reminders;

import com.obrevio.calenmob.DataObject.DOReminder;

import java.util.ArrayList;

/**
 * Reads and writes rows of the CalendarContract Reminders table. Unlike AttendeeHelper, every
 * read returns a new list, and no call throws: errors are printed and swallowed.
 */
public class ReminderHelper {
	private ContentResolver mContentResolver;

	public ReminderHelper(Context context) {
		// Only the resolver is kept, not the context.
		mContentResolver = context.getContentResolver();
	}

	/**
	 * The reminders of one event; an empty list for a null id (an event not saved yet) or on an
	 * error, never null.
	 */
	public ArrayList<DOReminder> getAllReminder(Long event_id) {
		ArrayList<DOReminder> list = new ArrayList<DOReminder>();
		if (event_id == null) {
			return list;
		}
		Cursor cur = null;
		try {
			// Selects this event's rows; a null projection returns all columns.
			cur = Reminders.query(mContentResolver, event_id, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					DOReminder doReminder = new DOReminder();
					// An error part-way through returns the rows already added, not an empty list.
					doReminder.set_id(cur.getLong(cur.getColumnIndex(Reminders._ID)));
					doReminder.setEvent_id(cur.getLong(cur.getColumnIndex(Reminders.EVENT_ID)));
					doReminder.setMinutes(cur.getInt(cur.getColumnIndex(Reminders.MINUTES)));
					doReminder.setMethod(cur.getInt(cur.getColumnIndex(Reminders.METHOD)));
					list.add(doReminder);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the cursor is released on success and on error.
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	/** Inserts a reminder row (event id, minutes before, method). */
	public void newReminder(DOReminder doReminder) {
		try {
			ContentValues values = new ContentValues();
			values.put(Reminders.EVENT_ID, doReminder.getEvent_id());
			values.put(Reminders.MINUTES, doReminder.getMinutes());
			values.put(Reminders.METHOD, doReminder.getMethod());
			// The returned row Uri is dropped, so the caller never learns the new reminder's id,
			// and a failed insert is only printed.
			mContentResolver.insert(Reminders.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delReminder(Long _id) {
		try {
			// Deletes by the reminder's own row id, not the event id; an id with no row deletes
			// nothing.
			mContentResolver.delete(Reminders.CONTENT_URI, Reminders._ID + " = ?", new String[] { _id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
