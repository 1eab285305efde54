/*
 * Splits a byte stream into UTF-8 text messages, each framed by the delimiter bytes before and
 * after it. decode prepends bytes held from the previous call, takes the first complete frame from
 * slice, strips both delimiters and recurses on the rest. An unfinished tail waits in
 * reservedBytes, so one instance must be fed one stream's chunks in order.
 */
package com.lorvazo.android.push;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class PushMessageDecoder {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final int maxBytesReserved = 1024;
	/**
	 * Holds an unfinished frame between calls, left in write mode so that decode's flip exposes
	 * exactly the bytes that were put in.
	 */
	private final ByteBuffer reservedBytes = ByteBuffer.allocate(maxBytesReserved);
	private byte[] delimiters = new byte[] { -1, -1, -1 };

	public PushMessageDecoder() {
	}

	/**
	 * slice compares against delimiters[i % 3] and backs up two bytes for the frame start, so it
	 * expects a three-byte array.
	 */
	public void setDelimiters(byte[] delimiters) {
		this.delimiters = delimiters;
	}

	public byte[] getDelimiters() {
		return this.delimiters;
	}

	public void decode(byte[] data, List<String> messages) {
		((Buffer) reservedBytes).flip();

		// After a clear, the flip leaves nothing remaining, so only bytes stored by the previous
		// call's no-frame branch get prepended.
		if (reservedBytes.hasRemaining()) {
			byte[] reservedBB = new byte[reservedBytes.remaining()];
			reservedBytes.get(reservedBB);

			byte[] newData = new byte[reservedBB.length + data.length];
			System.arraycopy(reservedBB, 0, newData, 0, reservedBB.length);
			System.arraycopy(data, 0, newData, reservedBB.length, data.length);
			data = newData;
		}

		try {
			byte[] result = slice(data);

			// The clear must come before the recursion, because the recursive call flips the
			// buffer again and must not see consumed bytes.
			if (result != null) {
				((Buffer) reservedBytes).clear();

				byte[] msgBytes = Arrays.copyOfRange(result, this.delimiters.length, result.length - this.delimiters.length);
				messages.add(new String(msgBytes, UTF8));

				if (result.length < data.length) {
					byte[] bytesRemain = Arrays.copyOfRange(data, result.length, data.length);
					decode(bytesRemain, messages);
				}
			} else {
				((Buffer) reservedBytes).clear();
				// No complete frame yet, so the whole input, including the held bytes, is stored
				// for the next call.
				reservedBytes.put(data);
			}
		} catch (ReservedBytesOverflowException e) {
			// A frame not closed within the limit is dropped together with the held bytes.
			e.printStackTrace();

			((Buffer) reservedBytes).clear();
		}
	}

	// Returns the first complete frame (delimiters included), or null if no complete frame is present yet.
	private byte[] slice(byte[] bytesRemains) throws ReservedBytesOverflowException {
		byte foundDelimiterBytes = 0;
		int checkedBytes = 0;
		int bodyPosStart = -1;
		int bodyPosEnd = -1;

		for (int i = 0; i < bytesRemains.length; i++) {
			checkedBytes++;

			if (this.delimiters[(i % 3)] == bytesRemains[i]) {
				foundDelimiterBytes++;
			} else {
				foundDelimiterBytes = 0;
			}

			if (foundDelimiterBytes == this.delimiters.length) {
				if (bodyPosStart < 0) {
					bodyPosStart = (i - 2);
					foundDelimiterBytes = 0;
				} else if (bodyPosEnd < 0) {
					bodyPosEnd = i;
					foundDelimiterBytes = 0;
				}
			}

			if ((bodyPosStart >= 0) && (bodyPosEnd > bodyPosStart)) {
				// Example: FF FF FF 7B 7D FF FF FF sets the start to 0 at i = 2 and the end to 7,
				// which gives an 8-byte frame whose body is bytes 3 to 4.
				byte[] body = new byte[bodyPosEnd - bodyPosStart + 1];

				// Empty frame: restart scanning from the second delimiter.
				if (body.length == this.delimiters.length * 2) {
					bodyPosStart = (bodyPosEnd - 2);
					byte[] newBytes = new byte[bytesRemains.length - bodyPosStart];
					System.arraycopy(bytesRemains, bodyPosStart, newBytes, 0, newBytes.length);
					return slice(newBytes);
				}
				System.arraycopy(bytesRemains, bodyPosStart, body, 0, body.length);

				return body;
			}

			// The count runs from the start of the combined input, so 1024 bytes without a second
			// delimiter throw.
			if (checkedBytes >= maxBytesReserved) {
				throw new ReservedBytesOverflowException();
			}
		}

		return null;
	}

	class ReservedBytesOverflowException extends Exception {
		private static final long serialVersionUID = -6887202789253243406L;

	}
}
