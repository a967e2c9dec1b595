package jp.obririx.pawawbc2013.bridge;

/**
 * 非同期で発生したイベント保持クラス
 * 
 */
class NativeEvent {
	/**
	 * the type of the event
	 */
	public final EventType type;

	/**
	 * the arguments of the event
	 */
	public final Object[] args;

	/**
	 * @param type
	 *            the type of the event
	 * @param args
	 *            the arguments of the event
	 */
	public NativeEvent(EventType type, Object... args) {
		super();
		this.type = type;
		// args is stored as passed, not copied; final fixes only the reference.
		this.args = args;
	}
}
