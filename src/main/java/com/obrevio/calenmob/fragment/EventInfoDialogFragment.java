/*
 * Builds the detail dialog from the event's own fields plus reminders and attendees fetched by
 * event id, hiding every empty row. Edit and Delete share one occurrence chooser for repeating
 * events, and the chosen list index becomes the edit or delete type. Deleting picks one of three
 * database operations by that type, then reports the occurrence's date to the registered view so
 * it can refresh. init must run before any dialog is built, because sp supplies the theme and the
 * home time zone.
 */
package com.obrevio.calenmob.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.text.format.Time;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DOAttendee;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.activity.EditEventActivity;
import com.obrevio.calenmob.utils.AttendeeHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.EventRecurrence;
import com.obrevio.calenmob.utils.EventRecurrenceFormatter;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.ReminderHelper;
import com.obrevio.calenmobfree.R;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The details of one event instance (argument "doe"), with Edit and Delete when its calendar may be written.
 * editEvent() and delEvent() also work on an instance that is never shown (the month list's long-press menu).
 */
@SuppressLint("ValidFragment")
public class EventInfoDialogFragment extends DialogFragment {
	/**
	 * Set either by the helper constructor or by onAttach; every method relies on it.
	 */
	private Activity mActivity;
	private DOEvent mDoEvent;
	private SharedPreferences sp;
	/**
	 * Set by init from the theme preference; newBuilder reads it for every dialog.
	 */
	private boolean mIsDark;

	/**
	 * The no-argument constructor the system uses to recreate the fragment; onAttach then fills
	 * mActivity and mDoEvent.
	 */
	public EventInfoDialogFragment() {
	}

	/**
	 * For editEvent()/delEvent() without showing the dialog.
	 */
	public EventInfoDialogFragment(Activity activity, DOEvent event, boolean flag) {
		mActivity = activity;
		mDoEvent = event;
		// onAttach never runs for an instance that is never shown, so init has to run here to set
		// sp and mIsDark.
		init();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The "doe" argument replaces mDoEvent only when present, so an instance made by the
		// helper constructor keeps its event if it is later shown without arguments.
		if (getArguments() != null && getArguments().getSerializable("doe") != null) {
			mDoEvent = (DOEvent) getArguments().getSerializable("doe");
		}
		init();
	}

	private void init() {
		sp = mActivity.getSharedPreferences(mActivity.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = newBuilder();
		View v = LayoutInflater.from(builder.getContext()).inflate(R.layout.event_info_dialog, null);
		setRow(v, R.id.info_time, FormatDateTime2Show.dateTime2Show(sp, mActivity, mDoEvent));
		setRow(v, R.id.info_calendar, mDoEvent.getCalendar_displayName());
		setRow(v, R.id.info_location, mDoEvent.getEventLocation());
		setRow(v, R.id.info_description, mDoEvent.getDescription());
		String reminders = "";
		// Reminders and attendees are looked up only for a saved event id; otherwise their rows
		// stay hidden.
		if (mDoEvent.getEvent_id() != null) {
			for (DOReminder r : new ReminderHelper(mActivity).getAllReminder(mDoEvent.getEvent_id())) {
				// Joins the entries with ", " between them; for example, two reminders give "A, B"
				// with no leading separator.
				reminders += (reminders.equals("") ? "" : ", ") + EditEventHelper.getReminder2Show(r);
			}
		}
		// An empty join hides the row; otherwise the localized label is prefixed.
		setRow(v, R.id.info_reminders, reminders.equals("") ? null : getString(R.string.info_reminders_label) + ": " + reminders);
		String repeat = null;
		if (isRepeating()) {
			EventRecurrence er = new EventRecurrence();
			// A weekly rule without BYDAY repeats on the start's weekday.
			Time start = new Time(getDayZone());
			// The start is read in the same zone the event's days are read in, so the weekday
			// matches the one the calendar shows.
			start.set(mDoEvent.getDtstart());
			er.setStartDate(start);
			er.parse(mDoEvent.getRrule());
			repeat = getString(R.string.info_repeat_label) + ": " + EventRecurrenceFormatter.getRepeatString(mActivity, getResources(), er, true);
		}
		setRow(v, R.id.info_repeat, repeat);
		String attendees = "";
		if (mDoEvent.getEvent_id() != null) {
			for (DOAttendee a : new AttendeeHelper(mActivity).getAllAttendee(mDoEvent.getEvent_id())) {
				// Falls back to the email address when the name is null or empty.
				String name = a.getAttendeeName() != null && !a.getAttendeeName().equals("") ? a.getAttendeeName() : a.getAttendeeEmail();
				attendees += (attendees.equals("") ? "" : ", ") + name;
			}
		}
		setRow(v, R.id.info_attendees, attendees.equals("") ? null : getString(R.string.info_attendees_label) + ": " + attendees);

		// A null or empty title shows the no-title label.
		String title = mDoEvent.getTitle() == null || mDoEvent.getTitle().equals("")
				? getString(R.string.no_title_label) : mDoEvent.getTitle();
		builder.setTitle(title).setView(v);
		// Same threshold as the month list's Edit/Delete menu: only calendars that may be written.
		if (mDoEvent.getCalendar_access_level() >= 500) {
			builder.setPositiveButton(R.string.info_edit_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editEvent();
				}
			});
			builder.setNegativeButton(R.string.info_delete_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delEvent();
				}
			});
		}
		return builder.create();
	}

	private void setRow(View v, int id, String text) {
		TextView tv = (TextView) v.findViewById(id);
		// Hidden rather than blanked, so an absent field leaves no gap; each dialog inflates a
		// fresh view, so no row needs resetting.
		if (text == null || text.equals("")) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
		}
	}

	/**
	 * Opens the editor for the event (request 2, answered to the host activity); a repeating event first asks
	 * which occurrences: only this one (0), this and following (1), all (2).
	 */
	public void editEvent() {
		if (isRepeating()) {
			// The index of the chosen item is passed on as the edit type, so the order of
			// R.array.info_repeat_choice must stay 0, 1, 2.
			chooseOccurrences(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startEdit(which);
				}
			});
		} else {
			// A non-repeating event is always edited as type 2, the whole event.
			startEdit(2);
		}
	}

	private void startEdit(int editType) {
		Intent intent = new Intent(mActivity, EditEventActivity.class);
		intent.putExtra("doevent", mDoEvent);
		intent.putExtra("edit_event_type", editType);
		intent.putExtra("new_event", 0);
		// Set as soon as the editor opens, whether or not the edit is later saved.
		MyApplication.getInstance().isChanged = true;
		// Started from the activity rather than the fragment, so the result for request 2 reaches
		// the host activity's onActivityResult.
		mActivity.startActivityForResult(intent, 2);
	}

	/**
	 * Deletes the event after a confirmation; for a repeating event: only this one, this and following, or all.
	 */
	public void delEvent() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For a repeating event, which is the chosen list index. For a single event, which
				// is the OK button's constant and is ignored, and 2 deletes the whole event.
				delete(isRepeating() ? which : 2);
			}
		};
		if (isRepeating()) {
			chooseOccurrences(listener);
		} else {
			// No choice list here; only OK reaches the listener, and Cancel just closes the
			// dialog.
			newBuilder().setMessage(R.string.info_del_message).setPositiveButton(R.string.ok_label, listener)
					.setNegativeButton(R.string.cancel_label, null).show();
		}
	}

	private void delete(int which) {
		EventDataBaseHelper helper = new EventDataBaseHelper();
		ContentValues values = new ContentValues();
		long result;
		if (which == 0) {
			// Only this one: a cancelled exception row for this occurrence.
			result = helper.cancelInstance(mActivity, mDoEvent);
		} else if (which == 1 && mDoEvent.getBegin() > mDoEvent.getDtstart()) {
			// This and following: the series ends the day before this occurrence.
			values.put(Events.RRULE, getRuleUntilDayBefore());
			result = helper.modifyEventForCalendar(mActivity, mDoEvent.getEvent_id(), values);
		} else {
			// Reached for "all", and for "this and following" on the first occurrence, where begin
			// is not after dtstart; both remove the whole series.
			result = helper.delEvents(mActivity, mDoEvent.getEvent_id());
		}
		// Any result above zero is taken as success.
		if (result > 0) {
			Toast.makeText(mActivity, mActivity.getString(R.string.alert_del_event_succe), Toast.LENGTH_SHORT).show();
			MyApplication.getInstance().isChanged = true;
			// Skipped when no view is registered; the isChanged flag still marks the data as
			// changed.
			if (MyApplication.getInstance().mActivity2FragmentInterface != null) {
				// The view receives the deleted occurrence's date, in the same zone its day is
				// read in.
				GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(getDayZone()));
				gc.setTimeInMillis(mDoEvent.getBegin());
				MyApplication.getInstance().mActivity2FragmentInterface.myResult(gc);
			}
		} else {
			Toast.makeText(mActivity, mActivity.getString(R.string.alert_del_event_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The RRULE without COUNT/UNTIL, ending with UNTIL the day before this occurrence: a UTC date for an all-day
	 * event, else the last second of that day in the home time zone, in UTC.
	 */
	private String getRuleUntilDayBefore() {
		EventRecurrence er = new EventRecurrence();
		// Parsing keeps the rest of the rule as it is; only until is replaced below.
		er.parse(mDoEvent.getRrule());
		boolean allDay = mDoEvent.getAllDay() == 1;
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(getDayZone()));
		gc.setTimeInMillis(mDoEvent.getBegin());
		gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
		gc.set(GregorianCalendar.MINUTE, 0);
		gc.set(GregorianCalendar.SECOND, 0);
		gc.set(GregorianCalendar.MILLISECOND, 0);
		// Midnight minus one second gives the last second of the previous day. For example, an
		// occurrence at 10:00 on day D gives 23:59:59 on day D-1 in the day zone.
		gc.add(GregorianCalendar.SECOND, -1);
		// An all-day rule takes a date-only UNTIL, while a timed rule takes a UTC date-time ending
		// in Z, the two UNTIL forms of RFC 5545.
		SimpleDateFormat sdf = new SimpleDateFormat(allDay ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss'Z'");
		// For an all-day event the day zone is already UTC, so the date is unchanged. For a timed
		// event the home-zone instant is converted; for example, 23:59:59 at UTC+2 becomes
		// 21:59:59Z.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		er.until = sdf.format(gc.getTime());
		return er.toString();
	}

	/** The zone the event's days are told in: UTC for an all-day event, else the home time zone. */
	private String getDayZone() {
		return mDoEvent.getAllDay() == 1 ? "UTC" : sp.getString("preferences_home_tz", "");
	}

	private void chooseOccurrences(DialogInterface.OnClickListener listener) {
		newBuilder().setItems(R.array.info_repeat_choice, listener).show();
	}

	private boolean isRepeating() {
		// Both a null rule and an empty rule count as non-repeating.
		return mDoEvent.getRrule() != null && !mDoEvent.getRrule().equals("");
	}

	private AlertDialog.Builder newBuilder() {
		// The dark theme wraps the activity in the Holo dialog theme; every dialog here is built
		// through this method, so they all match.
		if (mIsDark) {
			return new AlertDialog.Builder(new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Dialog));
		}
		return new AlertDialog.Builder(mActivity);
	}
}
