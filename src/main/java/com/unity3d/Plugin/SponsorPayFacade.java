/*
 * Wraps the offer SDK for a Unity scene. Create stores the activity, app id, security token and
 * the name of the Unity method that receives coin updates. Each public call posts its work to the
 * UI thread. That work opens the offer wall, requests the coin delta and sends it to the
 * "SponsorPay" object, or requests, shows and hides a banner. The banner path runs through three
 * steps: ShowBanner sets the show flag and requests a banner, RequestBannerListener stores the
 * banner and calls showBannerUiThread, and that method places the banner view at the bottom centre
 * of an overlay layout. The overlay is added once on top of the activity content. HideBanner
 * clears the flag and removes the view.
 */
package com.unity3d.Plugin;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sponsorpay.sdk.android.publisher.OfferBanner;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.unity3d.player.UnityPlayer;

public class SponsorPayFacade
{
	String appId;
	String securityToken;
	/**
	 * Name of the method on the Unity "SponsorPay" object that receives coin deltas.
	 */
	String coinsRequestHandler;

	static final String PREFS_NAME = "sponsorPayPrefs";

	static final String USER_ID_OPTION = "uid";

	Activity currentActivity;
	protected RelativeLayout relativeLayout;
	/**
	 * Passed as the currency argument of the banner request, and it stays null here.
	 */
	String currency = null;
	protected boolean isShouldShowBanner = false;
	protected int bannerHeight = 70;
	protected OfferBanner banner;
	protected View bannerView;
	
	public static SponsorPayFacade Create(Activity currentActivity, String appId, String securityToken, String coinsRequestHandler) {
		SponsorPayFacade result = new SponsorPayFacade();

		result.currentActivity = currentActivity;
		
		result.appId = appId;
		result.securityToken = securityToken;
		result.coinsRequestHandler = coinsRequestHandler;
		
		return result;
	}

	public void ShowOfferWall(final String userId) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("SponsorPayFacade", "ShowOfferWall: " + 
						"userId" +appId + ", userId = " + userId);

				// The offer wall is opened for result with request code 255.
				currentActivity.startActivityForResult(
						SponsorPayPublisher.getIntentForOfferWallActivity (
								SponsorPayFacade.this.currentActivity.getApplicationContext(),
								userId,
								false,
						appId),
						255);											

			}
		});
	}

	public void RequestMoney(final String userId) {
		// An empty token skips the coin request entirely, and nothing is sent to Unity.
		if(!this.securityToken.equals("")) {
			currentActivity.runOnUiThread(new Runnable() {
				public void run() 
				{
					SPCurrencyServerListener requestListener = new SPCurrencyServerListener() 
					{

						public void onSPCurrencyServerError (CurrencyServerAbstractResponse error) {
							Log.e("SponsorPayFacade", error.getErrorMessage());
						}

						public void onSPCurrencyDeltaReceived (CurrencyServerDeltaOfCoinsResponse newCoins) {
							// The delta is sent as Double.toString text, so 5 coins arrive as
							// "5.0".
							UnityPlayer.UnitySendMessage("SponsorPay", coinsRequestHandler, Double.toString(newCoins.getDeltaOfCoins()));	
						}
					};
					
					SponsorPayPublisher.requestNewCoins (SponsorPayFacade.this.currentActivity.getApplicationContext(),
							userId, requestListener, null, securityToken, appId);
				}
			});
		}
	}

	public void RequestBanner(final String userId)
	{
	    currentActivity.runOnUiThread(new Runnable() {
	        public void run()
	        {
	            RequestBannerListener requestBannerListener =
	                    new RequestBannerListener(SponsorPayFacade.this);

	            SponsorPayPublisher.requestOfferBanner (currentActivity.getApplicationContext(),
	                    userId, requestBannerListener, null, currency,
	                    appId);
	        }
	    });
	}
	
    public void ShowBanner(String userId) {
    	Log.d("SPOfferBanner","ShowBanner");
        // The flag is set before the request so the listener's show call finds it true.
        isShouldShowBanner = true;
        RequestBanner(userId);
    }

    public void HideBanner() {
    	Log.d("SPOfferBanner","HideBanner");
        // Clearing the flag also stops a banner that arrives later from being shown.
        isShouldShowBanner = false;
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                hideBannerUiThread();
            }
        });
    }

    protected void showBannerUiThread()
    {
        // Removes any current banner first, so repeated shows replace the view instead of stacking
        // views.
        hideBannerUiThread();
        if(banner != null && isShouldShowBanner)
        {
        	Log.d("SPOfferBanner","ShowBannerUiThread");
            createRelativeLayout();
    		bannerView = banner.getBannerView(currentActivity);    	
            // The size the SDK gave the banner view is kept, and only the placement rules change.
            int w = bannerView.getLayoutParams().width;
            int h = bannerView.getLayoutParams().height;
            RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(w, h);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerView.setLayoutParams(layoutParams);                        
            relativeLayout.addView(bannerView);
        }
    }

    protected void createRelativeLayout()
    {        
    	// Created once and added over the activity's content view, filling it. Later banners reuse
    	// it.
    	if(relativeLayout == null)
    	{
    		relativeLayout = new RelativeLayout(currentActivity);
            LinearLayout.LayoutParams layoutParams=
            		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            				LinearLayout.LayoutParams.FILL_PARENT);
            relativeLayout.setLayoutParams(layoutParams);
 
            ViewGroup vg =  (ViewGroup)(currentActivity.findViewById(android.R.id.content)); 
            vg.addView (relativeLayout); 
    	}
    }
    protected void hideBannerUiThread()
    {
    	Log.d("SPOfferBanner","HideBannerUiThread");
        // relativeLayout is never null here, because showBannerUiThread creates it before setting
        // bannerView.
        if(bannerView != null)
        {
            relativeLayout.removeView(bannerView);
            bannerView = null;
        }
    }
}
