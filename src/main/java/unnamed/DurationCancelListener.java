/*
 * Overrides whatever item DurationSelectListener already stored: this button always leaves
 * selectedDuration at 15, so picking 180 and then pressing it gives 15.
 */
package unnamed;

import android.content.DialogInterface;

import com.evnonex.videocompressor.CompressOperation;

/** cancel drops the choice back to the default of 15 seconds. */
public class DurationCancelListener implements DialogInterface.OnClickListener {
	private final CompressOperation operation;

	public DurationCancelListener(CompressOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		operation.selectedDuration = 15;
	}
}
