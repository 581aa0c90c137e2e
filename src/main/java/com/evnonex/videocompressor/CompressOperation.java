/*
 * Shows a preview of one chosen video and hosts its compression. onCreate reads the path from the
 * "videopath" extra and the duration in whole seconds. It draws a thumbnail, sizes the preview
 * area to a square as wide as the screen, and attaches listener objects that each receive this
 * activity. Those listeners reach its private state through the static accessors at the end, and
 * they share the public fields selectedDuration, durationOptions, compressTask and
 * interstitialAdRequest with it. setOutputPath must be called before a running compressTask can be
 * cancelled by cleanUp, because cleanUp builds a File from outputPath.
 */
package com.evnonex.videocompressor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.androidffmpeg.FfmpegAndroid;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.videocompressormljc.R;

import java.io.File;

import unnamed.PlayClickListener;
import unnamed.CompressClickListener;
import unnamed.VideoCompletionListener;
import unnamed.SettingsClickListener;
import unnamed.DurationSelectListener;
import unnamed.DurationCancelListener;
import unnamed.DurationOkListener;
import unnamed.WarningOkListener;
import unnamed.TipsOkListener;
import unnamed.CompressTask;

public class CompressOperation extends Activity {

	private VideoView videoView;
	private Context context;
	private String videoPath;
	private Button compressButton, playButton,settingsButton;
	private FfmpegAndroid ffmpeg;
	private MediaController mediaController;
	private String outputPath;
	private Drawable thumbnailDrawable;
	private Bitmap thumbnailBitmap;
	private ImageView thumbnailView;
	private InterstitialAd interstitialAd,secondInterstitialAd;
	/**
	 * Defaults to 15, which matches the first entry of durationOptions and the text of the tips
	 * dialog. It is public so that the listener classes can change it.
	 */
	public int selectedDuration=15;
	/**
	 * showDurationDialog lists these labels in this order, and the platform reports a selection to
	 * DurationSelectListener by its position in this array.
	 */
	public String[] durationOptions=new String[]{"15sec","30sec","45sec","1min","2min","3min","Original"};
	private int videoDuration;
	/**
	 * cleanUp acts on this field only when it is non-null and its status is RUNNING.
	 */
	public CompressTask compressTask;
	int screenHeight,screenWidth;
	RelativeLayout relativeLayout;
	AdRequest bannerAdRequest;
	public AdRequest interstitialAdRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.compress_operation);
		// mkdir creates only the last directory level, and its result is not checked.
		File f=new File(Environment.getExternalStorageDirectory()+"/VideoCompressor/");
		if(!f.exists()){
		f.mkdir();
		}
		
		relativeLayout=(RelativeLayout)findViewById(R.id.relativelayout);
		videoView = (VideoView) findViewById(R.id.ipVideoView);
		compressButton = (Button) findViewById(R.id.compress);
		playButton=(Button)findViewById(R.id.play);
		settingsButton=(Button)findViewById(R.id.settings);
		thumbnailView=(ImageView)findViewById(R.id.thumbnailView);
		AdView adView=(AdView)findViewById(R.id.adView);
		interstitialAd=new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		secondInterstitialAd=new InterstitialAd(this);
		secondInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		bannerAdRequest=new AdRequest.Builder().build();
		interstitialAdRequest=new AdRequest.Builder().build();
		adView.loadAd(bannerAdRequest);
		interstitialAd.loadAd(bannerAdRequest);
		
		// Kept so that getContext can hand the activity to the listener classes.
		context = this;
		ffmpeg = new FfmpegAndroid();
		ffmpeg.prepare(context);
					
		Display display=getWindowManager().getDefaultDisplay();
		 screenHeight=display.getHeight();
		 screenWidth=display.getWidth();
		 // The tips dialog cannot be cancelled, so it stays up until its "Got It!!" button is
		 // pressed.
		 showTipsDialog();
		// MainActivity sends the chosen file path under this same "videopath" key.
		Intent info = this.getIntent();
		if (info != null)
			videoPath = info.getStringExtra("videopath");
		else{
			Toast.makeText(getApplicationContext(), "Error occured...", Toast.LENGTH_LONG).show();
			this.finish();
		}
		
		MediaMetadataRetriever mmdr=new MediaMetadataRetriever();
		mmdr.setDataSource(videoPath);
		// Duration metadata is in milliseconds and integer division truncates to whole seconds, so
		// "95400" gives 95. A missing or non-numeric value makes parseInt throw, which aborts
		// the activity start.
		videoDuration=Integer.parseInt(mmdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/1000;
		// release is declared to throw IOException on newer platform levels, so the exception is
		// rethrown unchecked.
		try { mmdr.release(); } catch (java.io.IOException e) { throw new RuntimeException(e); }
		
		// ThumbnailUtils returns null when it cannot decode a frame from the file.
		thumbnailBitmap=ThumbnailUtils.createVideoThumbnail(videoPath,Thumbnails.MINI_KIND);
		
		thumbnailDrawable=new BitmapDrawable(thumbnailBitmap);
		thumbnailView.setBackgroundDrawable(thumbnailDrawable);
		
		// The width and height are both set to screenWidth, so the layout, the video view and the
		// thumbnail each form a square. For example, a 720-pixel-wide screen gives a 720×720 box
		// for all three.
		relativeLayout.getLayoutParams().width=screenWidth;
		relativeLayout.getLayoutParams().height=screenWidth;
		relativeLayout.setBackgroundColor(Color.parseColor("#000000"));
		
		videoView.getLayoutParams().width=screenWidth;
		videoView.getLayoutParams().height=screenWidth;
		
		thumbnailView.getLayoutParams().width=screenWidth;
		thumbnailView.getLayoutParams().height=screenWidth;
		
		// Each listener gets this activity and works through the static accessors below.
		playButton.setOnClickListener(new PlayClickListener(this));
		
		compressButton.setOnClickListener(new CompressClickListener(this));

		videoView.setOnCompletionListener(new VideoCompletionListener(this));

     	settingsButton.setOnClickListener(new SettingsClickListener(this));
       		
	}



	/**
	 * The value -1 leaves no item checked at first. The positive button is labelled "cancel" and
	 * the negative one "ok". The shown dialog is returned so that a caller can dismiss it.
	 */
	public Dialog showDurationDialog(){
		AlertDialog dialog;
		AlertDialog.Builder builder=new AlertDialog.Builder(CompressOperation.this);
		builder.setTitle("Select Video Duration");
		builder.setSingleChoiceItems(durationOptions, -1, new DurationSelectListener(this));
		builder.setPositiveButton("cancel", new DurationCancelListener(this));
		builder.setNegativeButton("ok", new DurationOkListener(CompressOperation.this));
		dialog=builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * This dialog cannot be cancelled, so WarningOkListener runs only when its single OK button is
	 * pressed.
	 */
	public void showWarningDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(CompressOperation.this);
		builder.setTitle("Warning");
		builder.setMessage("Selecting this duration may take sevral minutes to compress..");
		builder.setCancelable(false);
		builder.setNeutralButton("OK", new WarningOkListener(this));
		builder.create().show();
		}
	public void showTipsDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(CompressOperation.this);
		builder.setIcon(R.drawable.tips);
		builder.setTitle("*Alert");
		builder.setMessage("By default app will compress 15 seconds video of the total video duration.Tap on settings icon to set the duration of the video.");
		builder.setCancelable(false);
		builder.setNeutralButton("Got It!!", new TipsOkListener(this));
		builder.show();
	}

	/**
	 * Each call makes a new MediaController and sets the path again, so playback starts from the
	 * beginning of the file.
	 */
	private void startPlayback() {
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.setVideoPath(videoPath);
		videoView.start();
	}

	@Override
	public void onBackPressed() {
		// cleanUp runs before super, so the interstitial and the cancellation happen before the
		// activity finishes.
		cleanUp();
		super.onBackPressed();

	}
	/**
	 * The broadcast asks the media scanner to index this path again, so media listings drop a
	 * deleted file or pick up a new one.
	 */
	private void scanFile(String outputPath) {
		Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		scanIntent.setData(Uri.fromFile(new File(outputPath)));
		sendBroadcast(scanIntent);
	}



    // Shows the interstitial and cancels a running compression, removing its partial output.
    public void cleanUp(){
		// The interstitial is shown only if it has finished loading. Otherwise nothing is shown.
		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}
		if(compressTask!=null){
			if(compressTask.getStatus()==AsyncTask.Status.RUNNING){
				// cancel(true) lets the task's thread be interrupted. The partial output is then
				// deleted and scanned again, so it no longer appears as media.
				compressTask.cancel(true);
				File file=new File(outputPath);
				if(file.exists()){
					file.delete();
					scanFile(outputPath);
					
				}}}}
	@Override
	protected void onStop() { 
		// Stopping releases the player. When the activity comes back, onResume sees that nothing
		// is playing and shows the thumbnail again.
		videoView.stopPlayback();
		super.onStop();
	}
	@Override
	protected void onResume() {
		// When nothing is playing, the thumbnail and play button are restored and the video view
		// is hidden, so the screen goes back to its idle state.
		if(!videoView.isPlaying()){
			thumbnailView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * The static accessors that follow give the listener classes access to private members of the
	 * activity.
	 */
	public static VideoView getVideoView(CompressOperation operation){
		return operation.videoView;
	}

	public static FfmpegAndroid getFfmpeg(CompressOperation operation){
		return operation.ffmpeg;
	}

	public static Button getPlayButton(CompressOperation operation){
		return operation.playButton;
	}

	public static String getVideoPath(CompressOperation operation){
		return operation.videoPath;
	}

	public static Context getContext(CompressOperation operation){
		return operation.context;
	}

	public static void setOutputPath(CompressOperation operation, String outputPath){
		operation.outputPath = outputPath;
	}

	public static String getOutputPath(CompressOperation operation){
		return operation.outputPath;
	}

	public static InterstitialAd getSecondInterstitialAd(CompressOperation operation){
		return operation.secondInterstitialAd;
	}

	public static int getVideoDuration(CompressOperation operation){
		return operation.videoDuration;
	}

	public static ImageView getThumbnailView(CompressOperation operation){
		return operation.thumbnailView;
	}

	public static void playVideo(CompressOperation operation){
		operation.startPlayback();
	}

	public static void requestMediaScan(CompressOperation operation, String path){
		operation.scanFile(path);
	}

}
