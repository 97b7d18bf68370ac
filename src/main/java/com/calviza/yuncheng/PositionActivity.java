/*
 * Shows the position text of the selected item, read when the activity is created from the year
 * row whose id equals Utils.item.
 */
package com.calviza.yuncheng;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.calviza.dbmanger.DBManger;
import com.calviza.utils.Utils;

public class PositionActivity extends Activity {

	TextView showtext=null;
	 SQLiteDatabase sqldb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position);
		 DBManger db=new DBManger(PositionActivity.this);
		 sqldb=db.openDatabase();
		
		showtext=(TextView)findViewById(R.id.showtext);
		getDirectionText();
	}

	public void getDirectionText(){
		String sql="select * from year where id=";
		String sqlstr=sql+Utils.item;
		// For Utils.item 2 this gives "select * from year where id=2"; the position column of the
		// first row is shown.
		Cursor c=sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		showtext.setText(c.getString(c.getColumnIndex("position")));
		c.close();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_position, menu);
		return true;
	}
	@Override
	protected void onStop() {
		// The activity is finished as it stops, so it is not shown again after the database below
		// is closed.
		finish();
		sqldb.close();
		super.onStop();
	}

	
}
