/*
 * Shows a downloaded advertising image full-window and turns a tap on it into an app download.
 * onCreate reads the ad details from the starting intent's extras, loads the image file at
 * imgpath, shrinks it and sets it as the only view. A tap calls beginDownload, which reports the
 * click to the server, records the package in the "moad" preferences and hands a DownLoadTask to
 * AdService before closing. Every exit path, including a failed image load and the back key,
 * cancels the notification with id Util.notifyId.
 */
package com.calviza.lib;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calviza.lib.task.DownLoadTask;
import com.calviza.lib.thread.HttpThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AdImageDialog extends Activity {

	/**
	 * Filled only from the starting intent's extras; any key the extras lack leaves its field
	 * null.
	 */
	String apkurl, packageName, title, mainActivity, imgpath, infourl;
	NotificationManager notifyManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field so that the failed-load path, beginDownload and the back key can all
		// cancel the same notification.
		notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = getIntent();
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null) {
			apkurl = bundle.getString("apkurl");
			packageName = bundle.getString("packageName");
			title = bundle.getString("title");
			mainActivity = bundle.getString("mainActivity");
			imgpath = bundle.getString("imgpath");
		}
		// Must be requested before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenH = dm.heightPixels;
		int screenW = dm.widthPixels;
		Bitmap infoImage = null;
		InputStream fis = null;
		try {
			// Any exception while opening or decoding the file is swallowed and leaves infoImage
			// null, which is handled just below.
			fis = new FileInputStream(new File(imgpath));
			infoImage = Util.getBitMap(this, fis);
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Without an image there is nothing to show, so the notification is cleared and the
		// activity closes with no content view.
		if (infoImage == null) {
			if (notifyManager != null) {
				notifyManager.cancel(Util.notifyId);
			}
			finish();
		} else {
			// 如果图片的高或者宽大于屏幕,则进行缩放
			float hScale=1F;
			float wScale =1F;
			int imgH = infoImage.getHeight();
			int imgW = infoImage.getWidth();
			// Each factor is screen size over image size and is only set when the image is larger
			// on that axis. Example: a 1000x800 image on a 720x1280 screen gives wScale 0.72 and
			// hScale 1.
			if (screenH < imgH) {
				hScale = (float) screenH / imgH;
				System.out.println("hScale:" + hScale);
			}
			if (screenW < imgW) {
				wScale = (float) screenW / imgW;
				System.out.println("wScale:" + wScale);
			}
			System.out.println("screenH:" + screenH + ",screenW:" + screenW);
			// 设置为原来的80%
			Matrix matrix = new Matrix();
			matrix.postScale(0.8f, 0.8f);
			infoImage = Bitmap.createBitmap(infoImage, 0, 0, infoImage.getWidth(),infoImage.getHeight(), matrix, true);  
			System.out.println("imgH:" + imgH + ",imgW:" + imgW);
			System.out.println("imgH2:" + infoImage.getHeight() + ",imgW2:" + infoImage.getWidth());
			
			// This second pass applies factors taken from the original size to the already reduced
			// bitmap. Continuing the example: 1000x800 becomes 800x640 after the 80% pass, then
			// 576x640 after wScale 0.72.
			if (wScale !=1F|| hScale!=1F) {
				Matrix matrix2 = new Matrix();
				matrix2.postScale(wScale, hScale);
				System.out.println("wScale:" + wScale + ",hScale:" + hScale);
				// 得到新的图片
				infoImage = Bitmap.createBitmap(infoImage, 0, 0, infoImage.getWidth(),infoImage.getHeight(), matrix2, true);  
				System.out.println("imgH2:" + infoImage.getHeight() + ",imgW2:" + infoImage.getWidth());
			}
			RelativeLayout root = new RelativeLayout(this);
			// The root is sized to the final bitmap, so the window content matches the scaled
			// image.
			RelativeLayout.LayoutParams rootlp = new RelativeLayout.LayoutParams(infoImage.getWidth(), infoImage.getHeight());
			this.setContentView(root, rootlp);

			ImageView imageView = new ImageView(this);
			if (infoImage != null) {
				imageView.setBackgroundDrawable(new BitmapDrawable(infoImage));
			}
			RelativeLayout.LayoutParams weblp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			root.addView(imageView, weblp);
			// The whole image acts as the download button.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					beginDownload();
				}
			});
		}
	}

	private String addUrl = Util.addUrl;

	/**
	 * Cancels the notification, saves the ad's package details, sends a click report to
	 * Util.addUrl, asks AdService to download apkurl, then closes the activity.
	 */
	public void beginDownload() 
	{
		if (notifyManager != null) {
			notifyManager.cancel(Util.notifyId);
		}
		SharedPreferences preferences = getSharedPreferences("moad", MODE_PRIVATE);
		// Both values are saved only when mainActivity was supplied.
		if (mainActivity != null) {
			preferences.edit().putString("packageName", packageName).commit();
			preferences.edit().putString("mainActivity", mainActivity)
					.commit();
		}
		// Both IDs fall back to "default" when AdManager has never stored them.
		String marketID = preferences.getString("marketID", "default");
		String appID = preferences.getString("appID", "default");
		String appname = getPackageName();
		ArrayList<String> parameters = new ArrayList<String>();
		parameters.add("flag=onclick");
		parameters.add("imei="
				+ Util.getIMEI(this).get("imei"));
		parameters.add("packageName=" + packageName);
		parameters.add("ctime=" + Util.getCurrentTime());
		parameters.add("marketID=" + marketID);
		parameters.add("appID=" + appID);
		parameters.add("appname=" + appname);
		// A null callback means the server reply is ignored; the request runs on its own thread.
		new HttpThread(null, addUrl, parameters).start();
		Intent serviceIntent = new Intent(this, AdService.class);
		serviceIntent.putExtra("task", new DownLoadTask(apkurl,
				title, packageName, null));				
		startService(serviceIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
			// 取消通知栏消息
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (notifyManager != null) {
					notifyManager.cancel(Util.notifyId);
				}								
				System.out.println("onKeyDown........");
			}						
		return super.onKeyDown(keyCode, event);
	}
}
