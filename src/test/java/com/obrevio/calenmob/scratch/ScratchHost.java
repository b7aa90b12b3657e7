package com.obrevio.calenmob.scratch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.DataObject.DOFragmentNeed;
import com.obrevio.calenmob.MyApplication;
import com.obrevio.calenmob.adapter.FragmentPagerAdapter;
import com.obrevio.calenmob.fragment.CustomMiniFragment;
import com.obrevio.calenmob.fragment.CustomWeekFragment;
import com.obrevio.calenmob.fragment.DayFragment;
import com.obrevio.calenmob.impl.Fragment2ActivityInterface;

import java.util.GregorianCalendar;

/** TEMP scratch host, deleted at the end */
public class ScratchHost extends FragmentActivity implements Fragment2ActivityInterface, com.obrevio.calenmob.impl.Activity2FragmentInterface {
	public static int type; // 1 week 2 day 3 mini 4 custom week 5 custom mini
	public ViewPager vp;
	public Fragment container;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		FrameLayout root = new FrameLayout(this);
		root.setId(0x7f0f0001);
		setContentView(root);
		DOFragmentNeed dof = new DOFragmentNeed();
		dof.setWidth(getResources().getDisplayMetrics().widthPixels);
		dof.setHeight(getResources().getDisplayMetrics().heightPixels);
		dof.setStateBarHeight(50);
		dof.setActionBarHeight(100);
		dof.setJumpGre(new GregorianCalendar());
		MyApplication.getInstance().newPosition = 1500;
		MyApplication.getInstance().mActivity2FragmentInterface = this;
		if (type == 1 || type == 3) {
			vp = new ViewPager(this);
			vp.setId(0x7f0f0002);
			root.addView(vp);
			vp.setAdapter(new FragmentPagerAdapter(this, getSupportFragmentManager(), dof, type));
			vp.setCurrentItem(1500);
		} else {
			container = type == 2 ? new DayFragment() : type == 4 ? new CustomWeekFragment() : new CustomMiniFragment();
			Bundle args = new Bundle();
			args.putSerializable("dof", dof);
			container.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(0x7f0f0001, container).commitNow();
		}
	}

	public void set2Today() {}
	public void jump2Date(GregorianCalendar gc) {}
	public void myResult(GregorianCalendar gc) { if (container != null) ((com.obrevio.calenmob.impl.Activity2FragmentInterface) container).myResult(gc); }
	public void getDate2Show(GregorianCalendar gc, int viewType, int position) {}
	public void changeColor(DOCalendar cal, int color) {}
	public void changeButtonState(String enabled) {}
}
