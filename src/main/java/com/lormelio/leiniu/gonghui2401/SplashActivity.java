/*
 * Shows the QuickSDK splash on a white background. When it stops, it opens MainActivity and
 * finishes, so Back does not return here.
 */
package com.lormelio.leiniu.gonghui2401;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public void onSplashStop() {
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		finish();
	}
}
