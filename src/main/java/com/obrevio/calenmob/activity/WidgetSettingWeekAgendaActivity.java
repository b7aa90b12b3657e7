/*
 * Configuration screen shown when a week-agenda widget is added. It applies the saved theme and
 * reads the widget id from the launching intent. It then hosts WidgetSettingWeekAgendaFragment in
 * MainContainer. The screen reports a cancelled result unless Save is pressed, in which case it
 * starts ServiceWeekAgenda and returns the widget id with RESULT_OK.
 */
package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.obrevio.calenmob.fragment.WidgetSettingWeekAgendaFragment;
import com.obrevio.calenmob.widget.ServiceWeekAgenda;
import com.obrevio.calenmobfree.R;

public class WidgetSettingWeekAgendaActivity extends Activity {
    
    private Context mContext = this;

    private int mAppWidgetId;
    private int mActionbarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up front so that leaving by Back, by Cancel or by the early finish below reports
        // RESULT_CANCELED; only the Save handler replaces it.
        setResult(RESULT_CANCELED);
        String pckName = getPackageName();
		SharedPreferences sp = getSharedPreferences(pckName + "_preferences", MODE_PRIVATE
				| MODE_MULTI_PROCESS);
		// Theme "1" selects the dark action bar variant; any other value, including the default
		// "0", keeps the activity's own theme and the lighter action bar colour.
		String whichTheme = sp.getString("preferences_default_theme", "0");
		if (whichTheme.equals("1")) {
			mActionbarColor = getResources().getColor(R.color.nav_actionbar_dark);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
			}else{
				setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
			}
		} else {
			mActionbarColor = getResources().getColor(R.color.nav_actionbar);
		}
        // The theme must be set before setContentView so the inflated layout picks it up.
        setContentView(R.layout.widget_setting);
        getActionBar().setSubtitle(getString(R.string.view_week_agenda_label));
        getActionBar().setBackgroundDrawable(new ColorDrawable(mActionbarColor));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // With no extras mAppWidgetId stays 0, which equals INVALID_APPWIDGET_ID, so the check
            // below treats it as missing.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        View saveBtn = this.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ServiceWeekAgenda.class);
                startService(intent);
                
                Intent resultValue = new Intent();
                // The widget host needs the same widget id echoed back with RESULT_OK to keep the
                // new widget.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                
                finish();
            }
        });

        View cancelBtn = this.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // default setting
        getFragmentManager().beginTransaction()
                .replace(R.id.MainContainer, new WidgetSettingWeekAgendaFragment())
                .commit();
    }
}
