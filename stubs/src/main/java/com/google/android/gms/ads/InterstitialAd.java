package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad SDK's interstitial: no ad ever loads, so there is never one to show. */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		// Always false; the real one reports a finished load.
		return false;
	}

	public void setAdListener(AdListener adListener) {
	}

	public void show() {
	}
}
