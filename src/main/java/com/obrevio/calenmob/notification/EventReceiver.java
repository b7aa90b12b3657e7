/*
 * Receives the app's reminder broadcasts and turns each one into a notification, a snooze, or a
 * reschedule. onReceive first stores the context and the shared preferences in fields, because
 * showNotification and the date-format helpers read those fields. mNM is set only on the
 * notification path, which is the only path that uses it. A posted notification carries a snooze
 * action whose broadcast comes back to this receiver and is then passed, with the event and the
 * notification id, to EventintentService. A calendar-provider change starts EventService instead.
 */
package com.obrevio.calenmob.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.activity.MainActivity;
import com.obrevio.calenmobfree.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class EventReceiver extends BroadcastReceiver {
	private NotificationManager mNM;
	private SharedPreferences sp;
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 得到Intent，判断是开启定时还是接收广播
		this.context = context;
		final String PREFS_NAME = context.getPackageName()+"_preferences";
	    sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		if (action.equals("calenMobNotification")) {
			mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			DOEvent doEvent = (DOEvent) intent
					.getSerializableExtra("doEvent");
			// getExtras() must be non-null here; a missing "method" extra reads as 0, which passes
			// the method filter below.
			int method = intent.getExtras().getInt("method");
			// Notifications stay off unless the user preference has been set to true.
			boolean isShow = sp.getBoolean("preferences_is_notification", false);
			//只对提醒方式0和1弹出通知
			if ((method==0||method==1)&&isShow&&doEvent!=null) {
				showNotification(context, doEvent);
			}
        }else if (action.equals("calenMobsnooze")) {
			DOEvent eventDao = (DOEvent) intent.getExtras().getSerializable("doEvent");// 得到传进来的对象
			int uniqueRequestCode = intent.getExtras().getInt("id");// 唯一标记变量，避免pendingIntent重合出现bug
        	// EventintentService cancels the notification by this id and sets the later alarm.
        	Intent intentintentService = new Intent(
					context,EventintentService.class);
			intentintentService.putExtra("doEvent", eventDao);// 再放入
			intentintentService.putExtra("id", uniqueRequestCode);// 再放入
			context.startService(intentintentService);// 开启服务
        }else if (action.equals(Intent.ACTION_PROVIDER_CHANGED)) {
        	Intent i = new Intent(context, EventService.class);
			context.startService(i);//监听到日历改变的广播便开启一个服务设置本地通知
        }

	}

	@SuppressLint("NewApi")
	private void showNotification(Context context, DOEvent doEvent) {
		// The current time in milliseconds, cast to int (its low 32 bits), serves as the
		// notification id and as the request code of the map and snooze PendingIntents; two
		// notifications built in the same millisecond would share them.
		int uniqueRequestCode = (int) System.currentTimeMillis();
		// 定义Notification的各种属性
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context);
		
		String mIsPro = context.getString(R.string.is_pro_label);
		
		String title;
		// A null or empty title falls back to the no_title_label string.
		if (doEvent.getTitle()!= null && !"".equals(doEvent.getTitle())) {
			title  = doEvent.getTitle();
		} else {
			title  = context.getString(R.string.no_title_label);
		}
		
		String tone = sp.getString("preferences_notification_tone", "");
		Uri soundUri;
        // A missing or empty tone preference uses the system default notification sound; any other
        // value is parsed as a sound URI.
        if (tone==null||"".equals(tone)) {
        	soundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		} else {
			soundUri = Uri.parse(tone);
		}
        // An is_pro_label string equal to "1" selects the pro small icon; any other value selects
        // the free icon.
        if(mIsPro.equals("1"))
        {
			// The Notification returned by this build() is not kept; the one that is posted is
			// built at the end, after the actions and style are added.
			mNotifyBuilder.setContentTitle(title)
					.setContentText(
							getTime2Show(doEvent.getBegin(), doEvent.getAllDay()))// 还可以改为正文的数据，注意，不要写空，否则可能显示不出来
					.setSmallIcon(R.drawable.start_notify)
					.setSound(soundUri).setAutoCancel(true).build();
        }
        else
        {
			mNotifyBuilder.setContentTitle(title)
					.setContentText(
							getTime2Show(doEvent.getBegin(), doEvent.getAllDay()))// 还可以改为正文的数据，注意，不要写空，否则可能显示不出来
					.setSmallIcon(R.drawable.start_notify_free)
					.setSound(soundUri).setAutoCancel(true).build();
        }
		
		// Tapping the notification opens MainActivity through a back stack built from its declared
		// parent activities, using request code 0 and FLAG_UPDATE_CURRENT for every notification.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		Intent intent = new Intent(context, MainActivity.class);

		stackBuilder.addParentStack(MainActivity.class);

		stackBuilder.addNextIntent(intent);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);// 最后设置bundle
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotifyBuilder.setContentIntent(contentIntent);
		
		String eventLocation = doEvent.getEventLocation();
        if (eventLocation!=null && !eventLocation.equals("")) {
			// new Location(String) takes a provider name, so latitude and longitude here are both
			// 0.0, and the map is found only through the encoded q= text of the event location.
			Location location = new Location(eventLocation);
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			try {

				Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q="
						+ Uri.encode(eventLocation));
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
				PendingIntent pendIntent2 = PendingIntent.getActivity(context,
						uniqueRequestCode, mapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				mNotifyBuilder.addAction(R.drawable.ic_map, context
						.getResources().getString(R.string.map_label),
						pendIntent2);
			} catch (Exception e) {
				// A failure while building the map action is printed, and the notification is
				// still posted without that action.
				e.printStackTrace();
			}

        }

        // Each notification gets its own snooze PendingIntent through its own request code, and it
        // carries the id so the snooze can cancel this notification. It is addressed to this
        // receiver alone and cannot be altered by whoever sends it.
        Intent snooze = new Intent(
				"calenMobsnooze", null, context, EventReceiver.class);
		snooze.putExtra("doEvent", doEvent);
		snooze.putExtra("id", uniqueRequestCode);
		PendingIntent pendIntent = PendingIntent.getBroadcast(context,
				uniqueRequestCode, snooze, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mNotifyBuilder.addAction(R.drawable.ic_alarm_holo_dark, context.getResources()
				.getString(R.string.snooze_label), pendIntent);

		// The expanded style repeats the same date text as the content text.
		NotificationCompat.BigTextStyle expandedBuilder = new NotificationCompat.BigTextStyle();
		expandedBuilder.bigText(getTime2Show(doEvent.getBegin(), doEvent.getAllDay()));
		mNotifyBuilder.setStyle(expandedBuilder);

		Notification notification = mNotifyBuilder.build();

		// Posting under uniqueRequestCode lets the snooze path cancel exactly this notification
		// using the id it carries.
		mNM.notify(uniqueRequestCode, notification);
	}


	/**
	 * An event with allDay equal to 1 shows only the date, read in UTC where its begin is
	 * midnight. Format 1 gives MM-dd-yyyy, 2 gives yyyy-MM-dd, and any other value gives
	 * dd-MM-yyyy. Times use the default time zone.
	 */
	private String getTime2Show(long begin, int isAllDay) {
		SimpleDateFormat sdf;
		// findDateFormatBySettings returns 0, 1 or 2, and those are the codes the branches below
		// expect.
		int format = findDateFormatBySettings();
		if (isAllDay==1) {
			if (format==1) {
				sdf = new SimpleDateFormat("MM-dd-yyyy");
			} else if (format==2) {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			} else {
				sdf = new SimpleDateFormat("dd-MM-yyyy");
			}
		} else {
			if (format==1) {
				sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
			} else if (format==2) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			} else {
				sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			}
		}
		// UTC is used only for all-day events. For example, a begin of 86,400,000 with format 0
		// prints 02-01-1970 in any time zone, whereas UTC-5 would otherwise show 01-01-1970.
		if (isAllDay==1) {
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return sdf.format(new Date(begin));
	}


	/**
	 * Maps the system date format to 0 (day first), 1 (month first) or 2 (year first), using the
	 * fields context and sp that onReceive set.
	 */
	private int findDateFormatBySettings() {
		String dateFormatString = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
		int shortDateStyle = 0;
		if (TextUtils.isEmpty(dateFormatString)) {
			// With no system setting, the result is the index of 'd' in the locale's date order.
			// For example, "mdy" gives 1, "dmy" gives 0 and "ymd" gives 2; if there is no 'd', the
			// result is -1, which getTime2Show treats like 0.
			char[] c = DateFormat.getDateFormatOrder(context);
			String s = String.valueOf(c);
			s = s.toLowerCase();
			shortDateStyle =  s.indexOf("d");
		} else {
			dateFormatString = dateFormatString.toLowerCase();//统一改成小写方便处理
			// Only a leading or trailing "dd" is detected. "yyyy-mm-dd" gives 2, while
			// "mm-dd-yyyy" and any string that neither starts nor ends with "dd" give 1.
			if (dateFormatString.startsWith("dd")) {
				shortDateStyle =  0;//dd-mm-yyyy
			} else if (dateFormatString.endsWith("dd")) {
				shortDateStyle = 2;//yyyy-mm-dd
			} else {
				shortDateStyle = 1;//mm-dd-yyyy
			}
		}
		return shortDateStyle;
	}

}
