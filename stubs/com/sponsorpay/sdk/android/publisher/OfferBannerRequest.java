// Stand-in for the SponsorPay SDK's banner request.
package com.sponsorpay.sdk.android.publisher;

public class OfferBannerRequest {

	private final int httpStatusCode;

	public OfferBannerRequest(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}
