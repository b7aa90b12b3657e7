/*
 * Builds a flat list of contact and email pairs. For each contact row it runs a second query on
 * the email data table, filtered by that contact's id, and adds one DOContact per email found.
 */
package com.obrevio.calenmob.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.obrevio.calenmob.DataObject.DOContact;

import java.util.ArrayList;

public class ContactHelper {

	public ArrayList<DOContact> getAllContact(Context context) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		ArrayList<DOContact> contacts = new ArrayList<DOContact>();
		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		try {
			cur = cr.query(uri, null, null, null, null);
		} catch (Exception e) {
			// A contacts query that throws gives null, while a null cursor gives an empty list.
			return null;
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				Integer contactId = cur.getInt(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				String displayName = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

				// A contact with no email produces no entries, and one with three emails produces
				// three DOContacts that share its id and display name.
				Cursor emails = cr.query(Email.CONTENT_URI, null,
						Email.CONTACT_ID + "=" + contactId, null, null);
				int index = 0;
				// With no rows, index stays 0, but the loop below never reads it.
				if (emails.getCount() > 0) {
					index = emails
							.getColumnIndex(Email.DATA);
				}
				while (emails.moveToNext()) {
					String email = emails.getString(index);

					DOContact contact = new DOContact();
					contact.setContact_id(contactId);
					contact.setDisplay_name(displayName);
					contact.setEmail(email);

					contacts.add(contact);
				}
				if (emails != null) {
					emails.close();
				}
			}
		}
		if (cur != null) {
			cur.close();
		}
		return contacts;
	}

}
