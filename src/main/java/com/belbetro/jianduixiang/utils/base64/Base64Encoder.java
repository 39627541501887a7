/*
 * Encodes 3 bytes at a time into 4 characters from PEM_ARRAY; the base class splits the input into
 * atoms and lines.
 */
package com.belbetro.jianduixiang.utils.base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 标准 Base64 编码（RFC 2045 字母表），每 57 字节（76 个字符）换行，末尾不足 3 字节用 '=' 补齐。
 */
public class Base64Encoder extends BaseEncoder {

	/**
	 * The array index is the 6-bit value, and Base64Decoder builds its reverse table from this
	 * array.
	 */
	static final char[] PEM_ARRAY = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
			'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
	};

	public String encode(byte[] data) {
		return encodeBytesToString(data);
	}

	@Override
	protected int getBytesPerAtom() {
		return 3;
	}

	@Override
	protected int getBytesPerLine() {
		return 57;
	}

	/**
	 * 把 len（1 到 3）个字节编码成 4 个字符
	 */
	@Override
	protected void encodeAtom(OutputStream outStream, byte[] data, int offset, int len)
			throws IOException {
		int a = data[offset] & 0xff;
		int b = len > 1 ? data[offset + 1] & 0xff : 0;
		int c = len > 2 ? data[offset + 2] & 0xff : 0;
		outStream.write(PEM_ARRAY[a >>> 2]);
		outStream.write(PEM_ARRAY[((a << 4) & 0x30) | (b >>> 4)]);
		// A 1-byte atom of 77 gives the indexes 19 and 16, so "TQ==": missing bytes are read as 0
		// and their places become '='.
		outStream.write(len > 1 ? PEM_ARRAY[((b << 2) & 0x3c) | (c >>> 6)] : '=');
		outStream.write(len > 2 ? PEM_ARRAY[c & 0x3f] : '=');
	}
}
