/*
 * Dismisses whichever dialog reports the click, so it needs no state of its own.
 */
package unnamed;

import android.content.DialogInterface;

import com.evnonex.videocompressor.CompressOperation;

/** "Got It!!" closes the tips dialog. */
public class TipsOkListener implements DialogInterface.OnClickListener {

	public TipsOkListener(CompressOperation operation) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
