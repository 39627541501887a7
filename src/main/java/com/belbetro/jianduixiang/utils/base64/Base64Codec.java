/*
 * Converts text to UTF-8 bytes and bytes to single-line Base64. encode and encodeToString are
 * aliases, and encode returns the raw bytes without any Base64.
 */
package com.belbetro.jianduixiang.utils.base64;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 接口 token、聊天消息 token 用的 Base64：文本取 UTF-8 字节，编码结果不换行。
 */
public class Base64Codec {

	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] encode(String text) {
		return toBytes(text);
	}

	public static String toBase64(byte[] data) {
		// For example, "Ma" gives the bytes 77 and 97, which encode to "TWE=".
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String encodeToString(byte[] data) {
		return toBase64(data);
	}
}
