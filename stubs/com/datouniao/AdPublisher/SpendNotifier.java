package com.datouniao.AdPublisher;

/** Stand-in for the Datouniao offer-wall SDK's spend callback. */
public interface SpendNotifier {
	void GetSpendResponse(String currency, float amount);

	void GetSpendResponseFailed(String error);
}
