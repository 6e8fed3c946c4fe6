/*
 * Read-only update notice: the update text and a URL, exposed through getters only.
 */
package com.solsaren.honeycar.entity;

/**
 * 新版本信息
 */
public class CheckVersion {

	private String updateContent;
	private String url;

	public String getUpdateContent() {
		return updateContent;
	}

	public String getUrl() {
		return url;
	}
}
