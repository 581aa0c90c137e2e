/*
 * Either path ends at the video picker: a loaded ad is shown and AdLoadListener opens the picker
 * when the ad closes; otherwise the picker opens at once, without waiting for an ad.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.evnonex.videocompressor.MainActivity;
import com.google.android.gms.ads.InterstitialAd;

/** The start button: shows the interstitial when it has loaded, else opens the video picker. */
public class StartClickListener implements OnClickListener {
	private final MainActivity activity;

	public StartClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		InterstitialAd interstitialAd = MainActivity.getInterstitialAd(activity);
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			activity.openVideoPicker();
		}
	}
}
