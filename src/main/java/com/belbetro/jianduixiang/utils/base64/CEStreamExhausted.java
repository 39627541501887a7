/*
 * Thrown by decodeLine to end BaseDecoder.decodeBuffer's otherwise endless line loop.
 */
package com.belbetro.jianduixiang.utils.base64;

import java.io.IOException;

/**
 * Signals that the stream is exhausted
 *
 */
public class CEStreamExhausted extends IOException {
	private static final long serialVersionUID = 1L;
}
