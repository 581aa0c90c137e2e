/*
 * Writes selectedDuration as soon as an item is tapped, before any dialog button; the buttons then
 * keep it, warn about it or reset it.
 */
package unnamed;

import android.content.DialogInterface;

import com.evnonex.videocompressor.CompressOperation;

/** A choice among durationOptions sets selectedDuration; the last, "Original", is the whole video. */
public class DurationSelectListener implements DialogInterface.OnClickListener {
	private static final int[] SECONDS = {15, 30, 45, 60, 120, 180};
	private final CompressOperation operation;

	public DurationSelectListener(CompressOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Index 3 gives 60; index 6, past SECONDS, takes the video's own length, for example 20
		// for a 20 s clip.
		operation.selectedDuration = which < SECONDS.length ? SECONDS[which]
				: CompressOperation.getVideoDuration(operation);
	}
}
