/*
 * Decodes with Android's Base64, which throws IllegalArgumentException on malformed input.
 */
package com.belbetro.jianduixiang.utils.base64;

import android.util.Base64;

public class Base64Utils {

	/**
	 * 解码标准 Base64 文本（可含换行）
	 */
	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
