// Stand-in for the recipient chips library (com.fourmob.chip.BaseRecipientAdapter): the drop-down
// adapter of the recipient field. For the text typed so far it looks e-mail addresses up in the
// contacts provider and offers them as "Name <address>" rows; picking a row enters that text.
package com.fourmob.chip;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

public class BaseRecipientAdapter extends BaseAdapter implements Filterable, AccountSpecifier {
	private static final String[] PROJECTION = { Contacts.DISPLAY_NAME, Email.ADDRESS };

	private final Context mContext;
	private List<Rfc822Token> mEntries = new ArrayList<Rfc822Token>();

	public BaseRecipientAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mEntries.size();
	}

	@Override
	public Rfc822Token getItem(int position) {
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
				android.R.layout.simple_dropdown_item_1line, parent, false));
		view.setText(getItem(position).toString());
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Rfc822Token> entries = new ArrayList<Rfc822Token>();
				if (!TextUtils.isEmpty(constraint)) {
					Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
					Cursor cursor = null;
					try {
						cursor = mContext.getContentResolver().query(uri, PROJECTION, null, null, null);
					} catch (SecurityException e) {
						// no permission to read the contacts: nothing to offer
					}
					if (cursor != null) {
						try {
							while (cursor.moveToNext()) {
								entries.add(new Rfc822Token(cursor.getString(0), cursor.getString(1), null));
							}
						} finally {
							cursor.close();
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = entries;
				results.count = entries.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mEntries = (List<Rfc822Token>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
