/*
 * Serializable holder for a post body: text plus image, voice and voice-duration values, all kept
 * as strings with a getter and setter each; GossipBar and HuiFu embed it as their content.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class ContentBean implements Serializable{
	String content;
	String images;
	String voice;
	String voice_time;
	public String getContent() {
		return content;
	}
	public String getImages() {
		return images;
	}
	public String getVoice() {
		return voice;
	}
	public String getVoice_time() {
		return voice_time;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public void setVoice_time(String voice_time) {
		this.voice_time = voice_time;
	}
	
	
}
