/*
 * Compresses and expands byte buffers with LZW. CompressBuf builds a HashMap from each (string
 * code, next byte) pair to a learned code, and writes codes through put, which packs them least
 * significant bit first behind the shared cursor mBitPos. ExpandBuf reads the codes back and
 * rebuilds each string from the mPrefix/mSuffix tables through mStack. Both sides pick each code's
 * width with width(i), where i counts codes since the last CLEAR, so encoder and decoder stay in
 * step only while they count the same codes, CLEAR included. The working arrays and the cursor
 * belong to the instance, so calls on one object must not overlap.
 */
package obnonia.qlmobile.data;

import java.util.HashMap;

/**
 * LZW codec with an 8192-entry dictionary (codes up to 13 bits).
 * <pre>
 * codes 0..255 single bytes, 256 CLEAR (dictionary reset), 257 END, 258..8191 learned strings
 * code width: the i-th code after a reset (i from 0) takes max(9, bits(min(257 + i, 8191))) bits
 * bits are packed least significant first into bytes; the last byte is padded with 0 bits
 * the compressor sends CLEAR when the dictionary is full; every stream ends with END
 * </pre>
 * END makes a stream self-delimiting, so bytes after it (e.g. frame padding) are ignored.
 */
public class MLZW8192 {
	private static final int CLEAR = 256;
	private static final int END = 257;
	private static final int FIRST = 258;
	private static final int MAX = 8192;

	/**
	 * For a learned code c, mPrefix[c] is the code of the string it extends and mSuffix[c] is its
	 * last byte; only ExpandBuf writes them, and each prefix is lower than its code, so a chain
	 * always ends at a single byte.
	 */
	private final int[] mPrefix = new int[MAX];
	private final byte[] mSuffix = new byte[MAX];
	/**
	 * Receives a decoded string backwards while the prefix chain is walked; a chain can not be
	 * longer than the table, so MAX slots are enough.
	 */
	private final byte[] mStack = new byte[MAX];
	/**
	 * Bit offset into the buffer put is writing; CompressBuf resets it at the start and turns it
	 * into the byte count at the end.
	 */
	private int mBitPos;

	/**
	 * Example: i = 0 gives 257 and 9 bits, i = 255 gives 512 and 10 bits, and from i = 7934 on the
	 * value stays at 8191 and the width at 13.
	 */
	private static int width(int i) {
		int v = Math.min(FIRST - 1 + i, MAX - 1);
		return Math.max(9, 32 - Integer.numberOfLeadingZeros(v));
	}

	/** Expands src[0..srcLen) into dst; returns the expanded length, or <0 on a bad or too long stream. */
	public int ExpandBuf(byte[] src, int srcLen, byte[] dst, int dstMax) {
		int bitPos = 0;
		int out = 0;
		int i = 0;
		// next is the code the next learned string takes, and prev is the previous code since the
		// last CLEAR (-1 right after one); i counts codes read since then, so each width matches
		// the one the encoder used.
		int next = FIRST;
		int prev = -1;
		while (true) {
			int w = width(i++);
			// A stream that runs out of bits before END returns -1 instead of a short result.
			if (bitPos + w > srcLen * 8) {
				return -1;
			}
			int code = 0;
			for (int k = 0; k < w; k++, bitPos++) {
				code |= ((src[bitPos >> 3] >> (bitPos & 7)) & 1) << k;
			}
			if (code == END) {
				return out;
			}
			if (code == CLEAR) {
				next = FIRST;
				prev = -1;
				i = 0;
				continue;
			}
			int sp = 0;
			int c = code;
			// A code not yet in the table is accepted only when it is exactly next and a previous
			// code exists, which is the case of a string used right after it was learned; anything
			// else returns -2.
			if (code >= next) {
				if (code != next || prev < 0) {
					return -2;
				}
				c = prev; // the string is prev + first byte of prev
			}
			// Walks back from the code to its single-byte root, pushing suffixes, so mStack holds
			// the string reversed and c ends as its first byte.
			while (c >= FIRST) {
				mStack[sp++] = mSuffix[c];
				c = mPrefix[c];
			}
			mStack[sp++] = (byte) c;
			byte first = (byte) c;
			// Checks that the whole string fits before writing any of it, so dst never ends with a
			// partial string; -3 means dstMax is too small.
			if (out + sp + (code == next ? 1 : 0) > dstMax) {
				return -3;
			}
			while (sp > 0) {
				dst[out++] = mStack[--sp];
			}
			if (code == next) {
				dst[out++] = first;
			}
			// Learns prev's string plus this string's first byte, as the encoder does; nothing is
			// learned for the first code after CLEAR, or once all 8192 codes exist.
			if (prev >= 0 && next < MAX) {
				mPrefix[next] = prev;
				mSuffix[next] = first;
				next++;
			}
			prev = code;
		}
	}

	/** Compresses src[0..srcLen) into dst; returns the compressed length, or -1 when dst is too small. */
	public int CompressBuf(byte[] src, int srcLen, byte[] dst, int dstMax) {
		// Keys join a string code (below 8192) and a byte as code << 8 | byte, giving one key per
		// (string, byte) pair.
		HashMap<Integer, Integer> dict = new HashMap<Integer, Integer>();
		mBitPos = 0;
		int i = 0;
		int next = FIRST;
		// w is the code of the longest match so far, -1 before the first byte; an empty input
		// writes only END, 9 bits padded to 2 bytes.
		int w = -1;
		for (int p = 0; p < srcLen; p++) {
			int c = src[p] & 0xff;
			if (w < 0) {
				w = c;
				continue;
			}
			Integer k = dict.get((w << 8) | c);
			if (k != null) {
				w = k;
				continue;
			}
			// The match can not grow by c, so it is emitted, match + c is learned as code next,
			// and matching restarts from c.
			if (!put(dst, dstMax, w, width(i++))) {
				return -1;
			}
			if (next < MAX) {
				dict.put((w << 8) | c, next++);
			}
			// Once code 8191 is learned, CLEAR goes out at the current width and both sides
			// restart from FIRST with i = 0.
			if (next == MAX) {
				if (!put(dst, dstMax, CLEAR, width(i))) {
					return -1;
				}
				dict.clear();
				next = FIRST;
				i = 0;
			}
			w = c;
		}
		if (w >= 0 && !put(dst, dstMax, w, width(i++))) {
			return -1;
		}
		// END closes every stream, so the decoder stops there and ignores the padding bits of the
		// last byte.
		if (!put(dst, dstMax, END, width(i))) {
			return -1;
		}
		// Written bits rounded up to whole bytes, e.g. 20 bits give 3.
		return (mBitPos + 7) >> 3;
	}

	private boolean put(byte[] dst, int dstMax, int code, int w) {
		// Refuses, writing nothing, when the code would pass dstMax bytes; each byte is zeroed
		// when its first bit is written, so dst need not be cleared beforehand.
		if (((mBitPos + w + 7) >> 3) > dstMax) {
			return false;
		}
		for (int k = 0; k < w; k++, mBitPos++) {
			int idx = mBitPos >> 3;
			if ((mBitPos & 7) == 0) {
				dst[idx] = 0;
			}
			if (((code >> k) & 1) != 0) {
				dst[idx] |= (byte) (1 << (mBitPos & 7));
			}
		}
		return true;
	}
}
