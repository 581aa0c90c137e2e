/*
 * Start screen. It prepares ffmpeg, shows the page at url in a web view when a network is
 * connected, loads an interstitial and sets the start button's listener. openVideoPicker launches
 * the system picker. onActivityResult turns the returned Uri into a file path, in one of two ways
 * depending on the platform level. It then reads the video's duration and opens CompressOperation
 * with the path in "videopath" only when the duration is non-zero and the name ends in mp4, avi or
 * 3gp. The back key opens an exit dialog, and its buttons share onClick with the two store
 * buttons.
 */
package com.evnonex.videocompressor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import vendor.sdk.runtime.core.SdkHelper;

import com.example.androidffmpeg.FfmpegAndroid;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.videocompressormljc.R;

import java.io.File;

import unnamed.AdLoadListener;
import unnamed.StartClickListener;

public class MainActivity extends Activity implements OnClickListener {
	private Uri videoUri;
	private int screenWidth;
	Button moreButton, freeButton,startButton;
	private String durationText;
	private long durationMillis;
	private int durationSeconds;
	private String chosenPath;
	private Context context;
	private FfmpegAndroid ffmpeg;
	/**
	 * openVideoPicker passes this value and onActivityResult checks for it, so the two must stay
	 * equal.
	 */
	private int requestCode = 100;
	private InterstitialAd interstitialAd;
	private int sdkVersion;
	WebView webView;
	String url = "https://ads.example/BadgeAd/Android/startad.php?id=com.evnonex.videocompressor";
	/**
	 * clearFfmpegCache compares this value with the "counter" value stored in preferences. For
	 * example, on a first run the stored value is 0, which is less than 1, so the cached binary is
	 * deleted and 1 is stored. Later runs find 1, so nothing happens.
	 */
	private int counter = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		SdkHelper.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		context = this;
		ffmpeg = new FfmpegAndroid();						
		// The cache is cleared before prepare is called, and any exception it throws is ignored so
		// that startup carries on.
		try {
			clearFfmpegCache();
		} catch (Exception e) {

		}

		ffmpeg.prepare(context);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		sdkVersion = Build.VERSION.SDK_INT;
		moreButton = (Button) findViewById(R.id.btnMore);
		freeButton = (Button) findViewById(R.id.btnFree);
		startButton = (Button)findViewById(R.id.start);
		moreButton.setOnClickListener(this);
		freeButton.setOnClickListener(this);
		LinearLayout linearLayout=(LinearLayout)findViewById(R.id.startbuttonlayout);
		// The top padding is a quarter of the screen height. For example, a height of 1280 gives
		// 320 pixels.
		linearLayout.setPadding(0, screenHeight/4, 0, 0);
		webView=(WebView)findViewById(R.id.webView);
		try {
			// The integer arithmetic makes the web view's height 66% of the screen width. For
			// example, a width of 720 gives 47520 / 100 = 475. Without a connection the web view
			// takes no space.
			if (isNetworkAvailable()) {			
				ViewGroup.LayoutParams params = webView.getLayoutParams();
				params.height = (screenWidth * 66) / 100;
				webView.setLayoutParams(params);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.loadUrl(url);
				webView.setBackgroundColor(Color.TRANSPARENT);				
				webView.setVisibility(View.VISIBLE);					
			} else {
				webView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
	
		}
		AdRequest adRequest=new AdRequest.Builder().build();
		interstitialAd=new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdLoadListener(this));
		startButton.setOnClickListener(new StartClickListener(this));	
		}

	// Deletes the cached ffmpeg binary when the stored counter is older than the current one.
	private void clearFfmpegCache() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The default is 0 when no value has been stored.
		int count = prefs.getInt("counter", 0);
		if (count != counter) {
			// Only a stored value below counter triggers the delete. A stored value above counter
			// leaves both the file and the preference unchanged.
			if (count < counter) {
				File file = new File(context.getCacheDir(), "ffmpeg");
				if (file.exists()) {
					file.delete();

				}
				Editor edit = prefs.edit();
				edit.putInt("counter", counter);
				// commit writes the preference synchronously before returning.
				edit.commit();
			}

		}

	}

	public void openVideoPicker() {
		Intent mediaChooser = new Intent(Intent.ACTION_PICK);
		mediaChooser.setType("video/*");
		startActivityForResult(mediaChooser, requestCode);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is the one openVideoPicker uses. resultCode is not checked, and a
		// result with no data is ignored.
		if (requestCode == this.requestCode && data != null) {
			try {
				videoUri = data.getData();

				// From KitKat on, document Uris go through resolveVideoPath. Older levels use the
				// media query in getPathFromUri.
				if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
					try {
						chosenPath = resolveVideoPath(data, videoUri);
						MediaMetadataRetriever mediaMetadaRetriever=new MediaMetadataRetriever();
						try {
							mediaMetadaRetriever.setDataSource(chosenPath);
							durationText = mediaMetadaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							// A null or non-numeric duration makes parseInt throw, and the catch
							// below then shows "Corroupted file...". For example, 95400 ms gives
							// 95 seconds, while a clip of 800 ms gives 0 seconds.
							durationMillis=Integer.parseInt(durationText);
							durationSeconds=(int)(durationMillis/1000);
						} finally {
							// The finally block releases the retriever even when setDataSource or
							// parseInt throws.
							mediaMetadaRetriever.release();
						}
						// A duration under one second is rejected as unsupported. The extension
						// check is case-sensitive and has no dot, so "clip.Mp4" is rejected while
						// "clip.MP4" is accepted.
						if(durationSeconds==0)
							Toast.makeText(getApplicationContext(), "Format not supported....", Toast.LENGTH_SHORT).show();
						else if (chosenPath.endsWith("mp4")
								|| chosenPath.endsWith("MP4")
								|| chosenPath.endsWith("avi")
								|| chosenPath.endsWith("AVI")
								|| chosenPath.endsWith("3gp")
								|| chosenPath.endsWith("3GP")) {
							// CompressOperation reads this path back from the "videopath" extra.
							Intent newIntent=new Intent(this,CompressOperation.class);
							newIntent.putExtra("videopath",chosenPath);
							startActivity(newIntent);
						} else
							Toast.makeText(getApplicationContext(), "Video format not supported...", Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Corroupted file...", Toast.LENGTH_SHORT)
								.show();

					}

				} else if (sdkVersion < Build.VERSION_CODES.KITKAT) {
					try {
						chosenPath = getPathFromUri(videoUri);
						MediaMetadataRetriever mediaMetadaRetriever=new MediaMetadataRetriever();
						try {
							mediaMetadaRetriever.setDataSource(chosenPath);
							durationText = mediaMetadaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							durationMillis=Integer.parseInt(durationText);
							durationSeconds=(int)(durationMillis/1000);
						} finally {
							mediaMetadaRetriever.release();
						}
						if(durationSeconds==0)
							Toast.makeText(getApplicationContext(), "Format not supported...", Toast.LENGTH_SHORT).show();
						else if (chosenPath.endsWith("mp4")
								|| chosenPath.endsWith("MP4")
								|| chosenPath.endsWith("avi")
								|| chosenPath.endsWith("AVI")
								|| chosenPath.endsWith("3gp")
								|| chosenPath.endsWith("3GP")) {
							Intent newIntent=new Intent(this,CompressOperation.class);
							newIntent.putExtra("videopath",chosenPath);
							startActivity(newIntent);
							
						} else
							Toast.makeText(getApplicationContext(), "Video format not supported...", Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Corroupted file...", Toast.LENGTH_SHORT)
								.show();

					}

				} 
			} catch (Exception e) {
				// This catches any failure outside the inner try blocks, such as one from getData,
				// and turns it into a toast.
				Toast.makeText(getApplicationContext(), "Unsupported format...."
						, Toast.LENGTH_SHORT).show();
			}

		}

		// super runs for every result, whether or not the request code matched.
		super.onActivityResult(requestCode, resultCode, data);

	}

	// Maps a picked content/document Uri to a file system path.
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String resolveVideoPath(Intent data, Uri uri) {
		// The method returns null when no branch sets a path, for example for a volume whose type
		// is not "primary".
		String filePath=null;
		DocumentsContract.isDocumentUri(context,uri);
			
			if(isExternalStorageDocument(uri)){
				String docId=DocumentsContract.getDocumentId(uri);
				// A document id such as "primary:DCIM/clip.mp4" splits into the type "primary" and
				// "DCIM/clip.mp4", which gives the external storage root plus "/DCIM/clip.mp4".
				String[] split=docId.split(":");
				String type=split[0];
				if("primary".equalsIgnoreCase(type)){
					filePath=Environment.getExternalStorageDirectory()+"/"+split[1];
				}
			}
			else if(isDownloadsDocument(uri)){
				String docId=DocumentsContract.getDocumentId(uri);
				// The document id must parse as a long. If it does not, NumberFormatException
				// reaches the catch in onActivityResult.
				Uri contentUri=ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				filePath=queryDataColumn(context, contentUri, null, null);
			}
			else if (isMediaDocument(uri)) {
				// An id such as "video:42" queries row _id 42 in the video collection. Any type
				// other than audio or video leaves contentUri null.
				String docId=DocumentsContract.getDocumentId(uri);
				String[] split=docId.split(":");
				String type=split[0];
				Uri contentUri=null;
				if("audio".equals(type)){
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else if("video".equals(type)){
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				String selection = "_id=?";
				String[] selectionArgs = new String[] {
				        split[1]
				};
				filePath=queryDataColumn(context, contentUri, selection, selectionArgs);
			}
			else if ("content".equalsIgnoreCase(uri.getScheme())) {
			    filePath=queryDataColumn(context, uri, null, null);
			}
			else if ("file".equalsIgnoreCase(uri.getScheme())) {
			    filePath=uri.getPath();
			}
		return filePath;
	}
	
	  /**
	   * The query asks only for the _data column and returns its value from the first row. It
	   * returns null when there is no cursor or no rows, and the finally block closes the cursor
	   * even on the early return.
	   */
	  public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
	        Cursor cursor = null;
	        String dataColumn="_data";
	        String[] projection = {
	                dataColumn
	        };

	        try {
	            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
	                    null);
	           if (cursor != null && cursor.moveToFirst()) {
	                int column_index = cursor.getColumnIndexOrThrow(dataColumn);
	                return cursor.getString(column_index);
	            }
	        } finally {
	            if (cursor != null)
	                cursor.close();
	        }
	        return null;
	    }
	  

	 private boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	private boolean isExternalStorageDocument(Uri uri) {
		return"com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	 public static boolean isMediaDocument(Uri uri) {
	      return "com.android.providers.media.documents".equals(uri.getAuthority());
	  }
	private String getPathFromUri(Uri contentUri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// The activity manages this cursor's lifecycle. The method returns the DATA column of the
		// first row.
		Cursor cursor = managedQuery(contentUri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens the exit dialog, not auto-repeats. That event is consumed,
		// so its key-up does not close the activity behind the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The dialog is inflated from a custom layout, and both of its buttons are sent to this
	 * activity's onClick.
	 */
	private void showExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.customdialog,
				(ViewGroup) findViewById(R.id.mainLayout));
		Button btnExit = (Button) layout.findViewById(R.id.btnExit);
		Button btnOk = (Button) layout.findViewById(R.id.btnOk);
		btnExit.setBackgroundColor(Color.CYAN);
		btnOk.setBackgroundColor(Color.GREEN);
		btnExit.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		dialog.setView(layout);
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		// One handler serves the main screen's store buttons and the exit dialog's buttons, told
		// apart by view id.
		switch (v.getId()) {
		case R.id.btnMore:
			openMarketUrl("market://search?q=pub:Sample+Publisher");
			break;
		case R.id.btnFree:
			openMarketUrl("market://search?q=pub:Example Apps");
			break;
		case R.id.btnExit:
			finish();
			break;
		// The store search is launched first and the activity then finishes. If there is no
		// network, a toast shows instead of the search, and the activity still finishes.
		case R.id.btnOk:
			openMarketUrl("market://search?q=pub:Example Apps");
			finish();
			break;
		}

	}

	private void openMarketUrl(String url) {
		// Without a connection only a toast is shown. Any exception from starting the viewer, such
		// as no app handling the market scheme, is ignored.
		if (isNetworkAvailable()) {
			try {
				Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				startActivity(viewIntent);
			} catch (Exception e) {

			}
		} else
			Toast.makeText(MainActivity.this,
					"Please Check Internet Connection..", Toast.LENGTH_SHORT)
					.show();
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED. It returns false when there is no
	 * manager, no network list, no connected network, or when an exception is thrown.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			if (mgr != null) {

				NetworkInfo[] netInfo = mgr.getAllNetworkInfo();

				if (netInfo != null) {

					for (int i = 0; i < netInfo.length; i++) {

						if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {

							return true;

						}

					}

				}
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	/**
	 * Gives the listener classes access to this activity's interstitial.
	 */
	public static InterstitialAd getInterstitialAd(MainActivity mainActivity){
		return mainActivity.interstitialAd;
	}
}
