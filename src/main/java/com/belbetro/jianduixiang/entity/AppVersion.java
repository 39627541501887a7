/*
 * Carries one version-check result: the update description, the download URL, the current version
 * string, and two int flags for whether a newer version exists and which update type applies. It
 * only stores and returns these values, and it is Serializable so it can be passed as a whole.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class AppVersion implements Serializable {
	
	private String description;  //软件更新描述
	private String url;  //下载路径
	private String currVersion; //当前版本
	private int hasNewVersion; //有新版本
	private int updateType; //更新类型
	
	public String getCurrVersion() {
		return currVersion;
	}
	public String getDescription() {
		return description;
	}
	public int getHasNewVersion() {
		return hasNewVersion;
	}
	public int getUpdateType() {
		return updateType;
	}
	public String getUrl() {
		return url;
	}
	public void setCurrVersion(String currVersion) {
		this.currVersion = currVersion;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setHasNewVersion(int hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
