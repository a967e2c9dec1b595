/*
 * Robolectric tests of the launcher activity and the services it starts. In most tests the
 * expansion file is written first, at the path built by expansionFile, with exactly SIZE bytes.
 * With a file present, the activity checks it in its downloadTask, which launchAndValidate waits
 * on while pumping the main looper; the activity then either starts ppt2012 and saves the result,
 * or offers to delete the file. Without a file, the activity starts MyDownloaderService, whose
 * stub always refuses the licence, and shows the states that the service reports. Every test
 * shares the Application and the mounted storage from mountStorage.
 */
package jp.obririx.pawawbc2013.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.obririx.pawawbc2013.bridge.R;
import jp.obririx.pawawbc2013.bridge.ppt2012;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Length of every written expansion file: 77716692 / 1048576 ≈ 74.12, the MB figure that the
	 * progress text is checked against.
	 */
	private static final long SIZE = 77716692L;

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so the shadowed Environment treats the shared storage as present.
	 */
	@Before
	public void mountStorage() {
		// the device's shared storage, where the OBB folder is
		ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * Builds the path with the stub Helpers: the app's OBB folder, then main. or patch., the
	 * version, the package and .obb, all from the activity's own getExpansionFile info.
	 */
	private File expansionFile() {
		ExpansionInfo info = MyDownloaderActivity.getExpansionFile();
		return new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, info.isMain, info.fileVersion)));
	}

	/**
	 * A zip of exactly SIZE bytes: one stored entry of zeros; 100 bytes go to its headers.
	 */
	private File writeExpansionFile() throws Exception {
		File file = expansionFile();
		file.getParentFile().mkdirs();
		// One 1 MiB buffer of zeros is reused for both the CRC pass and the write pass.
		byte[] zeros = new byte[1 << 20];
		// The overhead is 31 bytes of local header (30 plus the one-letter name), 47 of central
		// directory entry (46 plus the name) and 22 of end record, 100 in all.
		long length = SIZE - 100;
		// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
		// throws; that is why the data is summed once before being written.
		CRC32 crc = new CRC32();
		for (long left = length; left > 0; left -= zeros.length) {
			// The last chunk is partial: 77716592 bytes are 74 full MiB plus 121968 bytes.
			crc.update(zeros, 0, (int) Math.min(left, zeros.length));
		}
		ZipEntry entry = new ZipEntry("a");
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(length);
		entry.setCrc(crc.getValue());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(entry);
			for (long left = length; left > 0; left -= zeros.length) {
				zip.write(zeros, 0, (int) Math.min(left, zeros.length));
			}
		}
		// Fails here if the header arithmetic above stops matching SIZE.
		assertEquals(SIZE, file.length());
		return file;
	}

	/**
	 * Runs whatever is queued on the main looper, such as posted UI updates and the task's
	 * progress and result callbacks.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(MyDownloaderActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private MyDownloaderActivity launchAndValidate() throws Exception {
		MyDownloaderActivity activity = Robolectric.buildActivity(MyDownloaderActivity.class).setup().get();
		idle();
		// Waits at most 3000 × 10 ms = 30 s for the check to end, pumping the looper each round so
		// that its callbacks are not left queued.
		for (int i = 0; i < 3000 && activity.downloadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			idle();
		}
		// One last pass delivers the messages that the finished task posted.
		idle();
		return activity;
	}

	@Test
	public void presentFileIsValidatedOnceThenTheGameStarts() throws Exception {
		writeExpansionFile();
		MyDownloaderActivity first = launchAndValidate();
		assertEquals("74.12MB / 74.12MB", text(first, R.id.progressAsFraction));
		assertEquals("100%", text(first, R.id.progressAsPercentage));
		assertEquals(app.getString(R.string.text_validation_complete), text(first, R.id.statusText_1));
		assertEquals(ppt2012.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
		assertTrue(MyDownloaderActivity.isValidated(app));

		// A second launch, with the result already saved, starts the game at once; the null
		// downloadTask shows that no check was created.
		MyDownloaderActivity second = Robolectric.buildActivity(MyDownloaderActivity.class).setup().get();
		assertEquals(ppt2012.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
		assertNull(second.downloadTask);
	}

	@Test
	public void badFileFailsValidationAndIsDeleted() throws Exception {
		// Each bad file keeps its exact length, so only a check of the content can catch it.
		for (int corrupt = 0; corrupt < 2; corrupt++) {
			File file = writeExpansionFile();
			try (RandomAccessFile bytes = new RandomAccessFile(file, "rw")) {
				// a byte of the entry's data, or the zip's closing record
				bytes.seek(corrupt == 0 ? 1000 : SIZE - 22);
				bytes.write(1);
			}
			MyDownloaderActivity activity = launchAndValidate();
			assertEquals(app.getString(R.string.text_validation_failed), text(activity, R.id.statusText_1));
			assertEquals(app.getString(R.string.text_button_delete_close), activity.pauseButton.getText().toString());
			assertNull(shadowOf(app).getNextStartedActivity());
			// On a failed check the button deletes the file and closes the activity.
			activity.pauseButton.performClick();
			assertFalse(file.exists());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void withoutFileTheServiceRunsAndShowsItsState() {
		ActivityController<MyDownloaderActivity> controller = Robolectric.buildActivity(MyDownloaderActivity.class).create();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyDownloaderService.class.getName(), started.getComponent().getClassName());
		// the host's part: the service starts, and its binder answers the launcher's bind
		MyDownloaderService service = Robolectric.buildService(MyDownloaderService.class, started).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyDownloaderService.class), service.onBind(started));
		MyDownloaderActivity activity = controller.start().resume().visible().get();
		idle();
		// State 15 is the unlicensed failure that the stub service sets after every licence check.
		String unlicensed = app.getString(Helpers.getDownloaderStringResourceIDFromState(15));
		assertEquals(unlicensed, text(activity, R.id.statusText_1));
		assertEquals(app.getString(R.string.text_button_resume), activity.pauseButton.getText().toString());

		// resume asks again and is refused; pause is then kept by the service
		activity.pauseButton.performClick();
		activity.pauseButton.performClick();
		idle();
		assertEquals(app.getString(Helpers.getDownloaderStringResourceIDFromState(7)), text(activity, R.id.statusText_1));

		// State 9 needs cellular permission: the approval panel replaces the dashboard.
		activity.onDownloadStateChanged(9);
		assertEquals(View.VISIBLE, activity.approveCellular.getVisibility());
		assertEquals(View.GONE, activity.downloaderDashboard.getVisibility());
		activity.findViewById(R.id.resumeOverCellular).performClick();
		assertEquals(View.GONE, activity.approveCellular.getVisibility());
		idle();
		// The stub service reaches 15 only through its licence check, which runs on start or on a
		// continue request.
		assertEquals(unlicensed, text(activity, R.id.statusText_1));

		activity.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void alarmRestartsTheServiceWhileDownloadIsRequired() {
		PendingIntent launch = PendingIntent.getActivity(app, 0, new Intent(app, MyDownloaderActivity.class), PendingIntent.FLAG_IMMUTABLE);
		// The alarm carries the launch PendingIntent under the "EPI" key that the downloader
		// library reads.
		Intent alarm = new Intent(app, MyAlarmReceiver.class).putExtra("EPI", launch);
		new MyAlarmReceiver().onReceive(app, alarm);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyDownloaderService.class.getName(), started.getComponent().getClassName());
		// The receiver hands the very same PendingIntent on to the service start.
		assertEquals(launch, started.getParcelableExtra("EPI"));
	}

	@Test
	public void launchWithoutFileClearsTheValidatedVersion() throws Exception {
		// Seeds the saved validated version directly; the assertion two lines on shows that
		// 1000002 is the value that isValidated accepts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("validate_finished_ver", 1000002).commit();
		writeExpansionFile();
		assertTrue(MyDownloaderActivity.isValidated(app));
		expansionFile().delete();
		// Only onCreate runs, and that is enough for the launcher to drop the saved version while
		// the file is missing.
		Robolectric.buildActivity(MyDownloaderActivity.class).create();
		// The file is written back, so the final false comes from the cleared preference and not
		// from a missing file.
		writeExpansionFile();
		assertFalse(MyDownloaderActivity.isValidated(app));
	}
}
