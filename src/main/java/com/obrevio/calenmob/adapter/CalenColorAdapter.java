/*
 * Grid adapter that shows one circular swatch per colour in a palette and marks with a check image
 * the swatch equal to the selected colour given at construction. The palette defaults to the
 * calen_rgb_after_nonallday resource array and can be replaced through the three-argument
 * constructor.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrevio.calenmob.view.CalenCircleItemView;
import com.obrevio.calenmobfree.R;

public class CalenColorAdapter extends BaseAdapter{
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	private int[] mColorArray;
	private int mColor;
	
	
	
	public CalenColorAdapter(Activity activity, int color) {
		mActivity = activity;
		mColor = color;
		mColorArray = mActivity.getResources().getIntArray(R.array.calen_rgb_after_nonallday);
		mLayoutInflater = LayoutInflater.from(activity);
	}

	/** The same grid over another palette (the event colours). */
	public CalenColorAdapter(Activity activity, int color, int[] colors) {
		// The default palette is loaded first and then overwritten by the array passed in.
		this(activity, color);
		mColorArray = colors;
	}

	@Override
	public int getCount() {
		return mColorArray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the colour value itself, boxed as an Integer.
		return mColorArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = new ViewHolder();
		View view = mLayoutInflater.inflate(R.layout.calendar_color_dialog_item,
				null);
		viewHolder.calendarColorLayout =   (LinearLayout) view
				.findViewById(R.id.calendarColorLayout);
		viewHolder.color_checked =   (ImageView)view.findViewById(R.id.color_checked);
		// Each call inflates a fresh row and adds a new circle view for this position's colour.
		CalenCircleItemView colorView = new CalenCircleItemView(mActivity,mColorArray[position]);
		viewHolder.calendarColorLayout.addView(colorView);
		// Exact integer comparison, so a selected colour that is not in the palette leaves every
		// swatch unchecked.
		if(mColor == mColorArray[position]){
			viewHolder.color_checked.setVisibility(View.VISIBLE);
		}else{
			viewHolder.color_checked.setVisibility(View.GONE);
		}
		return view;
	}
	
	
	private class ViewHolder {
		public LinearLayout calendarColorLayout;
		private ImageView color_checked;
	}

}
