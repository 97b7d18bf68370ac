package com.datouniao.AdPublisher;

import android.content.Context;

/**
 * Stand-in for the Datouniao offer-wall SDK's AppConnect: one shared instance keeping a points
 * balance that starts at 0. Only a test's own call to credit adds points.
 */
public class AppConnect {
	private static AppConnect instance;
	private float amount;
	private int offersShown;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public static AppConnect getInstance(AppConfig config) {
		return getInstance(config.ctx);
	}

	public void GetAmount(GetAmountNotifier notifier) {
		notifier.GetAmountResponse("points", amount);
	}

	public void SpendAmount(int spend, SpendNotifier notifier) {
		if (amount < spend) {
			notifier.GetSpendResponseFailed("not enough points");
		} else {
			amount -= spend;
			notifier.GetSpendResponse("points", amount);
		}
	}

	/** The real SDK opens its offer wall; this one counts the calls. */
	public void ShowAdsOffers() {
		offersShown++;
	}

	public int offersShown() {
		return offersShown;
	}

	/** For tests only: adds points to the balance. */
	public void credit(float points) {
		amount += points;
	}

	@Override
	public void finalize() {
	}
}
