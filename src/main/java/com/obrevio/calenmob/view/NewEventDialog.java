/*
 * Quick-add dialog that creates a one-hour event at a given time in the user's default calendar.
 * The constructor picks theme colors and drawables from preferences and copies the start time.
 * onCreate looks for the default calendar among writable synced Google calendars and local
 * calendars, and wires Cancel, Details and Save only when it finds one. Save hands the typed title
 * to SavaThread, which stores the event, an optional reminder and calendar visibility off the UI
 * thread and then posts to mHandler. The handler toasts the outcome and, on success, passes the
 * start time to the application's registered listener.
 */
package com.obrevio.calenmob.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.utils.CalenDataBaseHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.ReminderHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class NewEventDialog extends Dialog{
	private Activity mActivity;
	private GregorianCalendar mGre;
	private SharedPreferences sp;
	private boolean mIsDark;
	private Dialog mDialog;
	private DOCalendar mDefaultCalendar;
	private Drawable clickDrawable;
	private Drawable clickDrawable2;
	private Drawable clickDrawable3;
	private int txtColor;
	private int lineColor;
	private Long _id;
	private String mTitle;
	/**
	 * The handler is created in a field initializer, so it binds to the Looper of the thread that
	 * builds the dialog, and the worker's message is handled there. The message itself is ignored;
	 * only _id, which SavaThread writes just before sending, decides the outcome.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A value of -1 from the save helper counts as failure, and any other id counts as
			// saved.
			if(_id != -1){
				Toast.makeText(mActivity, mActivity.getString(R.string.alert_add_event_succe), Toast.LENGTH_SHORT).show();
				if(MyApplication.getInstance().mActivity2FragmentInterface != null){
					MyApplication.getInstance().mActivity2FragmentInterface.myResult(mGre);
				}
			}else {
				Toast.makeText(mActivity, mActivity.getString(R.string.alert_add_event_fail), Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
	
	public NewEventDialog(Activity context, GregorianCalendar gre) {
		super(context);
		this.mActivity = context;
		this.mGre = gre;
		String name = mActivity.getPackageName();
        // This opens the file the platform's default shared preferences use (package name plus
        // "_preferences"), so values set on settings screens are read here.
        sp = mActivity.getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS);
        // Only the string "1" selects the dark theme; a missing value reads as "0" and gives the
        // light one.
        mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
        if (mIsDark) {
            txtColor = mActivity.getResources().getColor(R.color.main_text_color_dark);
            lineColor = Color.rgb(83, 83, 83);
            clickDrawable = mActivity.getResources().getDrawable(R.drawable.click_dark_selector);
            clickDrawable2 = mActivity.getResources().getDrawable(R.drawable.click_dark_selector2);
            clickDrawable3 = mActivity.getResources().getDrawable(R.drawable.click_dark_selector3);
        } else  {
            txtColor = Color.BLACK;
            lineColor = Color.rgb(200, 200, 200);
            clickDrawable = mActivity.getResources().getDrawable(R.drawable.click_selector);
            clickDrawable2 = mActivity.getResources().getDrawable(R.drawable.click_selector2);
            clickDrawable3 = mActivity.getResources().getDrawable(R.drawable.click_selector3);
        }
        //clear the milliseconds
        mGre = (GregorianCalendar) gre.clone();
		if(this.mGre == null){
			this.mGre = new GregorianCalendar();
		}
		// This runs on the clone, so the caller's calendar is untouched; a start of 10:00:00.437
		// becomes 10:00:00.000.
		this.mGre.set(Calendar.MILLISECOND, 0);
		if(this.mGre == null){
			this.mGre = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_event_by_long_click);
		mDialog = this;
		mDialog.setCancelable(false);
		final EditText name = (EditText) findViewById(R.id.event_name_et);
		name.setTextColor(txtColor);
		TextView time_today = (TextView) findViewById(R.id.date_today);
		time_today.setTextColor(txtColor);
		LinearLayout calendar_icon_layout = (LinearLayout) findViewById(R.id.calendar_icon_layout);
		TextView calendar_name_tv = (TextView) findViewById(R.id.calendar_name_tv);
		calendar_name_tv.setTextColor(txtColor);
		time_today.setText(FormatDateTime2Show.LongTime2ShowNonAllDay(mActivity, mGre));
		ArrayList<DOCalendar> list = new CalenDataBaseHelper().getCanModifySyncedGoogleCalens(mActivity);
		ArrayList<DOCalendar> local = new CalenDataBaseHelper().getAllLocalCalens(mActivity);
		// Synced calendars come first and local ones are appended to them. If only the local query
		// returns a list, a copy of it is used; if both are null, no default can be found below.
		if(list != null && local != null){
			list.addAll(local);
		}else if(local != null) {
			list = (ArrayList<DOCalendar>) local.clone();
		}
		String default_id = sp.getString("preferences_default_calendar", "");
		if(list != null){
			for (DOCalendar d:list) {
				// Ids are compared as text with the stored preference, and the first match wins,
				// so synced calendars are checked before local ones.
				if((""+d.get_id()).equals(default_id)){
					mDefaultCalendar = d;
					break;
				}
			}
		}
		//initial ui
		final LinearLayout newEventLayout = (LinearLayout) findViewById(R.id.new_event_layout);
		if (mIsDark) {
			Utils.setBackgroundOfVersion(newEventLayout, new ColorDrawable(Color.rgb(40, 40, 40)));
        } else  {
        	Utils.setBackgroundOfVersion(newEventLayout, new ColorDrawable(Color.WHITE));
        }
		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText(mActivity.getString(R.string.add_event_label));
		title.setTextColor(txtColor);
		// Buttons get handlers only when a default calendar exists; otherwise Utils.getCalenState
		// is called and the dialog can still be closed by touching outside it.
		if(mDefaultCalendar != null){
			EventIconView eventIconView = new EventIconView(mActivity, EditEventHelper.getCalenColor2Show(mActivity, mDefaultCalendar.getCalendar_color(), 0), false);
			calendar_icon_layout.addView(eventIconView);
			calendar_name_tv.setText(mDefaultCalendar.getCalendar_displayName());
			View line1 = findViewById(R.id.line1);
			View line2 = findViewById(R.id.line2);
			View line3 = findViewById(R.id.line3);
			line1.setBackgroundColor(lineColor);
			line2.setBackgroundColor(lineColor);
			line3.setBackgroundColor(lineColor);
			TextView cancelButton = (TextView) findViewById(R.id.cancel_txt);
			Utils.setBackgroundOfVersion(cancelButton, clickDrawable);
			cancelButton.setTextColor(txtColor);
			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(android.view.View v) {
					if(mDialog.isShowing()){
						mDialog.dismiss();
					}
				}
			});
			TextView detailsButton = (TextView) findViewById(R.id.details_txt);
			Utils.setBackgroundOfVersion(detailsButton, clickDrawable2);
			detailsButton.setTextColor(txtColor);
			detailsButton.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(android.view.View v) {
					if(mDialog.isShowing()){
						mDialog.dismiss();
					}
					EditEventHelper helper = new EditEventHelper();
					// The editor opens only when a default calendar preference is stored, and its
					// result returns to the activity with request code 2.
					if(!sp.getString("preferences_default_calendar", "").equals("")){
						mActivity.startActivityForResult(
								helper.getIntent2EditEvent(mActivity, name.getText().toString(),mGre), 2);
					}else {
						Utils.getCalenState(mActivity);
					}
				}
			});
			TextView saveButton = (TextView) findViewById(R.id.save_txt);
			Utils.setBackgroundOfVersion(saveButton, clickDrawable3);
			saveButton.setTextColor(txtColor);
			saveButton.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(android.view.View v) {
					if(mDialog.isShowing()){
						mDialog.dismiss();
					}
					// The title is read here on the UI thread so the worker only sees a plain
					// string, never the EditText.
					mTitle = name.getText().toString();
					new SavaThread().start();
				}
			});
			// This asks for the keyboard whenever the dialog window shows, so the title can be
			// typed at once.
			mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}else {
			Utils.getCalenState(mActivity);
		}
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// This hides the keyboard again, because the window asked for it to stay visible.
				mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		});
	}
	/**
	 * The thread reads mGre, mTitle, mDefaultCalendar and sp from the enclosing dialog. It is
	 * started only from the Save handler, which exists only when mDefaultCalendar is non-null.
	 */
	class SavaThread extends Thread{
		@Override
		public void run() {
			super.run();
			Looper.prepare();
			long startTime = mGre.getTimeInMillis();
			GregorianCalendar endTemp = (GregorianCalendar) mGre.clone();
			// The event lasts one hour: 10:00 ends at 11:00, and 23:30 ends at 00:30 the next day
			// because add carries into the date.
			endTemp.add(Calendar.HOUR_OF_DAY, 1);
			long endTime = endTemp.getTimeInMillis();
			EditEventHelper helper = new EditEventHelper();
			// The start calendar's zone id is stored with the event, and the result in _id feeds
			// the reminder step and the handler.
			_id = helper.longClick2Save(mActivity,mDefaultCalendar, startTime, endTime, mTitle, mGre.getTimeZone().getID());
			// The preference holds the minutes before the start, 15 when unset, as in the editor. -1
			// means no reminder is added; none is added either when the event was not saved.
			int reminderMinutes = Integer.parseInt(sp.getString("preferences_default_reminder", "15"));
			if(reminderMinutes != -1 && _id != -1){
				DOReminder reminder = new DOReminder();
				reminder.setEvent_id(_id);
				reminder.setMinutes(reminderMinutes);
				reminder.setMethod(Reminders.METHOD_ALERT);
				new ReminderHelper(mActivity).newReminder(reminder);
			}
			// A hidden calendar (visible 0) is switched to visible so the new event appears in the
			// calendar views.
			if(mDefaultCalendar.getVisible() == 0){
				ContentValues values = new ContentValues();
				values.put(Calendars.VISIBLE, 1);
				new CalenDataBaseHelper().modifyCalendarByID(mActivity, mDefaultCalendar.get_id(), mDefaultCalendar.getAccount_name(), mDefaultCalendar.getAccount_type(), values);
			}			
			// Posting through mHandler moves the toast and listener call to the dialog's thread;
			// the what value 1 is never read.
			mHandler.sendEmptyMessage(1);
		}
	}
}
