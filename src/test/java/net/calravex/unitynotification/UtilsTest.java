/*
 * Checks the id list Utils keeps for a context, and postProcessBitmap's crop of an icon to a
 * circle.
 */
package net.calravex.unitynotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void idsAreAddedRemovedAndCleared() {
		Utils.addId(15, context);
		Utils.addId(5, context);
		Utils.addId(7, context);
		Utils.addId(5, context);
		// Ids keep the order they were added, duplicates included.
		assertEquals(Arrays.asList(15, 5, 7, 5), Utils.getIds(context));

		// Every 5 goes, and the 5 that ends 15 stays.
		Utils.removeId(5, context);
		assertEquals(Arrays.asList(15, 7), Utils.getIds(context));

		Utils.clearIds(context);
		assertEquals(Collections.emptyList(), Utils.getIds(context));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void iconIsClippedToTheCentredCircle() {
		// 101 by 80: the circle's diameter is the shorter side, 80, centred near (50, 40).
		Bitmap src = Bitmap.createBitmap(101, 80, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);

		Bitmap round = Utils.postProcessBitmap(src);

		assertNotSame(src, round);
		assertEquals(Color.RED, round.getPixel(50, 40));
		// (50, 2) is 38 from the centre, inside the radius of 40, and (5, 40) is 45 away, outside
		// it.
		assertEquals(Color.RED, round.getPixel(50, 2));
		assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, round.getPixel(100, 79));
		assertEquals(Color.TRANSPARENT, round.getPixel(5, 40));
		// The source stays untouched; the result is a new bitmap.
		assertEquals(Color.RED, src.getPixel(0, 0));
	}
}
