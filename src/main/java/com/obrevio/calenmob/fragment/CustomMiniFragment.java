/*
 * Hosts a swiping ViewPager of custom-range mini calendar pages and tells the host activity which
 * date the selected page covers. onAttach reads the "dof" argument and shared preferences (theme,
 * home time zone, custom view length), and onCreateView builds the pager and jumps to the page
 * offset of the jump date. Each onPageSelected posts a message whose handler turns the page
 * position into a calendar and calls getDate2Show. Sub-pages are found through the static
 * registeredFragments map keyed by page position, which jump2Date and myResult use to refresh
 * pages.
 */
package com.obrevio.calenmob.fragment;

import android.annotation.SuppressLint;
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

@SuppressLint("ValidFragment")
public class CustomMiniFragment extends Fragment implements ViewPager.OnPageChangeListener,Activity2FragmentInterface {
    /**
     * This map is static and keyed by pager position, so every instance of this class shares it. A
     * lookup can return null for a page that is not present, and each caller checks for that.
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
     * When true, the handler reports the freshly computed date for the page. When false, it
     * reports mNowCalendar once and sets the flag back to true.
     */
    private boolean mIsNew = true;

    private DOFragmentNeed mDoFragmentNeed = new DOFragmentNeed();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the first activity seen, so a later attach does not replace it.
        // mFragment2ActivityInterface below is still taken from the activity passed in.
        if(this.mActivity==null){
            this.mActivity=activity;
        }
        mDoFragmentNeed=(DOFragmentNeed) getArguments().getSerializable("dof");

        String spName = mActivity.getPackageName();
        sp = mActivity.getSharedPreferences(spName+ "_preferences", Context.MODE_MULTI_PROCESS);
        mIsDark = sp.getString("preferences_default_theme", "0").equals("1");

        mNowCalendar=new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
        mFragment2ActivityInterface=(Fragment2ActivityInterface)activity;
        // The stored custom-view choice is parsed as an integer, so a non-numeric value throws
        // NumberFormatException here.
        mIndex=Main2ShowHelper.getCustomViewIndex(Integer.parseInt(sp.getString("preferences_custom_view", "6")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_mini_custom, container,false);
        mViewPager = (ViewPager)v. findViewById(R.id.MiniMonthViewPager);
        mViewPager. setOnPageChangeListener(this);
        mCalendarPagerAdapter = new FragmentPagerAdapter(mActivity,getChildFragmentManager(), mDoFragmentNeed, Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        mViewPager. setAdapter( mCalendarPagerAdapter);
        int Count = FragmentHelper.getOffsetItem(mActivity, mDoFragmentNeed.getJumpGre(), Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        // Starts at the middle of the adapter's range plus the jump date's offset, which leaves
        // pages to swipe in both directions.
        mViewPager.setCurrentItem(mCalendarPagerAdapter.getCount()/2+Count);
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyApplication.getInstance().mIsUpViewPager=true;
                // Returning false leaves the touch to the ViewPager, so swiping still works. The
                // listener only records on the application object that the pager was touched.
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
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // newPosition is updated first, so the application object already holds the new position
        // when RollPositionRefresh runs.
        MyApplication.getInstance().newPosition=arg0;
        CustomSubMiniFragment fragment=(CustomSubMiniFragment) registeredFragments.get(arg0);
        if(fragment != null){
            fragment.RollPositionRefresh();
        }
        // The date computation is posted through mHandler rather than done inline, so it runs
        // after this callback returns.
        Message m = mHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("item", arg0);
        m.setData(b);
        mHandler.sendMessage(m);
    }
    @Override
    public void set2Today() {

    }

    @Override
    public void jump2Date(GregorianCalendar gc) {
        int Count = FragmentHelper.getOffsetItem(mActivity, gc, Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        // The handler treats position 1500 as offset zero, so the target page is Count pages from
        // it. The page is refreshed only if it is already registered.
        mViewPager.setCurrentItem(1500+Count);
        CustomSubMiniFragment fragment=(CustomSubMiniFragment) registeredFragments.get(1500+Count);
        if(fragment!=null){
            fragment.refreshView();
        }
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) { // handler接收到消息后就会执行此方法
            int item=msg.getData().getInt("item");
            mItems.add(item);
            GregorianCalendar mWeekCalendar=new GregorianCalendar(TimeZone.getTimeZone(sp.getString("preferences_home_tz", "")));
            mWeekCalendar.setFirstDayOfWeek(WeekHelper.getFirstDayOfWeek2Compute(sp.getString("preferences_week_starts", "")));
            // Each page moves mIndex weeks from today. With mIndex 2 and item 1503 the date
            // advances 2*7*3 = 42 days; item 1499 goes back 14 days.
            mWeekCalendar.add(Calendar.DATE, (mIndex)*7*(item-1500));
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
        // After a result returns from a started activity, the adapter is rebuilt and the pager
        // re-positioned, so pages are created again from mDoFragmentNeed.
        mCalendarPagerAdapter = new FragmentPagerAdapter(mActivity,getChildFragmentManager(), mDoFragmentNeed, Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        mViewPager. setAdapter( mCalendarPagerAdapter);
        int Count = FragmentHelper.getOffsetItem(mActivity, mDoFragmentNeed.getJumpGre(), Integer.parseInt(mActivity.getString(R.string.view_type_custom)));
        mViewPager.setCurrentItem(mCalendarPagerAdapter.getCount()/2+Count);
    }
    @Override
    public void myResult(GregorianCalendar gc) {
        // Refreshes the last selected page and the pages on either side of it, which the ViewPager
        // keeps alive by default. Missing neighbours are skipped.
        CustomSubMiniFragment fragment =(CustomSubMiniFragment) registeredFragments.get(MyApplication.getInstance().newPosition);
        if(fragment != null){
            fragment.refreshView();
        }
        CustomSubMiniFragment fragment0 =(CustomSubMiniFragment) registeredFragments.get(MyApplication.getInstance().newPosition-1);
        if(fragment0 != null){
            fragment0.refreshView();
        }
        CustomSubMiniFragment fragment1 =(CustomSubMiniFragment) registeredFragments.get(MyApplication.getInstance().newPosition+1);
        if(fragment1 != null){
            fragment1.refreshView();
        }
    }
}
