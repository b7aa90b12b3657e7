/*
 * Shows a themed yes/no prompt whose yes button opens an app listing in the store. The constructor
 * reads the theme preference and picks colors and selector drawables, and onCreate applies them.
 * The dialog can't be closed by the back key or by an outside touch, so it ends only through its
 * two buttons, which both dismiss it. That dismissal then triggers the listener that writes the
 * preference.
 */
package com.obrevio.calenmob.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmobfree.R;

/**
 * Dialog offering to open the store page for com.obrevio.tinycalendar. Every dismissal records
 * "isToTinyCalendar" in preferences.
 */
public class toTinyCalendarDialog extends Dialog{
	private Dialog mDialog;
	private boolean mIsDark;
	private SharedPreferences sp;
	private Drawable clickDrawable;
	private Drawable clickDrawable2;
	private Activity mActivity;
	private int txtColor;
	private int messageColor;
	public toTinyCalendarDialog(Activity context) {
		super(context);
		this.mActivity = context;
		String name = mActivity.getPackageName();
        sp = mActivity.getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS);
        // Only "1" means the dark theme; a missing value reads as "0".
        mIsDark = sp.getString("preferences_default_theme", "0").equals("1");
        //初始化背景及字体颜色
        if (mIsDark) {
        	clickDrawable = mActivity.getResources().getDrawable(R.drawable.click_dark_selector);
            clickDrawable2 = mActivity.getResources().getDrawable(R.drawable.click_dark_selector2); 
            txtColor = Color.WHITE;
            // Message text is white on the dark background and mid gray on the light one, while
            // the title and the no button use txtColor.
            messageColor = Color.rgb(255, 255, 255);
        } else  {
        	clickDrawable = mActivity.getResources().getDrawable(R.drawable.click_selector);
            clickDrawable2 = mActivity.getResources().getDrawable(R.drawable.click_selector2);
            txtColor = Color.BLACK;
            messageColor =  Color.rgb(117, 117, 117);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_to_tinycalendar_layout);
		mDialog = this;
		// Together with the outside-touch setting below, this leaves the two buttons as the only
		// way to close the prompt.
		mDialog.setCancelable(false);
		LinearLayout tinyCalendarLayout = (LinearLayout) findViewById(R.id.to_tinycalendar_layout);
		if (mIsDark) {
			Utils.setBackgroundOfVersion(tinyCalendarLayout, new ColorDrawable(Color.rgb(45, 52, 58)));
        } else  {
        	Utils.setBackgroundOfVersion(tinyCalendarLayout, new ColorDrawable(Color.WHITE));
        }
		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setTextColor(txtColor);
		TextView message = (TextView) findViewById(R.id.message_txt);
		message.setTextColor(messageColor);
		// textView2 acts as the decline button and only dismisses.
		TextView no = (TextView) findViewById(R.id.textView2);
		no.setTextColor(txtColor);
		Utils.setBackgroundOfVersion(no, clickDrawable);
		no.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
						mDialog.dismiss();           		
			}
		});
		TextView yes = (TextView) findViewById(R.id.textView1);
		Utils.setBackgroundOfVersion(yes, clickDrawable2);
		yes.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				// Dismissing first closes the prompt before the store opens and runs the listener
				// that stores the flag.
				mDialog.dismiss();
				try {
					// The market scheme is handled by an installed store app. Without one,
					// startActivity throws ActivityNotFoundException and the same listing opens as
					// a web page instead.
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obrevio.tinycalendar")));
				} catch (ActivityNotFoundException e) {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.obrevio.tinycalendar")));
				}
			}
		});
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mDialog != null){
					mDialog.dismiss();
				}
				// commit writes synchronously before returning, so the flag is saved by the time
				// the dismissal ends.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isToTinyCalendar", true);
				editor.commit();
			}
		});
	}

	
}
