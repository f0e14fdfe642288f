package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the ad SDK's banner view: it never loads an ad, so it stays as the layout left it. */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		// The real AdView also reads ad size and unit here.
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
