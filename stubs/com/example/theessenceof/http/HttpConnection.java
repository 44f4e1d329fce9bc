package com.example.theessenceof.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for an outside library's HTTP helper, which can't be had here: one shared client
 * (keeping the server's cookies) that sends a GET or a form POST and hands back the body's bytes.
 */
public class HttpConnection {

	private static HttpConnection instance;

	private final HttpClient client;

	private HttpConnection() {
		DefaultHttpClient http = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(http.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(http.getParams(), 10000);
		client = http;
	}

	public static synchronized HttpConnection getHttpConnection() {
		if (instance == null) {
			instance = new HttpConnection();
		}
		return instance;
	}

	/**
	 * Sends the request: method 0 is a GET of url (params ignored), 1 a POST of params as a UTF-8
	 * form. Returns the body; a status other than 2xx throws HttpResponseException.
	 */
	public byte[] doHttpRequest(int method, String url, Map<String, String> params)
			throws HttpResponseException, ClientProtocolException, IOException {
		HttpUriRequest request;
		if (method == 1) {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			request = post;
		} else {
			request = new HttpGet(url);
		}
		synchronized (client) {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
			if (status < 200 || status >= 300) {
				throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
			}
			return body;
		}
	}
}
