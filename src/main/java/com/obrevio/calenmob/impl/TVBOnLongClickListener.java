/*
 * Handles a long press on an event view by starting a drag-and-drop of that event, or by telling
 * the user why it cannot move. The constructor decides once, from the event's account type,
 * whether the event counts as local. onLongClick then checks the access level and sync state, and
 * chooses between dragging, a one-time dialog remembered in shared preferences, or a toast.
 * myStartDrag puts the event id into the ClipData and puts a DODrop holding the event and its view
 * into the drag's local state, where the drop target reads it.
 */
package com.obrevio.calenmob.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DODrop;
import com.obrevio.calenmob.DataObject.DOEvent;
import com.obrevio.calenmob.view.TextViewBorder;
import com.obrevio.calenmobfree.R;

//Month、Agenda TextViewBoder的OnLongClickListener接口
public class TVBOnLongClickListener implements View.OnLongClickListener{
	
	private DOEvent mDoEvent;

	private boolean mIsLocalEvent = false;
	
	private Activity mActivity;
	
	private boolean mIsDayOrWeek = false;
	
	public TVBOnLongClickListener(Activity activity, DOEvent doe, boolean isday) {
		mActivity = activity;
		mDoEvent = doe;
		if (mDoEvent!=null) {
			String account_type = mDoEvent.getAccount_type();
			// A null account type and "com.google" both count as not local; any other account type
			// counts as local.
			mIsLocalEvent = (account_type==null||mDoEvent.getAccount_type().equals("com.google"))?false:true;//判断是否本地事件，true是本地事件，否则是同步事件
		}
		mIsDayOrWeek = isday;
	}

	@Override
	public boolean onLongClick(View v) {
		
		if (mDoEvent!=null) {
			if (mDoEvent.getCalendar_access_level()>200) {//read-only的事件不能拖动
				// Only an event with dtend 0 and no sync id takes this branch; every other event
				// is dragged at once.
				if (mDoEvent.getDtend()==0l&&mDoEvent.get_sync_id()==null) {//未同步的事件：本地事件直接拖动，谷歌事件第一次拖动时弹框提示
					String packname = mActivity.getPackageName();
					SharedPreferences sp = mActivity.getSharedPreferences(packname+"_preferences",Context.MODE_MULTI_PROCESS);
					boolean isDark = sp.getString("preferences_default_theme", "0").equals("1");
					if (mIsLocalEvent) {
						myStartDrag(v, mDoEvent, mIsDayOrWeek);
					} else {
						// The flag defaults to true, so the first drag of an unsynced Google event
						// shows the dialog and commits false; later attempts only get the toast
						// and never drag.
						if (sp.getBoolean("not_sync_first_google", true)) {
							showDialog(mActivity, isDark);
							SharedPreferences.Editor e = sp.edit();
							e.putBoolean("not_sync_first_google", false);
							e.commit();
						} else {
							Toast.makeText(mActivity, mActivity.getString(R.string.drag_google_sencond_toast), Toast.LENGTH_LONG).show();//未同步谷歌事件再次尝试拖动，弹出toast提示
						}
					}
				} else {//其他情况直接拖动，不弹框
					myStartDrag(v, mDoEvent, mIsDayOrWeek);
				}
			} else {//read-only的事件不能拖动
				Toast.makeText(mActivity, "This is a read-only event.", Toast.LENGTH_LONG).show();
			}
		}
		
		return true;//消费长按事件

	}
	
	private void myStartDrag(View view, DOEvent doe, boolean isDayorWeek) {
		
		View.DragShadowBuilder myShadow;
		// Day and week views get an empty shadow; other views get a shadow drawn from the view
		// itself, and the view is set GONE here.
		if (isDayorWeek) {
			myShadow = new View.DragShadowBuilder();
		} else {
			myShadow = new View.DragShadowBuilder(view);
	    	view.setVisibility(View.GONE);
		}
		  
		ClipData.Item item_id = new ClipData.Item(doe.getEvent_id()+"");
		String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
		// The clip label is read from the view's tag, so the view must carry a non-null tag or
		// toString() throws NullPointerException.
		ClipData dragData = new ClipData(view.getTag().toString(), mimeTypes,  
		    item_id);
		DODrop d = new DODrop();
		d.setDoe(doe);
		// The view must be a TextViewBorder, or this cast throws ClassCastException.
		d.setTvb((TextViewBorder)view);

		//下面就是正式开始拖动，执行的方法为View.startDrag  
		view.startDrag(dragData,//需要拖动的数据，
		    myShadow,//影子，
		    d,//携带的数据，在ondragevent里面接收为dragevent.getlocalstate()
		    0//标志位，0表示无
		    );
	}

	private AlertDialog showDialog(Activity activity, boolean isDark) {
		AlertDialog.Builder builder;
		if (isDark) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(activity,
							android.R.style.Theme_Holo_Dialog));
		} else {
			builder = new AlertDialog.Builder(activity);
		}
		builder.setTitle(activity.getString(R.string.tips_label));
		builder.setMessage(activity.getString(R.string.drag_google_message));
		builder.setPositiveButton(activity.getString(R.string.ok_label),
				null);
		return builder.show();
	}

	
}
