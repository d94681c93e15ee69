package com.unity3d.Plugin;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the outcome of a store purchase, as RouterActivity receives it, to the Unity object
 * "AndroidMarket".
 */
public class AndroidMarketFacade
{
	static final String GameObject = "AndroidMarket";

	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/**
	 * Sends OnActivityResult with a JSON object, for example
	 * {"requestCode":1001,"resultCode":-1,"responseCode":0,"purchaseData":"...","signature":"..."}.
	 * data is null on a cancel, and then only the two codes are sent.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		JSONObject result = new JSONObject();
		try {
			result.put("requestCode", requestCode);
			result.put("resultCode", resultCode);
			if (data != null) {
				result.put("responseCode", data.getIntExtra(RESPONSE_CODE, 0));
				result.put("purchaseData", data.getStringExtra(PURCHASE_DATA));
				result.put("signature", data.getStringExtra(DATA_SIGNATURE));
			}
		} catch (JSONException e) {
			Log.e("AndroidMarketFacade", "result not sent", e);
			return;
		}
		UnityPlayer.UnitySendMessage(GameObject, "OnActivityResult", result.toString());
	}

	public static void handleBillingException(Exception e) {
		Log.e("AndroidMarketFacade", "billing error", e);
		String message = e.getMessage();
		UnityPlayer.UnitySendMessage(GameObject, "OnBillingError", message != null ? message : e.toString());
	}
}
