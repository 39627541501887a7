/*
 * Serializable reply holding the replier's nickname and a ContentBean body of text, images and
 * voice; content is null until setContent is called.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 评论
 * **/
public class HuiFu  implements Serializable{ 
	ContentBean content;
	String nack_name;
	
	public ContentBean getContent() {
		return content;
	}
	
	public String getNack_name() {
		return nack_name;
	}
	
	public void setContent(ContentBean content) {
		this.content = content;
	}
	
	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}
	
	
}
