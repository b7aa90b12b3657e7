/*
 * Rebuilds the reminder alarms for the coming week each time the service is started. onStart runs
 * the runnable on a new thread. The runnable cancels the alarms of the previous run using the
 * saved count "eventnum", then loads the events from today's local midnight to seven days later.
 * For each event with hasAlarm 1, it sets an RTC_WAKEUP alarm for every future reminder; each
 * alarm sends "calenMobNotification" to EventReceiver. Request codes run from 0 upward, and the
 * final count is saved as "eventnum" so that the next run can cancel exactly those alarms before
 * the service stops itself.
 */
package com.obrevio.calenmob.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.utils.EventDataBaseHelper;
import com.obrevio.calenmob.utils.ReminderHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class EventService extends Service {

	/**
	 * Length of the scheduling window: one week, or 604,800,000 ms.
	 */
	private static final long day7 = DateUtils.WEEK_IN_MILLIS;
	private ArrayList<DOEvent> eventList;
	/**
	 * The next request code to hand out; after a run it equals the number of alarms set, and that
	 * number is saved as eventnum.
	 */
	private int uniqueCode;
	Runnable runnable = new Runnable() {

		// Runs one at a time: two starts close together share the request codes and the list.
		@Override
		public synchronized void run() {
			try {
				// Cancelling must come first, while eventnum still counts the codes of the
				// previous run, because this run reuses codes from 0.
				delete();//删除所有本地通知设置
				getdata(getNowMillis(),getNowMillis()+day7);//得到从今天起7天内的所有事件
				uniqueCode = 0;
				if(eventList!=null)
				{
					for (DOEvent d : eventList) {
						//只考虑有提醒的事件
						if(d.hasAlarm==1)
						{
							//设置本地通知
							ArrayList<DOReminder> reminders = new ReminderHelper(EventService.this).getAllReminder(d.getEvent_id());
							for (DOReminder reminder : reminders)
							{
								// For example, a 15-minute reminder fires 900,000 ms before begin.
								// An all-day begin is UTC midnight; its reminder counts from local
								// midnight. Reminders already in the past are skipped and use no
								// request code.
								long reminderTime = d.getBegin()-reminder.getMinutes()*60*1000L;
								if (d.getAllDay()==1)
								{
									// In UTC+8 the offset is 28,800,000 ms, so a 0-minute reminder
									// on an all-day event fires at local midnight, 8 hours before
									// the UTC begin.
									reminderTime -= TimeZone.getDefault().getOffset(d.getBegin());
								}
				            	if(reminderTime > System.currentTimeMillis())
				            	{
				            		Intent intent=new Intent(EventService.this,EventReceiver.class);
									intent.setAction("calenMobNotification");
									//用Bundle携带数据
									Bundle bundle=new Bundle();
									bundle.putSerializable("doEvent", d);
									bundle.putInt("method", reminder.getMethod());
									intent.putExtras(bundle);
									AlarmManager am=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
									// FLAG_CANCEL_CURRENT replaces any alarm left under the same
									// code; the code advances only after an alarm is set.
									PendingIntent pi=PendingIntent.getBroadcast(EventService.this, uniqueCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
									am.set(AlarmManager.RTC_WAKEUP, reminderTime, pi); 
									uniqueCode++;
				            	}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// If the loop throws partway, uniqueCode still counts the alarms set so far, so
				// the next delete() still reaches them.
				SharedPreferences notificationData = getSharedPreferences("notification_service", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = notificationData.edit();
				editor.putInt("eventnum", uniqueCode);// 保存已设置的通知数目
				// 提交
				editor.commit();
				EventService.this.stopSelf();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The query and scheduling run off the main thread; the alarms set are recorded and the
		// service stops even if an exception occurs.
		new Thread(runnable).start();
	}
	
	//删除所有本地通知设置
    private void delete( )
    {
    	
    	// Cancels request codes 0 to eventnum-1 with an intent that has the same component and
    	// action as the scheduled ones; extras are not part of that match.
    	int num  = getSharedPreferences("notification_service", Context.MODE_PRIVATE).getInt("eventnum", 0);
		for(int i=0; i<num;i++)
		{
	        Intent intent=new Intent();
	        intent.setClass(this, EventReceiver.class);
	        intent.setAction("calenMobNotification");
	        AlarmManager am=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
	        PendingIntent pi=PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_CANCEL_CURRENT); 
	        if(pi!=null)
			{
	        	am.cancel(pi);
			}
		}
    }
    
	//得到数据库事件表所有在beginTime和endTime之间的事件
    private void getdata(long beginTime, long endTime)
    {
    	
    	GregorianCalendar startgc = new GregorianCalendar();
		GregorianCalendar endgc = new GregorianCalendar();
		// 设置当前日期
		startgc.setTimeInMillis(beginTime);
		endgc.setTimeInMillis(endTime);
		// 查询数据库
		EventDataBaseHelper edh = new EventDataBaseHelper();
		eventList= edh.getAllEventsList(this.getApplicationContext(), beginTime,
				endTime , "");
    }
    
    //获得今天零点的毫秒数
    public long getNowMillis() {
		// Formatting today as MM-dd-yyyy and parsing it back drops the time of day, which leaves
		// local midnight; if parsing failed, the current time would be returned.
		final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");

		String nowTime = formatter.format(new Date());
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("MM-dd-yyyy").parse(nowTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c.getTimeInMillis();
	}
}
