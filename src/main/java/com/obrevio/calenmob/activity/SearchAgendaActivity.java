/*
 * Shows a scrollable agenda of calendar events grouped by day, optionally filtered by a search
 * text, starting from today's midnight over a window of mGrouth days in the home time zone from
 * preferences. Each load fetches events through EventDataBaseHelper.getAllEventsList, spreads them
 * into "yyyy-MM-dd" day buckets with getData and fenFaData, sorts all-day events first, and keeps
 * about 50 events with addNonAlldayData. The shared mRealData map and mRealGroup key list feed
 * SearchAgendaAdapter. Header and footer taps post runnables to mHandler that extend the window
 * earlier or later. The activity registers itself in MyApplication so myResult can reload, and it
 * returns result code 2 on exit when MyApplication.isChanged is set.
 */
package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.adapter.SearchAgendaAdapter;
import com.obrevio.calenmob.impl.Activity2FragmentInterface;
import com.obrevio.calenmob.utils.DateFormatHelper;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.MonthHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmobfree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Only myResult does work among the interface methods here; it reloads the current window.
 * jump2Date and set2Today have empty bodies.
 */
public class SearchAgendaActivity extends FragmentActivity implements Activity2FragmentInterface{

	private LinearLayout actionbar_layout;

	private LinearLayout home_back_layout;

	private Drawable homeBackDrawable;
	private Drawable mActionbarColor;
	private Drawable mClickSelectorDrawable;
	private TextView home_back_txt;
	private EditText search_editTxt;
	private Activity mActivity;
	private ListView mListView;
	private int mEditTxtColor;
	private View line;
	private Drawable lineDrawable;

	/**
	 * Bounds of the loaded window. The start always sits at 00:00:00.001 of a day and the end at
	 * 23:59:59.999. Refresh and load move them, and they are pulled in whenever more than 50
	 * events would be shown.
	 */
	private GregorianCalendar mAgendaStart;
	private GregorianCalendar mAgendaEnd;
	/**
	 * Step in days for each fetch. It is public, static and mutable, so every instance shares
	 * whatever value it holds.
	 */
	public static int mGrouth = 60;
	/**
	 * Maps a day key to that day's events. Keys are zero-padded "yyyy-MM-dd", so the TreeMap's
	 * string order is date order. The special key "nodata" holds a placeholder when nothing is
	 * found.
	 */
	private TreeMap<String, ArrayList<DOEvent>> mRealData = new TreeMap<String, ArrayList<DOEvent>>();
	private SearchAgendaAdapter mAgendaAdapter;
	/**
	 * Day keys in the order shown, oldest first. It is handed to the adapter together with
	 * mRealData, and it stays empty while the "nodata" placeholder is shown.
	 */
	private ArrayList<String> mRealGroup = new ArrayList<String>();
	private EventDataBaseHelper mCalendarHelper = new EventDataBaseHelper();
	private TextView topRefresh;
	private TextView bottomLoad;
	/**
	 * Multipliers for the backward (refresh) and forward (load) step. Each grows by one whenever a
	 * step finds no events, so the next tap searches a wider span, for example 60 days and then
	 * 120. The shown code only ever increases them.
	 */
	private int mRefCount = 1;
	private int mLoadCount = 1;
	/**
	 * Shared formatter for day keys. getData switches its zone between UTC and the home zone, so a
	 * key depends on the zone set last.
	 */
	private SimpleDateFormat sdf;
	private SharedPreferences sp;
	private boolean mIsDark;
	/**
	 * mIsSearch selects whether refresh and load pass mSearchStr or an empty filter to
	 * getAllEventsList.
	 */
	private boolean mIsSearch = false;
	private String mSearchStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// Cleared on entry so that result code 2 is reported only for changes made while this
		// screen is open.
		MyApplication.getInstance().isChanged = false;
		mActivity = this;
		// Registers this screen so that another part of the app can call myResult on it. onDestroy
		// removes it again.
		MyApplication.getInstance().mActivity2FragmentInterface = (Activity2FragmentInterface) mActivity;

	     sdf = new SimpleDateFormat("yyyy-MM-dd");
			String name = getPackageName();
			// Reads the default preference file, which is named after the package with
			// "_preferences" appended. A theme value of "1" selects the dark colours.
			sp = getSharedPreferences(name+"_preferences", Context.MODE_MULTI_PROCESS);
			mIsDark = sp.getString("preferences_default_theme", "0")
					.equals("1");
			if(mIsDark){
				mActionbarColor = this.getResources().getDrawable(R.color.bottom_viewpager_bg_dark_color);
				homeBackDrawable = this.getResources().getDrawable(R.drawable.back_dark);
				mClickSelectorDrawable = this.getResources().getDrawable(R.drawable.click_dark_selector);
				mEditTxtColor = Color.WHITE;
				lineDrawable = this.getResources().getDrawable(R.color.month_line_dark);
			}else{
				mActionbarColor = new ColorDrawable(Color.rgb(255, 255, 255));
				homeBackDrawable = this.getResources().getDrawable(R.drawable.back);
				mClickSelectorDrawable = this.getResources().getDrawable(R.drawable.click_selector);
				mEditTxtColor = Color.BLACK;
				lineDrawable = this.getResources().getDrawable(R.color.month_line);
			}
			line = findViewById(R.id.line);
			Utils.setBackgroundOfVersion(line, lineDrawable);
	    // 获取今天0点起 mGrouth 天内的事件
	 		GregorianCalendar nowGre = new GregorianCalendar(TimeZone.getTimeZone(sp.getString(
	 				"preferences_home_tz", "")));
	 		
	 		// HOUR_OF_DAY is set after HOUR, so it decides the hour. The start becomes
	 		// 00:00:00.001 of today.
	 		nowGre.set(Calendar.HOUR, 0);
	 		nowGre.set(Calendar.HOUR_OF_DAY, 0);
	 		nowGre.set(Calendar.MINUTE, 0);
	 		nowGre.set(Calendar.SECOND, 0);
	 		nowGre.set(Calendar.MILLISECOND, 1);
	 		
	 		mAgendaStart = (GregorianCalendar) nowGre.clone();
	 		// The window covers today plus 60 more days, 61 calendar days in all. For example, if
	 		// today is day N, the end is day N+60 at 23:59:59.999.
	 		nowGre.add(Calendar.DAY_OF_MONTH, mGrouth);
	 		nowGre.set(Calendar.HOUR, 11);
	 		nowGre.set(Calendar.HOUR_OF_DAY, 23);
	 		nowGre.set(Calendar.MINUTE, 59);
	 		nowGre.set(Calendar.SECOND, 59);
	 		nowGre.set(Calendar.MILLISECOND, 999);
	 		
	 		mAgendaEnd = (GregorianCalendar) nowGre.clone();
	 		
	 		// The last argument is the filter text. The first load passes an empty one, and the
	 		// search path passes the typed text in this slot.
	 		ArrayList<DOEvent> list = mCalendarHelper.getAllEventsList(
	 				mActivity, mAgendaStart.getTimeInMillis(),
	 				mAgendaEnd.getTimeInMillis(),"");
	 		TreeMap<String, ArrayList<DOEvent>> data = getData(list, mAgendaStart,
	 				mAgendaEnd);

	 		// The keys come out of the TreeMap in ascending date order, which addNonAlldayData
	 		// depends on when it counts from the earliest day.
	 		ArrayList<String> keys = new ArrayList<String>();
	 		Iterator<Map.Entry<String, ArrayList<DOEvent>>> iter = data.entrySet()
	 				.iterator();
	 		
	 		while (iter.hasNext()) {
	 			Map.Entry<String, ArrayList<DOEvent>> entry = iter.next();
	 			String key = entry.getKey();
	 			keys.add(key);
	 		}
	 		// Appends the kept keys to mRealGroup, which is still empty here, and may pull
	 		// mAgendaEnd back to the day where the total passes 50.
	 		mRealData = addNonAlldayData(keys, data);
		
		
		
		
		actionbar_layout = (LinearLayout) findViewById(R.id.actionbar_layout);
		Utils.setBackgroundOfVersion(actionbar_layout, mActionbarColor);

		home_back_layout = (LinearLayout) findViewById(R.id.back_home_layout);
		Utils.setBackgroundOfVersion(home_back_layout, mClickSelectorDrawable);

		// The back arrow reports result 2 to the caller only if MyApplication.isChanged was set
		// while this screen was open.
		home_back_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MyApplication.getInstance().isChanged){
					setResult(2);
				}
				mActivity.finish();
			}
		});
		home_back_txt = (TextView) findViewById(R.id.back_home_btn);
		Utils.setBackgroundOfVersion(home_back_txt, homeBackDrawable);
		// The text colour is the reverse of the theme, so it is black on the dark theme and white
		// on the light one.
		home_back_txt.setTextColor(mIsDark ? Color.BLACK : Color.WHITE);
		
		// The layout view is later cast to AutoCompleteTextView so that suggestions can be
		// attached, so it must be of that class.
		search_editTxt = (EditText) findViewById(R.id.search_editTxt);
		search_editTxt.setTextColor(mEditTxtColor);
		// Offers the recent queries saved by CalendarRecentSuggestionsProvider that contain the typed text.
		SimpleCursorAdapter suggestions = new SimpleCursorAdapter(mActivity, android.R.layout.simple_dropdown_item_1line, null,
				new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 }, new int[] { android.R.id.text1 }, 0);
		// Queries the suggestions provider's search_suggest_query path with the typed text as the
		// only selection argument. A null constraint is sent as an empty string.
		suggestions.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				return getContentResolver().query(Uri.parse("content://" + Utils.getSearchAuthority(mActivity) + "/"
						+ SearchManager.SUGGEST_URI_PATH_QUERY), null, null, new String[] { constraint == null ? "" : constraint.toString() }, null);
			}
		});
		// When a suggestion is picked, the field is filled with its SUGGEST_COLUMN_QUERY value
		// rather than its display column.
		suggestions.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				return cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
			}
		});
		((AutoCompleteTextView) search_editTxt).setAdapter(suggestions);
		
		search_editTxt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a search. Other editor actions fall
				// through unchanged.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			         if (imm.isActive()) { 
			        	 imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
			         }
			         // The search flag is set even for empty text. Later refresh and load steps
			         // then pass that empty text as the filter.
			         mIsSearch = true;
			         mSearchStr = search_editTxt.getText().toString();
			         new SearchRecentSuggestions(mActivity, Utils.getSearchAuthority(mActivity),
			        		 CalendarRecentSuggestionsProvider.MODE).saveRecentQuery(mSearchStr, null);
			         
			         // The search reuses the current window, which refresh, load or the 50-event
			         // cut may already have changed, instead of going back to today.
			         mRealData.clear();
			         mRealGroup.clear();
			         ArrayList<DOEvent> list = mCalendarHelper.getAllEventsList(mActivity,
					 				mAgendaStart.getTimeInMillis(), mAgendaEnd.getTimeInMillis(), mSearchStr);
			 		 TreeMap<String, ArrayList<DOEvent>> data = getData(list, mAgendaStart,
			 				mAgendaEnd);

			 		ArrayList<String> keys = new ArrayList<String>();
			 		Iterator<Map.Entry<String, ArrayList<DOEvent>>> iter = data.entrySet()
			 				.iterator();
			 		
			 		while (iter.hasNext()) {
			 			Map.Entry<String, ArrayList<DOEvent>> entry = iter.next();
			 			String key = entry.getKey();
			 			keys.add(key);
			 		}
					mRealData = addNonAlldayData(keys, data);
			 		// If the search finds nothing, OnRefreshView swaps in the "No Data"
			 		// placeholder.
			 		OnRefreshView();
			        }
				// Returning false leaves the action unconsumed, so the default handling still
				// runs.
				return false;
			}
		});
		
		
		 // The header and footer act as buttons: tapping the header loads earlier days and tapping
		 // the footer loads later ones.
		 mListView = (ListView)findViewById(R.id.search_events_list);
		 View headView = LayoutInflater.from(mActivity).inflate(R.layout.search_agenda_header_refresh, null);  
		 View footView = LayoutInflater.from(mActivity).inflate(R.layout.search_agenda_footer_refresh, null);  
		 mListView.addHeaderView(headView);
		 mListView.addFooterView(footView);
		 topRefresh = (TextView) headView.findViewById(R.id.top_refresh);
		 topRefresh.setText("Showing events since "+MonthHelper.getMonth2Show_abr(mActivity, mAgendaStart.get(Calendar.MONTH))+
					" "+mAgendaStart.get(Calendar.DAY_OF_MONTH)+", "+mAgendaStart.get(Calendar.YEAR)+"\n"+"Tap to show more");
		 topRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mHandler is created on the main thread, so onRefreshData, including its database
				// query, runs there after the click returns.
				mHandler.post(onRefreshData);
			}
		});
		 

			bottomLoad = (TextView) footView.findViewById(R.id.bottom_load);
			bottomLoad.setText("Showing events until "+MonthHelper.getMonth2Show_abr(mActivity, mAgendaEnd.get(Calendar.MONTH))+
					" "+mAgendaEnd.get(Calendar.DAY_OF_MONTH)+", "+mAgendaEnd.get(Calendar.YEAR)+"\n"+"Tap to show more");
			bottomLoad.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.post(onLoadData);
				}
			});
		 
			// The adapter is given the time format from settings along with the same map and list
			// instances. Later changes reach it through setData.
			int timeFormat = DateFormatHelper.findTimeFormatBySettings(mActivity);
			mAgendaAdapter = new SearchAgendaAdapter(timeFormat,
					mActivity, mRealData, mRealGroup);
			mListView.setAdapter(mAgendaAdapter);
	}

	/**
	 * what 1 scrolls the list to the position of the day key in the bundle. what 2 re-sends the
	 * data and rewrites both labels, which is used after an empty step so the widened window
	 * shows.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle b = msg.getData();
				String key = b.getString("key");
				mListView.setSelection(mRealGroup.indexOf(key));
			}else if(msg.what==2){
				System.out.println("===SearchAgeandaActivity===>    33   "+mRealData.size()+"        "+mRealGroup.size());			
				  mAgendaAdapter.setData(mRealData, mRealGroup);
	 		     topRefresh.setText("Showing events since "+MonthHelper.getMonth2Show_abr(mActivity, mAgendaStart.get(Calendar.MONTH))+
							" "+mAgendaStart.get(Calendar.DAY_OF_MONTH)+", "+mAgendaStart.get(Calendar.YEAR)+"\n"+"Tap to show more");
	 	 			 bottomLoad.setText("Showing events until "+MonthHelper.getMonth2Show_abr(mActivity, mAgendaEnd.get(Calendar.MONTH))+
			  					" "+mAgendaEnd.get(Calendar.DAY_OF_MONTH)+", "+mAgendaEnd.get(Calendar.YEAR)+"\n"+"Tap to show more");
			}
			return false;
		}
	});
	
	/**
	 * Sends the real data to the adapter when there is any. Otherwise it replaces both collections
	 * with one "nodata" entry holding a DOEvent titled "No Data", and mRealGroup stays empty. Both
	 * labels are then rebuilt from the current window.
	 */
	private void OnRefreshView() {
		if(mRealData.size()>0 && mRealGroup.size()>0 && !mRealData.containsKey("nodata")){
			mAgendaAdapter.setData(mRealData, mRealGroup);
		}else{
			mRealData.clear();
			mRealGroup.clear();
			ArrayList<DOEvent> lists = new ArrayList<DOEvent>();
			DOEvent doEvent = new DOEvent();
			doEvent.setTitle("No Data");
			lists.add(doEvent);
			mRealData.put("nodata", lists);
			mAgendaAdapter.setData(mRealData, mRealGroup);
		}
		topRefresh.setText("Showing events since "
				+ MonthHelper.getMonth2Show_abr(mActivity,
						mAgendaStart.get(Calendar.MONTH)) + " "
				+ mAgendaStart.get(Calendar.DAY_OF_MONTH) + ", "
				+ mAgendaStart.get(Calendar.YEAR) + "\n" + "Tap to show more");
		bottomLoad.setText("Showing events until "
				+ MonthHelper.getMonth2Show_abr(mActivity,
						mAgendaEnd.get(Calendar.MONTH)) + " "
				+ mAgendaEnd.get(Calendar.DAY_OF_MONTH) + ", "
				+ mAgendaEnd.get(Calendar.YEAR) + "\n" + "Tap to show more");
	}

	private Runnable onRefreshData = new Runnable() {
		public void run() {
			// The home zone is set here because, when no day is shown, today's key is formatted
			// with sdf.
			sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
					"preferences_home_tz", "")));
			// 获取当前集合中 最前面的日期
			final GregorianCalendar temp;
			String key ="";
			// key records the day that was first before the step. The scroll message at the end
			// uses it to keep that day in view.
			if (mRealGroup == null || mRealGroup.size() == 0) {
				temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString(
						"preferences_home_tz", "")));
				key = sdf.format(temp.getTime());
			} else {
				// The substring offsets follow the "yyyy-MM-dd" key layout: 0-4 is the year, 5-7
				// the month and 8-10 the day.
				String y = mRealGroup.get(0).substring(0, 4);
				String m = mRealGroup.get(0).substring(5, 7);
				String d = mRealGroup.get(0).substring(8, 10);
				temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString(
						"preferences_home_tz", "")));
				temp.set(Calendar.YEAR, Integer.parseInt(y));
				// Calendar.MONTH is zero-based, so the month "03" becomes 2.
				temp.set(Calendar.MONTH, Integer.parseInt(m) - 1);
				temp.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d));
				
				key = mRealGroup.get(0);
				
				// The new span ends the day before the first shown day, so new keys never overlap
				// the existing ones.
				temp.add(Calendar.DATE, -1);
				
			}

			final GregorianCalendar endGre = (GregorianCalendar) temp.clone();
			endGre.set(Calendar.HOUR, 11);
			endGre.set(Calendar.HOUR_OF_DAY, 23);
			endGre.set(Calendar.MINUTE, 59);
			endGre.set(Calendar.SECOND, 59);
			endGre.set(Calendar.MILLISECOND, 999);

		
			
			// For a first shown day D and mRefCount 1, the step runs from D-61 at 00:00:00.001 to
			// D-1 at 23:59:59.999. With mRefCount 2 it starts at D-121.
			final GregorianCalendar startGre = (GregorianCalendar) endGre.clone();
			startGre.add(Calendar.DATE, -mGrouth * mRefCount);
			startGre.set(Calendar.HOUR, 0);
			startGre.set(Calendar.HOUR_OF_DAY, 0);
			startGre.set(Calendar.MINUTE, 0);
			startGre.set(Calendar.SECOND, 0);
			startGre.set(Calendar.MILLISECOND, 1);
			
			// mAgendaStart moves before the query, so an empty result still widens the "since"
			// label sent by message 2.
			mAgendaStart = (GregorianCalendar) startGre.clone();
	 		final ArrayList<DOEvent> list;
	 		if(mIsSearch){
	 			list = mCalendarHelper.getAllEventsList(
		 				mActivity, startGre.getTimeInMillis(),
		 				endGre.getTimeInMillis(),mSearchStr);
	 		}else{
	 			list = mCalendarHelper.getAllEventsList(
		 				mActivity, startGre.getTimeInMillis(),
		 				endGre.getTimeInMillis(),"");
	 		}
	 		
	 		System.out.println("===SearchAgendaActivity===>    44  Refresh      "+sdf.format(startGre.getTime())+
	 				"           "+sdf.format(endGre.getTime())+"          "+list.size());
	 		// This copy is the one captured by the posted runnable below.
	 		final ArrayList<DOEvent> realList = (ArrayList<DOEvent>) list.clone();
	 		if (list == null || list.isEmpty()) {
	 			mRefCount = mRefCount +1;
	 			mHandler.sendEmptyMessage(2);
			} else {
				// The merge runs as a later task on the same handler. It is queued before the
				// scroll message sent below, so it runs first.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TreeMap<String, ArrayList<DOEvent>> data = getData(realList, startGre,
								endGre);
						ArrayList<String> keys = new ArrayList<String>();
						Iterator<Map.Entry<String, ArrayList<DOEvent>>> iter1 = data.entrySet()
								.iterator();
						while (iter1.hasNext()) {
							Map.Entry<String, ArrayList<DOEvent>> entry1 = iter1.next();
							String key1 = entry1.getKey();
							keys.add(key1);
						}

						TreeMap<String, ArrayList<DOEvent>> result = new TreeMap<String, ArrayList<DOEvent>>();
						ArrayList<String> newKeys = new ArrayList<String>();
						int count = 0;
						// Keys are walked newest first so that the kept days are the ones next to
						// the list already shown. For example, with 30, 15 and 10 events going
						// back, the totals are 30, 45 and 55, so the third day is kept and
						// mAgendaStart moves to it.
						Collections.reverse(keys);
						// 排序看哪个当中可以 加载进来50条提醒
						for (String str : keys) {
							ArrayList<DOEvent> dayEvents = data.get(str);
							Collections.sort(dayEvents, allDayFirstComparator);
							result.put(str, dayEvents);
							newKeys.add(str);
							if (!result.get(str).isEmpty()) {
								count = count + result.get(str).size();
							}
							if (count > 50) {
								mAgendaStart = new GregorianCalendar(TimeZone.getTimeZone(sp
										.getString("preferences_home_tz", "")));
								mAgendaStart.set(Integer.parseInt(str.substring(0, 4)),
										Integer.parseInt(str.substring(5, 7)) - 1,
										Integer.parseInt(str.substring(8, 10)), 0, 0, 0);
								mAgendaStart.set(Calendar.MILLISECOND, 1);
								break;
							}
						}
						// mRealGroup is rebuilt as the new keys, now ascending, followed by the
						// old ones.
						ArrayList<String> old = (ArrayList<String>) mRealGroup.clone();

						// newKeys is turned back to ascending order and placed in front of the old
						// keys, so mRealGroup stays sorted oldest to newest.
						Collections.reverse(newKeys);
						mRealGroup = newKeys;
						for (String str : old) {
							mRealGroup.add(str);
						}
						
						if(mRealData.containsKey("nodata")){
							mRealData.clear();
						}
						// Re-putting the old entries keeps every earlier day. Order does not
						// matter because the TreeMap sorts the keys.
						TreeMap<String, ArrayList<DOEvent>> oldData = (TreeMap<String, ArrayList<DOEvent>>) mRealData
								.clone();
						for (String str : newKeys) {
							mRealData.put(str, result.get(str));
						}
						for (String str : old) {
							mRealData.put(str, oldData.get(str));
						}
						OnRefreshView();
					}
				});
			}
	 		
			// This test sees mRealGroup as it was before the merge. When only the placeholder was
			// shown, no scroll is sent.
			if (mRealGroup != null && mRealGroup.size() > 0) {
				Message message = new Message();
				message.what = 1;
				Bundle b = new Bundle();
				b.putString("key", key);
				message.setData(b);
				mHandler.sendMessage(message);
			}
		}
	};

	private Runnable onLoadData = new Runnable() {
		public void run() {
			// 获取当前集合中 最后面的日期
			final GregorianCalendar temp;
			// With nothing shown, the step starts at today's midnight. Otherwise it starts on the
			// day after the last shown day.
			if (mRealGroup == null || mRealGroup.size() == 0) {
				temp = new GregorianCalendar(
						TimeZone.getTimeZone(sp.getString(
								"preferences_home_tz", "")));
			} else {
				String y = mRealGroup.get(mRealGroup.size() - 1).substring(0, 4);
				String m = mRealGroup.get(mRealGroup.size() - 1).substring(5, 7);
				String d = mRealGroup.get(mRealGroup.size() - 1).substring(8, 10);
				temp = new GregorianCalendar(TimeZone.getTimeZone(sp.getString(
						"preferences_home_tz", "")));
				temp.set(Calendar.YEAR, Integer.parseInt(y));
				temp.set(Calendar.MONTH, Integer.parseInt(m) - 1);
				temp.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d));
				temp.add(Calendar.DATE, 1);
			}

			final GregorianCalendar startGre = (GregorianCalendar) temp.clone();
			startGre.set(Calendar.HOUR, 0);
			startGre.set(Calendar.HOUR_OF_DAY, 0);
			startGre.set(Calendar.MINUTE, 0);
			startGre.set(Calendar.SECOND, 0);
			startGre.set(Calendar.MILLISECOND, 1);

			final GregorianCalendar endGre = (GregorianCalendar) startGre.clone();
			// For a last shown day D and mLoadCount 1, the span runs from D+1 to D+61 at
			// 23:59:59.999. mAgendaEnd takes that end before the query, so an empty result still
			// widens the "until" label.
			endGre.add(Calendar.DATE, mGrouth * mLoadCount);
			endGre.set(Calendar.HOUR, 11);
			endGre.set(Calendar.HOUR_OF_DAY, 23);
			endGre.set(Calendar.MINUTE, 59);
			endGre.set(Calendar.SECOND, 59);
			endGre.set(Calendar.MILLISECOND, 999);

			mAgendaEnd = (GregorianCalendar) endGre.clone();

			final ArrayList<DOEvent> list;
	 		if(mIsSearch){
	 			list = mCalendarHelper.getAllEventsList(
		 				mActivity, startGre.getTimeInMillis(),
		 				endGre.getTimeInMillis(),mSearchStr);
	 		}else{
	 			list = mCalendarHelper.getAllEventsList(
		 				mActivity, startGre.getTimeInMillis(),
		 				endGre.getTimeInMillis(),"");
	 		}
	 		System.out.println("===SearchAgendaActivity===>    55  Load      "+sdf.format(startGre.getTime())+
	 				"           "+sdf.format(endGre.getTime())+"          "+list.size());
	 		final ArrayList<DOEvent> realList = (ArrayList<DOEvent>) list.clone();
			if (list == null || list.isEmpty()) {
				mLoadCount = mLoadCount + 1;
	 			mHandler.sendEmptyMessage(2);
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TreeMap<String, ArrayList<DOEvent>> data = getData(realList, startGre,
								endGre);

						ArrayList<String> keys = new ArrayList<String>();
						Iterator<Map.Entry<String, ArrayList<DOEvent>>> iter1 = data.entrySet()
								.iterator();
						while (iter1.hasNext()) {
							Map.Entry<String, ArrayList<DOEvent>> entry1 = iter1.next();
							String key1 = entry1.getKey();
							keys.add(key1);
						}

						TreeMap<String, ArrayList<DOEvent>> result = new TreeMap<String, ArrayList<DOEvent>>();
						ArrayList<String> newKeys = new ArrayList<String>();
						int count = 0;
						// Keys ascend here, so the days kept are the ones closest to the current
						// end. Once the running total passes 50, mAgendaEnd is pulled back to the
						// last kept day.
						for (String str : keys) {
							ArrayList<DOEvent> dayEvents = data.get(str);
							Collections.sort(dayEvents, allDayFirstComparator);
							result.put(str, dayEvents);
							newKeys.add(str);
							if (!result.get(str).isEmpty()) {
								count = count + result.get(str).size();
							}
							if (count > 50) {
								mAgendaEnd = new GregorianCalendar(TimeZone.getTimeZone(sp.getString(
										"preferences_home_tz", "")));
								mAgendaEnd.set(Integer.parseInt(str.substring(0, 4)),
										Integer.parseInt(str.substring(5, 7)) - 1,
										Integer.parseInt(str.substring(8, 10)), 23, 59, 59);
								mAgendaEnd.set(Calendar.MILLISECOND, 999);
								break;
							}
						}

						// Only days not already present are added. Existing keys keep their lists,
						// and the new keys stay in order because they all fall after the last
						// shown day. The "No Data" placeholder is dropped first.
						if (mRealData.containsKey("nodata")) {
							mRealData.clear();
						}
						for (String str : newKeys) {
							if (!mRealGroup.contains(str)) {
								mRealGroup.add(str);
							}
							if (mRealData.get(str) == null) {
								mRealData.put(str, result.get(str));
							}

						}
						OnRefreshView();
					}
				});
			}

		}
	};

	/**
	 * Sorts each day with all-day events first and appends each key to mRealGroup, so callers must
	 * clear that list first. It stops after the first day where the running total passes 50, sets
	 * mAgendaEnd to that day's 23:59:59.999, and drops the later days. For example, with 20, 20
	 * and 15 events the totals are 20, 40 and 55, so three days are kept.
	 */
	private TreeMap<String, ArrayList<DOEvent>> addNonAlldayData(ArrayList<String> keys,
			TreeMap<String, ArrayList<DOEvent>> data) {
		TreeMap<String, ArrayList<DOEvent>> result = new TreeMap<String, ArrayList<DOEvent>>();
		int count = 0;
		for (String str : keys) {
			ArrayList<DOEvent> dayEvents = data.get(str);
			Collections.sort(dayEvents, allDayFirstComparator);
			result.put(str, dayEvents);
			mRealGroup.add(str);

			if (!result.get(str).isEmpty()) {
				count = count + result.get(str).size();
			}
			if (count > 50) {
				mAgendaEnd = new GregorianCalendar(
						TimeZone.getTimeZone(sp.getString(
								"preferences_home_tz", "")));
				mAgendaEnd.set(Integer.parseInt(str.substring(0, 4)),
						Integer.parseInt(str.substring(5, 7)) - 1,
						Integer.parseInt(str.substring(8, 10)), 23, 59, 59);
				mAgendaEnd.set(Calendar.MILLISECOND, 999);
				break;
			}
		}
		return result;
	}

	// 把事件分发到它覆盖的每一天
	private void fenFaData(DOEvent d,
			TreeMap<String, ArrayList<DOEvent>> data,
			GregorianCalendar gc_Start, GregorianCalendar gc_end,
			GregorianCalendar start, GregorianCalendar end) {
		// Files the event under its first day inside the window and under every following day up
		// to the event's end or the window's end.
		String key = "";
		// An event that starts before the window is clamped to the window's first date. Only year,
		// month and day are copied, so its time of day is kept.
		if (gc_Start.before(start)) {
			// The difference is negative because gc_Start is before start. It is compared with
			// MyApplication's RAW to decide the is_pre mark.
			if (gc_Start.getTimeInMillis()-start.getTimeInMillis()<MyApplication.getInstance().RAW) {
				d.setIs_pre(1);
			}
			gc_Start.set(Calendar.YEAR, start.get(Calendar.YEAR));
			gc_Start.set(Calendar.MONTH, start.get(Calendar.MONTH));
			gc_Start.set(Calendar.DATE, start.get(Calendar.DAY_OF_MONTH));
			// The key follows sdf's current zone, which getData set to UTC for all-day events or
			// the home zone for timed events just before the call.
			key = sdf.format(gc_Start.getTime());
		} else {
			key = sdf.format(gc_Start.getTime());
		}

		ArrayList<String> laterDays = new ArrayList<String>();
		if (!gc_end.before(gc_Start)) {
			// Walks one day at a time from the event's first day. It stops at the event's last day
			// or the window's last day, whichever comes first. Each later day's key goes into
			// laterDays, so a multi-day event is listed under every day it covers inside the window.
			while ((gc_end.get(Calendar.YEAR) != gc_Start.get(Calendar.YEAR)
					|| gc_end.get(Calendar.MONTH) != gc_Start
							.get(Calendar.MONTH) || gc_end
					.get(Calendar.DAY_OF_MONTH) != gc_Start
					.get(Calendar.DAY_OF_MONTH))
					&& (end.get(Calendar.YEAR) != gc_Start.get(Calendar.YEAR)
							|| end.get(Calendar.MONTH) != gc_Start
									.get(Calendar.MONTH) || end
							.get(Calendar.DAY_OF_MONTH) != gc_Start
							.get(Calendar.DAY_OF_MONTH))) {
				gc_Start.add(Calendar.DAY_OF_MONTH, 1);
				laterDays.add(sdf.format(gc_Start.getTime()));
			}
		}

		ArrayList<DOEvent> every;
		if (!data.containsKey(key)) {
			every = new ArrayList<DOEvent>();
		} else {
			every = data.get(key);
		}
		// The same DOEvent instance goes into every day's list, so a flag set on it shows on all
		// of those days.
		every.add(d);
		data.put(key, every);
		if (!laterDays.isEmpty()) {
			for (String str : laterDays) {
				ArrayList<DOEvent> every1;
				if (!data.containsKey(str)) {
					every1 = new ArrayList<DOEvent>();
				} else {
					every1 = data.get(str);
				}
				every1.add(d);
				data.put(str, every1);
			}
		}
	}

	// 全天事件排在前面
	static Comparator<DOEvent> allDayFirstComparator = new Comparator<DOEvent>() {
		// Compares in descending order of getAllDay, so a value of 1 sorts before 0.
		@Override
		public int compare(DOEvent lhs, DOEvent rhs) {
			// Puts all-day events ahead of timed ones. Events of the same kind compare equal, so
			// the stable sort keeps their query order (by begin).
			return Integer.compare(rhs.getAllDay(), lhs.getAllDay());
		}
	};
	
	private TreeMap<String, ArrayList<DOEvent>> getData(final ArrayList<DOEvent> list, GregorianCalendar s,
			GregorianCalendar e) {
		TreeMap<String, ArrayList<DOEvent>> data = new TreeMap<String, ArrayList<DOEvent>>();
		// Clones keep fenFaData's work from touching the caller's window calendars, which are
		// often mAgendaStart and mAgendaEnd themselves.
		GregorianCalendar start = (GregorianCalendar) s.clone();
		GregorianCalendar end = (GregorianCalendar) e.clone();
		// Null or empty input gives an empty map, so callers get no keys.
		if (list == null || list.isEmpty()) {
			return data;
		} else {
			ArrayList<DOEvent> events = new ArrayList<DOEvent>();
			for (DOEvent event : list) {
				if (event.getAllDay()==1) {
					// All-day events that begin before the window's first date (UTC midnight, as
					// all-day times are stored) are dropped here. Timed events are always kept and
					// are clamped later in fenFaData.
					if (event.getBegin()>=s.getTimeInMillis()-1+s.getTimeZone().getOffset(s.getTimeInMillis())) {
						events.add(event);
					}
				} else {
					events.add(event);
				}
			}
			// The home zone's DST saving, which is zero in a zone without DST, widens the all-day
			// cutoff below.
			long dstSavings = start.getTimeZone().getDSTSavings();
			for (DOEvent d : events) {
				GregorianCalendar gc_Start = new GregorianCalendar(
						TimeZone.getTimeZone(sp.getString(
								"preferences_home_tz", "")));
				GregorianCalendar gc_end = new GregorianCalendar(TimeZone
						.getTimeZone(sp.getString("preferences_home_tz", "")));

				if (d.getAllDay()==1) {
					gc_Start.setTimeZone(TimeZone.getTimeZone("UTC"));
					gc_end.setTimeZone(TimeZone.getTimeZone("UTC"));
					gc_Start.setTimeInMillis(d.getBegin());
					// All-day ends are exclusive midnights, so one millisecond is taken off. An
					// event from UTC midnight of day X to that of X+1 then ends on day X and gets
					// a single key.
					gc_end.setTimeInMillis(d.getEnd()-1);
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

					// An all-day event is spread only if its end reaches the window start shifted
					// by RAW and the DST saving. Otherwise it gets no day.
					if(start.getTimeInMillis()+MyApplication.getInstance().RAW+dstSavings <= d.getEnd()+1){
						fenFaData(d, data, gc_Start, gc_end,
								start, end);
					}
				} else {
						gc_Start.setTimeInMillis(d.getBegin());
						gc_end.setTimeInMillis(d.getEnd());
						
						// 结束于零点的事件不算入后一天
						if (gc_end.get(Calendar.HOUR)==0 && gc_end.get(Calendar.HOUR_OF_DAY)==0 && 
								gc_end.get(Calendar.MINUTE)==0 && gc_end.get(Calendar.SECOND)==0 && gc_end.get(Calendar.MILLISECOND)==0) {
							// For example, an event from 22:00 to the next 00:00:00.000 is listed
							// under its start day only, while one ending at 00:00:00.001 would
							// also appear on the next day.
							gc_end.add(Calendar.DAY_OF_MONTH, -1);
						}
						sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
								"preferences_home_tz", "")));
						fenFaData(d, data, gc_Start, gc_end,
								start, end);
				}
			}
			return data;
		}

	}
	
	  
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handles the home item the same way as the back arrow, then still passes the item to the
		// superclass.
		if (item.getItemId() == android.R.id.home ) {
			if(MyApplication.getInstance().isChanged){
				setResult(2);
			}
			finish();
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, after reporting result 2 when MyApplication.isChanged is set.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(MyApplication.getInstance().isChanged){
				setResult(2);
			}
			finish();
			return true;   
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The application lets go of this screen, unless another one has taken its place since.
		if (MyApplication.getInstance().mActivity2FragmentInterface == mActivity) {
			MyApplication.getInstance().mActivity2FragmentInterface = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// On result 2 the current window is reloaded from scratch. The search flag is recalculated
		// from whether any search text is kept, and addNonAlldayData may pull mAgendaEnd in again.
		if (resultCode==2) {
			mIsSearch = mSearchStr != null && !mSearchStr.isEmpty();
			mRealData.clear();
	         mRealGroup.clear();
	         ArrayList<DOEvent> list;
	         if(mSearchStr== null || "".equals(mSearchStr)){
	        	 list = mCalendarHelper.getAllEventsList(mActivity,
						 				mAgendaStart.getTimeInMillis(), mAgendaEnd.getTimeInMillis(), "");
	         }else{
	        	 list = mCalendarHelper.getAllEventsList(mActivity,
		 				mAgendaStart.getTimeInMillis(), mAgendaEnd.getTimeInMillis(), mSearchStr);
	         }
	         
	 		 TreeMap<String, ArrayList<DOEvent>> data = getData(list, mAgendaStart,
	 				mAgendaEnd);

	 		ArrayList<String> keys = new ArrayList<String>();
	 		Iterator<Map.Entry<String, ArrayList<DOEvent>>> iter = data.entrySet()
	 				.iterator();
	 		
	 		while (iter.hasNext()) {
	 			Map.Entry<String, ArrayList<DOEvent>> entry = iter.next();
	 			String key = entry.getKey();
	 			keys.add(key);
	 		}
	 		mRealData = addNonAlldayData(keys, data);
	 		OnRefreshView();
		}
	}
	@Override
	public void myResult(GregorianCalendar gc) {
		mIsSearch = mSearchStr != null && !mSearchStr.isEmpty();
		mRealData.clear();
         mRealGroup.clear();
         ArrayList<DOEvent> list;
         if(mSearchStr== null || "".equals(mSearchStr)){
        	 list = mCalendarHelper.getAllEventsList(mActivity,
					 				mAgendaStart.getTimeInMillis(), mAgendaEnd.getTimeInMillis(), "");
         }else{
        	 list = mCalendarHelper.getAllEventsList(mActivity,
	 				mAgendaStart.getTimeInMillis(), mAgendaEnd.getTimeInMillis(), mSearchStr);
         }
         
 		 TreeMap<String, ArrayList<DOEvent>> data = getData(list, mAgendaStart,
 				mAgendaEnd);

 		ArrayList<String> keys = new ArrayList<String>();
 		Iterator<Map.Entry<String, ArrayList<DOEvent>>> iter = data.entrySet()
 				.iterator();
 		
 		while (iter.hasNext()) {
 			Map.Entry<String, ArrayList<DOEvent>> entry = iter.next();
 			String key = entry.getKey();
 			keys.add(key);
 		}
 		mRealData = addNonAlldayData(keys, data);
 		OnRefreshView();
	}
	@Override
	public void jump2Date(GregorianCalendar gc) {
		
	}
	@Override
	public void set2Today() {
		
	}
}
