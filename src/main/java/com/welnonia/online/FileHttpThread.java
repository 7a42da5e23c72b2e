/*
 * Downloads one font file into a Sign_Camera/font folder, naming it after the last segment of the
 * URL, then reports through the callback. run uses the external storage folder when it is mounted
 * and a fixed internal path otherwise, and creates that folder if needed. When the file already
 * exists, the network is skipped. The callback fires once, from this worker thread, with either
 * "ok|" plus the local path or a string starting with "f:".
 */
package com.welnonia.online;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class FileHttpThread extends Thread {

	String httpUrl;
	String result;
	CallBackable callback;
	/**
	 * Length the server reports for the body; URLConnection gives -1 when the length is unknown.
	 */
	int fileSize;
	/**
	 * Running count of bytes written so far, updated after every read.
	 */
	int downLoadFileSize;
	ArrayList<HashMap<String, Object>> list;

	public FileHttpThread(CallBackable callback, String httpUrl) {
		super();
		this.callback = callback;
		this.httpUrl = httpUrl;
	}

	@Override
	public void run() {
		File newfolder = null;
		String newfoldername = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			System.out.println("\u951f\u63ed\u7889\u62f7sd\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
			newfoldername = Environment.getExternalStorageDirectory()
					+ "/Sign_Camera/font/";
		} else {
			newfoldername = "/data/data/Sign_Camera/font/";
		}
		try {
			newfolder = new File(newfoldername);
			if (!newfolder.isDirectory()) {
				if (newfolder.mkdirs()) {
					System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u4fa5\u7877\u62f7\u951f\u63ed\u6210\u7678\u62f7");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		try {
			// 字体名
			String[] urlParts = httpUrl.split("/");
			File localFile = new File(newfolder,
					urlParts[urlParts.length - 1]);
			System.out.println(localFile.getPath());
			if (!localFile.exists()) {
				URL url = new URL(httpUrl);

				URLConnection conn = url.openConnection();
				InputStream inStream = conn.getInputStream();
				fileSize = conn.getContentLength();// 根据响应获取文件大小

				FileOutputStream fs = new FileOutputStream(newfoldername
						+ urlParts[urlParts.length - 1]);
				System.out.println("???\u6d60\u5241?????\u7ec9?" + newfoldername
						+ urlParts[urlParts.length - 1]);
				byte[] buffer = new byte[1204];
				int byteread = 0;
				int bytesum = 0;

				try {
					// read returns -1 only at end of stream. Each pass writes exactly the byteread
					// bytes that arrived, because the tail of the buffer may still hold older
					// data.
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 已下载大小
						System.out.println(bytesum);
						downLoadFileSize = bytesum;
						fs.write(buffer, 0, byteread);
					}
					fs.flush();
				} catch (IOException e) {
					localFile.delete(); // 下载中断：不留下不完整的文件
					// Rethrown so the outer IOException handler sets the f: result, after finally
					// has closed both streams.
					throw e;
				} finally {
					fs.close();
					inStream.close();
				}
				result = "ok|" + newfoldername + urlParts[urlParts.length - 1];
			} else {
				// An existing file counts as success without any check of its size or content.
				result = "ok|" + newfoldername + urlParts[urlParts.length - 1];
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println("MalformedURLException");
			result = "f:URL\u951f\u5c4a\u5e38\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u7cfb\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5458";
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("IOException");
			result = "f:\u951f\u65a4\u62f7\u837b\u951f\u997a\u2208\u044d\u62f7\u57fd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u82a5\u672c\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u7686\u7334\u62f7\u951f\u65a4\u62f7\u951f\u7686\uff4f\u62f7";
		}
		callback.callback(result);
	}

	// 解析来自服务器的字节流为byte数组
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		// Collects the whole body in memory in 4 KB reads, closes the input stream, and returns
		// everything as one array, so memory use grows with the body size.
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
