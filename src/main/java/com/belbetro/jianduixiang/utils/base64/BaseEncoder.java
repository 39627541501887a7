/*
 * Encodes bytes as text, line by line. Input is read in blocks of getBytesPerLine() bytes, and
 * each block is handed to encodeAtom in pieces of getBytesPerAtom() bytes, framed by the
 * encodeStart, encodeLinePrefix, encodeLineSuffix and encodeEnd hooks. The ByteBuffer, byte[] and
 * String variants all reduce to encodeStream or encodeStreamWithLines, which differ only in when a
 * line suffix is written. encodeStart creates the PrintStream that encodeLineSuffix writes
 * through, so it has to run first.
 */
package com.belbetro.jianduixiang.utils.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Base class for encoders that write data atom by atom, line by line.
 * 
 */
public abstract class BaseEncoder {

	/**
	 * Replaced on every encodeStart and read by encodeLineSuffix. It is shared by all encodes on
	 * this instance.
	 */
	protected PrintStream ps;

	/**
	 * Returns the remaining bytes of <code>ByteBuffer b</code>.
	 * 
	 * @param b
	 *            Data buffer.
	 * @return The remaining bytes of the buffer.
	 */
	private byte[] bufferToBytes(ByteBuffer b) {
		/*
		 * If the buffer wraps a backing array, then we access it directly,
		 * honoring the initial position and remaining elements so that the
		 * buffer can be set to a sub-region for encoding.
		 */

		byte[] a;
		// The backing array is returned as-is only when it spans the whole buffer: capacity equals
		// the array length and remaining equals it too, which means position 0 and limit at
		// capacity. For example, ByteBuffer.wrap(new byte[10]) yields that same array, and the
		// position jumps to the limit as if the bytes had been read.
		if (b.hasArray() && b.array().length == b.capacity() && // don't mess
																// with buffer
																// section
																// backed by
																// array!
				(a = b.array()).length == b.remaining()) {
			((Buffer) b).position(b.limit());
		} else {
			a = null;
		}

		// Otherwise, for example after position(3) on that buffer, the 7 remaining bytes are
		// copied out and get() advances the position.
		if (a == null) {
			// Get the data from the buffer.
			a = new byte[b.remaining()];
			b.get(a);
		}
		return a;
	}

	public String encodeBufferToString(ByteBuffer b) {
		return encodeBytesToString(bufferToBytes(b));
	};

	public String encodeBytesToString(byte[] data) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ByteArrayInputStream inStream = new ByteArrayInputStream(data);
		try {
			encodeStream(inStream, outStream);
			// 8859_1 is Java's name for ISO-8859-1, so each output byte becomes one char. Any
			// exception is rethrown as an Error.
			return outStream.toString("8859_1");
		} catch (Exception ex) {
			throw new Error("CharacterEncoder.encode internal error");
		}
	}

	public void encodeStream(InputStream inStream, OutputStream outStream)
			throws IOException {
		int j;
		int numBytes;
		// One block per output line, so this size fixes how many input bytes each line encodes.
		byte tmpbuffer[] = new byte[getBytesPerLine()];

		encodeStart(outStream);
		for (;;) {
			numBytes = readBlock(inStream, tmpbuffer);
			// readBlock returns 0 only at end of input. Empty input therefore writes nothing
			// between encodeStart and encodeEnd.
			if (numBytes == 0) {
				break;
			}
			encodeLinePrefix(outStream, numBytes);
			// The last atom may be short: a 5-byte block with 3-byte atoms gives encodeAtom at
			// offset 0 with length 3, then offset 3 with length 2.
			for (j = 0; j < numBytes; j += getBytesPerAtom()) {
				if ((j + getBytesPerAtom()) <= numBytes) {
					encodeAtom(outStream, tmpbuffer, j, getBytesPerAtom());
				} else {
					encodeAtom(outStream, tmpbuffer, j, (numBytes) - j);
				}
			}
			// A short block is the last one and gets no suffix. Input that is an exact multiple of
			// the line size ends with a suffix, and the next readBlock returns 0.
			if (numBytes < getBytesPerLine()) {
				break;
			} else {
				encodeLineSuffix(outStream);
			}
		}
		encodeEnd(outStream);
	}

	public void encodeBufferToStream(ByteBuffer aBuffer, OutputStream aStream)
			throws IOException {
		encodeBytesToStream(bufferToBytes(aBuffer), aStream);
	}

	public void encodeBytesToStream(byte[] data, OutputStream aStream)
			throws IOException {
		encodeStream(new ByteArrayInputStream(data), aStream);
	}

	public String encodeBufferWithLines(ByteBuffer b) {
		return encodeBytesWithLines(bufferToBytes(b));
	};

	public String encodeBytesWithLines(byte[] data) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ByteArrayInputStream inStream = new ByteArrayInputStream(data);
		try {
			encodeStreamWithLines(inStream, outStream);
		} catch (Exception ex) {
			throw new Error("CharacterEncoder.encodeBuffer internal error");
		}
		// Unlike encodeBytesToString, this converts with the platform default charset.
		return outStream.toString();
	}

	public void encodeStreamWithLines(InputStream inStream,
			OutputStream outStream) throws IOException {
		int j;
		int numBytes;
		byte tmpbuffer[] = new byte[getBytesPerLine()];

		encodeStart(outStream);
		for (;;) {
			numBytes = readBlock(inStream, tmpbuffer);
			if (numBytes == 0) {
				break;
			}
			encodeLinePrefix(outStream, numBytes);
			for (j = 0; j < numBytes; j += getBytesPerAtom()) {
				if ((j + getBytesPerAtom()) <= numBytes) {
					encodeAtom(outStream, tmpbuffer, j, getBytesPerAtom());
				} else {
					encodeAtom(outStream, tmpbuffer, j, (numBytes) - j);
				}
			}
			// Every non-empty block, including a short final one, is followed by a suffix here.
			encodeLineSuffix(outStream);
			if (numBytes < getBytesPerLine()) {
				break;
			}
		}
		encodeEnd(outStream);
	}

	public void encodeBufferWithLinesToStream(ByteBuffer aBuffer,
			OutputStream aStream) throws IOException {
		encodeBytesWithLinesToStream(bufferToBytes(aBuffer), aStream);
	}

	public void encodeBytesWithLinesToStream(byte[] data, OutputStream aStream)
			throws IOException {
		encodeStreamWithLines(new ByteArrayInputStream(data), aStream);
	}

	protected void encodeStart(OutputStream outStream) throws IOException {
		// An override that doesn't set ps leaves encodeLineSuffix writing to whatever stream ps
		// held before, or to null.
		ps = new PrintStream(outStream);
	}

	protected void encodeEnd(OutputStream outStream) throws IOException {
	}

	/**
	 * length is the number of input bytes in the block about to be encoded.
	 */
	protected void encodeLinePrefix(OutputStream outStream, int length)
			throws IOException {
	}

	protected void encodeLineSuffix(OutputStream outStream) throws IOException {
		ps.println();
	}

	protected int readBlock(InputStream inStream, byte buffer[])
			throws IOException {
		// Fills byte by byte until the buffer is full or the stream ends, so a return below
		// buffer.length marks the final block.
		int i = 0;
		for (; i < buffer.length; i++) {
			int q = inStream.read();
			if (q == -1)
				break;
			buffer[i] = (byte) q;
		}
		return i;
	}

	protected abstract int getBytesPerAtom();

	protected abstract int getBytesPerLine();

	protected abstract void encodeAtom(OutputStream outStream, byte data[],
			int offset, int len) throws IOException;

}
