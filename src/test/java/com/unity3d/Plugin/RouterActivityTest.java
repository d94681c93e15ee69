/*
 * Runs RouterActivity under Robolectric between a plain Activity as the game and a PendingIntent's
 * IntentSender as the store. startRouter checks that RouterActivity.start launches the router for
 * result with request code 10007 and hands back its intent. A RouterActivity built from that
 * intent must send the store request with the game's code 1001. Results, cancels and launch
 * failures reach Unity through AndroidMarket messages read from the log, and the router finishes
 * in each case.
 */
package com.unity3d.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

	private final Activity game = Robolectric.setupActivity(Activity.class);

	/**
	 * Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
	 */
	private final IntentSender store = PendingIntent.getActivity(game, 0, new Intent("store.BUY"),
			PendingIntent.FLAG_IMMUTABLE).getIntentSender();

	private Intent startRouter() {
		RouterActivity.start(game, store, 1001);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(10007, started.requestCode);
		return started.intent;
	}

	@Test
	public void purchaseResultReachesTheGameThroughTheFacade() {
		RouterActivity router = Robolectric.buildActivity(RouterActivity.class, startRouter()).setup().get();

		// The router must pass on the very sender it was given.
		assertSame(store, shadowOf(router).getLastIntentSenderRequest().intentSender);
		ShadowActivity.IntentForResult launched = shadowOf(router).getNextStartedActivityForResult();
		assertEquals("store.BUY", launched.intent.getAction());
		assertEquals(1001, launched.requestCode);

		// No RESPONSE_CODE extra, so responseCode falls back to 0; with no signature,
		// JSONObject.put of null leaves that key out of the expected JSON.
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\"}");
		shadowOf(router).receiveResult(launched.intent, Activity.RESULT_OK, data);

		assertEquals("AndroidMarket.OnActivityResult({\"requestCode\":1001,\"resultCode\":-1,"
				+ "\"responseCode\":0,\"purchaseData\":\"{\\\"orderId\\\":\\\"1\\\"}\"})",
				ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
		assertTrue(router.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(router).getResultCode());
	}

	@Test
	public void cancelWithoutDataFinishesWithItsCode() {
		RouterActivity router = Robolectric.buildActivity(RouterActivity.class, startRouter()).setup().get();

		Intent launched = shadowOf(router).getNextStartedActivityForResult().intent;
		// Null data means only requestCode and resultCode are sent.
		shadowOf(router).receiveResult(launched, Activity.RESULT_CANCELED, null);

		assertEquals("AndroidMarket.OnActivityResult({\"requestCode\":1001,\"resultCode\":0})",
				ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
		assertTrue(router.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(router).getResultCode());
	}

	@Test
	public void launchFailureGoesToTheFacadeAndFinishes() {
		ActivityController<RouterActivity> controller = Robolectric.buildActivity(RouterActivity.class, startRouter());
		// Set before setup, so the router's launch of the store sender throws.
		shadowOf(controller.get()).setThrowIntentSenderException(true);

		RouterActivity router = controller.setup().get();

		assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg.startsWith("AndroidMarket.OnBillingError("));
		assertTrue(router.isFinishing());
	}
}
