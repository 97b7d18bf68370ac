/*
 * Static entry point of the ad library: stores the market and app IDs, opens the offer wall,
 * queries and spends points, and schedules the push alarm. IDs are cached in static fields and
 * mirrored into the private "moad" preferences, which AdImageDialog and the getters read back.
 * Point calls send a GET with the device IMEI on an HttpThread and report the result through the
 * caller's listener. receivePush schedules the daily-gated repeating alarm that AdReceiver turns
 * into AlarmMessageTask runs, then refreshes the stored IDs.
 */
package com.calviza.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calviza.lib.offer.AdOfferActivity;
import com.calviza.lib.offer.AdOfferListener;
import com.calviza.lib.offer.AdOfferPointListener;
import com.calviza.lib.offer.AdOfferWebActivity;
import com.calviza.lib.thread.CallBackable;
import com.calviza.lib.thread.HttpThread;

public class AdManager {
	public static AdOfferListener listener;
	/**
	 * Response codes passed to AdOfferPointListener.onResponse.
	 */
	public static final int MOLIB_SUCCESS = 0, MOLIB_ERROR = 1,
			MOLIB_ERROR_NO_ENOUGH = 2;
	/**
	 * Static caches shared across calls; the getters fill them from preferences when empty.
	 */
	private static String marketID, appID;
	public static boolean debug =false;
	
	/**
	 * 提供apikey初始化
	 * 
	 * @param context
	 * @param sappID
	 */
	public static void init(Context context, String sappID) {
		// A missing package info only skips the meta-data lookup; the explicit appID is still
		// applied.
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		appID = sappID;
		if (applicationInfo != null
				&& applicationInfo.metaData != null) {
			marketID = applicationInfo.metaData.getString("marketID");
			// A non-empty sappID argument wins over the manifest meta-data value.
			if (appID == null||appID.length()<=0) {
				appID = applicationInfo.metaData.getString("appID");
			}
		} 
		SharedPreferences preferences = context.getSharedPreferences(
				"moad", Context.MODE_PRIVATE);		
		// Only non-empty values are written, so an earlier stored ID is never overwritten with an
		// empty one.
		if (marketID != null && marketID.length() > 0) {
			preferences.edit().putString("marketID", marketID).commit();
		}
		if (appID != null && appID.length() > 0) {
			preferences.edit().putString("appID", appID).commit();
		}				
	}

	public static String getAppID(Context context) {
		// When nothing was set in this process, the stored value is used, or "default" if none was
		// ever stored.
		if (appID == null || appID.length() <= 0) {
			appID = context.getSharedPreferences(
					"moad", Context.MODE_PRIVATE).getString("appID", "default");
		}
		return appID;
	}

	public static String getMarketID(Context context) {
		if (marketID == null || marketID.length() <= 0) {
			marketID = context.getSharedPreferences(
					"moad", Context.MODE_PRIVATE).getString("marketID", "default");
		}
		return marketID;
	}

	/**
	 * Resets the banner cache and rotation index that AdView reads, and clears the download flag.
	 */
	public static void release() {
		Util.imageCache.clear();
		Util.imageCachePoint = 0;
		Util.isDownloading = false;
	}

	/**
	 * 设置积分墙listener
	 * 
	 * @param slistener
	 */
	public static void setOfferListener(AdOfferListener slistener) {
		listener = slistener;
	}

	/**
	 * 显示积分墙数据
	 * 
	 * @param context
	 * @param type
	 *            1表示打开AdOfferActivity，否则打开AdOfferWebActivity
	 */
	public static void showOfferList(Context context, int type) {
		Intent intent = null;
		// Type 1 opens AdOfferActivity; any other value opens AdOfferWebActivity.
		if (type == 1) {
			intent = new Intent(context, AdOfferActivity.class);
		} else {
			intent = new Intent(context, AdOfferWebActivity.class);
		}
		context.startActivity(intent);
	}

	/**
	 * 查询当前点数
	 * 
	 * @param context
	 * @param listener
	 */
	public static void getPoint(Context context,
			final AdOfferPointListener listener) {
		String url = Util.getPointUrl + "?imei="
				+ Util.getIMEI(context).get("imei");
		new HttpThread(new CallBackable() {
			@Override
			public void callback(String result) {
				int responseCode = MOLIB_SUCCESS, point = 0;
				// A reply starting with "f:" is an error with point 0; any other reply is parsed
				// as the point count.
				if (result.startsWith("f:")) {
					responseCode = MOLIB_ERROR;
				} else {
					point = Integer.parseInt(result);
				}
				listener.onResponse(responseCode, point);
			}
		}, url).start();
	}

	/**
	 * payPoint扣除点数
	 * 
	 * @param context
	 * @param point
	 * @param listener
	 */
	public static void payPoint(Context context, int point,
			final AdOfferPointListener listener) {
		String url = Util.payPointUrl + "?imei="
				+ Util.getIMEI(context).get("imei") + "&point="
				+ point;

		new HttpThread(new CallBackable() {
			@Override
			public void callback(String result) {
				System.out.println(result);
				int responseCode = MOLIB_SUCCESS, point = 0;
				if (result.startsWith("f:")) {
					responseCode = MOLIB_ERROR;
				} else {
					point = Integer.parseInt(result);
					// A negative balance returned by the server is reported as
					// MOLIB_ERROR_NO_ENOUGH together with that negative value.
					if (point < 0) {
						responseCode = MOLIB_ERROR_NO_ENOUGH;
					}
				}
				listener.onResponse(responseCode, point);
			}
		}, url).start();
	}

	/**
	 * Sets the global debug flag before the normal push setup.
	 */
	public static void receivePush(Context context,boolean debug) {	
		AdManager.debug=debug;
		System.out.println("debug:"+AdManager.debug);
		receivePush(context);
	}
	
	public static void receivePush(Context context) {	
		// The alarm is scheduled first, then the manifest IDs are copied into preferences.
		startAlarm(context);
		setInfo(context);
	}
	
	public static void startAlarm(Context context) {
		startAlarm(context, Util.nextTime());
	}

	public static void startAlarm(Context context, long nextTime) {
		SharedPreferences preferences = context.getSharedPreferences(
				"moad", Context.MODE_PRIVATE);
		String updateDate = preferences.getString("updateDate", null);
		String cday=Util.getCurrentDay();
		System.out.println(updateDate+","+cday);
		// The alarm is set at most once per calendar day: the current day is compared with
		// "updateDate", which is written after scheduling.
		if(!cday.equals(updateDate)){ 		
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AdReceiver.class);
		intent.setAction("com.mo.lib.ALARM_MESSAGE");
		// Request code 0 with the same action and receiver yields the same PendingIntent, so
		// rescheduling replaces the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);			
		// First fires nextTime milliseconds from now, then repeats every Util.loopTime
		// milliseconds, waking the device.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ nextTime, Util.loopTime, sender);
		System.out.println("AlarmManager set ok,nextTime:" + nextTime
				+ ",loopTime:" + Util.loopTime);
		preferences.edit().putString("updateDate",cday).commit();
		}		
	}
	
	/**
	 * Like init without an explicit appID, except that the market ID stays in a local variable and
	 * appID is read from meta-data only when it is null, not when it is empty.
	 */
	public static void setInfo(Context context){
		ApplicationInfo applicationInfo = null;
		String marketID = null;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if (applicationInfo != null
				&& applicationInfo.metaData != null) {
			marketID = applicationInfo.metaData.getString("marketID");
			if (appID == null) {
				appID = applicationInfo.metaData.getString("appID");
			}
		}

		SharedPreferences preferences = context.getSharedPreferences(
				"moad", Context.MODE_PRIVATE);
		if (marketID != null && marketID.length() > 0) {
			preferences.edit().putString("marketID", marketID).commit();
		}
		if (appID != null && appID.length() > 0) {
			preferences.edit().putString("appID", appID).commit();
		}
	}
}
