package com.datouniao.AdPublisher;

/** Stand-in for the Datouniao offer-wall SDK's balance callback. */
public interface GetAmountNotifier {
	void GetAmountResponse(String currency, float amount);

	void GetAmountResponseFailed(String error);
}
