/*
 * Serializable holder of four strings: a video value with its videoCount and a voice value with
 * its voiceCount. The counts are text, so callers parse them before arithmetic, and unset ones are
 * null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class HuDongNum implements Serializable {
	
	private String video;
	private String videoCount;
	private String voice;
	private String voiceCount;
	public String getVideo() {
		return video;
	}
	public String getVideoCount() {
		return videoCount;
	}
	public String getVoice() {
		return voice;
	}
	public String getVoiceCount() {
		return voiceCount;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public void setVideoCount(String videoCount) {
		this.videoCount = videoCount;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public void setVoiceCount(String voiceCount) {
		this.voiceCount = voiceCount;
	}
	
	
}
