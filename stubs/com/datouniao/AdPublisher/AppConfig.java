package com.datouniao.AdPublisher;

import android.content.Context;

/** Stand-in for the Datouniao offer-wall SDK's AppConfig: holds what the app sets. */
public class AppConfig {
	String appID, secretKey;
	Context ctx;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
