/*
 * Shows local calendars together with synced Google calendars, grouped by account name in an
 * expandable list whose groups are always open and rendered by CalenInfoAdapter. The add row opens
 * AddCalenActivity, and the sync button opens Calen2SyncActivity, both with request code 5. When
 * either returns result 5 or 2, onActivityResult rebuilds the groups. changeColor writes a picked
 * color to the provider and reloads. On leaving, result 2 is set if the adapter or this activity
 * saw a change.
 */
package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.adapter.CalenInfoAdapter;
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

public class CalenListActivity extends Activity implements Fragment2ActivityInterface{
    private Activity mActivity = this;
    private RelativeLayout actionbar_layout;
    private LinearLayout home_back_layout;
    private TextView home_back_txt;
    private TextView calen_list_title;
    private LinearLayout add_layout;
    private TextView add_calendar;
    /**
     * True only for theme preference "1"; it picks the drawables and the text colors below.
     */
    private boolean mIsDark;
    private Typeface mTitleTypeface;
    private com.obrevio.calenmob.adapter.CalenInfoAdapter mAdapter;
    /**
     * Groups keyed by account name in sorted order. The adapter shares this map and mGrouList, and
     * getData refills both in place.
     */
    private TreeMap<String, ArrayList<DOCalendar>> mData = new TreeMap<String, ArrayList<DOCalendar>>();
    private ArrayList<String> mGrouList = new ArrayList<String>();
    private ExpandableListView mListView;
    private Drawable mActionBarDrawable,homeBackDrawable,mAddCalendarDrawable;
    private int mCalendarTitleColor;
    private Drawable mClickSelectorDrawable1,mClickSelectorDrawable2;
    /**
     * Set when a child screen reports a change or a color update succeeds.
     */
    private boolean mIsChanged;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calen_list);
        String pkgName = getPackageName();
        SharedPreferences prefs = getSharedPreferences(pkgName+"_preferences", Context.MODE_MULTI_PROCESS);
        String theme = prefs.getString("preferences_default_theme", "0");
        mIsDark = theme.equals("1");
        if(mIsDark){
            mActionBarDrawable = getResources().getDrawable(R.color.bottom_viewpager_bg_dark_color);
            homeBackDrawable = getResources().getDrawable(R.drawable.back_dark);
            mCalendarTitleColor = Color.WHITE;
            mClickSelectorDrawable1 = getResources().getDrawable(R.drawable.click_dark_selector);
            mClickSelectorDrawable2 = getResources().getDrawable(R.drawable.click_dark_selector2);
            mAddCalendarDrawable = getResources().getDrawable(R.drawable.add_dark);
        }else{
            mActionBarDrawable = new ColorDrawable(Color.rgb(255, 255, 255));
            homeBackDrawable = getResources().getDrawable(R.drawable.back);
            mCalendarTitleColor = Color.BLACK;
            mClickSelectorDrawable1 = getResources().getDrawable(R.drawable.click_selector);
            mClickSelectorDrawable2 = getResources().getDrawable(R.drawable.click_selector2);
            mAddCalendarDrawable = getResources().getDrawable(R.drawable.add);
        }
        mTitleTypeface = Typeface.createFromAsset(mActivity.getAssets(), "Roboto_Medium.ttf");
        
        actionbar_layout = (RelativeLayout) findViewById(R.id.actionbar_layout);
        Utils.setBackgroundOfVersion(actionbar_layout, mActionBarDrawable);
        
        home_back_layout = (LinearLayout) findViewById(R.id.home_back_layout);
        Utils.setBackgroundOfVersion(home_back_layout, mClickSelectorDrawable1);
        home_back_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mAdapter.getChanged()||mIsChanged){
                    setResult(2);
                }
                CalenListActivity.this.finish();
            }
        });
        
        home_back_txt = (TextView) findViewById(R.id.home_back_txt) ;
        Utils.setBackgroundOfVersion(home_back_txt, homeBackDrawable);
        // The back and add text colors are the opposite of the title color: black on the dark
        // theme, white on the light one.
        home_back_txt.setTextColor(mIsDark ? Color.BLACK : Color.WHITE);
        
        calen_list_title = (TextView) findViewById(R.id.calen_list_title);
        calen_list_title.setTextColor(mCalendarTitleColor);
        calen_list_title.setTypeface(mTitleTypeface);
        
        add_layout = (LinearLayout) findViewById(R.id.add_layout);
        Utils.setBackgroundOfVersion(add_layout, mClickSelectorDrawable2);
        add_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CalenListActivity.this, AddCalenActivity.class);
                // False keeps AddCalenActivity from making the new calendar the default.
                intent.putExtra("insert_database", false);
                // Only the result code is checked on return, so both children can share request
                // code 5.
                startActivityForResult(intent, 5);
            }
        });
        
        add_calendar = (TextView) findViewById(R.id.add_calendar);
        Utils.setBackgroundOfVersion(add_calendar, mAddCalendarDrawable);
        add_calendar.setTextColor(mIsDark ? Color.BLACK : Color.WHITE);
        
        Button syncCalen = (Button) findViewById(R.id.calen2sync_btn);
        syncCalen.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(CalenListActivity.this, Calen2SyncActivity.class);
                // Calen2SyncActivity returns 2 only if something changed, which triggers a reload
                // here.
                startActivityForResult(intent, 5);
            }
        });
        
        mListView = (ExpandableListView) findViewById(R.id.CalenInfo_lv);
        mListView.setVerticalScrollBarEnabled(false);

        // Fills mData and mGrouList before the adapter is constructed with them.
        getData();

        mAdapter = new CalenInfoAdapter(true,this, mData, mGrouList);
        mListView.setAdapter(mAdapter);
        // Consuming group clicks keeps every group expanded.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });
        mListView.setGroupIndicator(null);

        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }


    /**
     * Result 5 means a calendar was added, and result 2 means a sync or color change; either one
     * reloads the groups and counts as a change for the main screen. Other results, including
     * cancel, leave the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==5||resultCode==2){
           mIsChanged = true;
           getData();
           // The adapter is created at the end of onCreate; the check covers a result arriving
           // before that.
           if(mAdapter!=null){
            mAdapter.setData(mData, mGrouList);
            // Re-expand after a reload so that groups added since onCreate also show their
            // calendars.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
           }
        }
    }
    
    /**
     * Merges local and synced Google calendars into one list, then groups it by account name. With
     * both non-empty, the Google list is appended to the local one. With no local calendars, a
     * clone of the Google list is used. With no Google calendars, the local result is used as
     * returned, which may be null.
     */
    @SuppressWarnings("unchecked")
    private void getData(){
        ArrayList<DOCalendar> calendars = new CalenDataBaseHelper().getAllLocalCalens(mActivity);
        ArrayList<DOCalendar> google = new CalenDataBaseHelper().getSyncedGoogleCalens(mActivity);
        if(calendars!=null&&calendars.size()>0&&google!=null&&google.size()>0){
            calendars.addAll(google);
        }else{
            if(google!=null&&google.size()>0){
                // clone returns Object, hence the cast and the unchecked suppression on this
                // method.
                calendars = (ArrayList<DOCalendar>) google.clone();
            }
        }
        mData.clear();
        mGrouList.clear();
        ArrayList<DOCalendar> every = null;
        if(calendars!=null){
            for (DOCalendar doc : calendars) {
                String key = doc.getAccount_name();
                // An existing group's list is reused, so calendars of one account join the same
                // group whatever order they arrive in.
                every = mData.containsKey(key) ? mData.get(key) : new ArrayList<DOCalendar>();
                every.add(doc);
                mData.put(key, every);
            }
        }
        // mGrouList follows the map's sorted key order, matching the adapter's group indexes.
        Iterator<Map.Entry<String, ArrayList<DOCalendar>>> iter = mData.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<DOCalendar>> entry = iter.next();
            String key = entry.getKey();
            mGrouList.add(key);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Without a change, no result is set and the caller sees the default cancel result.
            if(mAdapter.getChanged()||mIsChanged){
                setResult(2);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void getDate2Show(GregorianCalendar gc, int viewType, int itemPosition) {

    }


    @Override
    public void changeButtonState(String txt) {

    }


    /**
     * Writes the picked color to the calendar, then reloads the groups on success.
     */
    @Override
    public void changeColor(DOCalendar d, int color) {
        if (d != null) {
            ContentValues cv = new ContentValues();
            int color2Save = EditEventHelper.getCalenColor2Save(mActivity, color, 0);
            int[] colorArray = mActivity.getResources().getIntArray(R.array.calen_rgb_befor);
            // On API 15 and above, a Google calendar stores a color key. The key is the position
            // of the converted color in calen_rgb_befor plus one, so a match at index 4 gives 5
            // and no match gives 0. If the color repeats in the array, the last match wins.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && d.getAccount_type().equals("com.google")){
                int index = -1;
                for(int i=0;i<colorArray.length;i++){
                    if(colorArray[i]==color2Save){
                        index = i;
                    }
                }
                cv.put(Calendars.CALENDAR_COLOR_KEY, index+1);
            }else{
                // Other accounts, and older platforms, get the converted color value itself.
                cv.put(Calendars.CALENDAR_COLOR, color2Save);
            }
            
            long ret = new CalenDataBaseHelper().modifyCalendarByID(mActivity,
                    d.get_id(), d.getAccount_name(),d.getAccount_type(),cv);
            // -1 reports a failed update, which leaves the flag and the list as they were.
            if (ret != -1) {
                mIsChanged = true;
                getData();
                mAdapter.setData(mData, mGrouList);
            }
        }
    }
}
