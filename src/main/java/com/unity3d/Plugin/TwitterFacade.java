/*
 * Shares a text message through an ACTION_SEND intent with the "application/twitter" type. When an
 * installed activity whose class name ends in ".SendTweet" matches, the intent is sent straight to
 * it. Otherwise the user chooses an app from a chooser. The two-argument check both answers
 * availability and points the intent at that activity.
 */
package com.unity3d.Plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class TwitterFacade
{
	public static void composeTweet(final String message, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
		public void run() {
			Intent tweetIntent = new Intent(Intent.ACTION_SEND);
			tweetIntent.setType("application/twitter");
			tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
			// The check runs before the choice is made and may set the intent's target class, so
			// the direct path opens that activity.
			activity.startActivity (isTwitterAvialable (activity, tweetIntent) ? tweetIntent : Intent.createChooser (tweetIntent,  "Choose one"));
		}
		});

	}

	/**
	 * Builds its own intent, so the class it may set is discarded and only the yes or no answer is
	 * kept.
	 */
	public static boolean isTwitterAvialable(final Activity activity) {
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.setType("application/twitter");
		return isTwitterAvialable(activity, tweetIntent);
	}

	// Points tweetIntent at the ".SendTweet" activity when there is one.
	static boolean isTwitterAvialable(final Activity activity, final Intent tweetIntent) {
    boolean available = false;

    final PackageManager pm = activity.getPackageManager();
    final List<ResolveInfo> activities = pm.queryIntentActivities(tweetIntent,
                                                               PackageManager.MATCH_DEFAULT_ONLY);
    // The first matching activity wins, and the loop stops there.
    for (final ResolveInfo ri : activities) {
        if (ri.activityInfo.name.endsWith(".SendTweet")) {
            tweetIntent.setClassName(ri.activityInfo.packageName,
                                 ri.activityInfo.name);
            available = true;
            break;
        }
    }
    
    return available;
  }
}
