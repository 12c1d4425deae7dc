/*
 * Each public call goes through request, which opens a new client for that call only and returns
 * the reply body. The object and array variants parse the body whole, while the number and boolean
 * variants first pass it through scalar. Parse failures are rethrown as ClientProtocolException
 * naming the URL, so callers handle a bad reply through the same exception type as a failed
 * connection.
 */
package com.nornero.fantascorepro.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the form parameters to the game server as a POST and reads the reply: a JSON object, a
 * JSON array, or a bare scalar value. Timeouts surface as SocketTimeoutException or
 * ConnectTimeoutException; any other failure as ClientProtocolException.
 */
public class JSONParser {

	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout: 15 seconds
	 * each.
	 */
	private static final int TIMEOUT = 15000;

	public JSONParser() {
	}

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		String body = request(url, params);
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new ClientProtocolException("Risposta non valida da " + url, e);
		}
	}

	public JSONArray makeHttpRequestForArray(String url, String method, List<NameValuePair> params) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		String body = request(url, params);
		try {
			return new JSONArray(body);
		} catch (JSONException e) {
			throw new ClientProtocolException("Risposta non valida da " + url, e);
		}
	}

	public long makeHttpRequestForLong(String url, String method, List<NameValuePair> params) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		String value = scalar(url, params);
		try {
			// Integers only: a reply of 42 gives 42, while 42.0 or an empty body fails to parse
			// and becomes a ClientProtocolException.
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new ClientProtocolException("Risposta non valida da " + url, e);
		}
	}

	public boolean makeHttpRequestForBooolean(String url, String method, List<NameValuePair> params) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		// Boolean.parseBoolean never throws. The reply true in any letter case gives true, and
		// every other reply, including an error text, gives false.
		return Boolean.parseBoolean(scalar(url, params));
	}

	public double makeHttpRequestForDouble(String url, String method, List<NameValuePair> params) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		String value = scalar(url, params);
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new ClientProtocolException("Risposta non valida da " + url, e);
		}
	}

	private String scalar(String url, List<NameValuePair> params) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		String value = request(url, params).trim();
		// The length check stops a lone quote from being cut. The reply "7" with its quotes
		// becomes 7, while a body of just one quote character is returned as it is.
		if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	private String request(String url, List<NameValuePair> params) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		HttpPost post = new HttpPost(url);
		// The entity is built outside the try, so an UnsupportedEncodingException from it reaches
		// the caller directly instead of being wrapped.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build()) {
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so the response is fully consumed even
			// when a non-2xx status then throws.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status < 200 || status >= 300) {
				throw new ClientProtocolException("HTTP " + status + " da " + url);
			}
			return body;
		} catch (SocketTimeoutException | ConnectTimeoutException | ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw new ClientProtocolException("Connessione non riuscita a " + url, e);
		}
	}
}
