/*
 * Shows twelve monthly texts for the selected item, one per TextView, read from the diffmonth row
 * whose dmid equals Utils.item. All the work happens once in onCreate: the views are bound, the
 * row is queried, and each month column is copied to its view. The cursor and the database are
 * then closed at once, so the open database handle does not outlive onCreate.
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

public class MonthActivity extends Activity {
	TextView one=null;
	TextView two=null;
	TextView three=null;
	TextView four=null;
	TextView five=null;
	TextView six=null;
	
	TextView seven=null;
	TextView eight=null;
	TextView nine=null;
	TextView ten=null;
	TextView eleven=null;
	TextView twelve=null;
	
	SQLiteDatabase sqldb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month);
		
		one=(TextView)findViewById(R.id.one);
		two=(TextView)findViewById(R.id.two);
		three=(TextView)findViewById(R.id.three);
		four=(TextView)findViewById(R.id.four);
		five=(TextView)findViewById(R.id.five);
		six=(TextView)findViewById(R.id.six);
		
		seven=(TextView)findViewById(R.id.seven);
		eight=(TextView)findViewById(R.id.eight);
		nine=(TextView)findViewById(R.id.night);
		ten=(TextView)findViewById(R.id.ten);
		eleven=(TextView)findViewById(R.id.eleven);
		twelve=(TextView)findViewById(R.id.twelve);
		String sql="select * from diffmonth where dmid=";
		// For Utils.item 5 this gives "select * from diffmonth where dmid=5"; only the first row
		// is read.
		String sqlstr=sql+Utils.item;
		DBManger db=new DBManger(MonthActivity.this);
		sqldb=db.openDatabase();
		
		Cursor c=sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		// Columns are looked up by name, so each string must match a diffmonth column exactly, as
		// spelled here.
		one.setText(c.getString(c.getColumnIndex("January")));
		two.setText(c.getString(c.getColumnIndex("February")));
		three.setText(c.getString(c.getColumnIndex("March")));
		four.setText(c.getString(c.getColumnIndex("April")));
		five.setText(c.getString(c.getColumnIndex("May")));
		six.setText(c.getString(c.getColumnIndex("June")));
		
		seven.setText(c.getString(c.getColumnIndex("July")));
		eight.setText(c.getString(c.getColumnIndex("Aguest")));
		nine.setText(c.getString(c.getColumnIndex("September")));
		ten.setText(c.getString(c.getColumnIndex("October")));
		eleven.setText(c.getString(c.getColumnIndex("November")));
		twelve.setText(c.getString(c.getColumnIndex("December")));
		c.close();
		// Closing here is possible because every value has already been copied into the views.
		sqldb.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_month, menu);
		return true;
	}

}
