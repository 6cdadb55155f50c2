package com.ixmeto.android.americantop40.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.SplashScreen;
import com.ixmeto.android.americantop40.SplashScreenNew;
import com.ixmeto.android.americantop40.models.other.App;

/**
 * Status bar notifications that open the app, and the intent that opens it with a push payload.
 */
public class LauncherUtils {

	/** Id of a notification that replaces the previous one (SplashScreenNew cancels it). */
	private static final int NOTIFICATION_ID = 0;
	private static final String PROGRESS_CHANNEL_ID = "progress";

	/**
	 * Shows a notification opening intent. Sound: empty for none, "default", or the name of a raw
	 * resource (extension dropped; unknown names play the default). With the app's
	 * showMultipleNotifications each notification stays; otherwise it replaces the last one.
	 */
	public static void generateNotification(Intent intent, Context context, String title, String msg, int badge,
			String sound, boolean vibrate, boolean flash) {
		App app = AppResource.getInstance().getApp();
		int id = (app != null && app.hasStackedPushNotes()) ? (int) System.currentTimeMillis() : NOTIFICATION_ID;
		Uri soundUri = getSoundUri(context, sound);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel fixes sound, vibration and lights, so each combination gets its own.
			String channelId = "push" + (soundUri == null ? "" : "_" + sound) + (vibrate ? "_v" : "") + (flash ? "_f" : "");
			NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(soundUri, soundUri == null ? null
					: new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			channel.enableVibration(vibrate);
			channel.enableLights(flash);
			getManager(context).createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			if (soundUri != null) {
				builder.setSound(soundUri);
			}
			builder.setDefaults((vibrate ? Notification.DEFAULT_VIBRATE : 0) | (flash ? Notification.DEFAULT_LIGHTS : 0));
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(msg)
				.setTicker(msg)
				.setAutoCancel(true)
				.setContentIntent(getPendingIntent(context, id, intent));
		if (badge > 0) {
			builder.setNumber(badge);
		}
		getManager(context).notify(id, builder.build());
	}

	/**
	 * Shows an ongoing, silent progress notification at 0% under id and returns it for
	 * updateProgressNotification.
	 */
	public static Notification generateProgressNotification(Intent intent, Context context, int id, String msg) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getManager(context).createNotificationChannel(new NotificationChannel(PROGRESS_CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, PROGRESS_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Notification notification = builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg)
				.setTicker(msg)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setProgress(100, 0, false)
				.setContentIntent(getPendingIntent(context, id, intent))
				.build();
		getManager(context).notify(id, notification);
		return notification;
	}

	public static void updateProgressNotification(Notification notification, Context context, int id, int percent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			notification = Notification.Builder.recoverBuilder(context, notification).setProgress(100, percent, false).build();
		}
		getManager(context).notify(id, notification);
	}

	/**
	 * Opens the app with the push message and payload, read by SplashScreenNew as
	 * "pushNotificationEvent" and "_pushNotificationJson". A loaded app goes straight to
	 * SplashScreenNew, otherwise through the launcher activity.
	 */
	public static Intent getLaunchIntent(Context context, String msg, String json) {
		Intent intent = new Intent(context, AppResource.getInstance().getApp() == null ? SplashScreen.class : SplashScreenNew.class);
		intent.putExtra("pushNotificationEvent", msg);
		intent.putExtra("_pushNotificationJson", json);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private static Uri getSoundUri(Context context, String sound) {
		if (TextUtils.isEmpty(sound)) {
			return null;
		}
		String name = sound.lastIndexOf('.') == -1 ? sound : sound.substring(0, sound.lastIndexOf('.'));
		int resId = "default".equalsIgnoreCase(name) ? 0
				: context.getResources().getIdentifier(name, "raw", context.getPackageName());
		return resId == 0 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
				: Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
	}

	private static PendingIntent getPendingIntent(Context context, int requestCode, Intent intent) {
		return PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
