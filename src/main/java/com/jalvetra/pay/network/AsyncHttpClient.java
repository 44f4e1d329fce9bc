/*
 * Runs each post on a pooled worker thread. post signals start on the caller's thread, then the
 * worker builds a UTF-8 form body from RequestParams and executes it on the shared
 * DefaultHttpClient. It passes the response to the handler, which reads it and posts callbacks to
 * the main thread. Finish is always sent last, after either the response or a failure.
 */
package com.jalvetra.pay.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.jalvetra.pay.utils.Utils;

/**
 * Posts forms off the main thread and reports to the handler on the main thread. One client keeps
 * the cookies the server sets (its session) for all its requests.
 */
public class AsyncHttpClient {

	/**
	 * Ten seconds, applied both to connecting and to waiting for data.
	 */
	private static final int DEFAULT_TIMEOUT = 10 * 1000;

	private final DefaultHttpClient httpClient;
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	public AsyncHttpClient() {
		httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_TIMEOUT);
	}

	public void post(final String url, final RequestParams params,
			final AsyncHttpResponseHandler responseHandler) {
		responseHandler.sendStartMessage();
		// A cached pool starts a new thread when none is idle, so concurrent posts do not queue
		// behind each other until the lock below.
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost(url);
					if (params != null) {
						post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), "UTF-8"));
					}
					HttpResponse response;
					// Executing the request and reading its body inside sendResponseMessage share
					// one lock, so each response is consumed before the next request uses the
					// client.
					synchronized (httpClient) {
						response = httpClient.execute(post);
						responseHandler.sendResponseMessage(response);
					}
				} catch (InterruptedIOException e) {
					// Connect and read timeouts both end here.
					responseHandler.sendFailureMessage(e, Utils.PAY_TIME_OUT);
				} catch (IOException e) {
					responseHandler.sendFailureMessage(e, e.getMessage());
				} catch (RuntimeException e) {
					responseHandler.sendFailureMessage(e, e.getMessage());
				} finally {
					responseHandler.sendFinishMessage();
				}
			}
		});
	}
}
