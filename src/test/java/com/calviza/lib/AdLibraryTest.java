/*
 * Drives the ad library end to end under Robolectric against the local server that WithAdServer
 * starts. It covers ids from init and manifest metadata, the point balance through get and pay,
 * the native and web offer walls with their listener, the download, install and report steps, and
 * zip extraction confined to Util.rootDir. The shared listener records "open" and "close" into
 * heard, so each wall test can check that both lifecycle calls arrived in order.
 */
package com.calviza.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.calviza.lib.offer.AdOfferActivity;
import com.calviza.lib.offer.AdOfferListener;
import com.calviza.lib.offer.AdOfferPointListener;
import com.calviza.lib.offer.AdOfferWebActivity;
import com.calviza.lib.offer.DownLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest extends WithAdServer {
	/**
	 * JUnit builds a new instance for each test method, so every test starts with an empty list.
	 */
	final List<String> heard = new ArrayList<String>();
	final AdOfferListener listener = new AdOfferListener() {
		public void onOpen() {
			heard.add("open");
		}

		public void onClose() {
			heard.add("close");
		}
	};

	@Test
	public void idsComeFromTheCallOrTheManifestAndDefault() throws Exception {
		// An empty id, with no metadata set yet, yields "default" for both the app id and the
		// market id.
		AdManager.init(app, "");
		assertEquals("default", AdManager.getAppID(app));
		assertEquals("default", AdManager.getMarketID(app));

		Bundle metaData = new Bundle();
		metaData.putString("appID", "app-7");
		metaData.putString("marketID", "market-3");
		// Metadata is put straight into the package info Robolectric holds, so the next init reads
		// it as if the manifest declared it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		// With a null id, init takes appID from the metadata and stores it in the "moad"
		// preferences. An explicit id, even the placeholder "YOUR_CHANNEL_ID", is stored as given.
		AdManager.init(app, null);
		assertEquals("app-7", app.getSharedPreferences("moad", 0).getString("appID", null));
		assertEquals("market-3", AdManager.getMarketID(app));
		AdManager.init(app, "YOUR_CHANNEL_ID");
		assertEquals("YOUR_CHANNEL_ID", app.getSharedPreferences("moad", 0).getString("appID", null));
	}

	/**
	 * Calls payPoint or getPoint and waits up to ten seconds for the listener's status and point.
	 * A timeout returns null, so the caller's indexing then fails the test.
	 */
	int[] answer(final boolean pay, int point) throws Exception {
		final BlockingQueue<int[]> answers = new ArrayBlockingQueue<int[]>(1);
		AdOfferPointListener listener = new AdOfferPointListener() {
			public void onResponse(int status, int point) {
				answers.add(new int[] { status, point });
			}
		};
		if (pay) {
			AdManager.payPoint(app, point, listener);
		} else {
			AdManager.getPoint(app, listener);
		}
		return answers.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void pointsAreAskedAndPaidAtTheServer() throws Exception {
		// A device new to the server has a zero balance.
		int[] none = answer(false, 0);
		assertEquals(AdManager.MOLIB_SUCCESS, none[0]);
		assertEquals(0, none[1]);
		// Crediting 100 and paying 30 leaves 70. Paying 100 more fails with MOLIB_ERROR_NO_ENOUGH
		// and point -30, the shortfall 70 - 100, and the balance stays 70.
		server.credit(IMEI, 100);
		assertEquals(AdManager.MOLIB_SUCCESS, answer(true, 30)[0]);
		int[] tooMuch = answer(true, 100);
		assertEquals(AdManager.MOLIB_ERROR_NO_ENOUGH, tooMuch[0]);
		assertEquals(-30, tooMuch[1]);
		assertEquals(70, answer(false, 0)[1]);

		// With an empty device id, both asking and paying answer MOLIB_ERROR.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("");
		assertEquals(AdManager.MOLIB_ERROR, answer(false, 0)[0]);
		assertEquals(AdManager.MOLIB_ERROR, answer(true, 1)[0]);
	}

	/** Opens the offer wall from a caller's activity, with the listener set. */
	Intent showOfferList(int type) {
		AdManager.setOfferListener(listener);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.showOfferList(caller, type);
		// showOfferList only starts an activity from the caller. The test takes that intent from
		// the shadow and builds the target activity itself.
		return shadowOf(caller).getNextStartedActivity();
	}

	@Test
	public void offerListOpensWithItsRowsAndTellsTheListener() {
		// Type 1 leads to the native AdOfferActivity; type 0, in the next test, leads to the web
		// wall.
		Intent intent = showOfferList(1);
		ActivityController<AdOfferActivity> list = Robolectric.buildActivity(AdOfferActivity.class, intent).setup();
		ViewGroup content = list.get().findViewById(android.R.id.content);
		// The list is the content frame's first child because AdOfferActivity sets it as the whole
		// content view.
		ListView rows = (ListView) content.getChildAt(0);
		assertEquals(30, rows.getAdapter().getCount());
		// Row 0's view is passed as convertView for row 5, so this checks that a recycled view is
		// refilled. Its second child then reads "第5行", and clicking its fourth child toasts
		// "itemIdx:5".
		ViewGroup recycled = (ViewGroup) rows.getAdapter().getView(5, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals("第5行", ((TextView) recycled.getChildAt(1)).getText().toString());
		recycled.getChildAt(3).performClick();
		assertEquals("itemIdx:5", ShadowToast.getTextOfLatestToast());
		// destroy runs onDestroy, so heard now holds "open" from onCreate followed by "close".
		list.destroy();
		assertEquals("[open, close]", heard.toString());
	}

	@Test
	public void webOfferWallDownloadsInstallsAndReports() throws Exception {
		Intent intent = showOfferList(0);
		ActivityController<AdOfferWebActivity> wall = Robolectric.buildActivity(AdOfferWebActivity.class, intent).setup();
		ViewGroup content = wall.get().findViewById(android.R.id.content);
		// The WebView is the first child of the activity's root layout.
		final WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// await idles the looper until the wall has loaded its list page, whose url carries the
		// device's IMEI.
		assertEquals(Util.server + "/m/ad_list.jsp?imei=" + IMEI, await(() -> shadowOf(web).getLastLoadedUrl()));
		// The page script reaches the app through the interface registered under the name
		// "android". The test calls that interface directly, as the page would.
		DownLoadListener android = (DownLoadListener) shadowOf(web).getJavascriptInterface("android");

		// Clicking a game that is not installed asks for confirmation. Accepting downloads
		// game.apk, all 20000 bytes served, into Util.rootDir, opens the installer and sends a
		// download report to the server.
		android.clickOnAndroid("com.example.game", "com.example.game.Main", Util.server + "/m/game.apk", "游戏");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要下载安装游戏?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent installer = await(() -> shadowOf(wall.get()).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Util.rootDir + "game.apk", installer.getData().getPath());
		assertEquals(20000, new File(installer.getData().getPath()).length());
		String report = await(() -> server.reports.isEmpty() ? null : server.reports.get(0));
		assertTrue(report, report.startsWith("ad_offer_download.jsp?imei=" + IMEI + "&packageName=com.example.game"));
		// processed and callback are fed by hand. An "ok:" result with the path opens the
		// installer on the same file again.
		android.processed(30000000, 30000000);
		android.callback("ok:" + installer.getData().getPath());
		assertEquals(installer.getData(), shadowOf(wall.get()).getNextStartedActivity().getData());

		// A missing apk makes the server answer 404, which shows as the toast "下载失败:404".
		android.clickOnAndroid("com.example.none", "", Util.server + "/m/none.apk", "无");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("下载失败:404", await(() -> ShadowToast.getTextOfLatestToast()));

		// A package that is already installed is not downloaded; the wall only toasts that it is
		// there.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.news";
		installed.versionName = "1.0";
		shadowOf(app.getPackageManager()).installPackage(installed);
		android.clickOnAndroid("com.example.news", "com.example.news.Home", Util.server + "/m/news.apk", "新闻");
		ShadowLooper.idleMainLooper();
		assertEquals("您手机上已经安装了新闻", ShadowToast.getTextOfLatestToast());

		// Links to the wall's own server stay in the WebView, while other urls are handed to
		// another activity as its data.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, Util.server + "/m/ad_list.jsp?page=2");
		client.shouldOverrideUrlLoading(web, "http://example.com/");
		ShadowLooper.idleMainLooper();
		assertEquals(Util.server + "/m/ad_list.jsp?page=2", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://example.com/", shadowOf(wall.get()).getNextStartedActivity().getDataString());
		wall.destroy();
		assertEquals("[open, close]", heard.toString());
	}

	@Test
	public void unzipKeepsEntriesInsideRootDir() throws Exception {
		// The zip holds a normal entry, an entry that climbs out with "../" and a folder with a
		// non-ASCII name.
		File zip = File.createTempFile("pack", ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] { "pack/a.txt", "../evil.txt", "图片/广告.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes());
		}
		out.close();
		// After extraction into Util.rootDir, the normal entry keeps its path and content and
		// nothing lands in rootDir's parent. The non-ASCII folder holds its one file under its
		// original name.
		Util.upZipFile(zip);
		assertEquals("pack/a.txt", new String(Files.readAllBytes(new File(Util.rootDir, "pack/a.txt").toPath())));
		assertFalse(new File(new File(Util.rootDir).getParentFile(), "evil.txt").exists());
		assertEquals("[广告.txt]", Arrays.toString(new File(Util.rootDir, "图片").list()));
	}
}
