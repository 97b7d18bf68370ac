/*
 * Carries an ad's apk url, title, package name and style through the parcel. On execute it
 * downloads the apk on a new thread and, if a file path comes back, opens the system installer on
 * that file from the given context.
 */
package com.calviza.lib.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.lib.Util;

import java.io.File;

/**
 * Downloads an ad's apk and opens the package installer on it.
 */
public class DownLoadTask implements ITask {
	private String apkurl, title, packageName, adStyle;

	public DownLoadTask(String apkurl, String title, String packageName, String adStyle) {
		this.apkurl = apkurl;
		this.title = title;
		this.packageName = packageName;
		this.adStyle = adStyle;
	}

	@Override
	public void execute(final Context context) {
		System.out.println("DownLoadTask " + adStyle + ": " + title + " " + apkurl);
		// Util.download blocks, so it runs off the caller's thread and execute returns at once. A
		// failed download gives a null path, and then nothing is started.
		new Thread() {
			@Override
			public void run() {
				String path = Util.download(apkurl);
				if (path != null) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.fromFile(new File(path)),
							"application/vnd.android.package-archive");
					// NEW_TASK is required because execute runs with a non-activity context such
					// as AdService.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			}
		}.start();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apkurl);
		dest.writeString(title);
		dest.writeString(packageName);
		dest.writeString(adStyle);
	}

	public static final Parcelable.Creator<DownLoadTask> CREATOR = new Parcelable.Creator<DownLoadTask>() {
		public DownLoadTask createFromParcel(Parcel in) {
			// The strings are read in the order writeToParcel wrote them. Changing one order
			// without the other would swap the fields.
			return new DownLoadTask(in.readString(), in.readString(), in.readString(), in.readString());
		}

		public DownLoadTask[] newArray(int size) {
			return new DownLoadTask[size];
		}
	};
}
