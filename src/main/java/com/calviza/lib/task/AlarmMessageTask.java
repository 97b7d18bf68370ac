/*
 * Runs from the alarm. When the network is up, it asks Util.checkUrl on a background HttpThread.
 * That thread's callback downloads the ad's picture and posts a notification whose tap opens
 * AdImageDialog with the ad's fields. The task holds no state, so its parcel is empty and the
 * creator builds a fresh task.
 */
package com.calviza.lib.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.lib.AdImageDialog;
import com.calviza.lib.Util;
import com.calviza.lib.thread.CallBackable;
import com.calviza.lib.thread.HttpThread;

/**
 * Asks the ad server for a push ad, fetches its picture and posts the notification that opens
 * AdImageDialog. The server answers "title|packageName|mainActivity|apkurl|imgurl", or nothing.
 */
public class AlarmMessageTask implements ITask {

	public AlarmMessageTask() {
	}

	@Override
	public void execute(final Context context) {
		// With no network nothing is requested, so no notification appears.
		if (!Util.checkNet(context)) {
			return;
		}
		new HttpThread(new CallBackable() {
			@Override
			public void callback(String result) {
				// An empty answer or a failure text such as "f:404" splits into fewer than five
				// fields and is dropped.
				String[] ad = result.split("\\|");
				if (ad.length < 5) {
					return;
				}
				// This runs on the HttpThread. The notification is posted only when the picture
				// downloaded, and the dialog receives the local path rather than the picture url.
				String imgpath = Util.download(ad[4]);
				if (imgpath != null) {
					showNotification(context, ad, imgpath);
				}
			}
		}, Util.checkUrl, Util.adParameters(context)).start();
	}

	private void showNotification(Context context, String[] ad, String imgpath) {
		Intent intent = new Intent(context, AdImageDialog.class);
		intent.putExtra("title", ad[0]);
		intent.putExtra("packageName", ad[1]);
		intent.putExtra("mainActivity", ad[2]);
		intent.putExtra("apkurl", ad[3]);
		intent.putExtra("imgpath", imgpath);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, each new ad overwrites the extras of the
		// earlier pending intent. Notifying with the fixed Util.notifyId likewise replaces the
		// previous notification instead of adding a second one.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(ad[0]).setContentText(ad[0])
				.setContentIntent(pending).setAutoCancel(true).getNotification();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(Util.notifyId, notification);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<AlarmMessageTask> CREATOR = new Parcelable.Creator<AlarmMessageTask>() {
		public AlarmMessageTask createFromParcel(Parcel in) {
			return new AlarmMessageTask();
		}

		public AlarmMessageTask[] newArray(int size) {
			return new AlarmMessageTask[size];
		}
	};
}
