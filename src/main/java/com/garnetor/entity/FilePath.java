/*
 * Holds one folder or file entry: its directory id, name and download address. Being Serializable
 * lets single entries and whole lists go into an Intent extra.
 */
package com.garnetor.entity;

import java.io.Serializable;

/**
 * 文件夹或文件：DirID、名称和下载地址；以 listPath、filePath 在界面间传递
 */
public class FilePath implements Serializable {

	private int dirId;
	private String name;
	private String url;

	public void setDirId(int dirId) {
		this.dirId = dirId;
	}

	public int getDirId() {
		return dirId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
