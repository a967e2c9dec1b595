/*
 * Robolectric tests of the bridge to the engine: native calls land in the jniproxy library that
 * EngineLog loads, one line per call, and each test compares EngineLog.take() text. Posted work
 * runs only when a test calls idle, so tests can tell posting from running. Queued JavaUtilEvent
 * events reach the log only on dispatchEvents.
 */
package jp.obririx.pawawbc2013.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
	private static final String[] FIELDS = {"_textField", "_textField2", "_textField3", "_nameTextField", "_numTextField"};

	private ppt2012 activity;

	@Before
	public void start() {
		// Drains events and log lines an earlier test left, since both outlive a test, so the
		// start-up lines come first.
		JavaUtilEvent.dispatchEvents();
		EngineLog.take();
		// setup drives create, start, resume and visible; idle runs what that posted.
		activity = Robolectric.buildActivity(ppt2012.class).setup().get();
		idle();
	}

	/**
	 * Runs every task already due on the paused main looper; delayed ones wait for idleFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dispatched() {
		JavaUtilEvent.dispatchEvents();
		return EngineLog.take();
	}

	private GameSurfaceView surfaceView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// content holds the RelativeLayout from PVRShell.initEngine, and its first child is the
		// surface view added before the debug texts.
		return (GameSurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void gameStartSetsUpScreenAndEngine() {
		assertTrue(EngineLog.take().contains("SetString(0, ppt2012)\n"));
		assertNotNull(surfaceView());
		assertNotNull(activity.findViewById("debug text view left".hashCode()));
		assertNotNull(activity.findViewById("debug text view right".hashCode()));
		int[] frame = new int[4];
		for (String key : FIELDS) {
			EditText field = JavaUtilEditText.getInstance().getEditText(key);
			assertEquals(android.view.View.GONE, field.getVisibility());
		}
		JavaUtilEditText.getInstance().getFrame("_textField", frame);
		// The four ints getFrame fills for _textField after createFields.
		assertArrayEquals(new int[] {60, 232, 200, 30}, frame);
	}

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void touchesAndBackReachTheEngineInOrder() {
		EngineLog.take();
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 40));
		// Touches reach the log only at dispatch, in queue order, down as true and up as false.
		assertEquals("eventTouch(10, 20, true)\neventTouch(30, 40, false)\n", dispatched());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("eventBackToggleON()\n", dispatched());
		// One back press gives ON at the next dispatch and OFF at the one after.
		assertEquals("eventBackToggleOFF()\n", dispatched());

		JavaUtilEvent.queueTouch(1, 2, true);
		JavaUtilEvent.queueHttpResponce(200);
		JavaUtilEvent.queueTouch(3, 4, false);
		// removeTouchEvents drops both touches and keeps the HTTP event queued between them.
		JavaUtilEvent.removeTouchEvents();
		assertEquals("eventHttpResponce(200)\n", dispatched());
	}

	@Test
	public void framesWarmUpThenInitAndRender() {
		GameRenderer renderer = new GameRenderer();
		EngineLog.take();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		idle();
		Dialog indicator = JavaUtil.dialog;
		assertTrue(indicator.isShowing());

		renderer.onDrawFrame(null);
		int warmup = 0;
		// Drains and counts the warm-up frames left after the first onDrawFrame; once none are
		// left, frames render.
		while (renderer.consumeWarmupFrame()) {
			warmup++;
		}
		assertEquals(10, warmup);
		renderer.onDrawFrame(null);
		JavaUtilEvent.queueTouch(5, 6, true);
		renderer.onDrawFrame(null);
		// Over surface setup and three frames the log holds SetInt 2 and 3 with 320 and 470, one
		// InitView and two RenderScene lines, with the queued touch dispatched between them; idle
		// then clears the indicator.
		assertEquals("SetInt(2, 320)\nSetInt(3, 470)\nInitView()\nRenderScene()\neventTouch(5, 6, true)\nRenderScene()\n",
				EngineLog.take());
		idle();
		assertFalse(indicator.isShowing());
		assertNull(JavaUtil.dialog);
	}

	/**
	 * An EGL10 whose configs have the given attributes; it keeps the attribute lists it is asked
	 * with.
	 */
	private static EGL10 egl(List<int[]> requests, Map<EGLConfig, Map<Integer, Integer>> configs) {
		// The proxy answers three EGL10 calls; others return true when boolean and null otherwise.
		return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			// eglChooseConfig(display, attribs, configs, size, numConfig) records the request and
			// writes the count, copying configs only when an array is passed, as in a counting
			// call with null.
			case "eglChooseConfig":
				requests.add((int[]) args[1]);
				((int[]) args[4])[0] = configs.size();
				if (args[2] != null) {
					// Filled in map order; the LinkedHashMap below keeps deep before shallow.
					configs.keySet().toArray((EGLConfig[]) args[2]);
				}
				return true;
			case "eglGetConfigAttrib":
				((int[]) args[3])[0] = configs.get(args[1]).get(args[2]);
				return true;
			case "eglCreateContext":
				requests.add((int[]) args[3]);
				return null;
			default:
				return method.getReturnType() == boolean.class ? true : null;
			}
		});
	}

	private static Map<Integer, Integer> config(int bits, int id) {
		// Above 16 bits gives RGBA 8888, else 565 without alpha; config(32, 9) is R8 G8 B8 A8,
		// buffer 32, id 9.
		int red = bits > 16 ? 8 : 5;
		Map<Integer, Integer> attributes = new HashMap<>();
		attributes.put(EGL10.EGL_RED_SIZE, red);
		attributes.put(EGL10.EGL_GREEN_SIZE, bits > 16 ? 8 : 6);
		attributes.put(EGL10.EGL_BLUE_SIZE, red);
		attributes.put(EGL10.EGL_ALPHA_SIZE, bits > 16 ? 8 : 0);
		attributes.put(EGL10.EGL_BUFFER_SIZE, bits);
		attributes.put(EGL10.EGL_CONFIG_ID, id);
		return attributes;
	}

	/**
	 * Keeps the key/value pairs before EGL_NONE, stepping by two so a value equal to EGL_NONE is
	 * not taken as the end; {RED, 5, NONE} gives {RED, 5}.
	 */
	private static int[] head(int[] attributes) {
		int end = 0;
		while (attributes[end] != EGL10.EGL_NONE) {
			end += 2;
		}
		return Arrays.copyOf(attributes, end);
	}

	@Test
	public void eglFollowsTheEngineSettings() {
		EGLConfig deep = new EGLConfig() { };
		EGLConfig shallow = new EGLConfig() { };
		Map<EGLConfig, Map<Integer, Integer>> configs = new java.util.LinkedHashMap<>();
		configs.put(deep, config(32, 9));
		configs.put(shallow, config(16, 7));
		List<int[]> requests = new ArrayList<>();
		ConfigChooser chooser = new ConfigChooser(null);
		// Settings go through the native SetInt and are read back from the recorded request: 11 at
		// 16 with 12 at 0 asks for 565 without alpha and picks shallow.
		PVRShell.SetInt(19, 0);
		PVRShell.SetInt(11, 16);
		PVRShell.SetInt(12, 0);
		PVRShell.SetInt(9, 2);

		assertSame(shallow, chooser.chooseConfig(egl(requests, configs), null));
		assertArrayEquals(new int[] {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_SAMPLES, 4, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
				EGL10.EGL_RENDERABLE_TYPE, 4}, head(requests.get(0)));

		PVRShell.SetInt(11, 32);
		PVRShell.SetInt(12, 24);
		requests.clear();
		assertSame(deep, chooser.chooseConfig(egl(requests, configs), null));
		// With 11 at 32 and 12 at 24, deep wins and the tenth request entry is 24; with deep
		// removed nothing matches and null comes back.
		assertEquals(24, head(requests.get(0))[9]);
		configs.remove(deep);
		assertNull(chooser.chooseConfig(egl(requests, configs), null));

		// A nonzero setting 19 makes the request just EGL_CONFIG_ID with that value, picking
		// shallow (id 7).
		PVRShell.SetInt(19, 7);
		requests.clear();
		assertSame(shallow, chooser.chooseConfig(egl(requests, configs), null));
		assertArrayEquals(new int[] {EGL10.EGL_CONFIG_ID, 7}, head(requests.get(0)));
		// Setting 19 is reset because native settings persist; with no configs at all the chooser
		// throws IllegalArgumentException.
		PVRShell.SetInt(19, 0);
		configs.clear();
		try {
			chooser.chooseConfig(egl(requests, configs), null);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		requests.clear();
		new ContextFactory(null).createContext(egl(requests, configs), null, null);
		// 0x3098 is EGL_CONTEXT_CLIENT_VERSION, asked for with value 2.
		assertArrayEquals(new int[] {0x3098, 2}, head(requests.get(0)));
	}

	@Test
	public void windowSurfaceReportsConfigAndStartsDebugStats() throws Exception {
		List<Integer> formats = new ArrayList<>();
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					if (method.getName().equals("setFormat")) {
						formats.add((Integer) args[0]);
					}
					return null;
				});
		Map<EGLConfig, Map<Integer, Integer>> configs = new HashMap<>();
		EGLConfig deep = new EGLConfig() { };
		EGLConfig shallow = new EGLConfig() { };
		configs.put(deep, config(32, 9));
		configs.put(shallow, config(16, 7));
		EGL10 egl = egl(new ArrayList<>(), configs);
		WindowSurfaceFactory factory = new WindowSurfaceFactory(surfaceView(), holder);
		EngineLog.take();
		factory.createWindowSurface(egl, null, shallow, null);
		factory.destroySurface(egl, null, null);
		factory.createWindowSurface(egl, null, deep, null);
		// Only one setFormat, TRANSLUCENT, reached the holder over two creations, while each
		// creation logs its config id as setting 18.
		assertEquals(Arrays.asList(PixelFormat.TRANSLUCENT), formats);
		assertTrue(EngineLog.take().contains("SetInt(18, 7)\nSetInt(18, 9)\n"));

		TextView left = activity.findViewById("debug text view left".hashCode());
		TextView right = activity.findViewById("debug text view right".hashCode());
		// The debug texts fill asynchronously; this polls up to 200 times 10 ms, about 2 s, idling
		// so posted updates run.
		for (int i = 0; i < 200 && right.getText().length() == 0; i++) {
			Thread.sleep(10);
			idle();
		}
		factory.destroySurface(egl, null, null);
		assertTrue(left.getText().toString().contains("application heap: native="));
		assertTrue(right.getText().toString().startsWith("update "));
	}

	@Test
	public void textFieldsAreSetAndEditedInTheDialog() {
		JavaUtilEditText editor = JavaUtilEditText.getInstance();
		// These only post; idle applies them before the reads.
		JavaUtil.setText("_nameTextField", "abc");
		JavaUtil.setHidden("_nameTextField", false);
		JavaUtil.setFrame("_nameTextField", new int[] {10, 20, 100, 30});
		idle();
		assertEquals("abc", editor.getText2("_nameTextField"));
		int[] frame = new int[4];
		editor.getFrame("_nameTextField", frame);
		assertArrayEquals(new int[] {10, 20, 100, 30}, frame);

		EditText field = editor.getEditText("_nameTextField");
		field.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		// A tap opens the edit dialog; showIME2 for another key while it is open reuses it.
		field.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
		AlertDialog dialog = editor.dialog;
		assertTrue(dialog.isShowing());
		editor.showIME2("_numTextField", false);
		assertSame(dialog, editor.dialog);
		EditText edit = dialog.findViewById(R.id.edit_text);
		assertEquals("abc", edit.getText().toString());
		edit.append("\n");
		edit.append("d");
		// The appended newline is not kept.
		assertEquals("abcd", edit.getText().toString());
		EngineLog.take();
		dialog.findViewById(R.id.done).performClick();
		assertEquals("abcd", editor.getText2("_nameTextField"));
		// Done copies the dialog text back and logs textFieldShouldReturn.
		assertEquals("textFieldShouldReturn(_nameTextField, 0)\n", EngineLog.take());

		JavaUtil.blur("_nameTextField");
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("textFieldDidEndEditing(_nameTextField, 0)\n", EngineLog.take());

		editor.showIME2("_numTextField", false);
		editor.dialog.findViewById(R.id.done).performClick();
		JavaUtil.commit("_numTextField");
		idle();
		assertNull(editor.dialog);
		// For _numTextField, opening, Done and commit log begin, return and end in order, and
		// commit leaves editor.dialog null.
		assertEquals("textFieldShouldBeginEditing(_numTextField, 100)\ntextFieldShouldReturn(_numTextField, 100)\n"
				+ "textFieldDidEndEditing(_numTextField, 100)\n", EngineLog.take());
	}

	@Test
	public void dialogsTellTheEngineAndCloseOnTheirButton() {
		JavaUtil.showDialog("Title", "Message", "Retry", 3);
		idle();
		AlertDialog dialog = JavaUtil.alertDialog;
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		EngineLog.take();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The engine gets dialog index 0 and showDialog's button index 3, and alertDialog is
		// cleared.
		assertEquals("notifyClickedButtonAtIndex(0, 3)\n", EngineLog.take());
		assertNull(JavaUtil.alertDialog);

		JavaUtil.startIndicator(500);
		idle();
		Dialog indicator = JavaUtil.dialog;
		assertFalse(indicator.isShowing());
		// With a 500 ms delay the dialog exists but stays hidden until the looper advances 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(indicator.isShowing());
		JavaUtil.stopIndicator();
		idle();
		assertFalse(indicator.isShowing());
		JavaUtil.startIndicator(500);
		idle();
		Dialog cancelled = JavaUtil.dialog;
		JavaUtil.stopIndicator();
		// Stopping before the delay passes cancels the pending show, even at 600 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(cancelled.isShowing());

		activity.displayExitMessage("Goodbye");
		idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Goodbye", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
	}

	@Test
	public void kiwiCallsRunOnTheMainThreadAndQueueResults() throws Exception {
		JavaUtilKiwi kiwi = JavaUtilKiwi.getInstance();
		Thread engine = new Thread(() -> {
			kiwi.unlockAchievement("first", 1);
			kiwi.submitLeaderboard(2);
			kiwi.refreshLeaderboard(3);
		});
		engine.start();
		engine.join();
		// From another thread the Kiwi calls only posted, so the main looper has work waiting.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		idle();

		AchievementUnlockRunnable unlock = new AchievementUnlockRunnable(kiwi, "first", 1);
		LeaderboardSubmitRunnable submit = new LeaderboardSubmitRunnable(kiwi, 2);
		LeaderboardRefreshRunnable refresh = new LeaderboardRefreshRunnable(kiwi, 3);
		// Each handler gets what 0, then 1: 0 queues a success of 1 and any other value a failure
		// of -1, so three successes come before three failures.
		for (int what = 0; what < 2; what++) {
			new AchievementUnlockHandler(unlock, 1).handleMessage(Message.obtain(null, what));
			new LeaderboardSubmitHandler(submit, 2).handleMessage(Message.obtain(null, what));
			new RankingHandler(refresh, 3).handleMessage(Message.obtain(null, what));
		}
		EngineLog.take();
		assertEquals("eventKiwiFinishPostAchievement(1, 1)\neventKiwiFinishRegistRanking(2, 1)\neventKiwiFinishRegistRanking(3, 1)\n"
				+ "eventKiwiFail(1, -1)\neventKiwiFail(2, -1)\neventKiwiFail(3, -1)\n", dispatched());
	}
}
