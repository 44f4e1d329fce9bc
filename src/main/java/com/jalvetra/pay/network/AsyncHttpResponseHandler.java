/*
 * Turns a worker thread's outcome into main-thread callbacks. Each send* method wraps a value in a
 * Message for a Handler bound to the main looper. handleMessage unpacks it by its what code into
 * onStart, onSuccess(String), onFailure or onFinish. Subclasses override the on* methods; the
 * defaults here do nothing.
 */
package com.jalvetra.pay.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Receives the outcome of one request. The worker thread sends messages; they are handled on the
 * main thread, where the on* callbacks run.
 */
public class AsyncHttpResponseHandler {

	/**
	 * Message codes; handleMessage ignores any other value.
	 */
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;

	private final Handler handler;

	public AsyncHttpResponseHandler() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				AsyncHttpResponseHandler.this.handleMessage(msg);
			}
		};
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	public void onSuccess(InputStream content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	/** Runs on the worker thread with the server's answer. */
	protected void sendResponseMessage(HttpResponse response) {
		// The body is read as UTF-8 before the status is checked, so a failing status still passes
		// its body to onFailure.
		StatusLine status = response.getStatusLine();
		String body = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				body = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			// An unreadable body is reported as a failure with no body; the return keeps it from
			// also reporting success.
			sendFailureMessage(e, null);
			return;
		}
		// Any status of 300 or more is a failure: 302 or 500 reach onFailure with an
		// HttpResponseException, while 200 or 204 reach onSuccess, with a null body when there is
		// no entity.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(),
					status.getReasonPhrase()), body);
		} else {
			sendSuccessMessage(body);
		}
	}

	protected void sendSuccessMessage(String responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, responseBody));
	}

	protected void sendFailureMessage(Throwable e, String responseBody) {
		// A failure carries an Object[] holding the throwable and then the body, which
		// handleMessage casts back in that same order.
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			onSuccess((String) msg.obj);
			break;
		case FAILURE_MESSAGE:
			Object[] response = (Object[]) msg.obj;
			onFailure((Throwable) response[0], (String) response[1]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		}
	}

	protected void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	protected Message obtainMessage(int responseMessage, Object response) {
		return Message.obtain(handler, responseMessage, response);
	}
}
