/*
 * Serves one accepted HTTP connection on its own thread, then frees that thread's proxy session.
 * HttpService runs the request handler on this same thread, so a ProxySession the handler stores
 * in the shared ThreadLocal is the one releaseSession later reads and closes.
 */
package com.lanreza.eletube.media.player.proxy;

import static com.lanreza.eletube.media.player.proxy.LocalHttpServer.log;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

/**
 * Worker thread that handles the communication with a single client.
 */
final class ConnectionWorker extends Thread {

	public ConnectionWorker(final HttpService httpservice,
			final HttpServerConnection conn,ThreadLocal sessionLocal) {

		this.service = httpservice;
		this.connection = conn;
		this.sessionLocal = sessionLocal;
	}
     /**
      * Called from run's finally on the worker thread; returns early when no ThreadLocal was
      * passed or this thread stored no session.
      */
     private void releaseSession(){
    	 if(sessionLocal==null){
    		 return;
    	 }
    	 if(sessionLocal.get()==null){
    		 return;
    	 }
    	 ProxySession session= (ProxySession) sessionLocal.get();
		 // An exception from any close is logged and skips the later steps, including clearing the
		 // slot.
		 try{
			 log("hookHelper start close:"+Thread.currentThread().getName());
			 if(session.decryptedInput!=null){
				 session.decryptedInput.close();
				 log("DecryptedInputStream closed");
			 }
			 if(session.httpClient!=null){
			  session.httpClient.close();
			  log("AndroidHttpClient closed");
			 }
			 
			 if(session.decryptedOutput!=null){
			  session.decryptedOutput.flush();
			  session.decryptedOutput.close();
			 }
			 
			 
			 sessionLocal.set(null); 
		 }catch(Exception ex){
			 log("hookHelper close exception:"+ex.toString());
		 }
     }
	@Override
	public final void run() {

		try {
			final HttpContext context = new BasicHttpContext(null);
			// shutdown closes the connection after the request, so isOpen fails on the next check
			// and each worker handles at most one request.
			while (!Thread.interrupted() && connection.isOpen()) {
				service.handleRequest(connection, context);
				connection.shutdown();
			}
		} catch (ConnectionClosedException ex) {
			log("Client closed connection");
		} catch (IOException ex) {
			log("I/O error: " + ex.getMessage());
		} catch (HttpException ex) {
			log("Unrecoverable HTTP protocol violation: " + ex.getMessage());
		} catch (Exception ex) {
			log("Exception: " + ex.getMessage());
		} finally {
			try {
				// Covers exits where an exception left the connection open; releaseSession still
				// runs even if this shutdown throws.
				if (connection.isOpen()) {
					connection.shutdown();
				}
			} catch (Exception ex) {
				log("xxx: " + ex.getMessage());
			}
			releaseSession();
		}
	}

	private final HttpService service;
	private final HttpServerConnection connection;
	private ThreadLocal sessionLocal;
}
