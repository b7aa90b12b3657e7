package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrevio.calenmobfree.R;

/** A swatch for each colour of the array given, the one equal to the current colour marked. */
public class EventColorAdapter extends BaseAdapter {
	private Activity mActivity;
	private int mColor;
	private int[] mColorArray;

	public EventColorAdapter(Activity activity, int color, int[] colors) {
		mActivity = activity;
		mColor = color;
		mColorArray = colors;
	}

	@Override
	public int getCount() {
		return mColorArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mColorArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mActivity).inflate(R.layout.event_color_item, parent, false);
		view.findViewById(R.id.event_color_swatch).setBackgroundColor(mColorArray[position]);
		view.findViewById(R.id.event_color_checked).setVisibility(mColor == mColorArray[position] ? View.VISIBLE : View.GONE);
		return view;
	}
}
