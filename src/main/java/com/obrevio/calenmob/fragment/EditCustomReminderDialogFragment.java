/*
 * Dialog for entering a custom reminder as a number, a time unit and a delivery method; on Done
 * these become a DOReminder that is handed to the host activity. The unit list, at positions 0 to
 * 3, sets a cap of 60, 24, 7 or 4 on the number. Both the text watcher and the unit click handler
 * clamp the text to that cap and redraw the unit rows. cur_time and cur_by hold the chosen rows,
 * and setnotificationtext reads them to multiply the number by the unit's length in minutes and
 * map the method row to 0 or 2.
 */
package com.obrevio.calenmob.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.calenmob.DataObject.DOReminder;
import com.obrevio.calenmob.adapter.notificationlvadapter;
import com.obrevio.calenmob.impl.IEditEevntCustomReminder;
import com.obrevio.calenmobfree.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class EditCustomReminderDialogFragment extends DialogFragment {
	private Activity mActivity;
	private IEditEevntCustomReminder mImp;
	private DOReminder mDoReminder;
	private AlertDialog mDialog;
	/**
	 * Selected row of the unit list; rows 0 to 3 multiply the number by 1, 60, 1440 or 10080
	 * minutes in setnotificationtext.
	 */
	private int cur_time = 0;
	/**
	 * Selected row of the method list: row 0 gives method 0, and any other row gives method 2.
	 */
	private int cur_by = 0;
	/**
	 * Largest number allowed for the selected unit; it starts at 60 to match unit row 0.
	 */
	private int maxnum = 60;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mDoReminder = (DOReminder) getArguments().getSerializable("dor");
		// A minutes value of -1 is shown as 0 in the edit box; this changes the object passed in
		// the arguments.
		if ((mDoReminder.getMinutes()).intValue() == -1) {
			mDoReminder.setMinutes(0);
		}
		mImp = (IEditEevntCustomReminder) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = View.inflate(mActivity, R.layout.editcustomnotification, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setView(view);
		mDialog = builder.create();
		mDialog.show();
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		final ListView time_lv = (ListView) view.findViewById(R.id.notification_timelv);
		final ListView by_lv = (ListView) view.findViewById(R.id.notification_bylv);
		final EditText editText = (EditText) view.findViewById(R.id.notification_et);
		final TextView done =(TextView) view.findViewById(R.id.notification_done);
		notificationlvadapter timeadapter = new notificationlvadapter(mActivity,1, cur_time, 0);
		time_lv.setAdapter(timeadapter);
		// Method 2 is shown as the second row of the method list.
		if ((mDoReminder.getMethod()).intValue() == 2){
			cur_by = 1;
		}
		notificationlvadapter byadapter = new notificationlvadapter(mActivity,2, cur_by, 0);
		by_lv.setAdapter(byadapter);
		by_lv.setDivider(null);//去掉分割线
		time_lv.setDivider(null);//去掉分割线
		//	设置listview高度，让其完整显示到屏幕上
		setListViewHeightBasedOnChildren(by_lv);
		setListViewHeightBasedOnChildren(time_lv);
		editText.setSelection(editText.getText().toString().length());
		// The box is filled before the watcher is added, so this first value is not checked or
		// clamped; the cursor is then put at the end of the text.
		editText.setText(""+mDoReminder.getMinutes());
		if(editText.getText().toString()==null || "".equals(editText.getText().toString())){
			
		}else{
			editText.setSelection(editText.getText().toString().length());	}
		editText.addTextChangedListener(new TextWatcher() {
			// 监听文本编辑框，让其输入的内容必须是数字
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Done is enabled only for non-empty, all-digit text, so its parseInt sees digits
				// only.
				if (editText.getText().toString().length() == 0) {
					done.setEnabled(false);
				} else if (isNumeric(editText.getText().toString())) {
					done.setEnabled(true);
					if (Integer.parseInt(editText.getText().toString()) > maxnum) {
						// setText calls this watcher again; the second pass sees a value within
						// the cap and stops. Example: with unit row 1 (cap 24), typing 30 becomes
						// 24.
						editText.setText(maxnum + "");
					}
					// The unit list is rebuilt with flag 1 when the number is exactly 1 and with
					// flag 0 otherwise, and it keeps cur_time as the selected row.
					if (editText.getText().toString().equals("1")) {
						notificationlvadapter timeadapter = new notificationlvadapter(mActivity, 1, cur_time, 1);
						time_lv.setAdapter(timeadapter);
					} else {
						notificationlvadapter timeadapter = new notificationlvadapter(mActivity, 1, cur_time, 0);
						time_lv.setAdapter(timeadapter);
					}
				} else {
					done.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		time_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 选择时间单位，并限制最大数值

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cur_time = position;
				switch (cur_time) {
				case 0:
					maxnum = 60;
					break;
				case 1:
					maxnum = 24;
					break;
				case 2:
					maxnum = 7;
					break;
				case 3:
					maxnum = 4;
					break;
				default:
					break;
				}
				// Applies the new cap to text already typed; for example, 45 with unit row 2
				// becomes 7. Empty text is skipped because parseInt would throw on it.
				if (editText.getText().toString().length() != 0) {
					if (Integer.parseInt(editText.getText().toString()) > maxnum) {
						editText.setText(maxnum + "");
					}
					if (editText.getText().toString().equals("1")) {
						notificationlvadapter timeadapter = new notificationlvadapter(mActivity, 1, cur_time, 1);
						time_lv.setAdapter(timeadapter);
					} else {

						notificationlvadapter timeadapter = new notificationlvadapter(mActivity, 1, cur_time, 0);
						time_lv.setAdapter(timeadapter);
					}
				}
			}
		});
		by_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				cur_by = position;
				// The adapter is replaced so the new selection is drawn.
				notificationlvadapter by_adapter = new notificationlvadapter(mActivity, 2, cur_by, 0);
				by_lv.setAdapter(by_adapter);
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reminder built from the current text and rows goes to the host, then the
				// dialog closes.
				mImp.setReminderItem(setnotificationtext(Integer.parseInt(editText.getText().toString()),cur_time,cur_by));
			     mDialog.dismiss();
			     }
			});
		return mDialog;
	}
	
	/**
	 * 正则表达式判断输入是否是数字
	 */
		public boolean isNumeric(String str) {
			// Matches zero or more digits, so an empty string also passes; the caller checks for
			// empty text first.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			return isNum.matches();
		}
		/**
		   * 设置ListView的高度
		   * @param listView
		   */
		  public static void setListViewHeightBasedOnChildren(ListView listView) {
		     ListAdapter listAdapter = listView.getAdapter();
		     if (listAdapter == null) {
		      return;
		     }
		     int totalHeight = 0;
		     int len = listAdapter.getCount();
		     for (int i = 0; i < len; i++) {
		      View listItem = listAdapter.getView(i, null, listView);
		      // measure(0, 0) passes an unspecified size in both directions, so each row reports
		      // its natural height.
		      listItem.measure(0, 0);
		      totalHeight += listItem.getMeasuredHeight();
		     }
		     ViewGroup.LayoutParams params = listView.getLayoutParams();
		     // Adds one divider between each pair of rows: four rows of 48 px with 2 px dividers
		     // give 192 + 3 × 2 = 198 px.
		     params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		     listView.setLayoutParams(params);
		  }
		  
		  public DOReminder setnotificationtext(int num, int which, int by) {
				int type;
				int min;
				// Zero in any unit gives 0 minutes, and an unknown unit row also gives 0. Example:
				// 3 with unit row 2 is 3 × 60 × 24 = 4320 minutes.
				if (num != 0) {
					switch (which) {
					case 0:
						min = num;
						break;
					case 1:
						min = num * 60;
						break;
					case 2:
						min = num * 60 * 24;
						break;
					case 3:
						min = num * 60 * 24 * 7;
						break;
					default:
						min = 0;
						break;
					}

				} else {
					min = 0;
				}
				if (by == 0) {
					type = 0;
				} else {
					type = 2;
				}
				DOReminder d = new DOReminder();
				d.setMinutes(min);
				d.setMethod(type);
				return d;
			}
}
