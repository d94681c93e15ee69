// Stand-in for the SponsorPay SDK's banner callbacks.
package com.sponsorpay.sdk.android.publisher;

public interface SPOfferBannerListener {
	void onSPOfferBannerAvailable(OfferBanner banner);
	void onSPOfferBannerNotAvailable(OfferBannerRequest request);
	void onSPOfferBannerRequestError(OfferBannerRequest request);
}
