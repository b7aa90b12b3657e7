/*
 * Queries the calendar provider's Calendars table and copies fifteen columns of each row into
 * DOCalendar objects; it also updates, inserts and deletes calendars. The four read methods differ
 * only in their selection: non-Google accounts, all Google accounts, synced Google calendars, and
 * synced Google calendars with access level 500 or more. All four sort by account name, then
 * display name. A query that throws gives null, while a null cursor gives an empty list. Each
 * write method logs a FlurryAgent event first, and on any exception reports an error and returns
 * -1.
 */
package com.obrevio.calenmob.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class CalenDataBaseHelper {

	public ArrayList<DOCalendar> getAllLocalCalens(Context context) {
		Uri uri = CalendarContract.Calendars.CONTENT_URI;
		Cursor cur = null;
		ArrayList<DOCalendar> calendarList = new ArrayList<DOCalendar>();
		ContentResolver cr = context.getContentResolver();
		try {
			// null + "" is the four-letter text "null", so the first test drops rows whose account
			// name is that text. Under SQL rules, a row with a NULL account_name or account_type
			// also fails its != test and is left out.
			cur = cr.query(uri, null,
					"account_name !=? And account_type !=? " + " ",
					new String[] { null + "", "com.google" },
					"account_name,calendar_displayName");
		} catch (Exception e) {
			e.printStackTrace();
			// This is the only reader that prints the trace before returning null; callers must
			// handle both null and an empty list.
			return null;
		}
		if (cur != null) {
			// One DOCalendar is built per row, in the query's sort order, with every column looked
			// up by name.
			while (cur.moveToNext()) {
				DOCalendar dOCalendar = new DOCalendar();
				dOCalendar.set_id(cur.getLong(cur
						.getColumnIndex(CalendarContract.Calendars._ID)));
				dOCalendar
						.setAccount_name(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)));
				dOCalendar
						.setAccount_type(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE)));
				dOCalendar.setName(cur.getString(cur
						.getColumnIndex(CalendarContract.Calendars.NAME)));
				dOCalendar
						.setCalendar_displayName(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));
				dOCalendar
						.setCalendar_color(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR)));
				dOCalendar
						.setCalendar_access_level(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL)));
				dOCalendar
						.setOwnerAccount(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT)));
				dOCalendar
						.setVisible(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.VISIBLE)));
				dOCalendar
						.setSync_events(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.SYNC_EVENTS)));
				dOCalendar
						.set_sync_id(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars._SYNC_ID)));
				dOCalendar
						.setMaxReminders(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.MAX_REMINDERS)));
				dOCalendar
						.setAllowedReminders(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ALLOWED_REMINDERS)));
				dOCalendar
						.setCanModifyTimeZone(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE)));
				dOCalendar
						.setCanOrganizerRespond(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND)));
				calendarList.add(dOCalendar);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return calendarList;
	}

	public ArrayList<DOCalendar> getAllGoogleCalens(Context context) {
		Uri uri = CalendarContract.Calendars.CONTENT_URI;
		Cursor cur = null;
		ArrayList<DOCalendar> calendarList = new ArrayList<DOCalendar>();
		ContentResolver cr = context.getContentResolver();
		try {
			// Same as getAllLocalCalens except that the account type must equal "com.google"; in
			// SQLite "==" is plain equality.
			cur = cr.query(uri, null,
					"account_name !=? And account_type ==? " + " ",
					new String[] { null + "", "com.google" },
					"account_name,calendar_displayName");
		} catch (Exception e) {
			// Returns null without printing the exception.
			return null;
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				DOCalendar dOCalendar = new DOCalendar();
				dOCalendar.set_id(cur.getLong(cur
						.getColumnIndex(CalendarContract.Calendars._ID)));
				dOCalendar
						.setAccount_name(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)));
				dOCalendar
						.setAccount_type(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE)));
				dOCalendar.setName(cur.getString(cur
						.getColumnIndex(CalendarContract.Calendars.NAME)));
				dOCalendar
						.setCalendar_displayName(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));
				dOCalendar
						.setCalendar_color(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR)));
				dOCalendar
						.setCalendar_access_level(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL)));
				dOCalendar
						.setOwnerAccount(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT)));
				dOCalendar
						.setVisible(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.VISIBLE)));
				dOCalendar
						.setSync_events(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.SYNC_EVENTS)));
				dOCalendar
						.set_sync_id(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars._SYNC_ID)));
				dOCalendar
						.setMaxReminders(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.MAX_REMINDERS)));
				dOCalendar
						.setAllowedReminders(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ALLOWED_REMINDERS)));
				dOCalendar
						.setCanModifyTimeZone(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE)));
				dOCalendar
						.setCanOrganizerRespond(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND)));
				calendarList.add(dOCalendar);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return calendarList;
	}

	public ArrayList<DOCalendar> getSyncedGoogleCalens(Context context) {
		Uri uri = CalendarContract.Calendars.CONTENT_URI;
		Cursor cur = null;
		ArrayList<DOCalendar> calendarList = new ArrayList<DOCalendar>();
		ContentResolver cr = context.getContentResolver();
		try {
			// Adds a sync_events test against "1", keeping only Google calendars whose sync flag
			// is 1.
			cur = cr.query(
					uri,
					null,
					"account_name !=? And account_type ==? And sync_events==? "
							+ " ", new String[] { null + "", "com.google", "1" },
					"account_name,calendar_displayName");
		} catch (Exception e) {
			return null;
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				DOCalendar dOCalendar = new DOCalendar();
				dOCalendar.set_id(cur.getLong(cur
						.getColumnIndex(CalendarContract.Calendars._ID)));
				dOCalendar
						.setAccount_name(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)));
				dOCalendar
						.setAccount_type(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE)));
				dOCalendar.setName(cur.getString(cur
						.getColumnIndex(CalendarContract.Calendars.NAME)));
				dOCalendar
						.setCalendar_displayName(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));
				dOCalendar
						.setCalendar_color(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR)));
				dOCalendar
						.setCalendar_access_level(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL)));
				dOCalendar
						.setOwnerAccount(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT)));
				dOCalendar
						.setVisible(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.VISIBLE)));
				dOCalendar
						.setSync_events(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.SYNC_EVENTS)));
				dOCalendar
						.set_sync_id(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars._SYNC_ID)));
				dOCalendar
						.setMaxReminders(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.MAX_REMINDERS)));
				dOCalendar
						.setAllowedReminders(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ALLOWED_REMINDERS)));
				dOCalendar
						.setCanModifyTimeZone(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE)));
				dOCalendar
						.setCanOrganizerRespond(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND)));
				calendarList.add(dOCalendar);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return calendarList;
	}

	public ArrayList<DOCalendar> getCanModifySyncedGoogleCalens(Context context) {
		Uri uri = CalendarContract.Calendars.CONTENT_URI;
		Cursor cur = null;
		ArrayList<DOCalendar> calendarList = new ArrayList<DOCalendar>();
		ContentResolver cr = context.getContentResolver();
		try {
			// Adds calendar_access_level >= 500 to the synced-Google filter; e.g. a row with level
			// 700 passes and one with 200 does not.
			cur = cr.query(
					uri,
					null,
					"account_name !=? And account_type ==? "
							+ " And sync_events==? And calendar_access_level >=? "
							+ " ", new String[] { null + "", "com.google",
							"1", "500" }, "account_name,calendar_displayName");
		} catch (Exception e) {
			return null;
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				DOCalendar dOCalendar = new DOCalendar();
				dOCalendar.set_id(cur.getLong(cur
						.getColumnIndex(CalendarContract.Calendars._ID)));
				dOCalendar
						.setAccount_name(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)));
				dOCalendar
						.setAccount_type(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE)));
				dOCalendar.setName(cur.getString(cur
						.getColumnIndex(CalendarContract.Calendars.NAME)));
				dOCalendar
						.setCalendar_displayName(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));
				dOCalendar
						.setCalendar_color(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR)));
				dOCalendar
						.setCalendar_access_level(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL)));
				dOCalendar
						.setOwnerAccount(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT)));
				dOCalendar
						.setVisible(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.VISIBLE)));
				dOCalendar
						.setSync_events(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.SYNC_EVENTS)));
				dOCalendar
						.set_sync_id(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars._SYNC_ID)));
				dOCalendar
						.setMaxReminders(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.MAX_REMINDERS)));
				dOCalendar
						.setAllowedReminders(cur.getString(cur
								.getColumnIndex(CalendarContract.Calendars.ALLOWED_REMINDERS)));
				dOCalendar
						.setCanModifyTimeZone(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE)));
				dOCalendar
						.setCanOrganizerRespond(cur.getInt(cur
								.getColumnIndex(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND)));
				calendarList.add(dOCalendar);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return calendarList;
	}

	public int modifyCalendarByID(Context context, long _id,
			String account_name, String account_type, ContentValues values) {
		// The event is logged before the try, so every attempt is counted whether or not the
		// update succeeds.
		FlurryAgent.logEvent( "1_CAL_UPDATE");
		try {
			// Appending _id to the Calendars URI targets one row without a selection. The result
			// is the number of rows changed, 0 when no calendar has that id, or -1 after an
			// exception.
			Uri uri = ContentUris.withAppendedId(
					CalendarContract.Calendars.CONTENT_URI, _id);
			return context.getContentResolver().update(uri, values, null,
					null);
		} catch (Exception e) {
			// The error report joins the text from Utils.getErrorMessage2Flurry with the exception
			// message and tags it with the calling Context's class name.
			FlurryAgent.onError("CAL_EDIT_ERR", Utils.getErrorMessage2Flurry(context)+e.getMessage() , context.getClass().getSimpleName());
			return -1;
		}
	}

	public long insertCalendar(Context context, String account_name,
			String acount_type, ContentValues values) {
		FlurryAgent.logEvent( "1_CAL_ADD");
		try {
			// Inserting through the sync-adapter URI makes the calendar provider treat the caller
			// as a sync adapter for the given account, which it requires before it accepts a new
			// calendar row.
			Uri adapterUri = asSyncAdapter(
					CalendarContract.Calendars.CONTENT_URI, account_name,
					acount_type);
			Uri uri = context.getContentResolver().insert(adapterUri, values);
			// The returned Uri ends in the new row id, e.g. a last segment of "15" gives 15. A
			// null Uri or a non-numeric segment throws and lands in the catch as -1.
			return Long.parseLong(uri.getLastPathSegment());
		} catch(Exception e){
			FlurryAgent.onError("CAL_ADD_ERR", Utils.getErrorMessage2Flurry(context)+e.getMessage() , context.getClass().getSimpleName());
			return -1;
		}
	}

	/**
	 * Builds a copy of uri with three query parameters: the sync-adapter flag set to "true", then
	 * the account name and type under the Calendars column names.
	 */
	private Uri asSyncAdapter(Uri uri, String account, String accountType) {
		return uri
				.buildUpon()
				.appendQueryParameter(
						android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
						"true")
				.appendQueryParameter(
						android.provider.CalendarContract.Calendars.ACCOUNT_NAME,
						account)
				.appendQueryParameter(
						android.provider.CalendarContract.Calendars.ACCOUNT_TYPE,
						accountType).build();
	}

	public int delCalendarById(Context context, long _id) {
		FlurryAgent.logEvent( "1_CAL_DEL");
		try {
			// Deletes by an _ID selection without the sync-adapter parameters and returns the
			// provider's count, 0 when no row has that id, or -1 after an exception.
			return context.getContentResolver().delete(
					CalendarContract.Calendars.CONTENT_URI,
					CalendarContract.Calendars._ID + " = ?",
					new String[] { _id + "" });
		} catch (Exception e) {
			FlurryAgent.onError("CAL_DEL_ERR", Utils.getErrorMessage2Flurry(context)+e.getMessage() , context.getClass().getSimpleName());
			return -1;
		}
	}

}
