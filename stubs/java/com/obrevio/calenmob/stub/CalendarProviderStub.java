/*
 * Stands in for the Android calendar provider (authority com.android.calendar, android.provider.CalendarContract),
 * the phone's calendar database, which Robolectric does not have. A small ContentProvider over an in-memory
 * SQLite database with the tables Calendars, Events, Reminders, Attendees and Colors; Events are served through a view
 * joined with their calendar, and Instances are computed for the asked range (RRULEs expanded with lib-recur,
 * instances replaced or cancelled by exception rows left out). Register it with
 * Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY).
 */
package com.obrevio.calenmob.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class CalendarProviderStub extends ContentProvider {

	private static final String SYNC = "_sync_id TEXT,dirty INTEGER DEFAULT 0,mutators TEXT,deleted INTEGER DEFAULT 0";
	private static final String CAL = "account_name TEXT,account_type TEXT,name TEXT,calendar_displayName TEXT,"
			+ "calendar_color INTEGER,calendar_color_index TEXT,calendar_access_level INTEGER,visible INTEGER DEFAULT 1,"
			+ "sync_events INTEGER DEFAULT 0,calendar_location TEXT,calendar_timezone TEXT,ownerAccount TEXT,"
			+ "isPrimary INTEGER,canOrganizerRespond INTEGER DEFAULT 1,canModifyTimeZone INTEGER DEFAULT 1,"
			+ "canPartiallyUpdate INTEGER DEFAULT 0,maxReminders INTEGER DEFAULT 5,allowedReminders TEXT,"
			+ "allowedAvailability TEXT,allowedAttendeeTypes TEXT" + numbered("cal_sync");
	private static final String EV = "calendar_id INTEGER,title TEXT,description TEXT,eventLocation TEXT,"
			+ "eventColor INTEGER,eventColor_index TEXT,eventStatus INTEGER,selfAttendeeStatus INTEGER DEFAULT 0,"
			+ "dtstart INTEGER,dtend INTEGER,duration TEXT,eventTimezone TEXT,eventEndTimezone TEXT,"
			+ "allDay INTEGER DEFAULT 0,accessLevel INTEGER DEFAULT 0,availability INTEGER DEFAULT 0,"
			+ "hasAlarm INTEGER DEFAULT 0,hasExtendedProperties INTEGER DEFAULT 0,rrule TEXT,rdate TEXT,exrule TEXT,"
			+ "exdate TEXT,original_id INTEGER,original_sync_id TEXT,originalInstanceTime INTEGER,originalAllDay INTEGER,"
			+ "lastDate INTEGER,lastSynced INTEGER DEFAULT 0,hasAttendeeData INTEGER DEFAULT 0,"
			+ "guestsCanModify INTEGER DEFAULT 0,guestsCanInviteOthers INTEGER DEFAULT 1,guestsCanSeeGuests INTEGER DEFAULT 1,"
			+ "organizer TEXT,customAppPackage TEXT,customAppUri TEXT,uid2445 TEXT" + numbered("sync_data");
	private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
	// Uri codes: code / 2 is the table, an odd code is one row of it (<table>/<id>).
	private static final int INSTANCES = 10, SEARCH = 11;
	private static final String[] TABLES = { "Calendars", "Events", "Reminders", "Attendees", "Colors" };
	private static final String[] QUERY_TABLES = { "Calendars", "view_events AS Events", "Reminders", "Attendees", "Colors" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String[] paths = { "calendars", "events", "reminders", "attendees", "colors" };
		for (int i = 0; i < paths.length; i++) {
			MATCHER.addURI(CalendarContract.AUTHORITY, paths[i], i * 2);
			MATCHER.addURI(CalendarContract.AUTHORITY, paths[i] + "/#", i * 2 + 1);
		}
		MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
		MATCHER.addURI(CalendarContract.AUTHORITY, "instances/search/#/#/*", SEARCH);
	}

	private SQLiteOpenHelper mHelper;

	private static String numbered(String prefix) {
		String s = "";
		for (int i = 1; i <= 10; i++) {
			s += "," + prefix + i + " TEXT";
		}
		return s;
	}

	private static String names(String prefix, String columns) {
		String s = "";
		for (String c : columns.split(",")) {
			String name = c.split(" ")[0];
			s += "," + prefix + name + " AS " + name;
		}
		return s;
	}

	@Override
	public boolean onCreate() {
		// The database has no name, so it lives only in memory and is gone with this provider
		// instance, unlike the platform provider's database on disk.
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE Calendars (" + ID + SYNC + "," + CAL + ")");
				db.execSQL("CREATE TABLE Events (" + ID + SYNC + "," + EV + ")");
				db.execSQL("CREATE TABLE Reminders (" + ID + "event_id INTEGER,minutes INTEGER,method INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE Attendees (" + ID + "event_id INTEGER,attendeeName TEXT,attendeeEmail TEXT,"
						+ "attendeeStatus INTEGER,attendeeRelationship INTEGER,attendeeType INTEGER,"
						+ "attendeeIdentity TEXT,attendeeIdNamespace TEXT)");
				db.execSQL("CREATE TABLE Colors (" + ID + "account_name TEXT,account_type TEXT,data TEXT,color_type INTEGER,"
						+ "color_index TEXT,color INTEGER)");
				db.execSQL("CREATE TABLE Instances (" + ID + "event_id INTEGER,begin INTEGER,end INTEGER,"
						+ "startDay INTEGER,endDay INTEGER,startMinute INTEGER,endMinute INTEGER)");
				db.execSQL("CREATE VIEW view_events AS SELECT Events.*" + names("", CAL)
						+ " FROM Events JOIN Calendars ON Events.calendar_id=Calendars._id");
				db.execSQL("CREATE VIEW view_instances AS SELECT Instances._id AS _id,Instances.event_id AS event_id,"
						+ "begin,end,startDay,endDay,startMinute,endMinute" + names("view_events.", SYNC + "," + EV + "," + CAL)
						+ " FROM Instances JOIN view_events ON Instances.event_id=view_events._id");
				// As the provider does: a deleted calendar takes its events along, a deleted event its reminders,
				// attendees and exceptions, and hasAlarm follows the event's reminders.
				db.execSQL("CREATE TRIGGER calendar_cleanup DELETE ON Calendars BEGIN"
						+ " DELETE FROM Events WHERE calendar_id=old._id; END");
				db.execSQL("CREATE TRIGGER events_cleanup DELETE ON Events BEGIN DELETE FROM Reminders WHERE event_id=old._id;"
						+ " DELETE FROM Attendees WHERE event_id=old._id; DELETE FROM Events WHERE original_id=old._id; END");
				db.execSQL("CREATE TRIGGER reminders_insert AFTER INSERT ON Reminders BEGIN"
						+ " UPDATE Events SET hasAlarm=1 WHERE _id=new.event_id; END");
				db.execSQL("CREATE TRIGGER reminders_delete AFTER DELETE ON Reminders BEGIN UPDATE Events SET hasAlarm="
						+ "EXISTS(SELECT 1 FROM Reminders WHERE event_id=old.event_id) WHERE _id=old.event_id; END");
				colorKeyTriggers(db, "Calendars", "calendar_color_index", "calendar_color", 0, "_id");
				colorKeyTriggers(db, "Events", "eventColor_index", "eventColor", 1, "calendar_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * As the provider: a colour key written to a calendar (type 0) or an event (type 1) names a row of its
	 * account's Colors, whose colour the calendar or event takes; a key the account does not have is refused.
	 */
	private static void colorKeyTriggers(SQLiteDatabase db, String table, String key, String color, int type, String calendar) {
		String row = "Colors WHERE color_type=" + type + " AND color_index=new." + key
				+ " AND account_name=(SELECT account_name FROM Calendars WHERE _id=new." + calendar + ")"
				+ " AND account_type=(SELECT account_type FROM Calendars WHERE _id=new." + calendar + ")";
		String body = " ON " + table + " WHEN new." + key + "<>'' BEGIN SELECT RAISE(ABORT,'Unknown color key')"
				+ " WHERE NOT EXISTS(SELECT 1 FROM " + row + "); UPDATE " + table + " SET " + color + "=(SELECT color FROM "
				+ row + ") WHERE _id=new._id; END";
		db.execSQL("CREATE TRIGGER " + table + "_color_insert AFTER INSERT" + body);
		db.execSQL("CREATE TRIGGER " + table + "_color_update AFTER UPDATE OF " + key + body);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int code = match(uri);
		Cursor c;
		if (code >= INSTANCES) {
			List<String> seg = uri.getPathSegments();
			expand(db, Long.parseLong(seg.get(2)), Long.parseLong(seg.get(3)));
			if (code == SEARCH) {
				// Every word must be in the title, description, location or an attendee's name or e-mail.
				String where = null;
				ArrayList<String> args = new ArrayList<String>();
				for (String word : seg.get(4).trim().split("\\s+")) {
					where = and(where, "title LIKE ? ESCAPE '#' OR description LIKE ? ESCAPE '#' OR eventLocation LIKE ?"
							+ " ESCAPE '#' OR event_id IN (SELECT event_id FROM Attendees WHERE attendeeName LIKE ?"
							+ " ESCAPE '#' OR attendeeEmail LIKE ? ESCAPE '#')");
					for (int i = 0; i < 5; i++) {
						args.add("%" + word.replace("#", "##").replace("%", "#%").replace("_", "#_") + "%");
					}
				}
				selection = and(where, selection);
				selectionArgs = cat(args.toArray(new String[0]), selectionArgs);
			}
			c = db.query("view_instances AS Instances", projection, selection, selectionArgs, null, null,
					sortOrder == null ? "begin ASC" : sortOrder);
		} else {
			c = db.query(QUERY_TABLES[code / 2], projection, where(code, selection), args(uri, code, selectionArgs),
					null, null, sortOrder);
		}
		c.getCount(); // fills the cursor now, before another query recomputes the instances
		return c;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		if (code % 2 == 1 || code >= INSTANCES) {
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		values = new ContentValues(values);
		boolean syncAdapter = checkCaller(uri, code, values);
		if (code == 2 && !syncAdapter) {
			validateEvent(values);
		}
		if (code == 2 && !values.containsKey(Events.ORGANIZER)) {
			Cursor c = db.rawQuery("SELECT ownerAccount FROM Calendars WHERE _id=?",
					new String[] { values.getAsString(Events.CALENDAR_ID) });
			if (c.moveToFirst() && !c.isNull(0)) {
				values.put(Events.ORGANIZER, c.getString(0));
			}
			c.close();
		}
		// lastDate is never filled in this stub, and dirty stays 0 after an app's write. The
		// platform provider computes lastDate for every event and marks the rows an app inserts or
		// changes as dirty.
		long id = db.insertOrThrow(TABLES[code / 2], null, values);
		changed(uri);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = match(uri);
		if (code >= INSTANCES) {
			throw new UnsupportedOperationException("Cannot update " + uri);
		}
		checkCaller(uri, code, values);
		int count = mHelper.getWritableDatabase().update(TABLES[code / 2], values, where(code, selection),
				args(uri, code, selectionArgs));
		if (count > 0) {
			changed(uri);
		}
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		if (code >= INSTANCES) {
			throw new UnsupportedOperationException("Cannot delete " + uri);
		}
		checkCaller(uri, code, null);
		// Rows are removed at once for every caller here. When an app deletes a synced event, the
		// platform provider only flags it deleted and dirty, leaving the removal to the sync
		// adapter.
		int count = mHelper.getWritableDatabase().delete(TABLES[code / 2], where(code, selection),
				args(uri, code, selectionArgs));
		if (count > 0) {
			changed(uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI has a null type here, while the platform calendar provider answers with MIME
		// types such as vnd.android.cursor.dir/event.
		return null;
	}

	private int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code < 0) {
			// Only the paths added to MATCHER are served. URIs the platform provider also answers,
			// such as instances/whenbyday, calendar_alerts or extendedproperties, throw here.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return code;
	}

	private static String and(String a, String b) {
		return a == null ? b : b == null ? a : "(" + a + ") AND (" + b + ")";
	}

	private static String[] cat(String[] a, String[] b) {
		if (b == null) {
			return a;
		}
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static String where(int code, String selection) {
		return code % 2 == 1 ? and("_id=?", selection) : selection;
	}

	private static String[] args(Uri uri, int code, String[] selectionArgs) {
		return code % 2 == 1 ? cat(new String[] { uri.getLastPathSegment() }, selectionArgs) : selectionArgs;
	}

	/**
	 * As the provider: a sync adapter (caller_is_syncadapter=true) must name its account in the URI; any other
	 * caller may not write the columns kept for sync adapters, so only sync adapters can create calendars, nor
	 * write colors.
	 */
	private static boolean checkCaller(Uri uri, int code, ContentValues values) {
		boolean syncAdapter = uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false);
		if (syncAdapter && (uri.getQueryParameter(Calendars.ACCOUNT_NAME) == null
				|| uri.getQueryParameter(Calendars.ACCOUNT_TYPE) == null)) {
			throw new IllegalArgumentException("Sync adapters must specify an account and account type: " + uri);
		}
		if (!syncAdapter && code / 2 == 4) {
			throw new IllegalArgumentException("Only sync adapters may write colors");
		}
		if (!syncAdapter && values != null && code < 4) {
			for (String column : code < 2 ? Calendars.SYNC_WRITABLE_COLUMNS : Events.SYNC_WRITABLE_COLUMNS) {
				if (values.containsKey(column)) {
					throw new IllegalArgumentException("Only sync adapters may write to " + column);
				}
			}
		}
		return syncAdapter;
	}

	private static void validateEvent(ContentValues values) {
		if (TextUtils.isEmpty(values.getAsString(Events.CALENDAR_ID))) {
			throw new IllegalArgumentException("Event values must include a calendar_id");
		}
		if (TextUtils.isEmpty(values.getAsString(Events.EVENT_TIMEZONE))) {
			throw new IllegalArgumentException("Event values must include an eventTimezone");
		}
		if (values.getAsLong(Events.DTSTART) == null) {
			throw new IllegalArgumentException("DTSTART cannot be empty.");
		}
		boolean hasDtend = values.getAsLong(Events.DTEND) != null;
		if (hasDtend == !TextUtils.isEmpty(values.getAsString(Events.DURATION))) {
			throw new IllegalArgumentException("An event needs one of DTEND and DURATION");
		}
		String rrule = values.getAsString(Events.RRULE);
		if (!TextUtils.isEmpty(rrule)) {
			try {
				new RecurrenceRule(rrule, RecurrenceRule.RfcMode.RFC2445_LAX);
			} catch (Exception e) {
				throw new IllegalArgumentException("Invalid recurrence rule: " + rrule);
			}
		}
	}

	/** Notifies observers of the URI; like the provider, one PROVIDER_CHANGED broadcast follows a burst of writes. */
	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		mHandler.removeCallbacks(mBroadcast);
		// Posted with no delay, so the broadcast goes out on the next main-looper idle; the
		// platform provider waits before sending it, and waits longer after sync-adapter writes.
		mHandler.post(mBroadcast);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mBroadcast = new Runnable() {
		@Override
		public void run() {
			getContext().sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
		}
	};

	/** Fills the Instances table with the instances of all events that overlap [begin, end]. */
	private static void expand(SQLiteDatabase db, long begin, long end) {
		db.delete("Instances", null, null);
		HashSet<String> replaced = new HashSet<String>();
		Cursor c = db.rawQuery("SELECT original_id,original_sync_id,originalInstanceTime FROM Events"
				+ " WHERE deleted=0 AND originalInstanceTime IS NOT NULL", null);
		while (c.moveToNext()) {
			for (int i = 0; i < 2; i++) {
				if (!c.isNull(i)) {
					replaced.add(i + c.getString(i) + "@" + c.getLong(2));
				}
			}
		}
		c.close();
		c = db.rawQuery("SELECT _id,_sync_id,dtstart,dtend,duration,rrule,allDay,eventTimezone,eventStatus,"
				+ "originalInstanceTime FROM Events WHERE deleted=0", null);
		while (c.moveToNext()) {
			long id = c.getLong(0), start = c.getLong(2);
			boolean allDay = c.getInt(6) == 1, exception = !c.isNull(9);
			TimeZone tz = TimeZone.getTimeZone(allDay || c.isNull(7) ? "UTC" : c.getString(7));
			String duration = c.getString(4), rrule = c.getString(5);
			if (exception && c.getInt(8) == Events.STATUS_CANCELED) {
				continue;
			}
			if (exception || TextUtils.isEmpty(rrule)) {
				add(db, id, start, c.isNull(3) ? plus(start, duration, tz) : c.getLong(3), allDay, begin, end);
				continue;
			}
			try {
				RecurrenceRule rule = new RecurrenceRule(rrule, RecurrenceRule.RfcMode.RFC2445_LAX);
				DateTime first = allDay ? new DateTime(DateTime.UTC, start).toAllDay() : new DateTime(tz, start);
				DateTime until = rule.getUntil();
				if (until != null && until.isAllDay() != allDay) {
					rule.setUntil(allDay ? until.toAllDay() : new DateTime(tz, until.getYear(), until.getMonth(),
							until.getDayOfMonth(), 23, 59, 59));
				} else if (until != null && !allDay && until.isFloating()) {
					rule.setUntil(until.swapTimeZone(tz));
				}
				RecurrenceRuleIterator it = rule.iterator(first);
				it.fastForward(begin - (plus(begin, duration, tz) - begin) - DateUtils.DAY_IN_MILLIS);
				while (it.hasNext()) {
					long s = it.nextMillis();
					if (s > end) {
						break;
					}
					if (!replaced.contains("0" + id + "@" + s) && !replaced.contains("1" + c.getString(1) + "@" + s)) {
						add(db, id, s, plus(s, duration, tz), allDay, begin, end);
					}
				}
			} catch (Exception e) {
				// the provider leaves out an event whose rule it cannot expand
			}
		}
		c.close();
	}

	/** Adds one instance if it overlaps [begin, end]; days and minutes in UTC for all-day events, else local. */
	private static void add(SQLiteDatabase db, long eventId, long s, long e, boolean allDay, long begin, long end) {
		if (s > end || e < begin) {
			return;
		}
		TimeZone zone = allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
		long localStart = s + zone.getOffset(s), localEnd = e + zone.getOffset(e);
		long startDay = Math.floorDiv(localStart, DateUtils.DAY_IN_MILLIS) + Time.EPOCH_JULIAN_DAY;
		long endDay = Math.floorDiv(localEnd, DateUtils.DAY_IN_MILLIS) + Time.EPOCH_JULIAN_DAY;
		long startMinute = Math.floorMod(localStart, DateUtils.DAY_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
		long endMinute = Math.floorMod(localEnd, DateUtils.DAY_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
		if (endMinute == 0 && endDay > startDay) { // an instance ending at midnight ends at 24:00 the day before
			endMinute = 24 * 60;
			endDay--;
		}
		ContentValues v = new ContentValues();
		v.put("event_id", eventId);
		v.put("begin", s);
		v.put("end", e);
		v.put("startDay", startDay);
		v.put("endDay", endDay);
		v.put("startMinute", startMinute);
		v.put("endMinute", endMinute);
		db.insert("Instances", null, v);
	}

	/** Adds an RFC 5545 duration ("P3600S", "PT1H", "P1D", "P1W"…) to a time; weeks and days go by the calendar. */
	private static long plus(long time, String duration, TimeZone tz) {
		if (duration == null) {
			return time;
		}
		long n = 0, days = 0, seconds = 0, sign = 1;
		for (char ch : duration.toUpperCase().toCharArray()) {
			if (ch == '-') {
				sign = -1;
			} else if (Character.isDigit(ch)) {
				n = n * 10 + (ch - '0');
			} else {
				days += ch == 'W' ? 7 * n : ch == 'D' ? n : 0;
				seconds += ch == 'H' ? 3600 * n : ch == 'M' ? 60 * n : ch == 'S' ? n : 0;
				n = 0;
			}
		}
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(time);
		cal.add(Calendar.DATE, (int) (sign * days));
		return cal.getTimeInMillis() + sign * seconds * 1000;
	}
}
