/*
 * Runs on the handler's looper thread and passes each message's ApiRequest to handleResult, which
 * decides whether to cache the reply.
 */
package com.lanreza.eletube.net;

import android.os.Handler;
import android.os.Message;

final class ApiResultHandler extends Handler {
	public final void handleMessage(Message msg) {
		((ApiRequest) msg.obj).handleResult();
	}

}
