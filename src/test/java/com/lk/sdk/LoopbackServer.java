package com.lk.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An HTTP server on the loopback address that keeps each request's body and answers one status. */
public class LoopbackServer implements AutoCloseable {
	private final HttpServer server;
	private final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();

	public LoopbackServer(int status) throws IOException {
		// port 0 picks a free port; url reads the one bound
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			// the content type is the first line, so tests can check the multipart header with the
			// body
			String body = exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(in.readAllBytes(), "UTF-8");
			// -1: the reply has no body
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			bodies.add(body);
		});
		server.start();
	}

	public String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	/** The next request's content type and body, or null when none comes within ten seconds. */
	public String next() throws InterruptedException {
		return bodies.poll(10, TimeUnit.SECONDS);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
