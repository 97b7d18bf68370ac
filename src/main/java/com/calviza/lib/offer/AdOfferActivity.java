/*
 * Shows the offer list as one ListView that fills the screen. It tells the optional
 * AdManager.listener when the screen opens and when it closes.
 */
package com.calviza.lib.offer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.calviza.lib.AdManager;

/**
 * The offer wall as a list of OfferListAdapter's rows.
 */
public class AdOfferActivity extends Activity {

	ListView lv = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AdManager.listener!=null)AdManager.listener.onOpen();
		lv = new ListView(this);
		lv.setAdapter(new OfferListAdapter(this));
		setContentView(lv);
	}

	@Override
	protected void onDestroy() {
		// onClose runs before the superclass teardown.
		if(AdManager.listener!=null)AdManager.listener.onClose();
		super.onDestroy();
	}
}
