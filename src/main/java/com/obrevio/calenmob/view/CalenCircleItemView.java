/*
 * A fixed 40 dp view that draws one filled, anti-aliased circle of the colour it was built with.
 */
package com.obrevio.calenmob.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One swatch of the calendar colour picker: a filled circle of the colour.
 */
public class CalenCircleItemView extends View {
	private Paint mPaint = new Paint();
	private int mSize;

	public CalenCircleItemView(Context context, int color) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setColor(color);
		mSize = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs, so the swatch is always 40 dp square (80 px at
		// density 2).
		setMeasuredDimension(mSize, mSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Uses the smaller side as the diameter so the circle stays round and inside the view if
		// layout gives it a non-square size.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
	}
}
