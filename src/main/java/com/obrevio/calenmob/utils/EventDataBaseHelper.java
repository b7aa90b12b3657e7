/*
 * Wraps the calendar provider for event data: one read path turns Instances rows into DOEvent
 * objects, and a few write paths act on the Events table. The read queries an Instances range,
 * optionally through the search URI, and copies every column of interest. It then makes one extra
 * Instances query for each instance whose rule ends by COUNT, to learn that instance's position in
 * its series. Writes log a usage event to Flurry before calling the resolver and turn any
 * exception into -1. cancelInstance reuses the insert path to add a canceled exception row.
 */
package com.obrevio.calenmob.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import com.flurry.android.FlurryAgent;
import com.obrevio.calenmob.DataObject.DOEvent;

import java.util.ArrayList;

/**
 * Reads event instances and writes Events rows through the calendar provider, as an ordinary
 * caller. Writes return -1 after reporting an exception to Flurry.
 */
public class EventDataBaseHelper {

	/**
	 * The instances of visible calendars that overlap [begin, end], sorted by begin; with a
	 * non-empty search text only those the provider's search matches (title, description,
	 * location, attendees). Never null: empty when there are none or the query throws. Instance
	 * times are those of Instances, so all-day instances keep their UTC midnights. Dtend is 0 for
	 * a recurring event, eventColor 0 when the event has no colour of its own.
	 */
	public ArrayList<DOEvent> getAllEventsList(Context context, long begin, long end, String search) {
		ArrayList<DOEvent> list = new ArrayList<DOEvent>();
		ContentResolver cr = context.getContentResolver();
		Uri.Builder builder;
		// Both URIs take the range as two path segments, begin then end, in epoch milliseconds;
		// the search form adds the text as a third segment.
		if (search == null || search.equals("")) {
			builder = Instances.CONTENT_URI.buildUpon();
			ContentUris.appendId(builder, begin);
			ContentUris.appendId(builder, end);
		} else {
			builder = Instances.CONTENT_SEARCH_URI.buildUpon();
			ContentUris.appendId(builder, begin);
			ContentUris.appendId(builder, end);
			builder.appendPath(search);
		}
		Cursor cur = null;
		try {
			// A null projection asks for all columns, and the VISIBLE filter keeps only rows of
			// calendars marked visible.
			cur = cr.query(builder.build(), null, Instances.VISIBLE + " = ?", new String[] { "1" },
					Instances.BEGIN + " ASC");
			if (cur != null) {
				// Each row becomes a new DOEvent; hasAlarm and selfAttendeeStatus are set as
				// fields directly and the rest through setters.
				while (cur.moveToNext()) {
					DOEvent e = new DOEvent();
					e.set_sync_id(cur.getString(cur.getColumnIndex(Events._SYNC_ID)));
					e.setAccessLevel(cur.getInt(cur.getColumnIndex(Instances.ACCESS_LEVEL)));
					e.setAccount_name(cur.getString(cur.getColumnIndex(Events.ACCOUNT_NAME)));
					e.setAccount_type(cur.getString(cur.getColumnIndex(Events.ACCOUNT_TYPE)));
					e.setAllDay(cur.getInt(cur.getColumnIndex(Instances.ALL_DAY)));
					e.setAvailability(cur.getInt(cur.getColumnIndex(Instances.AVAILABILITY)));
					e.setBegin(cur.getLong(cur.getColumnIndex(Instances.BEGIN)));
					e.setEnd(cur.getLong(cur.getColumnIndex(Instances.END)));
					e.setStartDay(cur.getInt(cur.getColumnIndex(Instances.START_DAY)));
					e.setEndDay(cur.getInt(cur.getColumnIndex(Instances.END_DAY)));
					e.setCalendar_access_level(cur.getInt(cur.getColumnIndex(Instances.CALENDAR_ACCESS_LEVEL)));
					e.setCalendar_color(cur.getInt(cur.getColumnIndex(Instances.CALENDAR_COLOR)));
					e.setCalendar_displayName(cur.getString(cur.getColumnIndex(Instances.CALENDAR_DISPLAY_NAME)));
					e.setCalendar_id(cur.getLong(cur.getColumnIndex(Instances.CALENDAR_ID)));
					e.setCanOrganizerRespond(cur.getInt(cur.getColumnIndex(Instances.CAN_ORGANIZER_RESPOND)));
					e.setDescription(cur.getString(cur.getColumnIndex(Instances.DESCRIPTION)));
					e.setDtstart(cur.getLong(cur.getColumnIndex(Instances.DTSTART)));
					e.setDtend(cur.getLong(cur.getColumnIndex(Instances.DTEND)));
					e.setDuration(cur.getString(cur.getColumnIndex(Instances.DURATION)));
					e.setEvent_id(cur.getLong(cur.getColumnIndex(Instances.EVENT_ID)));
					e.setEventColor(cur.getInt(cur.getColumnIndex(Instances.EVENT_COLOR)));
					e.setEventLocation(cur.getString(cur.getColumnIndex(Instances.EVENT_LOCATION)));
					e.setEventTimezone(cur.getString(cur.getColumnIndex(Instances.EVENT_TIMEZONE)));
					e.setGuestsCanInviteOthers(cur.getInt(cur.getColumnIndex(Instances.GUESTS_CAN_INVITE_OTHERS)));
					e.setGuestsCanModify(cur.getInt(cur.getColumnIndex(Instances.GUESTS_CAN_MODIFY)));
					e.setGuestsCanSeeGuests(cur.getInt(cur.getColumnIndex(Instances.GUESTS_CAN_SEE_GUESTS)));
					e.hasAlarm = cur.getInt(cur.getColumnIndex(Instances.HAS_ALARM));
					e.setHasAttendeeData(cur.getInt(cur.getColumnIndex(Instances.HAS_ATTENDEE_DATA)));
					e.setOrganizer(cur.getString(cur.getColumnIndex(Instances.ORGANIZER)));
					e.setOwnerAccount(cur.getString(cur.getColumnIndex(Instances.OWNER_ACCOUNT)));
					e.setRrule(cur.getString(cur.getColumnIndex(Instances.RRULE)));
					e.selfAttendeeStatus = cur.getInt(cur.getColumnIndex(Instances.SELF_ATTENDEE_STATUS));
					e.setTitle(cur.getString(cur.getColumnIndex(Instances.TITLE)));
					list.add(e);
				}
			}
		} catch (Exception e) {
			// A failure part way through leaves the rows already read in the list, so the caller
			// can get a partial, still sorted result rather than an empty one.
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cur != null) {
				cur.close();
			}
		}
		// The editor shortens a COUNT rule by this when it splits the series at an instance; it
		// is read only for such rules. Asked after the cursor is closed, as each Instances query
		// recomputes the provider's instances.
		for (DOEvent e : list) {
			if (e.getRrule() != null && e.getRrule().contains("COUNT=")) {
				e.setCountIndex(getCountIndex(cr, e));
			}
		}
		return list;
	}

	/** The 0-based position of the instance in its series: the instances of the event before it. */
	private int getCountIndex(ContentResolver cr, DOEvent e) {
		// The window runs from the series' first start to one millisecond before this instance, so
		// the instance itself is left out and the count of earlier ones is its index: the third
		// weekly instance finds two, giving 2.
		Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(builder, e.getDtstart());
		ContentUris.appendId(builder, e.getBegin() - 1);
		Cursor cur = null;
		try {
			// Only BEGIN is projected because just the row count is used; the EVENT_ID filter
			// keeps other events in the window out of the count.
			cur = cr.query(builder.build(), new String[] { Instances.BEGIN }, Instances.EVENT_ID + " = ?",
					new String[] { e.getEvent_id() + "" }, null);
			// A null cursor or a failed query gives 0, the same value as the first instance.
			return cur == null ? 0 : cur.getCount();
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/** Inserts an Events row; returns its new id, or -1. */
	public long insertEventForCalendar(Context context, ContentValues values) {
		// The usage event is logged before the insert, so it counts every attempt, failures
		// included.
		FlurryAgent.logEvent("1_EVENT_ADD");
		try {
			Uri uri = context.getContentResolver().insert(Events.CONTENT_URI, values);
			// The new row's id is the last segment of the returned URI; a null URI throws inside
			// the try and ends as -1.
			return Long.parseLong(uri.getLastPathSegment());
		} catch (Exception e) {
			FlurryAgent.onError("EVENT_ADD_ERR", Utils.getErrorMessage2Flurry(context) + e.getMessage(), context.getClass().getSimpleName());
			return -1;
		}
	}

	/** Updates the Events row with this id; returns the rows changed, or -1. */
	public long modifyEventForCalendar(Context context, long _id, ContentValues values) {
		FlurryAgent.logEvent("1_EVENT_UPDATE");
		try {
			// Returns the resolver's row count, so 0 means no row had this id, which is distinct
			// from -1 for an exception.
			return context.getContentResolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, _id),
					values, null, null);
		} catch (Exception e) {
			FlurryAgent.onError("EVENT_EDIT_ERR", Utils.getErrorMessage2Flurry(context) + e.getMessage(), context.getClass().getSimpleName());
			return -1;
		}
	}

	/** Deletes the Events row with this id; returns the rows deleted, or -1. */
	public long delEvents(Context context, long _id) {
		FlurryAgent.logEvent("1_EVENT_DEL");
		try {
			// As with update, 0 rows means the id was not found and -1 means the delete threw.
			return context.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, _id),
					null, null);
		} catch (Exception e) {
			FlurryAgent.onError("EVENT_DEL_ERR", Utils.getErrorMessage2Flurry(context) + e.getMessage(), context.getClass().getSimpleName());
			return -1;
		}
	}

	/**
	 * Cancels one occurrence of a repeating event: an exception row (status canceled) tied to the series by its
	 * id, and by its sync id when it has one. The new row's _id, or -1.
	 */
	public long cancelInstance(Context context, DOEvent d) {
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, d.getCalendar_id());
		values.put(Events.TITLE, d.getTitle());
		// The exception row takes this instance's own begin and end, not the series' first start.
		values.put(Events.DTSTART, d.getBegin());
		values.put(Events.DTEND, d.getEnd());
		values.put(Events.ALL_DAY, d.getAllDay());
		values.put(Events.EVENT_TIMEZONE, d.getEventTimezone());
		values.put(Events.ORIGINAL_ID, d.getEvent_id());
		values.put(Events.ORIGINAL_SYNC_ID, d.get_sync_id());
		// The instance's begin tells the provider which occurrence this row replaces; all-day
		// instances pass their UTC-midnight begin as it is.
		values.put(Events.ORIGINAL_INSTANCE_TIME, d.getBegin());
		values.put(Events.ORIGINAL_ALL_DAY, d.getAllDay());
		// With canceled status, the provider drops that one occurrence from Instances while the
		// rest of the series remains.
		values.put(Events.STATUS, Events.STATUS_CANCELED);
		return insertEventForCalendar(context, values);
	}
}
