/*
 * Hosts the onboarding fragment in a FragmentActivity and, unless it was opened with back
 * navigation allowed, records when the user first reached it.
 */
package com.TalviMex.android.examprep.classes;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.TCY.android.R;
import com.TalviMex.android.examprep.fragments.OnboardingFragment;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.Date;

public class Sliders extends FragmentActivity
{
	/**
	 * Static, so when an intent lacks enable_back, the value from an earlier launch carries over.
	 */
	public static boolean enableBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("enable_back"))
			enableBack = getIntent().getExtras().getBoolean("enable_back");

		setContentView(R.layout.sliders_activity);
		if (savedInstanceState == null)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Added only on a fresh start; after recreation the fragment manager restores the
			// existing fragment.
			ft.add(R.id.container, OnboardingFragment.newInstance());
			ft.commit();
		}
		// Opened from Settings, enable_back is true, so the timestamp is not overwritten.
		if (!enableBack)
			PrefsHelper.putLong(this, "entered_date", new Date().getTime());
	}
}
