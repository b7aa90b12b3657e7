/*
 * Turns event times and calendar values into display strings for a calendar app, and measures day,
 * month and year gaps between calendars. Most formatters read a date-order code and a 12/24-hour
 * code from DateFormatHelper. They take weekday and month names from WeekHelper and MonthHelper,
 * and pad hour and minute fields through getTime2Show. Millisecond instants are mostly read in the
 * zone named by the "preferences_home_tz" preference, while dateTime2Show reads all-day events in
 * UTC. Every member is static and the class keeps no fields, so calls need no particular order.
 */
package com.obrevio.calenmob.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.obrevio.calenmob.DataObject.DOEvent;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FormatDateTime2Show {
	
	/**
	 * Pads 0 to 9 to two digits and renders any other int in plain decimal, so 7 gives "07", 45
	 * gives "45" and -3 gives "-3"; callers pass hour or minute fields.
	 */
	public static String getTime2Show( int time ) {
		String temp_date = "";
		switch( time ) {
		case 0:
			temp_date = "00";
			break;
		case 1:
			temp_date = "01";
			break;
		case 2:
			temp_date = "02";
			break;
		case 3:
			temp_date = "03";
			break;
		case 4:
			temp_date = "04";
			break;
		case 5:
			temp_date = "05";
			break;
		case 6:
			temp_date = "06";
			break;
		case 7:
			temp_date = "07";
			break;
		case 8:
			temp_date = "08";
			break;
		case 9:
			temp_date = "09";
			break;
		default:
			temp_date = time+"";
			break;
		}
		return temp_date;
	}
	
	/**
	 * Builds a headline date from gc in the order set by the date code: 0 puts the day first, 1
	 * the month first and 2 the year first. type 0 gives day, month and year, type 1 gives month
	 * and year, and any other type gives only day and month. A date code outside 0 to 2 returns
	 * "". With code 1 and type 0, day 5 gives the month name, then " 5, " and the year.
	 */
	public static String getMain2Show( Context c , GregorianCalendar gc, int type ) {
		String temp_date = "";
		int dateFormat = DateFormatHelper.findDateFormatBySettings(c);
		switch(dateFormat) {
		case 0:
			if(type ==0 ) {
				temp_date = gc.get(GregorianCalendar.DAY_OF_MONTH)+" "+MonthHelper.getMonth2Show_all(c, gc.get(GregorianCalendar.MONTH))+ ", "+gc.get(GregorianCalendar.YEAR);
			} else if( type ==1 ){
				// Month-and-year lines in codes 0 and 1 take the name from getMonthUp2Show_all,
				// while code 2 uses getMonth2Show_all.
				temp_date = MonthHelper.getMonthUp2Show_all(c, gc.get(GregorianCalendar.MONTH))+" "+gc.get(GregorianCalendar.YEAR);
			} else {
				temp_date = gc.get(GregorianCalendar.DAY_OF_MONTH)+" "+MonthHelper.getMonth2Show_all(c, gc.get(GregorianCalendar.MONTH));
			}
			break;
		case 1:
			if( type ==0 ) {
				temp_date = MonthHelper.getMonth2Show_all(c, gc.get(GregorianCalendar.MONTH)) + " "+gc.get(GregorianCalendar.DAY_OF_MONTH)+", "+gc.get(GregorianCalendar.YEAR);
			} else if( type ==1 ) {
				temp_date = MonthHelper.getMonthUp2Show_all(c, gc.get(GregorianCalendar.MONTH)) + " "+gc.get(GregorianCalendar.YEAR);
			} else {
				temp_date = MonthHelper.getMonth2Show_all(c, gc.get(GregorianCalendar.MONTH))+ " "+gc.get(GregorianCalendar.DAY_OF_MONTH);
			}
			
			break;
		case 2:
			if(type==0) {
				temp_date = gc.get(GregorianCalendar.YEAR) + ", "+ MonthHelper.getMonth2Show_all(c, gc.get(GregorianCalendar.MONTH))+ " "+gc.get(GregorianCalendar.DAY_OF_MONTH);
			} else if( type ==1 ) {
				temp_date = gc.get(GregorianCalendar.YEAR) + " "+ MonthHelper.getMonth2Show_all(c, gc.get(GregorianCalendar.MONTH));
			} else {
				temp_date = MonthHelper.getMonth2Show_all(c, gc.get(GregorianCalendar.MONTH))+ " "+gc.get(GregorianCalendar.DAY_OF_MONTH);
			}
			
			break;
		default:
			break;
		}
		return temp_date;
	}
	
	/**
	 * Formats an event's span as one line. The end date appears only when it falls on another day,
	 * and carries its year only when the year differs. A timed event from 10:00 to 11:30 in
	 * 24-hour mode gives the start date, then ", 10:00 - 11:30". One running from 22:00 to 01:00
	 * the next day gives the start date, ", 22:00 - ", the end date, ", " and "01:00".
	 */
	public static String dateTime2Show(SharedPreferences sp, Context context, DOEvent choice ) {
		int dateFormat = DateFormatHelper.findDateFormatBySettings(context);
		int timeFormat = DateFormatHelper.findTimeFormatBySettings(context);
		
		// Only a value of exactly 1 marks an all-day event; any other value is formatted as a
		// timed one.
		boolean isAllDay = false;
		if(choice.getAllDay() == 1){
			isAllDay = true;
		}
		
		GregorianCalendar start;
		GregorianCalendar end;
		if( isAllDay ) {
			// All-day bounds are read on a UTC calendar, so their day fields come from UTC and not
			// from the home zone.
			start = new GregorianCalendar( TimeZone.getTimeZone("UTC"));
			end = new GregorianCalendar( TimeZone.getTimeZone("UTC"));
			
			// Pull the end back by one millisecond so it falls on the last day of the event
			if(choice.getBegin()<choice.getEnd() - 1)
			{
				// This branch runs only when the span is longer than one millisecond, so the
				// shifted end can never fall before begin; shorter or reversed spans keep both
				// values unchanged.
				start.setTimeInMillis(choice.getBegin());
				end.setTimeInMillis(choice.getEnd() - 1);
				
			}
			else {
				start.setTimeInMillis(choice.getBegin());
				end.setTimeInMillis(choice.getEnd());
			}

		} else {
			// TimeZone.getTimeZone returns GMT for an ID it does not recognize.
			start = new GregorianCalendar( TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			end = new GregorianCalendar( TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
			
			start.setTimeInMillis(choice.getBegin());
			end.setTimeInMillis(choice.getEnd());
			// An end exactly at midnight belongs to the previous day
			if( end.get(GregorianCalendar.HOUR) == 0 && end.get(GregorianCalendar.HOUR_OF_DAY) == 0 && end.get(GregorianCalendar.MINUTE)==0 && end.get(GregorianCalendar.SECOND)==0 && end.get(GregorianCalendar.MILLISECOND)==0  ) {
				end.add(GregorianCalendar.DAY_OF_MONTH, -1);
			}			
		}

		// st_ values describe the start and end_ values the end; in the _12 pieces the minute
		// string also carries the " AM" or " PM" suffix.
		String fromDate="",toDate="",fromTime="",toTime="";
		String st_w = WeekHelper.getWeek2Show_abr(context, start.get(GregorianCalendar.DAY_OF_WEEK));
		int st_d = start.get(GregorianCalendar.DAY_OF_MONTH);
		String st_mon = MonthHelper.getMonth2Show_abr(context, start.get(GregorianCalendar.MONTH));
		int st_y = start.get(GregorianCalendar.YEAR);
		String st_h = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.HOUR_OF_DAY));
		String st_min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE));	
		// HOUR runs from 0 to 11, so midnight and noon both read 0 and are shown as "12".
		String st_12h = start.get(GregorianCalendar.HOUR)+"";
		if( st_12h.equals("0")) {
			st_12h = "12";
		}
		String st_12min;
		String end_12h = end.get(GregorianCalendar.HOUR)+"";
		if( end_12h.equals("0")) {
			end_12h = "12";
		}
		String end_12min;
		// AM_PM 0 is Calendar.AM.
		if( start.get(GregorianCalendar.AM_PM) == 0) {
			st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+ " AM";
		} else {
			st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+" PM";
		}
		
		if( end.get(GregorianCalendar.AM_PM) == 0) {
			end_12min = FormatDateTime2Show.getTime2Show(end.get(GregorianCalendar.MINUTE))+ " AM";
		} else {
			end_12min = FormatDateTime2Show.getTime2Show(end.get(GregorianCalendar.MINUTE))+" PM";
		}
		
		String end_w = WeekHelper.getWeek2Show_abr(context, end.get(GregorianCalendar.DAY_OF_WEEK));
		int end_d = end.get(GregorianCalendar.DAY_OF_MONTH);
		String end_mon = MonthHelper.getMonth2Show_abr(context, end.get(GregorianCalendar.MONTH));
		int end_y = end.get(GregorianCalendar.YEAR);
		String end_h = FormatDateTime2Show.getTime2Show(end.get(GregorianCalendar.HOUR_OF_DAY));
		String end_min = FormatDateTime2Show.getTime2Show(end.get(GregorianCalendar.MINUTE));
		
		// Time code 0 selects the 12-hour form; any other code gives the zero-padded 24-hour
		// "HH:mm" form.
		if( timeFormat ==0 ) {
			fromTime = st_12h + ":" + st_12min;
			toTime = end_12h + ":" + end_12min;
		} else {
			fromTime = st_h+":"+st_min;
			toTime = end_h+":"+end_min;
		}
		// Each non-empty toDate ends in ", " so it can sit directly before toTime; an empty toDate
		// means the event starts and ends on the same day.
		switch( dateFormat ) {
		case 0:
			fromDate = st_w + ", "+st_d +" " +st_mon;
			if( st_y == end_y && st_mon.equals(end_mon) && st_d==end_d) {
				toDate = "";
			} else if( st_y == end_y ) {
				toDate = end_w +", "+end_d +" " +end_mon+", ";
			} else {
				toDate = end_w +", "+end_d +" " +end_mon +", " + end_y+", ";
			}
			break;
		case 1:
			fromDate = st_w + ", " + st_mon+" "+st_d;
			if( st_y == end_y && st_mon.equals(end_mon) && st_d==end_d) {
				toDate = "";
			} else if( st_y == end_y ) {
				toDate = end_w + ", "+ end_mon+" "+end_d +", ";
			} else {
				toDate = end_w + ", "+ end_mon+ " " + end_d +", " + end_y+", ";
			}
			break;
		case 2:
			fromDate = st_w + ", " + st_mon+" "+st_d;
			if( st_y == end_y && st_mon.equals(end_mon) && st_d==end_d) {
				toDate = "";
			} else if( st_y == end_y ) {
				toDate = end_w + ", "+ end_mon+" "+end_d +", ";
			} else {
				// Code 2 places the end year before the month, matching the year-first order of
				// getMain2Show.
				toDate = end_w + ", "+ end_y + ", " + end_mon+" "+end_d +", ";
			}
			break;
		default:
			break;
		}
		// All-day events show dates only; an all-day event that starts and ends on one day gives
		// just fromDate.
		if( isAllDay ) {
			if( st_d != end_d || st_mon != end_mon || st_y != end_y ) {
				// Strip the trailing ", " from the end date
				String t = "";
				if( toDate.length() >1 ) {
					// This drops the trailing space, and the next check drops the comma, so a
					// toDate such as "W, 4 M, " becomes "W, 4 M" before it is joined with " - ".
					t = toDate.substring(0, toDate.length() - 1);
				}
				if( t.endsWith(",")) {
					t = t.substring(0, t.length()-1);
				}
				fromDate = fromDate + " - " +t;
			}
		} else {
			// Timed events always show both times; toDate, which may be empty, sits between the
			// dash and the end time.
			fromDate = fromDate +", "+ fromTime + " - " + toDate + toTime ;
		}
		return fromDate;
	}

	
	/**
	 * Formats one instant, read in gc's own zone, as weekday, day, month and time. In 24-hour mode
	 * the hour stays an int and is not padded, unlike in dateTime2Show, so 9:05 ends in ", 9:05".
	 */
	public static String LongTime2ShowNonAllDay( Activity activity, GregorianCalendar gc ) {
		int dateFormat = DateFormatHelper.findDateFormatBySettings(activity);
		int timeFormat = DateFormatHelper.findTimeFormatBySettings(activity);
		String st_w = WeekHelper.getWeek2Show_abr(activity, gc.get(GregorianCalendar.DAY_OF_WEEK));
		int st_d = gc.get(GregorianCalendar.DAY_OF_MONTH);
		String st_mon = MonthHelper.getMonth2Show_abr(activity, gc.get(GregorianCalendar.MONTH));
		int st_h = gc.get(GregorianCalendar.HOUR_OF_DAY);
		String st_min = FormatDateTime2Show.getTime2Show(gc.get(GregorianCalendar.MINUTE));	
		String st_12min;
		
		if( gc.get(GregorianCalendar.AM_PM) == 0) {
			st_12min = FormatDateTime2Show.getTime2Show(gc.get(GregorianCalendar.MINUTE))+ " AM";
		} else {
			st_12min = FormatDateTime2Show.getTime2Show(gc.get(GregorianCalendar.MINUTE))+" PM";
		}
		String st_12h = gc.get(GregorianCalendar.HOUR)+"";
		if( st_12h.equals("0")) {
			st_12h = "12";
		}
		String fromTime;
		if( timeFormat ==0 ) {
			fromTime = st_12h + ":" + st_12min;
		} else {
			fromTime = st_h+":"+st_min;
		}
		String fromDate;
		// Code 0 is day-first. Codes 1 and 2 fall through to default with the same text, so every
		// other value gives month-first.
		switch( dateFormat ) {
		case 0:
			fromDate = st_w + ", "+st_d +" " +st_mon;
			break;
		case 1:
		case 2:
			fromDate = st_w + ", " + st_mon+" "+st_d;
		default:
			fromDate = st_w + ", " + st_mon+" "+st_d;
			break;
		}
		
		return fromDate + ", "+ fromTime ;
	}
	
	/**
	 * Date-only counterpart of LongTime2ShowNonAllDay: it uses the same day-first or month-first
	 * rule and shows no time or year.
	 */
	public static String LongdateTime2ShowAllDay( Activity activity, GregorianCalendar gregorianCalendar ) {
		int dateFormat = DateFormatHelper.findDateFormatBySettings(activity);
		String fromDate;
		String st_w = WeekHelper.getWeek2Show_abr(activity, gregorianCalendar.get(GregorianCalendar.DAY_OF_WEEK));
		int st_d = gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH);
		String st_mon = MonthHelper.getMonth2Show_abr(activity, gregorianCalendar.get(GregorianCalendar.MONTH));
		switch( dateFormat ) {
		case 0:
			fromDate = st_w + ", "+st_d +" " +st_mon;
			break;
		case 1:
		case 2:
			fromDate = st_w + ", " + st_mon+" "+st_d;
		default:
			fromDate = st_w + ", " + st_mon+" "+st_d;
			break;
		}
		return fromDate;
	}
	
	/**
	 * Formats a date from separate fields with the full weekday name and the abbreviated month.
	 * Unlike the other formatters, it takes the date code from the caller instead of reading the
	 * settings. A code outside 0 to 2 returns "".
	 */
	public static CharSequence NewEventDate2Show( Activity activity , int week, int year, int month, int date, int dateFormat) {
		CharSequence temp_from = "";
		switch( dateFormat ) {
		case 0:
			temp_from =  WeekHelper.getWeek2Show_all(activity, week)+ ", "+date+" " +MonthHelper.getMonth2Show_abr(activity, month)+ ", "+year;
			break;
		case 1:
			temp_from = WeekHelper.getWeek2Show_all(activity, week)+ ", " + MonthHelper.getMonth2Show_abr(activity, month)+" "+date+ ", "+year;
			break;
		case 2:
			temp_from = WeekHelper.getWeek2Show_all(activity, week);
			temp_from += ", " + year + ", ";
			temp_from +=  MonthHelper.getMonth2Show_abr(activity, month)+" "+date;
			break;
		default:
			break;
		}
		return temp_from;
	}
	
	/**
	 * Formats the time of day of gc in gc's own zone. Here code 1 means 24-hour and every other
	 * value means 12-hour. dateTime2Show tests the other way round and treats every code except 0
	 * as 24-hour. For example, 14:05 gives "14:05" or "2:05 PM".
	 */
	public static String editEventTime2Show( Activity c, GregorianCalendar gc ) {
		int timeFormat = DateFormatHelper.findTimeFormatBySettings(c);
		GregorianCalendar start;
		String result;

		start =  (GregorianCalendar) gc.clone();
		
		String st_h = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.HOUR_OF_DAY));
		String st_min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE));
		String st_12min;
		if( start.get(GregorianCalendar.AM_PM) == 0) {
			st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+ " AM";
		} else {
			st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+" PM";
		}
		
		String st_12h = start.get(GregorianCalendar.HOUR)+"";
		if( st_12h.equals("0")) {
			st_12h = "12";
		}
		
		if( timeFormat ==1 ) {
			result = st_h+":"+st_min;
		} else {
			result = st_12h + ":" + st_12min;
		}
		return result;
	}
	
	/**
	 * Gives the same output as editEventTime2Show, but for a millisecond instant read in the zone
	 * named by "preferences_home_tz".
	 */
	public static String AgendaTime2Show( SharedPreferences sp, Context c, long begin ) {
		int timeFormat = DateFormatHelper.findTimeFormatBySettings(c);
		GregorianCalendar start;
		String result;

		start =  new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		start.setTimeInMillis(begin);
		
		
		String st_h = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.HOUR_OF_DAY));
		String st_min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE));
		String st_12min;
		if( start.get(GregorianCalendar.AM_PM) == 0) {
			st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+ " AM";
		} else {
			st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+" PM";
		}
		
		String st_12h = start.get(GregorianCalendar.HOUR)+"";
		if( st_12h.equals("0")) {
			st_12h = "12";
		}
		
		if( timeFormat ==1 ) {
			result = st_h+":"+st_min;
		} else {
			result = st_12h + ":" + st_12min;
		}
		return result;
	}
	
	/**
	 * Gives the same output as editEventTime2Show, reading fields directly from start, which is
	 * not modified.
	 */
	public static String newEventTime2Show( Context c, GregorianCalendar start ) {
		
		int timeFormat = DateFormatHelper.findTimeFormatBySettings(c);
		String st_h = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.HOUR_OF_DAY));
		String st_min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE));
		String st_12min;
		if( start.get(GregorianCalendar.AM_PM) == 0) {
			st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+ " AM";
		} else {
			st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+" PM";
		}
		
		String st_12h = start.get(GregorianCalendar.HOUR)+"";
		if( st_12h.equals("0")) {
			st_12h = "12";
		}
		String result;
		if( timeFormat ==1 ) {
			result = st_h+":"+st_min;
		} else {
			result = st_12h + ":" + st_12min;
		}
		return result;
	}
	
	/**
	 * Builds a compact time label, loading the home-zone preference itself from "<package
	 * name>_preferences". The 12-hour form adds no AM suffix and appends "PM" without a space:
	 * 14:05 gives "14:05" or "2:05PM", and 09:30 gives "09:30" or "9:30".
	 */
	public static String time2Show( Context c, long begin ) {
		int timeFormat = DateFormatHelper.findTimeFormatBySettings(c);
		GregorianCalendar start;
		String result;
		String name = c.getPackageName();
		SharedPreferences sp = c.getSharedPreferences(name+"_preferences", Context.MODE_MULTI_PROCESS);
		start =  new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		start.setTimeInMillis(begin);
		
		
		String st_h = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.HOUR_OF_DAY));
		String st_min = ":"+FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE));
		String st_12min;
		if( start.get(GregorianCalendar.AM_PM) == 0) {
			st_12min = ":"+FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE));
		} else {
			st_12min = ":"+FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+"PM";
		}
		
		String st_12h = start.get(GregorianCalendar.HOUR)+"";
		if( st_12h.equals("0")) {
			st_12h = "12";
		}
		// Full hours are shown without minutes
		if( start.get(GregorianCalendar.MINUTE) == 0 ) {
			// On the hour the minutes are dropped and PM shrinks to "P", so 14:00 gives "14" or
			// "2P" and 09:00 gives "09" or "9".
			st_min = "";
			st_12min = "";
			if( start.get(GregorianCalendar.AM_PM) != 0) {
				st_12h = st_12h + "P";
			}
		} 
		if( timeFormat ==1 ) {
			result = st_h+st_min;
		} else {
			result = st_12h + st_12min;
		}
		return result;
	}
	
	/**
	 * Follows the system 12/24 setting rather than the app setting. In 12-hour mode the midnight
	 * hour and noon show as "12", e.g. "12:30AM" and "12:30PM". Hours are never padded.
	 */
	public static String time2Show1( Context c, long time) {
		// The preferences are read here only for the home zone used below.
		String name = c.getPackageName();
		SharedPreferences sp = c.getSharedPreferences(name+"_preferences", Context.MODE_MULTI_PROCESS);
		// Unlike the other formatters, the 12/24 choice comes from the system setting through
		// getTime12_24, not from DateFormatHelper.
		boolean is12time = getTime12_24(c);
		String st_12h;
		String st_12min;
		GregorianCalendar start =  new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		start.setTimeInMillis(time);
		if( is12time ) {
			st_12h = start.get(GregorianCalendar.HOUR)+"";
			if( start.get(GregorianCalendar.AM_PM) == 0) {
				if( st_12h.equals("0")) {
					st_12h = "12";
				}
			} else {
				if( st_12h.equals("0")) {
					st_12h = "12";
				}
			}
			if( start.get(GregorianCalendar.AM_PM) == 0) {
				st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+ "AM";
			} else {
				st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE))+"PM";
			}
		} else {
			// In 24-hour mode the hour is unpadded HOUR_OF_DAY while the minutes are padded, so
			// 9:05 gives "9:05".
			st_12h = start.get(GregorianCalendar.HOUR_OF_DAY)+"";
			if( start.get(GregorianCalendar.AM_PM) == 0) {
				if( st_12h.equals("0")) {
					st_12h = "0";
				}
			} else {
				if( st_12h.equals("0")) {
					st_12h = "13";
				}
			}
			st_12min = FormatDateTime2Show.getTime2Show(start.get(GregorianCalendar.MINUTE));
		}
		return st_12h+":"+st_12min;
	}
	
	/**
	 * Returns the full month name and the day of the month for time, read in the home zone, with
	 * no weekday or year. time is unboxed when passed to setTimeInMillis, so it must not be null.
	 */
	public static String date2Show1( Activity activity, Long time) {
		String name = activity.getPackageName();
		SharedPreferences sp = activity.getSharedPreferences(name+"_preferences", Context.MODE_MULTI_PROCESS);
		GregorianCalendar start =  new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
		start.setTimeInMillis(time);
		
		return MonthHelper.getMonth2Show_all(activity, start.get(GregorianCalendar.MONTH))+" "+start.get(GregorianCalendar.DAY_OF_MONTH);
	}
	
	/**
	 * A null setting follows the locale's default; an empty one counts as 12-hour.
	 */
	public static Boolean getTime12_24( Context context ) {
		String strTimeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);		
		
		// Anything other than an explicit 24-hour setting, or no setting in a 24-hour locale, counts as 12-hour
		boolean is12time = !(strTimeFormat == null && DateFormat.is24HourFormat(context));
		if(strTimeFormat != null && !strTimeFormat.equals("")
			&& strTimeFormat.equals("24")) {
			is12time = false;
		}
		return is12time;
	}
	
	/**
	 * Renders time as "yyyy-MM-dd" in the named zone. A new SimpleDateFormat is built on each
	 * call, so no formatter instance is shared between callers.
	 */
	public static String getStringTime(long time, String timeZone) {
		Date d = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		return sdf.format(d);
	}
	
	/**
	 * Counts whole calendar days from begin's day to end's day, or returns 0 when end is before
	 * begin. begin is cloned, but end has its time fields set to midnight in place, so the
	 * caller's end changes. For example, 23:00 one day to 01:00 the next gives 1.
	 */
	public static long getDaySub( GregorianCalendar begin, GregorianCalendar end ) {
		long day = 0;
		GregorianCalendar gc = (GregorianCalendar) begin.clone();
		if( end.after(gc) || end.equals(gc)) {
			gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
			gc.set(GregorianCalendar.MINUTE, 0);
			gc.set(GregorianCalendar.SECOND, 0);
			gc.set(GregorianCalendar.MILLISECOND, 0);
			end.set(GregorianCalendar.HOUR_OF_DAY, 0);
			end.set(GregorianCalendar.MINUTE, 0);
			end.set(GregorianCalendar.SECOND, 0);
			end.set(GregorianCalendar.MILLISECOND, 0);
			// Rounded: a daylight-saving change between the two midnights leaves an hour over or short.
			day = Math.round((end.getTimeInMillis() - gc.getTimeInMillis())/(24*3600*1000d));
		}
		return day;
	}
	
	/**
	 * Counts whole months: the difference in month index, less one when begin's day of month is
	 * later than end's. The 15th to the 15th two months later gives 2. The 31st of one month to
	 * the 28th of the next gives 1 - 1 = 0. end is changed in place as in getDaySub.
	 */
	public static long getMonthSub( GregorianCalendar begin, GregorianCalendar end ) {
		long month = 0;
		GregorianCalendar gc = (GregorianCalendar) begin.clone();
		if( end.after(gc) || end.equals(gc)) {
			gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
			gc.set(GregorianCalendar.MINUTE, 0);
			gc.set(GregorianCalendar.SECOND, 0);
			gc.set(GregorianCalendar.MILLISECOND, 0);
			end.set(GregorianCalendar.HOUR_OF_DAY, 0);
			end.set(GregorianCalendar.MINUTE, 0);
			end.set(GregorianCalendar.SECOND, 0);
			end.set(GregorianCalendar.MILLISECOND, 0);
			month = end.get(GregorianCalendar.YEAR)*12+end.get(GregorianCalendar.MONTH) - gc.get(GregorianCalendar.YEAR)*12-gc.get(GregorianCalendar.MONTH) ;
			if( gc.get(GregorianCalendar.DAY_OF_MONTH) > end.get(GregorianCalendar.DAY_OF_MONTH) ) {
				month = month-1;
			}
		}
		return month;
	}
	
	/**
	 * Subtracts the year fields only, with no month or day adjustment, so the last day of one year
	 * to the first day of the next gives 1. end's time fields are reset in place, and the result
	 * is 0 when end is before begin.
	 */
	public static long getYearSub( GregorianCalendar begin, GregorianCalendar end) {
		long year = 0;
		GregorianCalendar gc = (GregorianCalendar) begin.clone();
		
		if( end.after(gc) || end.equals(gc)) {
			gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
			gc.set(GregorianCalendar.MINUTE, 0);
			gc.set(GregorianCalendar.SECOND, 0);
			gc.set(GregorianCalendar.MILLISECOND, 0);
			end.set(GregorianCalendar.HOUR_OF_DAY, 0);
			end.set(GregorianCalendar.MINUTE, 0);
			end.set(GregorianCalendar.SECOND, 0);
			end.set(GregorianCalendar.MILLISECOND, 0);
			year = end.get(GregorianCalendar.YEAR) - gc.get(GregorianCalendar.YEAR);
			
		}
		return year;
	}
	
	
	// Date of the which-th given weekday (type) counted from the first of the month
	public static GregorianCalendar getMonthCal( GregorianCalendar gc, int which, int type ) {
		// type is a DAY_OF_WEEK value. If the 1st is a Wednesday (4) and type is Monday (2), diff is
		// -2 and the first match is day 6; with which 2 the result is day 13.
		GregorianCalendar gg = (GregorianCalendar) gc.clone();
		gg.set(GregorianCalendar.DAY_OF_MONTH, 1);
		int day = 1;
		int dayofweek = gg.get(GregorianCalendar.DAY_OF_WEEK);
		int max = gg.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		
		// When type is on or after the weekday of the 1st, the first match is 1 + diff: a Monday
		// (2) 1st with type Friday (6) gives day 5.
		int diff = type - dayofweek;
		if( diff < 0 ) {
			diff = - diff;
			day = 8 - diff;
		} else {
			day = day + diff;
		}
		// Each further occurrence adds one week.
		day = day + (which-1) *7;
		// A day past the end of the month wraps into the next month. With a Wednesday 1st, type
		// Wednesday and which 5, the day is 29, so in a 28-day month it becomes day 1 of the next
		// month. The day is set before the month is added, so the addition starts from a valid
		// day.
		if( day > max ) {
			gg.set(GregorianCalendar.DAY_OF_MONTH, day-max);
			gg.add(GregorianCalendar.MONTH, 1);
		} else {
			gg.set(GregorianCalendar.DAY_OF_MONTH, day);
		}
		return gg;
	}
	
	/**
	 * Days from 1970-01-01 in the device zone up to gc's day in gc's zone. The next day gives 1,
	 * and earlier dates give negative counts.
	 */
	public static int getDayOffest(GregorianCalendar gc) {
		// Starts from the current time in the device's default zone; every field below the day is
		// then cleared.
		GregorianCalendar begin = new GregorianCalendar();
		begin.set(GregorianCalendar.YEAR, 1970);
		begin.set(GregorianCalendar.MONTH, 0);
		begin.set(GregorianCalendar.DAY_OF_MONTH, 1);
		// HOUR_OF_DAY is set after HOUR, so that later setting decides the hour; both are 0 here.
		begin.set(GregorianCalendar.HOUR,0);
		begin.set(GregorianCalendar.HOUR_OF_DAY, 0);
		begin.set(GregorianCalendar.MINUTE, 0);
		begin.set(GregorianCalendar.SECOND, 0);
		begin.set(GregorianCalendar.MILLISECOND, 0);
		// gc is cloned, so the caller's calendar stays unchanged, and end keeps gc's zone.
		GregorianCalendar end = (GregorianCalendar) gc.clone();
		end.set(GregorianCalendar.HOUR,0);
		end.set(GregorianCalendar.HOUR_OF_DAY, 0);
		end.set(GregorianCalendar.MINUTE, 0);
		end.set(GregorianCalendar.SECOND, 0);
		end.set(GregorianCalendar.MILLISECOND, 0);
		// Rounded: a summer midnight is an hour off whole days from the winter midnight of 1970.
		return (int) Math.round((end.getTimeInMillis() - begin.getTimeInMillis()) / (24*3600*1000d));
	}
}
