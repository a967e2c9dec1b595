package jp.obririx.pawawbc2013.bridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.obririx.pawawbc2013.w.util.Util;

/**
 * HttpRequest処理スレッドクラス
 */
class HttpRequestThread extends Thread {

	/** リクエスト先のURL */
	private final String url;
	/** ConnectionTimeout時間 */
	private final int connectTimeoutMs = (Util.debuggable ? 5 : 30) * 1000;
	/** ReadTimeout時間 */
	private final int readTimeoutMs = connectTimeoutMs;
	/** リクエスト時に送りたいデータ(PostRequest時のみ) */
	private final byte[] postData;
	/** コネクション */
	private volatile HttpURLConnection connection;

	/**
	 * コンストラクタ
	 */
	public HttpRequestThread(String url, byte[] postData) {
		/* URLを保存 */
		this.url = url;

		/* コネクションを初期化 */
		connection = null;

		/* POSTデータ作成 */
		if (postData != null) {
			// The array is copied so later changes by the caller cannot alter the body sent by
			// run(). A null postData makes run() send a GET.
			this.postData = new byte[postData.length];
			System.arraycopy(postData, 0, this.postData, 0, this.postData.length);
		} else {
			this.postData = null;
		}

	}

	/**
	 * HTTP通信をキャンセル
	 */
	public synchronized void cancel() {
		// This only acts after run() has opened a connection. The join waits at most 100 ms for
		// run() to finish. The field is read once and left to run(), which clears it when it ends.
		final HttpURLConnection connection = this.connection;
		if (connection != null) {
			connection.disconnect();
			try {
				this.join(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * run関数
	 */
	public void run() {
		OutputStream os = null;
		InputStream is = null;
		try {
			/* URL設定 */
			connection = (HttpURLConnection) new URL(url).openConnection();
			// The read timeout equals the connect timeout: 5 s in debuggable builds and 30 s
			// otherwise.
			connection.setConnectTimeout(connectTimeoutMs);
			connection.setReadTimeout(readTimeoutMs);

			Util.logDebug(TaskRunner.TAG, "URL:" + url);

			if (postData == null) {
				Util.logDebug(TaskRunner.TAG, "Request Method:GET");

				/* GETリクエスト設定 */
				connection.setRequestMethod("GET");
				connection.setDoOutput(false);
				connection.setDoInput(true);
			} else {
				Util.logDebug(TaskRunner.TAG, "Request Method:POST");

				/* POSTリクエスト設定 */
				if (Util.debuggable) {
					String post = new String(postData);
					Util.logDebug(TaskRunner.TAG, "post length:" + post.length());
					Util.logDebug(TaskRunner.TAG, "post data:" + post);
				}

				connection.setRequestMethod("POST");
				// Content-Length is the byte count of postData. The body is written and its stream
				// closed before connect() and getResponseCode().
				connection.setRequestProperty("Content-Length", Integer.toString(postData.length));
				connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				connection.setDoOutput(true);
				connection.setDoInput(true);

				os = connection.getOutputStream();
				os.write(postData);
				os.flush();
				os.close();
			}

			/* 接続 */
			connection.connect();

			/* レスポンスコード取得 */
			int responseCode = connection.getResponseCode();
			int contentLength = connection.getContentLength();
			// The response code is queued first, ahead of any error, data or finish event for this
			// request.
			JavaUtilEvent.queueHttpResponce(responseCode);

			Util.logDebug(TaskRunner.TAG, "Responce Code:" + responseCode);
			Util.logDebug(TaskRunner.TAG, "Content Encoding:" + connection.getContentEncoding());
			Util.logDebug(TaskRunner.TAG, "Content Type:" + connection.getContentType());
			Util.logDebug(TaskRunner.TAG, "Content Length:" + contentLength);

			// Only HTTP 200 goes on to read the body. An unknown length (-1, as for a chunked or
			// compressed body) is read to its end; an empty body is an error, as is any non-200 code.
			if (responseCode != HttpURLConnection.HTTP_OK || contentLength == 0) {
				JavaUtilEvent.queueHttpError(String.format("通信エラーが発生しました。\n(responce code:%d, length=%d)", responseCode, contentLength));
				return;
			}

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is = connection.getInputStream();

            /* 受信準備 */
            byte buffer[] = new byte[4096];
            // The whole body is read into memory in 4096-byte chunks until read() returns -1.
            while (true) {
                int size = is.read(buffer, 0, buffer.length);
                if (size == -1) {
                    break;
                }
                out.write(buffer, 0, size);
            }
            // The data event is queued before the finish event. Finish is queued only on this
            // success path.
            JavaUtilEvent.queueHttpReceiveData(out.toByteArray());
			JavaUtilEvent.queueHttpFinish();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a timeout, queues this generic error and no finish event.
			JavaUtilEvent.queueHttpError("通信エラーが発生しました。");
		} finally {
			/* コネクション破棄 */
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			/* リソースを解放 */
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
