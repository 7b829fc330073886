/*
 * Tests the expansion-file screen and its download service under Robolectric. setUpDevice adds
 * external storage, deletes any expansion file left by an earlier test, and creates the service,
 * registering its binder so the activity's bindService reaches it. Some tests write a zip at the
 * path of the main expansion file for version 83, so the screen extracts it into filesDir and
 * finishes. Others leave the file absent, so the screen starts the download service. Outcomes are
 * read from the screen's preferences, its views, toasts and the shadow application's started
 * intents.
 */
package org.cocos2dx.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.ileadgame.landhero.Idle;
import com.ileadgame.landhero.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppDownloaderActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Preferences file in which the screen records isUnZiped and isDownLoader.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("clashofcrowns", Context.MODE_PRIVATE);

	private ServiceController<AppDownLoaderService> service;
	private File obb;

	/** The host's part: storage, and the binder that bindService hands back for the service. */
	@Before
	public void setUpDevice() {
		ShadowEnvironment.addExternalDir("sdcard");
		// Path of the main expansion file for version 83; the screen must look for this same name.
		obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 83)));
		obb.delete(); // the external dir outlives a test
		service = Robolectric.buildService(AppDownLoaderService.class).create();
		// Binding the service intent now returns the created service's own binder, so the screen
		// talks to that instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppDownLoaderService.class),
				new ComponentName(app, AppDownLoaderService.class), service.get().onBind(null));
	}

	/**
	 * Each entry's content is its own name, so an extracted file can be checked by reading it
	 * back; a name ending in "/" is a directory entry.
	 */
	private void writeExpansionFile(String... entries) throws IOException {
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			for (String name : entries) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes());
			}
		}
	}

	@Test
	public void extractsThePresentFileInsideFilesDirAndFinishes() throws Exception {
		// The "../outside.txt" entry would resolve above filesDir. The test asserts that nothing
		// is written there, while the lua files are extracted.
		writeExpansionFile("lua/", "lua/main.lua", "lua/config.lua", "../outside.txt");
		AppDownloaderActivity activity = Robolectric.buildActivity(AppDownloaderActivity.class).setup().get();
		Idle.until(activity::isFinishing);
		assertEquals("lua/main.lua", new String(java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), "lua/main.lua").toPath())));
		assertTrue(new File(app.getFilesDir(), "lua/config.lua").isFile());
		assertFalse(new File(app.getFilesDir().getParentFile(), "outside.txt").exists());
		assertTrue(prefs.getBoolean("isUnZiped", false) && prefs.getBoolean("isDownLoader", false));
	}

	@Test
	public void aTruncatedFileIsToldAndLetsTheUserOut() throws Exception {
		writeExpansionFile("lua/main.lua", "lua/config.lua");
		byte[] zip = java.nio.file.Files.readAllBytes(obb.toPath());
		// Only the first half of the zip bytes is kept, so extraction must fail partway. The
		// screen still finishes, shows a toast and leaves isUnZiped false.
		java.nio.file.Files.write(obb.toPath(), java.util.Arrays.copyOf(zip, zip.length / 2));
		AppDownloaderActivity activity = Robolectric.buildActivity(AppDownloaderActivity.class).setup().get();
		Idle.until(activity::isFinishing);
		// One more pump after finishing, so a toast posted in the same pass is shown before it is
		// read.
		Idle.idleMain();
		assertEquals("解压失败", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("isUnZiped", false));
	}

	@Test
	public void alreadyExtractedFinishesWithoutExtracting() throws Exception {
		writeExpansionFile("lua/main.lua");
		// With isUnZiped already true, extraction must be skipped, so no lua directory appears.
		prefs.edit().putBoolean("isUnZiped", true).commit();
		AppDownloaderActivity activity = Robolectric.buildActivity(AppDownloaderActivity.class).setup().get();
		Idle.until(activity::isFinishing);
		assertFalse(new File(app.getFilesDir(), "lua").exists());
	}

	@Test
	public void missingFileStartsTheServiceWhoseRefusalReachesTheScreen() {
		// Only create runs, so the next started service is the start request the screen issued
		// while being created.
		ActivityController<AppDownloaderActivity> controller = Robolectric.buildActivity(AppDownloaderActivity.class).create();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppDownLoaderService.class.getName(), started.getComponent().getClassName());
		ProgressBar bar = controller.get().findViewById(R.id.progressBar);
		assertFalse(bar.isIndeterminate());
		// Delivering that start lets the service answer the bound screen. Once the screen resumes
		// and the looper runs, the bar turns indeterminate.
		service.withIntent(started).startCommand(0, 1);
		controller.start().resume();
		Idle.idleMain();
		assertTrue(bar.isIndeterminate());
	}

	@Test
	public void downloadCallbacksShowOnTheScreen() {
		AppDownloaderActivity activity = Robolectric.buildActivity(AppDownloaderActivity.class).create().get();
		// The callbacks are called directly, with no service involved.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_FETCHING_URL);
		assertEquals("Reply", ShadowToast.getTextOfLatestToast());
		// Worked numbers: 1 MB of 4 MB shows as 25%, a speed of 512 shows as 500.00 KB/s (512 ×
		// 1000 / 1024), and 90 000 ms remaining shows as 0:01:30.
		DownloadProgressInfo progress = new DownloadProgressInfo();
		progress.mOverallTotal = 4 * 1048576;
		progress.mOverallProgress = 1048576;
		progress.mTimeRemaining = 90 * 1000;
		progress.mCurrentSpeed = 512;
		activity.onDownloadProgress(progress);
		assertEquals("25%", ((TextView) activity.findViewById(R.id.progressAsPercentage)).getText().toString());
		assertEquals("1.00MB / 4.00MB", ((TextView) activity.findViewById(R.id.progressAsFraction)).getText().toString());
		assertEquals("Share 500.00 KB/s", ((TextView) activity.findViewById(R.id.progressAverageSpeed)).getText().toString());
		assertEquals("Shop now 0:01:30", ((TextView) activity.findViewById(R.id.progressTimeRemaining)).getText().toString());
		// Back is consumed without finishing; here only the activity result finishes the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		activity.onActivityResult(0, 0, null);
		assertTrue(activity.isFinishing());
		// restartActivity must start a new AppDownloaderActivity.
		activity.restartActivity();
		assertEquals(AppDownloaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serviceSetsItsAlarmWhoseReceiverStartsItAgain() {
		// Starting the service schedules an alarm. The alarm's saved intent must target
		// AppAlarmReceiver, and delivering it must start the service again.
		service.startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AppAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
		new AppAlarmReceiver().onReceive(app, alarm);
		assertEquals(AppDownLoaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
