/*
 * Runs one compression. onPreExecute shows a progress dialog on the UI thread. doInBackground runs
 * ffmpeg on a worker thread with the input, duration and output path held by CompressOperation.
 * onPostExecute dismisses the dialog, reports the result and shows the second interstitial if it
 * has loaded. The output path must be set before execute, as CompressClickListener does.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evnonex.videocompressor.CompressOperation;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Re-encodes the first selectedDuration seconds of the video (all of it when shorter) into the
 * output path at a lower bit rate, with progress shown while ffmpeg runs.
 */
public class CompressTask extends AsyncTask<Void, Void, Boolean> {
	private final CompressOperation operation;
	private ProgressDialog progress;

	public CompressTask(CompressOperation operation) {
		this.operation = operation;
	}

	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(CompressOperation.getContext(operation));
		progress.setMessage("Compressing video...");
		progress.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// -t cuts the video at selectedDuration, so 15 turns a 20 s source into 15 s; -y
		// overwrites an existing file, and CRF 28 with 64k AAC makes the copy smaller.
		return CompressOperation.getFfmpeg(operation).execute("-y",
				"-i", CompressOperation.getVideoPath(operation),
				"-t", String.valueOf(operation.selectedDuration),
				"-c:v", "libx264", "-preset", "veryfast", "-crf", "28",
				"-c:a", "aac", "-b:a", "64k",
				CompressOperation.getOutputPath(operation));
	}

	@Override
	protected void onPostExecute(Boolean compressed) {
		progress.dismiss();
		String outputPath = CompressOperation.getOutputPath(operation);
		// The scan request runs whether ffmpeg succeeded or failed.
		CompressOperation.requestMediaScan(operation, outputPath);
		Toast.makeText(CompressOperation.getContext(operation),
				compressed ? "Video saved at " + outputPath : "Compression failed...",
				Toast.LENGTH_LONG).show();
		InterstitialAd secondInterstitialAd = CompressOperation.getSecondInterstitialAd(operation);
		if (secondInterstitialAd.isLoaded()) {
			secondInterstitialAd.show();
		}
	}
}
