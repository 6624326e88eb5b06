/*
 * Computes an MD5 digest of a string's bytes in a chosen charset and returns it as 32 bytes of
 * lowercase hexadecimal ASCII. digest resets the state and feeds the encoded string to update.
 * update buffers partial 64-byte blocks and passes each full block to processBlock. digest then
 * appends padding and the bit length the same way, encodes the four state words little-endian and
 * turns each byte into two hex characters. The state, count and buffer fields serve every call, so
 * calls on one instance must not overlap.
 */
package com.app.core.util;

import java.io.UnsupportedEncodingException;

/**
 * This class contains methods for computing the 128-bit cryptographic digest of
 * an arbitrary number of bytes, using the MD5 message-digest algorithm.
 */
public final class Md5 {

	/**
	 * Widens a byte to 0..255, so a byte holding -16 becomes 240 rather than a negative long whose
	 * high bits would spill into the assembled word.
	 */
	private static long toUnsigned(byte b) {
		int i = b;
		return i < 0 ? i & 0xFF : i;
	}

	// T = (x & y) | ((~x) & z); // choice
	private static long roundF(long a, long b, long c, long d, long x, long s, long t) {
		// Takes c where b has a 1 bit and d where it has a 0. The sum is cast to int so the rotate
		// by s acts on exactly 32 bits, and any high bits in the long arguments never reach the
		// low 32 bits.
		long temp = (b & c) | ((~b) & d);
		temp += x + t + a;
		return b + (((int) temp) << s | ((int) temp) >>> (32 - s));
	}

	// T = (x & z) | (y & (~z));
	private static long roundG(long a, long b, long c, long d, long x, long s, long t) {
		// Takes b where d has a 1 bit and c where it has a 0, then adds and rotates the same way
		// as roundF.
		long temp = (b & d) | (c & (~d));
		temp += x + t + a;
		return b + (((int) temp) << s | ((int) temp) >>> (32 - s));
	}

	// Parity: XOR function
	private static long roundH(long a, long b, long c, long d, long x, long s, long t) {
		long temp = b ^ c ^ d; // h function
		temp += x + t + a;
		return b + (((int) temp) << s | ((int) temp) >>> (32 - s));
	}

	// temp = y ^ (x | (~z));
	private static long roundI(long a, long b, long c, long d, long x, long s, long t) {
		long temp = c ^ (b | (~d));
		temp += x + t + a;
		return b + (((int) temp) << s | ((int) temp) >>> (32 - s));
	}

	/*
	 * constant
	 */
	static final byte[] PADDING = new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Only the low 32 bits of each word matter; the int casts in the round functions and the byte
	 * masks in encodeLongs ignore anything above.
	 */
	private long[] state = new long[4]; // state (ABCD)
	private long[] count = new long[2]; // number of bits, modulo 2^64 (lsb
										// first)
	private byte[] buffer = new byte[64]; // input buffer
	private byte[] digest = new byte[16]; // calculated result: array of bytes

	/**
	 * MD5 initialization. Begins an MD5 operation, writing a new context.
	 */
	public Md5() {
		reset();
	}

	/*
	 * Clears the bit count and loads the initial state constants.
	 */
	private void reset() {
		// Clearing the count also makes update start writing at buffer index 0, so bytes left in
		// buffer by an earlier digest are overwritten before they are read.
		count[0] = count[1] = 0;
		// Load magic initialization constants.
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/**
	 * Actual compression function, MD5 block operation. It processes one 512 bit block of input. The 512 bits are
	 * interpreted as 16 32-bit integers (m).
	 */
	private void processBlock(byte[] input) {
		// Works on copies of the four state words and adds them back at the end, so each block's
		// result is summed into the state rather than replacing it.
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long[] x = new long[16];

		// Decode bytes to ints
		for (int i = 0, j = 0; j < 64; i++, j += 4) {
			// Assembles each 32-bit word little-endian: the bytes 01 02 03 04 give 0x04030201.
			x[i] = toUnsigned(input[j]) | (toUnsigned(input[j + 1]) << 8) | (toUnsigned(input[j + 2]) << 16) | (toUnsigned(input[j + 3]) << 24);
		}

		// Do hash
		a = roundF(a, b, c, d, x[0], 7, 0xd76aa478L); /* 1 */
		// Each step rewrites one word and the roles rotate a, d, c, b. The message word index,
		// shift and constant for each step follow the MD5 tables, and no step can be reordered.
		d = roundF(d, a, b, c, x[1], 12, 0xe8c7b756L); /* 2 */
		c = roundF(c, d, a, b, x[2], 17, 0x242070dbL); /* 3 */
		b = roundF(b, c, d, a, x[3], 22, 0xc1bdceeeL); /* 4 */
		a = roundF(a, b, c, d, x[4], 7, 0xf57c0fafL); /* 5 */
		d = roundF(d, a, b, c, x[5], 12, 0x4787c62aL); /* 6 */
		c = roundF(c, d, a, b, x[6], 17, 0xa8304613L); /* 7 */
		b = roundF(b, c, d, a, x[7], 22, 0xfd469501L); /* 8 */
		a = roundF(a, b, c, d, x[8], 7, 0x698098d8L); /* 9 */
		d = roundF(d, a, b, c, x[9], 12, 0x8b44f7afL); /* 10 */
		c = roundF(c, d, a, b, x[10], 17, 0xffff5bb1L); /* 11 */
		b = roundF(b, c, d, a, x[11], 22, 0x895cd7beL); /* 12 */
		a = roundF(a, b, c, d, x[12], 7, 0x6b901122L); /* 13 */
		d = roundF(d, a, b, c, x[13], 12, 0xfd987193L); /* 14 */
		c = roundF(c, d, a, b, x[14], 17, 0xa679438eL); /* 15 */
		b = roundF(b, c, d, a, x[15], 22, 0x49b40821L); /* 16 */
		/* Round 2 */
		a = roundG(a, b, c, d, x[1], 5, 0xf61e2562L); /* 17 */
		d = roundG(d, a, b, c, x[6], 9, 0xc040b340L); /* 18 */
		c = roundG(c, d, a, b, x[11], 14, 0x265e5a51L); /* 19 */
		b = roundG(b, c, d, a, x[0], 20, 0xe9b6c7aaL); /* 20 */
		a = roundG(a, b, c, d, x[5], 5, 0xd62f105dL); /* 21 */
		d = roundG(d, a, b, c, x[10], 9, 0x02441453L); /* 22 */
		c = roundG(c, d, a, b, x[15], 14, 0xd8a1e681L); /* 23 */
		b = roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8L); /* 24 */
		a = roundG(a, b, c, d, x[9], 5, 0x21e1cde6L); /* 25 */
		d = roundG(d, a, b, c, x[14], 9, 0xc33707d6L); /* 26 */
		c = roundG(c, d, a, b, x[3], 14, 0xf4d50d87L); /* 27 */
		b = roundG(b, c, d, a, x[8], 20, 0x455a14edL); /* 28 */
		a = roundG(a, b, c, d, x[13], 5, 0xa9e3e905L); /* 29 */
		d = roundG(d, a, b, c, x[2], 9, 0xfcefa3f8L); /* 30 */
		c = roundG(c, d, a, b, x[7], 14, 0x676f02d9L); /* 31 */
		b = roundG(b, c, d, a, x[12], 20, 0x8d2a4c8aL); /* 32 */
		/* Round 3 */
		a = roundH(a, b, c, d, x[5], 4, 0xfffa3942L); /* 33 */
		d = roundH(d, a, b, c, x[8], 11, 0x8771f681L); /* 34 */
		c = roundH(c, d, a, b, x[11], 16, 0x6d9d6122L); /* 35 */
		b = roundH(b, c, d, a, x[14], 23, 0xfde5380cL); /* 36 */
		a = roundH(a, b, c, d, x[1], 4, 0xa4beea44L); /* 37 */
		d = roundH(d, a, b, c, x[4], 11, 0x4bdecfa9L); /* 38 */
		c = roundH(c, d, a, b, x[7], 16, 0xf6bb4b60L); /* 39 */
		b = roundH(b, c, d, a, x[10], 23, 0xbebfbc70L); /* 40 */
		a = roundH(a, b, c, d, x[13], 4, 0x289b7ec6L); /* 41 */
		d = roundH(d, a, b, c, x[0], 11, 0xeaa127faL); /* 42 */
		c = roundH(c, d, a, b, x[3], 16, 0xd4ef3085L); /* 43 */
		b = roundH(b, c, d, a, x[6], 23, 0x04881d05L); /* 44 */
		a = roundH(a, b, c, d, x[9], 4, 0xd9d4d039L); /* 45 */
		d = roundH(d, a, b, c, x[12], 11, 0xe6db99e5L); /* 46 */
		c = roundH(c, d, a, b, x[15], 16, 0x1fa27cf8L); /* 47 */
		b = roundH(b, c, d, a, x[2], 23, 0xc4ac5665L); /* 48 */
		/* Round 4 */
		a = roundI(a, b, c, d, x[0], 6, 0xf4292244L); /* 49 */
		d = roundI(d, a, b, c, x[7], 10, 0x432aff97L); /* 50 */
		c = roundI(c, d, a, b, x[14], 15, 0xab9423a7L); /* 51 */
		b = roundI(b, c, d, a, x[5], 21, 0xfc93a039L); /* 52 */
		a = roundI(a, b, c, d, x[12], 6, 0x655b59c3L); /* 53 */
		d = roundI(d, a, b, c, x[3], 10, 0x8f0ccc92L); /* 54 */
		c = roundI(c, d, a, b, x[10], 15, 0xffeff47dL); /* 55 */
		b = roundI(b, c, d, a, x[1], 21, 0x85845dd1L); /* 56 */
		a = roundI(a, b, c, d, x[8], 6, 0x6fa87e4fL); /* 57 */
		d = roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0L); /* 58 */
		c = roundI(c, d, a, b, x[6], 15, 0xa3014314L); /* 59 */
		b = roundI(b, c, d, a, x[13], 21, 0x4e0811a1L); /* 60 */
		a = roundI(a, b, c, d, x[4], 6, 0xf7537e82L); /* 61 */
		d = roundI(d, a, b, c, x[11], 10, 0xbd3af235L); /* 62 */
		c = roundI(c, d, a, b, x[2], 15, 0x2ad7d2bbL); /* 63 */
		b = roundI(b, c, d, a, x[9], 21, 0xeb86d391L); /* 64 */

		// update state
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	private void update(byte[] input, int inputLen) {
		int partLen;
		byte[] block = new byte[64];
		// index is the number of bytes already waiting in buffer, the byte count modulo 64, taken
		// before the count grows.
		int index = (int) (count[0] >>> 3) & 0x3F;

		// Update number of bits
		if ((count[0] += (inputLen << 3)) < (inputLen << 3)) {
			count[1]++;
		}
		// inputLen >>> 29 adds the top three bits of inputLen, which the int shift inputLen << 3
		// dropped.
		count[1] += (inputLen >>> 29);
		// partLen is the room left in buffer. With 10 bytes buffered and 100 new bytes, 54 fill
		// the buffer and it is processed. The loop stops because 54 + 63 is not below 100, and the
		// last 46 bytes go to buffer index 0.
		partLen = 64 - index;

		// Transform as many times as possible.
		int i = 0;
		if (inputLen >= partLen) {
			copyBytes(this.buffer, input, index, 0, partLen);
			processBlock(this.buffer);
			for (i = partLen; i + 63 < inputLen; i += 64) {
				// Full blocks are copied straight from input into a scratch array, leaving buffer
				// untouched.
				copyBytes(block, input, 0, i, 64);
				processBlock(block);
			}
			index = 0;
		} else {
			// Too few bytes to finish a block, so all of them are appended after the waiting bytes
			// and nothing is processed.
			i = 0;
		}

		// Buffer remaining input
		copyBytes(this.buffer, input, index, i, inputLen - i);
	}

	private static void copyBytes(byte[] dest, byte[] src, int i, int j, int len) {
		for (int k = 0; k < len; k++) {
			// Callers keep i + len within 64 when writing into buffer.
			dest[i + k] = src[j + k];
		}
	}

	// Encodes input (long) into output (byte[]). Assumes len is a multiple of 4.
	private static void encodeLongs(byte[] output, long[] input, int len) {
		// Writes the low 32 bits of each long as four little-endian bytes; len counts output
		// bytes, so 16 writes four words.
		for (int i = 0, j = 0; j < len; i++, j += 4) {
			output[j] = (byte) (input[i] & 0xffL);
			output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
			output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
			output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
		}
	}

	/**
	 * get String message digest
	 */
	public final byte[] digest(String str, String charSet) {
		// Starting from reset lets one instance hash any number of strings one after another.
		reset();
		byte[] temp;
		try {
			temp = str.getBytes(charSet);
			update(temp, temp.length);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name surfaces as an unchecked IllegalArgumentException wrapping
			// the original exception.
			throw new IllegalArgumentException(e);
		}

		// pad the message and append its bit length
		byte[] bits = new byte[8];
		// The bit length is captured before padding goes in, because update keeps adding to count.
		encodeLongs(bits, this.count, 8);
		int index = (int) (count[0] >>> 3) & 0x3f;

		// Padding brings the byte count to 56 modulo 64 so the 8 length bytes end a block. 3
		// message bytes give padLen 53, and index 60 gives padLen 60. padLen is always between 1
		// and 64, which the 64-byte PADDING covers.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		update(PADDING, padLen);
		update(bits, 8);

		// digest has recorded the calculation results
		encodeLongs(this.digest, this.state, 16);
		// Each digest byte becomes two lowercase hex characters, giving a 32-character string.
		String result = "";
		for (int i = 0; i < 16; i++) {
			result += ByteUtils.toHexString(this.digest[i]);
		}
		// The hex characters are all ASCII, so each char cast to a byte stores its code directly;
		// the returned array holds text, not the raw 16-byte digest.
		temp = new byte[32];
		for (int i = 0; i < result.length(); i++) {
			temp[i] = (byte) result.charAt(i);
		}
		return temp;
	}

}
