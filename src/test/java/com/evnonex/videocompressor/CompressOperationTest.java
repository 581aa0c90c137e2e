/*
 * Robolectric tests for the compression screen that drive CompressOperation through its real
 * buttons and dialogs. makeSource builds a 20 s source video once with the host's ffmpeg. open
 * registers that video's duration and starts the activity on it. compress clicks Compress and
 * pumps the main looper until the task finishes. Compression runs real ffmpeg processes through
 * the FfmpegAndroid in stubs, so ffmpeg, ffprobe and mkfifo must be on the path.
 */
package com.evnonex.videocompressor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.evnonex.videocompressormljc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class CompressOperationTest {
	private static final File VIDEOS = new File("target/test-videos").getAbsoluteFile();
	/**
	 * Generated once under target and reused by every test and every run.
	 */
	private static final File SOURCE = new File(VIDEOS, "source.mp4");

	/**
	 * Merges stderr into stdout so that a nonzero exit fails with the tool's own messages as the
	 * assertion text. The output is read to its end before waitFor, so a full pipe can't stall the
	 * process.
	 */
	private static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	/** A 20 s video, lossless so that a compressed copy is smaller. */
	@Before
	public void makeSource() throws Exception {
		if (!SOURCE.exists()) {
			VIDEOS.mkdirs();
			// +faststart puts the index before the media data, which ffmpeg needs in order to read
			// an MP4 from the non-seekable FIFO in the back-press test.
			run("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=20:size=160x120:rate=10",
					"-c:v", "libx264", "-qp", "0", "-movflags", "+faststart", SOURCE.getPath());
		}
	}

	private static CompressOperation open(File video) {
		// The shadow retriever has no real metadata, so the 20000 ms duration is registered by
		// path; the Original option and the fake non-video both rely on it.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
		Intent intent = new Intent().putExtra("videopath", video.getPath());
		// setup() runs create through resume, so the tips dialog is up and the views are sized
		// when this returns.
		return Robolectric.buildActivity(CompressOperation.class, intent).setup().get();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 600 times at 50 ms, about 30 s, then asserts once more so that a timeout
		// fails the test instead of passing silently.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void compress(CompressOperation operation) throws InterruptedException {
		operation.findViewById(R.id.compress).performClick();
		await(() -> {
			// onPostExecute and the FINISHED status are posted to the paused main looper, so
			// without idling here the wait would always time out.
			ShadowLooper.idleMainLooper();
			return operation.compressTask.getStatus() == AsyncTask.Status.FINISHED;
		});
	}

	@Test
	public void opensWithTipsAndSquarePreview() {
		CompressOperation operation = open(SOURCE);
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("*Alert", shadowOf(tips).getTitle());
		tips.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(tips.isShowing());

		int width = operation.getWindowManager().getDefaultDisplay().getWidth();
		// All three views use the display width for both sides, so the preview is square; a 480 px
		// wide display gives 480 by 480.
		for (int id : new int[] {R.id.relativelayout, R.id.ipVideoView, R.id.thumbnailView}) {
			ViewGroup.LayoutParams params = operation.findViewById(id).getLayoutParams();
			assertEquals(width, params.width);
			assertEquals(width, params.height);
		}
		assertTrue(new File(Environment.getExternalStorageDirectory(), "VideoCompressor").isDirectory());
	}

	@Test
	public void playShowsTheVideoUntilItEnds() {
		CompressOperation operation = open(SOURCE);
		View thumbnail = operation.findViewById(R.id.thumbnailView);
		View play = operation.findViewById(R.id.play);
		VideoView video = operation.findViewById(R.id.ipVideoView);

		play.performClick();
		assertEquals(View.INVISIBLE, thumbnail.getVisibility());
		assertEquals(View.INVISIBLE, play.getVisibility());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(SOURCE.getPath(), shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// The shadow never plays to the end, so completion is fired by hand;
		// VideoCompletionListener ignores the player, so null is enough.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.INVISIBLE, video.getVisibility());
	}

	private static AlertDialog chooseDuration(CompressOperation operation, int option, int button) {
		operation.findViewById(R.id.settings).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item click fires the list listener before the button, just as a user picks and then
		// confirms.
		shadowOf(dialog).clickOnItem(option);
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void settingsSetsTheChosenDuration() {
		CompressOperation operation = open(SOURCE);
		AlertDialog dialog = chooseDuration(operation, 1, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Select Video Duration", shadowOf(dialog).getTitle());
		assertArrayEquals(operation.durationOptions, shadowOf(dialog).getItems());
		assertEquals(30, operation.selectedDuration);
		// A 30 s pick raises no warning, so the duration dialog is still the latest dialog.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void minuteOrMoreWarnsOriginalTakesWholeVideoCancelRestoresDefault() {
		CompressOperation operation = open(SOURCE);
		chooseDuration(operation, 3, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(60, operation.selectedDuration);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(warning).getTitle());
		warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(warning.isShowing());

		// Index 6 lies past SECONDS, so it takes the 20 s registered for the source.
		chooseDuration(operation, 6, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(20, operation.selectedDuration);
		// Index 5 stores 180, then the positive button resets it to the 15 s default.
		chooseDuration(operation, 5, AlertDialog.BUTTON_POSITIVE);
		assertEquals(15, operation.selectedDuration);
	}

	@Test
	public void compressWritesAShorterSmallerMp4AndTellsWhere() throws Exception {
		CompressOperation operation = open(SOURCE);
		compress(operation);

		File output = new File(CompressOperation.getOutputPath(operation));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoCompressor"), output.getParentFile());
		assertTrue(output.getName().endsWith(".mp4"));
		assertTrue(output.length() > 0 && output.length() < SOURCE.length());
		String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", output.getPath());
		// The default 15 s cuts the 20 s source; the 0.5 s tolerance allows for the container
		// rounding to frame and packet edges.
		assertEquals(15, Double.parseDouble(seconds), 0.5);

		// The progress dialog is still the latest dialog and has been dismissed.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		assertEquals("Video saved at " + output, ShadowToast.getTextOfLatestToast());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(Uri.fromFile(output), scan.getData());
		// The ad was loaded by Compress and cleared by show() in onPostExecute, so false proves it
		// was displayed.
		assertFalse(CompressOperation.getSecondInterstitialAd(operation).isLoaded());
	}

	@Test
	public void unreadableVideoReportsFailure() throws Exception {
		File notVideo = new File(VIDEOS, "not-a-video.mp4");
		Files.write(notVideo.toPath(), "not a video".getBytes());
		// ffmpeg exits nonzero on this input, so execute returns false and the failure toast
		// shows.
		compress(open(notVideo));
		assertEquals("Compression failed...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backDuringCompressionStopsFfmpegAndDeletesOutput() throws Exception {
		File live = new File(VIDEOS, "live.mp4");
		live.delete();
		// A FIFO gives an input that has no end yet, so ffmpeg keeps waiting and the task is still
		// running at the back press.
		run("mkfifo", live.getPath());
		CompressOperation operation = open(live);
		operation.findViewById(R.id.compress).performClick();
		byte[] source = Files.readAllBytes(SOURCE.toPath());
		// Opening a FIFO for writing blocks until a reader opens it, so Compress must be clicked
		// first or this line hangs.
		try (FileOutputStream feed = new FileOutputStream(live)) {
			// Only half the video arrives, so ffmpeg keeps running while it waits for the rest.
			feed.write(source, 0, source.length / 2);
			File output = new File(CompressOperation.getOutputPath(operation));
			await(output::exists);
			assertTrue(ProcessHandle.current().children().findAny().isPresent());

			// Back must delete the output at once and stop ffmpeg. The FfmpegAndroid in stubs
			// kills the process when the task's thread is interrupted, which can lag, so the end
			// of the process is awaited.
			operation.onBackPressed();
			assertFalse(output.exists());
			await(() -> !ProcessHandle.current().children().findAny().isPresent());
		}
	}
}
