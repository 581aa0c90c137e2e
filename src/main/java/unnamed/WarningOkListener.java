/*
 * Only dismisses the warning; selectedDuration keeps the chosen value, for example 60, because
 * DurationOkListener already kept it.
 */
package unnamed;

import android.content.DialogInterface;

import com.evnonex.videocompressor.CompressOperation;

/** OK closes the long-duration warning. */
public class WarningOkListener implements DialogInterface.OnClickListener {

	public WarningOkListener(CompressOperation operation) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
