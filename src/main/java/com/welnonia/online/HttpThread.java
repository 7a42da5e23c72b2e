/*
 * Fetches a URL on its own thread and hands the response body, or an "f:" failure string, to the
 * callback from that thread. A 200 response is read as UTF-8 lines joined without separators. Any
 * other status, an I/O failure or a malformed URL becomes an "f:" message, and once a connection
 * was opened it is always disconnected.
 */
package com.welnonia.online;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpThread extends Thread {

	String httpUrl;
	String result;
	CallBackable callback;

	/**
	 * Returns null until run has assigned a result.
	 */
	public String gerResult() {
		return this.result;
	}

	public HttpThread(CallBackable callback, String httpUrl) {
		super();
		this.httpUrl = httpUrl;
		this.callback = callback;
	}

	@Override
	public void run() {
		System.out.println("run");
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection conn = null;

			try {
				conn = (HttpURLConnection) url
						.openConnection();
				// Only reads are limited to 10 seconds; no connect timeout is set.
				conn.setReadTimeout(10000);
				StringBuffer sb = new StringBuffer();
				String inputLine;

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "UTF-8"));
					// readLine strips line endings, so a body split across lines arrives as one
					// continuous string.
					while ((inputLine = reader.readLine()) != null) {
						sb.append(inputLine);
						System.out.println("sb" + sb);
					}
					result = sb.toString();
					reader.close();

				} else {
					result = "f:\u7f03?\u7f01???\u5cf0????\u7248??\u6fb6\u8fab\u89e6\u951b?\u6769??????? "
							+ conn.getResponseCode() + ",\u7487\u5cf0??\u7efe\u0445?????"; // 获取错误代码
				}

			} catch (IOException e) {
				System.out.println("IOException");
				result = "f:??\u7248??\u7487\u8bf2??\u6fb6\u8fab\u89e6\u951b?\u7487\u5cf0??\u7efe\u0445????????\u7ecb???????\u7487?";
			} finally {
				if (conn != null) {
					conn.disconnect(); // 断开连接
				}
			}

		} catch (MalformedURLException e) {
			System.out.println("MalformedURLException");
			result = "f:URL\u5bee?\u752f\u9769??\u7487\u75af??\u7eef\u8bf2?????\u6d5c\u54c4??";
		}
		callback.callback(result);
	}

}
