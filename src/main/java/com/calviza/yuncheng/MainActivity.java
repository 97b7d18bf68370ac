/*
 * Starts the app by setting up the AppConnect points SDK and the push and statistics helpers, then
 * shows a grid of items sized to the screen. Tapping a cell stores its 1-based number in the
 * shared Utils.item and opens SecondActivity with the 0-based position in the intent flags. The
 * shared balance Utils.jifen is filled from the points SDK on create and again on every resume.
 * AppConnect is finalized when this activity is destroyed.
 */
package com.calviza.yuncheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.datouniao.AdPublisher.AppConfig;
import com.datouniao.AdPublisher.AppConnect;
import com.datouniao.AdPublisher.GetAmountNotifier;
import com.datouniao.AdPublisher.SpendNotifier;
import com.calviza.lib.AdManager;
import com.calviza.utils.Utils;
import com.gfan.sdk.statitistics.GFAgent;
import com.kuguo.push.KuguoAdsManager;

public class MainActivity extends Activity implements GetAmountNotifier,
		SpendNotifier {

	Context context;
	AppConfig config;
	AppConnect appConnectInstance;
	/**
	 * These are defaults only; onCreate always overwrites both before the adapter is built.
	 */
	int height=72,width=72;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gridview);
		appConnectInstance = AppConnect.getInstance(this);
		// This balance request goes to the instance from getInstance(this) and is sent before
		// init() replaces the field with one built from AppConfig.
		appConnectInstance.GetAmount(new GetAmountNotifier() {

			@Override
			public void GetAmountResponseFailed(String arg0) {
			}

			@Override
			public void GetAmountResponse(String arg0, float arg1) {
				// arg1 is own accumulated points
				Utils.jifen = arg1;

			}
		});

		init();

		AdManager.init(this, "YOUR_CHANNEL_ID");

		AdManager.receivePush(this);
		//接受推送消息
		KuguoAdsManager.getInstance().receivePushMessage(this,true);
		
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		
		System.out.println(dm.widthPixels+"sss"+dm.heightPixels);
		
		// pick the grid item size from the screen width
		if(dm.widthPixels<=320){
			height=92;
			width=92;
		}else{
			height=153;
			width=153;
		}
		GridView g = (GridView) findViewById(R.id.gridview);
		g.setAdapter(new ImageAdapter(this,height,width));

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Two numberings leave here: position 0 becomes Utils.item 1 for database ids,
				// while the flags keep the raw position 0.
				Utils.item = position + 1;
				Intent intent = new Intent();
				intent.setFlags(position);
				intent.setClass(MainActivity.this, SecondActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Datouniao's advertising system initialization
	 */
	public AppConnect init() {
		config = new AppConfig();
		config.setAppID("YOUR_APP_ID");
		config.setSecretKey("YOUR_SECRET_KEY");
		config.setCtx(this);
		appConnectInstance = AppConnect.getInstance(config);
		return appConnectInstance;
	}

	@Override
	public void GetSpendResponse(String arg0, float arg1) {
	}

	@Override
	public void GetSpendResponseFailed(String arg0) {

	}

	@Override
	public void GetAmountResponse(String arg0, float arg1) {
		Utils.jifen = arg1;

	}

	@Override
	public void GetAmountResponseFailed(String arg0) {

	}

	@Override
	protected void onResume() {
		/**
		 * Refresh the credit points after returning to the current activity
		 */
		GFAgent.onResume(this);
		if (appConnectInstance != null) {

			// Runs on every resume, including the first one after onCreate, so the balance is
			// requested twice at startup.
			appConnectInstance.GetAmount(new GetAmountNotifier() {

				@Override
				public void GetAmountResponseFailed(String arg0) {

				}

				@Override
				public void GetAmountResponse(String arg0, float arg1) {
					// arg1 用户拥有积分
					Utils.jifen = arg1;

				}
			});
		}

		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (appConnectInstance != null) {
			appConnectInstance.finalize();
		}
		super.onDestroy();
	}
	
	
	
}
