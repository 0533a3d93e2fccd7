/*
 * Caps each route at 6 pooled connections, the same as the client's overall total, so one host can
 * use the whole pool.
 */
package com.lanreza.eletube.net;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class MaxConnectionsPerRoute implements ConnPerRoute {
	public final int getMaxForRoute(HttpRoute route) {
		return 6;
	}

}
