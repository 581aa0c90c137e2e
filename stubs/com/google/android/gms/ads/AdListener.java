// Stand-in for the Google Mobile Ads SDK's AdListener: InterstitialAd's show() reports the close.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
