/*
 * A fixed 16 dp view that draws one anti-aliased filled dot in the given colour.
 */
package com.obrevio.calenmob.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A calendar's colour as a small dot, 16 dp square, shown beside the calendar's name.
 */
public class EventIconView extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSize;

	public EventIconView(Context context, int color, boolean flag) {
		super(context);
		mPaint.setColor(color);
		mSize = (int) (16 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mSize, mSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The dot is centred with a radius of 0.35 of the side, which leaves a margin; at density
		// 2 the 32 px view gets an 11.2 px radius.
		canvas.drawCircle(mSize / 2f, mSize / 2f, mSize * 0.35f, mPaint);
	}
}
