/*
 * Shows a grid of colours in a dialog and hands the chosen colour, with the calendar object from
 * the arguments, back to the host activity through Fragment2ActivityInterface. onAttach must run
 * before onCreateDialog, because it reads the "color" and "doc" arguments and loads the colour
 * array that the grid's click handler indexes.
 */
package com.obrevio.calenmob.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.adapter.CalenColorAdapter;
import com.obrevio.calenmob.impl.Fragment2ActivityInterface;
import com.obrevio.calenmobfree.R;

@SuppressLint("ValidFragment")
public class CalenColorPickerDialog extends DialogFragment {
	private Activity mActivity;
    private int mColor;
    private Fragment2ActivityInterface mFragment2ActivityInterface;

    private DOCalendar mDoCalendar;
    public CalenColorPickerDialog(){

    }

    private int[] mColorArray;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Fragment2ActivityInterface; otherwise this cast throws
        // ClassCastException at attach time.
        mFragment2ActivityInterface = (Fragment2ActivityInterface) activity;
        mActivity=activity;
        mColor=getArguments().getInt("color");
        mDoCalendar=(DOCalendar) getArguments().getSerializable("doc");
        // A grid position maps straight into this array, so tapping item 3 sends mColorArray[3] as
        // the new colour.
        mColorArray=mActivity.getResources().getIntArray(R.array.calen_rgb_after_nonallday);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built on the attached activity, and the inflated grid becomes its whole
        // content at setContentView.
        final Dialog mDialog=new Dialog(mActivity);
        mDialog.setTitle(mActivity.getString(R.string.calen_color_label));
        View view = View.inflate(mActivity, R.layout.calendar_color_choicer, null);
        GridView colors_gridView = (GridView) view.findViewById(R.id.colors_gridView);
        CalenColorAdapter chooseColorsAdapter=new CalenColorAdapter(mActivity, mColor);
        colors_gridView.setAdapter(chooseColorsAdapter);
        colors_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (mDialog != null && mDialog.isShowing()) {
                    // The dialog closes before the activity callback runs.
                    mDialog.dismiss();
                }
                mFragment2ActivityInterface.changeColor(mDoCalendar,mColorArray[position]);
            }
        });
        mDialog.setContentView(view);
        return mDialog;
    }
}
