package obnonia.qlmobile.net;

/**
 * The 16-byte head in front of every frame (little-endian):
 * <pre>
 * off size field
 *  0  u8   MainType     (0 heartbeat, 144..150)
 *  1  u8   ChildType
 *  2  u8   PageID       (echo of the requesting page)
 *  3  u8   flags        bits 0-1 crypt (0 none, 1 encrypted), bits 2-3 zip (0 none, 1 LZW8192),
 *                       bit 4 ErrorFlag, bits 5-6 DataFlag (2 = push)
 *  4  u16  SessionID    (given by the server, 1..65535; 0 = not yet given)
 *  6  i32  RequestCode  (echo of the client's request counter)
 * 10  u16  PackageSize  (payload bytes after the head, as sent)
 * 12  u16  ErrorCode    (0xff02, 0xff04 ... when ErrorFlag is 1)
 * 14  u8   PackageNum   (pieces of the message)
 * 15  u8   PackageNo    (index of this piece, 0-based)
 * </pre>
 */
public class MC_FrameHead {
	public static final int LEN = 16;

	public int MainType;
	public int ChildType;
	public int PageID;
	public int SessionID;
	public int RequestCode;
	public int PackageSize;
	public int PackageNum;
	public int PackageNo;
	public int DataFlag;
	public int ErrorFlag;
	public int ErrorCode;
	public int crypt;
	public int zip;

	public MC_FrameHead() {
	}

	/** Reads the head from b[off..off+16); returns 16, or -1 when fewer than 16 bytes are there. */
	public int Read(byte[] b, int off) {
		if (b.length - off < LEN) {
			return -1;
		}
		MainType = b[off] & 0xff;
		ChildType = b[off + 1] & 0xff;
		PageID = b[off + 2] & 0xff;
		int flags = b[off + 3] & 0xff;
		crypt = flags & 3;
		zip = (flags >> 2) & 3;
		ErrorFlag = (flags >> 4) & 1;
		DataFlag = (flags >> 5) & 3;
		SessionID = MyByteBuffer.getShort(b, off + 4) & 0xffff;
		RequestCode = MyByteBuffer.getInt(b, off + 6);
		PackageSize = MyByteBuffer.getShort(b, off + 10) & 0xffff;
		ErrorCode = MyByteBuffer.getShort(b, off + 12) & 0xffff;
		PackageNum = b[off + 14] & 0xff;
		PackageNo = b[off + 15] & 0xff;
		return LEN;
	}

	/** Writes the head into b[off..off+16). */
	public void Write(byte[] b, int off) {
		b[off] = (byte) MainType;
		b[off + 1] = (byte) ChildType;
		b[off + 2] = (byte) PageID;
		b[off + 3] = (byte) ((crypt & 3) | ((zip & 3) << 2) | ((ErrorFlag & 1) << 4) | ((DataFlag & 3) << 5));
		MyByteBuffer.putShort(b, off + 4, SessionID);
		MyByteBuffer.putInt(b, off + 6, RequestCode);
		MyByteBuffer.putShort(b, off + 10, PackageSize);
		MyByteBuffer.putShort(b, off + 12, ErrorCode);
		b[off + 14] = (byte) PackageNum;
		b[off + 15] = (byte) PackageNo;
	}
}
