/*
 * Turns lists of calendar events into per-date buckets, then into positioned views for week and
 * mini-month grids. The builders getWeekAgenda, getWeekData and getMiniMonthData sort the caller's
 * list by begin time and count the days each event spans. They set its pre/next/span flags and
 * file copies through fillAllData into TreeMaps keyed by yyyy-MM-dd strings. getDOMini stacks each
 * date's first copies into rects, capping rows per grid size and turning overflow into DOMore
 * entries, which addWeekView2Show renders as TextViewBorder and "+N" views. The builders share one
 * SimpleDateFormat whose zone they switch between UTC and the home zone.
 */
package com.obrevio.calenmob.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOMini;
import com.obrevio.calenmob.DataObject.DOMore;
import com.obrevio.calenmob.DataObject.DoWeekData;
import com.obrevio.calenmob.DataObject.UIDOEvent;
import com.obrevio.calenmob.fragment.EventInfoDialogFragment;
import com.obrevio.calenmob.impl.TVBOnLongClickListener;
import com.obrevio.calenmob.view.MiniMonthMoreDialog;
import com.obrevio.calenmob.view.NewEventDialog;
import com.obrevio.calenmob.view.TextViewBorder;
import com.obrevio.calenmobfree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

public class HandlerDataHelper {

	/**
	 * Owning activity; it supplies strings, view contexts, the fragment manager for dialogs and
	 * the preferences, so every view built here belongs to it.
	 */
	private Activity mActivity;
	/**
	 * Read at each use for "preferences_home_tz" and "preferences_default_theme"; nothing in this
	 * class writes to it.
	 */
	private SharedPreferences sp;
	/**
	 * Shared by all builder methods and mutated by them: each branch calls setTimeZone before
	 * formatting, so a date key comes out in whichever zone, UTC or home, was set most recently.
	 */
	private SimpleDateFormat sdf;

	public HandlerDataHelper(Activity activity) {
		mActivity = activity;
		// No zone is set here, so until a builder sets one the format uses the default zone; keys
		// have fixed positions for year, month and day, which the "+N" long-click handler reads by
		// substring.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		String name = activity.getPackageName();
		// The file name is the package name plus "_preferences", opened with MODE_MULTI_PROCESS so
		// values written by another process are reloaded when the file changes.
		sp = activity.getSharedPreferences(name + "_preferences",
				Context.MODE_MULTI_PROCESS);

	}

	/**
	 * 待添加界面分别添加
	 */
	public ArrayList<TextViewBorder> addWeekView2Show(FrameLayout eventLayout,
			int selectColor, Typeface typeface, ArrayList<UIDOEvent> list,
			int initY, int everyHeight) {
		// Builds one TextViewBorder per event, places it at its rect inside eventLayout with
		// height everyHeight, adds it and returns the views. Events that cross a day edge, span
		// other than one day, or are all-day are styled by Utils.getTVB. The rest get plain text
		// in the event color, or in the calendar color when the event color is 0 or absent.
		ArrayList<TextViewBorder> upViews = new ArrayList<TextViewBorder>();
		if (list != null) {
			for (final UIDOEvent u : list) {
				String title;
				// A null or empty title is replaced by the localized no-title label, and that same
				// text becomes the view's tag below.
				if (u.d.getTitle() == null || u.d.getTitle().equals("")) {
					title = mActivity.getString(R.string.no_title_label);
				} else {
					title = u.d.getTitle();
				}

				int color = 0;

				if (u.d.getEventColor() != null) {
					color = u.d.getEventColor();
				}

				TextViewBorder tvb;

				// Note the span test here is kuaday != 1, so a kuaday of 0 is styled by
				// Utils.getTVB; the animated overload uses kuaday > 1 and sends 0 to the
				// plain-text branch instead.
				if (u.d.getIs_pre() == 1
						|| u.d.getIs_next() == 1
						|| u.d.getKuaday() != 1
						|| u.d.getAllDay() == 1) {

					tvb = Utils.getTVB(mActivity, u.d, selectColor);

				} else {
					if (color != 0) {
						color = EditEventHelper.getEventColor2Show(mActivity,
								color, 0);
					} else {
						color = EditEventHelper.getCalenColor2Show(mActivity,
								u.d.getCalendar_color(), 0);
					}
					tvb = new TextViewBorder(mActivity);
					tvb.setTextColor(color);

				}

				tvb.setText(title);
				tvb.setEllipsize(TruncateAt.END);
				tvb.setSingleLine(true);
				tvb.setTypeface(typeface);
				tvb.setTextSize(11);
				tvb.setTag(title);
				tvb.setGravity(Gravity.CENTER_VERTICAL);

				// Width comes from the event's rect, which getRectbyTime sized to cover every
				// spanned column; height is everyHeight, not the rect's own height.
				LayoutParams pp = new LayoutParams(u.getRect().width(), everyHeight);

				tvb.setLayoutParams(pp);

				// FrameLayout would place each child at its top-left corner, so the rect's left
				// and top are applied through setX and setY to move each view into its slot.
				tvb.setX(u.getRect().left);
				tvb.setY(u.getRect().top );
				tvb.setPadding(10, 0, 0, 0);
				
				// u is final per iteration, so each view's listener keeps its own event and puts
				// it under "doe" for the detail dialog.
				tvb.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EventInfoDialogFragment dialog = new EventInfoDialogFragment();
						Bundle extras = new Bundle();
						extras.putSerializable("doe", u.d);
						dialog.setArguments(extras);
						dialog.show(mActivity.getFragmentManager(), "");
						
					}
				});
				// The trailing flag is true here and false in the animated overload; the listener
				// receives the same event the click handler shows.
				tvb.setOnLongClickListener(new TVBOnLongClickListener(mActivity,u.d,true));

				// The view is attached to eventLayout and the same object is kept in the returned
				// list, so the caller can reach every added event view afterwards.
				eventLayout.addView(tvb);
				upViews.add(tvb);
			}

		}
		return upViews;

	}

	/**
	 * Same event layout as the other overload, but each event view starts animation, and one gray
	 * "+N" label is added for each DOMore entry. The "+N" labels are added to eventLayout but not
	 * returned.
	 */
	public ArrayList<TextViewBorder> addWeekView2Show(Animation animation,
			FrameLayout eventLayout, int color, Typeface typeface,
			ArrayList<UIDOEvent> list, int everyHeight,
			ArrayList<DOMore> more) {

		ArrayList<TextViewBorder> upViews = new ArrayList<TextViewBorder>();
		if (list != null) {
			for (final UIDOEvent u : list) {
				String title;
				if (u.d.getTitle() == null || u.d.getTitle().equals("")) {
					title = mActivity.getString(R.string.no_title_label);
				} else {
					title = u.d.getTitle();
				}
				int c = 0;

				if (u.d.getEventColor() != null) {
					c = u.d.getEventColor();
				}
				LayoutParams pp = new LayoutParams(
						u.getRect().width(), everyHeight );

				TextViewBorder tvb;

				// Unlike the other overload, kuaday must be above 1 to count as multi-day here, so
				// an event with kuaday 0 gets plain colored text.
				if (u.d.getIs_pre() == 1
						|| u.d.getIs_next() == 1
						|| u.d.getKuaday() > 1
						|| u.d.getAllDay() == 1) {

					// The color parameter is what getTVB receives as the selected color; the local
					// c holds the per-event text color used in the plain branch.
					tvb = Utils.getTVB(mActivity, u.d, color);

				} else {
					if (c != 0) {
						c = EditEventHelper.getEventColor2Show(mActivity, c, 0);
					} else {
						c = EditEventHelper.getCalenColor2Show(mActivity,
								u.d.getCalendar_color(), 0);
					}
					tvb = new TextViewBorder(mActivity);
					tvb.setTextColor(c);

				}

				tvb.setText(title);
				tvb.setEllipsize(TruncateAt.END);
				tvb.setSingleLine(true);
				tvb.setTypeface(typeface);
				tvb.setTag(title);
				tvb.setTextSize(11);

				tvb.setLayoutParams(pp);

				tvb.setX(u.getRect().left);
				tvb.setY(u.getRect().top );
				tvb.setPadding(10, 0, 0, 0);
				tvb.setGravity(Gravity.CENTER_VERTICAL);
				
				tvb.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EventInfoDialogFragment dialog = new EventInfoDialogFragment();
						Bundle extras = new Bundle();
						extras.putSerializable("doe", u.d);
						dialog.setArguments(extras);
						dialog.show(mActivity.getFragmentManager(), "");
						
					}
				});
				// Passes false where the other overload passes true.
				tvb.setOnLongClickListener(new TVBOnLongClickListener(mActivity,u.d,false));
				upViews.add(tvb);
				// One Animation object is shared by every event view in this call, and it is
				// started before the view is attached to the layout.
				tvb.startAnimation(animation);
				eventLayout.addView(tvb);

			}
		}

		// Each DOMore entry from getDOMini becomes a gray "+N" label placed in the slot of the
		// event it displaced.
		if (more != null && !more.isEmpty()) {
			for (final DOMore r : more) {
				TextView tv = new TextView(mActivity);
				tv.setTextColor(Color.GRAY);
				tv.setTypeface(typeface);
				tv.setTextSize(11);
				LayoutParams pp = new LayoutParams(r.getRect().width(), everyHeight);

				tv.setLayoutParams(pp);

				tv.setX(r.getRect().left);
				tv.setY(r.getRect().top );
				// getSize is the count getDOMini computed as the day's list size minus the rows
				// that stay visible for the grid size.
				tv.setText("+" + r.getSize());
				tv.setPadding(10, 0, 0, 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog gets the whole day's event list and date; the last argument
						// is true only when the theme preference equals "1".
						MiniMonthMoreDialog dialog = new MiniMonthMoreDialog(
								mActivity, r.getList(), r.getDate(),
								sp.getString("preferences_default_theme", "0")
										.equals("1"));
						dialog.show(mActivity.getFragmentManager(), "");

					}
				});
				tv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// A new GregorianCalendar starts at the current instant in the home zone;
						// only year, month and day are replaced below, so the time of day stays
						// that of the long click.
						GregorianCalendar temp = new GregorianCalendar(
								TimeZone.getTimeZone(sp.getString(
										"preferences_home_tz", "")));
						// The date string is read by fixed positions: characters 0-3 are the year,
						// 5-6 the month and 8-9 the day, matching the yyyy-MM-dd layout.
						int y = Integer
								.valueOf(r.getDate().substring(0, 4));
						int m = Integer.valueOf(r.getDate().substring(5, 7));
						int d = Integer.valueOf(r.getDate().substring(8, 10));
						temp.set(Calendar.YEAR, y);
						// Calendar months are zero-based, hence the minus one.
						temp.set(Calendar.MONTH, m - 1);
						temp.set(Calendar.DAY_OF_MONTH, d);
						// The new-event dialog opens only when Utils.getCalenState allows it, but
						// the long click is reported as handled either way.
						if (Utils.getCalenState(mActivity)) {
							NewEventDialog dialog = new NewEventDialog(
									mActivity, temp);
							dialog.show();
						}
						return true;
					}
				});

				// These labels are added to eventLayout but not to upViews, so the returned list
				// holds event views only.
				eventLayout.addView(tv);
			}

		}
		return upViews;

	}

	/**
	 * 根据开始、结束时间、宽度、上一行高度获取事件所占的Rect
	 */
	public Rect getRectbyTime(DOEvent d, int x, int w, int everyHeight) {
		// Example: x 100, w 50, kuaday 3 gives right = 150 + 100 + 2 = 252, so the rect spans
		// three columns plus one pixel for each of the two column boundaries crossed; a kuaday of
		// 1 gives exactly w.
		Rect r = new Rect();
		int kuaday = d.getKuaday();

		// Every rect starts in the top row (top 1, bottom everyHeight); getDOMini pushes it down
		// when it overlaps an event already placed.
		r.set(x, 1, w * kuaday + x + kuaday - 1,everyHeight );
		return r;
	}

	/**
	 * group lists the grid's dates in column order; dayNumber picks the visible-row cap (35, 42,
	 * 28, 21 or 14, any other value means no cap) and isNeedAd lowers it. The result holds the
	 * events to draw with their rects and the overflow entries.
	 */
	public DOMini getDOMini(boolean isNeedAd,TreeMap<String, ArrayList<DOEvent>> data,
			ArrayList<String> group, int dayNumber, int eventHeight,
			ArrayList<Integer> widths, ArrayList<Integer> lefts) {

		DOMini doMini = new DOMini();

		// Placed events accumulate across all dates, so a multi-day bar placed in an earlier
		// column also pushes down events in the later columns it covers.
		ArrayList<UIDOEvent> passEvent = new ArrayList<UIDOEvent>();
		ArrayList<DOMore> more = new ArrayList<DOMore>();

		if (data != null && !data.isEmpty()) {

			// group, lefts and widths are read by the same index i, so they must be parallel and at
			// least group.size() long. Each day's list in data is sorted in place with
			// multiDayFirstComparator.
			for (int i = 0; i < group.size(); i++) {
				String date = group.get(i);
				int size = 0;
				ArrayList<DOEvent> every = data.get(date);
				if (every != null && !every.isEmpty()) {
					// Multi-day events come first so spanning bars claim the top rows before
					// single-day events are stacked under them.
					Collections.sort(every, multiDayFirstComparator);
					for (DOEvent d : every) {
						// Continuation copies made by fillAllData have isFirst 0; they are skipped
						// because the first copy's rect already reaches across their columns.
						if (d.getIsFirst() != 1) {
							continue;
						}
						boolean isDraw = true;
						Rect rect = getRectbyTime(d, lefts.get(i), widths.get(i),
								eventHeight);
						UIDOEvent u = new UIDOEvent(d);
						u.setRect(rect);
						if (!passEvent.isEmpty()) {

							// Each pass walks every placed event and moves the rect down one row
							// on overlap; repeating three times lets a rect that moved past one
							// event be tested again against events earlier in the list.
							for (int j = 0; j < 3; j++) {
								for (UIDOEvent event : passEvent) {

									Rect innerRect = event.getRect();
									if (Rect.intersects(rect, innerRect)) {

										// One row down is eventHeight plus a one-pixel gap.
										rect.top = rect.top + eventHeight + 1;
									}
									// bottom is recomputed on every step, even without an overlap,
									// so the rect keeps a height of exactly eventHeight after any
									// shift.
									rect.bottom = rect.top + eventHeight;
									// Row n (from 0) ends at bottom = (n + 1) * (eventHeight + 1).
									// With eventHeight 20 and the 35-day cap of 4, row 3 gives 84
									// / 20 = 4 and is kept, while row 4 gives 105 / 20 = 5 and is
									// hidden.
									switch (dayNumber) {
									case 35:
										if(isNeedAd){
											if (rect.bottom / eventHeight > 4) {
												isDraw = false;
												// In that example rows 0-2 stay events and row 3
												// becomes the "+N" label, so size is the day's list
												// size minus the 3 events still shown.
												size = every.size() - 3;
											}
										}else{
											if (rect.bottom / eventHeight > 5) {
												isDraw = false;
												size = every.size() - 4;
											}
										}
										
										break;
									case 42:
										if(isNeedAd){
										if (rect.bottom / eventHeight > 3) {
											isDraw = false;
											size = every.size() - 2;
										}
										}else{
											if (rect.bottom / eventHeight > 4) {
												isDraw = false;
												size = every.size() - 3;
											}
										}
										break;
									case 28:
										if(isNeedAd){
										if (rect.bottom / eventHeight > 5) {
											isDraw = false;
											size = every.size() - 4;
										}
										}else{
											if (rect.bottom / eventHeight > 6) {
												isDraw = false;
												size = every.size() - 5;
											}
										}
										break;

									case 21:
										if(isNeedAd){
										if (rect.bottom / eventHeight > 8) {
											isDraw = false;
											size = every.size() - 7;
										}
										}else{
											if (rect.bottom / eventHeight > 9) {
												isDraw = false;
												size = every.size() - 8;
											}
										}
										break;
									case 14:
										if(isNeedAd){
										if (rect.bottom / eventHeight > 12) {
											isDraw = false;
											size = every.size() - 11;
										}
										}else{
											if (rect.bottom / eventHeight > 14) {
												isDraw = false;
												size = every.size() - 13;
											}
										}
										break;
									default:
										break;
									}
								}
							}

						}

						// When the cap is hit, the most recently placed event is removed and its
						// rect is reused for a DOMore entry that holds the whole day's list. The
						// break skips the rest of that day. passEvent is never empty here,
						// because isDraw only turns false inside the non-empty branch.
						if (!isDraw) {
							UIDOEvent temp = passEvent
									.get(passEvent.size() - 1);
							DOMore dom = new DOMore();
							dom.setRect(temp.getRect());
							dom.setSize(size);
							dom.setDate(date);
							dom.setList(every);
							more.add(dom);
							passEvent.remove(temp);
							break;
						}

						// Only events that fit under the cap get their rect recorded for the
						// overlap tests of later events.
						passEvent.add(u);
					}
				}
			}
		}

		doMini.setMore(more);
		doMini.setPassEvent(passEvent);

		return doMini;

	}


	/** 根据得到的数据获取某一周的数据集合 */
	public TreeMap<String, ArrayList<DOEvent>> getWeekAgenda(ArrayList<DOEvent> list,
			ArrayList<GregorianCalendar> dayNumberList,
			GregorianCalendar begin, GregorianCalendar end) {
		TreeMap<String, ArrayList<DOEvent>> upData = new TreeMap<String, ArrayList<DOEvent>>();
		TreeMap<String, ArrayList<DOEvent>> downData = new TreeMap<String, ArrayList<DOEvent>>();

		GregorianCalendar queryBegin = (GregorianCalendar) begin.clone();
		GregorianCalendar queryEnd = (GregorianCalendar) end.clone();

		if (list != null && !list.isEmpty()) {

			// Events are filed in ascending begin order, and the stable sorts in fillAllData keep
			// that order among events that compare equal.
			Collections.sort(list, beginComparator);
			for (DOEvent doEvent : list) {
				// 全天事件 00：00 -23：59
				String key = null;
				// Flags are reset for each event so values left on the same objects by an earlier
				// call do not carry into this one.
				doEvent.setIs_next(0);
				doEvent.setIs_pre(0);
				doEvent.setIsFirst(1);
				if (doEvent.getAllDay() == 1) {

					// All-day events are stored as UTC midnights, so the span and the start-date
					// key are computed in UTC.
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					GregorianCalendar eventBegin = new GregorianCalendar(
							TimeZone.getTimeZone("UTC"));
					GregorianCalendar eventEnd = new GregorianCalendar(
							TimeZone.getTimeZone("UTC"));

					eventBegin.setTimeInMillis(doEvent.getBegin());
					eventEnd.setTimeInMillis(doEvent.getEnd());

					// midNight and endNight are the start and end shifted into the home zone,
					// which is what the query bounds and day bounds are compared against.
					long midNight = Utils.convertAlldayUtcToLocal(null,
							doEvent.getBegin(),
							sp.getString("preferences_home_tz", ""));
					long endNight = Utils.convertAlldayUtcToLocal(null,
							doEvent.getEnd(),
							sp.getString("preferences_home_tz", ""));

					// Counts day steps from begin to end in UTC: a one-day event (midnight to next
					// midnight) gives 1, a two-day one 2, and an end not after the begin leaves 0.
					int kua = 0;
					GregorianCalendar kuaStart = (GregorianCalendar) eventBegin
							.clone();
					if (kuaStart.before(eventEnd)) {
						while (!(kuaStart.get(Calendar.YEAR) == eventEnd
								.get(Calendar.YEAR)
								&& kuaStart.get(Calendar.MONTH) == eventEnd
										.get(Calendar.MONTH) && kuaStart
								.get(Calendar.DAY_OF_MONTH) == eventEnd
								.get(Calendar.DAY_OF_MONTH))) {
							kuaStart.add(Calendar.DAY_OF_MONTH, 1);
							kua++;
						}
					}

					// One-day all-day events are filed only when they fall inside the query range;
					// kuaday is set to kua, which may be 0 or 1.
					if (kua <= 1) {

						if (midNight >= queryBegin.getTimeInMillis() - 1
								&& endNight <= queryEnd.getTimeInMillis() + 1) {

							doEvent.setKuaday(kua);
							key = sdf.format(eventBegin.getTime());
							fillAllData(upData, doEvent, key, null);

						}
					} else {

						// Each day in dayNumberList is tested on its own. Every day that matches
						// one of the four cases adds a copy with isFirst 1 and no continuation
						// list. The key is that day when the event began earlier, otherwise the
						// event's start date.
						for (int k = 0; k < dayNumberList.size(); k++) {

							// Each entry of dayNumberList is tested as its own one-day window,
							// from its time to 23:59:59.999 of that day.
							GregorianCalendar weekStart = (GregorianCalendar) dayNumberList
									.get(k).clone();
							GregorianCalendar weekEnd = (GregorianCalendar) dayNumberList
									.get(k).clone();
							// HOUR_OF_DAY is set after HOUR, so it is the one that decides the
							// hour; the window ends at 23:59:59.999.
							weekEnd.set(GregorianCalendar.HOUR, 11);
							weekEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
							weekEnd.set(GregorianCalendar.MINUTE, 59);
							weekEnd.set(GregorianCalendar.SECOND, 59);
							weekEnd.set(GregorianCalendar.MILLISECOND, 999);

							// First case: the event began before this day and ends after it, so it
							// continues on both sides.
							if (midNight < weekStart.getTimeInMillis() - 1
									&& endNight > weekEnd.getTimeInMillis() + 1) {

								doEvent.setIs_pre(1);
								doEvent.setIs_next(1);
								doEvent.setKuaday(kua);
								sdf.setTimeZone(TimeZone.getTimeZone(sp
										.getString("preferences_home_tz", "")));
								// The zone is switched to home first because weekStart is a
								// home-zone day; formatting it in UTC could give a neighbouring
								// date.
								key = sdf.format(weekStart.getTime());
								fillAllData(upData, doEvent, key, null);

							} else if (midNight < weekStart
									.getTimeInMillis() - 1
									&& endNight > weekStart.getTimeInMillis() - 1) {

								doEvent.setIs_pre(1);
								doEvent.setIs_next(0);
								doEvent.setKuaday(kua);
								sdf.setTimeZone(TimeZone.getTimeZone(sp
										.getString("preferences_home_tz", "")));
								key = sdf.format(weekStart.getTime());
								fillAllData(upData, doEvent, key, null);
							} else if (midNight < weekEnd.getTimeInMillis() + 1
									&& endNight > weekEnd.getTimeInMillis() + 1) {
								doEvent.setIs_pre(0);
								doEvent.setIs_next(1);
								doEvent.setKuaday(kua);
								key = sdf.format(eventBegin.getTime());
								fillAllData(upData, doEvent, key, null);
							} else if (midNight >= weekStart
									.getTimeInMillis() - 1
									&& endNight <= weekEnd.getTimeInMillis() + 1) {

								key = sdf.format(eventBegin.getTime());
								doEvent.setIs_pre(0);
								doEvent.setIs_next(0);
								doEvent.setKuaday(kua);
								fillAllData(upData, doEvent, key, null);

							}

						}
					}
				} else {
					// Timed events are read in the home zone for both the key and the day count.
					sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
							"preferences_home_tz", "")));

					GregorianCalendar eventBegin = new GregorianCalendar(
							TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));
					GregorianCalendar eventEnd = new GregorianCalendar(
							TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));

					eventBegin.setTimeInMillis(doEvent.getBegin());
					eventEnd.setTimeInMillis(doEvent.getEnd());

					// An end at exactly midnight is moved back one day, so an event ending at
					// 00:00 does not count the next day as spanned.
					if (eventEnd.get(GregorianCalendar.HOUR) == 0
							&& eventEnd.get(GregorianCalendar.HOUR_OF_DAY) == 0
							&& eventEnd.get(GregorianCalendar.MINUTE) == 0
							&& eventEnd.get(GregorianCalendar.SECOND) == 0
							&& eventEnd.get(GregorianCalendar.MILLISECOND) == 0) {
						eventEnd.add(Calendar.DAY_OF_MONTH, -1);
					}

					// Starts at 1 and adds one per date crossed: 10:00 to 12:00 gives 1, 22:00 to
					// 02:00 the next day gives 2, and 10:00 to the next 00:00 gives 1 because of
					// the midnight adjustment.
					int kua = 1;

					GregorianCalendar kuaStart = (GregorianCalendar) eventBegin
							.clone();
					if (kuaStart.before(eventEnd)) {
						while (!(kuaStart.get(Calendar.YEAR) == eventEnd
								.get(Calendar.YEAR)
								&& kuaStart.get(Calendar.MONTH) == eventEnd
										.get(Calendar.MONTH) && kuaStart
								.get(Calendar.DAY_OF_MONTH) == eventEnd
								.get(Calendar.DAY_OF_MONTH))) {
							kuaStart.add(Calendar.DAY_OF_MONTH, 1);
							kua++;
						}
					}

					// Single-day timed events go to downData and are merged after the multi-day
					// and all-day entries at the end.
					if (kua == 1) {

						doEvent.setKuaday(kua);
						key = sdf.format(eventBegin.getTime());
						fillAllData(downData, doEvent, key, null);

					} else {

						for (int k = 0; k < dayNumberList.size(); k++) {

							GregorianCalendar weekStart = (GregorianCalendar) dayNumberList
									.get(k).clone();
							GregorianCalendar weekEnd = (GregorianCalendar) dayNumberList
									.get(k).clone();
							weekEnd.set(GregorianCalendar.HOUR, 11);
							weekEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
							weekEnd.set(GregorianCalendar.MINUTE, 59);
							weekEnd.set(GregorianCalendar.SECOND, 59);
							weekEnd.set(GregorianCalendar.MILLISECOND, 999);

							// Timed events are compared by their raw begin and end instants
							// instead of the converted midnights used for all-day events.
							if (doEvent.getBegin() < weekStart
									.getTimeInMillis() - 1
									&& doEvent.getEnd() > weekEnd
											.getTimeInMillis() + 1) {

								doEvent.setIs_pre(1);
								doEvent.setIs_next(1);
								doEvent.setKuaday(kua);
								key = sdf.format(weekStart.getTime());

								fillAllData(upData, doEvent, key, null);

							} else if (doEvent.getBegin() < weekStart
									.getTimeInMillis() - 1
									&& doEvent.getEnd() > weekStart
											.getTimeInMillis() - 1) {

								doEvent.setIs_pre(1);
								doEvent.setIs_next(0);
								doEvent.setKuaday(kua);
								key = sdf.format(weekStart.getTime());
								fillAllData(upData, doEvent, key, null);
							} else if (doEvent.getEnd() > weekEnd
									.getTimeInMillis() + 1
									&& doEvent.getBegin() < weekEnd
											.getTimeInMillis() + 1) {
								doEvent.setIs_pre(0);
								doEvent.setIs_next(1);
								doEvent.setKuaday(kua);
								key = sdf.format(eventBegin.getTime());
								fillAllData(upData, doEvent, key, null);
							} else if (doEvent.getBegin() >= weekStart
									.getTimeInMillis() - 1
									&& doEvent.getEnd() <= weekEnd
											.getTimeInMillis() + 1) {
								key = sdf.format(eventBegin.getTime());
								doEvent.setIs_pre(0);
								doEvent.setIs_next(0);
								doEvent.setKuaday(kua);
								fillAllData(upData, doEvent, key, null);
							}

						}
					}
				}
			}
		}

		// downData中 key对应的事件集合 一定带有isFirst为1的事件
		if (!downData.isEmpty()) {
			Set<String> set = downData.keySet();
			Iterator<String> i = set.iterator();
			while (i.hasNext()) {
				String date = i.next();
				ArrayList<DOEvent> every;
				if (!upData.containsKey(date)) {
					every = downData.get(date);
				} else {
					every = upData.get(date);
					ArrayList<DOEvent> down = downData.get(date);
					if (down != null && !down.isEmpty()) {
						for (DOEvent d : down) {

							every.add(d);
						}
					}

				}

				upData.put(date, every);
			}
		}

		return upData;
	}

	/** 根据得到的数据获取某一周的数据集合 */
	public DoWeekData getWeekData(ArrayList<DOEvent> list,
			GregorianCalendar begin, GregorianCalendar end, int days) {
		DoWeekData doWeekData = new DoWeekData();
		TreeMap<String, ArrayList<DOEvent>> upData = new TreeMap<String, ArrayList<DOEvent>>();
		TreeMap<String, ArrayList<DOEvent>> downData = new TreeMap<String, ArrayList<DOEvent>>();

		GregorianCalendar queryBegin = (GregorianCalendar) begin.clone();
		GregorianCalendar queryEnd = (GregorianCalendar) end.clone();

		if (list != null && !list.isEmpty()) {
			Collections.sort(list, beginComparator);
			for (DOEvent doEvent : list) {
				// 全天事件 00：00 -23：59
				String key = null;
				doEvent.setIs_next(0);
				doEvent.setIs_pre(0);
				doEvent.setIsFirst(1);
				if (doEvent.getAllDay() == 1) {

					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					GregorianCalendar eventBegin = new GregorianCalendar(
							TimeZone.getTimeZone("UTC"));
					GregorianCalendar eventEnd = new GregorianCalendar(
							TimeZone.getTimeZone("UTC"));

					eventBegin.setTimeInMillis(doEvent.getBegin());
					eventEnd.setTimeInMillis(doEvent.getEnd());

					long midNight = Utils.convertAlldayUtcToLocal(null,
							doEvent.getBegin(),
							sp.getString("preferences_home_tz", ""));
					long endNight = Utils.convertAlldayUtcToLocal(null,
							doEvent.getEnd(),
							sp.getString("preferences_home_tz", ""));

					int kua = 0;
					GregorianCalendar kuaStart = (GregorianCalendar) eventBegin
							.clone();
					if (kuaStart.before(eventEnd)) {
						while (!(kuaStart.get(Calendar.YEAR) == eventEnd
								.get(Calendar.YEAR)
								&& kuaStart.get(Calendar.MONTH) == eventEnd
										.get(Calendar.MONTH) && kuaStart
								.get(Calendar.DAY_OF_MONTH) == eventEnd
								.get(Calendar.DAY_OF_MONTH))) {
							kuaStart.add(Calendar.DAY_OF_MONTH, 1);
							kua++;
						}
					}

					if (kua <= 1) {

						if (midNight >= queryBegin.getTimeInMillis() - 1
								&& endNight <= queryEnd.getTimeInMillis() + 1) {

							doEvent.setKuaday(1);
							key = sdf.format(eventBegin.getTime());
							fillAllData(upData, doEvent, key, null);

						}
					} else {
						// The same four cases as getWeekAgenda, tested once against the whole
						// query range instead of against each day.
						if (midNight < queryBegin.getTimeInMillis() - 1
								&& endNight > queryEnd.getTimeInMillis() + 1) {

							doEvent.setIs_pre(1);
							doEvent.setIs_next(1);
							doEvent.setKuaday(days);
							// Dates after the key on which the event continues; fillAllData files
							// one shared isFirst-0 copy under each of them.
							ArrayList<String> temp = new ArrayList<String>();
							GregorianCalendar gc = (GregorianCalendar) queryBegin
									.clone();
							sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));
							// queryBegin is a home-zone midnight, so its key is formatted in the home zone.
							key = sdf.format(queryBegin.getTime());
							// A fixed six dates follow the key, whatever the value of days.
							for (int i = 1; i < 7; i++) {
								gc.add(Calendar.DAY_OF_MONTH, 1);
								temp.add(sdf.format(gc.getTime()));
							}
							fillAllData(upData, doEvent, key, temp);

						} else if (midNight < queryBegin.getTimeInMillis() - 1
								&& endNight > queryBegin.getTimeInMillis() - 1) {

							doEvent.setIs_pre(1);
							doEvent.setIs_next(0);
							GregorianCalendar startTemp = (GregorianCalendar) queryBegin
									.clone();
							// endTemp is one millisecond before the exclusive end, so an end at a
							// UTC midnight counts as the previous day.
							GregorianCalendar endTemp = new GregorianCalendar(
									TimeZone.getTimeZone("UTC"));
							endTemp.setTimeInMillis(doEvent.getEnd() - 1);
							int count = 1;
							// count starts at 1 for queryBegin and adds one per date until the
							// end's date: an end falling on the day after queryBegin gives 2.
							if (startTemp.before(endTemp)) {
								while (!(startTemp.get(Calendar.YEAR) == endTemp
										.get(Calendar.YEAR)
										&& startTemp.get(Calendar.MONTH) == endTemp
												.get(Calendar.MONTH) && startTemp
										.get(Calendar.DAY_OF_MONTH) == endTemp
										.get(Calendar.DAY_OF_MONTH))) {
									startTemp.add(Calendar.DAY_OF_MONTH, 1);
									count++;
								}
							}

							doEvent.setKuaday(count);
							ArrayList<String> temp = new ArrayList<String>();
							GregorianCalendar gc = (GregorianCalendar) queryBegin
									.clone();
							sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));
							key = sdf.format(queryBegin.getTime());
							// kuaday minus one continuation dates, starting the day after
							// queryBegin.
							for (int i = 1; i < doEvent.getKuaday(); i++) {
								gc.add(Calendar.DAY_OF_MONTH, 1);
								temp.add(sdf.format(gc.getTime()));
							}
							fillAllData(upData, doEvent, key, temp);
						} else if (midNight < queryEnd.getTimeInMillis() + 1
								&& endNight > queryEnd.getTimeInMillis() + 1) {
							doEvent.setIs_pre(0);
							doEvent.setIs_next(1);
							// With queryEnd at 23:59:59.999 on a Sunday and midNight at Friday
							// 00:00, (3 days - 2 ms) / 1 day = 2, plus 1 gives 3 visible days:
							// Friday, Saturday and Sunday.
							doEvent.setKuaday((int) ((queryEnd
									.getTimeInMillis()
									- midNight - 1) / DateUtils.DAY_IN_MILLIS) + 1);
							// The key is formatted before the switch to the home zone below, while
							// sdf still holds UTC from the top of the all-day branch, so it is the
							// event's UTC start date.
							key = sdf.format(eventBegin.getTime());
							ArrayList<String> temp = new ArrayList<String>();
							GregorianCalendar gc = (GregorianCalendar) queryBegin
									.clone();
							// Continuation dates count forward from the event's own start, not
							// from the start of the range.
							gc.setTimeInMillis(midNight);
							sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));
							for (int i = 1; i < doEvent.getKuaday(); i++) {
								gc.add(Calendar.DAY_OF_MONTH, 1);
								temp.add(sdf.format(gc.getTime()));
							}
							fillAllData(upData, doEvent, key, temp);
						} else if (midNight >= queryBegin.getTimeInMillis() - 1
								&& endNight <= queryEnd.getTimeInMillis() + 1) {

							// Fully inside the range: the UTC-counted kua is the span, and the
							// continuation dates follow the start date.
							key = sdf.format(eventBegin.getTime());
							doEvent.setIs_pre(0);
							doEvent.setIs_next(0);
							doEvent.setKuaday(kua);
							ArrayList<String> temp = new ArrayList<String>();
							GregorianCalendar gc = (GregorianCalendar) queryBegin
									.clone();
							gc.setTimeInMillis(midNight);
							sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));
							for (int i = 1; i < doEvent.getKuaday(); i++) {
								gc.add(Calendar.DAY_OF_MONTH, 1);
								temp.add(sdf.format(gc.getTime()));
							}
							fillAllData(upData, doEvent, key, temp);
						}
					}
				} else {
					sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
							"preferences_home_tz", "")));

					GregorianCalendar eventBegin = new GregorianCalendar(
							TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));
					GregorianCalendar eventEnd = new GregorianCalendar(
							TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));

					eventBegin.setTimeInMillis(doEvent.getBegin());
					eventEnd.setTimeInMillis(doEvent.getEnd());

					if (eventEnd.get(GregorianCalendar.HOUR) == 0
							&& eventEnd.get(GregorianCalendar.HOUR_OF_DAY) == 0
							&& eventEnd.get(GregorianCalendar.MINUTE) == 0
							&& eventEnd.get(GregorianCalendar.SECOND) == 0
							&& eventEnd.get(GregorianCalendar.MILLISECOND) == 0) {
						eventEnd.add(Calendar.DAY_OF_MONTH, -1);
					}

					int kua = 1;

					GregorianCalendar kuaStart = (GregorianCalendar) eventBegin
							.clone();
					if (kuaStart.before(eventEnd)) {
						while (!(kuaStart.get(Calendar.YEAR) == eventEnd
								.get(Calendar.YEAR)
								&& kuaStart.get(Calendar.MONTH) == eventEnd
										.get(Calendar.MONTH) && kuaStart
								.get(Calendar.DAY_OF_MONTH) == eventEnd
								.get(Calendar.DAY_OF_MONTH))) {
							kuaStart.add(Calendar.DAY_OF_MONTH, 1);
							kua++;
						}
					}

					if (kua == 1) {

						doEvent.setKuaday(1);
						key = sdf.format(eventBegin.getTime());
						fillAllData(downData, doEvent, key, null);

					} else {
						// Timed spanning events use the same four range cases with raw begin and
						// end instants; sdf is already in the home zone here.
						if (doEvent.getBegin() < queryBegin.getTimeInMillis()
								- 1
								&& doEvent.getEnd() > queryEnd
										.getTimeInMillis() + 1) {

							doEvent.setIs_pre(1);
							doEvent.setIs_next(1);
							doEvent.setKuaday(days);
							key = sdf.format(queryBegin.getTime());
							ArrayList<String> temp = new ArrayList<String>();
							GregorianCalendar gc = (GregorianCalendar) queryBegin
									.clone();
							for (int i = 1; i < 7; i++) {
								gc.add(Calendar.DAY_OF_MONTH, 1);
								temp.add(sdf.format(gc.getTime()));
							}
							fillAllData(upData, doEvent, key, temp);

						} else if (doEvent.getBegin() < queryBegin
								.getTimeInMillis() - 1
								&& doEvent.getEnd() > queryBegin
										.getTimeInMillis() - 1) {

							doEvent.setIs_pre(1);
							doEvent.setIs_next(0);
							// Example: queryBegin Monday 00:00 and an end Tuesday 15:00 are 1.625
							// days apart, which truncates to 1, plus 1 gives 2 days.
							doEvent.setKuaday((int) ((doEvent.getEnd() - queryBegin
									.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS + 1));
							key = sdf.format(queryBegin.getTime());
							ArrayList<String> temp = new ArrayList<String>();
							GregorianCalendar gc = (GregorianCalendar) queryBegin
									.clone();
							for (int i = 1; i < doEvent.getKuaday(); i++) {
								gc.add(Calendar.DAY_OF_MONTH, 1);
								temp.add(sdf.format(gc.getTime()));
							}
							fillAllData(upData, doEvent, key, temp);
						} else if (doEvent.getEnd() > queryEnd
								.getTimeInMillis() + 1
								&& doEvent.getBegin() < queryEnd
										.getTimeInMillis() + 1) {

							doEvent.setIs_pre(0);
							doEvent.setIs_next(1);
							// Same formula as the all-day case, but starting from the raw begin
							// instant.
							doEvent.setKuaday((int) ((queryEnd
									.getTimeInMillis()
									- doEvent.getBegin() - 1) / DateUtils.DAY_IN_MILLIS) + 1);
							key = sdf.format(eventBegin.getTime());
							ArrayList<String> temp = new ArrayList<String>();
							GregorianCalendar gc = (GregorianCalendar) queryBegin
									.clone();
							gc.setTimeInMillis(doEvent.getBegin());
							for (int i = 1; i < doEvent.getKuaday(); i++) {
								gc.add(Calendar.DAY_OF_MONTH, 1);
								temp.add(sdf.format(gc.getTime()));
							}
							fillAllData(upData, doEvent, key, temp);

						} else if (doEvent.getBegin() >= queryBegin
								.getTimeInMillis() - 1
								&& doEvent.getEnd() <= queryEnd
										.getTimeInMillis() + 1) {

							key = sdf.format(eventBegin.getTime());
							doEvent.setIs_pre(0);
							doEvent.setIs_next(0);
							doEvent.setKuaday(kua);
							ArrayList<String> temp = new ArrayList<String>();
							GregorianCalendar gc = (GregorianCalendar) queryBegin
									.clone();
							gc.setTimeInMillis(doEvent.getBegin());
							for (int i = 1; i < doEvent.getKuaday(); i++) {
								gc.add(Calendar.DAY_OF_MONTH, 1);
								temp.add(sdf.format(gc.getTime()));
							}
							fillAllData(upData, doEvent, key, temp);
						}

					}
				}
			}
		}
		// upData holds only multi-day and all-day events, downData only single-day timed ones.
		doWeekData.setUpData(upData);
		doWeekData.setDownData(downData);

		return doWeekData;

	}

	/** 放置同一天的事件到一个容器里 */
	private void fillAllData(TreeMap<String, ArrayList<DOEvent>> data,
			DOEvent doEvent, String key, ArrayList<String> temp) {
		// Adds a copy of doEvent under key that keeps the event's current isFirst. It then adds
		// one further copy with isFirst 0 under every date in temp. That continuation copy is a
		// single object shared by all those lists, so changing it changes every day it appears on.
		// Each touched list is resorted with dayBucketComparator after the insert.
		ArrayList<DOEvent> every;
		if (!data.containsKey(key)) {
			every = new ArrayList<DOEvent>();
		} else {
			every = data.get(key);
		}
		// Every caller in this class sets isFirst to 1 before filing, so the copy under key is the
		// one getDOMini draws, and the isFirst-0 copies under the other dates are skipped there.
		DOEvent doEvent2 = getCopyEvent(doEvent, doEvent.getIsFirst());
		every.add(doEvent2);
		// This sets a process-wide system property before sorting. The property asks Java's
		// Arrays.sort for the legacy merge sort instead of TimSort. The property stays set after
		// this method returns.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(every, dayBucketComparator);

		// put is needed for a new list; for an existing one it stores the same list again.
		data.put(key, every);

		if (temp != null && !temp.isEmpty()) {

			// The continuation copy is taken after the key copy, with the same flags and span as
			// the event has at this call.
			DOEvent d = getCopyEvent(doEvent, 0);

			for (String date : temp) {

				every = null;

				if (!data.containsKey(date)) {
					every = new ArrayList<DOEvent>();
				} else {
					every = data.get(date);
				}

				every.add(d);
				Collections.sort(every, dayBucketComparator);
				data.put(date, every);
			}
		}
	}

/**
 * Ascending begin time via compareTo on the value getBegin returns; an event with a null begin
 * would throw a NullPointerException while sorting.
 */
static Comparator<DOEvent> beginComparator = new Comparator<DOEvent>() {

		@Override
		public int compare(DOEvent lhs, DOEvent rhs) {

			return lhs.getBegin().compareTo(rhs.getBegin());

		}
	};
	/**
	 * Orders one day's bucket: a multi-day event goes before a single-day one, then an all-day
	 * event before a timed one. Every other pair is a tie and returns 0, so the stable sort keeps
	 * equal events in the order of the data.
	 */
	static Comparator<DOEvent> dayBucketComparator = new Comparator<DOEvent>() {

		@Override
		public int compare(DOEvent lhs, DOEvent rhs) {
			// A kuaday of 0 is neither above 1 nor equal to 1, so such an event falls through to
			// the all-day test.
			if (lhs.getKuaday() > 1 && rhs.getKuaday() == 1) {
				return -1;
			} else if (lhs.getKuaday() == 1 && rhs.getKuaday() > 1) {
				return 1;
			} else if (lhs.getAllDay() == 1 && rhs.getAllDay() == 0) {
				return -1;
			} else if (lhs.getAllDay() == 0 && rhs.getAllDay() == 1) {
				return 1;
			} else {
				return 0;
			}

		}
	};
	/**
	 * Like dayBucketComparator, but only puts multi-day before single-day and ignores all-day status.
	 * getDOMini uses it to decide which events get drawn first.
	 */
	static Comparator<DOEvent> multiDayFirstComparator = new Comparator<DOEvent>() {

		@Override
		public int compare(DOEvent lhs, DOEvent rhs) {
			// A kuaday of 0 ties with every other event here.
			if (lhs.getKuaday() > 1 && rhs.getKuaday() == 1) {
				return -1;
			}else if (lhs.getKuaday() == 1 && rhs.getKuaday() > 1) {
				return 1;
			}else{
				return 0;
			}

		}
	};

	/** 根据开始、结束时间、Month获取mini一周的数据集合 */
	public TreeMap<String, ArrayList<DOEvent>> getMiniMonthData(
			ArrayList<DOEvent> list,
			ArrayList<GregorianCalendar> dayNumberList,
			GregorianCalendar begin, GregorianCalendar end) {
		// Like getWeekAgenda, but dayNumberList is read in rows of 7: row k is day 7k to day
		// 7k+6, and days past the last full row are ignored. Multi-day events are capped at 7 per
		// row and get continuation copies for their later days in that row, so an event crossing
		// rows is keyed again at the start of each row.
		TreeMap<String, ArrayList<DOEvent>> upData = new TreeMap<String, ArrayList<DOEvent>>();
		TreeMap<String, ArrayList<DOEvent>> downData = new TreeMap<String, ArrayList<DOEvent>>();

		GregorianCalendar queryBegin = (GregorianCalendar) begin.clone();
		GregorianCalendar queryEnd = (GregorianCalendar) end.clone();

		if (list != null && !list.isEmpty()) {

			Collections.sort(list, beginComparator);
			for (DOEvent doEvent : list) {
				// 全天事件 00：00 -23：59
				String key = null;
				doEvent.setIs_next(0);
				doEvent.setIs_pre(0);
				doEvent.setIsFirst(1);
				if (doEvent.getAllDay() == 1) {

					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					GregorianCalendar eventBegin = new GregorianCalendar(
							TimeZone.getTimeZone("UTC"));
					GregorianCalendar eventEnd = new GregorianCalendar(
							TimeZone.getTimeZone("UTC"));

					eventBegin.setTimeInMillis(doEvent.getBegin());
					eventEnd.setTimeInMillis(doEvent.getEnd());

					long midNight = Utils.convertAlldayUtcToLocal(null,
							doEvent.getBegin(),
							sp.getString("preferences_home_tz", ""));
					long endNight = Utils.convertAlldayUtcToLocal(null,
							doEvent.getEnd(),
							sp.getString("preferences_home_tz", ""));

					int kua = 0;
					GregorianCalendar kuaStart = (GregorianCalendar) eventBegin
							.clone();
					if (kuaStart.before(eventEnd)) {
						while (!(kuaStart.get(Calendar.YEAR) == eventEnd
								.get(Calendar.YEAR)
								&& kuaStart.get(Calendar.MONTH) == eventEnd
										.get(Calendar.MONTH) && kuaStart
								.get(Calendar.DAY_OF_MONTH) == eventEnd
								.get(Calendar.DAY_OF_MONTH))) {
							kuaStart.add(Calendar.DAY_OF_MONTH, 1);
							kua++;
						}
					}

					if (kua <= 1) {

						if (midNight >= queryBegin.getTimeInMillis() - 1
								&& endNight <= queryEnd.getTimeInMillis() + 1) {

							doEvent.setKuaday(1);
							key = sdf.format(eventBegin.getTime());
							fillAllData(upData, doEvent, key, null);

						}
					} else {

						// dayNumberList.size() / 7 is whole rows only: 35 days give rows 0-4, and
						// 38 days also give 5 rows, leaving days 35-37 unread.
						for (int k = 0; k < dayNumberList.size() / 7; k++) {

							GregorianCalendar weekStart = (GregorianCalendar) dayNumberList
									.get(k * 7).clone();
							// The window runs from the first day of the row to 23:59:59.999 on its
							// seventh day.
							GregorianCalendar weekEnd = (GregorianCalendar) dayNumberList
									.get(7 * (k + 1) - 1).clone();
							weekEnd.set(GregorianCalendar.HOUR, 11);
							weekEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
							weekEnd.set(GregorianCalendar.MINUTE, 59);
							weekEnd.set(GregorianCalendar.SECOND, 59);
							weekEnd.set(GregorianCalendar.MILLISECOND, 999);

							if (midNight < weekStart.getTimeInMillis() - 1
									&& endNight > weekEnd.getTimeInMillis() + 1) {

								doEvent.setIs_pre(1);
								doEvent.setIs_next(1);
								// A bar covering the whole row spans all 7 columns and gets six
								// continuation dates after the row's first day.
								doEvent.setKuaday(7);
								ArrayList<String> temp = new ArrayList<String>();
								GregorianCalendar gc = (GregorianCalendar) weekStart
										.clone();
								sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
										"preferences_home_tz", "")));
								key = sdf.format(weekStart.getTime());
								for (int i = 1; i < 7; i++) {
									gc.add(Calendar.DAY_OF_MONTH, 1);
									temp.add(sdf.format(gc.getTime()));
								}
								fillAllData(upData, doEvent, key, temp);

							} else if (midNight < weekStart.getTimeInMillis() - 1
									&& endNight > weekStart.getTimeInMillis() - 1) {

								doEvent.setIs_pre(1);
								doEvent.setIs_next(0);
								GregorianCalendar startTemp = (GregorianCalendar) weekStart
										.clone();
								GregorianCalendar endTemp = new GregorianCalendar(
										TimeZone.getTimeZone("UTC"));
								// One millisecond before the exclusive end, so an end at a UTC
								// midnight counts as the previous day.
								endTemp.setTimeInMillis(doEvent.getEnd() - 1);
								int count = 1;
								if (startTemp.before(endTemp)) {
									while (!(startTemp.get(Calendar.YEAR) == endTemp
											.get(Calendar.YEAR)
											&& startTemp
													.get(Calendar.MONTH) == endTemp
													.get(Calendar.MONTH) && startTemp
											.get(Calendar.DAY_OF_MONTH) == endTemp
											.get(Calendar.DAY_OF_MONTH))) {
										startTemp.add(Calendar.DAY_OF_MONTH, 1);
										count++;
									}
								}

								// count is the number of days from the row's start through the end
								// date: an end falling on the row's third day gives 3.
								doEvent.setKuaday(count);
								ArrayList<String> temp = new ArrayList<String>();
								GregorianCalendar gc = (GregorianCalendar) weekStart
										.clone();
								sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
										"preferences_home_tz", "")));
								key = sdf.format(weekStart.getTime());
								for (int i = 1; i < doEvent.getKuaday(); i++) {
									gc.add(Calendar.DAY_OF_MONTH, 1);
									temp.add(sdf.format(gc.getTime()));
								}
								fillAllData(upData, doEvent, key, temp);
							} else if (midNight < weekEnd.getTimeInMillis() + 1
									&& endNight > weekEnd.getTimeInMillis() + 1) {
								doEvent.setIs_pre(0);
								doEvent.setIs_next(1);
								// With weekEnd on Sunday at 23:59:59.999 and midNight on Thursday
								// 00:00, (4 days - 2 ms) / 1 day = 3, plus 1 gives 4 days to the
								// row's end.
								doEvent.setKuaday((int) ((weekEnd
										.getTimeInMillis()
										- midNight - 1) / DateUtils.DAY_IN_MILLIS) + 1);
								// Formatted while sdf is still UTC from the top of the all-day
								// branch, so the key is the event's UTC start date.
								key = sdf.format(eventBegin.getTime());
								ArrayList<String> temp = new ArrayList<String>();
								GregorianCalendar gc = (GregorianCalendar) weekStart
										.clone();
								gc.setTimeInMillis(midNight);
								sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
										"preferences_home_tz", "")));
								for (int i = 1; i < doEvent.getKuaday(); i++) {
									gc.add(Calendar.DAY_OF_MONTH, 1);
									temp.add(sdf.format(gc.getTime()));
								}
								fillAllData(upData, doEvent, key, temp);
							} else if (midNight >= weekStart.getTimeInMillis() - 1
									&& endNight <= weekEnd.getTimeInMillis() + 1) {

								key = sdf.format(eventBegin.getTime());
								doEvent.setIs_pre(0);
								doEvent.setIs_next(0);
								// The event lies inside this row, so its full UTC-counted span is
								// used.
								doEvent.setKuaday(kua);
								ArrayList<String> temp = new ArrayList<String>();
								GregorianCalendar gc = (GregorianCalendar) weekStart
										.clone();
								gc.setTimeInMillis(midNight);
								sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
										"preferences_home_tz", "")));
								for (int i = 1; i < doEvent.getKuaday(); i++) {
									gc.add(Calendar.DAY_OF_MONTH, 1);
									temp.add(sdf.format(gc.getTime()));
								}
								fillAllData(upData, doEvent, key, temp);
							}

						}
					}
				} else {
					sdf.setTimeZone(TimeZone.getTimeZone(sp.getString(
							"preferences_home_tz", "")));

					GregorianCalendar eventBegin = new GregorianCalendar(
							TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));
					GregorianCalendar eventEnd = new GregorianCalendar(
							TimeZone.getTimeZone(sp.getString(
									"preferences_home_tz", "")));

					eventBegin.setTimeInMillis(doEvent.getBegin());
					eventEnd.setTimeInMillis(doEvent.getEnd());

					if (eventEnd.get(GregorianCalendar.HOUR) == 0
							&& eventEnd.get(GregorianCalendar.HOUR_OF_DAY) == 0
							&& eventEnd.get(GregorianCalendar.MINUTE) == 0
							&& eventEnd.get(GregorianCalendar.SECOND) == 0
							&& eventEnd.get(GregorianCalendar.MILLISECOND) == 0) {
						eventEnd.add(Calendar.DAY_OF_MONTH, -1);
					}

					int kua = 1;

					GregorianCalendar kuaStart = (GregorianCalendar) eventBegin
							.clone();
					if (kuaStart.before(eventEnd)) {
						while (!(kuaStart.get(Calendar.YEAR) == eventEnd
								.get(Calendar.YEAR)
								&& kuaStart.get(Calendar.MONTH) == eventEnd
										.get(Calendar.MONTH) && kuaStart
								.get(Calendar.DAY_OF_MONTH) == eventEnd
								.get(Calendar.DAY_OF_MONTH))) {
							kuaStart.add(Calendar.DAY_OF_MONTH, 1);
							kua++;
						}
					}

					if (kua == 1) {

						doEvent.setKuaday(1);
						key = sdf.format(eventBegin.getTime());
						// Single-day timed events are kept apart and appended after the spanning
						// ones in the merge below.
						fillAllData(downData, doEvent, key, null);

					} else {

						for (int k = 0; k < dayNumberList.size() / 7; k++) {

							GregorianCalendar weekStart = (GregorianCalendar) dayNumberList
									.get(k * 7).clone();
							GregorianCalendar weekEnd = (GregorianCalendar) dayNumberList
									.get(7 * (k + 1) - 1).clone();
							weekEnd.set(GregorianCalendar.HOUR, 11);
							weekEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
							weekEnd.set(GregorianCalendar.MINUTE, 59);
							weekEnd.set(GregorianCalendar.SECOND, 59);
							weekEnd.set(GregorianCalendar.MILLISECOND, 999);

							// Timed events use the same row cases with raw begin and end instants;
							// sdf is already in the home zone here.
							if (doEvent.getBegin() < weekStart
									.getTimeInMillis() - 1
									&& doEvent.getEnd() > weekEnd
											.getTimeInMillis() + 1) {

								doEvent.setIs_pre(1);
								doEvent.setIs_next(1);
								doEvent.setKuaday(7);
								key = sdf.format(weekStart.getTime());
								ArrayList<String> temp = new ArrayList<String>();
								GregorianCalendar gc = (GregorianCalendar) weekStart
										.clone();
								for (int i = 1; i < 7; i++) {
									gc.add(Calendar.DAY_OF_MONTH, 1);
									temp.add(sdf.format(gc.getTime()));
								}
								fillAllData(upData, doEvent, key, temp);

							} else if (doEvent.getBegin() < weekStart
									.getTimeInMillis() - 1
									&& doEvent.getEnd() > weekStart
											.getTimeInMillis() - 1) {

								doEvent.setIs_pre(1);
								doEvent.setIs_next(0);
								// Example: a row starting Monday 00:00 and an end on Wednesday at
								// 09:00 are 2.375 days apart, which truncates to 2, plus 1 gives 3
								// days.
								doEvent
										.setKuaday((int) ((doEvent.getEnd() - weekStart
												.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS + 1));
								key = sdf.format(weekStart.getTime());
								ArrayList<String> temp = new ArrayList<String>();
								GregorianCalendar gc = (GregorianCalendar) weekStart
										.clone();
								for (int i = 1; i < doEvent.getKuaday(); i++) {
									gc.add(Calendar.DAY_OF_MONTH, 1);
									temp.add(sdf.format(gc.getTime()));
								}
								fillAllData(upData, doEvent, key, temp);
							} else if (doEvent.getEnd() > weekEnd
									.getTimeInMillis() + 1
									&& doEvent.getBegin() < weekEnd
											.getTimeInMillis() + 1) {

								doEvent.setIs_pre(0);
								doEvent.setIs_next(1);
								// Days from the event's start to the row's end, counted like the
								// all-day third case.
								doEvent.setKuaday((int) ((weekEnd
										.getTimeInMillis()
										- doEvent.getBegin() - 1) / DateUtils.DAY_IN_MILLIS) + 1);
								key = sdf.format(eventBegin.getTime());
								ArrayList<String> temp = new ArrayList<String>();
								GregorianCalendar gc = (GregorianCalendar) weekStart
										.clone();
								gc.setTimeInMillis(doEvent.getBegin());
								for (int i = 1; i < doEvent.getKuaday(); i++) {
									gc.add(Calendar.DAY_OF_MONTH, 1);
									temp.add(sdf.format(gc.getTime()));
								}
								fillAllData(upData, doEvent, key, temp);

							} else if (doEvent.getBegin() >= weekStart
									.getTimeInMillis() - 1
									&& doEvent.getEnd() <= weekEnd
											.getTimeInMillis() + 1) {

								key = sdf.format(eventBegin.getTime());
								doEvent.setIs_pre(0);
								doEvent.setIs_next(0);
								doEvent.setKuaday(kua);
								ArrayList<String> temp = new ArrayList<String>();
								GregorianCalendar gc = (GregorianCalendar) weekStart
										.clone();
								gc.setTimeInMillis(doEvent.getBegin());
								for (int i = 1; i < doEvent.getKuaday(); i++) {
									gc.add(Calendar.DAY_OF_MONTH, 1);
									temp.add(sdf.format(gc.getTime()));
								}
								fillAllData(upData, doEvent, key, temp);

							}

						}
					}
				}
			}
		}

		// downData中 key对应的事件集合 一定带有isFirst为1的事件
		if (!downData.isEmpty()) {
			Set<String> set = downData.keySet();
			Iterator<String> i = set.iterator();
			while (i.hasNext()) {
				String date = i.next();
				ArrayList<DOEvent> every;
				if (!upData.containsKey(date)) {
					every = downData.get(date);
				} else {
					every = upData.get(date);
					ArrayList<DOEvent> down = downData.get(date);
					if (down != null && !down.isEmpty()) {
						for (DOEvent d : down) {

							every.add(d);
						}
					}

				}

				upData.put(date, every);
			}
		}

		return upData;
	}

	/**
	 * Builds a new DOEvent with the listed fields taken from the source, but with isFirst from the
	 * argument. is_pre, is_next and kuaday are captured as they are at call time, so later changes
	 * to the source do not reach the copy.
	 */
	private DOEvent getCopyEvent(DOEvent doEvent, int isFirst) {

		DOEvent doEvent2 = new DOEvent();
		doEvent2.set_sync_id(doEvent.get_sync_id());
		doEvent2.setAccessLevel(doEvent.getAccessLevel());
		doEvent2.setAccount_name(doEvent.getAccount_name());
		doEvent2.setAccount_type(doEvent.getAccount_type());
		doEvent2.setAllDay(doEvent.getAllDay());
		doEvent2.setAvailability(doEvent.getAvailability());
		doEvent2.setBegin(doEvent.getBegin());
		doEvent2
				.setCalendar_access_level(doEvent.getCalendar_access_level());
		doEvent2.setCalendar_color(doEvent.getCalendar_color());
		doEvent2.setCalendar_displayName(doEvent
				.getCalendar_displayName());
		doEvent2.setCalendar_id(doEvent.getCalendar_id());
		doEvent2.setCanOrganizerRespond(doEvent.getCanOrganizerRespond());
		doEvent2.setDescription(doEvent.getDescription());
		doEvent2.setDtend(doEvent.getDtend());
		doEvent2.setDtstart(doEvent.getDtstart());
		doEvent2.setDuration(doEvent.getDuration());
		doEvent2.setEnd(doEvent.getEnd());
		doEvent2.setEndDay(doEvent.getEndDay());
		doEvent2.setEvent_id(doEvent.getEvent_id());
		doEvent2.setEventColor(doEvent.getEventColor());
		doEvent2.setEventLocation(doEvent.getEventLocation());
		doEvent2.setEventTimezone(doEvent.getEventTimezone());
		doEvent2.setGuestsCanInviteOthers(doEvent
				.getGuestsCanInviteOthers());
		doEvent2.setGuestsCanModify(doEvent.getGuestsCanModify());
		doEvent2.setGuestsCanSeeGuests(doEvent.getGuestsCanSeeGuests());
		doEvent2.setHasAlarm(doEvent.getHasAlarm());
		doEvent2.setHasAttendeeData(doEvent.getHasAttendeeData());
		doEvent2.setIs_next(doEvent.getIs_next());
		doEvent2.setIs_pre(doEvent.getIs_pre());
		doEvent2.setIsFirst(isFirst);
		doEvent2.setKuaday(doEvent.getKuaday());
		doEvent2.setOrganizer(doEvent.getOrganizer());
		doEvent2.setOwnerAccount(doEvent.getOwnerAccount());
		doEvent2.setRrule(doEvent.getRrule());
		doEvent2.setSelfAttendeeStatus(doEvent.getSelfAttendeeStatus());
		doEvent2.setStartDay(doEvent.getStartDay());
		doEvent2.setTitle(doEvent.getTitle());
		doEvent2.setCountIndex(doEvent.getCountIndex());
		return doEvent2;
	}

}
