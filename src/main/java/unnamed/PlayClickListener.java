/*
 * Switches the preview from thumbnail to playback: it hides the thumbnail and the Play button,
 * shows the VideoView and starts the video. VideoCompletionListener reverses the same three
 * visibility changes when playback ends, so the two must change together.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.evnonex.videocompressor.CompressOperation;

/** Play hides the thumbnail and the play button and plays the video in the VideoView. */
public class PlayClickListener implements OnClickListener {
	private final CompressOperation operation;

	public PlayClickListener(CompressOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onClick(View v) {
		CompressOperation.getThumbnailView(operation).setVisibility(View.INVISIBLE);
		CompressOperation.getPlayButton(operation).setVisibility(View.INVISIBLE);
		CompressOperation.getVideoView(operation).setVisibility(View.VISIBLE);
		CompressOperation.playVideo(operation);
	}
}
