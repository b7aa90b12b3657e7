package com.obrevio.calenmob.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.obrevio.calenmobfree.R;

import java.util.List;

/**
 * The event's place: the user types it; Done returns extra "Location", "city, country" when the
 * Geocoder knows the place, else the text as typed. Nothing typed returns no result.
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
		String text = mLocation_et.getText().toString().trim();
		if (text.length() == 0) {
			finish();
		} else {
			new LocationTask().execute(text);
		}
	}

	class LocationTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			if (Geocoder.isPresent()) {
				try {
					List<Address> list = new Geocoder(LocationSearchActivity.this).getFromLocationName(params[0], 1);
					if (list != null && !list.isEmpty() && list.get(0).getLocality() != null
							&& list.get(0).getCountryName() != null) {
						return list.get(0).getLocality() + ", " + list.get(0).getCountryName();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(String location) {
			Intent data = new Intent();
			data.putExtra("Location", location);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
