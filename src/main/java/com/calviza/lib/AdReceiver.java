/*
 * Dispatches system and alarm broadcasts to the ad library. The alarm action becomes an
 * AlarmMessageTask and a package install becomes an AddPackageTask carrying the package URI, both
 * run by AdService. Phone-state and connectivity changes call AdManager.receivePush to reschedule
 * the alarm, which its once-per-day check limits.
 */
package com.calviza.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.calviza.lib.task.AddPackageTask;
import com.calviza.lib.task.AlarmMessageTask;

public class AdReceiver extends BroadcastReceiver {

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		System.out.println("AdReceiver onReceive() ok,"+intent.getAction()+","
				+intent.getStringExtra("type"));
		Intent serviceIntent = new Intent(context, AdService.class);
		// Screen events reach this branch and nothing is done for them.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
				|| Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
				|| Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			// screen events are ignored
		} else if ("com.mo.lib.ALARM_MESSAGE".equals(intent.getAction())) {
			serviceIntent.putExtra("task", new AlarmMessageTask());
			context.startService(serviceIntent);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			Uri uri = intent.getData();
			serviceIntent.putExtra("task", new AddPackageTask(uri
					.toString()));
			context.startService(serviceIntent);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			Uri uri = intent.getData();
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
				|| ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
						.getAction())) {
			// Frequent broadcasts are harmless here because startAlarm schedules only once per
			// day.
			AdManager.receivePush(context);
		}
	}
}
