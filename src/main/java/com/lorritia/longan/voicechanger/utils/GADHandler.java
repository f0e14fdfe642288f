/*
 * Wraps Google Mobile Ads with a single shared interstitial and a banner loader.
 * initInterstitialAd must run before any show call; it creates the interstitial and starts loading
 * it. showInterstitialAd shows an ad only once it has finished loading. When that ad closes, it
 * starts loading the next one before running the caller's callback.
 */
package com.lorritia.longan.voicechanger.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorritia.longan.voicechanger.Constant;

public class GADHandler {

	/** 插页式广告 */
	public static String interstitialId = Constant.InterstitialAd;
	/**
	 * Static, so one interstitial is shared across all activities and is replaced on each init
	 * call.
	 */
	private static InterstitialAd interstitial;

	public static void initInterstitialAd(Activity activity) {
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(interstitialId);
		loadInterstitialAd();
	}

	private static void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	public static boolean isInterstitialAdLoaded() {
		return interstitial != null && interstitial.isLoaded();
	}

	public static void showInterstitialAd() {
		showInterstitialAd(null);
	}

	public static void showInterstitialAd(final AdCloseCallBack callback) {
		if (interstitial == null) {
			// Thrown when no interstitial exists yet, that is, when initInterstitialAd was never
			// called.
			throw new ExceptionInInitializerError("Initial method should be called beforehand.");
		}
		// If no ad has loaded yet, nothing is shown and the callback is never called.
		if (interstitial.isLoaded()) {
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					loadInterstitialAd();
					if (callback != null) {
						callback.onAdClosed();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// A failed load starts another load at once.
					loadInterstitialAd();
				}
			});
			interstitial.show();
		}
	}

	/** 横幅广告 */
	public static void loadBannerAd(final AdView adView) {
		if (adView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The banner becomes visible only once an ad has arrived.
					if (adView != null)
						adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});
		}
	}

	/** Upon closing the interstitial ad callback */
	public interface AdCloseCallBack {
		public void onAdClosed();
	}
}
