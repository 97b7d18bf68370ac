/*
 * Wires each theme button to start a prebuilt intent. showDetail builds a DetailActivity intent
 * carrying the theme number, and open attaches a click listener that starts it. The position and
 * month buttons open their own activities without a number.
 */
package com.calviza.yuncheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The theme menu of the chosen sign: each theme opens DetailActivity with its number in the
 * intent flags (money 1, emotion 2, health 3, study 4, career 6).
 */
public class SecondActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);

		showDetail(R.id.money, 1);
		showDetail(R.id.emotion, 2);
		showDetail(R.id.health, 3);
		showDetail(R.id.study, 4);
		showDetail(R.id.career, 6);
		open(R.id.position, new Intent(this, PositionActivity.class));
		open(R.id.month, new Intent(this, MonthActivity.class));
	}

	private void showDetail(int buttonId, int number) {
		Intent intent = new Intent(this, DetailActivity.class);
		// The number becomes the intent's entire flag set, replacing any other flags.
		intent.setFlags(number);
		open(buttonId, intent);
	}

	/**
	 * Each listener keeps the same Intent object, so repeated taps start identical intents.
	 */
	private void open(int buttonId, final Intent intent) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}
}
