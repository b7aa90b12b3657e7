/*
 * A custom view that paints one month cell itself instead of using child views. setText and
 * setData store the day number, today flag and events, then rebuild the accessibility description
 * and invalidate. onDraw paints the selection background, the right and bottom grid lines, the
 * number, and as many event lines as the height allows, turning the last line into a "+N" count
 * when events are left over. The theme colours are read once, in the constructor.
 */
package com.obrevio.calenmob.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;

/**
 * One day cell of the month grid: the day number and, under it, one line per event of the day (a chip in the
 * event's colour and its title) as far as the cell has room, then "+N".
 */
public class MonthEventView extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mDay;
	private boolean mIsToday;
	private boolean mSelect;
	private int mTextColor;
	private int mLineColor;
	private int mTodayColor;
	private Typeface mTypeface = Typeface.DEFAULT;
	private ArrayList<DOEvent> mList;
	private float mDensity;

	public MonthEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		// Reads the app's default preferences file; theme value "1" means dark, and any other
		// value means light.
		boolean isDark = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS)
				.getString("preferences_default_theme", "0").equals("1");
		mTextColor = isDark ? context.getResources().getColor(R.color.main_text_color_dark) : Color.BLACK;
		mLineColor = context.getResources().getColor(isDark ? R.color.month_line_dark : R.color.month_line);
		mTodayColor = context.getResources().getColor(isDark ? R.color.nav_selected_tv_color : R.color.nav_tv_color);
	}

	/**
	 * The day of month shown; today's number is drawn in the highlight colour.
	 */
	public void setText(int dayOfMonth, int gridWidth, int rows, boolean isToday) {
		mDay = dayOfMonth;
		mIsToday = isToday;
		// The description is rebuilt and the view redrawn after every change, so screen readers
		// and the picture stay in step.
		describe();
	}

	public void setTypeface(Typeface typeface) {
		mTypeface = typeface;
		invalidate();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	/**
	 * The day's events (null for none).
	 */
	public void setData(ArrayList<DOEvent> list, int gridWidth, int rows) {
		mList = list;
		describe();
	}

	/**
	 * What the cell shows, as text for screen readers: the day number and the events' titles.
	 */
	private void describe() {
		String text = String.valueOf(mDay);
		if (mList != null) {
			for (DOEvent d : mList) {
				// Blank or missing titles are read as the no-title label, matching what onDraw
				// shows.
				text += ", " + (d.getTitle() == null || d.getTitle().equals("")
						? getContext().getString(R.string.no_title_label) : d.getTitle());
			}
		}
		setContentDescription(text);
		invalidate();
	}

	public void setSelect(boolean select) {
		mSelect = select;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (mSelect) {
			mPaint.setColor(getResources().getColor(R.color.month_select_bg));
			canvas.drawRect(0, 0, w, h, mPaint);
		}
		mPaint.setColor(mLineColor);
		// Only the bottom and right edges are drawn, so neighbouring cells share one line instead
		// of doubling it.
		canvas.drawLine(0, h - 1, w, h - 1, mPaint);
		canvas.drawLine(w - 1, 0, w - 1, h, mPaint);

		float numberSize = 12 * mDensity;
		mPaint.setTypeface(mTypeface);
		mPaint.setTextSize(numberSize);
		mPaint.setColor(mIsToday ? mTodayColor : mTextColor);
		// Putting the baseline at the text size keeps the number's top near the cell's top, 3 dp
		// in from the left.
		canvas.drawText(String.valueOf(mDay), 3 * mDensity, numberSize, mPaint);

		if (mList == null || mList.isEmpty()) {
			return;
		}
		float lineHeight = 10 * mDensity;
		// Counts the rows that fit under the number and a 2 dp gap; at density 1 a 64 px cell
		// gives (64 - 14) / 10 = 5 rows.
		int lines = (int) ((h - numberSize - 2 * mDensity) / lineHeight);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextSize(8 * mDensity);
		for (int i = 0; i < mList.size() && i < lines; i++) {
			float top = numberSize + 2 * mDensity + i * lineHeight;
			// When events outnumber rows, the last row counts every event not shown: 7 events in 5
			// rows draw four events, then "+3".
			if (i == lines - 1 && mList.size() > lines) {
				mPaint.setColor(Color.GRAY);
				canvas.drawText("+" + (mList.size() - i), 3 * mDensity, top + 8 * mDensity, mPaint);
				break;
			}
			DOEvent d = mList.get(i);
			// An event's own colour wins when it is set and non-zero; otherwise the calendar's
			// colour is used.
			int color = d.getEventColor() != null && d.getEventColor() != 0
					? EditEventHelper.getEventColor2Show(getContext(), d.getEventColor(), 0)
					: EditEventHelper.getCalenColor2Show(getContext(), d.getCalendar_color(), 0);
			mPaint.setColor(color);
			// The chip is 2 dp wide and 8 dp tall, starting 2 dp from the left.
			canvas.drawRect(2 * mDensity, top + mDensity, 4 * mDensity, top + 9 * mDensity, mPaint);
			String title = d.getTitle() == null || d.getTitle().equals("")
					? getContext().getString(R.string.no_title_label) : d.getTitle();
			// Ellipsizes with the 8 dp paint so the title fits from its 6 dp start to 1 dp short
			// of the right line.
			CharSequence text = TextUtils.ellipsize(title, new android.text.TextPaint(mPaint), w - 7 * mDensity, TextUtils.TruncateAt.END);
			mPaint.setColor(mTextColor);
			canvas.drawText(text, 0, text.length(), 6 * mDensity, top + 8 * mDensity, mPaint);
		}
	}
}
