/*
 * Shows one theme's text for the selected item from the year table, and sells access to the
 * matching advice screen for 80 credit points. The theme number arrives in the intent flags and
 * the item id in the shared Utils.item; each getter copies one column of that row into showtext.
 * The advice button checks the shared balance Utils.jifen. Below 80 it opens a dialog that leads
 * to the offer wall; otherwise it asks AppConnect to spend 80, lowers the local balance and opens
 * AdviceActivity with the same theme number. onResume refreshes Utils.jifen from the points SDK.
 */
package com.calviza.yuncheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.datouniao.AdPublisher.AppConnect;
import com.datouniao.AdPublisher.GetAmountNotifier;
import com.datouniao.AdPublisher.SpendNotifier;
import com.calviza.dbmanger.DBManger;
import com.calviza.utils.Utils;
import com.gfan.sdk.statitistics.GFAgent;

public class DetailActivity extends Activity implements GetAmountNotifier,
		SpendNotifier {

	AppConnect appConnectInstance;
	TextView showtext = null;
	ImageButton advice = null;
	int number;
	DBManger db;
	SQLiteDatabase sqldb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		appConnectInstance = AppConnect.getInstance(this);

		db = new DBManger(DetailActivity.this);
		sqldb = db.openDatabase();

		showtext = (TextView) findViewById(R.id.showtext);
		advice = (ImageButton) findViewById(R.id.advice);

		System.out.println(Utils.item + "id");
		Intent intent = getIntent();
		// 1 money, 2 emotion, 3 health, 4 student, 6 career; 5 and any other value leave showtext
		// unchanged.
		number = intent.getFlags();
		System.out.println(number);

		// Jump into the specific theme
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
		//click the advice button to the AdviceActivity.
		advice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A balance of exactly 80 is enough to continue; 79.5 opens the dialog instead.
				if (Utils.jifen < 80) {
					dialog();
				} else {
					// Consume credit points
					appConnectInstance.SpendAmount(80,
							new SpendNotifier() {

								@Override
								public void GetSpendResponseFailed(String arg0) {
								}

								@Override
								public void GetSpendResponse(String arg0,
										float arg1) {
								}
							});
					Utils.jifen -= 80;

					Intent intent = new Intent();
					// Passing the same number on keeps AdviceActivity on the theme shown here,
					// while Utils.item still holds the item id.
					intent.setFlags(number);
					intent.setClass(DetailActivity.this, AdviceActivity.class);
					DetailActivity.this.startActivity(intent);
				}
			}
		});

		// swap the button image while it is pressed
		advice.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					advice.setImageResource(R.drawable.wangyundown);
				} else {
					advice.setImageResource(R.drawable.wangyunup);
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// receives the tap after the image swap.
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_detail, menu);
		return true;
	}

	public void getMoneyText() {
		// For Utils.item 3 this builds "select * from year where id=3"; only the first row is
		// read, and its column is found by name.
		String sql = "select * from year where id=";
		String sqlstr = sql + Utils.item;
		Cursor c = sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		showtext.setText(c.getString(c.getColumnIndex("money")));
		c.close();

	}

	public void getEmotionText() {
		String sql = "select * from year where id=";
		String sqlstr = sql + Utils.item;
		Cursor c = sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		showtext.setText(c.getString(c.getColumnIndex("emotion")));
		c.close();
	}

	public void getHealthText() {
		String sql = "select * from year where id=";
		String sqlstr = sql + Utils.item;
		Cursor c = sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		showtext.setText(c.getString(c.getColumnIndex("health")));
		c.close();
	}

	public void getStudentText() {
		String sql = "select * from year where id=";
		String sqlstr = sql + Utils.item;
		Cursor c = sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		showtext.setText(c.getString(c.getColumnIndex("student")));
		c.close();
	}

	public void getCareerText() {
		String sql = "select * from year where id=";
		String sqlstr = sql + Utils.item;
		Cursor c = sqldb.rawQuery(sqlstr, null);
		c.moveToFirst();
		showtext.setText(c.getString(c.getColumnIndex("career")));
		c.close();
	}
	
	//when you have no points
	protected void dialog() {
		// Worked number: with a balance of 30 the message reports 50.0 still needed, because the
		// float is concatenated as is.
		float missing= 80-Utils.jifen;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("亲,查看旺运锦囊需要80Q币哦,您还差"+missing+",快去免费获取吧！");
		builder.setTitle("提示");
		builder.setPositiveButton("去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				appConnectInstance.ShowAdsOffers();
				// The detail screen is finished after the offer wall opens, so returning from the
				// wall does not come back here.
				DetailActivity.this.finish();
			}
		});
		builder.setNegativeButton("不去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate through the same DBManger.
		db.closeDatabase();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The activity-level notifier callbacks are empty; the work is done by the anonymous notifiers
	 * passed to SpendAmount and GetAmount.
	 */
	@Override
	public void GetSpendResponse(String arg0, float arg1) {
	}

	@Override
	public void GetSpendResponseFailed(String arg0) {
	}

	@Override
	public void GetAmountResponse(String arg0, float arg1) {
	}

	@Override
	public void GetAmountResponseFailed(String arg0) {
	}

	@Override
	protected void onResume() {
		GFAgent.onResume(this);
		if (appConnectInstance != null) {
			appConnectInstance.GetAmount(new GetAmountNotifier() {

				@Override
				public void GetAmountResponseFailed(String arg0) {
				}

				@Override
				public void GetAmountResponse(String arg0, float arg1) {
					// arg1 user own credit points.
					Utils.jifen = arg1;

				}
			});
		}
		super.onResume();
	}

}
