/*
 * Base class for the library tests. Once per class, it writes two ads, their 20000-byte apks and
 * two pictures taken from the app's drawables into a temp folder, then serves them on the port of
 * the moad.server system property. Before each test, it sets the device id, gives Util.rootDir a
 * fresh temp folder and clears the server's reports. await and runService bridge the library's
 * background threads and its service.
 */
package com.calviza.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import adserver.AdServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Starts the ad-server stand-in where moad.server points, with two ads, for the library's tests. */
public abstract class WithAdServer {
	static final String IMEI = "860000000000001";
	static AdServer server;
	static File folder;
	Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		folder = Files.createTempDirectory("adserver").toFile();
		// Each line follows the ad format "title|packageName|mainActivity|apkurl|imgurl" that the
		// library parses.
		Files.write(new File(folder, "ads.txt").toPath(), ("游戏|com.example.game|com.example.game.Main|game.apk|game.png\n"
				+ "新闻|com.example.news|com.example.news.Home|news.apk|news.png\n").getBytes("UTF-8"));
		for (String name : new String[] { "game", "news" }) {
			Files.write(new File(folder, name + ".apk").toPath(), new byte[20000]);
		}
		Files.copy(Paths.get("res/drawable/tiger.png"), new File(folder, "game.png").toPath());
		Files.copy(Paths.get("res/drawable/ox.png"), new File(folder, "news.png").toPath());
		// Only the port is taken from moad.server, and the server listens there.
		server = AdServer.start(URI.create(System.getProperty("moad.server")).getPort(), folder);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// rootDir ends in "/" because the tests build paths as rootDir plus a file name.
		Util.rootDir = Files.createTempDirectory("root").toString() + "/";
		server.reports.clear();
	}

	/** Idles the main looper until check answers something other than null or false, 10 s at most. */
	static <T> T await(Callable<T> check) throws Exception {
		// 200 rounds of 50 ms give the ten-second limit. The looper is idled before each check so
		// that work posted to the main thread runs.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			T value = check.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Runs AdService on the intent as Android hands it over, through a parcel. */
	static void runService(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Rebuilding the intent from the parcel sends each ITask through its writeToParcel and
		// CREATOR. The class loader lets the task classes be found when the extra is read.
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		delivered.setExtrasClassLoader(WithAdServer.class.getClassLoader());
		Robolectric.buildService(AdService.class, delivered).create().startCommand(0, 1);
	}
}
