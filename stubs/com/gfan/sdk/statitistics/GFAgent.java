package com.gfan.sdk.statitistics;

import android.content.Context;

/** Stand-in for the GFan statistics SDK: records nothing. */
public class GFAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
