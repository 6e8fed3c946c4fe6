/*
 * Mutable game entry with a title, an image address and a page URL, all null until set.
 */
package com.solsaren.honeycar.entity;

/**
 * 游戏
 */
public class Game {

	private String title;
	private String image;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
