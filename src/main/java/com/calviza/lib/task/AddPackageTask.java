/*
 * Runs when a package is installed. It takes the package name from the data uri and compares it
 * with the packageName and mainActivity held in the "moad" preferences. On a match it posts an
 * install report on a background thread, ignoring the answer, and launches that activity. The uri
 * is the only state and the only thing written to the parcel.
 */
package com.calviza.lib.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.lib.Util;
import com.calviza.lib.thread.HttpThread;

import java.util.ArrayList;

/**
 * On a package added: when it is the package the ad saved, reports the install and starts the
 * saved main activity.
 */
public class AddPackageTask implements ITask {
	private String uri;

	public AddPackageTask(String uri) {
		this.uri = uri;
	}

	@Override
	public void execute(Context context) {
		// "package:com.example.game" yields "com.example.game". With no colon, indexOf gives -1
		// and the whole uri is kept.
		String packageName = uri.substring(uri.indexOf(':') + 1);
		SharedPreferences preferences = context.getSharedPreferences("moad", Context.MODE_PRIVATE);
		String mainActivity = preferences.getString("mainActivity", null);
		// For any other package, or when nothing is saved, there is neither a report nor a launch.
		if (mainActivity == null || !packageName.equals(preferences.getString("packageName", null))) {
			return;
		}
		ArrayList<String> parameters = Util.adParameters(context);
		parameters.add("flag=install");
		parameters.add("packageName=" + packageName);
		parameters.add("ctime=" + Util.getCurrentTime());
		parameters.add("appname=" + context.getPackageName());
		new HttpThread(null, Util.addUrl, parameters).start();
		Util.startApp(context, packageName, mainActivity);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
	}

	public static final Parcelable.Creator<AddPackageTask> CREATOR = new Parcelable.Creator<AddPackageTask>() {
		public AddPackageTask createFromParcel(Parcel in) {
			return new AddPackageTask(in.readString());
		}

		public AddPackageTask[] newArray(int size) {
			return new AddPackageTask[size];
		}
	};
}
