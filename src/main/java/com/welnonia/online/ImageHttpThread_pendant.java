/*
 * Same download-and-re-encode flow as the frame thread, but for pendant images stored in
 * Sign_Camera/pendant, the folder Online_font's adapter checks to mark items as downloaded. Every
 * failure reports the same fixed "f:" message, whether it is a bad status, a bad URL, an I/O error
 * or an undecodable image. Success, including a file that is already present, reports "ok".
 */
package com.welnonia.online;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageHttpThread_pendant extends Thread {

	String httpUrl;
	String result;
	String ImageUrl;
	CallBackable callback;

	public String gerResult() {
		return this.result;
	}

	public ImageHttpThread_pendant(CallBackable callback, String ImageUrl) {
		super();
		this.ImageUrl = ImageUrl;
		this.callback = callback;
	}

	@Override
	public void run() {
		String newfoldername = null;

		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			newfoldername = Environment.getExternalStorageDirectory()
					+ "/Sign_Camera/pendant";
		} else {
			newfoldername = "/data/data/Sign_Camera/pendant";
		}
		try {
			File newfolder = new File(newfoldername);
			if (!newfolder.isDirectory()) {
				// The result of mkdirs is ignored; if the folder is missing, opening the output
				// file later throws, and that is reported as f:.
				newfolder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			httpUrl = ImageUrl;// 得到url地址
			String[] urlParts = httpUrl.split("/");// 将url字符串以/分割
			System.out.println("url" + urlParts[urlParts.length - 1]);

			File localFile = new File(Environment.getExternalStorageDirectory(),
					"/Sign_Camera/pendant/" + urlParts[urlParts.length - 1]);
			System.out.println("localFile" + localFile);
			if (!localFile.exists()) {
				URL url = new URL(httpUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					try {
						byte[] data = readInputStream(conn.getInputStream());
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length); // data是byte数组
						// Failures while reading the body happen before this file is opened, so
						// they leave no file and the item stays downloadable.
						FileOutputStream out = new FileOutputStream(localFile.getPath());
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						result = "ok";
					} catch (Exception e) {
						e.printStackTrace();
						result = "f:网络错误";
					}
				} else {
					System.out.println(conn.getResponseCode());
					result = "f:网络错误";
				}
				conn.disconnect();
			} else {
				result = "ok";
			}
		} catch (MalformedURLException e) {
			System.out.println("MalformedURLException");
			result = "f:网络错误";
		} catch (IOException e) {
			System.out.println("IOException");
			result = "f:网络错误";
		}
		callback.callback(result);
	}

	/**
	 * Buffers the whole body in memory in 4096-byte reads and closes the input stream before
	 * returning.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

}
