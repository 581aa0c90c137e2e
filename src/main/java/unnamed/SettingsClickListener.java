/*
 * Opens the duration dialog; the choice made there lands in selectedDuration, which CompressTask
 * later passes to ffmpeg as -t.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.evnonex.videocompressor.CompressOperation;

/** Settings opens the duration dialog. */
public class SettingsClickListener implements OnClickListener {
	private final CompressOperation operation;

	public SettingsClickListener(CompressOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onClick(View v) {
		operation.showDurationDialog();
	}
}
