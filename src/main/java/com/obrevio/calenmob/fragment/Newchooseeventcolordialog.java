/*
 * Shows a grid of swatches and marks the one matching the colour argument. Two resource arrays are
 * indexed by the same slot: event_rgb_befor holds the values to store and
 * event_rgb_after_nonallday the values to display, so they must have the same length. A tap
 * dismisses the dialog and sends the stored value of the tapped slot to the host activity.
 */
package com.obrevio.calenmob.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.adapter.EventColorAdapter;
import com.obrevio.calenmob.impl.IEditEevntColor;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmobfree.R;

/**
 * The event colour picker of the editor. Slot 0 is the calendar's own colour, the others the
 * colours of R.array.event_rgb_befor, each shown in its display colour; the pick goes back as the
 * colour to store (the calendar's colour for slot 0).
 */
public class Newchooseeventcolordialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final DOCalendar doc = (DOCalendar) getArguments().getSerializable("doc");
		int color = getArguments().getInt("color");
		final int[] colorBefor = getResources().getIntArray(R.array.event_rgb_befor);
		final int[] colorShow = getResources().getIntArray(R.array.event_rgb_after_nonallday);
		// Slot 0 displays the calendar's own colour in its display form instead of the array's
		// entry.
		colorShow[0] = EditEventHelper.getCalenColor2Show(getActivity(), doc.getCalendar_color(), 0);
		// Starts at slot 0 and moves to any slot whose stored colour equals the argument. A colour
		// equal to the calendar's own stays on slot 0 even if it also appears in the array, and
		// with duplicates the last match wins.
		int current = colorShow[0];
		for (int i = 1; i < colorBefor.length; i++) {
			if (colorBefor[i] == color && color != doc.getCalendar_color()) {
				current = colorShow[i];
			}
		}
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(R.string.event_color_label);
		View view = View.inflate(getActivity(), R.layout.calendar_color_choicer, null);
		GridView colors_gridView = (GridView) view.findViewById(R.id.colors_gridView);
		colors_gridView.setAdapter(new EventColorAdapter(getActivity(), current, colorShow));
		colors_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Dismissed before the callback. The host activity must implement IEditEevntColor,
				// and slot 0 returns the calendar colour instead of colorBefor[0].
				dialog.dismiss();
				((IEditEevntColor) getActivity()).changeEventColor(position == 0 ? doc.getCalendar_color() : colorBefor[position]);
			}
		});
		dialog.setContentView(view);
		return dialog;
	}
}
