/*
 * Builds and posts the status notification for LocationUpdatesService through one shared instance.
 * buildNotification creates the channel, the pending intents and the builder on first use and
 * reuses them, updating only the title time and the text on each call. notifyLocation posts the
 * notification under one fixed id. It does so only once the notification manager has been
 * obtained, which first happens inside buildNotification, and only while the service runs in the
 * foreground.
 */
package app.ui2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import dk.garnonor.navidocmileage.R;
import dk.garnonor.navidocmileage.services.LocationUpdatesService;

import androidx.core.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Date;

public class LocationNotifier {

	public Intent serviceIntent = null;
	public PendingIntent servicePendingIntent, activityPendingIntent;
	public boolean actionAdded = false;
	public NotificationChannel channel = null;
	public NotificationCompat.Builder builder = null;
	public Context context;
	public Activity activity;
	public NotificationManager notificationManager;
	public static LocationNotifier instance;

	public String lastLocation = "Unknown location";

	public LocationNotifier(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the context given on the first call; later calls return the same instance and ignore
	 * their argument.
	 */
	public static LocationNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new LocationNotifier(context);
		}

		return instance;
	}

	public void createChannel() {
		if (notificationManager == null) {
			notificationManager = context.getSystemService(NotificationManager.class);
		}

		//android 8+
		if (channel == null){
			// Must match the id given to the builder below, or notifications would go to a channel
			// that was never created.
			String CHANNEL_ID = "channel_01";
			CharSequence channelName = context.getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// NotificationChannel exists only on API 26 and later.
			channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
			notificationManager.createNotificationChannel(channel);
		}
	}

	public Notification buildNotification(String text) {
		if (context == null) {
			return null;
		}

		// An incoming "Unknown location", in any case, never replaces a real location, so the text
		// keeps showing the last known place.
		if (!text.equalsIgnoreCase("Unknown location")) {
			lastLocation = text;
		}

		createChannel();

		if (serviceIntent == null) {
			serviceIntent = new Intent(context, LocationUpdatesService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			serviceIntent.putExtra("dk.garnonor.navidocmileage.started_from_notification", true);
		}

		if (servicePendingIntent == null) {
			// Uses request code 0 with FLAG_UPDATE_CURRENT, so the extras of a matching earlier
			// pending intent are replaced.
			servicePendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// The launch action needs an activity. Until one is set, no actions are added and the next
		// call tries again.
		if (activity != null && activityPendingIntent == null) {
			activityPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()), PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (builder == null) {
			builder = new NotificationCompat.Builder(context, "channel_01");
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setAutoCancel(true);
			builder.setOnlyAlertOnce(true);
			builder.setSound(null);
			builder.setShowWhen(true);
			builder.setChannelId("channel_01");
		}

		// The builder is reused, so the actions are added only once; adding them on every call
		// would stack duplicate buttons.
		if (!actionAdded && activityPendingIntent != null) {
			actionAdded = true;
			builder.addAction(new NotificationCompat.Action(R.mipmap.ic_launcher, context.getString(R.string.launch_activity), activityPendingIntent));
			builder.addAction(new NotificationCompat.Action(R.mipmap.ic_launcher, context.getString(R.string.stop_journey), servicePendingIntent));
		}

		builder.setContentTitle(
				context.getString(R.string.location_updated, DateFormat.getDateTimeInstance().format(new Date())));

		builder.setWhen(System.currentTimeMillis());
		builder.setContentText(lastLocation);

		return builder.build();
	}

	public void notifyLocation(String text) {
		if (notificationManager != null && isRunningForeground(context)) {
			Notification notification = buildNotification(text);
			// A fixed id makes each post replace the previous notification instead of adding
			// another one.
			notificationManager.notify(2123, notification);
		}
	}

	private boolean isRunningForeground(Context context) {
		boolean isRunning = false;
		if (context != null) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE lists every running service, so the scan cannot miss this one.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (LocationUpdatesService.class.getName().equals(service.service.getClassName())) {
					if (service.foreground) {
						isRunning = true;
						break;
					}
				}
			}
		}

		return isRunning;
	}


}
