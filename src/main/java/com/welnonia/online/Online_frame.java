/*
 * Points the Online_font screen at the frame list, the Sign_Camera/frame folder and an
 * ImageHttpThread_f downloader.
 */
package com.welnonia.online;

/**
 * 相框列表：与 Online_font 相同，只换列表地址、本地目录和下载线程
 */
public class Online_frame extends Online_font {

	@Override
	String listUrl() {
		return "http://files.example:88/m/select_sign_frame.jsp";
	}

	@Override
	String localFolder() {
		return "/Sign_Camera/frame/";
	}

	@Override
	Thread downloadThread(CallBackable callback, String imageUrl) {
		return new ImageHttpThread_f(callback, imageUrl);
	}
}
