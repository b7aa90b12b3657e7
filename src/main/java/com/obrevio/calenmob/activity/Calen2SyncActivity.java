/*
 * Lists the device's Google calendars grouped by account name in an expandable list whose groups
 * are always open. Calen2syncAdapter renders the rows and tracks its own changes. Color changes
 * come back through changeColor, which updates the calendar provider and then reloads the groups
 * into the same adapter. Leaving through the header button or the back key sets result 2 when
 * either the adapter or this activity recorded a change, so the caller knows to reload.
 */
package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.impl.Fragment2ActivityInterface;
import com.obrevio.calenmob.utils.CalenDataBaseHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.utils.Utils;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Calen2SyncActivity extends Activity implements Fragment2ActivityInterface{
    private Activity mActivity = this;
    private RelativeLayout actionBarLayout;
    private LinearLayout homeBackLayout;
    private TextView homeBackTxt;
    private TextView calenSyncListTitle;
    private com.obrevio.calenmob.adapter.Calen2syncAdapter mAdapter;
    /**
     * Groups keyed by account name; as a TreeMap, the keys stay in ascending order. The adapter
     * holds this map and mGrouList, and getData clears and refills both in place.
     */
    private TreeMap<String, ArrayList<DOCalendar>> mData = new TreeMap<String, ArrayList<DOCalendar>>();
    private ArrayList<String> mGrouList = new ArrayList<String>();
    private ExpandableListView mListView;
    private Drawable mActionBarDrawable,homeBackDrawable;
    private int mCalendarSyncTitleColor;
    private Typeface mTitleTypeface;
    private Drawable mClickSelectorDrawable;
    /**
     * Set after a color update succeeds; read together with the adapter's flag when the screen
     * closes.
     */
    private boolean mIsChanged;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String pkgName = getPackageName();
        SharedPreferences prefs = getSharedPreferences(pkgName+"_preferences", Context.MODE_MULTI_PROCESS);
        String theme = prefs.getString("preferences_default_theme", "0");
        // Theme "1" selects dark drawables, a white title and a platform dark-action-bar theme;
        // any other value keeps the light look.
        if(theme.equals("1")){
            mActionBarDrawable = getResources().getDrawable(R.color.bottom_viewpager_bg_dark_color);
            homeBackDrawable = getResources().getDrawable(R.drawable.back_dark);
            mCalendarSyncTitleColor = Color.WHITE;
            mClickSelectorDrawable = getResources().getDrawable(R.drawable.click_dark_selector);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ){
                setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
            }else{
                setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
            }
        }else{
            mActionBarDrawable = new ColorDrawable(Color.rgb(255, 255, 255));
            homeBackDrawable = getResources().getDrawable(R.drawable.back);
            mCalendarSyncTitleColor = Color.BLACK;
            mClickSelectorDrawable = getResources().getDrawable(R.drawable.click_selector);
        }
        setContentView(R.layout.activity_calen_sync_list);
        mTitleTypeface = Typeface.createFromAsset(mActivity.getAssets(), "Roboto_Medium.ttf");
        
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionbar_layout);
        Utils.setBackgroundOfVersion(actionBarLayout, mActionBarDrawable);
        
        homeBackTxt = (TextView) findViewById(R.id.home_back_txt);
        Utils.setBackgroundOfVersion(homeBackTxt, homeBackDrawable);
        // The back text color is the opposite of the title color: black for the dark theme, white
        // for the light one.
        homeBackTxt.setTextColor(theme.equals("1") ? Color.BLACK : Color.WHITE);
        
        calenSyncListTitle = (TextView) findViewById(R.id.calen_sync_list_title);
        calenSyncListTitle.setText(getResources().getString(R.string.calen2sync_label));
        calenSyncListTitle.setTextColor(mCalendarSyncTitleColor);
        calenSyncListTitle.setTypeface(mTitleTypeface);
        
        homeBackLayout = (LinearLayout) findViewById(R.id.home_back_layout);
        Utils.setBackgroundOfVersion(homeBackLayout, mClickSelectorDrawable);
        homeBackLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no change, no result is set and the caller gets the default cancel result.
                if(mAdapter.getChanged()||mIsChanged){
                    setResult(2);
                }
                Calen2SyncActivity.this.finish();
            }
        });
        
        mListView = (ExpandableListView) findViewById(R.id.CalenInfo_lv);
        mListView.setVerticalScrollBarEnabled(false);

        // Must run before the adapter is built, because the adapter takes this map and list.
        getData();

        mAdapter = new com.obrevio.calenmob.adapter.Calen2syncAdapter(this, mData, mGrouList);
        mListView.setAdapter(mAdapter);
        // Consuming the group click keeps groups from collapsing.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });
        mListView.setGroupIndicator(null);

        // Every group is expanded once at start.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }
    

    @Override
    public void getDate2Show(GregorianCalendar gc, int viewType, int itemPosition) {

    }

    @Override
    public void changeButtonState(String txt) {

    }
    
    /**
     * Rebuilds the account groups from all Google calendars. The map starts empty, so the first
     * row always creates a list before anything is added to it. A null result leaves no groups.
     */
    private void getData(){
        ArrayList<DOCalendar> calendars = new CalenDataBaseHelper().getAllGoogleCalens(mActivity);
        mData.clear();
        mGrouList.clear();
        ArrayList<DOCalendar> every = null;
        if(calendars!=null){
            for (DOCalendar doc : calendars) {
                String key = doc.getAccount_name();
                if (!mData.containsKey(key)) {
                    every = new ArrayList<DOCalendar>();
                }
                every.add(doc);
                mData.put(key, every);
            }
        }
        // Keys come out in the map's sorted order, so index i of mGrouList names the i-th group.
        Iterator<Map.Entry<String, ArrayList<DOCalendar>>> iter = mData.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<DOCalendar>> entry = iter.next();
            String key = entry.getKey();
            mGrouList.add(key);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is handled here, and it is consumed; other keys go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(mAdapter.getChanged()||mIsChanged){
                setResult(2);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Google calendars on API 15 and above get a color key instead of a raw color. The key is the
     * converted color's index in calen_rgb_befor plus one. For example, a match at index 2 stores
     * key 3, and no match stores 0. If the color appears more than once, the last match is used.
     */
    @Override
    public void changeColor(DOCalendar d, int color) {
        if (d != null) {
            ContentValues cv = new ContentValues();
            int color2Save = EditEventHelper.getCalenColor2Save(mActivity, color, 0);
            int[] colorArray = mActivity.getResources().getIntArray(R.array.calen_rgb_befor);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && d.getAccount_type().equals("com.google")){
                int index = -1;
                for(int i=0;i<colorArray.length;i++){
                    if(colorArray[i]==color2Save){
                        index = i;
                    }
                }
                cv.put(Calendars.CALENDAR_COLOR_KEY, index+1);
            }else{
                // Other accounts, and older platforms, store the converted color value directly.
                cv.put(Calendars.CALENDAR_COLOR, color2Save);
            }
            
            long ret = new CalenDataBaseHelper().modifyCalendarByID(mActivity,
                    d.get_id(), d.getAccount_name(),d.getAccount_type(),cv);
            // -1 means the update failed; the flag and the list stay unchanged.
            if (ret != -1) {
                mIsChanged = true;
                getData();
                mAdapter.setData(mData, mGrouList);
            }
        }
    }
}
