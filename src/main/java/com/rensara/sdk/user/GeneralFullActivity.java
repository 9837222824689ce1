/*
 * Hosts one full-screen content fragment, opened through startCsActivity with an "Action" extra of
 * "Cs". onCreate records the running instance for the static getInstance and creates the listener.
 * On a fresh start only, it reads the intent. parseIntent closes the activity when the extra is
 * absent; for "Cs" it builds fragment type 300 from FragmentFactory with "ShowExit" set to true
 * and swaps it into the "content" container. Layouts, ids and strings are looked up by name at run
 * time.
 */
package com.rensara.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.TextView;

import com.rensara.sdk.user.center.BaseFragment;
import com.rensara.sdk.user.center.FragmentFactory;
import com.rensara.utils.LogUtils;

public class GeneralFullActivity extends FragmentActivity
{
	protected static final String TAG = "GeneralActivity";
	/**
	 * Set on each onCreate and not cleared in this class, so getInstance returns the latest
	 * created instance, or null before the first.
	 */
	private static GeneralFullActivity mInstance;
	private FragmentManager fragmentManager;
	/**
	 * The fragment now shown; updateConentFragment removes it in the same transaction that adds
	 * the next one.
	 */
	private Fragment mLastFrag;

	public static GeneralFullActivity getInstance()
	{
		return mInstance;
	}

	private MyFragListener mMyFragListener;

	public static interface FragClickListener
	{
		public void onClick(String fromId, String extra);
	}

	class MyFragListener implements FragClickListener
	{

		@Override
		public void onClick(String fromId, String extra)
		{
		}

	}

	public FragClickListener getFragClickListener()
	{
		return mMyFragListener;
	}

	public static void startCsActivity(Activity activity)
	{
		Intent intent = new Intent(activity, GeneralFullActivity.class);
		intent.putExtra("Action", "Cs");
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("eg_general_full_activity",
				"layout", getPackageName()));
		mInstance = this;
		mMyFragListener = new MyFragListener();

		fragmentManager = getSupportFragmentManager();
		// After a recreation the fragment manager restores the shown fragment itself, so parsing
		// the intent again would add a second copy.
		if (savedInstanceState == null)
		{
			parseIntent(getIntent());
		}
	}

	private void parseIntent(Intent intent)
	{

		String action = intent.getStringExtra("Action");
		if (action == null)
		{
			finish();
		}
		else if (action != null && action.contentEquals("Cs"))
		{
			BaseFragment fragment = FragmentFactory
					.createFragment(300);
			Bundle bundle = new Bundle();
			bundle.putBoolean("ShowExit", true);
			fragment.setArguments(bundle);
			updateConentFragment(fragment);
		}

	}

	/**
	 * The header text view is found by name in the activity layout and gets the string resource
	 * with this id.
	 */
	@Override
	public void setTitle(int id)
	{
		TextView tv = (TextView) findViewById(getResources()
				.getIdentifier("eg_header_inc_title", "id", getPackageName()));
		tv.setText(id);
	}

	private void updateConentFragment(BaseFragment fragment)
	{
		updateConentFragment(fragment, false);

	}

	/**
	 * With push true the swap joins the back stack, so Back returns to the previous fragment; the
	 * one-argument form always passes false.
	 */
	private void updateConentFragment(BaseFragment fragment, boolean push)
	{
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		LogUtils.d(TAG, "set mMyFragListener=" + mMyFragListener);
		if (mLastFrag != null)
			transaction.remove(mLastFrag);
		mLastFrag = fragment;
		if (mLastFrag != null)
			transaction.replace(
					getResources()
							.getIdentifier("content", "id", getPackageName()),
					fragment);
		if (push)
			transaction.addToBackStack(null);
		transaction.commit();
	}
}
