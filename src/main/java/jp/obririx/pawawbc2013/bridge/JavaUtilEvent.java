/*
 * Buffers events from Java-side sources (touch, back toggle, HTTP, Kiwi results, billing, purchase
 * restore) in one static FIFO and hands each one to a matching native handler when dispatchEvents
 * runs. Producers may enqueue from any thread, because every access locks the list itself. Each
 * NativeEvent carries a type and an args array, and dispatchEvents casts the array back in the
 * order the queue methods filled it. The switch covers more event types than the queue methods in
 * this class create.
 */
package jp.obririx.pawawbc2013.bridge;

import java.util.LinkedList;

public class JavaUtilEvent {
	
	/**
	 * Shared by all callers and used as its own lock; events keep arrival order.
	 */
	private static LinkedList<NativeEvent> eventQueue = new LinkedList<NativeEvent>();

	/**
	 * Appends at the tail under the queue lock so concurrent producers and the dispatcher never
	 * interleave.
	 */
	private static void enqueue(NativeEvent event) {
		synchronized (eventQueue) {
			eventQueue.addLast(event);
		}
	}
	
	/**
	 * Coordinates and the down flag are stored boxed and cast back to Float and Boolean in
	 * dispatchEvents.
	 */
	public static void queueTouch(float x, float y, boolean isDown) {
		enqueue(new NativeEvent(EventType.TOUCH, x, y, isDown));
	}

	/**
	 * The matching OFF event is also queued by dispatchEvents itself after an ON is delivered.
	 */
	public static void queueBackToggleON() {
		enqueue(new NativeEvent(EventType.BACK_TOGGLE_ON, null));
	}
	
	public static void queueBackToggleOFF() {
		enqueue(new NativeEvent(EventType.BACK_TOGGLE_OFF, null));
	}
	
	public static void queueHttpResponce(int status_code) {
		enqueue(new NativeEvent(EventType.HTTP_RESPONCE, status_code));
	}
	
	public static void queueHttpReceiveData(byte[] data) {
		enqueue(new NativeEvent(EventType.HTTP_RECEIVE_DATA, (Object)data));
	}
	
	public static void queueHttpFinish() {
		enqueue(new NativeEvent(EventType.HTTP_FINISH, null));
	}
	
	public static void queueHttpError(String str) {
		enqueue(new NativeEvent(EventType.HTTP_ERROR, str));
	}
	
	public static void queueKiwiPostAchievement(int result, int state) {
		enqueue(new NativeEvent(EventType.KIWI_FINISH_POST_ACHIEVEMENT, result, state));
	}
	
	public static void queueKiwiGetAchievement(int result, int point) {
		enqueue(new NativeEvent(EventType.KIWI_FINISH_GET_ACHIEVEMENT, result, point));
	}
	
	public static void queueKiwiRegistRanking(int result, int rank) {
		enqueue(new NativeEvent(EventType.KIWI_FINISH_REGIST_RANKING, result, rank));
	}
	
	public static void queueKiwiGetCoin(int result, int value) {
		enqueue(new NativeEvent(EventType.KIWI_FINISH_GET_COIN, result, value));
	}
	
	public static void queueKiwiPostCoin(int result) {
		enqueue(new NativeEvent(EventType.KIWI_FINISH_POST_COIN, result));
	}
	
	public static void queueKiwiFail(int result, int status_code) {
		enqueue(new NativeEvent(EventType.KIWI_FAIL, result, status_code));
	}
	
	public static void queueKiwiWebviewDisappear() {
		enqueue(new NativeEvent(EventType.KIWI_WEBVIEW_DISAPPEAR, null));
	}
	
	public static void queueBillingProductsRequest(String products) {
		enqueue(new NativeEvent(EventType.BILLING_PRODUCTS_REQUEST, products));
	}
	
	public static void queueRestorePurchaseItem(String productId) {
		enqueue(new NativeEvent(EventType.RESTORE_PURCHASE_ITEM, productId));
	}

	/**
	 * Drops every pending touch event and keeps all others in order. Matches are collected first
	 * and removed afterwards, because removing from the list during the for-each would throw
	 * ConcurrentModificationException.
	 */
	public static void removeTouchEvents() {
		synchronized (eventQueue) {
			LinkedList<NativeEvent> saved = new LinkedList<NativeEvent>();
			for (NativeEvent event : eventQueue) {
				if (event.type == EventType.TOUCH) {
					saved.add(event);
				}
			}
			
			while (!saved.isEmpty()) {
				eventQueue.remove(saved.remove());
			}
		}
	}
	
	/**
	 * Drains the whole queue in FIFO order while holding the lock, so producers on other threads
	 * block until the drain ends. Because Java locks are reentrant, an event enqueued on this same
	 * thread during a handler is appended and delivered in this same loop.
	 */
	public static void dispatchEvents() {
		// Set when any BACK_TOGGLE_ON is delivered; several in one drain still produce a single
		// OFF.
		boolean off = false;

		synchronized(eventQueue) {
			while (!eventQueue.isEmpty()) {
				final NativeEvent event = eventQueue.removeFirst();
				
				switch (event.type) {
					case TOUCH: {
						// The casts must match what the queue method stored; a wrong type in args
						// throws ClassCastException and stops the drain.
						final float x = (Float)event.args[0];
						final float y = (Float)event.args[1];
						final boolean isDown = (Boolean)event.args[2];
						eventTouch(x, y, isDown);
					}
					break;
					
					case BACK_TOGGLE_ON: {
						eventBackToggleON();
						// Delivering ON turns the press into a pulse: an OFF is queued after the
						// drain and delivered on the next dispatchEvents call.
						off = true;
					}
					break;

					case BACK_TOGGLE_OFF: {
						eventBackToggleOFF();
					}
					break;
					
					case HTTP_RESPONCE: {
						eventHttpResponce((Integer)event.args[0]);
					}
					break;
					
					case HTTP_RECEIVE_DATA: {
						eventHttpReceiveData((byte[])event.args[0]);
					}
					break;
					
					case HTTP_FINISH: {
						eventHttpFinish();
					}
					break;
					
					case HTTP_ERROR: {
						eventHttpError((String)event.args[0]);
					}
					break;

					case KIWI_FINISH_POST_ACHIEVEMENT: {
						eventKiwiFinishPostAchievement((Integer)event.args[0], (Integer)event.args[1]);
					}
					break;
					
					case KIWI_FINISH_GET_ACHIEVEMENT: {
						eventKiwiFinishGetAchievement((Integer)event.args[0], (Integer)event.args[1]);
					}
					break;
					
					case KIWI_FINISH_REGIST_RANKING: {
						eventKiwiFinishRegistRanking((Integer)event.args[0], (Integer)event.args[1]);
					}
					break;
					
					case KIWI_FINISH_GET_COIN: {
						eventKiwiFinishGetCoin((Integer)event.args[0], (Integer)event.args[1]);
					}
					break;
					
					case KIWI_FINISH_POST_COIN: {
						eventKiwiFinishPostCoin((Integer)event.args[0]);
					}
					break;
				
					case KIWI_FINISH_PURCHASE_COIN: {
						eventKiwiFinishPurchaseCoin((Integer)event.args[0]);
					}
					break; 

				
					case KIWI_FINISH_POST_PAYMENT: {
						eventKiwiFinishPostPayment((Integer)event.args[0], (String)event.args[1]);
					}
					break; 
				
					case KIWI_FINISH_PUT_PAYMENT: {
						eventKiwiFinishPutPayment((Integer)event.args[0]);
					}
					break;
				
					case KIWI_FINISH_GET_PAYMENT: {
						eventKiwiFinishGetPayment((Integer)event.args[0]);
					}
					break;
				
					case KIWI_FAIL: {
						eventKiwiFail((Integer)event.args[0], (Integer)event.args[1]);
					}
					break;

					case KIWI_WEBVIEW_APPEAR: {
						eventKiwiWebviewAppear();
					}
					break;
				
					case KIWI_WEBVIEW_DISAPPEAR_SUCCESSFUL_LOGIN: {
						eventKiwiWebviewDisappearSuccessfulLogin();
					}
					break; 
				
					case KIWI_WEBVIEW_DISAPPEAR_FAILED_LOGIN: {
						eventKiwiWebviewDisappearFailedLogin();
					}
					break;
				
					case KIWI_WEBVIEW_DISAPPEAR: {
						eventKiwiWebviewDisappear();
					}
					break;
				
					case BILLING_PRODUCTS_REQUEST: {
						eventBillingProductsRequest((String)event.args[0]);
					}
					break;
				
					case BILLING_REQUEST_DID_FINISH: {
						eventBillingRequestDidFinish();
					}
					break;
				
					case BILLING_PAYMENT_QUEUE: {
						eventBillingPaymentQueue((Integer)event.args[0], (String)event.args[1]);
					}
					break;
					
					case RESTORE_PURCHASE_ITEM: {
						eventRestorePurchaseItem((String)event.args[0]);
					}
					break;
				
					case BT_PEERPICKERCONTROLLER_DID_CONNECT_PEER_TO_SESSION: {
						eventBTPeerPickerControllerDidConnectPeerToSession((String)event.args[0], (String)event.args[1]);
					}
					break;
				
					case BT_PEERPICKERCONTROLLER_DID_CANCEL: {
						eventBTPeerPickerControllerDidCancel();
					}
					break;
				
					case BT_SESSION_STATE_CHANGED: {
						eventBTSessionStateChanged((Integer)event.args[0]);
					}
					break;
				
					case BT_SESSION_RECEIVE_DATA: {
						eventBTSessionReceiveData((byte[])event.args[0], (Integer)event.args[1], (Integer)event.args[2]);
					}
					break;
					
					default:
						// Only checked when assertions are enabled; otherwise an unhandled type is
						// dropped without a call.
						assert(false);
				}
			}
		}
		
		// Runs after the lock is released; enqueue takes it again on its own.
		if (off) {
			queueBackToggleOFF();
		}
	}

	/**
	 * Native receivers, one for each case in dispatchEvents, all called on the dispatching thread.
	 */
	private static native void eventTouch(float x, float y, boolean isDown);
	private static native void eventBackToggleON();
	private static native void eventBackToggleOFF();
	private static native void eventHttpResponce(int status_code);
	private static native void eventHttpReceiveData(byte[] data);
	private static native void eventHttpFinish();
	private static native void eventHttpError(String str);
	private static native void eventKiwiFinishPostAchievement(int result, int state);
	private static native void eventKiwiFinishGetAchievement(int result, int point);
	private static native void eventKiwiFinishRegistRanking(int result, int rank);
	
	private static native void eventKiwiFinishGetCoin(int result, int value);
	private static native void eventKiwiFinishPostCoin(int result);
	private static native void eventKiwiFinishPurchaseCoin(int result);
	
	private static native void eventKiwiFinishPostPayment(int result, String id);
	private static native void eventKiwiFinishPutPayment(int result);
	private static native void eventKiwiFinishGetPayment(int result);
	
	private static native void eventKiwiFail(int result, int status_code);
	
	private static native void eventKiwiWebviewAppear();
	private static native void eventKiwiWebviewDisappearSuccessfulLogin();
	private static native void eventKiwiWebviewDisappearFailedLogin();
	private static native void eventKiwiWebviewDisappear();
	
	private static native void eventBillingProductsRequest(String products);
	private static native void eventBillingRequestDidFinish();
	private static native void eventBillingPaymentQueue(int count, String productId);
	
	private static native void eventRestorePurchaseItem(String productId);
	
	private static native void eventBTPeerPickerControllerDidConnectPeerToSession(String peerID, String displayName);
	private static native void eventBTPeerPickerControllerDidCancel();
	private static native void eventBTSessionStateChanged(int state);
	private static native void eventBTSessionReceiveData(byte[] data, int offset, int length);
}
