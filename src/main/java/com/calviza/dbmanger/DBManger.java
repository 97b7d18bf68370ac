/*
 * Gives the app an SQLiteDatabase built from a bundled raw resource. openDatabase copies that
 * resource to the app's database path when no file is there yet, then opens the file and keeps the
 * handle that closeDatabase later closes. The copy runs only while the file is absent, so it
 * happens once, and openDatabase must come before closeDatabase has anything to close.
 */
package com.calviza.dbmanger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calviza.yuncheng.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the fortune database, copied on first use from res/raw into the app's database path.
 */
public class DBManger {
	public static final String DB_NAME = "yuncheng.db";
	private Context context;
	private SQLiteDatabase database;

	public DBManger(Context context) {
		this.context = context;
	}

	public SQLiteDatabase openDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			try {
				// A failed copy is only printed. The open below still runs on whatever file is at
				// the path, and creates an empty one if there is none.
				copyDatabase(dbFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		return database;
	}

	private void copyDatabase(File dbFile) throws IOException {
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getResources().openRawResource(R.raw.yuncheng);
		OutputStream out = new FileOutputStream(dbFile);
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		out.close();
		in.close();
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
