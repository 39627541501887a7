/*
 * Decodes character-encoded input back into bytes by calling subclass hooks in a fixed order:
 * decodeStart, then for each line readLineLength, one decodeLine call per atom and decodeLineEnd,
 * and finally decodeEnd. The line loop has no end test of its own. It ends normally only when a
 * hook throws CEStreamExhausted, which the base decodeLine always does. The byte-array, String and
 * ByteBuffer entry points all collect output in memory and go through decodeBuffer.
 */
package com.belbetro.jianduixiang.utils.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;

public abstract class BaseDecoder {

	/**
	 * The default decodes nothing and throws CEStreamExhausted at once, so a subclass that doesn't
	 * override it gets an empty result from decodeBuffer rather than an endless loop.
	 */
	protected void decodeLine(PushbackInputStream inStream,
			OutputStream outStream, int atomsInLine) throws IOException {

		throw new CEStreamExhausted();
	}

	/** Read InputStream as a Base64 encoded String to OutputStream. */
	public void decodeBuffer(InputStream inStream, OutputStream outStream)
			throws IOException {
		// Wrapping lets hooks read a byte and push it back. The default PushbackInputStream holds
		// one byte of pushback.
		PushbackInputStream ps = new PushbackInputStream(inStream);
		decodeStart(ps, outStream);
		try {
			while (true) {
				int atomsInLine = 0;
				int atomsInLast = 0;

				// Each outer pass handles one line. Its length is getBytesPerLine() unless
				// readLineLength is overridden to work it out some other way, such as from the
				// stream.
				int bytesLeftInLine = readLineLength(ps, outStream);
				// atomsInLine holds a byte count. Full atoms are decoded while another full atom
				// still leaves bytes after it: with 4 bytes per atom and a 72-byte line, calls
				// happen at 0, 4, ... 64 (17 atoms) and the count ends at 68.
				while ((atomsInLine + getBytesPerAtom()) < bytesLeftInLine) {
					decodeLine(ps, outStream, getBytesPerAtom());
					atomsInLast = getBytesPerAtom();
					atomsInLine += getBytesPerAtom();
				}

				// For the 72-byte line, 68 + 4 == 72, so one more full atom is decoded, 18 in all.
				// For a 70-byte line, 72 != 70, so the else branch passes the leftover 70 - 68 =
				// 2.
				if ((atomsInLine + getBytesPerAtom()) == bytesLeftInLine) {
					// The last one
					decodeLine(ps, outStream, getBytesPerAtom());
					atomsInLast = getBytesPerAtom();
				} else {
					// The last line, fewer bytes left than a full atom.
					decodeLine(ps, outStream, bytesLeftInLine - atomsInLine);
				}
				decodeLineEnd(ps, outStream);
			}
		} catch (CEStreamExhausted e) {
		}
		// Runs only after the exhausted signal is caught. Any other IOException propagates and
		// skips decodeEnd.
		decodeEnd(ps, outStream);
		return;
	}

	/** Read InputStream as a Base64 encoded String to byte[]. */
	public byte[] decodeToBytes(InputStream inStream) throws IOException {
		byte[] tempbuf;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		decodeBuffer(inStream, outStream);
		tempbuf = outStream.toByteArray();
		return (tempbuf);
	}

	/**
	 * read a Base64 encoded string and store the result in a byte array. This
	 * is a convenience function.
	 * 
	 * @param inputString
	 *            a Base64 encoded String.
	 * @return A decoded byte array.
	 * @exception java.io.IOException
	 *                The putative exception if an error occurs related to I/O.
	 */
	public byte[] decodeStringToBytes(String inputString) throws IOException {
		byte tmp[] = new byte[inputString.length()];

		byte[] a;

		// This deprecated overload keeps only the low eight bits of each char, giving exactly one
		// byte per char. Characters above U+00FF don't survive.
		inputString.getBytes(0, inputString.length(), tmp, 0);
		ByteArrayInputStream bas = new ByteArrayInputStream(tmp);

		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		decodeBuffer(bas, ba);
		a = ba.toByteArray();
		return a;
	}

	/**
	 * Called at beginning of decodeBuffer. Default implementation does nothing.
	 */
	protected void decodeStart(PushbackInputStream pstream, OutputStream ostream)
			throws IOException {
		return;
	}

	/**
	 * Called at end of decodeBuffer. Default implementation does nothing.
	 */
	protected void decodeEnd(PushbackInputStream pstream, OutputStream ostream)
			throws IOException {
		return;
	}

	/** Read Base64 encoded Stream To ByteBuffer. */
	public ByteBuffer decodeToByteBuffer(InputStream inStream)
			throws IOException {
		// Wraps the decoded array directly, with position 0 and limit at the decoded length.
		return ByteBuffer.wrap(decodeToBytes(inStream));
	}

	/**
	 * read a Base64 encoded string and store the result in a ByteBuffer.
	 * 
	 * @param inputString
	 *            a Base64 encoded String.
	 * @return A decoded byte array.
	 * @exception java.io.IOException
	 *                The putative exception if an error occurs related to I/O.
	 */
	public ByteBuffer decodeStringToByteBuffer(String inputString)
			throws IOException {
		return ByteBuffer.wrap(decodeStringToBytes(inputString));
	}

	protected abstract int getBytesPerAtom();

	protected abstract int getBytesPerLine();

	/** Returns the number of bytes in the next line; defaults to getBytesPerLine(). */
	protected int readLineLength(PushbackInputStream pstream,
			OutputStream ostream) throws IOException {
		return getBytesPerLine();
	}

	/**
	 * Hook run after each line's atoms. The default consumes nothing, so with the defaults, lines
	 * follow each other with no separator bytes between them.
	 */
	protected void decodeLineEnd(PushbackInputStream pstream,
			OutputStream ostream) throws IOException {
		return;
	}

	/**
	 * Reads <code>InputStream</code> to fetch at most <code>required</code>
	 * bytes of data to <code>byte[] buf</code> starting from position (
	 * <code>offset</code>). In case there is not enough data left in stream,
	 * fill just part of the buffer (starting from buf[offset] until last buf[x]
	 * where x is last data filled)
	 * 
	 * @param is
	 *            {@code InputStream} for reading.
	 * @param buf
	 *            {@code byte[]} buffer to fill with data.
	 * @param offset
	 *            {@code int} offset where to start with filling buf
	 * @param required
	 *            {@code int} the number of {@code byte}s to be read into
	 *            {@code byte[]} buf starting from buf[offset]
	 * @return {@code int} number of {@code byte}s read. If end of stream is
	 *         reached before any byte was read, then return {@code -1}
	 * @throws IOException
	 */
	protected int readBytes(InputStream is, byte buf[], int offset,
			int required) throws IOException {
		int i = 0, c;
		while (i < required) {
			// Reads one byte at a time, so the stream is left right after the last byte stored.
			// For example, asking for 4 with 2 left stores 2 bytes and returns 2.
			c = is.read();
			if (c == -1) {
				return i == 0 ? -1 : i;
			}
			buf[i + offset] = (byte) c;
			i++;
		}

		return required;
	}
}
