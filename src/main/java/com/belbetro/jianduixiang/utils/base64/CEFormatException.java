/*
 * An IOException subtype that carries only a detail message, so code that already handles
 * IOException catches it too.
 */
package com.belbetro.jianduixiang.utils.base64;

import java.io.IOException;

/**
 * Stream format exception.
 */
public class CEFormatException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
     * Creates a <code>CEFormatException</code> with the specified 
     * detail message.
     * @param s the detail message.
     */
	public CEFormatException(String s) {
        super(s);
    }
}
