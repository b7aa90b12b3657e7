/*
 * Runs the create and edit screen for one calendar event. onCreate takes a serialized event from
 * the intent extras, or builds a blank one from begin and end times. It then loads the writable
 * calendars grouped by account and fills the form. The date, time, time-zone, repeat, reminder,
 * color and calendar pickers call back into this activity, which edits the shared start and end
 * calendars mFromGre and m2Gre, the five reminder slots and the choice indices. Saving runs on a
 * worker thread (NewSaveThread or EditSaveThread) that writes event, reminder and attendee rows;
 * MyHandler then reports on the UI thread and finishes with the start time. Repeat and attendee
 * rows are active only when a purchase flag, the pro label or a test flag is set; otherwise they
 * start a purchase flow or open a store page.
 */
package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DOAttendee;
import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.adapter.CalenInfoAdapterOfEditEvent;
import com.obrevio.calenmob.adapter.EditEventPrivacyLopAdapter;
import com.obrevio.calenmob.fragment.EditReminderDialogFragment;
import com.obrevio.calenmob.fragment.Newchooseeventcolordialog;
import com.obrevio.calenmob.impl.Fragment2ActivityInterface;
import com.obrevio.calenmob.impl.IEditEevntColor;
import com.obrevio.calenmob.impl.IEditEevntCustomReminder;
import com.obrevio.calenmob.impl.IEditEevntReminder;
import com.obrevio.calenmob.notification.EventService;
import com.obrevio.calenmob.timezone.TimeZoneInfo;
import com.obrevio.calenmob.timezone.TimeZonePickerDialog;
import com.obrevio.calenmob.timezone.TimeZonePickerDialog.OnTimeZoneSetListener;
import com.obrevio.calenmob.timezone.TimeZonePickerUtils;
import com.obrevio.calenmob.utils.AttendeeHelper;
import com.obrevio.calenmob.utils.CalenDataBaseHelper;
import com.obrevio.calenmob.utils.DateFormatHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.EventRecurrence;
import com.obrevio.calenmob.utils.EventRecurrenceFormatter;
import com.obrevio.calenmob.utils.FormatDateTime2Show;
import com.obrevio.calenmob.utils.IabHelper;
import com.obrevio.calenmob.utils.IabResult;
import com.obrevio.calenmob.utils.Purchase;
import com.obrevio.calenmob.utils.ReminderHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmob.utils.WeekHelper;
import com.obrevio.calenmob.view.RepeatDialog;
import com.obrevio.calenmobfree.R;
import com.flurry.android.FlurryAgent;
import com.fourmob.chip.AccountSpecifier;
import com.fourmob.chip.BaseRecipientAdapter;
import com.fourmob.chip.CalendarEventModel.Attendee;
import com.fourmob.chip.ChipsUtil;
import com.fourmob.chip.EmailAddressAdapter;
import com.fourmob.chip.RecipientAdapter;
import com.fourmob.chip.RecipientEditTextView;
import com.fourmob.chip.Rfc822InputFilter;
import com.fourmob.chip.Rfc822Validator;
import com.fourmob.datetimepicker.date.GoogleDatePickerDialog;
import com.fourmob.datetimepicker.date.GoogleDatePickerDialog.OnDateSetListener;
import com.sleepbot.datetimepicker.time.GoogleTimePickerDialog;
import com.sleepbot.datetimepicker.time.GoogleTimePickerDialog.OnTimeSetListener;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for every dialog it opens: color, reminder, custom reminder, time
 * zone, repeat label, date and time pickers. It is also the single click and check listener for
 * the form views.
 */
public class EditEventActivity extends FragmentActivity implements IEditEevntColor, IEditEevntReminder, IEditEevntCustomReminder,
		OnTimeZoneSetListener, Fragment2ActivityInterface, OnClickListener, OnCheckedChangeListener, OnDateSetListener, OnTimeSetListener {
	/**
	 * Tag used both to show the time zone picker and to find and dismiss one that is already
	 * showing.
	 */
	private static final String FRAG_TAG_TIME_ZONE_PICKER = "TimeZonePicker";
	public final static String DATEPICKER_TAG1 = "datepicker1";// fromdate
	public final static String DATEPICKER_TAG2 = "datepicker2";// todate
	public final static String TIMEPICKER_TAG = "timepicker";// timepicker
	private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	private Activity mActivity = this;
	private RelativeLayout timezone_lin;
	private LinearLayout mEventLocationLayout;
	private ImageView colorview;

	private RelativeLayout edit_event_calen_layout;
	private TextView mCalen_tv;
	private RelativeLayout edit_event_location_layout;
	private TextView mEventLocationCity;
	private TextView mEventLocationCountry;
	private CheckBox mCheckBox;

	private RelativeLayout edit_event_reminder_layout;
	private TextView remindone;
	private TextView remindtwo;
	private TextView remindthree;
	private TextView remindfour;
	private TextView remindfive;
	private TextView addremind;
	private TextView mRruleButton_free;
	private RelativeLayout edit_event_color_layout;
	private TextView mEventColor_tv;

	private RelativeLayout edit_event_showmeas_layout;

	private TextView show_tv;
	private RelativeLayout edit_event_privacy_layout;

	private TextView pricy_tv;

	private LinearLayout moreoption_lin;
	// botom_layout
	private RelativeLayout event_cancel;
	private RelativeLayout event_save;

	private RelativeLayout title_bar_rl;
	private TextView title_tv;

	private RelativeLayout attendee_layout;
	private RelativeLayout attendee_layout_free;

	private MultiAutoCompleteTextView mAttendeesList;
	private AccountSpecifier mAddressAdapter;
	public LinkedHashMap<String, Attendee> mAttendeesMap;

	private TextView mAttendeesList_free;
	private RelativeLayout edit_event_description_layout;
	private EditText mEventDescription_et;
	/**
	 * Date format code read from settings and passed to every date label formatter.
	 */
	private int mDateFomat;
	/**
	 * True while the all-day box is checked; it selects the UTC-midnight save path and a duration
	 * in days instead of seconds.
	 */
	private boolean mIsAllDay;
	private boolean mIs24;
	private AttendeeHelper mAttendeeHelper;
	private ReminderHelper mReminderHelper;
	private CalenDataBaseHelper calenDataBaseHelper;
	private ArrayList<DOCalendar> mCalendarsList;
	/**
	 * Attendees already stored for the edited event id, shown in the invite box when not empty.
	 */
	ArrayList<DOAttendee> mAttendeeList;

	/**
	 * Calendars keyed by account name. The TreeMap keeps the accounts sorted, and mGrouList is
	 * filled from its keys in the same order, so a group position indexes both.
	 */
	private TreeMap<String, ArrayList<DOCalendar>> mData = new TreeMap<String, ArrayList<DOCalendar>>();
	private ArrayList<String> mGrouList = new ArrayList<String>();

	// from date
	private TextView mFromDate_btn;
	private GoogleDatePickerDialog mFromDatePicker;
	/**
	 * Start of the event. Its time zone is the event zone, the home zone, or UTC for all-day
	 * events. Every picker callback changes it in place.
	 */
	private GregorianCalendar mFromGre;
	private TextView mFromTime_btn;
	private GoogleTimePickerDialog mTimePicker;
	// to date
	private TextView m2Date_btn;
	/**
	 * End of the event. For all-day events it is shown one day earlier than stored, and the save
	 * adds that day back.
	 */
	private GregorianCalendar m2Gre;
	private TextView m2Time_btn;
	// home time zone display
	private TextView mTimeZoneFromDate;
	private TextView mTimeZoneFromTime;
	private TextView mTimeZone2Date;
	private TextView mTimeZone2Time;
	private TextView mEventTimeZone_btn;
	private EditText mEventTilte_et;

	/**
	 * The five reminder slot views. The order of the adds in initView gives the slot index 0 to 4,
	 * which matches mReminders2Save and mWhichReminder.
	 */
	private ArrayList<TextView> mReminderViews = new ArrayList<TextView>();
	/**
	 * After initReminder it always holds at least five entries, one per slot. saveReminder reads
	 * entry i only for slot i, and only while that slot's view is visible.
	 */
	private ArrayList<DOReminder> mReminders2Save = new ArrayList<DOReminder>();

	/**
	 * Save mode read in editSaveData. 0 marks the single occurrence as canceled and saves the edit
	 * as a standalone event. 1 ends the series before this occurrence and inserts a new one. 2
	 * rewrites the whole event. A blank event built in onCreate always uses 2.
	 */
	private int edit_event_type;
	/**
	 * 1 when creating; it picks the title, the collapsed layout and NewSaveThread over
	 * EditSaveThread.
	 */
	private int new_event;
	private DOEvent mDoEvent;
	private DOCalendar mDoCalendar;
	/**
	 * Recurrence rule text. It starts as the event's rule; populateRepeats may clear it (mode 0)
	 * or lower its COUNT (mode 1), and a saved instance state replaces it.
	 */
	private String mRrule;
	/**
	 * Duration in ISO form built during save, "P<days>D" for all-day events or "P<seconds>S" for
	 * timed ones. It is written only for recurring rows, which have no DTEND.
	 */
	private String mDuration = "";
	private EventRecurrence mEventRecurrence = new EventRecurrence();
	/**
	 * Row id returned by the last insert or modify. MyHandler treats -1 as failure.
	 */
	private long _id;
	private Rfc822Validator mEmailValidator;
	/**
	 * Chooses the chip-style recipient adapter when chips are supported, else a plain email
	 * adapter. Entries are split on RFC 822 commas and checked by mEmailValidator, so the
	 * validator must be set before this call, as onCreate does.
	 */
	private MultiAutoCompleteTextView initMultiAutoCompleteTextView(RecipientEditTextView list) {
		if (ChipsUtil.supportsChipsUi()) {
			mAddressAdapter = new RecipientAdapter(mActivity);
			list.setAdapter((BaseRecipientAdapter) mAddressAdapter);
			list.setOnFocusListShrinkRecipients(false);
		} else {
			mAddressAdapter = new EmailAddressAdapter(mActivity);
			list.setAdapter((EmailAddressAdapter) mAddressAdapter);
		}
		list.setTokenizer(new Rfc822Tokenizer());
		list.setValidator(mEmailValidator);
		list.setFilters(sRecipientFilters);
		return list;
	}

	/**
	 * Shared by all instances; it restricts typed text to what an RFC 822 address list allows.
	 */
	private static InputFilter[] sRecipientFilters = new InputFilter[] { new Rfc822InputFilter() };

	/**
	 * Reads the preferences and extras, then either builds the form or finishes at once. The form
	 * is skipped when there is no event, or when no loaded calendar matches the event's calendar
	 * id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The "does not repeat" label is stored app-wide. The save methods compare the repeat
		// button text to it to decide between a one-time event with DTEND and a recurring one with
		// RRULE and DURATION.
		MyApplication.getInstance().ONE_TIME_EVENT = mActivity.getResources().getString(R.string.does_not_repeat);
		mIsPro = getString(R.string.is_pro_label);
		mIsGoogle = getString(R.string.is_google_label);
		String name = mActivity.getPackageName();
		// Opens the package's default preferences file by its name so that settings written
		// elsewhere are read here.
		sp = getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS);
		mIsIAP = sp.getBoolean("google_iap", false);
		firstDayOfWeek = WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", ""));
		isTestShow = sp.getBoolean("isTestShow", false);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A theme value of "1" selects the light theme. setTheme must run before any view is
		// inflated.
		if ((sp.getString("preferences_default_theme", "0")).equals("1")) {
			setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
		}
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// beginTime, endTime and title are used only when no serialized event arrives and
		// getCalenState holds. Otherwise the event's own fields are used.
		if (extras != null) {
			String title = extras.getString("title");
			long begin = extras.getLong("beginTime");
			long end = extras.getLong("endTime");
			mDoEvent = (DOEvent) extras.getSerializable("doevent");
			edit_event_type = extras.getInt("edit_event_type");
			new_event = extras.getInt("new_event");
			// The new blank event uses color 0 (calendar color), not all-day, the first
			// availability and access entries, and the default calendar id from settings. It is
			// forced to save mode 2 as a new event.
			if (mDoEvent == null && Utils.getCalenState(this)) {
				mDoEvent = new DOEvent();
				mDoEvent.setDtstart(begin);
				mDoEvent.setBegin(begin);
				mDoEvent.setEnd(end);
				mDoEvent.setDtend(end);
				mDoEvent.setEventColor(0);
				mDoEvent.setAllDay(0);
				mDoEvent.setCalendar_id(Long.parseLong(sp.getString("preferences_default_calendar", "")));
				mDoEvent.setTitle(title);
				mDoEvent.setAvailability(0);
				mDoEvent.setAccessLevel(0);
				edit_event_type = 2;
				new_event = 1;
			}
		}
		if (mDoEvent != null) {
			// Billing setup runs only for a build whose pro label is not "1" and whose billing
			// label is "1". iap_is_ok turns true asynchronously in the callback, so purchase taps
			// before setup finishes do nothing.
			if (!mIsPro.equals("1") && mIsGoogle.equals("1")) {
				try {
					mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							if (result.isSuccess()) {
								// Hooray, IAB is fully set up!
								if (mHelper == null) {
									return;
								}
								iap_is_ok = true;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Any nonzero allDay value counts as all-day.
			if (mDoEvent.getAllDay() == 0) {
				mIsAllDay = false;
			} else {
				mIsAllDay = true;
			}
			// The layout must exist before initView looks up its views, and mTypeface must exist
			// before initView applies it.
			setContentView(R.layout.activity_edit_event);

			mTypeface = Typeface.createFromAsset(mActivity.getAssets(), "roboto-regular.ttf");

			initView();
			String label;
			if (new_event == 1) {
				label = mActivity.getString(R.string.event_create);
			} else {
				label = mActivity.getString(R.string.event_edit);
			}
			title_tv.setText(label);
			// Event color palette. A color's position in it is also its name index in
			// COLOR_EVENT_NAME and its color key when saving.
			mEventColorBefor = getResources().getIntArray(R.array.event_rgb_befor);

			mAttendeeHelper = new AttendeeHelper(mActivity);
			calenDataBaseHelper = new CalenDataBaseHelper();
			// Local calendars are merged with synced calendars that can be modified. If there are
			// no local ones, a clone of the synced list is used instead.
			mCalendarsList = calenDataBaseHelper.getAllLocalCalens(mActivity);
			mAttendeeList = mAttendeeHelper.getAllAttendee(mDoEvent.getEvent_id());
			ArrayList<DOCalendar> google = new CalenDataBaseHelper().getCanModifySyncedGoogleCalens(mActivity);

			if (mCalendarsList != null && google != null) {
				mCalendarsList.addAll(google);
			} else {
				if (google != null) {
					mCalendarsList = (ArrayList<DOCalendar>) google.clone();
				}
			}

			String calendarId =  mDoEvent.getCalendar_id() + "";

			ArrayList<DOCalendar> every = null;
			// Groups calendars by account and picks mDoCalendar as the one whose id matches the
			// event's calendar id. Both ids are compared as decimal strings.
			if (mCalendarsList != null) {
				for (DOCalendar d : mCalendarsList) {
					String key = d.getAccount_name();
					every = mData.containsKey(key) ? mData.get(key) : new ArrayList<DOCalendar>();
					every.add(d);
					mData.put(key, every);
					if ((d.get_id() + "").equals(calendarId)) {
						mDoCalendar = d;

					}
				}
			}
			Iterator<Map.Entry<String, ArrayList<DOCalendar>>> iter = mData.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<DOCalendar>> entry = iter.next();
				String key = entry.getKey();
				mGrouList.add(key);
			}

			// A new event opens with only the basic rows and a "more options" row. An edited event
			// opens fully expanded.
			MyApplication.getInstance().showMore = (new_event == 1 ? false : true);
			setShowMore((new_event == 1 ? false : true));
			

			// Without a matching calendar the form cannot be saved, so the activity shows a toast
			// and finishes.
			if (mDoCalendar != null) {
				String title = "";
				if (mDoEvent.getTitle() != null) {
					title = mDoEvent.getTitle();
				}
				mEventTilte_et.setText(title);
				mEventTilte_et.setSelection(title.length());

				if (mCalendarsList != null && mDoCalendar != null) {
					mCalen_tv.setText(mDoCalendar.getCalendar_displayName());
				}

				String location = "";
				if (mDoEvent.getEventLocation() != null)
					location = mDoEvent.getEventLocation();
				// Stored locations are split at the first comma. "Paris, France" shows city
				// "Paris" and country "France"; text without a comma fills only the city.
				if (location != null && !location.equals("")) {
					int index = location.indexOf(",");
					if (index != -1) {
						mEventLocationCountry.setVisibility(View.VISIBLE);
						mEventLocationCity.setText(location.substring(0, index));
						mEventLocationCountry.setText(location.substring(index + 1).trim());
					} else {
						mEventLocationCountry.setVisibility(View.GONE);
						mEventLocationCity.setText(location);
					}
				}

				// The event's own zone is used only for timed events whose zone differs from the
				// home zone. All other events are read in the home zone.
				if (mDoEvent.getEventTimezone() != null
						&& !mDoEvent.getEventTimezone().equals(sp.getString("preferences_home_tz", "")) && !mIsAllDay) {
					mFromGre = new GregorianCalendar(TimeZone.getTimeZone(mDoEvent.getEventTimezone()));
					m2Gre = new GregorianCalendar(TimeZone.getTimeZone(mDoEvent.getEventTimezone()));
				} else {
					mFromGre = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
					m2Gre = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
				}

				// All-day rows are stored as UTC midnights, so reading them in UTC keeps the right
				// calendar day.
				if (mIsAllDay) {
					mFromGre.setTimeZone(TimeZone.getTimeZone("UTC"));
					m2Gre.setTimeZone(TimeZone.getTimeZone("UTC"));
				}

				mFromGre.setTimeInMillis(mDoEvent.getBegin());
				m2Gre.setTimeInMillis(mDoEvent.getEnd());
				// The selected zone starts as the home zone; the block below replaces it with the
				// event zone when they differ.
				mTimeZoneId = sp.getString("preferences_home_tz", "");
				if (mIsAllDay) {
					mFromTime_btn.setVisibility(View.GONE);
					m2Time_btn.setVisibility(View.GONE);
					mCheckBox.setChecked(true);
				} else {
					mFromTime_btn.setVisibility(View.VISIBLE);
					m2Time_btn.setVisibility(View.VISIBLE);
					mCheckBox.setChecked(false);

					// Greys the part of the zone name from "GMT" to the end, leaving the place
					// name in normal color.
					String timez = new TimeZonePickerUtils(this).getGmtDisplayName(this, mTimeZoneId, System.currentTimeMillis(), false)
							.toString();
					int index = timez.indexOf("GMT");
					SpannableString spanString = new SpannableString(timez);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
					spanString.setSpan(span, index, timez.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mEventTimeZone_btn.setText(spanString);
				}

				mDateFomat = DateFormatHelper.findDateFormatBySettings(mActivity);
				if (DateFormatHelper.findTimeFormatBySettings(mActivity) == 1) {
					mIs24 = true;
				} else {
					mIs24 = false;
				}

				// After a rotation the saved start and end replace the ones just read from the
				// event.
				if (savedInstanceState != null) {
					mFromGre = (GregorianCalendar) savedInstanceState.getSerializable("from");
					m2Gre = (GregorianCalendar) savedInstanceState.getSerializable("to");
				}
				
				mFromDate_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH),
						mFromGre.get(Calendar.DATE), mDateFomat));
				// All-day ends are stored as the next midnight. One day is subtracted to show the
				// last day itself: a one-day event with begin day 5 and end day 6 shows day 5 to
				// day 5. A restored end already had this subtraction, hence the state check.
				if (mIsAllDay && savedInstanceState == null) {
					m2Gre.add(Calendar.DATE, -1);
				}

				m2Date_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,m2Gre.get(Calendar.DAY_OF_WEEK), m2Gre.get(Calendar.YEAR), m2Gre.get(Calendar.MONTH),
						m2Gre.get(Calendar.DATE), mDateFomat));
				mFromTime_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,mFromGre));
				m2Time_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,m2Gre));
				// A restored zone id takes priority over the event's stored zone.
				String eventTimeZone = mDoEvent.getEventTimezone();
				if (savedInstanceState != null) {
					mTimeZoneId = savedInstanceState.getString("timezoneId");
					eventTimeZone = mTimeZoneId;
				} else {
					mTimeZoneId = sp.getString("preferences_home_tz", "");
				}
				// When the event zone is not the home zone, the pickers work in the event zone.
				// The four mirror labels show the same instants in home-zone time.
				if (eventTimeZone != null && !eventTimeZone.equals(sp.getString("preferences_home_tz", "")) && !mIsAllDay) {
					if (mDoEvent.getAllDay() == 1) {
						mTimeZoneId = sp.getString("preferences_home_tz", "");
					} else {
						mTimeZoneId = eventTimeZone;
					}
					mTimeZoneFromDate.setVisibility(View.VISIBLE);
					mTimeZoneFromTime.setVisibility(View.VISIBLE);
					mTimeZone2Date.setVisibility(View.VISIBLE);
					mTimeZone2Time.setVisibility(View.VISIBLE);

					CharSequence timezoneName = new TimeZonePickerUtils(this).getGmtDisplayName(this, mTimeZoneId,
							System.currentTimeMillis(), false);
					String timez = timezoneName.toString();
					int index1 = timez.indexOf("GMT");
					SpannableString spanString = new SpannableString(timez);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
					spanString.setSpan(span, index1, timez.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mEventTimeZone_btn.setText(spanString);

					// g1 and g2 are the same instants as start and end, converted to home-zone
					// wall time for the mirror labels.
					GregorianCalendar g1 = (GregorianCalendar) mFromGre.clone();
					g1.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
					GregorianCalendar g2 = (GregorianCalendar) m2Gre.clone();
					g2.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));

					// setTimeZone keeps the instant and changes only how the fields read.
					mFromGre.setTimeZone(TimeZone.getTimeZone(mTimeZoneId));
					m2Gre.setTimeZone(TimeZone.getTimeZone(mTimeZoneId));

					
					CharSequence subName = new TimeZonePickerUtils(this).getGmtDisplayName(this,
							sp.getString("preferences_home_tz", ""), System.currentTimeMillis(), false);
					String sub_timezone = subName.toString();
					int index = sub_timezone.indexOf("GMT");
					
					mTimeZoneFromDate.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,g1.get(Calendar.DAY_OF_WEEK), g1.get(Calendar.YEAR),
							g1.get(Calendar.MONTH), g1.get(Calendar.DATE), mDateFomat));
					// Takes the text after "GMT" in the home zone's display name as the offset
					// suffix; a name ending "GMT+1:00" gives " GMT+1:00" after the time.
					mTimeZoneFromTime.setText(FormatDateTime2Show.newEventTime2Show(mActivity,g1) + " GMT"
							+ sub_timezone.substring(index + 3, sub_timezone.length()));

					mTimeZone2Date.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,g2.get(Calendar.DAY_OF_WEEK), g2.get(Calendar.YEAR),
							g2.get(Calendar.MONTH), g2.get(Calendar.DATE), mDateFomat));
					mTimeZone2Time.setText(FormatDateTime2Show.newEventTime2Show(mActivity,g2) + " GMT"
							+ sub_timezone.substring(index + 3, sub_timezone.length()));
				}
				// 初始化嘉宾操作
				mEmailValidator = new Rfc822Validator(null);
				// The invite box is declared as a MultiAutoCompleteTextView, and this cast assumes
				// the layout inflates a RecipientEditTextView there.
				initMultiAutoCompleteTextView((RecipientEditTextView) mAttendeesList);
				if (mAttendeeList != null && !mAttendeeList.isEmpty()) {
					updateAttendees(mAttendeeList);
				}
				if (mDoEvent.getRrule() != null) {
					mRrule = mDoEvent.getRrule();
				}
				// A restore brings back both the label and the rule. On first creation
				// populateRepeats builds the label from mRrule and may also rewrite mRrule.
				if (savedInstanceState != null) {
					mRruleButton.setText(savedInstanceState.getString("repeat"));
					mRrule = savedInstanceState.getString("rrule");
				} else {
					populateRepeats();
				}
				// 初始化提醒操作
				mReminderHelper = new ReminderHelper(mActivity);
				// Existing reminders for the event id are loaded. The slot views and the new-event
				// flag go to EditEventHelper.initReminderView, and initReminder then pads the data
				// to five slots.
				ArrayList<DOReminder> oldReminders = mReminderHelper.getAllReminder(mDoEvent.getEvent_id());
				EditEventHelper.initReminderView((new_event == 1 ? true : false), oldReminders, mReminderViews);
				initReminder(oldReminders);
				// A restored color is looked up in the palette for its name. A color outside the
				// palette falls back to name index 0.
				if (savedInstanceState != null) {
					mCurrentEventColor = savedInstanceState.getInt("color");

					colorview.getDrawable().setColorFilter(mCurrentEventColor, PorterDuff.Mode.SRC_IN);
					int index = 0;
					for (int i = 0; i < mEventColorBefor.length; i++) {
						if (mEventColorBefor[i] == mCurrentEventColor) {
							index = i;
							break;
						}
					}

					mEventColor_tv.setText(MyApplication.getInstance().COLOR_EVENT_NAME[index]);
					title_bar_rl.setBackgroundColor(mCurrentEventColor);
				} else {
					// An event color of 0 or null means "use the calendar color".
					if (mDoEvent.getEventColor() != null && mDoEvent.getEventColor() != 0) {
						mCurrentEventColor = mDoEvent.getEventColor();
					} else {
						mCurrentEventColor = mDoCalendar.getCalendar_color();
					}
				}
				MyApplication.getInstance().EVENT_COLOR = mCurrentEventColor;
				title_bar_rl.setBackgroundColor(mCurrentEventColor);
				colorview.getDrawable().setColorFilter(mCurrentEventColor, PorterDuff.Mode.SRC_IN);
				// Here the name is looked up from the event's stored color, not
				// mCurrentEventColor. A color of 0 or one outside the palette shows name index 0.
				int index = 0;
				int  eventColor = mDoEvent.getEventColor();

				for (int i = 0; i < mEventColorBefor.length; i++) {
					if (mEventColorBefor[i] == eventColor) {
						index = i;
						break;
					}
				}

				mEventColor_tv.setText(MyApplication.getInstance().COLOR_EVENT_NAME[index]);

				if (mDoEvent.getDescription() != null && !mDoEvent.getDescription().equals("")) {
					mEventDescription_et.setText(mDoEvent.getDescription());
				}

				// Availability and access values are turned into list positions for the "show me
				// as" and privacy rows. On save, availability is written as the position itself
				// and access is mapped back through getAccessOfIndex.
				mShowArray = getResources().getStringArray(R.array.availability);
				mPrivacyArray = getResources().getStringArray(R.array.privacy);
				mShowIndex = EditEventHelper.getIndexOfAvailability(mDoEvent.getAvailability());
				mPrivacyIndex = EditEventHelper.getIndexOfAccess(mDoEvent.getAccessLevel());
				mShow[0] = mShowArray[0];
				mPrivacy2Array[0] = mPrivacyArray[0];
				show_tv.setText(mShowArray[mShowIndex]);
				pricy_tv.setText(mPrivacyArray[mPrivacyIndex]);

			} else {
				Toast.makeText(mActivity, "Find no default calendar.Please check it", Toast.LENGTH_SHORT).show();
				finish();
			}

		} else {
			
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("color", mCurrentEventColor);
		outState.putSerializable("from", mFromGre);
		outState.putSerializable("to", m2Gre);
		outState.putString("repeat", mRruleButton.getText().toString());
		outState.putString("rrule", mRepeatDialogFragment != null && mRepeatDialogFragment.getRule() != null ? mRepeatDialogFragment.getRule() : mRrule);
		outState.putString("timezoneId", mTimeZoneId);
	}

	private InputMethodManager mInputMethodManager;
	private RelativeLayout repeat_lin;
	private RelativeLayout repeat_lin_free;

	/**
	 * Looks up every view, applies the shared typeface and makes this activity their click
	 * listener. It also asks for the keyboard on the title field.
	 */
	private void initView() {
		title_bar_rl = (RelativeLayout) findViewById(R.id.title_bar_rl);
		event_cancel = (RelativeLayout) findViewById(R.id.dayfragment_event_cancel_rl);
		title_tv = (TextView) findViewById(R.id.dayfragment_event_tt_tv);
		event_save = (RelativeLayout) findViewById(R.id.dayfragment_event_save_rl);
		TextView dayfragment_event_save_tv = (TextView) findViewById(R.id.dayfragment_event_save_tv);
		mEventTilte_et = (EditText) findViewById(R.id.EventTitle_et);
		mInputMethodManager.showSoftInput(mEventTilte_et, InputMethodManager.SHOW_FORCED);// SHOW_FORCED
		edit_event_calen_layout = (RelativeLayout) findViewById(R.id.edit_event_calen_layout);
		mCalen_tv = (TextView) findViewById(R.id.calendar_tv);

		edit_event_location_layout = (RelativeLayout) findViewById(R.id.edit_event_location_layout);
		mEventLocationLayout = (LinearLayout) findViewById(R.id.Eventlocation_layout);
		mEventLocationCity = (TextView) findViewById(R.id.Eventlocation_city);
		mEventLocationCountry = (TextView) findViewById(R.id.Eventlocation_country);

		mCheckBox = (CheckBox) findViewById(R.id.all_day_checkBox);
		mFromDate_btn = (TextView) findViewById(R.id.from_date);
		m2Date_btn = (TextView) findViewById(R.id.to_date);
		mFromTime_btn = (TextView) findViewById(R.id.from_time);
		m2Time_btn = (TextView) findViewById(R.id.to_time);
		mTimeZoneFromDate = (TextView) findViewById(R.id.from_date_tv);
		mTimeZoneFromTime = (TextView) findViewById(R.id.from_time_tv);
		mTimeZone2Date = (TextView) findViewById(R.id.to_date_tv);
		mTimeZone2Time = (TextView) findViewById(R.id.to_time_tv);

		timezone_lin = (RelativeLayout) findViewById(R.id.timezone_lin);
		mEventTimeZone_btn = (TextView) findViewById(R.id.timezone_btn);

		edit_event_reminder_layout = (RelativeLayout) findViewById(R.id.edit_event_reminder_layout);
		remindone = (TextView) findViewById(R.id.remindone);
		remindtwo = (TextView) findViewById(R.id.remindtwo);
		remindthree = (TextView) findViewById(R.id.remindthree);
		remindfour = (TextView) findViewById(R.id.remindfour);
		remindfive = (TextView) findViewById(R.id.remindfive);
		// The list is cleared first so a second call does not leave more than five slots; the add
		// order defines the slot indices.
		if (mReminderViews != null) {
			mReminderViews.clear();
		}
		mReminderViews.add(remindone);
		mReminderViews.add(remindtwo);
		mReminderViews.add(remindthree);
		mReminderViews.add(remindfour);
		mReminderViews.add(remindfive);
		addremind = (TextView) findViewById(R.id.addnewremind);
		repeat_lin = (RelativeLayout) findViewById(R.id.repeat_lin);
		mRruleButton = (TextView) findViewById(R.id.repeat_btn);
		repeat_lin_free = (RelativeLayout) findViewById(R.id.repeat_lin_free);
		mRruleButton_free = (TextView) findViewById(R.id.repeat_btn_free);
		attendee_layout = (RelativeLayout) findViewById(R.id.attendee_layout);
		mAttendeesList = (MultiAutoCompleteTextView) findViewById(R.id.invite_people);

		attendee_layout_free = (RelativeLayout) findViewById(R.id.attendee_layout_free);
		mAttendeesList_free = (TextView) findViewById(R.id.invite_people_free);

		edit_event_color_layout = (RelativeLayout) findViewById(R.id.edit_event_color_layout);
		colorview = (ImageView) findViewById(R.id.eventcolor);
		mEventColor_tv = (TextView) findViewById(R.id.EventColorLayout);
		edit_event_description_layout = (RelativeLayout) findViewById(R.id.edit_event_description_layout);
		mEventDescription_et = (EditText) findViewById(R.id.Description_et);
		// With single-line off and the multi-line flag, the description can span several lines.
		mEventDescription_et.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		mEventDescription_et.setSingleLine(false);

		edit_event_showmeas_layout = (RelativeLayout) findViewById(R.id.edit_event_showmeas_layout);
		show_tv = (TextView) findViewById(R.id.show_me_as_tv);
		edit_event_privacy_layout = (RelativeLayout) findViewById(R.id.edit_event_privacy_layout);

		pricy_tv = (TextView) findViewById(R.id.privacy_tv);

		moreoption_lin = (LinearLayout) findViewById(R.id.moreoption_lin);

		title_tv.setTypeface(mTypeface);
		dayfragment_event_save_tv.setTypeface(mTypeface);
		mEventTilte_et.setTypeface(mTypeface);
		mCalen_tv.setTypeface(mTypeface);
		mEventLocationCity.setTypeface(mTypeface);
		mFromDate_btn.setTypeface(mTypeface);
		m2Date_btn.setTypeface(mTypeface);
		mFromTime_btn.setTypeface(mTypeface);
		m2Time_btn.setTypeface(mTypeface);
		mTimeZoneFromDate.setTypeface(mTypeface);
		mTimeZone2Date.setTypeface(mTypeface);
		mTimeZoneFromTime.setTypeface(mTypeface);
		mTimeZone2Time.setTypeface(mTypeface);
		mEventTimeZone_btn.setTypeface(mTypeface);
		remindone.setTypeface(mTypeface);
		remindtwo.setTypeface(mTypeface);
		remindthree.setTypeface(mTypeface);
		remindfour.setTypeface(mTypeface);
		remindfive.setTypeface(mTypeface);
		addremind.setTypeface(mTypeface);
		mRruleButton.setTypeface(mTypeface);
		mRruleButton_free.setTypeface(mTypeface);
		mAttendeesList_free.setTypeface(mTypeface);
		mEventColor_tv.setTypeface(mTypeface);
		mEventDescription_et.setTypeface(mTypeface);
		show_tv.setTypeface(mTypeface);
		pricy_tv.setTypeface(mTypeface);

		event_cancel.setOnClickListener(this);
		event_save.setOnClickListener(this);

		mCalen_tv.setOnClickListener(this);
		mEventLocationLayout.setOnClickListener(this);
		mCheckBox.setOnCheckedChangeListener(this);
		mFromDate_btn.setOnClickListener(this);
		m2Date_btn.setOnClickListener(this);
		mFromTime_btn.setOnClickListener(this);
		m2Time_btn.setOnClickListener(this);
		mEventTimeZone_btn.setOnClickListener(this);
		remindone.setOnClickListener(this);
		remindtwo.setOnClickListener(this);
		remindthree.setOnClickListener(this);
		remindfour.setOnClickListener(this);
		remindfive.setOnClickListener(this);
		addremind.setOnClickListener(this);
		repeat_lin.setOnClickListener(this);
		repeat_lin_free.setOnClickListener(this);
		mRruleButton.setOnClickListener(this);
		mRruleButton_free.setOnClickListener(this);
		mAttendeesList_free.setOnClickListener(this);
		mEventColor_tv.setOnClickListener(this);
		show_tv.setOnClickListener(this);
		pricy_tv.setOnClickListener(this);
		moreoption_lin.setOnClickListener(this);
	}

	/**
	 * Builds the repeat label from mRrule, anchored at the start date, with the anchor in UTC for
	 * all-day events. An empty rule shows "does not repeat". Save mode 0 drops the rule, since a
	 * single-occurrence edit is saved as a one-time event.
	 */
	private void populateRepeats() {
		
		Resources r = mActivity.getResources();
		String repeatString;
		if (mRrule != null && !mRrule.isEmpty() && !TextUtils.isEmpty(mRrule)) {
			Time date = new Time(Time.getCurrentTimezone());
			date.set(mFromGre.getTimeInMillis());
			if (mIsAllDay) {
				date.timezone = Time.TIMEZONE_UTC;
			}
			mEventRecurrence.setStartDate(date);
			mEventRecurrence.parse(mRrule);
			repeatString = EventRecurrenceFormatter.getRepeatString(mActivity, r, mEventRecurrence, true);
		} else {
			repeatString = r.getString(R.string.does_not_repeat);
		}

		if (edit_event_type == 0) {
			mRrule=null;
			repeatString = r.getString(R.string.does_not_repeat);
		}else if (edit_event_type == 1) {
			// a counted rule continues from this occurrence, so the remaining count is reduced
			if(repeatString.contains("for")&&!repeatString.contains("until")){
				// The old count is taken from the formatted label and replaced by count minus the
				// occurrence's index. "FREQ=DAILY;COUNT=10" with index 3 becomes
				// "FREQ=DAILY;COUNT=7"; the offset countStart+6 skips past "COUNT=".
				String count=EditEventHelper.getTimesByRRule(repeatString);
				int countStart = mRrule.indexOf("COUNT=");
				if(count!=null&&!count.equals("")){
				mRrule=mRrule.substring(0,countStart+6)+(Integer.parseInt(count)-mDoEvent.getCountIndex())
						+mRrule.substring(countStart+6+EditEventHelper.getTimesByRRule(repeatString).length());
				}
			}
			
		}
		mRruleButton.setText(repeatString);
		// The repeat button gets its click listener again here, in addition to initView.
		mRruleButton.setOnClickListener(this);

	}

	private boolean mIsIAP;

	/**
	 * Ensures five reminder entries. With no stored reminders, each slot gets method 0 and the
	 * default minutes from settings ("15" if unset). With two stored reminders, slots 0 and 1 show
	 * them and slots 2 to 4 get defaults. Entries beyond five are kept in the list but never
	 * shown.
	 */
	private void initReminder(ArrayList<DOReminder> list) {
		if (list == null || list.isEmpty()) {
			for (int i = 0; i < 5; i++) {
				DOReminder d = new DOReminder();
				d.setEvent_id(mDoEvent.getEvent_id());
				d.setMethod(0);
				d.setMinutes(Integer.parseInt(sp.getString("preferences_default_reminder", "15")));
				mReminders2Save.add(d);
				TextView tv = mReminderViews.get(i);
				tv.setText(EditEventHelper.getReminder2Show(mReminders2Save.get(i)));
			}
		} else {
			mReminders2Save.addAll(list);
			for (int j = 0; j < 5; j++) {
				TextView tv = mReminderViews.get(j);
				if (j >= list.size()) {
					DOReminder d = new DOReminder();
					d.setEvent_id(mDoEvent.getEvent_id());
					d.setMethod(0);
					d.setMinutes(Integer.parseInt(sp.getString("preferences_default_reminder", "15")));
					mReminders2Save.add(d);
				}

				tv.setText(EditEventHelper.getReminder2Show(mReminders2Save.get(j)));
			}
		}

	}

	/**
	 * Any picker still showing under the same tag is dismissed first, so only one is open. The
	 * picker is seeded with the current time and the device zone, not the event's zone.
	 */
	private void showTimezoneDialog() {
		Bundle b = new Bundle();
		b.putLong("bundle_event_start_time", System.currentTimeMillis());
		// Pass in current time zone id
		b.putString("bundle_event_time_zone", Time.getCurrentTimezone());

		FragmentManager fm = getFragmentManager();
		TimeZonePickerDialog tzpd = (TimeZonePickerDialog) fm.findFragmentByTag(FRAG_TAG_TIME_ZONE_PICKER);
		if (tzpd != null) {
			tzpd.dismiss();
		}
		tzpd = new TimeZonePickerDialog();
		tzpd.setArguments(b);
		tzpd.setOnTimeZoneSetListener(this);
		tzpd.show(fm, FRAG_TAG_TIME_ZONE_PICKER);
	}

	private int mShowIndex = 0;
	private int mPrivacyIndex = 0;
	private String[] mShow = { "" };
	private String[] mShowArray;
	private String[] mPrivacyArray;
	private String[] mPrivacy2Array = { "" };

	/**
	 * Handles every tap on the form. The popup view and builder are inflated on each call but are
	 * used only by the "show me as" and privacy lists.
	 */
	@Override
	public void onClick(View v) {
		final AlertDialog.Builder builder;
		View view2 = getLayoutInflater().inflate(R.layout.addtask_status_pop, null);
		builder = new AlertDialog.Builder(this);
		builder.setView(view2);
		switch (v.getId()) {
		case R.id.dayfragment_event_cancel_rl:
			// Result code 6 tells the caller the edit was cancelled.
			setResult(6);
			finish();
			break;
		case R.id.dayfragment_event_save_rl:
			// An empty title blocks saving with a toast and a shake. Otherwise the save button is
			// disabled and a worker thread saves; the thread ends the screen through MyHandler.
			if (new_event == 1) {
				if (mEventTilte_et.getText().toString().equals("")) {
					
					Toast.makeText(mActivity, getString(R.string.alert_edit_event_empty), Toast.LENGTH_SHORT).show();
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					mEventTilte_et.startAnimation(shake);
				} else {
					// One save per screen: the thread finishes it.
					event_save.setEnabled(false);
					new NewSaveThread().start();
				}
			} else {
				if (mEventTilte_et.getText().toString().equals("")) {
					Toast.makeText(mActivity, getString(R.string.alert_edit_event_empty), Toast.LENGTH_SHORT).show();
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					mEventTilte_et.startAnimation(shake);
				} else {
					event_save.setEnabled(false);
					new EditSaveThread().start();
				}
			}
			break;
		case R.id.calendar_tv:
			// The calendar chooser lists every group fully expanded. Group clicks return true so
			// they cannot collapse.
			View view = getLayoutInflater().inflate(R.layout.calen_list_of_editevent, null);
			final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setView(view);
			final AlertDialog alertDialog = builder1.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
			ExpandableListView calenListView = (ExpandableListView) view.findViewById(R.id.CalenInfo_lv);
			calenListView.setVerticalScrollBarEnabled(false);// 去掉滑动条
			final CalenInfoAdapterOfEditEvent calenAdapter = new CalenInfoAdapterOfEditEvent(this, mData, mGrouList,
					mDoCalendar);
			calenListView.setAdapter(calenAdapter);
			calenListView.setOnGroupClickListener(new OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
			calenListView.setGroupIndicator(null);
			for (int i = 0; i < calenAdapter.getGroupCount(); i++) {
				calenListView.expandGroup(i);
			}
			calenListView.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					
					// The tapped calendar is found through the group key at groupPosition, then
					// the child index. Choosing it resets the event color to that calendar's
					// color.
					DOCalendar nowCalendar = mData.get(mGrouList.get(groupPosition)).get(childPosition);
					
					mDoCalendar = nowCalendar;
					mCalen_tv.setText(mDoCalendar.getCalendar_displayName());
					mCurrentEventColor = nowCalendar.getCalendar_color();
					colorview.getDrawable().setColorFilter(mCurrentEventColor, PorterDuff.Mode.SRC_IN);
					int index = 0;
					for (int i = 0; i < mEventColorBefor.length; i++) {
						if (mEventColorBefor[i] == mCurrentEventColor) {
							index = i;
							break;
						}
					}

					mEventColor_tv.setText(MyApplication.getInstance().COLOR_EVENT_NAME[index]);
					title_bar_rl.setBackgroundColor(mCurrentEventColor);

					alertDialog.dismiss();
					return true;
				}
			});
			break;

		case R.id.Eventlocation_layout:
			// Request code 1 is matched in onActivityResult to read the picked location.
			Intent intent1 = new Intent(this, LocationSearchActivity.class);
			startActivityForResult(intent1, 1);
			break;

		case R.id.from_date:
			// The dialog tag tells onDateSet whether the start or the end was picked. Years are
			// limited to 1970 to 2035, and the week starts on the day set in settings.
			mFromDatePicker = GoogleDatePickerDialog.newInstance(this, mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH),
					mFromGre.get(Calendar.DATE), true);
			mFromDatePicker.setVibrate(true);
			mFromDatePicker.setYearRange(1970, 2035);
			mFromDatePicker.setCloseOnSingleTapDay(false);
			mFromDatePicker.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", "")));
			mFromDatePicker.show(getFragmentManager(), DATEPICKER_TAG1);
			break;
		case R.id.from_time:
			// Flag 0 marks the start time and flag 1 the end time; onTimeSet branches on it.
			mTimePicker = GoogleTimePickerDialog.newInstance(0, this, mFromGre.get(Calendar.HOUR_OF_DAY),
					mFromGre.get(Calendar.MINUTE), mIs24, true);
			mTimePicker.setVibrate(true);
			mTimePicker.setCloseOnSingleTapMinute(false);
			mTimePicker.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			break;

		case R.id.to_date:
			m2DatePicker = GoogleDatePickerDialog.newInstance(this, m2Gre.get(Calendar.YEAR), m2Gre.get(Calendar.MONTH),
					m2Gre.get(Calendar.DATE), true);
			m2DatePicker.setVibrate(true);
			m2DatePicker.setYearRange(1970, 2035);
			m2DatePicker.setCloseOnSingleTapDay(false);
			m2DatePicker.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", "")));
			m2DatePicker.show(getFragmentManager(), DATEPICKER_TAG2);
			break;

		case R.id.to_time:
			mTimePicker = GoogleTimePickerDialog.newInstance(1, this, m2Gre.get(Calendar.HOUR_OF_DAY),
					m2Gre.get(Calendar.MINUTE), mIs24, true);
			mTimePicker.setVibrate(true);
			mTimePicker.setCloseOnSingleTapMinute(false);
			mTimePicker.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			break;
		case R.id.timezone_btn:
			showTimezoneDialog();
			break;

		case R.id.remindone:
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Records which slot is being edited, so the reminder callbacks write the result into
			// that index. The dialog receives that slot's current reminder.
			mWhichReminder = 0;
			EditReminderDialogFragment dialog = new EditReminderDialogFragment();
			Bundle b = new Bundle();
			b.putSerializable("dor", mReminders2Save.get(0));
			dialog.setArguments(b);
			dialog.show(getFragmentManager(), "0");
			break;
		case R.id.remindtwo:
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mWhichReminder = 1;
			EditReminderDialogFragment dialog1 = new EditReminderDialogFragment();
			Bundle b1 = new Bundle();
			b1.putSerializable("dor", mReminders2Save.get(1));
			dialog1.setArguments(b1);
			dialog1.show(getFragmentManager(), "0");
			break;
		case R.id.remindthree:
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mWhichReminder = 2;
			EditReminderDialogFragment dialog2 = new EditReminderDialogFragment();
			Bundle b2 = new Bundle();
			b2.putSerializable("dor", mReminders2Save.get(2));
			dialog2.setArguments(b2);
			dialog2.show(getFragmentManager(), "0");
			break;
		case R.id.remindfour:
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mWhichReminder = 3;
			EditReminderDialogFragment dialog3 = new EditReminderDialogFragment();
			Bundle b3 = new Bundle();
			b3.putSerializable("dor", mReminders2Save.get(3));
			dialog3.setArguments(b3);
			dialog3.show(getFragmentManager(), "0");
			break;
		case R.id.remindfive:
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mWhichReminder = 4;
			EditReminderDialogFragment dialog4 = new EditReminderDialogFragment();
			Bundle b4 = new Bundle();
			b4.putSerializable("dor", mReminders2Save.get(4));
			dialog4.setArguments(b4);
			dialog4.show(getFragmentManager(), "0");
			break;
		case R.id.addnewremind:
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// show the first hidden reminder; hide the add button once all five are shown
			if (remindone.isShown() && remindtwo.isShown() && remindthree.isShown() && remindfour.isShown()) {
				remindfive.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
			} else if (remindone.isShown() && remindtwo.isShown() && remindthree.isShown() && remindfive.isShown()) {
				remindfour.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
			} else if (remindone.isShown() && remindtwo.isShown() && remindfour.isShown() && remindfive.isShown()) {
				remindthree.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
			} else if (remindone.isShown() && remindthree.isShown() && remindfour.isShown() && remindfive.isShown()) {
				remindtwo.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
			} else if (remindtwo.isShown() && remindthree.isShown() && remindfour.isShown() && remindfive.isShown()) {
				remindone.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
			} else if (remindone.isShown() && remindtwo.isShown() && remindthree.isShown()) {
				// With only slots 0 and 1 shown, a tap reveals slot 2. Fewer than four shown slots
				// leave the add button visible.
				remindfour.setVisibility(View.VISIBLE);
			} else if (remindone.isShown() && remindtwo.isShown()) {
				remindthree.setVisibility(View.VISIBLE);
			} else if (remindone.isShown()) {
				remindtwo.setVisibility(View.VISIBLE);
			} else {
				remindone.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.repeat_btn:
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The dialog receives the button to relabel and the start date. At save time its
			// getRule() is read in preference to mRrule.
			mRepeatDialogFragment = new RepeatDialog(mActivity, mRruleButton.getText().toString(), mFromGre, mRruleButton,mInputMethodManager,firstDayOfWeek);
			mRepeatDialogFragment.show(getFragmentManager(), "");
			break;
		// Locked repeat and attendee rows log a conversion event. Where in-app billing is
		// available, a tap launches the purchase flow, but only after setup has succeeded.
		// Otherwise a tap opens the store app, and falls back to its web page when no app handles
		// that URI.
		case R.id.repeat_btn_free:
		case R.id.invite_people_free:
			FlurryAgent.logEvent(Utils.getFree2Pro2Flurry(mActivity, "2"));
			if (!mIsPro.equals("1") && mIsGoogle.equals("1")) {
				if (iap_is_ok) {
					if (mHelper == null)
						return;
					mHelper.flagEndAsync();
					if (mActivity != null) {
						mHelper.launchPurchaseFlow(mActivity, Paid_Id_VF, RC_REQUEST, mPurchaseFinishedListener);
					}
				}
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// 跳转到应用详情
					intent.setData(Uri.parse("samsungapps://ProductDetail/com.obrevio.calenmob"));
					mActivity.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://apps.samsung.com/mars/topApps/topAppsDetail.as?productId=000000802380"));
					mActivity.startActivity(intent);
				}
			}
			break;
		case R.id.EventColorLayout:

			// The color dialog gets the current color and the calendar and replies through
			// changeEventColor.
			Newchooseeventcolordialog eventColorDialog = new Newchooseeventcolordialog();
			Bundle b5 = new Bundle();
			b5.putInt("color", mCurrentEventColor);
			b5.putSerializable("doc", mDoCalendar);
			eventColorDialog.setArguments(b5);
			eventColorDialog.show(getFragmentManager(), "");

			break;

		case R.id.show_me_as_tv:
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The chosen row position becomes mShowIndex, which is saved directly as the
			// availability value.
			final AlertDialog alertDialog1 = builder.create();
			alertDialog1.setCanceledOnTouchOutside(true);
			alertDialog1.show();
			ListView show_lv = (ListView) view2.findViewById(R.id.status_pop_lv);
			show_lv.setAdapter(new EditEventPrivacyLopAdapter(mActivity, mShowArray, mShowIndex));
			show_lv.setDivider(null);
			show_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mShowIndex = position;
					alertDialog1.dismiss();
					show_tv.setText(mShowArray[position]);
				}
			});

			break;
		case R.id.privacy_tv:
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			final AlertDialog alertDialog2 = builder.create();
			alertDialog2.setCanceledOnTouchOutside(true);
			alertDialog2.show();
			// The chosen row position becomes mPrivacyIndex, which is mapped back to an access
			// level on save.
			ListView privacy_lv = (ListView) view2.findViewById(R.id.status_pop_lv);
			privacy_lv.setAdapter(new EditEventPrivacyLopAdapter(mActivity, mPrivacyArray,
					mPrivacyIndex));
			privacy_lv.setDivider(null);
			privacy_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mPrivacyIndex = position;
					alertDialog2.dismiss();
					pricy_tv.setText(mPrivacyArray[position]);
				}
			});

			break;

		case R.id.moreoption_lin:
			// Expanding is one-way; nothing on this screen collapses the form again.
			MyApplication.getInstance().showMore = true;
			setShowMore(true);
			break;
		default:
			break;
		}

	}

	/**
	 * Checking all-day hides the time pickers and home-zone mirrors. Unchecking moves both ends to
	 * the home zone, sets the start to the current hour (minutes kept), sets the end one hour
	 * later, and relabels everything.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			timezone_lin.setVisibility(View.GONE);
			mFromTime_btn.setVisibility(View.GONE);
			m2Time_btn.setVisibility(View.GONE);
			mTimeZoneFromDate.setVisibility(View.GONE);
			mTimeZoneFromTime.setVisibility(View.GONE);
			mTimeZone2Date.setVisibility(View.GONE);
			mTimeZone2Time.setVisibility(View.GONE);
			mIsAllDay = true;
		} else {
			// The mirror labels come back only when the selected zone differs from home.
			if (!sp.getString("preferences_home_tz", "").equals(mTimeZoneId)) {
				mTimeZoneFromDate.setVisibility(View.VISIBLE);
				mTimeZoneFromTime.setVisibility(View.VISIBLE);
				mTimeZone2Date.setVisibility(View.VISIBLE);
				mTimeZone2Time.setVisibility(View.VISIBLE);
			}
			mFromGre.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			mFromGre.set(Calendar.HOUR, now.get(Calendar.HOUR));
			mFromGre.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			m2Gre.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			m2Gre.set(Calendar.HOUR, mFromGre.get(Calendar.HOUR));
			m2Gre.set(Calendar.HOUR_OF_DAY, mFromGre.get(Calendar.HOUR_OF_DAY));
			// Adding an hour rolls the date when needed. A start at 23:xx gives an end at 00:xx on
			// the next day, which the block below sets again explicitly.
			m2Gre.add(Calendar.HOUR_OF_DAY, 1);
			m2Gre.set(Calendar.SECOND, 0);
			m2Gre.set(Calendar.MILLISECOND, 0);
			if (mFromGre.get(Calendar.HOUR_OF_DAY) == 23) {
				m2Gre.set(Calendar.HOUR, 0);
				m2Gre.set(Calendar.HOUR_OF_DAY, 0);
				m2Gre.set(Calendar.DATE, mFromGre.get(Calendar.DATE) + 1);
			}
			mFromTime_btn.setVisibility(View.VISIBLE);
			m2Time_btn.setVisibility(View.VISIBLE);
			mFromDate_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH),
					mFromGre.get(Calendar.DATE), mDateFomat));
			m2Date_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,m2Gre.get(Calendar.DAY_OF_WEEK), m2Gre.get(Calendar.YEAR), m2Gre.get(Calendar.MONTH),
					m2Gre.get(Calendar.DATE), mDateFomat));
			mFromTime_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,mFromGre));
			m2Time_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,m2Gre));
			// The time zone row returns only when the form is expanded, which is when the "more
			// options" row is hidden.
			if (!moreoption_lin.isShown()) {
				timezone_lin.setVisibility(View.VISIBLE);
			}
			CharSequence timezoneName = new TimeZonePickerUtils(this).getGmtDisplayName(this, mTimeZoneId,
					System.currentTimeMillis(), false);
			String timez = timezoneName.toString();
			int index = timez.indexOf("GMT");
			SpannableString spanString = new SpannableString(timez);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
			spanString.setSpan(span, index, timez.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mEventTimeZone_btn.setText(spanString);
			
			mIsAllDay = false;
		}
	}

	/**
	 * Writes each stored address followed by ", ", so the tokenizer sees a comma-separated list.
	 */
	private void updateAttendees(ArrayList<DOAttendee> list) {
		mAttendeesList.setText(null);
		for (DOAttendee attendee : list) {
			mAttendeesList.append(attendee.getAttendeeEmail() + ", ");
		}
	}

	/**
	 * Validates the invite box, then inserts one attendee row per address for the given event id.
	 * Invalid addresses are dropped only while setRemoveInvalid is true, and the flag is reset
	 * afterwards so typing is not affected.
	 */
	private void saveAttendee(long event_id) {
		if (mAttendeesList != null) {
			mEmailValidator.setRemoveInvalid(true);
			DOAttendee mDoAttendee;
			// 来保存各个attendee的数据。
			mAttendeesList.performValidation();
			LinkedHashSet<Rfc822Token> addresses = EditEventHelper.getAddressesFromList(mAttendeesList.getText().toString(),
					mEmailValidator);
			synchronized (this) {
				for (Rfc822Token address : addresses) {
					Attendee attendee = new Attendee(address.getName(), address.getAddress());
					// The display name falls back to the email on the Attendee object only. The
					// stored row keeps the token's name as it was typed.
					if (TextUtils.isEmpty(attendee.mName)) {
						attendee.mName = attendee.mEmail;
					}
					mDoAttendee = new DOAttendee();
					mDoAttendee.setEvent_id(event_id);
					mDoAttendee.setAttendeeName(address.getName());
					mDoAttendee.setAttendeeEmail(attendee.mEmail);
					// Relationship, status and type are fixed values for every saved attendee.
					mDoAttendee.setAttendeeRelationship(1);
					mDoAttendee.setAttendeeStatus(3);
					mDoAttendee.setAttendeeType(2);
					mAttendeeHelper.newAttendee(mDoAttendee);
				}

			}
			mEmailValidator.setRemoveInvalid(false);
		}
	}

	private int mCurrentEventColor = 0;
	private Typeface mTypeface;
	private GoogleDatePickerDialog m2DatePicker;

	/**
	 * Saves a new event off the UI thread. Looper.prepare gives the worker a looper, which Android
	 * requires before a Handler or Toast is created on that thread. Message 1 tells MyHandler the
	 * save is done.
	 */
	class NewSaveThread extends Thread {
		public void run() {
			super.run();
			Looper.prepare();
			newSaveData();
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Same as NewSaveThread for an existing event; it sends message 2 so the toast speaks of
	 * editing.
	 */
	class EditSaveThread extends Thread {
		public void run() {
			super.run();
			Looper.prepare();
			editSaveData();
			mHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * Static and holding only a weak reference, so a pending message does not keep a finished
	 * activity alive. It is created during field setup on the main thread, so its messages run on
	 * the UI thread.
	 */
	static class MyHandler extends Handler {

		WeakReference<EditEventActivity> outerClass;

		MyHandler(EditEventActivity activity) {
			outerClass = new WeakReference<EditEventActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EditEventActivity theClass = outerClass.get();
			if (theClass != null) {
				// EventService is started after every save, whatever the outcome.
				theClass.startService(new Intent(theClass, EventService.class));
				switch (msg.what) {
				case 1:
					if (theClass._id != -1) {
						Toast.makeText(theClass.mActivity, theClass.getString(R.string.alert_add_event_succe), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(theClass.mActivity, theClass.getString(R.string.alert_add_event_fail), Toast.LENGTH_SHORT)
								.show();
					}
					// Returns result code 2 with the start calendar under "gc" for the caller to
					// use.
					Intent intent = new Intent();
					intent.putExtra("gc", theClass.mFromGre);
					theClass.setResult(2, intent);
					theClass.finish();
					break;

				case 2:
					if (theClass._id != -1) {
						Toast.makeText(theClass.mActivity, theClass.getString(R.string.alert_edit_event_succe), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(theClass.mActivity, theClass.getString(R.string.alert_edit_event_fail), Toast.LENGTH_SHORT)
								.show();
					}
					Intent intent1 = new Intent();
					intent1.putExtra("gc", theClass.mFromGre);
					theClass.setResult(2, intent1);
					theClass.finish();
					break;
				default:
					break;
				}
			}
		}
	}

	private MyHandler mHandler = new MyHandler(this);

	
	// 保存数据
	private void newSaveData() {
		// Collapses the form for the next visit, then builds the row values from the form. It
		// inserts the event, replaces its reminders, and adds attendees only when the paid
		// features are unlocked.
		MyApplication.getInstance().showMore = false;
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, mDoCalendar.get_id());
		// An alarm is flagged when any reminder slot is visible, using the same visibility test
		// that saveReminder uses.
		boolean hasAlarm = false;
		for (TextView tv : mReminderViews) {
			if(tv.getVisibility() == View.VISIBLE){
				hasAlarm =true;
				break;
			}
		}
		values.put(Events.HAS_ALARM, hasAlarm);

		values.put(Events.HAS_ATTENDEE_DATA, 1);
		values.put(Events.STATUS, 1);
		// A color is stored only when it differs from the calendar color. On API 15 and above, for
		// accounts of type com.google, its palette index is also written as the color key when
		// that index is above 0.
		if (mCurrentEventColor != mDoCalendar.getCalendar_color()) {
			values.put(Events.EVENT_COLOR, mCurrentEventColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (mDoCalendar.getAccount_type().equals("com.google")) {
					int index = 0;
					for (int i = 0; i < mEventColorBefor.length; i++) {
						if (mCurrentEventColor == mEventColorBefor[i]) {
							index = i;
							break;
						}
					}
					if (index > 0) {
						values.put(Events.EVENT_COLOR_KEY, index);
					}
				}
			}
		}
		values.put(Events.TITLE, mEventTilte_et.getText().toString());
		String des = mEventDescription_et.getText().toString();
		// City and country are joined back as "city, country", the same form the loading code
		// splits at the first comma.
		String loc = mEventLocationCity.getText().toString();
		if (mEventLocationCountry.getText().toString().length() > 0) {
			loc = loc + ", " + mEventLocationCountry.getText().toString();
		}
		if (des != null && !des.equals("")) {
			values.put(Events.DESCRIPTION, des);
		}

		if (loc != null && !loc.equals("")) {
			values.put(Events.EVENT_LOCATION, loc);
		}

		if (mIsAllDay) {
			mFromGre.setTimeZone(TimeZone.getTimeZone("UTC"));
			m2Gre.setTimeZone(TimeZone.getTimeZone("UTC"));
			mFromGre.set(Calendar.HOUR, 0);
			mFromGre.set(Calendar.HOUR_OF_DAY, 0);
			mFromGre.set(Calendar.MINUTE, 0);
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			m2Gre.set(Calendar.HOUR, 0);
			m2Gre.set(Calendar.HOUR_OF_DAY, 0);
			m2Gre.set(Calendar.MINUTE, 0);
			m2Gre.set(Calendar.SECOND, 0);
			m2Gre.set(Calendar.MILLISECOND, 0);
			// The day removed for display is added back to get an exclusive end. Display days 5 to
			// 7 give an end of day 8, a 3-day span, and "P3D".
			m2Gre.add(Calendar.DATE, 1);
			int days = (int) ((m2Gre.getTimeInMillis() - mFromGre.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
			mDuration = "P" + days + "D";// P7D

			values.put(Events.ALL_DAY, 1);
			mFromGre.set(Calendar.HOUR_OF_DAY, 0);
			mFromGre.set(Calendar.MINUTE, 0);
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			values.put(Events.DTSTART, mFromGre.getTimeInMillis());
			values.put(Events.EVENT_TIMEZONE, "UTC");
		} else {
			values.put(Events.ALL_DAY, 0);
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			m2Gre.set(Calendar.SECOND, 0);
			m2Gre.set(Calendar.MILLISECOND, 0);
			// Timed duration is the whole-second difference; a one-hour event gives "P3600S".
			int time = (int) ((m2Gre.getTimeInMillis() / 1000) - mFromGre.getTimeInMillis() / 1000);
			mDuration = "P" + time + "S";
			values.put(Events.DTSTART, mFromGre.getTimeInMillis());
			values.put(Events.EVENT_TIMEZONE, mFromGre.getTimeZone().getID());
		}

		// A one-time event stores DTEND. A recurring event stores RRULE and DURATION instead, and
		// the dialog's rule wins over mRrule when the dialog was opened.
		if (mRruleButton.getText().toString().equals(MyApplication.getInstance().ONE_TIME_EVENT)) {
			values.put(Events.DTEND, m2Gre.getTimeInMillis());
		} else {
			if (mRepeatDialogFragment != null) {
				values.put(Events.RRULE, mRepeatDialogFragment.getRule());
			} else {
				values.put(Events.RRULE, mRrule);
			}
			values.put(Events.DURATION, mDuration);// DURATION
		}
		values.put(Events.AVAILABILITY, mShowIndex);
		values.put(Events.ACCESS_LEVEL, EditEventHelper.getAccessOfIndex(mPrivacyIndex));

		// A hidden calendar is made visible so the new event shows in the views.
		if (mDoCalendar.getVisible() == 0) {
			ContentValues calendarValues = new ContentValues();
			calendarValues.put(Calendars.VISIBLE, 1);
			new CalenDataBaseHelper().modifyCalendarByID(mActivity, mDoCalendar.get_id(), mDoCalendar.getAccount_name(),
					mDoCalendar.getAccount_type(), calendarValues);
		}

		_id = new EventDataBaseHelper().insertEventForCalendar(mActivity, values);
		saveReminder(_id);
		if (mIsIAP || mIsPro.equals("1") || isTestShow) {
			saveAttendee(_id);
		}

	}

	private boolean isTestShow = false;
	private SharedPreferences sp;
	private int firstDayOfWeek;
	
	/**
	 * Saves an edit according to edit_event_type, after making the calendar visible and building
	 * the same field values as newSaveData.
	 */
	private void editSaveData() {
		if (edit_event_type == 0) {

			ContentValues values = new ContentValues();
			// Mode 0 first inserts a row for the original occurrence that points at the series
			// through ORIGINAL_ID and ORIGINAL_INSTANCE_TIME. Status 2 is the calendar's canceled
			// status, which removes that one occurrence from the series.
			values.put(Instances.TITLE, mDoEvent.getTitle());
			values.put(Instances.EVENT_TIMEZONE, mDoEvent.getEventTimezone());
			values.put(Instances.ALL_DAY, mDoEvent.getAllDay());
			values.put(Instances.CALENDAR_ID, mDoEvent.getCalendar_id());
			values.put(Instances.DTSTART, mDoEvent.getBegin());
			values.put(Instances.DTEND, mDoEvent.getEnd());
			values.put(Instances.ORIGINAL_SYNC_ID, mDoEvent.get_sync_id());
			values.put(Events.ORIGINAL_ID, mDoEvent.getEvent_id());
			values.put(Instances.ORIGINAL_INSTANCE_TIME, mDoEvent.getBegin());
			values.put(Instances.STATUS, 2);
			if (mDoEvent.getAllDay() == 1) {
				values.put(Instances.ORIGINAL_ALL_DAY, mDoEvent.getAllDay());
			}
			new EventDataBaseHelper().insertEventForCalendar(mActivity, values);

		}

		if (mDoCalendar.getVisible() == 0) {
			ContentValues calendarValues = new ContentValues();
			calendarValues.put(Calendars.VISIBLE, 1);
			new CalenDataBaseHelper().modifyCalendarByID(mActivity, mDoCalendar.get_id(), mDoCalendar.getAccount_name(),
					mDoCalendar.getAccount_type(), calendarValues);
		}

		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, mDoCalendar.get_id());
		boolean hasAlarm = false;
		for (TextView tv : mReminderViews) {
			if(tv.getVisibility() == View.VISIBLE){
				hasAlarm =true;
				break;
			}
		}
		values.put(Events.HAS_ALARM, hasAlarm);

		// Picking the calendar's own color again clears an earlier custom color: the color becomes
		// 0 and, for accounts of type com.google, the color key becomes empty.
		if (mCurrentEventColor != mDoCalendar.getCalendar_color()) {
			values.put(Events.EVENT_COLOR, mCurrentEventColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (mDoCalendar.getAccount_type().equals("com.google")) {
					int index = 0;
					for (int i = 0; i < mEventColorBefor.length; i++) {
						if (mCurrentEventColor == mEventColorBefor[i]) {
							index = i;
							break;
						}
					}
					if (index > 0) {
						values.put(Events.EVENT_COLOR_KEY, index);
					}
				}
			}
		} else {
			if (mDoEvent.getEventColor() != null && mDoEvent.getEventColor() != 0) {
				values.put(Events.EVENT_COLOR, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					if (mDoCalendar.getAccount_type().equals("com.google")) {

						values.put(Events.EVENT_COLOR_KEY, "");
					}
				}
			}

		}
		values.put(Events.TITLE, mEventTilte_et.getText().toString());
		String des = mEventDescription_et.getText().toString();
		String loc = mEventLocationCity.getText().toString();
		if (mEventLocationCountry.getText().toString().length() > 0) {
			loc = loc + ", " + mEventLocationCountry.getText().toString();
		}
		if (des != null && !des.equals("")) {
			values.put(Events.DESCRIPTION, des);
		}

		if (loc != null && !loc.equals("")) {
			values.put(Events.EVENT_LOCATION, loc);
		}

		if (mIsAllDay) {
			mFromGre.setTimeZone(TimeZone.getTimeZone("UTC"));
			m2Gre.setTimeZone(TimeZone.getTimeZone("UTC"));
			mFromGre.set(Calendar.HOUR, 0);
			mFromGre.set(Calendar.HOUR_OF_DAY, 0);
			mFromGre.set(Calendar.MINUTE, 0);
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			m2Gre.set(Calendar.HOUR, 0);
			m2Gre.set(Calendar.HOUR_OF_DAY, 0);
			m2Gre.set(Calendar.MINUTE, 0);
			m2Gre.set(Calendar.SECOND, 0);
			m2Gre.set(Calendar.MILLISECOND, 0);
			m2Gre.add(Calendar.DATE, 1);
			int days = (int) ((m2Gre.getTimeInMillis() - mFromGre.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
			mDuration = "P" + days + "D";// P7D

			values.put(Events.ALL_DAY, 1);
			mFromGre.set(Calendar.HOUR_OF_DAY, 0);
			mFromGre.set(Calendar.MINUTE, 0);
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			values.put(Events.DTSTART, mFromGre.getTimeInMillis());
			values.put(Events.EVENT_TIMEZONE, "UTC");
		} else {
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			m2Gre.set(Calendar.SECOND, 0);
			m2Gre.set(Calendar.MILLISECOND, 0);
			values.put(Events.ALL_DAY, 0);
			int time = (int) ((m2Gre.getTimeInMillis() / 1000) - (mFromGre.getTimeInMillis() / 1000));
			mDuration = "P" + time + "S";
			values.put(Events.DTSTART, mFromGre.getTimeInMillis());
			values.put(Events.EVENT_TIMEZONE, mFromGre.getTimeZone().getID());
		}

		// Mode 0 always stores DTEND, so the edited occurrence becomes a one-time event.
		if (mRruleButton.getText().toString().equals(MyApplication.getInstance().ONE_TIME_EVENT) || edit_event_type == 0) {
			values.put(Events.DTEND, m2Gre.getTimeInMillis());
		} else {
			// Rule order: the dialog's rule, else mRrule. If mRrule is empty, the event's stored
			// rule is used when no dialog was opened, else the dialog's rule.
			if (mRrule != null && !mRrule.equals("")) {
				values.put(Events.RRULE, mRepeatDialogFragment != null && mRepeatDialogFragment.getRule() != null ? mRepeatDialogFragment.getRule() : mRrule);
			} else {
				if (mRepeatDialogFragment == null) {
					mRrule = mDoEvent.getRrule();
					values.put(Events.RRULE, mDoEvent.getRrule());
				} else {
					mRrule = mRepeatDialogFragment.getRule();
					values.put(Events.RRULE, mRepeatDialogFragment.getRule());
				}
			}
			values.put(Events.DURATION, mDuration);
		}
		values.put(Events.AVAILABILITY, mShowIndex);
		values.put(Events.ACCESS_LEVEL, EditEventHelper.getAccessOfIndex(mPrivacyIndex));
		if (edit_event_type == 0) {
			_id = new EventDataBaseHelper().insertEventForCalendar(mActivity, values);
			saveReminder(_id);
			if (mIsIAP || mIsPro.equals("1") || isTestShow) {
				saveAttendee(_id);
			}
		} else if (edit_event_type == 1) {

			// Mode 1 truncates the old series and inserts the edited values as a new event. When
			// the edited occurrence is the series' first one, the old row is deleted first.
			String rRule = mDoEvent.getRrule();
			boolean allDay;
			if (mDoEvent.getAllDay() == 0) {
				allDay = false;
			} else {
				allDay = true;
			}
			long dtstart = mDoEvent.getDtstart();
			long id = mDoEvent.getEvent_id();
			if (dtstart == mDoEvent.getBegin()) {
				_id = new EventDataBaseHelper().delEvents(mActivity, mDoEvent.getEvent_id());
			}

			// end the original series the day before this occurrence
			EventRecurrence eventRecurrence = new EventRecurrence();
			// The new UNTIL is the day before this occurrence, taken in the home zone (UTC for
			// all-day) and formatted in RFC 5545 form. An occurrence on day 10 gives UNTIL on day
			// 9.
			eventRecurrence.parse(rRule);
			Time date = new Time();
			date.switchTimezone(sp.getString("preferences_home_tz", ""));
			date.set(mDoEvent.getBegin());
			GregorianCalendar start = new GregorianCalendar();
			start.setTimeInMillis(mDoEvent.getBegin());
			if (allDay) {
				date.timezone = Time.TIMEZONE_UTC;
			}

			date.monthDay--;
			date.normalize(false);
			// Switching to UTC also normalizes the month and day fields before format2445 reads
			// them.
			date.switchTimezone(Time.TIMEZONE_UTC); // forces sync of Time.month
			eventRecurrence.until = date.format2445();
			ContentValues seriesValues = new ContentValues();
			seriesValues.put(Events.DTSTART, dtstart);
			seriesValues.put(Events.RRULE, eventRecurrence.toString());
			new EventDataBaseHelper().modifyEventForCalendar(mActivity, id, seriesValues);
			_id = new EventDataBaseHelper().insertEventForCalendar(mActivity, values);
			saveReminder(_id);
			if (mIsIAP || mIsPro.equals("1") || isTestShow) {
				saveAttendee(_id);
			}
		} else if (edit_event_type == 2) {
			// A DTEND of 0 marks a row defined by a duration, which is the recurring case.
			if (mDoEvent.getDtend() == 0) {
				if (mRrule != null && !mRrule.equals("")) {
				    long start=-1;
				    if(mDoEvent.getDtstart()!=null){
				    	// The series start is moved by the same offset the user moved this
				    	// occurrence. With the series start at day 1 09:00, this occurrence at day
				    	// 8 09:00 and a new start of day 8 10:00, the series start becomes day 1
				    	// 10:00. A null start leaves -1.
				    	start=mDoEvent.getDtstart() + values.getAsLong(Events.DTSTART) - mDoEvent.getBegin();
				    }
					values.put(Events.DTSTART, start);
					_id = new EventDataBaseHelper().modifyEventForCalendar(mActivity, mDoEvent.getEvent_id(), values);

					saveReminder(mDoEvent.getEvent_id());
					if (mIsIAP || mIsPro.equals("1") || isTestShow) {
						ArrayList<DOAttendee> list = mAttendeeHelper.getAllAttendee(mDoEvent.getEvent_id());
						DOAttendee[] attendeeArray = list.toArray(new DOAttendee[list.size()]);
						// Deletions run over a snapshot copy, so removing rows does not disturb
						// the list being iterated.
						CopyOnWriteArrayList<DOAttendee> copy = new CopyOnWriteArrayList<DOAttendee>(attendeeArray);
						if (copy != null && !copy.isEmpty()) {
							for (DOAttendee d : copy) {
								mAttendeeHelper.delAttendee(d.get_id());
							}
						}
						saveAttendee(mDoEvent.getEvent_id());
					}

				} else {
					// A duration row that now has no rule is deleted and saved again as a new row.
					new EventDataBaseHelper().delEvents(mActivity, mDoEvent.getEvent_id());
					_id = new EventDataBaseHelper().insertEventForCalendar(mActivity, values);
					saveReminder(_id);
					if (mIsIAP || mIsPro.equals("1") || isTestShow) {
						saveAttendee(_id);
					}
				}
			} else {
				// A one-time row that now has a rule is replaced by a new row; otherwise it is
				// updated in place, and its reminders and attendees are rewritten.
				if (mRrule != null && !mRrule.equals("")) {
					new EventDataBaseHelper().delEvents(mActivity, mDoEvent.getEvent_id());
					_id = new EventDataBaseHelper().insertEventForCalendar(mActivity, values);
					saveReminder(_id);
					if (mIsIAP || mIsPro.equals("1") || isTestShow) {
						saveAttendee(_id);
					}
				} else {
					_id = new EventDataBaseHelper().modifyEventForCalendar(mActivity, mDoEvent.getEvent_id(), values);
					saveReminder(mDoEvent.getEvent_id());
					if (mIsIAP || mIsPro.equals("1") || isTestShow) {
						ArrayList<DOAttendee> list = mAttendeeHelper.getAllAttendee(mDoEvent.getEvent_id());
						if (list != null && !list.isEmpty()) {
							for (DOAttendee d : list) {
								mAttendeeHelper.delAttendee(d.get_id());
							}
						}
						saveAttendee(mDoEvent.getEvent_id());
					}
				}
			}
		}
	}

	/**
	 * Deletes every reminder stored for the event id, then inserts one for each visible slot from
	 * the matching entry in mReminders2Save. Entries with minutes of -1 are skipped, so such a
	 * choice saves no reminder.
	 */
	private void saveReminder(long _id) {
		ReminderHelper helper = new ReminderHelper(mActivity);
		ArrayList<DOReminder> oldReminders = new ReminderHelper(mActivity).getAllReminder(_id);
		if (oldReminders != null && !oldReminders.isEmpty()) {
			for (DOReminder r : oldReminders) {
				helper.delReminder(r.get_id());
			}
		}
		for (int i = 0; i < mReminderViews.size(); i++) {
			TextView tv = mReminderViews.get(i);
			if (tv.getVisibility() == View.VISIBLE) {
				DOReminder reminder = new DOReminder();
				reminder.setEvent_id(_id);
				reminder.setMinutes(mReminders2Save.get(i).getMinutes());
				reminder.setMethod(mReminders2Save.get(i).getMethod());
				if (reminder.getMinutes() != -1) {
					mReminderHelper.newReminder(reminder);
				}

			}
		}
	}

	private int mWhichReminder;

	@Override
	public void getDate2Show(GregorianCalendar gc, int ViewType, int itemPosition) {
	}

	/** 回调函数获取repeat选择或自定义的值 */
	@Override
	public void changeButtonState(String str) {
		// Only the label changes here; the rule itself is read from the repeat dialog at save
		// time.
		mRruleButton.setText(str);
	}

	@Override
	public void changeColor(DOCalendar d, int color) {
	}

	private RepeatDialog mRepeatDialogFragment;

	@Override
	public void onTimeSet(int flag, RadialPickerLayout view, int hourOfDay, int minute) {
		if (flag == 0) {
			mFromGre.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mFromGre.set(Calendar.MINUTE, minute);
			m2Gre.set(Calendar.HOUR_OF_DAY, hourOfDay + 1);
			m2Gre.set(Calendar.MINUTE, minute);
			m2Date_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,m2Gre.get(Calendar.DAY_OF_WEEK), m2Gre.get(Calendar.YEAR), m2Gre.get(Calendar.MONTH),
					m2Gre.get(Calendar.DATE), mDateFomat));
			m2Time_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,m2Gre));
			mFromTime_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,mFromGre));
			GregorianCalendar f = (GregorianCalendar) mFromGre.clone();
			GregorianCalendar t = (GregorianCalendar) m2Gre.clone();
			f.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			t.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			CharSequence timezoneName = new TimeZonePickerUtils(this).getGmtDisplayName(this,
					sp.getString("preferences_home_tz", ""), System.currentTimeMillis(), false);
			String timezone = timezoneName.toString();
			int index = timezone.indexOf("GMT");
			mTimeZoneFromTime.setText(FormatDateTime2Show.newEventTime2Show(mActivity,f) + " GMT"
					+ timezone.substring(index + 3, timezone.length()));

			mTimeZone2Date.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,t.get(Calendar.DAY_OF_WEEK), t.get(Calendar.YEAR),
					t.get(Calendar.MONTH), t.get(Calendar.DATE), mDateFomat));
			mTimeZone2Time.setText(FormatDateTime2Show.newEventTime2Show(mActivity,t) + " GMT"
					+ timezone.substring(index + 3, timezone.length()));
			
		} else if (flag == 1) {
			m2Gre.set(Calendar.HOUR_OF_DAY, hourOfDay);
			m2Gre.set(Calendar.MINUTE, minute);
			// An end set before the start pulls the start to one hour before it; a start of 15:00
			// and an end picked at 10:00 give a start of 09:00.
			if (m2Gre.before(mFromGre)) {
				mFromGre.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mFromGre.add(Calendar.HOUR_OF_DAY, -1);
			}
			// The start date label is refreshed only when the picked minute is 0.
			if (minute == 0) {
				mFromDate_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH),
						mFromGre.get(Calendar.DATE), mDateFomat));
			}
			mFromTime_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,mFromGre));
			m2Time_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,m2Gre));
			GregorianCalendar f = (GregorianCalendar) mFromGre.clone();
			GregorianCalendar t = (GregorianCalendar) m2Gre.clone();
			f.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			t.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			CharSequence timezoneName = new TimeZonePickerUtils(this).getGmtDisplayName(this,
					sp.getString("preferences_home_tz", ""), System.currentTimeMillis(), false);
			String timezone = timezoneName.toString();
			int index = timezone.indexOf("GMT");
			if (f.get(Calendar.MINUTE) == 0) {
				mTimeZoneFromDate.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,f.get(Calendar.DAY_OF_WEEK), f.get(Calendar.YEAR), f.get(Calendar.MONTH),
						f.get(Calendar.DATE), mDateFomat));
			}
			mTimeZoneFromTime.setText(FormatDateTime2Show.newEventTime2Show(mActivity,f) + " GMT"
					+ timezone.substring(index + 3, timezone.length()));
			mTimeZone2Time.setText(FormatDateTime2Show.newEventTime2Show(mActivity,t) + " GMT"
					+ timezone.substring(index + 3, timezone.length()));
		}
	}

	@Override
	public void onDateSet(GoogleDatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
		
		// A new start date also moves the end to that date. A start in hour 23 pushes the end one
		// more day, matching the one-hour rule above.
		if (datePickerDialog.getTag().equals(DATEPICKER_TAG1)) {
			mFromGre.set(Calendar.YEAR, year);
			mFromGre.set(Calendar.MONTH, monthOfYear);
			mFromGre.set(Calendar.DATE, dayOfMonth);
			mFromDate_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,mFromGre.get(Calendar.DAY_OF_WEEK), year, monthOfYear, dayOfMonth,
					mDateFomat));
			m2Gre.set(Calendar.YEAR, mFromGre.get(Calendar.YEAR));
			m2Gre.set(Calendar.MONTH, mFromGre.get(Calendar.MONTH));
			m2Gre.set(Calendar.DATE, mFromGre.get(Calendar.DATE));
			m2Date_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,m2Gre.get(Calendar.DAY_OF_WEEK), m2Gre.get(Calendar.YEAR),
					m2Gre.get(Calendar.MONTH), m2Gre.get(Calendar.DATE), mDateFomat));
			if (mFromGre.get(Calendar.HOUR_OF_DAY) == 23) {
				m2Gre.add(Calendar.DATE, 1);
				m2Date_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,m2Gre.get(Calendar.DAY_OF_WEEK), m2Gre.get(Calendar.YEAR), m2Gre.get(Calendar.MONTH),
						m2Gre.get(Calendar.DATE), mDateFomat));
			}
			GregorianCalendar f = (GregorianCalendar) mFromGre.clone();
			GregorianCalendar t = (GregorianCalendar) m2Gre.clone();
			f.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			t.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			mTimeZoneFromDate.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,f.get(Calendar.DAY_OF_WEEK), f.get(Calendar.YEAR),
					f.get(Calendar.MONTH), f.get(Calendar.DATE), mDateFomat));
			mTimeZone2Date.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,t.get(Calendar.DAY_OF_WEEK), t.get(Calendar.YEAR),
					t.get(Calendar.MONTH), t.get(Calendar.DATE), mDateFomat));
			if (f.get(Calendar.HOUR_OF_DAY) == 23) {
				t.add(Calendar.DATE, 1);
				mTimeZone2Date.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,t.get(Calendar.DAY_OF_WEEK), t.get(Calendar.YEAR), t.get(Calendar.MONTH),
						t.get(Calendar.DATE), mDateFomat));
			}
		} else {
			// The picked end date is compared using the current home-zone time of day. A later
			// date sets only the end's date; otherwise the end becomes a copy of the start.
			GregorianCalendar gc = new GregorianCalendar(
					TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			gc.set(Calendar.YEAR, year);
			gc.set(Calendar.MONTH, monthOfYear);
			gc.set(Calendar.DATE, dayOfMonth);
			if (gc.after(mFromGre)) {
				m2Gre.set(Calendar.YEAR, year);
				m2Gre.set(Calendar.MONTH, monthOfYear);
				m2Gre.set(Calendar.DATE, dayOfMonth);
				m2Date_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,m2Gre.get(Calendar.DAY_OF_WEEK), year, monthOfYear, dayOfMonth,
						mDateFomat));
			} else {
				m2Gre = (GregorianCalendar) mFromGre.clone();
				mFromDate_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH),
						mFromGre.get(Calendar.DATE), mDateFomat));
				m2Date_btn.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,m2Gre.get(Calendar.DAY_OF_WEEK), m2Gre.get(Calendar.YEAR), m2Gre.get(Calendar.MONTH),
						m2Gre.get(Calendar.DATE), mDateFomat));
				mFromTime_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,mFromGre));
				m2Time_btn.setText(FormatDateTime2Show.newEventTime2Show(mActivity,m2Gre));
			}
			GregorianCalendar f = (GregorianCalendar) mFromGre.clone();
			GregorianCalendar t = (GregorianCalendar) m2Gre.clone();
			f.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			t.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			mTimeZoneFromDate.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,f.get(Calendar.DAY_OF_WEEK), f.get(Calendar.YEAR),
					f.get(Calendar.MONTH), f.get(Calendar.DATE), mDateFomat));
			mTimeZone2Date.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,t.get(Calendar.DAY_OF_WEEK), t.get(Calendar.YEAR),
					t.get(Calendar.MONTH), t.get(Calendar.DATE), mDateFomat));

			mTimeZoneFromTime.setText(FormatDateTime2Show.newEventTime2Show(mActivity,f));
			mTimeZone2Time.setText(FormatDateTime2Show.newEventTime2Show(mActivity,t));
		}

	}
    /**
     * Zone picked in the time zone dialog, or set in onCreate. It is compared with the home zone
     * to decide whether the mirror labels show.
     */
    private String mTimeZoneId;
	/**
	 * Moves start and end into the chosen zone. The instant changes while the wall-clock fields
	 * stay: 09:00 in the home zone stays 09:00 in the new zone. The mirror labels then show the
	 * new instants in home-zone time.
	 */
	@Override
	public void onTimeZoneSet(TimeZoneInfo tzi) {
		CharSequence timezoneName = new TimeZonePickerUtils(this).getGmtDisplayName(this, tzi.mTzId, System.currentTimeMillis(),
				false);
		mTimeZoneId = tzi.mTzId;
		String timez = timezoneName.toString();
		int index1 = timez.indexOf("GMT");
		SpannableString spanString = new SpannableString(timez);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
		spanString.setSpan(span, index1, timez.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mEventTimeZone_btn.setText(spanString);
		// keep the wall-clock values and move them into the chosen time zone
		GregorianCalendar g1 = (GregorianCalendar) mFromGre.clone();
		GregorianCalendar g2 = (GregorianCalendar) m2Gre.clone();
		// setTimeZone keeps the instant, so the saved fields are written back afterwards to
		// restore the wall-clock time.
		mFromGre.setTimeZone(TimeZone.getTimeZone(tzi.mTzId));
		mFromGre.set(Calendar.YEAR, g1.get(Calendar.YEAR));
		mFromGre.set(Calendar.MONTH, g1.get(Calendar.MONTH));
		mFromGre.set(Calendar.DATE, g1.get(Calendar.DATE));
		mFromGre.set(Calendar.HOUR, g1.get(Calendar.HOUR));
		mFromGre.set(Calendar.HOUR_OF_DAY, g1.get(Calendar.HOUR_OF_DAY));
		mFromGre.set(Calendar.MINUTE, g1.get(Calendar.MINUTE));
		mFromGre.set(Calendar.SECOND, g1.get(Calendar.SECOND));

		m2Gre.setTimeZone(TimeZone.getTimeZone(tzi.mTzId));
		m2Gre.set(Calendar.YEAR, g2.get(Calendar.YEAR));
		m2Gre.set(Calendar.MONTH, g2.get(Calendar.MONTH));
		m2Gre.set(Calendar.DATE, g2.get(Calendar.DATE));
		m2Gre.set(Calendar.HOUR, g2.get(Calendar.HOUR));
		m2Gre.set(Calendar.HOUR_OF_DAY, g2.get(Calendar.HOUR_OF_DAY));
		m2Gre.set(Calendar.MINUTE, g2.get(Calendar.MINUTE));
		m2Gre.set(Calendar.SECOND, g2.get(Calendar.SECOND));
		// g1 and g2 are reused to hold the new instants seen in the home zone.
		g1.setTimeInMillis(mFromGre.getTimeInMillis());
		g1.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		g2.setTimeInMillis(m2Gre.getTimeInMillis());
		g2.setTimeZone(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		if (!mTimeZoneId.equals(sp.getString("preferences_home_tz", ""))) {
			mTimeZoneFromDate.setVisibility(View.VISIBLE);
			mTimeZoneFromTime.setVisibility(View.VISIBLE);
			mTimeZone2Date.setVisibility(View.VISIBLE);
			mTimeZone2Time.setVisibility(View.VISIBLE);
			
			CharSequence subName = new TimeZonePickerUtils(this).getGmtDisplayName(this,
					sp.getString("preferences_home_tz", ""), System.currentTimeMillis(), false);
			String sub_timezone = subName.toString();
			int index = sub_timezone.indexOf("GMT");
			mTimeZoneFromDate.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,g1.get(Calendar.DAY_OF_WEEK), g1.get(Calendar.YEAR),
					g1.get(Calendar.MONTH), g1.get(Calendar.DATE), mDateFomat));
			mTimeZoneFromTime.setText(FormatDateTime2Show.newEventTime2Show(mActivity,g1) + " GMT"
					+ sub_timezone.substring(index + 3, sub_timezone.length()));

			mTimeZone2Date.setText(FormatDateTime2Show.NewEventDate2Show(mActivity,g2.get(Calendar.DAY_OF_WEEK), g2.get(Calendar.YEAR),
					g2.get(Calendar.MONTH), g2.get(Calendar.DATE), mDateFomat));
			mTimeZone2Time.setText(FormatDateTime2Show.newEventTime2Show(mActivity,g2) + " GMT"
					+ sub_timezone.substring(index + 3, sub_timezone.length()));
		} else {
			mTimeZoneFromDate.setVisibility(View.GONE);
			mTimeZoneFromTime.setVisibility(View.GONE);
			mTimeZone2Date.setVisibility(View.GONE);
			mTimeZone2Time.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the optional rows and the "more options" row. It then swaps the repeat and
	 * attendee rows for their locked versions unless a purchase, the pro label or the test flag
	 * unlocks them. Collapsing hides both versions.
	 */
	private void setShowMore(boolean isShow) {
		if (isShow) {
			edit_event_calen_layout.setVisibility(View.VISIBLE);

			edit_event_location_layout.setVisibility(View.VISIBLE);
			if (!mCheckBox.isChecked()) {
				timezone_lin.setVisibility(View.VISIBLE);
			}

			edit_event_reminder_layout.setVisibility(View.VISIBLE);
			repeat_lin.setVisibility(View.VISIBLE);

			attendee_layout.setVisibility(View.VISIBLE);

			edit_event_color_layout.setVisibility(View.VISIBLE);
			edit_event_description_layout.setVisibility(View.VISIBLE);

			edit_event_showmeas_layout.setVisibility(View.VISIBLE);

			edit_event_privacy_layout.setVisibility(View.VISIBLE);

			moreoption_lin.setVisibility(View.GONE);
		} else {
			edit_event_calen_layout.setVisibility(View.GONE);

			edit_event_location_layout.setVisibility(View.GONE);
			timezone_lin.setVisibility(View.GONE);

			edit_event_reminder_layout.setVisibility(View.GONE);
			repeat_lin.setVisibility(View.GONE);
			repeat_lin_free.setVisibility(View.GONE);
			attendee_layout.setVisibility(View.GONE);
			attendee_layout_free.setVisibility(View.GONE);
			edit_event_color_layout.setVisibility(View.GONE);
			edit_event_description_layout.setVisibility(View.GONE);

			edit_event_showmeas_layout.setVisibility(View.GONE);

			edit_event_privacy_layout.setVisibility(View.GONE);

			moreoption_lin.setVisibility(View.VISIBLE);
		}
		if (!mIsIAP && !mIsPro.equals("1") && !isTestShow) {
			if (isShow) {
				attendee_layout.setVisibility(View.GONE);
				repeat_lin.setVisibility(View.GONE);
				repeat_lin_free.setVisibility(View.VISIBLE);
				attendee_layout_free.setVisibility(View.VISIBLE);
			}

		} else {
			if (isShow) {
				attendee_layout.setVisibility(View.VISIBLE);
				repeat_lin.setVisibility(View.VISIBLE);
				repeat_lin_free.setVisibility(View.GONE);
				attendee_layout_free.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Called with the list of preset reminder choices and the picked index; an index past the list
	 * is ignored. Index 0 hides the slot being edited and shows the add button again, but only
	 * while some slot is visible.
	 */
	@Override
	public void setReminderItem(int index, ArrayList<DOReminder> list) {
		if (index < list.size()) {
			if (index == 0) {
				boolean anyShown = false;
				for (TextView tv : mReminderViews) {
					if (tv.getVisibility() == View.VISIBLE) {
						anyShown = true;
					}
				}
				if (anyShown) {
					mReminderViews.get(mWhichReminder).setVisibility(View.GONE);
					addremind.setVisibility(View.VISIBLE);
				}
			}
			// Replacing by remove and add keeps the five-entry order, so slot i still maps to
			// entry i.
			mReminders2Save.remove(mWhichReminder);
			mReminders2Save.add(mWhichReminder, list.get(index));
			mReminderViews.get(mWhichReminder).setText(EditEventHelper.getReminder2Show(list.get(index)));
		}
	}

	/**
	 * A custom reminder from its dialog replaces the entry for the slot recorded in
	 * mWhichReminder.
	 */
	@Override
	public void setReminderItem(DOReminder dor) {
		mReminders2Save.remove(mWhichReminder);
		mReminders2Save.add(mWhichReminder, dor);
		mReminderViews.get(mWhichReminder).setText(EditEventHelper.getReminder2Show(dor));
	}

	/**
	 * Loaded from resources in onCreate; position 0 is the fallback whenever a color is not found.
	 */
	private int[] mEventColorBefor;

	/**
	 * Updates the stored color, swatch, name and title bar together. The color is written only at
	 * save time.
	 */
	@Override
	public void changeEventColor(int color) {// 在点击颜色改变后来改变这个值。
		mCurrentEventColor = color;
		colorview.getDrawable().setColorFilter(mCurrentEventColor, PorterDuff.Mode.SRC_IN);
		int index = 0;
		for (int i = 0; i < mEventColorBefor.length; i++) {
			if (mEventColorBefor[i] == color) {
				index = i;
				break;
			}
		}
		mEventColor_tv.setText(MyApplication.getInstance().COLOR_EVENT_NAME[index]);
		title_bar_rl.setBackgroundColor(color);
	}

	/**
	 * Request code for the purchase flow, which onActivityResult checks when the billing helper
	 * does not handle the result.
	 */
	static final int RC_REQUEST = 10001;
	public static final String Paid_Id_VF = "upgradetopro";
	private boolean iap_is_ok = false;
	private String mIsPro;
	private String mIsGoogle;
	private IabHelper mHelper;
	/**
	 * On a successful purchase of the upgrade item, it sets the purchase flag in preferences and
	 * restarts the main activity so the unlocked features take effect. It ignores results that
	 * arrive after onDestroy has cleared mHelper.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (mHelper == null)
				return;
			if (result.isSuccess()) {
				if (verifyDeveloperPayload(purchase)) {
					String sku = purchase.getSku();
					if (sku.equals(Paid_Id_VF)) {
						// The preferences are opened again if the field is null when the purchase
						// completes.
						if (sp == null) {
							String name = getPackageName();
							sp = getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS);
						}
						SharedPreferences.Editor e = sp.edit();
						e.putBoolean("google_iap", true);
						e.commit();
						Intent intent = new Intent();
						intent.setClass(EditEventActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}

		}
	};

	/** Verifies the developer payload of a purchase; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	/**
	 * Request code 1 carries a location picked by the search screen and is split at the first
	 * comma as in onCreate. Other results go to the billing helper first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null && data.getExtras() != null) {
			String location = data.getStringExtra("Location");
			if (location != null && !"".equals(location)) {
				int index = location.indexOf(",");
				if (index != -1) {
					mEventLocationCountry.setVisibility(View.VISIBLE);
					mEventLocationCity.setText(location.substring(0, index));
					mEventLocationCountry.setText(location.substring(index + 1).trim());
				} else {
					mEventLocationCountry.setVisibility(View.GONE);
					mEventLocationCity.setText(location);
				}
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

		// Pass on the activity result to the helper for handling; a purchase result it did not handle is handled here
		if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data) && requestCode == RC_REQUEST) {
			// A purchase result the helper did not consume is accepted when its data parses as
			// JSON with a productId. The flag is then stored and the app restarts as in the
			// purchase listener.
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode == RESULT_OK) {

				try {
					// throws if the purchase data is malformed
					new JSONObject(purchaseData).getString("productId");
					alert("Thank you for upgrading to pro! ");
					SharedPreferences.Editor meditor = sp.edit();
					meditor.putBoolean("google_iap", true);
					meditor.commit();
					Intent intent = new Intent();
					intent.setClass(EditEventActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					alert("Failed to parse purchase data.");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Disposing the billing helper and setting it to null also makes the purchase listener ignore
	 * late results.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} finally {

				Toast.makeText(mActivity, "EditEventActivity中的onDestroy方法!", Toast.LENGTH_LONG);
			}
		}

		mHelper = null;
	}

	/**
	 * Shows a message with a single OK button that only closes it.
	 */
	void alert(String message) {
		android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(mActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * Static, so each new instance's initView replaces it with that instance's repeat label.
	 */
	private static TextView mRruleButton;

	/**
	 * Gives other classes the repeat label view of the most recently built instance.
	 */
	public static TextView gettextview() {
		return mRruleButton;
	}
}
