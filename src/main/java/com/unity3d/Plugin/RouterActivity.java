/*
 * Runs a billing IntentSender for result from a dedicated activity, so its outcome reaches
 * AndroidMarketFacade. start() packs the sender and request code as extras and launches this
 * activity with REQUEST_CODE. onCreate fires the sender. onActivityResult hands the result to the
 * facade, passes the result code back to the starting activity and finishes.
 */
package com.unity3d.Plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

public class RouterActivity extends Activity 
{
	private static final int REQUEST_CODE = 10007;

	private final static String REQUEST_CODE_KEY = "requestCode";

	private final static String INTENT_SENDER_KEY = "intentSender";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("RouterActivity: ", "starting router activity");

		Intent startMarketIntent = getIntent();

		Bundle extras = startMarketIntent.getExtras ();

		IntentSender intentSender = (IntentSender) extras.get(INTENT_SENDER_KEY);
		// Defaults to 0 when the extra is absent.
		int requestCode = extras.getInt(REQUEST_CODE_KEY);

		try {
			Log.d("RouterActivity: ", "starting real activity");
			// The request code passed here comes back unchanged in onActivityResult.
			this.startIntentSenderForResult(intentSender, requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// On a launch failure the facade is told, and the activity closes without setting a
			// result.
			AndroidMarketFacade.handleBillingException(e);
			Log.w("RouterActivity: ", "error starting real activity");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		AndroidMarketFacade.handleActivityResult(requestCode, resultCode, data);

		Log.d("RouterActivity:", "got activity result. Result code - " + resultCode);
		// Passes the result code back to the activity that called start(), under REQUEST_CODE.
		this.setResult(resultCode);
		finish();
	}

	public static void start(Activity activity, IntentSender intentSender, int requestCode) {
		Intent intent = new Intent(activity, RouterActivity.class);
		intent.putExtra(INTENT_SENDER_KEY, intentSender);
		intent.putExtra(REQUEST_CODE_KEY, requestCode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
