/*
 * Collects form fields for AsyncHttpClient, which turns them into name-value pairs for the post
 * body; toString renders them as one line.
 */
package com.jalvetra.pay.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The form fields of one post, kept in the order they were put.
 */
public class RequestParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	/**
	 * A null key or value is dropped. A repeated key replaces its value but keeps its first
	 * position.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	@Override
	public String toString() {
		// Values are joined without encoding: putting a=1 and then b=x y gives "a=1&b=x y".
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return result.toString();
	}
}
