/*
 * Color picker dialog for an event: a grid of colors from a resource array, with the first cell
 * replaced by the display color of the event's calendar. onAttach reads the current color and the
 * DOCalendar from the arguments and builds mColorArray. onCreateDialog shows the array in a grid.
 * A tap dismisses the dialog and passes the calendar and the tapped color to the host activity's
 * changeColor.
 */
package com.obrevio.calenmob.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.adapter.EventColorAdapter;
import com.obrevio.calenmob.impl.Fragment2ActivityInterface;
import com.obrevio.calenmobfree.R;

/**
 * 事件的颜色的选择
 */
@SuppressLint("ValidFragment")
public class EventColorPickerDialog extends DialogFragment {
	private boolean mIsDark;
	private Fragment2ActivityInterface mFragment2ActivityInterface;

	private Activity mActivity;
	private int []mColorArray;
	private int mColor;
	private DOCalendar mDoCalendar;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mFragment2ActivityInterface = (Fragment2ActivityInterface) activity;
		mActivity = activity;
		String packageName = activity.getPackageName();
		SharedPreferences sp = activity.getSharedPreferences(packageName + "_preferences", Context.MODE_MULTI_PROCESS);
		mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
		mColor = getArguments().getInt("color");
		mDoCalendar = (DOCalendar) getArguments().getSerializable("doc");
		mColorArray = mActivity.getResources().getIntArray(R.array.event_rgb_after_nonallday);
		int[] calenColorbefor = mActivity.getResources().getIntArray(R.array.calen_rgb_befor);
		int[] calenColorafter = mActivity.getResources().getIntArray(R.array.calen_rgb_after_nonallday);
		// 查找日历颜色对应的显示颜色，作为第一个可选颜色
		int caleni;
		// Linear search with an empty body: caleni stops at the first entry equal to the calendar
		// color, or at the array length if none matches.
		for (caleni = 0; caleni < calenColorbefor.length && calenColorbefor[caleni] != mDoCalendar.getCalendar_color(); caleni++);
		// With no match the raw calendar color is used; otherwise the color at the same index in
		// the display table is used. Example: a match at index 4 puts calenColorafter[4] in slot
		// 0.
		if(caleni >= calenColorbefor.length){
			mColorArray[0] = mDoCalendar.getCalendar_color();
		}
		else{
			mColorArray[0] = calenColorafter[caleni];
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog mDialog;
		// The dark theme setting picks the Holo dialog style; otherwise the default dialog theme
		// is used.
		if (mIsDark) {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Dialog);
		} else {
			mDialog = new Dialog(mActivity);
		}
		mDialog.setTitle(mActivity.getString(R.string.event_color_label));

		View view = View.inflate(mActivity, R.layout.calendar_color_choicer, null);

		GridView colors_gridView = (GridView) view.findViewById(R.id.colors_gridView);
		EventColorAdapter chooseColorsAdapter = new EventColorAdapter(mActivity, mColor, mColorArray);
		colors_gridView.setAdapter(chooseColorsAdapter);
		// The listener holds the dialog so a tap can close it.
		colors_gridView.setOnItemClickListener(new TempOnItemClickListener(mDialog));

		mDialog.setContentView(view);

		return mDialog;
	}

	private class TempOnItemClickListener implements AdapterView.OnItemClickListener {

		private Dialog mDialog;

		public TempOnItemClickListener(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			if(mDialog != null){
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
			// 回调 Activity 中的处理
			mFragment2ActivityInterface.changeColor(mDoCalendar,mColorArray[position]);
		}
	}

}
