/*
 * One banner: its APK and image URLs, title, image path and bitmap.
 */
package com.calviza.lib.bean;

import android.graphics.Bitmap;

public class Banner {
	public String apkUrl;
	public String imageUrl;
	public String title;
	public String imgFilePath;
	
	public Bitmap bitmap;
}
