/*
 * Tests WWW against a JDK HttpServer on a free loopback port, started and stopped around each
 * test. The server records the X-Game header and the body's byte count in received, and always
 * answers "line1\nline2", with 404 for /missing. request waits up to 30 s for either callback and
 * returns "code body" or "error message".
 */
package com.elravo.dragonwarlordsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WWWTest {
	
	private HttpServer server;
	private String received;
	
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, which url reads back; backlog 0 takes the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Reads byte by byte to the end of the stream, so body.size() counts every posted
			// byte.
			for (int b; (b = in.read()) >= 0;) body.write(b);
			received = exchange.getRequestHeaders().getFirst("X-Game") + " " + body.size();
			byte[] reply = "line1\nline2".getBytes("US-ASCII");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
	}
	
	@After
	public void stopServer() {
		server.stop(0);
	}
	
	private String request(String uri, byte[] postData) throws Exception {
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		new WWW(uri, postData, Collections.singletonMap("X-Game", "yes"), new WWWCallback() {
			public void onSuccess(int code, String body) {
				result[0] = code + " " + body;
				done.countDown();
			}
			public void onError(String error) {
				result[0] = "error " + error;
				done.countDown();
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return result[0];
	}
	
	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
	
	@Test
	public void postsHeadersAndDataAndDeliversBody() throws Exception {
		// The newline is gone from the delivered body, so WWW joins the reply's lines with nothing
		// between them; all 3000 zero bytes arrive.
		assertEquals("200 line1line2", request(url("/"), new byte[3000]));
		assertEquals("yes 3000", received);
	}
	
	@Test
	public void errorStatusWithBodyIsDeliveredAsSuccess() throws Exception {
		// A 404 with a body reaches onSuccess with its code, not onError.
		assertEquals("404 line1line2", request(url("/missing"), null));
	}
	
	@Test
	public void refusedConnectionIsAnError() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		// Closing the socket frees a port with no listener, so the connection is refused.
		socket.close();
		assertTrue(request("http://127.0.0.1:" + port + "/", null).startsWith("error "));
	}
}
