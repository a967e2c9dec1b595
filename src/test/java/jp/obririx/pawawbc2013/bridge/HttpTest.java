/*
 * Runs TaskRunner requests against a local HttpServer on a free loopback port and checks the event
 * lines the engine receives. request starts one task, then polls every 10 ms, up to 1000 times,
 * dispatching JavaUtilEvent and collecting the log until a finish or error line appears.
 */
package jp.obririx.pawawbc2013.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import jp.obririx.pawawbc2013.w.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port; base then reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers with the request's method and body
		server.createContext("/echo", exchange -> {
			byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/missing", exchange -> {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.createContext("/chunked", exchange -> {
			// A length of 0 selects chunked encoding, so the client gets no Content-Length and
			// must read to the end.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("abc".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Util.logDebug("HttpTest", base);
		// Drops events and log lines left by earlier tests.
		JavaUtilEvent.dispatchEvents();
		EngineLog.take();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * What the engine receives for one request, up to its finish or error.
	 */
	private static String request(String url, String post) throws Exception {
		TaskRunner.getInstance().startTask(url, post == null ? null : post.getBytes(StandardCharsets.UTF_8));
		StringBuilder received = new StringBuilder();
		// (?s) lets . cross the newlines between logged lines.
		for (int i = 0; i < 1000 && !received.toString().matches("(?s).*(eventHttpFinish|eventHttpError).*"); i++) {
			Thread.sleep(10);
			JavaUtilEvent.dispatchEvents();
			received.append(EngineLog.take());
		}
		return received.toString();
	}

	@Test
	public void getAndPostGiveResponseDataAndFinish() throws Exception {
		// GET with no body echoes GET plus a space, 4 bytes; POST a=1 echoes 8 bytes.
		assertEquals("eventHttpResponce(200)\neventHttpReceiveData(4 bytes: GET , 0, 0)\neventHttpFinish()\n",
				request(base + "/echo", null));
		assertEquals("eventHttpResponce(200)\neventHttpReceiveData(8 bytes: POST a=1, 0, 0)\neventHttpFinish()\n",
				request(base + "/echo", "a=1"));
		// no Content-Length: the body is read to its end
		assertEquals("eventHttpResponce(200)\neventHttpReceiveData(3 bytes: abc, 0, 0)\neventHttpFinish()\n",
				request(base + "/chunked", null));
	}

	@Test
	public void failuresGiveResponseThenError() throws Exception {
		assertTrue(request(base + "/missing", null).startsWith("eventHttpResponce(404)\neventHttpError("));
		int closed;
		// Binding port 0 and closing the socket leaves a port with nothing listening, so the
		// connection is refused before any response.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		assertEquals("eventHttpError(通信エラーが発生しました。)\n", request("http://127.0.0.1:" + closed + "/", null));
	}
}
