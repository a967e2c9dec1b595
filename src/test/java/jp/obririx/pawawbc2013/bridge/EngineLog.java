package jp.obririx.pawawbc2013.bridge;

/**
 * Test helper: the calls that the engine stand-in (stubs/jniproxy.c) received, one a line.
 */
public class EngineLog {
	static {
		System.loadLibrary("jniproxy");
	}

	/**
	 * The lines kept since the last call; they are then cleared.
	 */
	public static native String take();
}
