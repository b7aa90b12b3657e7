/*
 * Hosts the settings screen. It reads the theme choice from the app's shared preferences, skins a
 * custom title bar to match, and puts a SettingFragment into the content container. The bar's back
 * area and the hardware Back key first pop a fragment back-stack entry if one exists, and stay on
 * screen when they do. The home menu item skips that step. On every exit path, if the
 * "is_setting_change" flag is set, it is cleared and result code 3 is set before the activity
 * finishes.
 */
package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.calenmob.fragment.SettingFragment;
import com.obrevio.calenmob.impl.SettingInterface;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmobfree.R;

public class SettingActivity extends FragmentActivity implements SettingInterface{

	private int mSettingTitleColor;
	
	private Drawable settinLineDrawable;
	
	private Activity mActivity;
	
	private Drawable mActionbarDrawable;
	
	private Drawable mClickSelectorDrawable;

	private Typeface mTitleTypeface;

	private Drawable homeBackDrawable;
	
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature must be removed before setContentView, because requesting a window
		// feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_activity);
		
		mActivity=this;
		String pkgName = mActivity.getPackageName();
		// This name matches the file that the platform's default shared preferences use, so values
		// written by the settings fragment are read here.
		sp=getSharedPreferences(pkgName + "_preferences", MODE_MULTI_PROCESS);
		
		// Only the string "1" picks the dark resources. Any other value, including the "0" default
		// when the key is absent, picks the light set.
		if(sp.getString("preferences_default_theme", "0").equals("1")){
			mActionbarDrawable=getResources().getDrawable(R.color.bottom_viewpager_bg_dark_color);
			homeBackDrawable=getResources().getDrawable(R.drawable.back_dark);
			mSettingTitleColor=Color.WHITE;
			mClickSelectorDrawable=getResources().getDrawable(R.drawable.click_dark_selector);
			settinLineDrawable=getResources().getDrawable(R.color.month_line_dark);
		}else{
			mActionbarDrawable= new ColorDrawable(Color.rgb(238, 238, 238));
			homeBackDrawable=getResources().getDrawable(R.drawable.back);
			mSettingTitleColor=Color.BLACK;
			mClickSelectorDrawable=getResources().getDrawable(R.drawable.click_selector);
			settinLineDrawable=getResources().getDrawable(R.color.month_line);
		}
		mTitleTypeface = Typeface.createFromAsset(mActivity.getAssets(), "Roboto_Medium.ttf");
		RelativeLayout actionLayout=(RelativeLayout) findViewById(R.id.actionbar_layout);
		Utils.setBackgroundOfVersion(actionLayout, mActionbarDrawable);
		
		LinearLayout home_back_layout=(LinearLayout) findViewById(R.id.home_back_layout);
		Utils.setBackgroundOfVersion(home_back_layout, mClickSelectorDrawable);
		
		View settingLine = findViewById(R.id.setting_line);
		Utils.setBackgroundOfVersion(settingLine,settinLineDrawable);
		
		TextView home_back = (TextView) findViewById(R.id.home_back);
		Utils.setBackgroundOfVersion(home_back, homeBackDrawable);
		// The back label's text colour is the opposite of the title colour: black in the dark
		// theme and white in the light one.
		home_back.setTextColor(sp.getString("preferences_default_theme", "0").equals("1") ? Color.BLACK : Color.WHITE);
		
		TextView setting_title=(TextView)findViewById(R.id.setting_title);
		setting_title.setTextColor(mSettingTitleColor);
		setting_title.setTypeface(mTitleTypeface);
		
		home_back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The notification sub-screen goes back to the settings list first.
				if (getFragmentManager().popBackStackImmediate()) {
					return;
				}
				// The flag is reset before finishing, so result 3 is reported once per change and
				// the next visit starts with the flag clear.
				if(sp.getBoolean("is_setting_change", false)){
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean("is_setting_change", false);
					e.commit();
					setResult(3);
				}
				
				finish();
			}
		});
		
		// This uses the same platform fragment manager whose back stack the exit handlers pop.
		getFragmentManager().beginTransaction().replace(R.id.content, new SettingFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Unlike the bar's back area and the Back key, the home item does not pop the fragment
		// back stack first. It finishes directly and then still falls through to super.
		if (itemId == android.R.id.home) {
			if(sp.getBoolean("is_setting_change", false)){
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean("is_setting_change", false);
				e.commit();
				setResult(3);
			}
			
			mActivity.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
	        	
	        	// Returning true consumes the key, so a pop keeps the activity open. Otherwise the
	        	// activity finishes and the event still reaches super.
	        	if (getFragmentManager().popBackStackImmediate()) {
	        		return true;
	        	}
    			if(sp.getBoolean("is_setting_change", false)){
    				SharedPreferences.Editor e = sp.edit();
    				e.putBoolean("is_setting_change", false);
    				e.commit();
    				setResult(3);
    			}
    			
    			mActivity.finish();
	            
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	@Override
	public void ReCreateActivity() {
		// recreate reruns onCreate, so the theme value is read again and every drawable is picked
		// afresh.
		recreate();
	}
	
}
