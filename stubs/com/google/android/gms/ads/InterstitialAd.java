// Stand-in for the Google Mobile Ads SDK's InterstitialAd that serves no ads: loadAd marks it
// loaded without fetching anything, and show() displays nothing, clears that and reports the close.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * The id is dropped in this stub, unlike the SDK, whose loadAd throws when no ad unit id was
	 * set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}
}
