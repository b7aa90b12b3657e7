/*
 * Lets the user create a new local calendar from a typed name and a chosen color. onCreate builds
 * a custom action bar with cancel and done buttons and shows a color swatch that starts at the
 * first entry of a color array. Tapping the swatch opens CalenColorPickerDialog, which reports the
 * pick back through changeColor. That replaces mColor and the swatch. Done with a non-empty name
 * inserts the calendar through CalenDataBaseHelper, shows a toast, sets result 5 on success and
 * finishes. An empty name shakes the field instead and keeps the screen open.
 */
package com.obrevio.calenmob.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.calenmob.DataObject.DOCalendar;
import com.obrevio.calenmob.fragment.CalenColorPickerDialog;
import com.obrevio.calenmob.impl.Fragment2ActivityInterface;
import com.obrevio.calenmob.utils.CalenDataBaseHelper;
import com.obrevio.calenmob.utils.EditEventHelper;
import com.obrevio.calenmob.view.CalenAdditionItemView;
import com.obrevio.calenmobfree.R;

import java.util.GregorianCalendar;

public class AddCalenActivity extends Activity implements View.OnClickListener, Fragment2ActivityInterface {
    /**
     * Kept as a field so the anonymous listener and the helper calls can reach the activity as a
     * Context.
     */
    private Activity mActivity = this;
    private LinearLayout mColorLayout;
    /**
     * Color currently chosen, in the array's form; it is converted by getCalenColor2Save only when
     * the calendar is written.
     */
    private int mColor;
    private Typeface mTypeface;
    private EditText mCalendarName_et;
    private int[] mColorArray;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String pkgName = getPackageName();
        // Settings live in the file named after the package plus "_preferences"; the theme value
        // defaults to "0" when unset.
        SharedPreferences prefs = getSharedPreferences(pkgName+"_preferences", Context.MODE_MULTI_PROCESS);
        String theme = prefs.getString("preferences_default_theme", "0");
        if(theme.equals("1")){
            setTheme(android.R.style.Theme_Holo_Light_DarkActionBar); 
        }else{
            setTheme(android.R.style.Theme_Holo_Light_DarkActionBar); 
        }
        setContentView(R.layout.activity_add_calen);
        mTypeface = Typeface.createFromAsset(getAssets(), "roboto-regular.ttf");
        
        getActionBar().setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(R.color.action_bar_middle_divider)));
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other options, so the bar
        // shows just the custom view set below.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // placeholder parent so the custom action bar view gets its layout params
        ViewGroup parent = new LinearLayout(mActivity);
        View customActionBarView = inflater.inflate(R.layout.edit_event_custom_actionbar, parent, false);

        View cancelActionView = customActionBarView.findViewById(R.id.action_cancel);
        // Cancel and done share one listener, which dispatches on the clicked view's id.
        cancelActionView.setOnClickListener(mActionBarListener);
        
        View doneActionView = customActionBarView.findViewById(R.id.action_done);
        doneActionView.setOnClickListener(mActionBarListener);
        
        getActionBar().setCustomView(customActionBarView);
        
        TextView calendar_name = (TextView) findViewById(R.id.calendar_name);
        calendar_name.setTypeface(mTypeface);
        
        TextView choose_color = (TextView) findViewById(R.id.choose_color);
        choose_color.setTypeface(mTypeface);
        
        mCalendarName_et = (EditText) findViewById(R.id.calendar_name_et);
        mCalendarName_et.setTypeface(mTypeface);
        
        TextView add_calen_note_tv = (TextView) findViewById(R.id.add_calen_note_tv);
        add_calen_note_tv.setTypeface(mTypeface);
        
        mColorLayout = (LinearLayout) findViewById(R.id.CalenColorLayout);
        mColorLayout.setOnClickListener(this);
        mColorArray = getResources().getIntArray(R.array.calen_rgb_after_nonallday); 
        // The first array entry is the default color, so the array must not be empty or this line
        // throws.
        mColor = mColorArray[0];
        CalenAdditionItemView view = new CalenAdditionItemView(mActivity,mColor);
        mColorLayout.addView(view);
    }
    

    /**
     * Field initializers run before onCreate, so this listener is already set when onCreate
     * attaches it to the action bar buttons.
     */
    private final View.OnClickListener mActionBarListener = new View.OnClickListener() {
        public void onClick(View v) {
            onActionBarItemSelected(v.getId());
        }
    };

    /**
     * Always returns true; ids other than done and cancel do nothing.
     */
    private boolean onActionBarItemSelected(int itemId) {
        if (itemId == R.id.action_done) {
            // Only an exactly empty name is rejected; a name made of spaces passes and is saved as
            // typed.
            if(!mCalendarName_et.getText().toString().equals("")){
                long calendarId = addCalendar();
                if (calendarId != -1) {
                    Toast.makeText(mActivity, getString(R.string.alert_add_calen_succe), Toast.LENGTH_SHORT).show();
                    // Only callers that pass insert_database true get the new calendar stored as
                    // the default; CalenListActivity passes false.
                    if(getIntent().getBooleanExtra("insert_database", false)){
                        String pkgName = getPackageName();
                        SharedPreferences prefs = getSharedPreferences(pkgName+"_preferences", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor e = prefs.edit();
                        // The id is stored as a string, and commit writes it synchronously before
                        // the activity finishes.
                        e.putString("preferences_default_calendar", calendarId+"");
                        e.commit();
                    }
                    // Result 5 tells the caller a calendar was added; on failure no result is set,
                    // so the caller gets the default cancel result.
                    setResult(5);
                } else {
                    Toast.makeText(mActivity, getString(R.string.alert_add_calen_fail), Toast.LENGTH_SHORT).show();
                }

                // The screen closes after both a successful and a failed insert.
                finish();
            }else{
                Toast.makeText(mActivity, getString(R.string.alert_add_calen_empty), Toast.LENGTH_SHORT).show();
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                mCalendarName_et.startAnimation(shake);
            }
        } else if (itemId == R.id.action_cancel) {
            finish();
        }
        return true;
    }

    /**
     * Returns the new calendar id, or -1 when the insert throws. Account name and owner both use
     * the default calendar name string, with the local account type.
     */
    private long addCalendar() {
    	 
        ContentValues cv = new ContentValues();
        
        cv.put(Calendars.ACCOUNT_NAME, getString(R.string.default_calen_name));
        cv.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        cv.put(Calendars.NAME, mCalendarName_et.getText().toString());
        cv.put(Calendars.CALENDAR_DISPLAY_NAME, mCalendarName_et.getText().toString());
        cv.put(Calendars.CALENDAR_COLOR, EditEventHelper.getCalenColor2Save(mActivity, mColor, 0));
        cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        cv.put(Calendars.OWNER_ACCOUNT, getString(R.string.default_calen_name));
        cv.put(Calendars.SYNC_EVENTS, 1);
        cv.put(Calendars.CALENDAR_TIME_ZONE, Time.getCurrentTimezone());
        // A comma-separated list of CalendarContract.Reminders method codes that events in this
        // calendar may use.
        cv.put(Calendars.ALLOWED_REMINDERS, "1,0,2,3");

        cv.put(Calendars.VISIBLE, 1);
        long addCalId = -1;
        try {
            // Any exception is swallowed, leaving -1, which the caller turns into the failure
            // toast.
            addCalId = new CalenDataBaseHelper().insertCalendar(mActivity, getString(R.string.default_calen_name), CalendarContract.ACCOUNT_TYPE_LOCAL, cv);
        } catch (Exception e) {
        }
        return addCalId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.CalenColorLayout:
            CalenColorPickerDialog colorPickerDialog = new CalenColorPickerDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("color", mColor);
            // The dialog receives the current color and a null calendar; changeColor in this class
            // ignores the calendar argument.
            bundle.putSerializable("doc", null);
            colorPickerDialog.setArguments(bundle );
            colorPickerDialog.show(getFragmentManager(), "");
            break;
        default:
            break;
        }
    }

    @Override
    public void getDate2Show(GregorianCalendar gc, int viewType, int itemPosition) {

    }

    @Override
    public void changeButtonState(String txt) {

    }

    
    /**
     * Replaces the swatch rather than updating it: the old view is removed and a new one built
     * with the picked color.
     */
    @Override
    public void changeColor(DOCalendar d, int color) {
        mColor = color;
        CalenAdditionItemView view = new CalenAdditionItemView(mActivity,color);
        mColorLayout.removeAllViewsInLayout();
        mColorLayout.addView(view);
    }
}
