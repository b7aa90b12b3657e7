/*
 * A fixed-size square view filled with one colour, 24 dp on each side whatever the parent asks.
 */
package com.obrevio.calenmob.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Swatch of the colour chosen for a new calendar, shown in the "choose colour" row.
 */
public class CalenAdditionItemView extends View {
	private Paint mPaint = new Paint();
	private int mSize;

	public CalenAdditionItemView(Context context, int color) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setColor(color);
		// Converts 24 dp to pixels, truncated toward zero; at density 2 this is 48 px.
		mSize = (int) (24 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mSize, mSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fills the whole view, so the square matches whatever size layout gave it.
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
	}
}
