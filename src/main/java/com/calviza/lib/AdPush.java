/*
 * Thin instance wrapper that schedules the push alarm through AdManager, optionally with a custom
 * first delay.
 */
package com.calviza.lib;

import android.content.Context;

public class AdPush {
	public AdPush(){		
	}
	public void receiveAd(Context context){
		AdManager.startAlarm(context);
	}
	public void receiveAd(Context context,long nextTime){
		AdManager.startAlarm(context,nextTime);
	}
}
