package com.obrevio.calenmob.utils;

import android.content.Context;

import com.obrevio.calenmobfree.R;

/**
 * Helpers of the event editor. The colour methods map between the colour stored in the provider
 * (R.array.*_rgb_befor) and the colour shown for it (R.array.*_rgb_after_nonallday), by index of
 * the two aligned arrays; a colour found in neither array is returned unchanged. The last
 * argument (0 for lists and widgets, 1 for agenda chips) selects no other palette.
 */
public class EditEventHelper {

	public static int getEventColor2Show(Context context, int color, int type) {
		return mapColor(context, R.array.event_rgb_befor, R.array.event_rgb_after_nonallday, color);
	}

	public static int getCalenColor2Show(Context context, int color, int type) {
		return mapColor(context, R.array.calen_rgb_befor, R.array.calen_rgb_after_nonallday, color);
	}

	public static int getCalenColor2Save(Context context, int color, int type) {
		return mapColor(context, R.array.calen_rgb_after_nonallday, R.array.calen_rgb_befor, color);
	}

	private static int mapColor(Context context, int fromId, int toId, int color) {
		int[] from = context.getResources().getIntArray(fromId);
		int[] to = context.getResources().getIntArray(toId);
		for (int i = 0; i < from.length && i < to.length; i++) {
			if (from[i] == color) {
				return to[i];
			}
		}
		return color;
	}
}
