/*
 * Performs one HTTP request on its own thread and passes the outcome to an optional CallBackable.
 * With parameters it posts them form-encoded; otherwise it sends a plain GET. A 200 answer arrives
 * as trimmed UTF-8 text, and anything else arrives as "f:" plus the status code or the exception.
 * Without a callback, the answer is read and then dropped.
 */
package com.calviza.lib.thread;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks a url, posting the "name=value" parameters when there are any, and hands the answer's
 * text to the callback.
 */
public class HttpThread extends Thread {
	private CallBackable callBack;
	private String url;
	private ArrayList<String> parameters;

	public HttpThread(CallBackable callBack, String url) {
		this(callBack, url, null);
	}

	public HttpThread(CallBackable callBack, String url, ArrayList<String> parameters) {
		this.callBack = callBack;
		this.url = url;
		this.parameters = parameters;
	}

	@Override
	public void run() {
		String result;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (parameters != null) {
				StringBuilder body = new StringBuilder();
				for (String parameter : parameters) {
					// Only the text after the first '=' is URL-encoded, so "title=a b" becomes
					// "title=a+b". A parameter without '=' has eq -1: no name is kept and the
					// whole string is encoded as the value.
					int eq = parameter.indexOf('=');
					body.append(body.length() > 0 ? "&" : "").append(parameter, 0, eq + 1)
							.append(URLEncoder.encode(parameter.substring(eq + 1), "UTF-8"));
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result = "f:" + conn.getResponseCode();
			} else {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) > 0) {
					text.write(buffer, 0, count);
				}
				in.close();
				// trim strips trailing newlines, so a one-line answer splits and compares without
				// stray whitespace.
				result = text.toString("UTF-8").trim();
			}
			conn.disconnect();
		} catch (Exception e) {
			result = "f:" + e;
		}
		if (callBack != null) {
			callBack.callback(result);
		}
	}
}
