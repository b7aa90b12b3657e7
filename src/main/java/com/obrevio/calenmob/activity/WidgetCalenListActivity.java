/*
 * Lists the device's calendars grouped by account name in an ExpandableListView whose groups
 * always stay expanded, and lets a calendar's colour be changed in the calendar provider. getData
 * fills the shared map and group list, and the adapter is handed those same objects, then
 * refreshed after each reload. A successful colour write or an adapter-reported change makes Back
 * or home return result 2. A result of 5 or 2 from a launched screen triggers a reload.
 */
package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.adapter.CalenInfoAdapter;
import com.obrevio.calenmob.impl.Fragment2ActivityInterface;
import com.obrevio.calenmob.utils.CalenDataBaseHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class WidgetCalenListActivity extends Activity implements Fragment2ActivityInterface {

    private Activity mActivity;
    private CalenInfoAdapter mAdapter;
    private ExpandableListView mListView;
    private TreeMap<String, ArrayList<DOCalendar>> mData;
    private ArrayList<String> mGrouList;
    /**
     * This flag becomes true only after a colour write that the helper reports as successful.
     */
    private boolean mIsChanged=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity=this;
        mData = new TreeMap<String, ArrayList<DOCalendar>>();
        mGrouList=new ArrayList<String>();
        String pkgName = getPackageName();
        SharedPreferences sp=getSharedPreferences(pkgName + "_preferences", MODE_MULTI_PROCESS);
        // The theme has to be applied before setContentView, or the layout would inflate with the
        // default theme.
        if(sp.getString("preferences_default_theme", "0").equals("1")) {
            setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
        }
        setContentView(R.layout.activity_widget_calendar_list);

        mListView = (ExpandableListView) findViewById(R.id.CalenInfo_lv);
        mListView.setVerticalScrollBarEnabled(false);
        // The data must be loaded before the adapter is built, because the adapter is given these
        // exact map and list instances.
        getData();

        mAdapter = new CalenInfoAdapter(false, this, mData,mGrouList);

        mListView.setAdapter(mAdapter);
        // Returning true consumes every group click, so groups cannot collapse. Together with the
        // expand loops, all accounts stay open.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id)
            {
                return true;
            }
        });
        mListView.setGroupIndicator(null);
        for(int i=0;i<mAdapter.getGroupCount();i++){
            mListView.expandGroup(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the list as it is. Groups are expanded again because a
        // reload can bring groups that start collapsed.
        if(resultCode==5 || resultCode==2){
            getData();
            if(mAdapter!=null){
                mAdapter.setData(mData, mGrouList);
                for(int i=0;i<mAdapter.getGroupCount();i++){
                    mListView.expandGroup(i);
                }

            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home){
            if(mAdapter.getChanged() || mIsChanged){
                setResult(2);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Merges local and synced Google calendars, then regroups them. If both lists are non-empty,
     * the Google entries are appended to the local list. If only Google has entries, a copy of
     * that list is used. If Google is empty or null, the local result stays as it is, possibly
     * null. For example, local [A, B] plus Google [C] gives [A, B, C].
     */
    private void getData() {


        CalenDataBaseHelper calenDataBaseHelper = new CalenDataBaseHelper();
        ArrayList<DOCalendar> calendars = calenDataBaseHelper.getAllLocalCalens(mActivity);

        ArrayList<DOCalendar> google = calenDataBaseHelper.getSyncedGoogleCalens(mActivity);
        if(calendars!=null&&calendars.size()>0&&google!= null&&google.size()>0){
            calendars.addAll(google);
        }else if(google!= null&&google.size()>0){
            calendars=(ArrayList<DOCalendar>) google.clone();
        }

        // Both collections are cleared in place rather than replaced, so the adapter's references
        // keep pointing at the current data.
        mData.clear();
        mGrouList.clear();

        ArrayList<DOCalendar> every = null;
        if(calendars!=null){
            for(DOCalendar doc:calendars){
                String key=doc.getAccount_name();
                // Calendars sharing an account name go into one list. For example, accounts x, y,
                // x become x: [first, third] and y: [second].
                every = mData.containsKey(key) ? mData.get(key) : new ArrayList<DOCalendar>();
                every.add(doc);
                mData.put(key, every);
            }
        }

        // A TreeMap iterates in ascending key order, so the group list comes out sorted by account
        // name, in the same order as the map.
        Iterator<Map.Entry<String, ArrayList<DOCalendar>>> iter = mData.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String,ArrayList<DOCalendar>> entry = iter.next();
            String key = entry.getKey();
            mGrouList.add(key);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning true consumes the Back key after finishing, so super never sees it.
            if(mAdapter.getChanged() || mIsChanged){
                setResult(2);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void getDate2Show(GregorianCalendar gc, int viewType,
                             int itemPosition) {

    }

    @Override
    public void changeButtonState(String type) {

    }

    @Override
    public void changeColor(DOCalendar d, int color) {
        if(d != null){

            ContentValues values = new ContentValues();
            // The colour is first converted into its stored form, which is then either matched
            // against the resource array or written as is.
            int colorsave = EditEventHelper.getCalenColor2Save(mActivity, color, 0);
            int[] colorArray = mActivity.getResources().getIntArray(R.array.calen_rgb_befor);
            // On API 15 and above, Google calendars get a colour key, not a raw colour. The key is
            // the matching position in calen_rgb_befor plus one, with the last match winning. A
            // match at position 3 gives key 4. No match leaves index at -1 and writes 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1  && d.getAccount_type().equals("com.google")){
                //4.0.3以上版本
                int index = -1;
                for (int j = 0; j < colorArray.length; j++) {
                    if(colorArray[j]==colorsave){
                        index=j;
                    }
                }
                values.put(CalendarContract.Calendars.CALENDAR_COLOR_KEY, index + 1);
            }else{
                //旧方式
                values.put(CalendarContract.Calendars.CALENDAR_COLOR, colorsave);
            }

            CalenDataBaseHelper calenDataBaseHelper = new CalenDataBaseHelper();

            // A return of -1 counts as failure. Only on success is the change recorded and the
            // list reloaded.
            if(calenDataBaseHelper.modifyCalendarByID(mActivity, d.get_id(), d.getAccount_name(), d.getAccount_type(), values)!=-1){
                mIsChanged=true;
                getData();
                mAdapter.setData(mData,mGrouList);
            }


        }
    }
}
