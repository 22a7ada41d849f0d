package obnonia.qlmobile.net;

/**
 * Reads and writes numbers in byte arrays. Byte order is little-endian everywhere: on the wire
 * (frame head, MDBF payloads) and in the saved credential files (profile.txt, trade_profile.txt).
 */
public class MyByteBuffer {

	public static short getShort(byte[] b, int off) {
		return (short) ((b[off] & 0xff) | ((b[off + 1] & 0xff) << 8));
	}

	public static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	public static int getInt(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
	}

	public static void putInt(byte[] b, int off, int v) {
		putShort(b, off, v);
		putShort(b, off + 2, v >> 16);
	}

	public static long getLong(byte[] b, int off) {
		return (getInt(b, off) & 0xffffffffL) | ((long) getInt(b, off + 4) << 32);
	}

	public static void putLong(byte[] b, int off, long v) {
		putInt(b, off, (int) v);
		putInt(b, off + 4, (int) (v >> 32));
	}

	/** Copies n bytes from src[so..] to dst[dof..]. */
	public static void getBytes(byte[] src, int so, byte[] dst, int dof, int n) {
		System.arraycopy(src, so, dst, dof, n);
	}

	/** Copies n bytes from src[so..] into dst[dof..]. */
	public static void putBytes(byte[] dst, int dof, byte[] src, int so, int n) {
		System.arraycopy(src, so, dst, dof, n);
	}
}
