/*
 * Singleton that keeps at most one HttpRequestThread. startTask cancels and drops the current
 * worker before starting a new one for the given URL and params, and stopTask only cancels.
 */
package jp.obririx.pawawbc2013.bridge;

public class TaskRunner {
	static final String TAG = TaskRunner.class.getSimpleName();

	private HttpRequestThread worker;

	private static TaskRunner instance;
	static {
		instance = new TaskRunner();
	}

	private TaskRunner() {

	}

	public static TaskRunner getInstance() {
		return instance;
	}

	public void startTask(final String url, final byte[] params) {
		System.out.println(url);
		// Any running request is cancelled before its replacement starts.
		stopTask();
		worker = new HttpRequestThread(url, params);
		worker.start();
	}

	public void stopTask() {
		if (worker != null) {
			worker.cancel();
			worker = null;
		}
	}
}
