/*
 * An expandable list adapter that shows calendars grouped by account name, where each account is a
 * group and each calendar is a child row. The row shows a color swatch, the display name and a
 * visibility checkbox. The adapter keeps the TreeMap and group list it is given, not copies, plus
 * a visibility map keyed by group plus calendar name. Tapping a row toggles the calendar's visible
 * flag in the database. When color changes are allowed, tapping the swatch opens a color picker,
 * and a long press opens a menu to rename or delete the calendar. After a delete, the menu
 * rebuilds the shared map and list from the database.
 */
package com.obrevio.calenmob.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.fragment.CalenColorPickerDialog;
import com.obrevio.calenmob.utils.CalenDataBaseHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmobfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

//calendar những thông tin như cái hộp exandableListview
public class CalenInfoAdapter extends BaseExpandableListAdapter {
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	private TreeMap<String, ArrayList<DOCalendar>> mData; // tên nhóm (tài khoản) => mảng các calendar
	private ArrayList<String> mGrouList;
	private Typeface mTypeface;
	/**
	 * True only when the stored theme preference equals "1"; it makes each dialog builder use a
	 * Holo dialog theme wrapper.
	 */
	private boolean isDark;
	private SharedPreferences sp;
	private HashMap<String, Boolean> map = new HashMap<String, Boolean>();//danh dau xem nhom calendar la hide hay visible
	/**
	 * Parallel to mCalenColorAfter: the index of a stored calendar color in this array picks the
	 * color sent to the picker from the other.
	 */
	private int[] mCalenColorBefor;
	private int[] mCalenColorAfter;
	/**
	 * Set true after a visibility toggle, a successful delete or a successful rename; read back
	 * through getChanged.
	 */
	private boolean mIsChanged;
	/**
	 * Gates both the swatch click that opens the color picker and the long-press menu; when false,
	 * rows only toggle visibility.
	 */
	private boolean mCanChangeColor;
	/**
	 * Holds the long-press menu dialog so the menu item handlers can dismiss it before opening
	 * their own dialogs.
	 */
	private AlertDialog mAlertDialog;
	private CalenDataBaseHelper mCalendarHelper= new CalenDataBaseHelper();

	/**
	 * The map and list are kept by reference, so later clear() calls in the delete handler also
	 * empty the objects the caller passed in.
	 */
	public CalenInfoAdapter(boolean canChangeColor, Activity activity, TreeMap<String, ArrayList<DOCalendar>> data,
			ArrayList<String> groups) {
		this.mActivity = activity;
		this.mCanChangeColor = canChangeColor;
		mTypeface = Typeface.createFromAsset(mActivity.getAssets(), 
				"roboto-regular.ttf");
		String name = mActivity.getPackageName();
		// Reads the app's default preferences file by name, with the package name plus
		// "_preferences", in multi-process mode.
		sp=activity.getSharedPreferences(name + "_preferences", Context.MODE_MULTI_PROCESS); 
		isDark= (sp.getString("preferences_default_theme", "0").equals("1"))?true:false;
		
		this.mLayoutInflater = LayoutInflater.from(activity);
		this.mData = data;
		this.mGrouList = groups; 
		mCalenColorBefor = activity.getResources().getIntArray(
				R.array.calen_rgb_befor);
		//mảng màu
		mCalenColorAfter = activity.getResources().getIntArray(
				R.array.calen_rgb_after_nonallday);
		//mảng màu tương ứng theo thứ tự với mCalenColorBefor
		for (String str : groups) {
			ArrayList<DOCalendar> calens = mData.get(str);// lấy các calendar của nhóm
			if (calens != null && !calens.isEmpty()) {//có tồn tại và array content có nội dung
				for (DOCalendar d : calens) {
					// Only a visible value of exactly 0 maps to false; any other value maps to
					// true.
					if (d.getVisible() == 0) {//Không hiển thị chúng trên tùy chọn hiển thị calendar
						map.put(str+d.getCalendar_displayName(), false);
					} else {
						map.put(str+d.getCalendar_displayName(), true);   // key = tên nhóm + tên calendar
					}
				}
			}
		}
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Looks up the group name by position, then the calendar by index in that group's list; an
		// out-of-range position throws rather than returning null.
		return mData.get(mGrouList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	/**
	 * Replaces both references, then rebuilds the visibility map with the same rule as the
	 * constructor before asking the list to redraw.
	 */
	public void setData(TreeMap<String, ArrayList<DOCalendar>> data, ArrayList<String> groups) {
		this.mData = data;
		this.mGrouList = groups;
		map.clear();//map danh dau xem nhom calendar la hide hay visible
		for (String str : mGrouList) {
			ArrayList<DOCalendar> calens = mData.get(str);
			if (calens != null && !calens.isEmpty()) {
			for (DOCalendar d : calens) {
				if (d.getVisible() == 0) {
					map.put(str+d.getCalendar_displayName(), false);
				} else {
					map.put(str+d.getCalendar_displayName(), true);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * A new row and holder are inflated on every call without reusing convertView, so each
	 * listener captures this row's calendar and holder through final variables.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder viewHolder = new ChildViewHolder();
		View itemView = mLayoutInflater.inflate(R.layout.calendar_list_item,
				null);
		viewHolder.color = itemView.findViewById(R.id.color);
		viewHolder.calendar_display_name = (TextView) itemView
				.findViewById(R.id.calendar_display_name);
		viewHolder.checkbox = (CheckBox) itemView
				.findViewById(R.id.visible_checkbox);
		final DOCalendar nowCalendar = mData.get(mGrouList.get(groupPosition)).get(childPosition);//lấy thông tin calendar hiện tại
		// An access level of exactly 200 gets the "( Read only )" suffix; the long-press check
		// uses 200 or below.
		if (nowCalendar.getCalendar_access_level()==200) {
			viewHolder.calendar_display_name
			.setText(nowCalendar.getCalendar_displayName()+"( Read only )");
		} else {
			viewHolder.calendar_display_name
			.setText(nowCalendar.getCalendar_displayName());
		} 
		viewHolder.calendar_display_name.setTypeface(mTypeface);
		int color = nowCalendar.getCalendar_color();
		// The stored color is passed through EditEventHelper with 0 as the third argument before
		// it is painted.
		viewHolder.color.setBackgroundColor(EditEventHelper
				.getCalenColor2Show(mActivity, color, 0));
		if (mCanChangeColor) {
			viewHolder.color.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CalenColorPickerDialog dialog = new CalenColorPickerDialog();
					Bundle args = new Bundle();
					// Linear search for the calendar's current color. Example: if it matches the
					// entry at index 3, mCalenColorAfter[3] is sent; if nothing matches, the loop
					// ends at the array length and 0 is sent.
					int colorIndex = 0;
					while (colorIndex < mCalenColorBefor.length
							&& mCalenColorBefor[colorIndex] != nowCalendar
									.getCalendar_color()) {
						colorIndex++;
					}
					if (colorIndex >= mCalenColorBefor.length) {
						args.putInt("color", 0);// defalut
					} else {
						args.putInt("color", mCalenColorAfter[colorIndex]);
					}
					// The whole calendar object goes to the picker as a Serializable, so
					// DOCalendar must stay serializable.
					args.putSerializable("doc", nowCalendar);
					dialog.setArguments(args);
					dialog.show(mActivity.getFragmentManager(), "");
				}
			});
		}
		// Rows with no map entry keep the checkbox's default state from the layout.
		if(map.size()>0&&map.containsKey(mGrouList.get(groupPosition)+nowCalendar.getCalendar_displayName())){
			viewHolder.checkbox.setChecked(map
					.get(mGrouList.get(groupPosition)// danh dau xem nhom calendar la hide hay visible
							+nowCalendar.getCalendar_displayName())); //key = tên nhóm + tên calendar
		}
		
		itemView.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Only calendars whose sync_events equals 1 respond to a tap; other rows ignore
				// it.
				if(nowCalendar.getSync_events()==1){

					Intent in=new Intent();
					// The "calen_visible" broadcast is sent before the database update runs.
					in.setAction("calen_visible");
					mActivity.sendBroadcast(in);
					setChanged(true);
					// The current checkbox state decides the direction. A checked row becomes
					// hidden, with visible 0 written; an unchecked row becomes shown, with visible
					// 1 written, and the map and checkbox are updated to match.
					if (viewHolder.checkbox.isChecked()) { //visible ==1
						CalenInfoAdapter.this.map.put(mGrouList.get(groupPosition)+nowCalendar.getCalendar_displayName(), false);
						viewHolder.checkbox.setChecked(false);
						ContentValues values = new ContentValues();
						values.put("visible", 0);
						new CalenDataBaseHelper().modifyCalendarByID(mActivity,
								nowCalendar.get_id(), nowCalendar.getAccount_name(),
								nowCalendar.getAccount_type(), values);	
					} else {//visible ==0
						CalenInfoAdapter.this.map.put(mGrouList.get(groupPosition)+nowCalendar.getCalendar_displayName(), true);
						viewHolder.checkbox.setChecked(true);
						ContentValues values = new ContentValues();
						values.put("visible", 1);
						new CalenDataBaseHelper().modifyCalendarByID(mActivity,
								nowCalendar.get_id(), nowCalendar.getAccount_name(),
								nowCalendar.getAccount_type(), values);
					}
				}	
				
			}
		});
		if(mCanChangeColor){
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Levels at or below 200 only show the read-only toast, and the menu never opens
				// for them.
				if(nowCalendar.getCalendar_access_level()<=200){
					Toast.makeText(mActivity, mActivity.getString(R.string.alert_read_only_calen), Toast.LENGTH_SHORT).show();
				}else{
				View dialogview=View.inflate(mActivity, R.layout.modify_calendar, null);
				ListView diaListView=(ListView) dialogview.findViewById(R.id.dia_listview);
				diaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// ModifyItemAdapter receives whether the account is "com.google". Position
						// 0 deletes for those accounts and renames for others; position 1 always
						// goes to delete.
						switch (arg2) {
						case 0:
							if(nowCalendar.getAccount_type().equals("com.google")){
								mAlertDialog.dismiss();
								String pref_id=sp.getString("preferences_default_calendar", "");
							 // Deletion is offered only when a default-calendar id is stored and
							 // differs from this calendar's id. An empty preference also falls to
							 // the toast branch, and a non-numeric stored value makes parseInt
							 // throw.
							 if(!pref_id.equals("")&&Integer.parseInt(pref_id)!=nowCalendar.get_id()){
								 AlertDialog.Builder builder ;
						     		if(isDark){
									builder = new AlertDialog.Builder(new ContextThemeWrapper(
											mActivity, android.R.style.Theme_Holo_Dialog));
						     		}else{
									builder = new AlertDialog.Builder(mActivity);
						     		}
									builder.setTitle(mActivity.getString(R.string.del_title));
									builder.setMessage(mActivity.getString(R.string.alert_del_calen_note));
									builder.setPositiveButton(mActivity.getString(R.string.yes_label),
											new DialogInterface.OnClickListener() {
		
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													int deleted=mCalendarHelper.delCalendarById(mActivity, nowCalendar.get_id());
													// delCalendarById's result counts as a success only
													// when it is neither -1 nor 0; otherwise the data is
													// left as is and only a redraw happens.
													if(deleted!=-1&&deleted!=0){
														setChanged(true);
														ArrayList<DOCalendar> calenList=new CalenDataBaseHelper().getAllLocalCalens(mActivity);
														ArrayList<DOCalendar> google=new CalenDataBaseHelper().getSyncedGoogleCalens(mActivity);
														// Merges local calendars with synced Google ones.
														// When there are no local calendars, the Google list
														// is cloned and used instead.
														if (calenList != null&&calenList.size()>0&&google.size()>0&&google!=null) {
															calenList.addAll(google);
														}else if (google.size()>0&&google!=null) {
															calenList=(ArrayList<DOCalendar>) google.clone();
														}
												        // Clears the same map and list objects the adapter
												        // shares with its caller, then regroups every
												        // calendar by account name.
												        mData.clear();
												        mGrouList.clear();
												        ArrayList<DOCalendar> every=null;
												        if (calenList != null) {
												              for ( DOCalendar doc : calenList ) {
												               String key = doc.getAccount_name();
												               // A new list is started only when the account name
												               // is not yet a key; otherwise the calendar joins
												               // that account's list.
												               every = mData.containsKey( key ) ? mData.get( key ) : new ArrayList<DOCalendar>();
												               every.add( doc );
												               mData.put( key , every );
												              }
												             }
												            // mData is a TreeMap, so groups come back in
												            // ascending account-name order. Example: accounts
												            // "b@x" and "a@x" give a group list of ["a@x",
												            // "b@x"].
												            for ( Iterator<Map.Entry<String,ArrayList<DOCalendar>>> iter = mData.entrySet().iterator();
												              iter.hasNext(); )  {
												             Map.Entry<String, ArrayList<DOCalendar>> entry = iter.next();
												             String key = entry.getKey();
												             mGrouList.add(key);
												            }
													}
													// Runs whether or not the delete succeeded, so the
													// list always redraws after the user confirms.
													notifyDataSetChanged();
												}
											});
									builder.setNegativeButton(mActivity.getString(R.string.no_label),
											new DialogInterface.OnClickListener() {
		
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									builder.create().show();
							 }else{
								 Toast.makeText(mActivity, mActivity.getString(R.string.alert_default_calen), Toast.LENGTH_SHORT).show();
									
							 }
							}else{
								mAlertDialog.dismiss();
								View renameView=View.inflate(mActivity, R.layout.rename_calendar, null);
								final EditText rename=(EditText) renameView.findViewById(R.id.rename_et);
								rename.setText(nowCalendar.getCalendar_displayName());
								// The cursor is moved to the end of the prefilled name only when
								// that name is non-empty.
								if(!nowCalendar.getCalendar_displayName().equals(""))
								rename.setSelection(nowCalendar.getCalendar_displayName().length());
								AlertDialog.Builder build=new AlertDialog.Builder(mActivity);
								build.setTitle(mActivity.getString(R.string.rename_label));
								build.setView(renameView);
								build.setPositiveButton(mActivity.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// An empty name is ignored: nothing is written and no
										// redraw occurs.
										if(!rename.getText().toString().equals("")){
										  ContentValues values=new ContentValues();
										  values.put("calendar_displayName", rename.getText().toString());
										  // The in-memory name and map change only when
										  // modifyCalendarByID does not return -1.
										  if (mCalendarHelper.modifyCalendarByID(mActivity, nowCalendar.get_id(), nowCalendar.getAccount_name(), nowCalendar.getAccount_type(), values)!=-1) {
												  setChanged(true);
												  nowCalendar.setCalendar_displayName(rename.getText().toString());
												  // A map entry is added under the key built from the
												  // new name, and it takes the checkbox's current
												  // state.
												  map.put(mGrouList.get(groupPosition)+nowCalendar.getCalendar_displayName(), viewHolder.checkbox.isChecked());
										  }
										  notifyDataSetChanged();
										}
									}
								});
								build.setNegativeButton(mActivity.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								AlertDialog renameDialog=build.create();
								renameDialog.show();
								renameDialog.setCanceledOnTouchOutside(true);
								// Forces the soft keyboard open so the user can type the new name
								// at once.
								renameDialog.getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
							break;
	
						case 1:	
							mAlertDialog.dismiss();
					    String pref_id=sp.getString("preferences_default_calendar", "");
				     	 // Same default-calendar guard and delete-and-regroup flow as the Google
				     	 // branch of position 0.
				     	 if(!pref_id.equals("")&&Integer.parseInt(pref_id)!=nowCalendar.get_id()){
						 AlertDialog.Builder builder2 ;
				     		if(isDark){
							builder2 = new AlertDialog.Builder(new ContextThemeWrapper(
									mActivity, android.R.style.Theme_Holo_Dialog));
				     		}else{
							builder2 = new AlertDialog.Builder(mActivity);
				     		}
							builder2.setTitle(mActivity.getString(R.string.del_title));
							builder2.setMessage(mActivity.getString(R.string.alert_del_calen_note));
							builder2.setPositiveButton(mActivity.getString(R.string.yes_label),
									new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// A result of -1 or 0 counts as a failed delete, and
											// the shared data is then left unchanged.
											int deleted=mCalendarHelper.delCalendarById(mActivity, nowCalendar.get_id());
											if(deleted!=-1&&deleted!=0){
												setChanged(true);
												ArrayList<DOCalendar> calenList=new CalenDataBaseHelper().getAllLocalCalens(mActivity);
												ArrayList<DOCalendar> google=new CalenDataBaseHelper().getSyncedGoogleCalens(mActivity);
												if (calenList != null&&calenList.size()>0&&google.size()>0&&google!=null) {
													calenList.addAll(google);
												}else if (google.size()>0&&google!=null) {
													calenList=(ArrayList<DOCalendar>) google.clone();
												}
										        mData.clear();
										        mGrouList.clear();
										        ArrayList<DOCalendar> every=null;
										        if (calenList != null) {
										              for ( DOCalendar doc : calenList ) {
										               String key = doc.getAccount_name();
										               every = mData.containsKey( key ) ? mData.get( key ) : new ArrayList<DOCalendar>();
										               every.add( doc );
										               mData.put( key , every );
										              }
										             }
										            for ( Iterator<Map.Entry<String,ArrayList<DOCalendar>>> iter = mData.entrySet().iterator();
										              iter.hasNext(); )  {
										             Map.Entry<String, ArrayList<DOCalendar>> entry = iter.next();
										             String key = entry.getKey();
										             mGrouList.add(key);
										            }
											}
											notifyDataSetChanged();
										}
									});
							builder2.setNegativeButton(mActivity.getString(R.string.no_label),
									new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder2.create().show();
					   }else{
					   Toast.makeText(mActivity, mActivity.getString(R.string.alert_default_calen), Toast.LENGTH_SHORT).show();
							
					   }
					
							break;
	
						default:
							break;
						}
					}
				});
				// The menu list shows different items depending on whether the account type is
				// "com.google"; the int and theme flag go straight into ModifyItemAdapter.
				ModifyItemAdapter ada=new ModifyItemAdapter(
						(nowCalendar.getAccount_type().equals("com.google"))?true:false,
					    mActivity, 1,isDark);
				diaListView.setAdapter(ada);
				AlertDialog.Builder builder ;
	     		if(isDark){
				builder = new AlertDialog.Builder(new ContextThemeWrapper(
						mActivity, android.R.style.Theme_Holo_Dialog));
	     		}else{
				builder = new AlertDialog.Builder(mActivity);
	     		}
				builder.setView(dialogview);
				// The dialog is stored in the field before show() so the item click handler can
				// dismiss it later.
				mAlertDialog=builder.create();
				mAlertDialog.show();
				mAlertDialog.setCanceledOnTouchOutside(true);
				}
				// Returning true consumes the long press in every case, including the read-only
				// toast path.
				return true;
			}
		});
		}
		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's list must exist in mData for every name in mGrouList, or this throws.
		return mData.get(mGrouList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGrouList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGrouList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// A fresh group header is inflated on every call, and only the account name and typeface
		// are set.
		View view = mLayoutInflater.inflate(R.layout.calendars_list_info, null);
		viewHolder.calendar_group = (TextView) view
				.findViewById(R.id.calendar_group);
		viewHolder.calendar_group.setText(mGrouList.get(groupPosition));
		viewHolder.calendar_group.setTypeface(mTypeface);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Row taps are handled by the listener on each child view, not through list selection.
		return false;
	}

	private class ViewHolder {
		private TextView calendar_group;
	}

	private class ChildViewHolder {
		public View color;
		public TextView calendar_display_name;
		public CheckBox checkbox;
	}
	/**
	 * Called inside the adapter after each change; outside code can also clear the flag by passing
	 * false.
	 */
	public void setChanged(boolean b) {
		mIsChanged = b;
	}

	public boolean getChanged() {
		return mIsChanged;
	}

}
