// Stand-in for the SponsorPay SDK's publisher entry point, an ad and offer-wall service that no
// registry serves. It does no network work: coins are those credited through creditCoins, and
// every banner request is answered with a placeholder banner.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

import java.util.HashMap;
import java.util.Map;

public class SponsorPayPublisher {

	public static final String ACTION_OFFER_WALL = "com.sponsorpay.sdk.android.OFFER_WALL";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_SHOULD_STAY_OPEN = "shouldStayOpen";

	private static final Map<String, Double> earnedCoins = new HashMap<String, Double>();

	// Answers come later on the main thread, as a server's would.
	private static final Handler mainThread = new Handler(Looper.getMainLooper());

	public static Intent getIntentForOfferWallActivity(Context context, String userId,
			boolean shouldStayOpen, String appId) {
		return new Intent(ACTION_OFFER_WALL)
				.putExtra(EXTRA_USER_ID, userId)
				.putExtra(EXTRA_APP_ID, appId)
				.putExtra(EXTRA_SHOULD_STAY_OPEN, shouldStayOpen);
	}

	/** What the SDK's server would hold: coins the user earned since the last request. */
	public static synchronized void creditCoins(String userId, double coins) {
		earnedCoins.put(userId, earnedCoins.getOrDefault(userId, 0.0) + coins);
	}

	public static void requestNewCoins(Context context, String userId,
			final SPCurrencyServerListener listener, String transactionId, String securityToken,
			String appId) {
		final double delta;
		synchronized (SponsorPayPublisher.class) {
			Double coins = earnedCoins.remove(userId);
			delta = coins == null ? 0 : coins;
		}
		mainThread.post(new Runnable() {
			public void run() {
				listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(delta));
			}
		});
	}

	public static void requestOfferBanner(Context context, String userId,
			final SPOfferBannerListener listener, Object adShape, String currencyName,
			String appId) {
		mainThread.post(new Runnable() {
			public void run() {
				listener.onSPOfferBannerAvailable(new OfferBanner());
			}
		});
	}
}
