/*
 * A Shape that paints a filled rounded rectangle of a fixed colour and corner radius over its
 * whole bounds.
 */
package com.obrevio.calenmob.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * Round-cornered rectangle filled with one colour, the background of an agenda chip.
 */
public class CycleShape extends Shape {
	private int mColor;
	private int mRadius;
	private RectF mRect = new RectF();

	public CycleShape(int color, int radius) {
		mColor = color;
		mRadius = radius;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// The caller's Paint is reset here on every draw, so this shape's own colour and style
		// override whatever it held.
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mColor);
		// getWidth and getHeight are the size from the shape's last resize, so the rectangle
		// always covers it.
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRect, mRadius, mRadius, paint);
	}
}
