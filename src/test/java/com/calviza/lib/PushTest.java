/*
 * Follows the push-ad path under Robolectric against WithAdServer's server. It covers the daily
 * alarm, the alarm's AlarmMessageTask and its notification, the AdImageDialog click that reports
 * and downloads, the install that launches the saved main activity, and AdView's rotating banners.
 * Every service intent goes through runService, which parcels it as Android would, so the tests
 * also prove that each task survives parcelling.
 */
package com.calviza.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calviza.lib.bean.Banner;
import com.calviza.lib.task.AddPackageTask;
import com.calviza.lib.task.AlarmMessageTask;
import com.calviza.lib.task.DownLoadTask;
import com.calviza.yuncheng.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithAdServer {

	/**
	 * Shadow of the app's AlarmManager, for reading what the code scheduled.
	 */
	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Waits for the next activity start and checks that it is the package installer view on
	 * rootDir plus the given apk name, such as "game.apk".
	 */
	Intent installerFor(String apk) throws Exception {
		Intent installer = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Util.rootDir + apk, installer.getData().getPath());
		return installer;
	}

	@Test
	public void alarmIsSetAtMostOnceADay() {
		// receiveAd schedules a repeating alarm with Util.loopTime as its interval. A second
		// startAlarm on the same day leaves the trigger time unchanged.
		new AdPush().receiveAd(app, 1000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(Util.loopTime, alarm.interval);
		AdManager.startAlarm(app, 60000);
		assertEquals(alarm.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);

		// Setting updateDate to an old day and then sending a connectivity broadcast leads to a
		// new alarm, so the trigger time changes.
		app.getSharedPreferences("moad", 0).edit().putString("updateDate", "20000101").commit();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNotEquals(alarm.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void screenBroadcastsAreIgnored() {
		// Screen-on reaches AdReceiver but schedules nothing and starts no service.
		new AdReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(alarms().peekNextScheduledAlarm());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushAdFromTheAlarmToTheInstallerAndTheInstalledApp() throws Exception {
		// Starting MainActivity sets the alarm, whose operation broadcasts
		// "com.mo.lib.ALARM_MESSAGE".
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals("com.mo.lib.ALARM_MESSAGE", shadowOf(alarm.operation).getSavedIntent().getAction());
		// Firing the alarm and idling the looper delivers the broadcast, which starts AdService
		// with an AlarmMessageTask as the "task" extra.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.getParcelableExtra("task") instanceof AlarmMessageTask);
		runService(started);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The server's first ad becomes the notification. Its tap intent carries the package and
		// the picture saved as rootDir plus "game.png".
		Notification notification = await(() -> shadowOf(notifications).getNotification(Util.notifyId));
		Intent show = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.example.game", show.getStringExtra("packageName"));
		assertEquals(Util.rootDir + "game.png", show.getStringExtra("imgpath"));

		Activity dialog = Robolectric.buildActivity(AdImageDialog.class, show).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Clicking the picture closes the dialog, cancels the notification, sends an onclick
		// report and starts a DownLoadTask that opens the installer on game.apk.
		root.getChildAt(0).performClick();
		assertTrue(dialog.isFinishing());
		assertNull(shadowOf(notifications).getNotification(Util.notifyId));
		// remove(0) takes away the click report, so the later install report is found at index 0.
		String click = await(() -> server.reports.isEmpty() ? null : server.reports.remove(0));
		assertTrue(click, click.startsWith("ad_addpackage.jsp?flag=onclick&imei=" + IMEI + "&packageName=com.example.game"));
		started = shadowOf(app).getNextStartedService();
		assertTrue(started.getParcelableExtra("task") instanceof DownLoadTask);
		runService(started);
		installerFor("game.apk");

		// Robolectric registers manifest receivers without their data scheme: deliver as Android does.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		// The lookup confirms that the manifest names AdReceiver for package-added. The intent is
		// then handed to it directly.
		ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0);
		assertEquals(AdReceiver.class.getName(), receiver.activityInfo.name);
		new AdReceiver().onReceive(app, added);
		started = shadowOf(app).getNextStartedService();
		assertTrue(started.getParcelableExtra("task") instanceof AddPackageTask);
		// com.example.game is the package the dialog saved, so com.example.game.Main starts and an
		// install report naming that package is sent.
		runService(started);
		assertEquals("com.example.game.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		String install = await(() -> server.reports.isEmpty() ? null : server.reports.get(0));
		assertTrue(install, install.contains("flag=install&packageName=com.example.game"));

		// A package that was never saved runs an AddPackageTask that starts nothing.
		new AdReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		runService(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void adDialogWithoutAPictureCancelsTheNotificationAndCloses() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted first so the test can see the dialog cancel it.
		notifications.notify(Util.notifyId, new Notification());
		// No picture exists at none.png, so the dialog finishes during setup.
		Intent show = new Intent(app, AdImageDialog.class).putExtra("imgpath", Util.rootDir + "none.png");
		assertTrue(Robolectric.buildActivity(AdImageDialog.class, show).setup().get().isFinishing());
		assertNull(shadowOf(notifications).getNotification(Util.notifyId));
	}

	@Test
	public void bannersShowInTurnAndTheButtonInstallsTheShownOne() throws Exception {
		// release lets the new AdView fetch the banner list again, and the two ads from ads.txt
		// fill Util.imageCache.
		AdManager.release();
		AdView view = new AdView(app);
		await(() -> Util.imageCache.size() == 2);
		ImageView img = (ImageView) view.getChildAt(0);
		View btn = view.getChildAt(1);
		// Message 1 shows the next banner. With two banners cached, two messages in a row show
		// different pictures.
		view.handler.sendEmptyMessage(1);
		ShadowLooper.idleMainLooper();
		Object first = ((BitmapDrawable) img.getDrawable()).getBitmap();
		view.handler.sendEmptyMessage(1);
		ShadowLooper.idleMainLooper();
		assertNotEquals(first, ((BitmapDrawable) img.getDrawable()).getBitmap());

		// Tapping the picture shows the install button, and tapping the button starts a
		// DownLoadTask for the banner on screen.
		img.performClick();
		assertEquals(View.VISIBLE, btn.getVisibility());
		btn.performClick();
		Intent started = shadowOf(app).getNextStartedService();
		runService(started);
		String apk = null;
		// The expected apk name comes from the cached banner whose bitmap is the very object on
		// screen.
		for (Banner banner : Util.imageCache.values()) {
			if (banner.bitmap == ((BitmapDrawable) img.getDrawable()).getBitmap()) {
				apk = Uri.parse(banner.apkUrl).getLastPathSegment();
			}
		}
		installerFor(apk);
		// The button hides again once the download has gone through.
		assertEquals((Integer) View.INVISIBLE, await(() -> btn.getVisibility() == View.INVISIBLE ? View.INVISIBLE : null));
		view.onDestroy();
	}
}
