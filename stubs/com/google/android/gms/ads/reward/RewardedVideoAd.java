// Stand-in for the Google Mobile Ads SDK (served by no registry here): a video is loaded after loadAd;
// show() plays a loaded one once, telling the listener it opened, started, rewarded 1 coin, completed and closed.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		// Loaded at once, with no onRewardedVideoAdLoaded call, unlike the SDK.
		loaded = adUnitId != null && !adUnitId.isEmpty();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoStarted();
		listener.onRewarded(new RewardItem("coin", 1));
		listener.onRewardedVideoCompleted();
		listener.onRewardedVideoAdClosed();
	}
}
