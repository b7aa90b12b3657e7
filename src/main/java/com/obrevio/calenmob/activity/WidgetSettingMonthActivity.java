/*
 * Configuration screen for a month widget. The result starts as RESULT_CANCELED, so only Save
 * reports success. Save starts ServiceMonth, which gets no widget id, and then returns RESULT_OK
 * with the configured id. The theme read from shared preferences picks the platform theme and
 * action bar colour before the layout is inflated, and WidgetSettingMonthFragment supplies the
 * options.
 */
package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.obrevio.calenmob.fragment.WidgetSettingMonthFragment;
import com.obrevio.calenmob.widget.ServiceMonth;
import com.obrevio.calenmobfree.R;

public class WidgetSettingMonthActivity extends Activity {
    private int mAppWidgetId;

    private int mActionbarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any way out other than Save leaves this cancel result for the widget host.
        setResult(RESULT_CANCELED);
        String pkgName = getPackageName();
        SharedPreferences sp=getSharedPreferences(pkgName + "_preferences", MODE_MULTI_PROCESS);
        if(sp.getString("preferences_default_theme", "0").equals("1")) {
            mActionbarColor= getResources().getColor(R.color.nav_actionbar_dark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Material from Lollipop on, Holo otherwise; either must be set before
                // setContentView.
                setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
            } else {
                setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
            }
        }else{
            mActionbarColor= getResources().getColor(R.color.nav_actionbar);
        }
        setContentView(R.layout.widget_setting);
        getActionBar().setSubtitle(getString(R.string.view_month_label));
        getActionBar().setBackgroundDrawable(new ColorDrawable(mActionbarColor));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // When extras are absent, the field keeps 0, which equals INVALID_APPWIDGET_ID, so the
            // check below also finishes in that case.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent names only the service class and carries no extras, so the widget id
                // is not passed on.
                Intent i = new Intent(WidgetSettingMonthActivity.this,ServiceMonth.class);
                startService(i);

                Intent resultValue = new Intent();
                // The host needs the widget id in the result together with RESULT_OK to keep the
                // placed widget.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(Activity.RESULT_OK, resultValue);
                finish();
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getFragmentManager().beginTransaction().replace(R.id.MainContainer, new WidgetSettingMonthFragment()).commit();
    }

}
