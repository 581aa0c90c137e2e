/*
 * Finishes the start flow after the interstitial closes: the picker opens, then a fresh ad is
 * requested, because a shown interstitial can't be shown again.
 */
package unnamed;

import com.evnonex.videocompressor.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/** When the start screen's interstitial closes, the video picker opens and the next ad loads. */
public class AdLoadListener extends AdListener {
	private final MainActivity activity;

	public AdLoadListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		activity.openVideoPicker();
		MainActivity.getInterstitialAd(activity).loadAd(new AdRequest.Builder().build());
	}
}
