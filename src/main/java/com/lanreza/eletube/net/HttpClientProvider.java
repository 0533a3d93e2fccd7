/*
 * Builds one shared Apache DefaultHttpClient on first use and offers a helper that reads a reply
 * stream into a string. The client pools connections through a thread-safe manager, so the request
 * runners can use it from several worker threads at once. It allows 6 connections in total and 6
 * per route through MaxConnectionsPerRoute, uses 12-second connect and read timeouts, and retries
 * failed requests through RetryHandler.
 */
package com.lanreza.eletube.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientProvider {
	private static HttpClientProvider instance;
	private DefaultHttpClient client;
	private static String userAgent;

	private HttpClientProvider() {

	}
	/**
	 * Returns null on a read error, as for no reply. readLine strips line breaks, so lines are
	 * joined with no separator.
	 */
	public static String readStream(InputStream input) {
		String result = "";
		BufferedReader in = null;
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			in = new BufferedReader(new InputStreamReader(input));
			while ((line = in.readLine()) != null) sb.append(line);
			result = sb.toString();
		} catch (Throwable e) {
			result = null;
		} finally {
			// Closing the reader also closes the stream passed in.
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * Synchronized so that concurrent first calls build only one client; later calls return the
	 * same one.
	 */
	public synchronized static DefaultHttpClient getClient() {
		if (instance == null) {    
			instance = new HttpClientProvider();
			HttpRequestRetryHandler requestRetryHandler = new RetryHandler();
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 12000);
			HttpConnectionParams.setSoTimeout(params, 12000);
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			HttpConnectionParams.setTcpNoDelay(params, true);
			// Stale checking is off, which skips a check each time a pooled connection is reused.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");
			// Enabled for the client as a whole; both request runners turn it off on their own
			// posts.
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params,userAgent);
			ConnManagerParams.setMaxTotalConnections(params, 6);
			ConnManagerParams.setMaxConnectionsPerRoute(params,new MaxConnectionsPerRoute());
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// NoSuchMethodError is swallowed, so on such a platform the client keeps only the
			// schemes registered before the error.
			try {
				schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
			} catch (NoSuchMethodError e) {
				
			}
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			instance.client = new DefaultHttpClient(manager, params);
			instance.client.setHttpRequestRetryHandler(requestRetryHandler);
		}
		return instance.client;
	}

}
