/*
 * Gets the game's expansion files ready before play. Once permissions are ready it checks whether
 * a download is needed: if so it shows the progress views and connects the downloader client, if
 * the files are already there it starts the game, and otherwise it shows an error. Download state
 * changes and progress update a status line, a progress panel and its bar. When the download
 * completes, a background task checks each zip entry's CRC32 and reports its progress through the
 * same onDownloadProgress path. That task reads the destroyed flag set in onDestroy, then starts
 * the game or shows a failure message.
 */
package com.ralverex.expansion;

import app.ui.ActivityListenerList;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ReflectConstants;

import com.ralverex.FriendsApplication;
import com.ralverex.SplashActivity;
import com.ralverex.crashmanager.CrashManager;
import com.ralverex.permission.PermissionFeatureActivity;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import logging.Logger2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;

import com.example.games.friends.R;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The downloader activity for the expansion files, including display of
 * the download and verification progress.
 */
public class ExpansionDownloaderActivity extends PermissionFeatureActivity implements IDownloaderClient {
	private final Logger2 log = Logger2.getLogger("ExpansionDownloaderActivity");
	private ProgressBar progressBar;
	private TextView statusText;
	private TextView progressSpeed;
	private TextView progressPercent;
	private View progressContainer;

	private DownloaderClientMarshaller downloaderClient;
	/**
	 * Last state handled by onDownloadStateChanged; a state equal to it is ignored, so repeated
	 * callbacks do not redo the UI or start verification twice.
	 */
	private int lastState;
	private Handler splashHandler;

	/**
	 * Set on the UI thread in onDestroy and polled by the verification loop between chunk reads so
	 * that it stops early.
	 */
	private boolean destroyed;

	/**
	 * Connects the downloader client, if there is one.
	 */
	private void connectClient() {
		// downloaderClient is created only in onPermissionsReady, and onResume can call this
		// before that happens.
		if (null == downloaderClient) {
			return;
		}

		downloaderClient.connect();
	}

	/**
	 * Disconnects the downloader client on stop, if there is one.
	 */
	private void disconnectClient() {
		if (null == downloaderClient) {
			return;
		}

		downloaderClient.disconnect();
	}

	/**
	 * Passes the messenger of the connected service on to the downloader client.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		downloaderClient.onServiceConnected(m);
	}

	/**
	 * Always logs, but sets the text only once initViews has run; the branch that starts the game
	 * directly never inflates the views.
	 */
	private void setStatusText(String statusMessage, String logMessage) {
		log.info(logMessage);

		if (statusText != null) {
			statusText.setText(statusMessage);
		}
	}

	/**
	 * Must run before any download callback, because onDownloadStateChanged and onDownloadProgress
	 * use the progress views without null checks.
	 */
	private void initViews() {
		setContentView(R.layout.expansion_downloader);
		progressContainer = findViewById(R.id.progress_container);
		progressBar = findViewById(R.id.progress_bar);
		statusText = findViewById(R.id.status_text);
		progressSpeed = findViewById(R.id.progress_speed);
		progressPercent = findViewById(R.id.progress_percent);
	}

	@Override
	protected void addStartupChecks(ActivityListenerList activityListeners) {
		// The automatic permission check is turned off; the crash manager listener runs
		// checkPermissions through resumeAfterPermission instead.
		Cocos2dxActivity.setContext(this);
		needsPermissionCheck = false;

		activityListeners.add(
				CrashManager.create(this, true,
						this::resumeAfterPermission));
	}

	private void resumeAfterPermission() {
		checkPermissions();
	}

	@Override
	protected void onPermissionsReady() {
		// Only builds that use expansion files may reach this activity; other builds fail here at
		// once.
		if (!FriendsApplication.getInstance().usesExpansionFiles()) {
			final String errorMessage = "Error: This version of game must not execute ExpansionDownloaderActivity";
			log.info(errorMessage);
			throw new RuntimeException(errorMessage);
		}

		downloaderClient = new DownloaderClientMarshaller(this, this);

		// There are three outcomes: a download is needed, so show the views and connect; the files
		// already exist, so start the game with a 1000 delay through a new handler; or neither, so
		// show an update error.
		if (downloaderClient.needsDownload()) {
			initViews();
			connectClient();
		} else if (downloaderClient.hasExpansionFiles()) {
			splashHandler = new Handler();

			SplashActivity.startGame(this, splashHandler, 1000);
		} else {
			initViews();
			final String updateText = "Error. Please update game to the succeeding version";
			setStatusText(updateText, updateText);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Workaround: ignore the activity when it is not the root of its task
		if (!isTaskRoot()) {
			finish();
			log.warn("[Workaround] Ignore the activity started from icon!");
			return;
		}

		// Log only when no permissions are required or they are already granted
		if (!FriendsApplication.requiresPermissions() || isPermissionReady()) {
			log.info("------------------------------------------------");
			log.info("------------------------------------------------");
			log.info("------------------------------------------------");
			log.info("onCreate");
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Repeated states return early, before any view is touched.
		if (lastState == newState) {
			return;
		}

		lastState = newState;

		showStatusForState(Helpers.getDownloaderStringResourceIDFromState(newState), newState);

		// States in which the progress panel is hidden
		Integer[] idleStates = {STATE_FAILED_CANCELED, STATE_FAILED, STATE_FAILED_FETCHING_URL,
				STATE_FAILED_UNLICENSED, STATE_PAUSED_NEED_CELLULAR_PERMISSION,
				STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, STATE_COMPLETED};

		// States in which the progress bar shows a determinate progress
		Integer[] determinateStates = {STATE_DOWNLOADING, STATE_FAILED_CANCELED, STATE_FAILED,
				STATE_FAILED_FETCHING_URL, STATE_FAILED_UNLICENSED, STATE_PAUSED_NEED_CELLULAR_PERMISSION,
				STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, STATE_PAUSED_BY_REQUEST,
				STATE_PAUSED_ROAMING, STATE_PAUSED_SDCARD_UNAVAILABLE, STATE_COMPLETED};

		// The panel is shown for every state not in idleStates. STATE_COMPLETED hides it and also starts
		// verification below.
		final boolean showDashboard = !Arrays.asList(idleStates).contains(newState);

		// Let's update the download progress
		final int dashboardVisibility = (showDashboard) ? View.VISIBLE : View.GONE;
		// The visibility is set only when it differs from the current one.
		if (progressContainer.getVisibility() != dashboardVisibility) {
			progressContainer.setVisibility(dashboardVisibility);
		}

		// A state in neither list leaves the panel visible with an indeterminate bar, while
		// STATE_PAUSED_BY_REQUEST shows it with a determinate bar.
		final boolean determinate = Arrays.asList(determinateStates).contains(newState);
		progressBar.setIndeterminate(!determinate);

		// The download has completed
		if (STATE_COMPLETED == newState) {
			startDownloadVerification();
		}
	}

	void startDownloadVerification() {
		// onPreExecute, onProgressUpdate and onPostExecute run on the UI thread, and
		// doInBackground runs on a worker thread.
		AsyncTask<Object, DownloadProgressInfo, Boolean> mCheckLVL = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				showStatusForState(R.string.verify_running, -1);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// The main expansion file name comes from the configured version; if no file of
				// the configured size exists, the task reports failure.
				final String mainPath =
						Helpers.getExpansionAPKFileName(ExpansionDownloaderActivity.this, true,
								FriendsApplication.getInstance().getExpansionFileVersion());
				if (!Helpers.doesFileExist(ExpansionDownloaderActivity.this, mainPath,
						FriendsApplication.getInstance().getExpansionFileSize(), false)) {
					log.info("doInBackground - " + mainPath + " does not exists");
					return false;
				}

				final String zipFile = Helpers.generateSaveFileName(ExpansionDownloaderActivity.this, mainPath);
				final int BUFFER_SIZE = 256 * 1024;
				final byte data[] = new byte[BUFFER_SIZE];
				boolean mVerify = true;
				long mFileSize = 0;
				try {
					ZipResourceFile vf = new ZipResourceFile(zipFile);

					ZipResourceFile.ZipEntryRO[] entries = vf.getAllEntries();
					// Get the total file size.
					for (ZipResourceFile.ZipEntryRO entry : entries) {
						// The progress total is the sum of the entries' compressed lengths.
						mFileSize += entry.mCompressedLength;
					}
					// Holds the bytes still left to count and goes down from the total, so the
					// progress done is mFileSize minus this value.
					long mTotalRead = mFileSize;

					float aveKBPerMS = 0;

					for (ZipResourceFile.ZipEntryRO entry : entries) {
						// An entry whose CRC equals -1 is skipped.
						if (-1 != entry.mCRC32) {
							// Create data file descriptor for this entry
							long fileSize = entry.mUncompressedLength;

							// Establish a CRC32 to be used for verification
							CRC32 crc = new CRC32();
							DataInputStream dis = null;
							try {
								dis = new DataInputStream(vf.getInputStream(entry.mFileName));

								long timeCheck = SystemClock.uptimeMillis();

								// The entry is read in chunks of at most BUFFER_SIZE bytes; for
								// example, 600 KiB are read as 256, 256 and 88 KiB. If the stream
								// ends early, readFully throws EOFException.
								while (fileSize > 0) {

									long maxRead;
									if (fileSize > BUFFER_SIZE) {
										maxRead = BUFFER_SIZE;
									} else {
										maxRead = fileSize;
									}

									int actual = (int) maxRead;
									dis.readFully(data, 0, actual);

									crc.update(data, 0, actual);
									fileSize -= actual;

									// Update the progress.
									final long now = SystemClock.uptimeMillis();
									final long timePassed = now - timeCheck;
									// Speed and progress are updated only when at least a
									// millisecond has passed, so a chunk read in under a
									// millisecond is neither published nor taken off mTotalRead.
									if (timePassed > 0) {
										final float instantSpeed = actual / (float) timePassed;
										// The speed is in bytes per millisecond; for example,
										// 262144 bytes read in 50 ms give 5242.88. The first
										// sample is taken as it is, and later samples blend 0.5%
										// of the new value into the average.
										if (0 != aveKBPerMS) {
											// Smooth the speed
											aveKBPerMS = 0.995f * aveKBPerMS + 0.005f * instantSpeed;
										} else {
											aveKBPerMS = instantSpeed;// first
											// loop
										}
										mTotalRead -= actual;
										// The arguments are the total, the amount done, the time
										// left in milliseconds (what remains divided by the
										// average speed) and the speed.
										DownloadProgressInfo mDownloadProgressInfo =
												new DownloadProgressInfo(
														mFileSize,
														mFileSize - mTotalRead,
														(long) (mTotalRead / aveKBPerMS),
														aveKBPerMS);

										// Update the ui
										publishProgress(mDownloadProgressInfo);
										timeCheck = now;
									}

									// Check if user has decided to cancel this activity?
									if (destroyed) {
										// Stops reading as soon as onDestroy has set destroyed.
										// The unchecked file is reported as not verified.
										return false;
									}

								}

								// finished reading
								if (crc.getValue() != entry.mCRC32) {
									// CRC does not match
									Logger2.error("LVLDL", "CRC does not match for entry: " + entry.mFileName);
									Logger2.error("LVLDL", "In file: " + entry.getZipFileName());
									mVerify = false;
									// The first mismatch ends the check and leaves the remaining
									// entries unread.
									break;
								}

							} catch (IOException e) {
								// The exception goes to the outer catch, which logs it and reports
								// failure; finally still closes the stream first.
								throw e;
							} finally {
								if (null != dis) {
									dis.close();
								}
							}
						}
					}

				} catch (IOException e) {
					log.error("", e);
					return false;
				}

				return mVerify;
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... progress) {
				// The progress is shown through the same method the downloader uses for live
				// download progress.
				onDownloadProgress(progress[0]);
				super.onProgressUpdate(progress);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success the game starts with no handler and no delay.
				if (result == true) {
					showStatusForState(R.string.verify_ok, -1);
					SplashActivity.startGame(ExpansionDownloaderActivity.this, null, 0);
				} else {
					showStatusForState(R.string.verify_failed, -1);
				}

				super.onPostExecute(result);
			}
		};

		mCheckLVL.execute(new Object());
	}

	private void showStatusForState(final int messageRes, int state) {
		// A state of -1 means there is no state name, so the message is used as it is. Otherwise
		// the constant's name from IDownloaderClient is added to the log message, and also shown
		// on screen when the name contains FAILED.
		String message = getString(messageRes);

		// Get the state name
		String stateName =
				(state == -1) ? "" : ReflectConstants.nameOfConstant(IDownloaderClient.class, state);
		String logMessage = message;
		if (!stateName.equals("")) {
			logMessage = message + " (" + stateName + ")";
			if (stateName.contains("FAILED")) {
				message += "\n(" + stateName + ")";
			}
		}

		setStatusText(message, logMessage);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		long mTotalLength = progress.mOverallTotal;
		long mOverallProgress = progress.mOverallProgress;
		// Integer percent: 50,000,000 of 200,000,000 gives 25. A total of zero throws
		// ArithmeticException.
		final long mCurrentProgressPercent = (mOverallProgress * 100) / mTotalLength;

		String percentProgress = Long.toString(mCurrentProgressPercent) + "%";
		String remainingProgress = Helpers.getDownloadProgressString(mOverallProgress, mTotalLength);

		// Shifting by 8 divides by 256 so that large sizes fit in an int; for example,
		// 3,221,225,472 bytes become 12,582,912.
		progressBar.setMax((int) (mTotalLength >> 8));
		progressBar.setProgress((int) (mOverallProgress >> 8));
		progressPercent.setText(percentProgress);
		progressSpeed.setText(remainingProgress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The client connects again on every resume, because onStop disconnects it.
		connectClient();
	}

	@Override
	protected void onStop() {
		super.onStop();
		disconnectClient();
	}
}
