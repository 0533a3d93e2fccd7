/*
 * Listens on loopback port 9004 and hands each accepted socket to a new daemon ConnectionWorker.
 * The constructor builds one HttpService and one set of connection parameters, shared by all
 * workers, with a catch-all handler that creates a ProxyRequestHandler per request. A single
 * ThreadLocal is also shared with every worker and handler; because its values are per thread,
 * each worker sees only the session set on its own thread.
 */
package com.lanreza.eletube.media.player.proxy;

import static com.lanreza.eletube.media.player.proxy.LocalHttpServer.log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

final class ProxyServer extends Thread {
	public ProxyServer(LocalHttpServer proxy) throws IOException {

		this.proxy = proxy;
		// Backlog 0 makes ServerSocket use its default queue length, and binding only the loopback
		// address keeps the port unreachable from other hosts.
		this.serverSocket = new ServerSocket(9004, 0,
				InetAddress.getLoopbackAddress());

		this.params = new BasicHttpParams();
		// These apply to each client connection through conn.bind: reads time out after 5000 ms,
		// buffers are 8 KB and Nagle's algorithm is off.
		this.params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
				.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE,
						8 * 1024)
				.setBooleanParameter(
						CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
				.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
				.setParameter(CoreProtocolPNames.ORIGIN_SERVER,
						"HttpComponents/1.1");

		// Set up the HTTP protocol processor
		final BasicHttpProcessor httpproc = new BasicHttpProcessor();

		// Set up request handlers
		final HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
		// A handler keeps the request it serves in its fields, so each request gets its own.
		registry.register("*", new HttpRequestHandler() {
			// Runs on the worker thread that called handleRequest, so the sessionLocal the new
			// handler receives resolves to that worker's own slot.
			public void handle(HttpRequest request, HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				new ProxyRequestHandler(proxy, sessionLocal).handle(request, response, context);
			}
		});

		// Set up the HTTP service
		this.service = new HttpService(httpproc,
				new DefaultConnectionReuseStrategy(),
				new DefaultHttpResponseFactory());
		this.service.setHandlerResolver(registry);
		this.service.setParams(this.params);
	}

	@Override
	public final void run() {

		log("Listening on port " + serverSocket.getLocalPort());
		// The interrupt flag is checked only between connections, because a blocked accept does
		// not return when the thread is interrupted.
		while (!Thread.interrupted()) {

			try {
				final Socket socket = serverSocket.accept();
				final DefaultHttpServerConnection conn = new DefaultHttpServerConnection();

				conn.bind(socket, params);

						// Start worker thread
				Thread worker = new ConnectionWorker(service, conn,sessionLocal);
				worker.setDaemon(true);
				worker.start();

			} catch (InterruptedIOException ex) {
				// Any I/O failure in accept or bind ends the accept loop for good, while workers
				// already started keep running.
				log("I/O error initialising connection thread: "
						+ ex.getMessage());
				break;
			} catch (IOException e) {
				log("I/O error initialising connection thread: "
						+ e.getMessage());
				break;
			}
		}
	}

	final LocalHttpServer proxy;

	private final ServerSocket serverSocket;
	private final HttpParams params;
	private final HttpService service;
	private final ThreadLocal sessionLocal = new ThreadLocal();

}
