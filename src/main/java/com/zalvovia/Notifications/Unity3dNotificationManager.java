/*
 * Schedules local notifications with AlarmManager and shows them when the alarm's broadcast comes
 * back to this receiver. The public NotificationMessage overloads take a 1-based month and pass it
 * on 0-based. Each first schedules the alarm through NotificationMessageImp, then stores the same
 * fields in SharedPreferences under the id through SaveOneToFile. When an alarm fires, onReceive
 * passes the TIME_TOGGLE intent to PushNotification, which builds the notification from the
 * intent's extras. CleanNotification cancels the alarm for each stored id and empties the store.
 * Every static method reads UnityPlayer.currentActivity, so it needs a live Unity activity.
 */
package com.zalvovia.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class Unity3dNotificationManager extends BroadcastReceiver {
	
	/**
	 * Used both when scheduling and when cancelling; PendingIntent matching compares the action,
	 * so both sides must set this same value.
	 */
	public static final String TIME_TOGGLE = "com.zalvovia.Notifications.TIME_TOGGLE";
	private static final String SYSTEM_BROADCAST_ACTION = "android.intent.action.BOOT_COMPLETED";
	private static final String SD_MOUNTED = "android.intent.action.MEDIA_MOUNTED";
	private static final String SD_UNMOUNTED = "android.intent.action.MEDIA_UNMOUNTED";
	private static final String TAG = "NotificationManager";
	private static final String FileName = "LocalNotificationContent";
	/**
	 * Separator between the fields of a stored record; fields are appended as they are, so a title
	 * or message containing it adds an extra separator.
	 */
	private static final String SplitString = "|";
	/**
	 * Activity opened when the notification is tapped, looked up by name at runtime.
	 */
	private static final String UnityClassName = "com.dornelia.mhsy.UnityPlayerNativeActivity";
	
	/**
	 * The two checks are independent: TIME_TOGGLE shows a notification, while boot and media
	 * broadcasts are only logged here.
	 */
	public void onReceive(Context context, Intent intent){
		if(intent.getAction().equals(TIME_TOGGLE))
		{
		    Log.d(TAG, "接收到广播，推送到通知栏!");
		    PushNotification(context, intent);
		}
		
		if (intent.getAction().equals(SYSTEM_BROADCAST_ACTION) || 
			intent.getAction().equals(SD_MOUNTED) || 
			intent.getAction().equals(SD_UNMOUNTED)
			) 
		{
		    Log.d(TAG, "接收到系统启动后发出的广播，读取本地数据，重建推送!");
		}
		
	}
	
	public void PushNotification(Context context, Intent intent)
	{
		//获取系统通知服务 
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 

		String message = intent.getStringExtra("message"); 
		// The id defaults to 0 when absent, and it is also the notify id, so a later notification
		// with the same id replaces the one shown.
		int id = intent.getIntExtra("id", 0);
		String title = intent.getStringExtra("title");

		Resources res = context.getResources();
		
		Class<?> activityClass = null;
		try {
			activityClass = Class.forName(UnityClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		//发出这个通知信息时启动的类 
        //点击了通知后用于启动其他Activity作为一个延迟调用  
		Intent notificationIntent = new Intent(context, activityClass);
		// Request code 0 and flags 0 mean every notification uses the same PendingIntent to open
		// the activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0); //设置PendingIntent

		//创建一个通知  
		Notification.Builder builder  = new Notification.Builder(context);
		builder.setContentIntent(pendingIntent)  
		        .setWhen(System.currentTimeMillis())  
		        .setAutoCancel(true)  
		        .setContentTitle(title)  
		        .setContentText(message); 
		  
		// create the content details of notification  

		if(message != null && message.length() > 0)
			builder.setTicker(message);
		// notification icon in small icon view  
		builder.setSmallIcon(res.getIdentifier("app_icon", "drawable", context.getPackageName()));
		//large icon view  
		builder.setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier("app_icon", "drawable", context.getPackageName()))); 
		// Sound, vibration and icon are set on the builder before build(), so they are part of the
		// Notification passed to notify.
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// The vibrate pattern alternates off and on times in milliseconds: wait 1000, then vibrate
		// 1000.
		long [] pattern = {1000,1000};  
		builder.setVibrate(pattern);
		
		Notification notification = builder.build();

		//显示到状态栏  
		notificationManager.notify(id, notification);
	   	
	}
	
	/**
	 * Writes one record per id as the fields joined by SplitString, with the month already
	 * 0-based. For example, title "Hi", message "Go", hour 9, minute 30, second 0, repeat true and
	 * 1 day end in "...|9|30|0|true|1".
	 */
	public static void SaveOneToFile(int id, String title, String message, int triYear, int triMonth, int triDay, int triHour, int triMinute, int triSecond, boolean repeat, int repeatDays)
	{
		
    	SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		//date: title|message|triYear|triMonth|triDay|triHour|triMinute|triSecond|repeat|repeatDays
		String key = String.valueOf(id);
		// A null title is written as "null".
		String date = new StringBuilder(String.valueOf(title))
	    .append(SplitString) 
	    .append(message) 
	    .append(SplitString) 
	    .append(String.valueOf(triYear)) 
	    .append(SplitString) 
	    .append(String.valueOf(triMonth)) 
	    .append(SplitString) 
	    .append(String.valueOf(triDay)) 
	    .append(SplitString) 
	    .append(String.valueOf(triHour)) 
	    .append(SplitString) 
	    .append(String.valueOf(triMinute)) 
	    .append(SplitString) 
	    .append(String.valueOf(triSecond)) 
	    .append(SplitString) 
	    .append(String.valueOf(repeat)) 
	    .append(SplitString) 
	    .append(String.valueOf(repeatDays))
	    .toString();

		//check who has this ID
    	if(settings.contains(key))
    	{
    		// The id's old record is dropped and rewritten in the same edit, so each id keeps one
    		// record.
    		editor.remove(key);
    	}

    	editor.putString(key, date);
    	// commit writes synchronously and reports whether the write succeeded.
    	boolean isSuccess = editor.commit();
    	if(isSuccess)
    		Log.d(TAG, "保存通知到文件成功:   "+ key+"|"+date);
    	else 
    		Log.d(TAG, "保存通知到文件失败:   "+key+"|"+date);

	}
	
	/**
	 * Builds the trigger time from the current moment with the given fields replaced, so
	 * milliseconds stay those of now. A past time is dropped if not repeating. If repeating, it
	 * moves one day ahead: at 10:00 a 09:00 trigger becomes tomorrow 09:00. The repeat interval is
	 * computed in long arithmetic: 30 days is 2,592,000,000 ms, which is beyond the int range.
	 */
	public static void NotificationMessageImp(int id, String title, String message, int triYear, int triMonth, int triDay, int triHour, int triMinute, int triSecond, boolean repeat, int repeatDays)
	{

        //获取提醒时间  
		Date curDate = new Date(System.currentTimeMillis());
        Calendar notiTime = Calendar.getInstance();  
        notiTime.setTime(curDate);
        // Calendar is lenient by default, so out-of-range values roll over: triHour 25 gives 01:00
        // on the next day.
        notiTime.set(Calendar.YEAR, triYear);
        notiTime.set(Calendar.MONTH, triMonth);
        notiTime.set(Calendar.DATE, triDay);
        notiTime.set(Calendar.HOUR_OF_DAY, triHour);
        notiTime.set(Calendar.MINUTE, triMinute);
        notiTime.set(Calendar.SECOND, triSecond);
        
        if(notiTime.getTimeInMillis() < curDate.getTime())
        {
        	if(!repeat)
        		return;
        	else
        		notiTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        
        // MONTH is 0-based, so 1 is added for display.
        Log.d(TAG, "通知时间："+notiTime.get(Calendar.YEAR)+(notiTime.get(Calendar.MONTH)+1)+notiTime.get(Calendar.DAY_OF_MONTH)+"|"+notiTime.get(Calendar.HOUR_OF_DAY)+":"+notiTime.get(Calendar.MINUTE)+":"+notiTime.get(Calendar.SECOND));

        AlarmManager alarmMgr = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);  

        Intent intent = new Intent(UnityPlayer.currentActivity, Unity3dNotificationManager.class);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        // Same action as in onReceive and CleanNotification; PendingIntent matching ignores
        // extras, so action, component and request code identify the alarm.
        intent.setAction(TIME_TOGGLE);
		// The id is the request code, so scheduling again with the same id replaces that alarm's
		// PendingIntent match, with the new title and message, instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
 
		// repeating alarms fire every repeatDays days
		if(repeat)
	    	alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, notiTime.getTimeInMillis(), repeatDays*24L*60*60*1000, sender);  
		else
			alarmMgr.set(AlarmManager.RTC_WAKEUP, notiTime.getTimeInMillis(), sender);
		
       
	}
	
	/**
	 * Repeats every 1 day. It also saves the record when NotificationMessageImp returned early for
	 * a past time that doesn't repeat.
	 */
	public static void NotificationMessage(int id, String title, String message, int triYear, int triMonth, int triDay, int triHour, int triMinute, int triSecond,
			boolean repeat)
	{
		// Converts the caller's 1-based month to Calendar's 0-based one: 12 becomes 11.
		NotificationMessageImp(id, title, message, triYear, triMonth-1, triDay, triHour, triMinute, triSecond, repeat, 1);
		
    	SaveOneToFile(id, title, message, triYear, triMonth-1, triDay, triHour, triMinute, triSecond, repeat, 1);
	}
	
	public static void NotificationMessage(int id, String title, String message, int triYear, int triMonth, int triDay, int triHour, int triMinute, int triSecond,
			boolean repeat, int repeatDays)
	{
		NotificationMessageImp(id, title, message, triYear, triMonth-1, triDay, triHour, triMinute, triSecond, repeat, repeatDays);
		
    	SaveOneToFile(id, title, message, triYear, triMonth-1, triDay, triHour, triMinute, triSecond, repeat, repeatDays);
	}
	
	/**
	 * Only alarms whose ids are in the store are cancelled. Each stored key must parse as an int,
	 * otherwise parseInt throws before the store is cleared.
	 */
	public static void CleanNotification()
	{
    	Log.d(TAG, "CleanNotification......");
        AlarmManager alarmMgr = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);  

    	SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences(FileName, Context.MODE_PRIVATE);
    	
	    Map<String,?> listMessage = settings.getAll(); 
    	 
	    for (Map.Entry<String,?> entry : listMessage.entrySet()) {  
	        
	        int id = Integer.parseInt(entry.getKey());
    		
	        Intent intent = new Intent(UnityPlayer.currentActivity, Unity3dNotificationManager.class);
	        intent.setAction(TIME_TOGGLE);
			// Rebuilt with the same component, action and request code as when scheduled, so it
			// matches the scheduled PendingIntent and cancel removes that alarm.
			PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, 0);
			alarmMgr.cancel(sender);
	    }
	    // The store is cleared only after every alarm has been cancelled.
	    SharedPreferences.Editor editor = settings.edit();
    	editor.clear();
    	editor.commit();  
	}
}
