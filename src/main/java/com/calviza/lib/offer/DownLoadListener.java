/*
 * Links the offer-wall page to APK downloads. Page script calls clickOnAndroid: an already
 * installed package just gets a toast, otherwise a confirmation dialog appears whose positive
 * button (this object) starts a DownloadThread. That thread reports through processed and
 * callback, which route UI work through the handler: 0 updates the progress bar, 1 closes it, 2
 * shows a toast. A finished download opens the system installer, saves the launch activity in
 * "moad" preferences and reports the install to the server.
 */
package com.calviza.lib.offer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calviza.lib.Util;
import com.calviza.lib.thread.DownloadCallBack;
import com.calviza.lib.thread.DownloadThread;
import com.calviza.lib.thread.HttpThread;

import java.io.File;
import java.util.ArrayList;

public class DownLoadListener extends DownloadCallBack implements
		OnClickListener {

	private String msgToServerUrl = Util.server + "/m/ad_offer_download.jsp";
	private Context context;
	/**
	 * Kept so the cancel button can stop the running download through isRunning.
	 */
	DownloadThread thread = null;
	private String apkurl;
	private String startActivity;
	private String packageName;
	private String title;

	public DownLoadListener(Context context) {
		this.context = context;
		// Built once and reused for every download; a ProgressDialog needs a context that can show
		// windows, such as an Activity.
		initPressDialog();
	}

	ProgressDialog mProgressDialog;

	public void initPressDialog() {
		mProgressDialog = new ProgressDialog(this.context);// 创建对象
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置样子
		mProgressDialog.setTitle("正在下载");
		mProgressDialog.setIcon(android.R.drawable.stat_sys_download);// 设置标题图标
		mProgressDialog.setIndeterminate(false);// 设置不明确

		mProgressDialog.setCancelable(false);// 不能取消

		mProgressDialog.setButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Resetting progress to 0 makes a later callback fail the progress == 100
						// check unless processed reports full progress again.
						if (thread != null) {
							thread.isRunning = false;
						}
						progress = 0;
						mProgressDialog.setProgress(progress);
						dialog.cancel();
					}
				});

	}

	/**
	 * These fields are read later by onClick and callback, so a second click before a download
	 * finishes replaces them.
	 */
	public void clickOnAndroid(String packageName,String startActivity, String apkurl, String title) {
		this.packageName = packageName;
		this.startActivity = startActivity;
		this.apkurl = apkurl;
		this.title = title;
		if(Util.hasInstalled(context,packageName)){
			Toast.makeText(context, "您手机上已经安装了"+title,
					Toast.LENGTH_SHORT).show();
		}else{
			showConfimDialog();
		}
	}

	public void showConfimDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this.context);
		ad.setTitle("提示");
		ad.setMessage("确定要下载安装" + title + "?");
		ad.setPositiveButton("是", this);

		ad.setNegativeButton("否", new OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}

	/**
	 * Each press starts a fresh DownloadThread and replaces the thread field.
	 */
	public void onClick(DialogInterface dialog, int i) {
		// 开始下载
		mProgressDialog.show();
		thread = new DownloadThread(this, apkurl);
		thread.start();
	}

	String toastMsg = "";
	int progress = 0;
	/**
	 * Bound to the thread that constructs this listener; AdOfferWebActivity creates it in onCreate
	 * on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					mProgressDialog.setProgress(progress);
					break;
				case 1:
					mProgressDialog.setProgress(0);
					mProgressDialog.cancel();
					break;
				case 2:
					Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Message 1 goes first so the progress dialog closes on both success and failure. Success
	 * needs the "ok:" prefix and progress at 100; anything else shows the raw result as a toast.
	 */
	public void callback(String result) {
		handler.sendEmptyMessage(1);
		if (result.startsWith("ok:") && progress == 100) {
			String zippath = result.substring(3);
			File file = new File(zippath);
			if (file.exists()) {
				SharedPreferences pref = context.getSharedPreferences("moad",
						Activity.MODE_PRIVATE);
				// The package and launch activity are stored only when the page supplied an
				// activity name; each putString is committed separately.
				if (startActivity != null && startActivity.length() > 0) {
					pref.edit().putString("packageName", packageName).commit();
					pref.edit().putString("mainActivity", startActivity)
							.commit();
					System.out.println("..........putString mainActivity:"
							+ packageName + "." + startActivity);
				}
				// The package-archive MIME type routes the file to the system installer, which
				// asks the user before installing.
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				context.startActivity(it);
			}
			
			// The report is sent even when the downloaded file is missing.
			SharedPreferences pref = context.getSharedPreferences("moad",
					Activity.MODE_PRIVATE);
			String marketID = pref.getString("marketID", "default");
			String appID = pref.getString("appID", "default");
			
			String appname = context.getPackageName();
			
			ArrayList<String> parameters = new ArrayList<String>();
			parameters.add("imei=" + Util.getIMEI(this.context).get("imei"));
			parameters.add("packageName=" + packageName);
			parameters.add("ctime=" + Util.getCurrentTime());
			parameters.add("marketID=" + marketID);
			parameters.add("appID=" + appID);
			parameters.add("appname=" + appname);
			// 向服务器发送统计
			new HttpThread(null, msgToServerUrl, parameters).start();
		} else {
			this.toastMsg = result;
			handler.sendEmptyMessage(2);
		}
	}

	public void processed(int max, int proc) {
		// The long product avoids int overflow past about 21 MB: proc 5,000,000 of max 20,000,000
		// gives 25. max must be non-zero, or the division throws.
		progress = (int) (proc * 100L / max);
		handler.sendEmptyMessage(0);

	}
}
