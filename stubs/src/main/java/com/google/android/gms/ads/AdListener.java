package com.google.android.gms.ads;

/** Stand-in for the ad SDK's listener: the stand-in ads never call it. */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
