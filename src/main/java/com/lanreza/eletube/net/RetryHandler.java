/*
 * Tells the shared HTTP client to retry after any I/O error until a request has been executed
 * three times, so counts 1 and 2 retry and count 3 gives up.
 */
package com.lanreza.eletube.net;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler {
	public final boolean retryRequest(IOException exception, int executeCount,HttpContext context) {
		if (executeCount < 3)  return true;
		return false;
	}

}
