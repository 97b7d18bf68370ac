/*
 * Shows one advice text for the selected item and theme, read from the suggest table of the
 * database that DBManger opens. onCreate reads the theme number from the launching intent's flags
 * field and calls one getter per theme. Each getter queries the row whose sid equals Utils.item
 * and copies one column into the TextView. The database stays open for the activity's life and is
 * closed in onDestroy.
 */
package com.calviza.yuncheng;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import com.calviza.dbmanger.DBManger;
import com.calviza.utils.Utils;

public class AdviceActivity extends Activity {

	TextView advice=null;
	int number;
	DBManger db;
	SQLiteDatabase sqldb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		
		advice=(TextView)findViewById(R.id.adivice);
		Intent intent=getIntent();
		// The flags field carries a theme number, not intent flags: 1 money, 2 emotion, 3 health,
		// 4 student, 6 career; 5 and any other value leave the text empty.
		number=intent.getFlags();
		
		db=new DBManger(AdviceActivity.this);
		sqldb=db.openDatabase();
		System.out.println(number+"sssssss");
		switch (number) {
		case 1:
			getMoneyText();
			break;
		case 2:
			getEmotionText();
			break;
		case 3:
			getHealthText();
			break;
		case 4:
			getStudentText();
			break;
		case 5:
			
			break;
		case 6:
			getCareerText();
			break;
		default:
			break;
		}
	}
	public void getMoneyText(){
				// Utils.item is appended as the row id, so item 3 gives "select * from suggest
				// where sid=3"; only the first row of the result is read, and its column is found
				// by name.
				String sql="select * from suggest where sid=";
				final String sqlstr=sql+Utils.item;
				Cursor c=sqldb.rawQuery(sqlstr, null);
				System.out.println(sqlstr);
				c.moveToFirst();
				advice.setText(c.getString(c.getColumnIndex("smoney")));
				c.close();
				
	}
	public void getEmotionText(){
		 String sql="select * from suggest where sid=";
		final String sqlstr=sql+Utils.item;
		Cursor c=sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		advice.setText(c.getString(c.getColumnIndex("semotoion")));
		c.close();
	}
	public void getHealthText(){
		String sql="select * from suggest where sid=";
		final String sqlstr=sql+Utils.item;
		Cursor c=sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		advice.setText(c.getString(c.getColumnIndex("shealth")));
		c.close();
	}
	public void getStudentText(){
		String sql="select * from suggest where sid=";
		final String sqlstr=sql+Utils.item;
		Cursor c=sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		advice.setText(c.getString(c.getColumnIndex("sstudent")));
		c.close();
	}
	public void getCareerText(){
		String sql="select * from suggest where sid=";
		String sqlstr=sql+Utils.item;
		Cursor c=sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		advice.setText(c.getString(c.getColumnIndex("scareer")));
		c.close();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_advice, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the database opened in onCreate through the same DBManger before the activity
		// is torn down.
		db.closeDatabase();
	
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
