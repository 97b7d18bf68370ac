/*
 * Starts one background request for the banner list, guarded by the shared Util.isDownloading flag
 * so that repeat calls return at once. Its callback downloads each listed picture and caches it
 * with the apk url, picture url and title.
 */
package com.calviza.lib;

import android.content.Context;

import com.calviza.lib.thread.CallBackable;
import com.calviza.lib.thread.HttpThread;

/**
 * Fetches the banner list once until AdManager.release(), and caches each banner's picture. The
 * server answers one banner a line, "title|packageName|mainActivity|apkurl|imgurl".
 */
public class AdBannerDownLoad {

	public void start(Context context) {
		if (Util.isDownloading) {
			return;
		}
		Util.isDownloading = true;
		new HttpThread(new CallBackable() {
			@Override
			public void callback(String result) {
				for (String line : result.split("\n")) {
					String[] ad = line.trim().split("\\|");
					// Blank lines and failure answers such as "f:404" have fewer than five fields
					// and are skipped.
					if (ad.length < 5) {
						continue;
					}
					String imgFilePath = Util.download(ad[4]);
					if (imgFilePath != null) {
						Util.addImgCache(imgFilePath, ad[3], ad[4], ad[0]);
					}
				}
			}
		}, Util.checkBannerUrl, Util.adParameters(context)).start();
	}
}
