/*
 * Gets the launcher activity's class from the package manager's launch Intent for the app package,
 * so the manifest decides which screen starts. It then builds that screen with Robolectric, prints
 * its title and the number of grid cells, and prints one numbered line per cell. Each line holds
 * the resource entry name of the cell's item, so the adapter's items must be Integer resource ids.
 */
package com.calviza.yuncheng;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, from the manifest's launcher activity, and prints what the
 * main screen shows. Not part of the test suite: README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage gives null when no launcher activity is declared, and the next
		// statement would then throw a NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calviza.yuncheng");
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		GridView grid = main.findViewById(R.id.gridview);
		System.out.println("== " + main.getTitle() + ": " + grid.getAdapter().getCount() + " signs ==");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The printed numbers start at 1, while adapter positions start at 0.
			System.out.println((i + 1) + ". " + main.getResources().getResourceEntryName(
					(Integer) grid.getAdapter().getItem(i)));
		}
	}
}
