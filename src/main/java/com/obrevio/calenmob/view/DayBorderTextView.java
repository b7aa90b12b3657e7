/*
 * A TextView that sets its own width from the screen size and draws a one-pixel line along its top
 * edge.
 */
package com.obrevio.calenmob.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * One hour row of the day and week grids: as wide as the grid (the screen less the time column,
 * a tenth of the width, or of the height in landscape) with the hour line along its top.
 */
public class DayBorderTextView extends TextView {
	private Paint mPaint = new Paint();

	public DayBorderTextView(Context context, int width, int height, int isLand, int lineColor) {
		super(context);
		// In portrait it keeps 10/11 of the width, so 1100 px gives 1000; in landscape it
		// subtracts an eleventh of the height from the width.
		setWidth(isLand == 1 ? width - height / 11 : width * 10 / 11);
		mPaint.setColor(lineColor);
		mPaint.setStrokeWidth(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the text, so the line sits over it at y 0.
		canvas.drawLine(0, 0, getWidth(), 0, mPaint);
	}
}
