/*
 * Turns a message into a low-importance status-bar notice titled with the driver name, through one
 * instance per process. getInstance creates that instance on first use. createNotification then
 * builds the notice on a channel on API 26 and later, or with the plain builder before that, and
 * posts it under a fixed ID.
 */
package com.evbefen.driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

//Class UsbNotification: posts the driver's connection notices in the status bar
public class UsbNotification 
{
	private static final String CHANNEL_ID = "com.evbefen.driver.USB";
	private static final int NOTIFICATION_ID = 1;

	private static UsbNotification mInstance = null;

	private final Context mContext;
	private final NotificationManager mNotificationManager;

	private UsbNotification(Context context)
	{
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * One instance is shared; the context of the first call is kept.
	 */
	public static synchronized UsbNotification getInstance(Context context)
	{
		if(mInstance == null) mInstance = new UsbNotification(context);
		return mInstance;
	}

	/**
	 * Each notice replaces the previous one.
	 */
	@SuppressWarnings("deprecation")
	public void createNotification(String message)
	{
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= 26)
		{
			// From API 26 a notice must name a channel, so the channel is registered on each call
			// before the builder refers to CHANNEL_ID. Its user-visible name is the driver name.
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, UsbDriverVersion.USB_DRIVER_NAME, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
			.setContentTitle(UsbDriverVersion.USB_DRIVER_NAME)
			.setContentText(message);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
