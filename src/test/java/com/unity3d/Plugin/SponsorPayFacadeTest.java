/*
 * Checks SponsorPayFacade against the SponsorPayPublisher classes here, which do no network work
 * and post their answers to the main looper. Tests run that looper with idle() before checking, so
 * an answer arrives only at that point. The cases cover the offer wall's request code and extras,
 * coin delivery to Unity, and the banner's placement, its single copy and its hiding, also when it
 * arrives after HideBanner.
 */
package com.unity3d.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SponsorPayFacadeTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * Coins are sent to Unity through the SponsorPay method named OnCoins.
	 */
	private final SponsorPayFacade facade = SponsorPayFacade.Create(activity, "app-1", "token", "OnCoins");

	@Test
	public void offerWallIsStartedForResult255() {
		facade.ShowOfferWall("user-1");

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(255, started.requestCode);
		assertEquals("user-1", started.intent.getStringExtra(SponsorPayPublisher.EXTRA_USER_ID));
		assertEquals("app-1", started.intent.getStringExtra(SponsorPayPublisher.EXTRA_APP_ID));
	}

	@Test
	public void coinsGoToUnityUnlessTheTokenIsEmpty() {
		// creditCoins holds 12 for user-1 until requestNewCoins removes them.
		SponsorPayPublisher.creditCoins("user-1", 12);
		// Had this empty-token call asked for coins, the 12 would be gone and the later call would
		// send 0.0 instead of 12.0.
		SponsorPayFacade.Create(activity, "app-1", "", "OnCoins").RequestMoney("user-1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty());

		facade.RequestMoney("user-1");
		shadowOf(Looper.getMainLooper()).idle();
		// A double 12 is formatted as "12.0".
		assertEquals("SponsorPay.OnCoins(12.0)", ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
	}

	@Test
	public void bannerIsShownAtTheBottomCentreAndHidden() {
		facade.ShowBanner("user-1");
		// Shown twice before the answers arrive, yet the overlay must end with one banner.
		facade.ShowBanner("user-1");
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The overlay holding the banner is taken to be the content view's last child.
		RelativeLayout overlay = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
		assertEquals(1, overlay.getChildCount());
		View banner = overlay.getChildAt(0);
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);

		facade.HideBanner();
		assertEquals(0, overlay.getChildCount());
		// bannerView is read directly, as the test shares the facade's package.
		assertNull(facade.bannerView);

		// A banner that arrives after HideBanner stays hidden.
		facade.ShowBanner("user-1");
		facade.HideBanner();
		// Only now is the banner answer posted by ShowBanner delivered, after HideBanner has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, overlay.getChildCount());
	}
}
