/*
 * Converts an RGB colour to hue, saturation and brightness floats, using the maximum and minimum
 * of the three components.
 */
package com.obrevio.calenmob.utils;

import android.annotation.SuppressLint;

import java.util.Arrays;

@SuppressLint("Assert")
public class ColorUtil {
	/**
	 * Transform RGB components to HSB
	 *
	 * @param rgbR
	 *            0 - 255
	 * @param rgbG
	 *            0 - 255
	 * @param rgbB
	 *            0 - 255
	 * @return float[3] hue, saturation, brightness ,(0.0 - 360.0, 0.0 - 1.0, 0.0 - 1.0)
	 */
	public static float[] rgb2hsb(int rgbR, int rgbG, int rgbB) {
		// Assertions run only when they are enabled; otherwise out-of-range values pass through
		// unchecked.
		assert (rgbR >= 0 && rgbR <= 255);
		assert (rgbG >= 0 && rgbG <= 255);
		assert (rgbB >= 0 && rgbB <= 255);
		int temp[] = { rgbR, rgbG, rgbB };
		Arrays.sort(temp);
		int max = temp[temp.length - 1];
		int min = temp[0];
		float retr[] = new float[3];

		retr[2] = (float) max / 255.0f;
		if (max == 0) {
			retr[1] = 0.0f;
		} else {
			// e.g. (255, 128, 0): max 255 and min 0, so both saturation and brightness are 1.0.
			retr[1] = (float) (max - min) / (float) max;
		}
		if (max == min) {
			// grey: hue is undefined, use 0
			retr[0] = 0.0f;
		} else if (max == rgbR && rgbG >= rgbB) {
			retr[0] = (rgbG - rgbB) * 60.0f / (max - min) + 0.0f;
		} else if (max == rgbR && rgbG < rgbB) {
			// Adding 360 keeps the hue non-negative when blue exceeds green, e.g. (255, 0, 128)
			// gives (0 - 128) * 60 / 255 + 360, about 329.9.
			retr[0] = (rgbG - rgbB) * 60.0f / (max - min) + 360.0f;
		} else if (max == rgbG) {
			retr[0] = (rgbB - rgbR) * 60.0f / (max - min) + 120.0f;
		} else if (max == rgbB) {
			retr[0] = (rgbR - rgbG) * 60.0f / (max - min) + 240.0f;
		}
		return retr;
	}
}
