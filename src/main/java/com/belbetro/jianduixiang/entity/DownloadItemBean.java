/*
 * Mutable serializable record of one download: state, version, total and current sizes, save path,
 * URL and title, all public fields with no accessors.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class DownloadItemBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int state;
	public String version;//版本号
	public long total_size;
	public long current_download;
	
	public String save_path;
	public String url;
	public String title;

	
}
