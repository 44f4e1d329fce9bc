/*
 * Buffers an HTTP response body and delivers it as an InputStream through the handler's message
 * queue. sendResponseMessage reports an IOException or any status other than 200 through
 * sendFailureMessage; otherwise it posts message code 4 carrying the stream. handleMessage sends
 * code 4 to onSuccess and passes every other code to the superclass.
 */
package com.jalvetra.pay.network;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;

public class ImageHttpResponseHandler extends AsyncHttpResponseHandler {

	@Override
	protected void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();

		InputStream bais = null;
		HttpEntity bufferedEntity = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				bufferedEntity = new BufferedHttpEntity(entity);
			}
			if (bufferedEntity != null) {
				bais = bufferedEntity.getContent();
			}

		} catch (IOException e) {
			sendFailureMessage(e, null);
			return;
		}

		// A response with no entity still reaches this check, so a 200 status then hands a null
		// stream to onSuccess.
		if (status.getStatusCode() != 200) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(),
					status.getReasonPhrase()), "failure...");
		} else {
			sendSuccessMessage(bais);
		}
	}

	protected void sendSuccessMessage(InputStream bais) {
		sendMessage(obtainMessage(4, bais));
	}

	@Override
	public void onSuccess(InputStream bais) {

	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// Code 4 must match the value posted by sendSuccessMessage; changing one without the other
		// sends successes to the superclass.
		case 4:
			handleSuccessMessage((InputStream) msg.obj);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	protected void handleSuccessMessage(InputStream bais) {
		onSuccess(bais);
	}
}
