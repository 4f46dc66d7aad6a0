// Stand-in for the Google Mobile Ads SDK (served by no registry here): an ad unit is loaded after loadAd,
// and show() shows a loaded ad once, by printing it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Loads at once, with no network, unlike the SDK's asynchronous load.
		loaded = adUnitId != null && !adUnitId.isEmpty();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			System.out.println("interstitial shown: " + adUnitId);
		}
	}
}
