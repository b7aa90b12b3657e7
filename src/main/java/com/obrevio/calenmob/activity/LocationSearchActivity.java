package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.obrevio.calenmobfree.R;

/**
 * The event's place, typed by the user ("city, country"); Done returns it as extra "Location".
 * Nothing typed returns no result.
 */
public class LocationSearchActivity extends Activity implements View.OnClickListener {
	private EditText mLocation_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location_search);
		mLocation_et = (EditText) findViewById(R.id.location_et);
		findViewById(R.id.location_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String location = mLocation_et.getText().toString().trim();
		if (location.length() > 0) {
			Intent data = new Intent();
			data.putExtra("Location", location);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
