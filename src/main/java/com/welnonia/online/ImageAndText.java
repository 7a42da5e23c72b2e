/*
 * Plain holder for one online item's strings, with three constructors for different amounts of
 * data and getters only. Online_font uses the three-argument form, passing image_url as imageUrl,
 * id as text and thumn_url as imgpath.
 */
package com.welnonia.online;

public class ImageAndText {

	/**
	 * 
	 * 利用ImageAndText,实现更方便的进行基础数据的包装。
	 * 
	 */

	private String imageUrl;
	private String text;
	private String id;
	private String title;
	private String imgpath;
	private String actor;
	private String content;
	private String url;
	private String num;
	private String zhishu;

	/**
	 * Fields not passed to a constructor stay null.
	 */
	public ImageAndText(String imageUrl, String text) {
		this.imageUrl = imageUrl;
		this.text = text;
	}

	public ImageAndText(String imageUrl, String text, String imgpath) {
		this.imageUrl = imageUrl;
		this.text = text;
		this.imgpath = imgpath;
	}

	/**
	 * This constructor also copies imgpath into imageUrl, so getImageUrl and getimgpath return the
	 * same value for these items.
	 */
	public ImageAndText(String id, String title, String imgpath, String actor,
			String content, String url, String num, String zhishu) {
		this.imgpath = imgpath;
		this.title = title;
		this.id = id;
		this.actor = actor;
		this.content = content;
		this.url = url;
		imageUrl = imgpath;
		this.num = num;
		this.zhishu = zhishu;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText() {
		return text;
	}

	public String getid() {
		return id;
	}

	public String gettitle() {
		return title;
	}

	public String getimgpath() {
		return imgpath;
	}

	public String getactor() {
		return actor;
	}

	public String getcontent() {
		return content;
	}

	public String geturl() {
		return url;
	}

	public String getnum() {
		return num;
	}

	public String getzhishu() {
		return zhishu;
	}
}
