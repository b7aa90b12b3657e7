/*
 * Reads, inserts, updates and deletes rows of the Android calendar provider's attendees table,
 * copying each row to and from a DOAttendee. The Context constructor stores a ContentResolver in
 * mContentResolver, which getAllAttendee, newAttendee, upDateAttendee and delAttendee all use, so
 * that constructor must come first. getAllAttendeeList instead takes a Context and gets its own
 * resolver. Both read methods skip organizer rows. Insert and update send the same six columns,
 * and update and delete pick a row by its _id.
 */
package com.obrevio.calenmob.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;

import com.obrevio.calenmob.DataObject.DOAttendee;

import java.util.ArrayList;

public class AttendeeHelper {
	/**
	 * Set only by the Context constructor; the no-argument constructor leaves it null.
	 */
	private ContentResolver mContentResolver;
	/**
	 * Holds the attendee most recently built by getAllAttendee.
	 */
	private DOAttendee mDoAttendee;
	/**
	 * Replaced with a fresh list on each getAllAttendee call, so a list handed out earlier is
	 * never cleared or added to by a later call.
	 */
	private ArrayList<DOAttendee> mList;

	public AttendeeHelper(Context context) {
		mContentResolver=context.getContentResolver();
		mList=new ArrayList<DOAttendee>();
	}

	/**
	 * Leaves mContentResolver null, so with this constructor only getAllAttendeeList, which brings
	 * its own Context, has a resolver to use.
	 */
	public AttendeeHelper() {

	}
	
	/**
	 * Each call returns a new list holding only this event's attendees.
	 */
	public ArrayList<DOAttendee> getAllAttendee(Long event_id) {
		mList = new ArrayList<DOAttendee>();
		Cursor cur = null;
		// If the query throws, the trace is printed, cur stays null, and the list is returned
		// empty.
		try {
			// The Long id is unboxed here, inside the try, so a null event_id throws a
			// NullPointerException that the catch turns into an empty result.
			cur = android.provider.CalendarContract.Attendees.query(
					mContentResolver, event_id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				// Organizer rows are left out, so an event whose only attendee row is its
				// organizer yields an empty list.
				if(cur.getInt(cur.getColumnIndex(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP))!=CalendarContract.Attendees.RELATIONSHIP_ORGANIZER){
					mDoAttendee = new DOAttendee();
					mDoAttendee.set_id(cur.getLong(cur
							.getColumnIndex(CalendarContract.Attendees._ID)));
					mDoAttendee
							.setEvent_id(cur.getLong(cur
									.getColumnIndex(CalendarContract.Attendees.EVENT_ID)));
					mDoAttendee
							.setAttendeeEmail(cur.getString(cur
									.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL)));
					mDoAttendee
							.setAttendeeName(cur.getString(cur
									.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME)));
					mDoAttendee
							.setAttendeeRelationship(cur.getInt(cur
									.getColumnIndex(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP)));
					mDoAttendee
							.setAttendeeStatus(cur.getInt(cur
									.getColumnIndex(CalendarContract.Attendees.ATTENDEE_STATUS)));
					mDoAttendee
							.setAttendeeType(cur.getInt(cur
									.getColumnIndex(CalendarContract.Attendees.ATTENDEE_TYPE)));
					mList.add(mDoAttendee);
				}
				
			}
			cur.close();
		}
		return mList;
	}

	/**
	 * insert a new attendee row
	 * 
	 * @param dOAttendee
	 */
	public void newAttendee(DOAttendee dOAttendee) {
		// _ID is not set, so the provider assigns it. Nothing is caught, so a provider error
		// reaches the caller, and the Uri returned by insert is dropped.
		ContentValues values = new ContentValues();
		values.put(Attendees.EVENT_ID, dOAttendee.getEvent_id());
		values.put(Attendees.ATTENDEE_EMAIL, dOAttendee.getAttendeeEmail());
		values.put(Attendees.ATTENDEE_NAME, dOAttendee.getAttendeeName());
		values.put(Attendees.ATTENDEE_RELATIONSHIP,
				dOAttendee.getAttendeeRelationship());
		values.put(Attendees.ATTENDEE_STATUS, dOAttendee.getAttendeeStatus());
		values.put(Attendees.ATTENDEE_TYPE, dOAttendee.getAttendeeType());
		mContentResolver.insert(Attendees.CONTENT_URI, values);
	}

	public void upDateAttendee(DOAttendee dOAttendee) {
		try {
			ContentValues values = new ContentValues();
			values.put(Attendees.EVENT_ID, dOAttendee.getEvent_id());
			values.put(Attendees.ATTENDEE_EMAIL, dOAttendee.getAttendeeEmail());
			values.put(Attendees.ATTENDEE_NAME, dOAttendee.getAttendeeName());
			values.put(Attendees.ATTENDEE_RELATIONSHIP,
					dOAttendee.getAttendeeRelationship());
			values.put(Attendees.ATTENDEE_STATUS,
					dOAttendee.getAttendeeStatus());
			values.put(Attendees.ATTENDEE_TYPE, dOAttendee.getAttendeeType());
			// Rewrites all six columns of the one row whose _ID equals the attendee's id, which is
			// turned into text by concatenation, e.g. id 42 becomes the argument "42".
			mContentResolver.update(
					Attendees.CONTENT_URI,
					values,
					Attendees._ID + " = ?",
					new String[] { dOAttendee.get_id()
							+ "" });
		} catch (Exception e) {
			e.printStackTrace();
			// The caller must not take the attendee as saved.
			throw new RuntimeException(e);
		}

	}

	/**
	 * Failures are only printed and the delete count is not returned, so the caller cannot tell
	 * whether a row was removed.
	 */
	public void delAttendee(Long _id) {
		try {
			mContentResolver.delete(CalendarContract.Attendees.CONTENT_URI,
					"Attendees._id = ?",
					new String[] { _id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unlike getAllAttendee, reads the attendees of every event through the given Context's
	 * resolver and fills a new local list, leaving mList untouched.
	 */
	public ArrayList<DOAttendee>  getAllAttendeeList(Context context) {
		Cursor cur = null;
		ContentResolver cr = context.getContentResolver();
		ArrayList<DOAttendee> attendees=new ArrayList<DOAttendee>();
		try {
			cur = cr.query(Attendees.CONTENT_URI,
					null,
					null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					if(cur.getInt(cur.getColumnIndex(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP))!=CalendarContract.Attendees.RELATIONSHIP_ORGANIZER){
						DOAttendee doAttendee = new DOAttendee();
						doAttendee.set_id(cur.getLong(cur
								.getColumnIndex(CalendarContract.Attendees._ID)));
						doAttendee
								.setEvent_id(cur.getLong(cur
										.getColumnIndex(CalendarContract.Attendees.EVENT_ID)));
						doAttendee
								.setAttendeeEmail(cur.getString(cur
										.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL)));
						doAttendee
								.setAttendeeName(cur.getString(cur
										.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME)));
						doAttendee
								.setAttendeeRelationship(cur.getInt(cur
										.getColumnIndex(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP)));
						doAttendee
								.setAttendeeStatus(cur.getInt(cur
										.getColumnIndex(CalendarContract.Attendees.ATTENDEE_STATUS)));
						doAttendee
								.setAttendeeType(cur.getInt(cur
										.getColumnIndex(CalendarContract.Attendees.ATTENDEE_TYPE)));
						attendees.add(doAttendee);
					}
				}
			}
		} catch (Exception e) {
			// An error part way through the rows still returns the attendees collected so far, and
			// finally still closes the cursor.
			e.printStackTrace();
		}finally {
			if (cur != null) {
				cur.close();
			}
		}
	return attendees;
}
}
