/*
 * Stores a list of integer ids in private SharedPreferences as one comma-terminated string, and
 * crops bitmaps to a circle on newer Android versions. addId appends to the stored string
 * directly. getIds and removeId parse the string into a list, and removeId writes the filtered
 * list back through idsToString. clearIds resets the string to empty. Every writer commits its
 * change synchronously before returning.
 */
package net.calravex.unitynotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class Utils {

	private final static String PREFS_KEY = "androidNotifications";
	private final static String IDS_KEY = "ids";
	
	private final static String IDS_SEPARATOR = ",";
	private final static String IDS_EMPTY = "";

	public static void addId (int id, Context context) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		String ids = prefs.getString(IDS_KEY,IDS_EMPTY);
		// Each id is followed by the separator, so adding 5 and then 12 to an empty list stores
		// "5,12,"; an id that is already present is appended again.
		ids += Integer.toString(id) + IDS_SEPARATOR;
		editor.putString(IDS_KEY,ids);
		editor.commit();
	}
	
	public static void removeId (int id, Context context) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// The parsed list is a mutable ArrayList, so elements can be removed from it before it is
		// written back.
		List<Integer> ids = stringToIds(prefs.getString(IDS_KEY,""));
		// Every occurrence of the id is removed, so duplicates are removed as well.
		ids.removeAll(Collections.singleton(id));
		editor.putString(IDS_KEY,idsToString(ids));
		editor.commit();
	}
	
	public static void clearIds (Context context) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(IDS_KEY, IDS_EMPTY);
		editor.commit();
	}
	
	/**
	 * Ids come back in the order they were added, duplicates included; an empty stored string
	 * gives an empty list.
	 */
	public static List<Integer> getIds (Context context) {
		SharedPreferences prefs = getPreferences(context);
		String idsString = prefs.getString(IDS_KEY, IDS_EMPTY);
		return stringToIds(idsString);
	}
	
	public static Bitmap postProcessBitmap(Bitmap src) {
		// Cropping applies only on Lollipop (API 21) and later; older versions get the source
		// bitmap back unchanged.
		boolean needsPostProcess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		return needsPostProcess ? getBitmapClippedCircle(src) : src;
	}
	
	public static SharedPreferences getPreferences (Context c) {
		return c.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * Produces the same comma-terminated form that addId builds, so [5, 12] becomes "5,12," and an
	 * empty list becomes "".
	 */
	private static String idsToString(List<Integer> ids) {
		StringBuilder str = new StringBuilder();
		for(int id : ids) {
			str.append(id).append(IDS_SEPARATOR);
		}
		return str.toString();
	}

	private static List<Integer> stringToIds (String str) {
		List<Integer> ints = new ArrayList<Integer>();
		// StringTokenizer skips empty tokens, so the trailing separator in "5,12," yields only 5
		// and 12; a non-numeric token makes parseInt throw NumberFormatException.
		StringTokenizer st = new StringTokenizer(str,IDS_SEPARATOR);
		while (st.hasMoreTokens()) {
			ints.add(Integer.parseInt(st.nextToken()));
		}
		return ints;
	}
	
	private static Bitmap getBitmapClippedCircle(Bitmap bitmap) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		// The output is a new ARGB_8888 bitmap of the same size, so pixels outside the circle stay
		// transparent.
		final Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Path path = new Path();
		// The division is done in int, so a 101x80 bitmap gets centre (50, 40) and radius 40.
		path.addCircle(width / 2, height / 2,
				Math.min(width, height) / 2,
				Path.Direction.CCW);
		final Canvas canvas = new Canvas(outputBitmap);
		// Clipping before the draw restricts the copied source pixels to the circle.
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return outputBitmap;
	}
	
}
