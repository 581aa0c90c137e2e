/*
 * Restores the idle preview when VideoView playback ends: the thumbnail and the Play button become
 * visible and the video is hidden. This is the exact reverse of PlayClickListener, so the next
 * Play press starts from the same state. The MediaPlayer argument is never read, so a caller may
 * pass null.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;

import com.evnonex.videocompressor.CompressOperation;

/** At the video's end the thumbnail and the play button come back and the video is hidden. */
public class VideoCompletionListener implements OnCompletionListener {
	private final CompressOperation operation;

	public VideoCompletionListener(CompressOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		CompressOperation.getThumbnailView(operation).setVisibility(View.VISIBLE);
		CompressOperation.getVideoView(operation).setVisibility(View.INVISIBLE);
		CompressOperation.getPlayButton(operation).setVisibility(View.VISIBLE);
	}
}
