/*
 * Carries out a snooze. It cancels the notification whose id arrives in the intent, then sets a
 * one-shot alarm that later resends the event to EventReceiver as "calenMobNotification". The
 * delay comes from the snooze preference and defaults to ten minutes. The service stops after each
 * start, even when an exception was caught.
 */
package com.obrevio.calenmob.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.obrevio.calenmob.DataObject.DOEvent;

public class EventintentService extends Service {
	SharedPreferences sp;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			String packname = getApplicationContext().getPackageName();
			sp = getApplicationContext().getSharedPreferences(packname+"_preferences",Context.MODE_MULTI_PROCESS);
			String snoozeValue = sp.getString("preferences_notification_snooze", "");
			int uniqueRequestCode = intent.getExtras().getInt("id");
			NotificationManager cancelNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			cancelNotificationManager.cancel(uniqueRequestCode);//要是snooze了就删除这个提醒
    		
    		DOEvent eventDao = (DOEvent) intent.getExtras().getSerializable("doEvent");// 得到传进来的对象
    		
    		//稍后再次提醒
    		Intent snooze = new Intent(
	                this, EventReceiver.class);
			// This intent carries no method extra, so EventReceiver reads method 0 and shows the
			// event again if notifications are enabled.
			snooze.setAction("calenMobNotification");
			Bundle bundle = new Bundle();
			bundle.putSerializable("doEvent", eventDao);
			//用Bundle携带数据
			snooze.putExtras(bundle);
    		AlarmManager am =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
    		long reminderTime = System.currentTimeMillis() + 10*60*1000;//10min后
    		// The value is read as a number followed by a unit word. "5 minutes" gives 5*60*1000 =
    		// 300,000 ms; any text without "minute", such as "1 hour", counts as hours, giving
    		// 3,600,000 ms.
    		if (snoozeValue!=null&&!snoozeValue.equals("")) {
    			if (snoozeValue.contains("minute")) {
    				// A non-numeric first word throws and is caught after the notification was
    				// already cancelled, so no snooze alarm is set.
    				reminderTime = System.currentTimeMillis() + Integer.parseInt(snoozeValue.split(" ")[0])*60*1000;
				} else {
					reminderTime = System.currentTimeMillis() + Integer.parseInt(snoozeValue.split(" ")[0])*60*60*1000;
				}
		    }
    		// FLAG_CANCEL_CURRENT replaces an earlier snooze alarm set under the same id.
    		PendingIntent pi=PendingIntent.getBroadcast(this, uniqueRequestCode, snooze, PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, reminderTime, pi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf(startId);
	}
}
