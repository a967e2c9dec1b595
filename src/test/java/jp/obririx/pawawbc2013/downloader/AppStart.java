/*
 * Launches the downloader activity the way a device would and prints each screen's visible text
 * and the engine's log. An optional expansion file is copied into place first, and the downloader
 * service, if started, is built and bound by hand. The validation task is waited out before the
 * game activity named by the next started intent is launched and printed.
 */
package jp.obririx.pawawbc2013.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import jp.obririx.pawawbc2013.bridge.EngineLog;
import jp.obririx.pawawbc2013.bridge.ppt2012;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start under Robolectric, as a device would launch it; not run by the test command:
 * mvn -q test -Dtest=AppStart [-Dexpansion=FILE]. It does the host's part and no more, and prints
 * what each screen shows and what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers external storage with Robolectric before any expansion path is resolved.
		ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
		String expansion = System.getProperty("expansion", "");
		if (!expansion.isEmpty()) {
			ExpansionInfo info = MyDownloaderActivity.getExpansionFile();
			// The copy's name comes from getExpansionFile's isMain and fileVersion, the same form
			// validation builds its paths from; REPLACE_EXISTING lets reruns overwrite it.
			File target = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, info.isMain, info.fileVersion)));
			Files.copy(Paths.get(expansion), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ActivityController<MyDownloaderActivity> launcher = Robolectric.buildActivity(MyDownloaderActivity.class).create();
		// Robolectric records but does not run started services, so the service is created, given
		// start id 1 and bound for the activity's later bind.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			MyDownloaderService started = Robolectric.buildService(MyDownloaderService.class, service).create().startCommand(0, 1).get();
			shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), started.onBind(service));
		}
		MyDownloaderActivity activity = launcher.start().postCreate(null).resume().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Polls every 10 ms, idling the main looper so progress and onPostExecute run; there is no
		// time limit.
		while (activity.downloadTask != null && activity.downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs the MainActivityStarter that onPostExecute posts.
		shadowOf(Looper.getMainLooper()).idle();
		print(activity);

		Intent game = shadowOf(app).getNextStartedActivity();
		// Only an intent aimed at ppt2012 is launched, with that intent.
		if (game != null && ppt2012.class.getName().equals(game.getComponent().getClassName())) {
			print(Robolectric.buildActivity(ppt2012.class, game).setup().get());
			shadowOf(Looper.getMainLooper()).idle();
			System.out.print("The engine received:\n" + EngineLog.take());
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closing)" : ""));
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Depth-first: hidden subtrees are skipped, non-empty texts are printed and button texts
		// are bracketed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			System.out.println(view instanceof Button ? "[" + text + "]" : text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
