// Stand-in for the SponsorPay SDK's virtual currency server answer.
package com.sponsorpay.sdk.android.publisher.currency;

public abstract class CurrencyServerAbstractResponse {

	protected String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}
}
