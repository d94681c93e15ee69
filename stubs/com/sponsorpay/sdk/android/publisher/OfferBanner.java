// Stand-in for the SponsorPay SDK's banner: its view is a plain solid-colour placeholder.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class OfferBanner {

	public static final int WIDTH = 320;
	public static final int HEIGHT = 50;

	public View getBannerView(Activity activity) {
		View view = new View(activity);
		view.setBackgroundColor(Color.rgb(255, 140, 0));
		view.setLayoutParams(new ViewGroup.LayoutParams(WIDTH, HEIGHT));
		return view;
	}
}
