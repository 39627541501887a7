/*
 * Serializable holder for a body of text with a video path and a video screenshot value, each a
 * string with a plain getter and setter; unset fields stay null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class ContentBean2 implements Serializable{
	String content;
	String video_path;
	String video_screenshot;
	public String getContent() {
		return content;
	}
	public String getVideo_path() {
		return video_path;
	}
	public String getVideo_screenshot() {
		return video_screenshot;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setVideo_path(String video_path) {
		this.video_path = video_path;
	}
	public void setVideo_screenshot(String video_screenshot) {
		this.video_screenshot = video_screenshot;
	}
	
	
}
