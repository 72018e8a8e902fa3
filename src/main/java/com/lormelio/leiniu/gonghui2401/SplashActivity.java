package com.lormelio.leiniu.gonghui2401;

import android.content.Intent;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

	@Override
	public int getBackgroundColor() {
		// This is opaque white in ARGB.
		return 0xffffffff;
	}

	@Override
	public void onSplashStop() {
		// Finishing here keeps Back from returning to the splash.
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		finish();
	}
}
