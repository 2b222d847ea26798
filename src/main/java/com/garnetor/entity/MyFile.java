/*
 * Holds one local file picked for upload: its display name and its path on the device, both as
 * strings.
 */
package com.garnetor.entity;

/**
 * 待上传的本地文件：文件名和本地路径
 */
public class MyFile {

	private String fileName;
	private String url;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
