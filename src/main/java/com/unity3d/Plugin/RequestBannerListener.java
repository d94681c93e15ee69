/*
 * Handles the result of an offer banner request for a SponsorPayFacade. An available banner is
 * stored on the facade, and if it is present the facade is asked to display it. The unavailable
 * and error outcomes are only logged.
 */
package com.unity3d.Plugin;

import android.util.Log;

import com.sponsorpay.sdk.android.publisher.OfferBanner;
import com.sponsorpay.sdk.android.publisher.OfferBannerRequest;
import com.sponsorpay.sdk.android.publisher.SPOfferBannerListener;

class RequestBannerListener implements SPOfferBannerListener {

    SponsorPayFacade facade;
    
    public RequestBannerListener(SponsorPayFacade f) {
        facade = f;
    }

    // -------------------------------------------------
    // SPOfferBannerListener interface implementation
    // -------------------------------------------------
    
	public void onSPOfferBannerAvailable(final OfferBanner banner) {
        Log.d("SPOfferBanner","onOfferBannerAvailable called");

        // Stored even when null, and showBannerUiThread checks for that.
        facade.banner = banner;
        if (banner != null) {
            // showBannerUiThread also checks isShouldShowBanner, so a HideBanner issued before the
            // banner arrived keeps it hidden.
            facade.showBannerUiThread();
        }
    }

	public void onSPOfferBannerNotAvailable(final OfferBannerRequest request) {
        Log.d("SPOfferBanner","onOfferBannerNotAvailable called");
    }

	public void onSPOfferBannerRequestError(OfferBannerRequest request)
	{
        Log.d("SPOfferBanner","onOfferBannerRequestError called. HTTP status code="
               + request.getHttpStatusCode());
    }

} // end RequestBannerListener
