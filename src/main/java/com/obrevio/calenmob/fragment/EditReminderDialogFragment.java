/*
 * Dialog listing preset reminders and a custom entry; the picked row is reported to the host
 * activity, while a position past the list opens EditCustomReminderDialogFragment with the same
 * reminder. onAttach builds mList in ascending order of minutes, with presets at -1, 0, 10 and 30,
 * the 10 and 30 presets each in both method 0 and method 2. If the current reminder's minutes fall
 * between the presets, it is inserted at its place as a pair, method 0 first and then method 2.
 * The passed-in object fills the slot for its own method.
 */
package com.obrevio.calenmob.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.adapter.EditEventLopAdapter;
import com.obrevio.calenmob.impl.IEditEevntReminder;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;

/**
 * 编辑提醒的Fragment，以及自定义提醒
 */
@SuppressLint("ValidFragment")
public class EditReminderDialogFragment extends DialogFragment {
	private IEditEevntReminder mImp;
	private Activity mActivity;
	private DOReminder mDoReminder;
	private ArrayList<DOReminder> mList = new ArrayList<>();
	private AlertDialog mDialog;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mDoReminder = (DOReminder) getArguments().getSerializable("dor");
		// 加载提醒的不同种类
		DOReminder d1 = new DOReminder();
		d1.setMinutes(-1);
		d1.setMethod(0);
		mList.add(d1);
		DOReminder d2 = new DOReminder();
		d2.setMinutes(0);
		d2.setMethod(0);
		mList.add(d2);
		// Minutes below 1, or exactly 10 or 30, add no rows here; only values 1 to 9, 11 to 29 and
		// above 30 are inserted. Example: 15 minutes by method 2 gives -1, 0, 10, 10, 15, 15, 30,
		// 30, with the passed object at index 5.
		if (mDoReminder.getMinutes() > 0 && mDoReminder.getMinutes() < 10) {
			if (mDoReminder.getMethod() == 2) {
				DOReminder d = new DOReminder();
				d.setMethod(0);								// Notification
				d.setMinutes(mDoReminder.getMinutes());
				mList.add(d);
				mList.add(mDoReminder);
			} else {
				mList.add(mDoReminder);
				DOReminder d = new DOReminder();
				d.setMethod(2);							// Email
				d.setMinutes(mDoReminder.getMinutes());
				mList.add(d);
			}
		}
		DOReminder d3 = new DOReminder();
		d3.setMinutes(10);
		d3.setMethod(0);
		mList.add(d3);
		DOReminder d3_email = new DOReminder();
		d3_email.setMinutes(10);
		d3_email.setMethod(2);
		mList.add(d3_email);
		if (mDoReminder.getMinutes() > 10 && mDoReminder.getMinutes() < 30) {
			if (mDoReminder.getMethod() == 2) {
				DOReminder d = new DOReminder();
				d.setMethod(0);
				d.setMinutes(mDoReminder.getMinutes());
				mList.add(d);
				mList.add(mDoReminder);
			} else {
				mList.add(mDoReminder);
				DOReminder d = new DOReminder();
				d.setMethod(2);
				d.setMinutes(mDoReminder.getMinutes());
				mList.add(d);
			}
		} 
		DOReminder d4 = new DOReminder();
		d4.setMinutes(30);
		d4.setMethod(0);
		mList.add(d4);
		DOReminder d4_email = new DOReminder();
		d4_email.setMinutes(30);
		d4_email.setMethod(2);
		mList.add(d4_email);
		if (mDoReminder.getMinutes() > 30) {
			if (mDoReminder.getMethod() == 2) {
				DOReminder d = new DOReminder();
				d.setMethod(0);
				d.setMinutes(mDoReminder.getMinutes());
				mList.add(d);
				mList.add(mDoReminder);
			} else {
				mList.add(mDoReminder);
				DOReminder d = new DOReminder();
				d.setMethod(2);
				d.setMinutes(mDoReminder.getMinutes());
				mList.add(d);
			}
		} 
		// The host must implement IEditEevntReminder, or this cast throws ClassCastException.
		mImp = (IEditEevntReminder) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = View.inflate(mActivity, R.layout.edit_event_reminder, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setView(view);
		mDialog = builder.create();
		mDialog.show();
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		ListView listView = (ListView) view.findViewById(R.id.edit_event_reminder_lv);
		EditEventLopAdapter adapter = new EditEventLopAdapter(mActivity, mList, mDoReminder);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Dismissed first, so this dialog is gone before the next dialog or the host
				// callback runs.
				if(mDialog != null){
					mDialog.dismiss();
				}
				// Any position at or beyond mList's size opens the custom editor, seeded with the
				// current reminder.
				if (position >= mList.size()) {
					EditCustomReminderDialogFragment dialog = new EditCustomReminderDialogFragment();
					Bundle b = new Bundle();
					b.putSerializable("dor", mDoReminder);
					dialog.setArguments(b);
					dialog.show(getFragmentManager(), "0");
				} else {
					// The host receives the index together with mList so it can read the chosen
					// entry.
					mImp.setReminderItem(position, mList);
				}
			}
		});
		return mDialog;
	}

}
