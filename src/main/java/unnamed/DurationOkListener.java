/*
 * Keeps the value DurationSelectListener stored on the item tap and only adds the warning from 60
 * up: 45 passes quietly, while 60, 120, 180 or a long Original bring up the warning.
 */
package unnamed;

import android.content.DialogInterface;

import com.evnonex.videocompressor.CompressOperation;

/** ok keeps the chosen duration and warns when it is a minute or more. */
public class DurationOkListener implements DialogInterface.OnClickListener {
	private final CompressOperation operation;

	public DurationOkListener(CompressOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (operation.selectedDuration >= 60) {
			operation.showWarningDialog();
		}
	}
}
