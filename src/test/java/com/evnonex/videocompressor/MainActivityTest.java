/*
 * Robolectric tests for the start screen. Each test builds MainActivity with setup(), then drives
 * its buttons, picker results, back key and network state, and reads the outcome through shadows:
 * started intents, toasts, dialogs and the WebView. The ffmpeg copy in the cache dir is shared
 * with the FfmpegAndroid in stubs, and the counter preference decides whether that copy is
 * replaced. Picks go straight to onActivityResult, so path resolution and the duration checks are
 * tested without a real picker.
 */
package com.evnonex.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.evnonex.videocompressormljc.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The same path that prepare in FfmpegAndroid uses, so a test can seed the file before the
	 * activity starts.
	 */
	private final File cachedFfmpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ffmpeg");

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void noNetwork() {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Has to run before start(), since the badge's visibility is settled during setup.
		shadowOf(manager).setDefaultNetworkActive(false);
	}

	private static void pick(MainActivity activity, Uri uri, String path, String durationMillis) {
		// Without metadata the activity can't read a duration and refuses the file as corrupted.
		if (durationMillis != null) {
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMillis);
		}
		// 100 is the picker's request code, as
		// startButtonShowsInterstitialThenOpensPickerAndReloads asserts.
		activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static String compressScreenPath(MainActivity activity) {
		// Pops the next started activity, so each of several picks in a row checks its own intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompressOperation.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("videopath");
	}

	@Test
	public void startScreenReplacesStaleFfmpegShowsBadgeAndLoadsAd() throws Exception {
		// This file is not an executable. prepare copies only a missing file, so the passing
		// -version run proves that start deleted it first when counter was 0.
		Files.write(cachedFfmpeg.toPath(), "stale".getBytes());
		MainActivity activity = start();

		assertEquals(0, new ProcessBuilder(cachedFfmpeg.getPath(), "-version").start().waitFor());
		// The first start records counter 1, which the next test shows keeps the cached copy.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("counter", 0));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Display display = activity.getWindowManager().getDefaultDisplay();
		assertEquals(display.getHeight() / 4, activity.findViewById(R.id.startbuttonlayout).getPaddingTop());
		WebView webView = activity.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, webView.getVisibility());
		// Integer math: a 480 px wide display gives 480 * 66 / 100 = 316.
		assertEquals(display.getWidth() * 66 / 100, webView.getLayoutParams().height);
		assertEquals(activity.url, shadowOf(webView).getLastLoadedUrl());
		// The stub's loadAd only sets loaded, so true proves that start asked for an ad.
		assertTrue(MainActivity.getInterstitialAd(activity).isLoaded());
	}

	@Test
	public void currentCounterKeepsCachedFfmpeg() throws Exception {
		// With counter already at 1, the cached file counts as current and must survive start
		// unchanged.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("counter", 1).commit();
		Files.write(cachedFfmpeg.toPath(), "kept".getBytes());
		start();
		assertEquals("kept", new String(Files.readAllBytes(cachedFfmpeg.toPath())));
	}

	@Test
	public void startButtonShowsInterstitialThenOpensPickerAndReloads() {
		MainActivity activity = start();
		// In the stub, show() closes the ad at once, so AdLoadListener opens the picker and
		// reloads within this click.
		activity.findViewById(R.id.start).performClick();

		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals("video/*", picker.intent.getType());
		assertEquals(100, picker.requestCode);
		assertTrue(MainActivity.getInterstitialAd(activity).isLoaded());
	}

	@Test
	public void pickedMp4OpensCompressScreen() {
		MainActivity activity = start();
		activity.findViewById(R.id.start).performClick();
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		String path = "/sdcard/Movies/clip.mp4";
		// 3500 ms clears the minimum length that 999 ms falls below.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3500");

		// receiveResult delivers the result through onActivityResult with the picker's own request
		// code.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));

		assertEquals(path, compressScreenPath(activity));
	}

	@Test
	public void everyDocumentAndContentUriResolvesToItsPath() {
		MainActivity activity = start();

		ContentValues values = new ContentValues();
		// An upper-case extension, which the format check accepts.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "media.MP4");
		ContentResolver resolver = activity.getContentResolver();
		Uri content = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		String media;
		// Robolectric's media provider keeps a file path in _data, and the activity must return
		// that same path.
		try (Cursor row = resolver.query(content, new String[] {"_data"}, null, null, null)) {
			row.moveToFirst();
			media = row.getString(0);
		}
		pick(activity, content, media, "2000");
		assertEquals(media, compressScreenPath(activity));
		// A media document id of the form video:<row id> resolves through the same row.
		pick(activity, DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:" + ContentUris.parseId(content)), media, "2000");
		assertEquals(media, compressScreenPath(activity));

		String primary = Environment.getExternalStorageDirectory() + "/Movies/primary.3gp";
		// primary: resolves to the external storage root plus the part after the colon.
		pick(activity, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Movies/primary.3gp"), primary, "2000");
		assertEquals(primary, compressScreenPath(activity));

		RoboCursor downloads = new RoboCursor();
		downloads.setColumnNames(Arrays.asList("_data"));
		downloads.setResults(new Object[][] {{"/storage/Download/download.avi"}});
		// Document id 7 is looked up as a public_downloads content row, so the cursor is
		// registered at that URI.
		shadowOf(resolver).setCursor(Uri.parse("content://downloads/public_downloads/7"), downloads);
		pick(activity, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "7"), "/storage/Download/download.avi", "2000");
		assertEquals("/storage/Download/download.avi", compressScreenPath(activity));
	}

	@Test
	public void shortUnsupportedOrUnreadableVideosAreRefused() {
		MainActivity activity = start();

		// 999 ms is too short, mkv fails the extension check despite its 5000 ms, and missing
		// metadata counts as corrupt.
		pick(activity, Uri.parse("file:///sdcard/short.mp4"), "/sdcard/short.mp4", "999");
		assertEquals("Format not supported....", ShadowToast.getTextOfLatestToast());
		pick(activity, Uri.parse("file:///sdcard/clip.mkv"), "/sdcard/clip.mkv", "5000");
		assertEquals("Video format not supported...", ShadowToast.getTextOfLatestToast());
		pick(activity, Uri.parse("file:///sdcard/broken.mp4"), "/sdcard/broken.mp4", null);
		assertEquals("Corroupted file...", ShadowToast.getTextOfLatestToast());
		// None of these picks started the compression screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void moreAndFreeAppsSearchTheMarket() {
		MainActivity activity = start();
		activity.findViewById(R.id.btnMore).performClick();
		assertEquals(Uri.parse("market://search?q=pub:Sample+Publisher"), shadowOf(activity).getNextStartedActivity().getData());
		activity.findViewById(R.id.btnFree).performClick();
		assertEquals(Uri.parse("market://search?q=pub:Example Apps"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void withoutNetworkBadgeHidesAndAppButtonsAskForConnection() {
		noNetwork();
		MainActivity activity = start();
		// GONE rather than INVISIBLE, so the badge takes no space.
		assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());

		activity.findViewById(R.id.btnMore).performClick();
		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
		// Offline, the button only shows a toast and starts no market search.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static Dialog pressBack(MainActivity activity) {
		// Both down and up are sent, so a complete back press arrives whichever event the activity
		// handles.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling runs anything the key press posted before the latest dialog is read.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void backKeyAsksBeforeExit() {
		MainActivity activity = start();
		Dialog dialog = pressBack(activity);
		assertTrue(dialog.isShowing());
		// Back alone only asks; the activity keeps running until a dialog button is pressed.
		assertFalse(activity.isFinishing());

		dialog.findViewById(R.id.btnExit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitDialogOkOpensMarketAndCloses() {
		MainActivity activity = start();
		pressBack(activity).findViewById(R.id.btnOk).performClick();
		// btnOk opens the publisher search in the market and then finishes the activity.
		assertEquals(Uri.parse("market://search?q=pub:Example Apps"), shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(activity.isFinishing());
	}
}
