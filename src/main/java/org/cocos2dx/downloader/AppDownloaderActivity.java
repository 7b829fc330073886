/*
 * Makes sure the main expansion file is present, then extracts it into the app's private files
 * directory and closes itself. onCreate checks a preference flag and the file on disk. If a
 * download is needed, it starts AppDownLoaderService and shows the progress layout. The service
 * then reports through onServiceConnected, onDownloadStateChanged and onDownloadProgress while the
 * stub is connected between onResume and onStop. Once the file is complete or already present,
 * UnZipTask extracts it in the background and reports entry counts to the same progress bar. The
 * isDownLoader and isUnZiped preference flags are written only after a full extraction and let
 * later launches skip both stages.
 */
package org.cocos2dx.downloader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.ileadgame.landhero.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppDownloaderActivity extends Activity implements IDownloaderClient{

	private static final String LOG_TAG = "Downloader";
	/**
	 * Together with isMainXAPKFile, selects the expansion file name that both the existence check
	 * and UnZipTask look for, so both always refer to the same file.
	 */
	private final static  int xApkVersion = 83;
	private final static Boolean isMainXAPKFile = true;

	private ProgressBar mProgressBar;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;

	private View mDownView;
	private int mState;
	private IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;

	/**
	 * Records the latest download state reported by the service; repeated reports of the same
	 * state leave it untouched.
	 */
	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
		}
	}
	
	/**
	 * Resolves the expected save path for the main expansion file of version 83 and checks only
	 * that a file exists there, not its size or contents.
	 */
	boolean expansionFilesDelivered() {
		String expansionFileName =Helpers.getExpansionAPKFileName(this, isMainXAPKFile, xApkVersion);
		Log.d("down file name ", expansionFileName);
		File f = new File(Helpers.generateSaveFileName(this, expansionFileName));
		return f.exists();
	}
	
	/**
	 * Creates the client stub that onResume and onStop connect and disconnect, then inflates the
	 * downloader layout and binds the progress views. It must run before unzipExpansionFiles or
	 * any download callback, because those dereference these views.
	 */
	private void initializeDownloadUI() {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, AppDownLoaderService.class);
        setContentView(R.layout.downloader);

        mProgressBar = findViewById(R.id.progressBar);
        mProgressFraction = findViewById(R.id.progressAsFraction);
        mProgressPercent = findViewById(R.id.progressAsPercentage);
        mAverageSpeed = findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = findViewById(R.id.progressTimeRemaining);
        mDownView = findViewById(R.id.loaderView);
	}



	/**
	 * Any result from a launched activity simply closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("finish activity", "AppDownloaderActivity");
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Consuming BACK keeps the user on this screen while downloading or extracting; every
		// other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
		      return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mySharedPreferences= 
		this.getSharedPreferences("clashofcrowns", Activity.MODE_PRIVATE); 
		// The flag is set only after a successful extraction, so once it is true the download step
		// is skipped even when the file check fails.
		Boolean flag = mySharedPreferences.getBoolean("isDownLoader", false);
		Log.d("mySharedPreferences isDownLoader", "flag = " + flag);
		
		// A download is attempted only when the file is missing and the flag is clear; otherwise
		// control falls through to extraction.
		if (!expansionFilesDelivered() && !flag)
		{

			Log.d("try to downloader ", "xxx");
			Intent launchIntent = AppDownloaderActivity.this.getIntent();
			// Builds an intent that reopens this activity with the original action and categories.
			// The service's notification fires it through the PendingIntent, and NEW_TASK plus
			// CLEAR_TOP reuse the existing task instead of stacking copies.
			Intent intentToLaunchThisActivityFromNotification = 
			        new Intent(AppDownloaderActivity.this, AppDownloaderActivity.this.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
			        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

			// getCategories returns null when the launching intent has none, so the loop is
			// guarded.
			if (launchIntent.getCategories() != null) {
			    for (String category : launchIntent.getCategories()) {
			        intentToLaunchThisActivityFromNotification.addCategory(category);
			    }
			}
			int result = 0;
			try {
				PendingIntent pendingIntent =
				        PendingIntent.getActivity(AppDownloaderActivity.this, 0, intentToLaunchThisActivityFromNotification, 
				                PendingIntent.FLAG_UPDATE_CURRENT);
				        // Start the download service (if required)
			    result = DownloaderClientMarshaller.startDownloadServiceIfRequired(AppDownloaderActivity.this, pendingIntent,
				        AppDownLoaderService.class);
				// When a download is required, the UI is shown and onCreate returns; extraction
				// then waits for STATE_COMPLETED in onDownloadStateChanged. NO_DOWNLOAD_REQUIRED,
				// or a missing own package, falls through to immediate extraction below.
				if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					Log.d("initializeDownloadUI " ,"result = " + result);
					initializeDownloadUI();
					return;
				}

			} catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}

		   }

		// Reached when the file is present, the flag is set or no download is needed; the views
		// must exist before unzipExpansionFiles hides some of them.
		initializeDownloadUI();

		unzipExpansionFiles();


	}
	
	@Override
	protected void onResume() {
		// The null check covers the case where initializeDownloadUI has not created the stub yet;
		// connecting lets the service deliver its callbacks to this activity.
		if (null != mDownloaderClientStub) {
			Log.d("onResume", " mDownloaderClientStub.connect");
            mDownloaderClientStub.connect(this);
        }
		super.onResume();
	}

	@Override
	protected void onStop() {

		Log.d("onStop", " onStop");
        // Disconnecting here pairs with the connect in onResume.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
		super.onStop();
	}

	  /**
	   * Asks for every running service (Integer.MAX_VALUE as the limit) and returns true on the
	   * first whose class name equals service_Name exactly; an empty list gives false.
	   */
	  private boolean isServiceRunning(Context mContext,String service_Name) {  
	        boolean isRunning = false;  
	        ActivityManager am = (ActivityManager) mContext  
	        .getSystemService(Context.ACTIVITY_SERVICE);  
	        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);  
	        for (ActivityManager.RunningServiceInfo i : runningServiceInfos) {  
	        if (service_Name.equals(i.service.getClassName())){  
	                isRunning = true;  
	                break;  
	           }  
	        }  
	        return isRunning;  
	    }  


	@Override
	public void onServiceConnected(Messenger m) {
		Log.d("onServiceConnected" ,"onServiceConnected");
		// Wraps the service's messenger in a proxy and hands it this client's messenger, which
		// lets the service send the state and progress callbacks below.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		setState(newState);
		Log.d("onDownloadStateChanged" ,"state = " + newState);
		boolean indeterminate;
		// The switch mostly decides between a spinning and a measured bar. Waiting states (idle,
		// connecting, fetching URL, unknown codes) are indeterminate, and downloading or paused
		// states are determinate.
		switch (newState) {
		case IDownloaderClient.STATE_IDLE:
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_CONNECTING:
		case IDownloaderClient.STATE_FETCHING_URL:
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			indeterminate = false;
			break;
		// Returning here skips the progress-bar update and starts extraction of the now complete
		// file.
		case IDownloaderClient.STATE_COMPLETED:
			unzipExpansionFiles();
			return;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
		case IDownloaderClient.STATE_PAUSED_ROAMING:
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
			// Network, storage and URL failures also show a message chosen by
			// getDownloaderStringResourceIDFromState.
			Toast.makeText(AppDownloaderActivity.this,
					getDownloaderStringResourceIDFromState(newState), 10).show();
			indeterminate = false;
			break;

		default:
			indeterminate = true;
			break;
		}

		mProgressBar.setIndeterminate(indeterminate);
	}
	
	/**
	 * Maps state codes 1 through 16 to one string resource each and any other code to a single
	 * default resource; for example, state 3 yields hs__cam_action_buy_now.
	 */
	public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
        case 1:
            return R.string.hs__cam_action_accept;
        case 2:
            return R.string.hs__cam_action_book_now;
        case 3:
            return R.string.hs__cam_action_buy_now;
        case 4:
            return R.string.hs__cam_action_chat_now;
        case 5:
            return R.string.hs__cam_action_decline;
        case 6:
            return R.string.hs__cam_action_dislike;
        case 7:
            return R.string.hs__cam_action_later;
        case 8:
            return R.string.hs__cam_action_like;
        case 9:
            return R.string.hs__cam_action_launch;
        case 10:
            return R.string.hs__cam_action_no;
        case 11:
            return R.string.hs__cam_action_download;
        case 12:
            return R.string.hs__cam_action_open_help;
        case 13:
            return R.string.hs__cam_action_rate;
        case 14:
            return R.string.hs__cam_action_read_faq;
        case 15:
            return R.string.hs__cam_action_read_faqs;
        case 16:
            return R.string.hs__cam_action_reply;
        default:
            return R.string.hs__attach_screenshot_button;
        }
    }
	/**
	 * Restarts this screen with its original intent. overridePendingTransition(0, 0) around finish
	 * and startActivity, plus FLAG_ACTIVITY_NO_ANIMATION, suppress the exit and enter animations.
	 */
	public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
        // Byte counts are longs; shifting right by 8 divides by 256 so they fit the int range of
        // the ProgressBar. For example, 1,000,000,000 bytes becomes 3,906,250.
        Log.d("onDownloadProgress" ,"mOverallProgress = " + (int)(progress.mOverallProgress >> 8));
        mAverageSpeed.setText(getString(R.string.hs__cam_action_share,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.hs__cam_action_shop_now,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        // Max and progress use the same shift, so their ratio still matches the byte ratio.
        mProgressBar.setMax((int)( progress.mOverallTotal >> 8));
        mProgressBar.setProgress((int)(progress.mOverallProgress >> 8));
        // The percentage is computed from the unshifted longs, e.g. 250,000,000 of 1,000,000,000
        // bytes gives 25%.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /  progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only finishes this activity; UnZipTask calls it once extraction is done now or was done on
	 * an earlier launch.
	 */
	void startGameActivity()
	{
		
	     finish();
	}

	/**
	 * Hides the speed, time and byte-count views, since extraction reports entry counts instead,
	 * then starts UnZipTask with the application context.
	 */
	void unzipExpansionFiles () {
		Log.d("unzipExpansionFiles" ,"xxx");
		mAverageSpeed.setVisibility(View.INVISIBLE);
		mTimeRemaining.setVisibility(View.INVISIBLE);
		mProgressFraction.setVisibility(View.INVISIBLE);

		UnZipTask  unzip = new UnZipTask(this.getApplicationContext());
		unzip.execute();


	}

	/**
	 * Runs extraction on a background thread; doInBackground returns null on every path, and each
	 * progress pair is (entries done, total entries).
	 */
	class UnZipTask extends AsyncTask<Void, Integer, Integer>
	{

		private Context context;
		UnZipTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// Files are extracted under the app's private files directory, which is also the
			// directory whose free space is checked.
			String outPathString = context.getFilesDir().getAbsolutePath();
			File outDir = new File(outPathString);
			SharedPreferences mySharedPreferences= 
			AppDownloaderActivity.this.getSharedPreferences("clashofcrowns", Activity.MODE_PRIVATE); 
			Boolean flag = mySharedPreferences.getBoolean("isUnZiped", false);
			Log.d("mySharedPreferences isUnZiped ", "flag = " + flag);
			// Extraction already finished on an earlier launch, so the activity is closed at once.
			if (flag ) {
				startGameActivity(); 
            }else {

				// 5*60*1024*1024 is 314,572,800 bytes (300 MiB). With less free space, only a
				// message is shown and the activity stays open with nothing written.
				if (outDir.getFreeSpace() <  (5*60*1024*1024) ) {
					// Toasts must be shown from the UI thread
					AppDownloaderActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "磁盘空间不足", 2).show();
						}
					});
				}else{
					int len;

					// Each read copies at most 262,144 bytes of the current entry.
					byte[] buf = new byte[256 * 1024];
					try {
						long startTime = System.currentTimeMillis();
						

						// If the file is absent, nothing is extracted and the task ends without
						// closing the activity.
						if (expansionFilesDelivered()) {
							String expansionFileName = Helpers
									.getExpansionAPKFileName(context, isMainXAPKFile,
											xApkVersion);
							String fileName = Helpers.generateSaveFileName(
									context, expansionFileName);

							Log.d("unzip file  ", "fileName = " + fileName);
							ZipInputStream bis = new ZipInputStream(
									new BufferedInputStream(new FileInputStream(
											fileName)));
							// This second reader of the same file is used only to count entries
							// for the progress total.
							ZipResourceFile apkExpansionFile = new ZipResourceFile(
									fileName);

							int total = 0;
							for (ZipResourceFile.ZipEntryRO entry : apkExpansionFile
									.getAllEntries()) {
								total++;
							}
							// entries must stay inside the target directory
							String canonicalOutPath = outDir.getCanonicalPath() + File.separator;
							ZipEntry entry;
							int i = 0;
							// getNextEntry positions the stream at the next entry's data, so the
							// inner read loop copies exactly that entry and stops at its end.
							while ((entry = bis.getNextEntry()) != null) {
								String unzipfileName = entry.getName();


								// The entry name is appended to the files directory path as it
								// stands, so directory names inside the zip become subdirectories.
								File outFile = new File(outPathString + File.separator
										+ unzipfileName);
								// Entries whose resolved path falls outside the directory are
								// skipped without writing anything and without advancing the
								// progress count.
								if (!outFile.getCanonicalPath().startsWith(canonicalOutPath)) {
									bis.closeEntry();
									continue;
								}
								Log.d("begin unzip file",
										"file name = " + unzipfileName);
								// Parent directories are created on demand because a file entry
								// can appear before, or without, an entry for its directory.
								if (!entry.isDirectory()) {
									File parentDir = outFile.getParentFile();
									if (!parentDir.exists()) {
										Log.d("mkdirs ", "file name = " + unzipfileName);
										parentDir.mkdirs();
									}

									FileOutputStream myFile = new FileOutputStream(
											outFile);
									BufferedOutputStream bos = new BufferedOutputStream(
											myFile);

									try {
										// 读取bis所指向的ZipEntry对象
										while ((len = bis.read(buf)) > 0) {
											bos.write(buf, 0, len);
										}
									} finally {
										// Closing the buffered stream flushes its last bytes and
										// closes the underlying FileOutputStream, also when the
										// copy fails.
										bos.close();
									}
								} else {
									Log.d("mkdirs ", "file name = " + unzipfileName);
									outFile.mkdirs();
								}
								i++;

								// Counts processed entries against the total; for example, the 3rd
								// of 40 entries shows 3/40 in onProgressUpdate.
								publishProgress(i,total);
								bis.closeEntry();

							}

							bis.close();
							// Both flags are written only after every entry has been read, so an
							// IOException partway through leaves them clear and the next launch
							// extracts again. isDownLoader also makes onCreate skip the download
							// step afterwards.
							mySharedPreferences.edit().putBoolean("isUnZiped", true).commit();
							mySharedPreferences.edit().putBoolean("isDownLoader", true).commit();
							long endTime = System.currentTimeMillis();
							Log.d("Save", "Save_Time3 = "
									+ (endTime - startTime));
							startGameActivity();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// The flags stay clear, so the next launch extracts again; the user is
						// told and let out of this screen, whose BACK key is swallowed.
						AppDownloaderActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "解压失败", Toast.LENGTH_LONG).show();
							}
						});
						finish();
					}

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Runs on the UI thread with the pair from publishProgress: the bar's maximum becomes
			// the entry total, and the text shows done/total.
			mProgressBar.setMax(values[1]);
			mProgressBar.setProgress(values[0]);
			mProgressPercent.setText(values[0]+"/"+values[1]);
		}
	}

}
