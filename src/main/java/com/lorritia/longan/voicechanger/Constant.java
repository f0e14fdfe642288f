/*
 * Holds the ad unit id string used when interstitial ads are set up.
 */
package com.lorritia.longan.voicechanger;

public class Constant {
	/** Interstitial ad unit id (the ad SDK's public test unit). */
	public static String InterstitialAd = "ca-app-pub-3940256099942544/1033173712";
}
