/*
 * Decides at launch whether the game can start or its expansion files must first be fetched or
 * checked. onCreate checks that every listed file exists with its expected size and that the
 * version stored under "validate_finished_ver" in the default SharedPreferences matches the first
 * file's version; if both hold, it opens ppt2012 and finishes. Otherwise it either starts the
 * DownloadController task at once or asks MyDownloaderService to download. It then follows the
 * service through the IDownloaderClient callbacks, which arrive via the client stub connected in
 * onResume and disconnected in onStop. The stored version is reset to -1 whenever files are
 * missing and set again in startMainActivity.
 */
package jp.obririx.pawawbc2013.downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

import jp.obririx.pawawbc2013.bridge.R;
import jp.obririx.pawawbc2013.bridge.ppt2012;

public class MyDownloaderActivity extends Activity implements IDownloaderClient {
	
	/**
	 * Proxy for sending commands to the download service; it stays null until onServiceConnected
	 * builds it.
	 */
	IDownloaderService remoteService;
	/**
	 * Created only by initViews(true); the service uses its messenger to report progress and state
	 * back to this activity.
	 */
	private IStub clientStub;

	/**
	 * Copy of the latest progress report, kept so startDownload can redraw the bar as full with
	 * the same total and speed.
	 */
	private DownloadProgressInfo lastProgress;

	private TextView progressAsPercentage;
	private TextView progressAsFraction;
	private TextView progressAverageSpeed;
	private TextView progressTimeRemaining;

	private Button wifiSettingsButton;
	Button pauseButton;

	/**
	 * Last state applied by setDownloadState; it starts at the int default 0, so a first state of
	 * 0 would leave the status text unset.
	 */
	private int downloadState;

	/**
	 * Whether this activity has been destroyed
	 */
	boolean destroyed;

	/**
	 * Task that runs the download, created only once
	 */
	AsyncTask<Object, DownloadProgressInfo, Boolean> downloadTask;

	/**
	 * Whether the download is shown as paused
	 */
	boolean paused;
	
	View downloaderDashboard;
	View approveCellular;
	ProgressBar progressBar;
	TextView statusText1;
	TextView statusText2;

	/**
	 * Expansion files the app needs; verifyExpansionFiles checks every entry and
	 * deleteExpansionFiles removes every entry, while getExpansionFile and the validated-version
	 * check use only the first.
	 */
	static final ExpansionInfo[] expansionFiles = new ExpansionInfo[] {
		new ExpansionInfo(true, 1000002, 77716692L),
	};

	/**
	 * 先頭の拡張ファイル情報を取得
	 * @return
	 */
	public static ExpansionInfo getExpansionFile() {
		return expansionFiles[0];
	}

	private void setDownloadState(final int newState) {
		/* Downloadステートが変わっていないなら、更新処理無し */
		if (this.downloadState == newState) {
			// Returning here also skips the string lookup, so repeated reports of the same state
			// change nothing on screen.
			return;
		}
		
		/* Downloadステートを更新 */
		this.downloadState = newState;
		
		/* Downloadステートを取得し、文字列を反映 */
		final int stringResId = Helpers.getDownloaderStringResourceIDFromState(newState);
		this.statusText1.setText(stringResId);
		this.statusText2.setText(stringResId);
	}	// setDownloadState

	private static void saveValidatedVersion(final Context context, final boolean result) {
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		final SharedPreferences.Editor editor = p.edit();
		// Success stores the first file's version and failure stores -1; commit writes
		// synchronously, so the value saved by startMainActivity is stored before the activity
		// finishes.
		editor.putInt("validate_finished_ver", result ? getExpansionFile().fileVersion : -1);
		editor.commit();
	}	// saveValidatedVersion

	void setPausedState(boolean paused) {
		this.paused = paused;
		
		// A paused download offers resume and a running one offers pause; the button is made
		// visible on every call, including the first.
		final int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
		this.pauseButton.setText(stringResourceID);
		this.pauseButton.setVisibility(View.VISIBLE);
	}	// setPausedState

	/**
	 * バリデートが完了しているかどうかを取得
	 * @param context
	 * @return
	 */
	public static boolean isValidated(Context context) {
		boolean result = false;
		if (verifyExpansionFiles(context)) {
			// Both the file check and the stored version must pass. For example, after onCreate
			// finds a file missing it stores -1, so this stays false until startMainActivity
			// stores the version again.
			if (getValidatedVersion(context) == getExpansionFile().fileVersion) {
				result = true;
			}
		}
		return result;
	}	// isValidated

	private static int getValidatedVersion(final Context context) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// -1 is returned when nothing is stored yet, the same value a failed or reset validation
		// writes.
		return p.getInt("validate_finished_ver", -1);
	}	// getValidatedVersion
	
	/**
	 * initializeViews
	 */
	private void initViews(boolean createClientStub) {
		// Only the launch that validates files already present goes without the client stub.
		// Without the stub, onResume and onStop skip connect and disconnect.
		if (createClientStub) {
			this.clientStub = DownloaderClientMarshaller.CreateStub(this, MyDownloaderService.class);
		}
		// The layout must be set before the findViewById lookups below, which would otherwise
		// return null.
		setContentView(R.layout.downloader);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.statusText1 = (TextView) findViewById(R.id.statusText_1);
		this.statusText2 = (TextView) findViewById(R.id.statusText_2);
		this.progressAsFraction = (TextView) findViewById(R.id.progressAsFraction);
		this.progressAsPercentage = (TextView) findViewById(R.id.progressAsPercentage);
		this.progressAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
		this.progressTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
		this.downloaderDashboard = findViewById(R.id.downloaderDashboard);
		this.approveCellular = findViewById(R.id.approveCellular);
		this.pauseButton = (Button) findViewById(R.id.pauseButton);
		this.wifiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);

		this.pauseButton.setOnClickListener(new PauseToggleListener(this));
		this.wifiSettingsButton.setOnClickListener(new WifiSettingsListener(this));

		final Button button = (Button) findViewById(R.id.resumeOverCellular);
		button.setOnClickListener(new ContinueDownloadListener(this));
	}	// initViews

	private static boolean verifyExpansionFiles(Context context) {
		for (ExpansionInfo expansionFile : expansionFiles) {
			/* ファイルの存在を確認 */
			final String fileName = Helpers.getExpansionAPKFileName(context, expansionFile.isMain, expansionFile.fileVersion);
			// Stops at the first file that is missing or has the wrong size; the false argument
			// leaves a wrong-size file in place instead of deleting it.
			if (!Helpers.doesFileExist(context, fileName, expansionFile.fileSize, false)) {
				return false;
			}
		}
		return true;
	}	// verifyExpansionFiles

	/**
	 * Connect the stub to our service on resume.
	 */
	@Override
	protected void onResume() {
		if (null != this.clientStub) {
			this.clientStub.connect(this);
		}
		super.onResume();
	}


	/**
	 * Called when the activity is stopped. Disconnects the stub from the service.
	 */
	@Override
	protected void onStop() {
		if (null != this.clientStub) {
			this.clientStub.disconnect(this);
		}
		super.onStop();
	}

	private boolean isAlreadyValidated() {
		return isValidated(this);
	}

	private boolean areExpansionFilesPresent() {
		return verifyExpansionFiles(this);
	}

	/**
	 * 終了処理
	 */
	@Override
	protected void onDestroy() {
		/* Downloader終了通知 */
		this.destroyed = true;

		/* 親の終了処理を呼ぶ */
		super.onDestroy();
	}	// onDestroy
	
	/**
	 * DLが進行した時の処理
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		/* DownloadProgressInfoをバックアップ */
		this.lastProgress = new DownloadProgressInfo(progress.mOverallTotal, progress.mOverallProgress, progress.mTimeRemaining, progress.mCurrentSpeed);

		/* 速度を表示 */
		this.progressAverageSpeed.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));

		/* 残り時間を表示 */
		this.progressTimeRemaining.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));

		/* 256byteずつで表示 */
		this.progressBar.setMax((int) (progress.mOverallTotal >> 8));
		// Both max and progress are byte counts shifted right by 8, that is divided by 256, so
		// large sizes fit the bar's int range; for example, 1,000,000 bytes gives a max of 3,906.
		this.progressBar.setProgress((int) (progress.mOverallProgress >> 8));
		// Integer percentage, truncated: 512,000 of 1,024,000 bytes gives 50%. mOverallTotal must
		// be nonzero here, since it is the divisor.
		this.progressAsPercentage.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
		this.progressAsFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}	// onDownloadProgress

	/**
	 * Downloadステートが変わった時の処理
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		// STATE_COMPLETED starts the task and returns early, leaving visibility and the pause
		// button unchanged. The two states that need cellular permission hide the dashboard and
		// ask for approval to continue over cellular. Unlisted states show an indeterminate bar
		// and the resume label.
		setDownloadState(newState);

		// The dashboard is shown and the cellular prompt hidden unless a case below changes them;
		// indeterminate and pausedState start unset, and every case that does not return assigns
		// both.
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean indeterminate;
		boolean pausedState;
		switch (newState) {
			case STATE_IDLE:
				indeterminate = true;
				pausedState = false;
				break;
			case STATE_FETCHING_URL:
			case STATE_CONNECTING:
				indeterminate = true;
				pausedState = false;
				break;
			// Downloading is the only state with a determinate bar and the pause label; idle,
			// fetching and connecting show the pause label with an indeterminate bar.
			case STATE_DOWNLOADING:
				indeterminate = false;
				pausedState = false;
				break;
			case STATE_COMPLETED:
				startDownload();
				return;
			// A user pause keeps the bar determinate, so the progress reached stays visible, and
			// labels the button resume.
			case STATE_PAUSED_BY_REQUEST:
				indeterminate = false;
				pausedState = true;
				break;
			case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				/* モバイル通信での続行確認を表示 */
				indeterminate = false;
				pausedState = true;
				showCellMessage = true;
				showDashboard = false;
				break;
			case STATE_PAUSED_WIFI_DISABLED:
			case STATE_PAUSED_ROAMING:
				indeterminate = false;
				pausedState = true;
				break;
			// Network setup failure, missing storage and the two failure states are handled like
			// the other pauses: determinate bar, resume label, dashboard shown.
			case STATE_PAUSED_NETWORK_SETUP_FAILURE:
			case STATE_PAUSED_SDCARD_UNAVAILABLE:
			case STATE_FAILED_FETCHING_URL:
			case STATE_FAILED_SDCARD_FULL:
				indeterminate = false;
				pausedState = true;
				break;
			default:
				indeterminate = true;
				pausedState = true;
				break;
		}

		final int dashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (this.downloaderDashboard.getVisibility() != dashboardVisibility) {
			this.downloaderDashboard.setVisibility(dashboardVisibility);
		}
		final int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
		if (this.approveCellular.getVisibility() != cellMessageVisibility) {
			this.approveCellular.setVisibility(cellMessageVisibility);
		}
		this.progressBar.setIndeterminate(indeterminate);
		setPausedState(pausedState);
	}	// onDownloadStateChanged

	/**
	 * Download用のTaskを開始する。<br>
	 * Taskは一度だけ生成され、2回目以降の呼び出しでは何もしない。
	 */
	void startDownload() {
		// The runner is posted to a Handler made on the calling thread, so it runs only after the
		// current callback or onCreate has returned.
		if (this.downloadTask == null) {
			/* DownloadControllerにタスクを生成して保存 */
			this.downloadTask = new DownloadController(this);
			// With progress on record, the bar is redrawn as complete by passing the total as
			// progress and 0 time remaining; a total of 1,024,000 then shows 100%.
			if (this.lastProgress != null) {
				DownloadProgressInfo progress = new DownloadProgressInfo(
					this.lastProgress.mOverallTotal, this.lastProgress.mOverallTotal, 0, this.lastProgress.mCurrentSpeed);
				this.onDownloadProgress(progress);
			}
			/* 現在のスレッドのHandlerで実行 */
			new Handler().post(new DownloadTaskRunner(this));
		}
	}	// startDownload
	
	/**
	 * 拡張ファイルを確認し、必要であればDownloadを開始する
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* Activity::onCreateを呼ぶ */
		super.onCreate(savedInstanceState);
		
		// Files present: a matching stored version opens the game; otherwise the task checks the
		// files with no service stub, since nothing needs downloading.
		if (areExpansionFilesPresent()) {
			if (isAlreadyValidated()) {
				startMainActivity();
			} else {
				initViews(false);
				startDownload();
			}
			return;
		}
		
		
		/* バリデートを未完了にする */
		saveValidatedVersion(this, false);
		
		/* Downloadに必要なIntentの生成 */
		try {
			// The pending intent relaunches this activity with the caller's action and categories,
			// and is handed to the downloader library so it can bring this screen back.
			final Intent intent = getIntent();
			final Intent launchIntent = new Intent(MyDownloaderActivity.this, getClass())
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			launchIntent.setAction(intent.getAction());
			if (null != intent.getCategories()) {
				for (String category : intent.getCategories()) {
					launchIntent.addCategory(category);
				}
			}

			/* アラーム処理とDLの開始 */
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
				MyDownloaderActivity.this,
				PendingIntent.getActivity(MyDownloaderActivity.this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT),
				MyDownloaderService.class
			);
	
			/* DL開始結果の処理 */
			if (0 != startResult) {
				// A nonzero result means the service handles the download. The screen waits for
				// service callbacks, and STATE_COMPLETED later starts the task.
				initViews(true);
				return;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			// Logged when the package manager cannot find this app's own package; control then
			// falls through to the same path as a download that is not required.
			Log.e("LVLDownloader", "Cannot find own package! MAYDAY!");
			e.printStackTrace();
		}
		
		/* DLが不要だった場合、またはエラーがあった場合の処理 */
		initViews(true);
		// Reached when the service reports that no download is needed (0) or after the exception
		// above; the task starts at once, and a stub is created for later service callbacks.
		startDownload();
	}	// onCreate

	final void startMainActivity() {
		/* Mainスレッドを開く */
		final Intent intent = new Intent(MyDownloaderActivity.this, ppt2012.class);

		/* FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
		 * 新しいタスクとして起動し、既存のActivityより上にあるActivityを取り除く
		 */
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The game is started first, then the validated version is saved, then this activity
		// finishes; the saved version lets the next launch come straight here while the files
		// still match.
		MyDownloaderActivity.this.startActivity(intent);

		/* ValidateState を完了で保存 */
		saveValidatedVersion(this, true);

		/* このActivityは破棄 */
		MyDownloaderActivity.this.finish();
	}	// startMainActivity

	final void deleteExpansionFiles() {
		final Context context = getApplicationContext();
		for (ExpansionInfo expansionFile : expansionFiles) {
				final String fileName = Helpers.getExpansionAPKFileName(context, expansionFile.isMain, expansionFile.fileVersion);
				// Each listed file is looked up under the library's save location and deleted if
				// present; the result of delete is not checked.
				final File f = new File(Helpers.generateSaveFileName(context, fileName));
				if (f.exists()) {
					f.delete();
				}
		}
	}	// deleteExpansionFiles

	/**
	 * Bind to the service when we're put on screen
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		// The proxy sends commands to the service. Passing this client's messenger lets the
		// service report progress and state back here. clientStub is set unless the files were
		// present.
		this.remoteService = DownloaderServiceMarshaller.CreateProxy(m);
		this.remoteService.onClientUpdated(this.clientStub.getMessenger());
	}	// onServiceConnected
}	// class
