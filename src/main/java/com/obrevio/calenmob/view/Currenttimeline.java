/*
 * Draws a filled dot touching the view's left edge and a horizontal line through the dot's centre,
 * both in one colour.
 */
package com.obrevio.calenmob.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The "now" marker of the day and week grids: a dot and a line lineWidth px long, drawn at the
 * top of the view so that the view's Y is the current time.
 */
public class Currenttimeline extends View {
	private Paint mPaint = new Paint();
	private int mLineWidth;
	private int mRadius;

	public Currenttimeline(Context context, int lineWidth, int radius, int strokeWidth, int color) {
		super(context);
		mLineWidth = lineWidth;
		mRadius = radius;
		mPaint.setAntiAlias(true);
		mPaint.setColor(color);
		mPaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centring at (radius, radius) puts the dot flush against the top-left corner.
		canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
		// The line runs at y = radius, through the dot's centre, from x 0 to lineWidth; the stroke
		// width only affects this line, since the circle is filled.
		canvas.drawLine(0, mRadius, mLineWidth, mRadius, mPaint);
	}
}
