/*
 * A single-choice dialog of five repeat rules for the event editor. onCreateDialog builds each
 * RRULE, turns it into words through EventRecurrence and EventRecurrenceFormatter using the
 * event's start, and pre-selects the choice whose words equal the button's current text. Picking a
 * choice stores its rule for getRule, writes its words to the button and closes the dialog.
 */
package com.obrevio.calenmob.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obrevio.calenmob.utils.EventRecurrence;
import com.obrevio.calenmob.utils.EventRecurrenceFormatter;
import com.obrevio.calenmobfree.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The repeat choices of the editor: does not repeat, daily, weekly on the start's weekday,
 * monthly, yearly. A choice sets the repeat button's text; getRule() gives its RRULE (null for
 * "does not repeat", or while the button shows a rule that is none of these).
 */
@SuppressLint("ValidFragment")
public class RepeatDialog extends DialogFragment {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, since Calendar numbers Sunday 1 through Saturday 7.
	 */
	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
	private String mCurrent = "";
	private GregorianCalendar mStart = new GregorianCalendar();
	private TextView mRruleButton;
	private InputMethodManager mInputMethodManager;
	private int mFirstDayOfWeek = Calendar.SUNDAY;
	private String mRule;

	public RepeatDialog() {
	}

	public RepeatDialog(Activity activity, String current, GregorianCalendar start, TextView rruleButton,
			InputMethodManager imm, int firstDayOfWeek) {
		mCurrent = current;
		mStart = start;
		mRruleButton = rruleButton;
		mInputMethodManager = imm;
		mFirstDayOfWeek = firstDayOfWeek;
	}

	public String getRule() {
		return mRule;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		// Index 0 has no rule. For a start on a Wednesday with Monday as the first day, the weekly
		// rule reads FREQ=WEEKLY;WKST=MO;BYDAY=WE.
		final String[] rules = { null, "FREQ=DAILY",
				"FREQ=WEEKLY;WKST=" + DAYS[mFirstDayOfWeek - 1] + ";BYDAY=" + DAYS[mStart.get(Calendar.DAY_OF_WEEK) - 1],
				"FREQ=MONTHLY", "FREQ=YEARLY" };
		final String[] texts = new String[rules.length];
		texts[0] = activity.getString(R.string.does_not_repeat);
		// The formatter works from an android.text.format.Time in the start's own zone, so the
		// weekday and date words match the calendar.
		Time start = new Time(mStart.getTimeZone().getID());
		start.set(mStart.getTimeInMillis());
		// Stays -1, leaving nothing checked, when the current text matches none of the five
		// choices.
		int checked = mCurrent.equals(texts[0]) ? 0 : -1;
		for (int i = 1; i < rules.length; i++) {
			EventRecurrence er = new EventRecurrence();
			er.setStartDate(start);
			er.parse(rules[i]);
			texts[i] = EventRecurrenceFormatter.getRepeatString(activity, activity.getResources(), er, true);
			if (texts[i].equals(mCurrent)) {
				checked = i;
				// A match here sets the rule even if the user then closes the dialog without
				// picking.
				mRule = rules[i];
			}
		}
		if (mInputMethodManager != null && mRruleButton != null) {
			// Hides the keyboard raised in the editor before the dialog shows.
			mInputMethodManager.hideSoftInputFromWindow(mRruleButton.getWindowToken(), 0);
		}
		return new AlertDialog.Builder(activity).setTitle(R.string.repeat_title)
				.setSingleChoiceItems(texts, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRule = rules[which];
						if (mRruleButton != null) {
							mRruleButton.setText(texts[which]);
						}
						dismiss();
					}
				}).create();
	}
}
