/*
 * Decodes Base64 one 4-character atom at a time; BaseDecoder drives the loop and calls decodeLine
 * for each group. A reverse table built from the encoder's alphabet turns characters into 6-bit
 * values, and padding shortens the final group.
 */
package com.belbetro.jianduixiang.utils.base64;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * 标准 Base64 解码，与 Base64Encoder 对应；跳过换行，按 '=' 补齐位判断末组字节数。
 */
public class Base64Decoder extends BaseDecoder {

	private static final byte[] PEM_CONVERT_ARRAY = new byte[256];

	static {
		for (int i = 0; i < 256; i++) {
			// Every entry starts at -1, so characters outside the alphabet, '=' included, map to
			// -1.
			PEM_CONVERT_ARRAY[i] = -1;
		}
		for (int i = 0; i < Base64Encoder.PEM_ARRAY.length; i++) {
			PEM_CONVERT_ARRAY[Base64Encoder.PEM_ARRAY[i]] = (byte) i;
		}
	}

	/**
	 * Reused by every call, so one instance must not decode two streams at once.
	 */
	private final byte[] atom = new byte[4];

	public byte[] decode(String encoded) throws IOException {
		return decodeStringToBytes(encoded);
	}

	@Override
	protected int getBytesPerAtom() {
		return 4;
	}

	@Override
	protected int getBytesPerLine() {
		return 72;
	}

	/**
	 * 读一组 rem（2 到 4）个字符，写出 1 到 3 个字节；流读完时抛 CEStreamExhausted 结束解码
	 */
	@Override
	protected void decodeLine(PushbackInputStream inStream, OutputStream outStream, int rem)
			throws IOException {
		if (rem < 2) {
			throw new CEFormatException("Base64Decoder: not enough bytes for an atom");
		}
		int i;
		do {
			i = inStream.read();
			if (i == -1) {
				throw new CEStreamExhausted();
			}
		} while (i == '\n' || i == '\r');
		atom[0] = (byte) i;
		if (readBytes(inStream, atom, 1, rem - 1) == -1) {
			throw new CEStreamExhausted();
		}
		// Example: "TWE=" has '=' at index 3, so rem drops to 3, and the 6-bit values 19, 22 and 4
		// yield the bytes 77 and 97.
		if (rem > 3 && atom[3] == '=') {
			rem = 3;
		}
		if (rem > 2 && atom[2] == '=') {
			rem = 2;
		}
		int a = PEM_CONVERT_ARRAY[atom[0] & 0xff];
		int b = PEM_CONVERT_ARRAY[atom[1] & 0xff];
		int c = rem > 2 ? PEM_CONVERT_ARRAY[atom[2] & 0xff] : 0;
		int d = rem > 3 ? PEM_CONVERT_ARRAY[atom[3] & 0xff] : 0;
		outStream.write(((a << 2) & 0xfc) | ((b >>> 4) & 0x3));
		if (rem > 2) {
			outStream.write(((b << 4) & 0xf0) | ((c >>> 2) & 0xf));
		}
		if (rem > 3) {
			outStream.write(((c << 6) & 0xc0) | (d & 0x3f));
		}
	}
}
