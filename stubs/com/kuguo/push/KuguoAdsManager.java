package com.kuguo.push;

import android.content.Context;

/** Stand-in for the Kuguo push SDK: receives no push messages. */
public class KuguoAdsManager {
	private static KuguoAdsManager instance = new KuguoAdsManager();

	public static KuguoAdsManager getInstance() {
		return instance;
	}

	public void receivePushMessage(Context context, boolean debug) {
	}
}
