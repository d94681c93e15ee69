// Stand-in for the SponsorPay SDK's virtual currency callbacks.
package com.sponsorpay.sdk.android.publisher.currency;

public interface SPCurrencyServerListener {
	void onSPCurrencyServerError(CurrencyServerAbstractResponse error);
	void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response);
}
