/*
 * Drives a ViewPager of custom-length pages and reports to the host activity the date of each page
 * that becomes selected. onAttach must run before onCreateView, because it supplies the "dof"
 * argument, the preferences and the day span mIndex that the handler later uses. Page selection
 * refreshes the matching sub-page from the static registeredFragments map, then posts the position
 * to mHandler, which turns it into a calendar offset from today and calls getDate2Show. jump2Date,
 * onActivityResult and myResult reposition or refresh the pager from outside.
 */
package com.obrevio.calenmob.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.calenmob.DataObject.DOFragmentNeed;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.adapter.FragmentPagerAdapter;
import com.obrevio.calenmob.impl.Activity2FragmentInterface;
import com.obrevio.calenmob.impl.Fragment2ActivityInterface;
import com.obrevio.calenmob.utils.FragmentHelper;
import com.obrevio.calenmob.utils.Main2ShowHelper;
import com.obrevio.calenmob.utils.WeekHelper;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CustomWeekFragment extends Fragment implements Activity2FragmentInterface,ViewPager.OnPageChangeListener {
    /**
     * This map is static and keyed by pager position, so every instance of this class shares it.
     * Lookups may return null, which each caller checks.
     */
    public static SparseArray<Fragment> registeredFragments =new SparseArray<Fragment>();
    private ViewPager mViewPager;
    private FragmentPagerAdapter mCalendarPagerAdapter;
    private Activity mActivity;
    private SharedPreferences sp;
    private boolean mIsDark;
    private GregorianCalendar mNowCalendar;
    private Fragment2ActivityInterface mFragment2ActivityInterface;
    private ArrayList<Integer> mItems = new ArrayList<Integer>();
    private int mIndex;
    /**
     * When true, the handler reports the computed page date and stores it in mNowCalendar. When
     * false, it reports the stored mNowCalendar once and resets the flag.
     */
    private boolean mIsNew = true;

    private DOFragmentNeed mDoFragmentNeed;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the first activity seen, so a later attach does not replace mActivity, although
        // the interface below comes from the new activity.
        if(this.mActivity==null){
            this.mActivity=activity;
        }
        mDoFragmentNeed=(DOFragmentNeed) getArguments().getSerializable("dof");

        String spName = mActivity.getPackageName();
        sp = mActivity.getSharedPreferences(spName+ "_preferences", Context.MODE_MULTI_PROCESS);
        mIsDark = sp.getString("preferences_default_theme", "0").equals("1");

        mNowCalendar=new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
        mFragment2ActivityInterface=(Fragment2ActivityInterface)activity;
        // The stored custom-view value must parse as an integer, or NumberFormatException is
        // thrown during attach.
        mIndex=Main2ShowHelper.getCustomViewIndex(Integer.parseInt(sp.getString("preferences_custom_view", "6")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_custom_week, container,false);
        mViewPager = (ViewPager)v. findViewById(R.id.WeekViewPager);
        mViewPager. setOnPageChangeListener(this);
        mCalendarPagerAdapter = new FragmentPagerAdapter(mActivity,getChildFragmentManager(), mDoFragmentNeed, Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        mViewPager. setAdapter( mCalendarPagerAdapter);
        int Count = FragmentHelper.getOffsetItem(mActivity, mDoFragmentNeed.getJumpGre(), Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        // Starts at the midpoint of the adapter's range shifted by the jump date's offset, so the
        // user can page both backward and forward.
        mViewPager.setCurrentItem(mCalendarPagerAdapter.getCount()/2+Count);
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyApplication.getInstance().mIsUpViewPager=true;
                // Returning false lets the ViewPager still handle the swipe. The listener only
                // flags the touch on the application object.
                return false;
            }
        });
        if(mIsDark){
            mViewPager.setBackgroundColor(getResources().getColor(R.color.main_bg_dark));
        }else{
            mViewPager.setBackgroundColor(getResources().getColor(R.color.white));
        }
        return v;
    }

    @Override
    public void jump2Date(GregorianCalendar gc) {
        int Count = FragmentHelper.getOffsetItem(mActivity, gc, Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        // Position 1500 is the page the handler treats as offset zero, so the target page lies
        // Count pages from it. A page is refreshed only if it is already registered.
        mViewPager.setCurrentItem(1500+Count);
        CustomSubWeekFragment fragment=(CustomSubWeekFragment) registeredFragments.get(1500+Count);
        if(fragment!=null){
            fragment.refreshView();
        }
    }

    /**
     * Handler(Callback) uses the constructing thread's looper, so posted page work runs there
     * after onPageSelected returns.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int item=msg.getData().getInt("item");
            mItems.add(item);
            // Starts from the current time in the home time zone. With mIndex 3, item 1498 shifts
            // by 3*(1498-1500) = -6 days, and item 1500 stays on today.
            GregorianCalendar mWeekCalendar=new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
            mWeekCalendar.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", "")));
            // each page spans mIndex days
            mWeekCalendar.add(Calendar.DATE, (mIndex)*(item-1500));
            GregorianCalendar gc = null;
            if(mIsNew){
                gc=mWeekCalendar;
                mNowCalendar=gc;
            }else{
                gc=mNowCalendar;
                mIsNew=true;
            }
            mFragment2ActivityInterface.getDate2Show(gc, Integer.parseInt(mActivity.getString(R.string.view_type_custom)),item);
            return false;
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned activity result rebuilds the adapter and re-positions the pager, so pages are
        // created again from mDoFragmentNeed.
        mCalendarPagerAdapter = new FragmentPagerAdapter(mActivity,getChildFragmentManager(), mDoFragmentNeed, Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        mViewPager. setAdapter( mCalendarPagerAdapter);
        int Count = FragmentHelper.getOffsetItem(mActivity, mDoFragmentNeed.getJumpGre(), Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        mViewPager.setCurrentItem(mCalendarPagerAdapter.getCount()/2+Count);
    }
    @Override
    public void myResult(GregorianCalendar gc) {
        // Refreshes the last selected page and both neighbours, which the ViewPager keeps alive by
        // default. Absent entries are skipped.
        CustomSubWeekFragment fragment =(CustomSubWeekFragment) registeredFragments.get(MyApplication.getInstance().newPosition);
        if(fragment != null){
            fragment.refreshView();
        }
        CustomSubWeekFragment fragment0 =(CustomSubWeekFragment) registeredFragments.get(MyApplication.getInstance().newPosition-1);
        if(fragment0 != null){
            fragment0.refreshView();
        }
        CustomSubWeekFragment fragment1 =(CustomSubWeekFragment) registeredFragments.get(MyApplication.getInstance().newPosition+1);
        if(fragment1 != null){
            fragment1.refreshView();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // The sub-page refresh and the message post happen before newPosition is updated, so
        // during RollPositionRefresh the application object still holds the previous position.
        CustomSubWeekFragment fragment=(CustomSubWeekFragment) registeredFragments.get(arg0);
        if(fragment != null){
            fragment.RollPositionRefresh();
        }
        Message m = mHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("item", arg0);
        m.setData(b);
        mHandler.sendMessage(m);
        MyApplication.getInstance().newPosition=arg0;
    }

    @Override
    public void set2Today() {

    }
}
