/*
 * Shows a rating prompt as a dialog and records each answer in the private "app_rater_new"
 * preferences, whose "flag_dont_show", "first_launch_time", "launch_count" and "rate_count"
 * entries decide when the prompt comes back. onAttach reads the two build flags and the stored
 * decline count before onCreateDialog uses them to choose between the star layout and the +1
 * layout. onResume then initializes the +1 button that onCreateDialog looked up, so the dialog
 * must be built first. Clicks on the two text views land in onClick, which either restarts the
 * launch timer or stops the prompt, and on the rate action opens the store page for the current
 * build.
 */
package com.obrevio.calenmob.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.calenmobfree.R;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusOneButton;

@SuppressLint("ValidFragment")
public class RateMeDialogFragment extends DialogFragment implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	/**
	 * Store flag parsed from a string resource: 1 selects Play Store links and the +1 button, and
	 * any other value selects the alternative store's scheme and web page.
	 */
	private int mIsGoogle;
	private AlertDialog mDialog;
	private PlusOneButton mPlusOneStandardButtonWithAnnotation;
	private Typeface tf_title;
	/**
	 * Number of times the user has declined, read once in onAttach; onClick increments it and
	 * writes it back under "rate_count".
	 */
	private Long count;
	/**
	 * Build flag from a string resource; 1 picks the package id without the free suffix in every
	 * store link.
	 */
	private int mIsPro;
	private Activity mActivity;
	private SharedPreferences mPreferences;
	private LinearLayout PlusOneLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		this.mPreferences = mActivity.getSharedPreferences("app_rater_new", Context.MODE_PRIVATE);
		// Integer.parseInt throws NumberFormatException if either resource string is not a plain
		// integer, so both resources must hold digits.
		this.mIsPro = Integer.parseInt(activity.getString(R.string.is_pro_label));
		this.mIsGoogle = Integer.parseInt(activity.getString(R.string.is_google_label));
		this.count = mPreferences.getLong("rate_count", 0);
		this.tf_title = Typeface.createFromAsset(mActivity.getAssets(), "roboto-regular.ttf");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The +1 button is initialized only when the availability check passes and the Play flag
		// is 1; the URL names the paid or free package to match mIsPro, and 0 is the activity
		// request code.
		if (checkGooglePlayServicesAvailable()) {
			if (mIsPro == 1) {
				if (mIsGoogle == 1) {
					mPlusOneStandardButtonWithAnnotation.initialize("https://market.android.com/details?id=com.obrevio.calenmob", 0);
				}
			} else {
				if (mIsGoogle == 1) {
					mPlusOneStandardButtonWithAnnotation.initialize("https://play.google.com/store/apps/details?id=com.obrevio.calenmobfree", 0);
				}
			}
		}
	}

	/**
	 * Returns false only when the Play services status is a user-recoverable error; success and
	 * any status that is not recoverable both give true.
	 */
	private boolean checkGooglePlayServicesAvailable() {
		int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = View.inflate(mActivity, R.layout.rate_me_panel, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setView(view);
		mDialog = builder.create();
		mDialog.show();
		mDialog.setCancelable(true);
		// The back key may cancel the dialog, but touches outside it do not.
		mDialog.setCanceledOnTouchOutside(false);

		LinearLayout starsLayout = (LinearLayout) view.findViewById(R.id.stars_layout);
		PlusOneLayout = (LinearLayout) view.findViewById(R.id.PlusOneLayout);

		mPlusOneStandardButtonWithAnnotation = (PlusOneButton) view.findViewById(R.id.plus_one_standard_ann_button);
		TextView RateMessage_tv = (TextView) view.findViewById(R.id.rate_message);
		RateMessage_tv.setText(R.string.rate_message);

		TextView RateMNow_tv = (TextView) view.findViewById(R.id.RateMeNow_tv);
		RateMNow_tv.setTypeface(tf_title);
		RateMNow_tv.setTextColor(Color.rgb(64, 158, 244));
		RateMNow_tv.setOnClickListener(this);

		TextView RateNoooooo_tv = (TextView) view.findViewById(R.id.RateNoooooo_tv);

		RateNoooooo_tv.setTypeface(tf_title);
		RateNoooooo_tv.setTextColor(Color.rgb(86, 86, 86));
		RateNoooooo_tv.setOnClickListener(this);
		// On a Play build after two declines count is 2, so the stars and rate view are hidden,
		// the +1 layout shows and the decline view becomes a cancel action; on other builds a
		// count of 1 only swaps the message and the decline label.
		if (checkGooglePlayServicesAvailable() && count == 2 && mIsGoogle == 1) {
			PlusOneLayout.setVisibility(View.VISIBLE);
			RateMessage_tv.setText("If you like CalenMob would you please recommend us on google plus?");
			starsLayout.setVisibility(View.GONE);
			RateMNow_tv.setVisibility(View.GONE);
			RateNoooooo_tv.setText("Cancel");
		} else if (count == 1 && mIsGoogle != 1) {
			RateMessage_tv.setText("If you like CalenMob would you please recommend us on google plus?");
			RateNoooooo_tv.setText("Cancel");
		}

		return mDialog;
	}

	@Override
	public void onClick(View arg0) {
		// One editor serves the whole click, and each branch commits its own changes.
		SharedPreferences.Editor e = mPreferences.edit();
		switch (arg0.getId()) {
		case R.id.RateNoooooo_tv:
			// never rate

			if (mIsGoogle == 1) {
				if (mPreferences.getLong("rate_count", 0) < 2) {

					// Reset the launch time and count
					e.putBoolean("flag_dont_show", false);
					e.putLong("first_launch_time", System.currentTimeMillis());
					e.putLong("launch_count", 0);
					e.commit();
				} else {
					// set the flag never show
					e.putBoolean("flag_dont_show", true);
					e.commit();
				}
			} else {
				if (mPreferences.getLong("rate_count", 0) < 1) {

					// Reset the launch time and count
					e.putBoolean("flag_dont_show", false);
					e.putLong("first_launch_time", System.currentTimeMillis());
					e.putLong("launch_count", 0);
					e.commit();
				} else {
					// set the flag never show
					e.putBoolean("flag_dont_show", true);
					e.commit();
				}

			}

			// The increment comes after the branch, so the branch above compares the count from
			// before this decline; the Long field is unboxed, incremented and boxed again.
			count++;
			e.putLong("rate_count", count);
			e.commit();

			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			break;

		case R.id.RateMeNow_tv:
			// rate now: open the store page

			e.putBoolean("flag_dont_show", true);
			e.commit();
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (mIsPro == 1) {
				if (mIsGoogle == 1) {
					// The store app scheme is tried first; when no activity handles it,
					// ActivityNotFoundException falls back to the web page for the same package.
					try {

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obrevio.calenmob")));
					} catch (ActivityNotFoundException e1) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id=com.obrevio.calenmob")));
					}
				} else {
					// Builds whose Play flag is not 1 use the other store's app scheme, falling
					// back to that store's web page when no app handles the scheme.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("samsungapps://ProductDetail/com.obrevio.calenmob"));
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://apps.samsung.com/mars/topApps/topAppsDetail.as?productId=000000802380"));
						startActivity(intent);
					}
				}

			} else {
				if (mIsGoogle == 1) {
					try {

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obrevio.calenmobfree")));
					} catch (ActivityNotFoundException e1) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id=com.obrevio.calenmobfree")));
					}
				} else {

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("samsungapps://ProductDetail/com.obrevio.calenmobfree"));
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://apps.samsung.com/mars/topApps/topAppsDetail.as?productId=000000840616"));
						startActivity(intent);
					}
				}
			}

			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
