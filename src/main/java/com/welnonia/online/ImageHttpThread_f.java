/*
 * Downloads one frame image into Sign_Camera/frame on external storage, naming it after the URL's
 * last segment. run makes sure the folder exists and returns early with "ok" when the file is
 * already there. Otherwise it fetches the bytes, decodes them into a Bitmap and writes them out
 * re-encoded as PNG. Exactly one callback is made from this worker thread: "ok" on success, or a
 * string starting with "f:" on failure.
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

public class ImageHttpThread_f extends Thread {

	String httpUrl;
	String result;
	String ImageUrl;
	CallBackable callback;

	public String gerResult() {
		return this.result;
	}

	public ImageHttpThread_f(CallBackable callback, String ImageUrl) {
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
					+ "/Sign_Camera/frame";
		} else {
			// Only the folder created here depends on the storage state; the target file below is
			// always built under the external storage directory.
			newfoldername = "/data/data/Sign_Camera/frame";
		}
		try {
			File newfolder = new File(newfoldername);
			if (!newfolder.isDirectory()) {
				if (newfolder.mkdirs()) {
					System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u4fa5\u7877\u62f7\u951f\u63ed\u6210\u7678\u62f7");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// httpUrl is simply a copy of ImageUrl, taken when run starts.
			httpUrl = ImageUrl;
			String[] urlParts = httpUrl.split("/");

			File localFile = new File(Environment.getExternalStorageDirectory(),
					"/Sign_Camera/frame/" + urlParts[urlParts.length - 1]);
			System.out.println(localFile.getPath());
			if (!localFile.exists()) {
				URL url = new URL(httpUrl);
				System.out.println(url);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					try {
						byte[] data = readInputStream(conn.getInputStream());
						// decodeByteArray returns null for bytes it cannot decode; the resulting
						// exception in compress lands in the catch below and is reported as f:
						// plus the exception text.
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						FileOutputStream out = new FileOutputStream(localFile
								.getPath());
						// PNG is lossless, so the quality value 100 has no effect, and the saved
						// file may differ byte for byte from the download.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						result = "ok";

					} catch (Exception e) {
						e.printStackTrace();
						result = "f:" + e;
					}
				} else {
					System.out.println(conn.getResponseCode());
					result = "f:\u6d93?\u675e\u85c9\u3051\u7490?" + conn.getResponseCode()
							+ ",\u7487\u950b????\u30e6?\u3127??\u7f03?\u7f01?";
				}
				conn.disconnect();
			} else {
				result = "ok";
			}
		} catch (MalformedURLException e) {
			System.out.println("MalformedURLException");
			result = "f:URL???\u7487?";
		} catch (IOException e) {
			System.out.println("IOException");
			result = "f:??\u8679?\u4f34??\u68f0?";
		}
		callback.callback(result);
	}

	// 解析来自服务器的字节流为byte数组
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

}
