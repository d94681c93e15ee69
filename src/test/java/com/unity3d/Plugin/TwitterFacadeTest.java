/*
 * Checks TwitterFacade.composeTweet both ways. With an activity registered for ACTION_SEND of type
 * application/twitter, isTwitterAvialable is true and the tweet goes straight to that component.
 * Without one, a chooser titled "Choose one" wraps the tweet intent. Robolectric's package manager
 * starts with no such activity, so the second test needs no setup.
 */
package com.unity3d.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterFacadeTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void tweetGoesStraightToSendTweet() throws Exception {
		ComponentName sendTweet = new ComponentName("com.example.twitter", "com.example.twitter.SendTweet");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		// Implicit activity intents resolve only to filters with CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/twitter");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sendTweet);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sendTweet, filter);
		assertTrue(TwitterFacade.isTwitterAvialable(activity));

		TwitterFacade.composeTweet("hello", activity);

		Intent started = shadowOf(activity).getNextStartedActivity();
		// An explicit component is set, so no chooser is shown.
		assertEquals(sendTweet, started.getComponent());
		assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutSendTweetAChooserIsShown() {
		assertFalse(TwitterFacade.isTwitterAvialable(activity));

		TwitterFacade.composeTweet("hello", activity);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		assertEquals("Choose one", started.getStringExtra(Intent.EXTRA_TITLE));
		// The wrapped intent keeps the type and text the direct case sends.
		Intent tweet = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/twitter", tweet.getType());
		assertEquals("hello", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}
}
