/*
 * Starts a compression: it sets a fresh output path and preloads the second interstitial on the
 * shared CompressOperation, then runs a new CompressTask, which reads that path and shows the ad
 * when it is done.
 */
package unnamed;

import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;

import com.evnonex.videocompressor.CompressOperation;

/** Compress: a new mp4 in the VideoCompressor folder, the second interstitial, then the task. */
public class CompressClickListener implements OnClickListener {
	private final CompressOperation operation;

	public CompressClickListener(CompressOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onClick(View v) {
		// The millisecond timestamp gives each run its own file name.
		CompressOperation.setOutputPath(operation, Environment.getExternalStorageDirectory()
				+ "/VideoCompressor/Video_" + System.currentTimeMillis() + ".mp4");
		CompressOperation.getSecondInterstitialAd(operation).loadAd(operation.interstitialAdRequest);
		operation.compressTask = new CompressTask(operation);
		operation.compressTask.execute();
	}
}
