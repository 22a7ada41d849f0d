/*
 * Stores a table as an ordered list of field ids with one type per id, plus a list of records that
 * map id to value. The writer methods fill these structures and MakePackage serializes them;
 * SetPackage and AddPackage parse segments back into the same structures for the getters. The
 * current-record index is shared: AddField* writes into that record, and Goto or GotoFirst moves
 * it for the GetFieldValue* reads. Values are converted leniently both ways, so reading any stored
 * type as text or as a number gives text, a parsed number or a default instead of an error.
 */
package obnonia.qlmobile.data;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import obnonia.qlmobile.net.MyByteBuffer;

/**
 * A table of records whose fields are keyed by id. One table is sent as one or more segments;
 * a segment (all numbers little-endian) is:
 * <pre>
 * off size
 *  0  u8    0xDB
 *  1  u16   total: record count of the whole table (the app reads it as its item count)
 *  3  u16   first: index of this segment's first record in the table
 *  5  u16   n: records in this segment
 *  7  u16   F: number of fields
 *  9  F x { u16 id, u8 type }      type 1 int32, 2 int64, 3 narrow string (GBK),
 *                                  4 wide string (UTF-16LE), 5 raw bytes
 *  .. n records, each F values in field order:
 *         int32 4 bytes, int64 8 bytes, types 3-5: u16 byte length + bytes
 * </pre>
 * A record that lacks a field carries 0 or an empty value for it. MakePackage(first, n, ...)
 * writes records [first, first+n) as one segment, so a table too big for one frame goes out as
 * one segment per frame. Segments joined back to back parse as one table: SetPackage keeps
 * reading while the next segment continues the table (same total, first = records read so far,
 * first != 0); AddPackage appends the records of a further segment.
 * A writer starts with no record; the first AddField* opens record 0 and NewRecord() opens the next.
 */
public class MDBF {
	private static final int MARK = 0xDB;
	private static final int HEAD = 9;
	private static final int T_INT = 1, T_INT64 = 2, T_STR = 3, T_WSTR = 4, T_BYTES = 5;
	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset WIDE = Charset.forName("UTF-16LE");
	private static final Charset RAW = Charset.forName("ISO-8859-1");

	/**
	 * Field order as first seen; it sets the column order of the header and of each record's
	 * values.
	 */
	private final ArrayList<Integer> mIds = new ArrayList<Integer>();
	/**
	 * Type of each id, fixed by the first AddField* or the first segment that names it; a later
	 * value of another kind is converted to this type when written.
	 */
	private final HashMap<Integer, Integer> mTypes = new HashMap<Integer, Integer>();
	private final ArrayList<HashMap<Integer, Object>> mRecs = new ArrayList<HashMap<Integer, Object>>();
	/**
	 * Index of the record that AddField* writes to and the getters read from.
	 */
	private int mCur;

	public MDBF() {
	}

	// ---- writer ----

	/** Opens a new record; the following AddField* calls fill it. */
	public void NewRecord() {
		mRecs.add(new HashMap<Integer, Object>());
		mCur = mRecs.size() - 1;
	}

	public void AddFieldINT(int id, int v) {
		add(id, T_INT, v);
	}

	public void AddFieldINT(int id, long v) {
		add(id, T_INT64, v);
	}

	public void AddFieldString(int id, String v) {
		add(id, T_STR, v == null ? "" : v);
	}

	public void AddFieldString(int id, byte[] v) {
		add(id, T_BYTES, v == null ? new byte[0] : v.clone());
	}

	public void AddFieldStringW(int id, String v) {
		add(id, T_WSTR, v == null ? "" : v);
	}

	private void add(int id, int type, Object v) {
		// A record may skip ids, or a new id may appear later; a new id becomes a column for all
		// records, and records that lack it write 0 or an empty value.
		if (!mTypes.containsKey(id)) {
			mIds.add(id);
			mTypes.put(id, type);
		}
		if (mRecs.isEmpty()) {
			NewRecord();
		}
		mRecs.get(mCur).put(id, v);
	}

	/** Writes every record as one segment into buf[off..]; returns its length, or -1 if it does not fit. */
	public int MakePackage(byte[] buf, int off, int maxLen) {
		return MakePackage(0, mRecs.size(), buf, off, maxLen);
	}

	/** Writes records [first, first+num) as one segment into buf[off..]; returns its length, or -1. */
	public int MakePackage(int first, int num, byte[] buf, int off, int maxLen) {
		// Out-of-range arguments are clamped instead of rejected, e.g. with 10 records, first=8
		// and num=5 write records 8 and 9 only.
		first = Math.max(0, Math.min(first, mRecs.size()));
		num = Math.max(0, Math.min(num, mRecs.size() - first));
		// Header plus 3 bytes per field descriptor; e.g. one int and one 2-byte GBK string with
		// one record give 9 + 6 + 4 + (2 + 2) = 23 bytes.
		int size = HEAD + mIds.size() * 3;
		byte[][] data = new byte[num * mIds.size()][];
		for (int r = 0; r < num; r++) {
			for (int f = 0; f < mIds.size(); f++) {
				int id = mIds.get(f);
				byte[] d = encode(mTypes.get(id), mRecs.get(first + r).get(id));
				// A string or byte value over 65535 bytes cannot carry its u16 length, so the
				// whole segment fails.
				if (d == null) {
					return -1;
				}
				data[r * mIds.size() + f] = d;
				size += d.length;
			}
		}
		if (size > maxLen || off + size > buf.length) {
			return -1;
		}
		buf[off] = (byte) MARK;
		// total is always the whole table's record count, not num, so a reader can tell whether
		// more segments follow.
		MyByteBuffer.putShort(buf, off + 1, mRecs.size());
		MyByteBuffer.putShort(buf, off + 3, first);
		MyByteBuffer.putShort(buf, off + 5, num);
		MyByteBuffer.putShort(buf, off + 7, mIds.size());
		int p = off + HEAD;
		for (int id : mIds) {
			MyByteBuffer.putShort(buf, p, id);
			buf[p + 2] = (byte) (int) mTypes.get(id);
			p += 3;
		}
		for (byte[] d : data) {
			System.arraycopy(d, 0, buf, p, d.length);
			p += d.length;
		}
		return size;
	}

	private static byte[] encode(int type, Object v) {
		byte[] d;
		switch (type) {
		case T_INT:
			d = new byte[4];
			// A missing value (null) goes through toLong and becomes 0, and a string is parsed, so
			// "12" stored under an int id writes 12.
			MyByteBuffer.putInt(d, 0, (int) toLong(v));
			return d;
		case T_INT64:
			d = new byte[8];
			MyByteBuffer.putLong(d, 0, toLong(v));
			return d;
		case T_STR:
			d = toStr(v).getBytes(GBK);
			break;
		case T_WSTR:
			d = toStr(v).getBytes(WIDE);
			break;
		default:
			// Type 5 writes byte arrays as they are; any other value stored under it is written as
			// its GBK text.
			d = v instanceof byte[] ? (byte[]) v : toStr(v).getBytes(GBK);
			break;
		}
		if (d.length > 0xffff) {
			return null;
		}
		byte[] out = new byte[2 + d.length];
		MyByteBuffer.putShort(out, 0, d.length);
		System.arraycopy(d, 0, out, 2, d.length);
		return out;
	}

	// ---- reader ----

	/** Parses one table from b[off..off+len); returns the bytes it used, or <=0 when there is none. */
	public int SetPackage(byte[] b, int off, int len) {
		mIds.clear();
		mTypes.clear();
		mRecs.clear();
		mCur = 0;
		// With nothing to parse, the table is left empty and 0 is returned rather than -1.
		if (len <= 0) {
			return 0;
		}
		int ret = AddPackage(b, off, len);
		// A failed parse leaves no fields or records from earlier segments behind.
		if (ret < 0) {
			mIds.clear();
			mTypes.clear();
			mRecs.clear();
		}
		return ret;
	}

	/** Appends the records of the segment(s) in b[off..off+len) to this table; returns the bytes used, or -1. */
	public int AddPackage(byte[] b, int off, int len) {
		int p = off;
		int end = off + len;
		int total = -1;
		int read = 0;
		// Stops at the first byte that is not 0xDB or when fewer than 9 bytes remain, so trailing
		// data is left for the caller.
		while (end - p >= HEAD && (b[p] & 0xff) == MARK) {
			int segTotal = MyByteBuffer.getShort(b, p + 1) & 0xffff;
			int first = MyByteBuffer.getShort(b, p + 3) & 0xffff;
			// Example: segments (total 5, first 0, n 3) and (total 5, first 3, n 2) read as one
			// table; a following segment with first 0 or another total starts a new table, so the
			// loop stops and the returned length ends before it.
			if (total >= 0 && (segTotal != total || first == 0 || first != read)) {
				break;
			}
			int n = readSegment(b, p, end);
			if (n < 0) {
				return -1;
			}
			// The first segment fixes total and starts the count at its own first index, so a
			// table may begin part-way, e.g. at first=3.
			if (total < 0) {
				total = segTotal;
				read = first;
			}
			read += MyByteBuffer.getShort(b, p + 5) & 0xffff;
			p += n;
		}
		// -1 when not even one segment was read; otherwise the bytes consumed across all joined
		// segments.
		return total < 0 ? -1 : p - off;
	}

	private int readSegment(byte[] b, int p, int end) {
		int start = p;
		int num = MyByteBuffer.getShort(b, p + 5) & 0xffff;
		int nf = MyByteBuffer.getShort(b, p + 7) & 0xffff;
		p += HEAD;
		// Every length is checked against end before reading, so a cut segment returns -1 rather
		// than reading past the buffer.
		if (end - p < nf * 3) {
			return -1;
		}
		int[] ids = new int[nf];
		int[] types = new int[nf];
		for (int f = 0; f < nf; f++, p += 3) {
			ids[f] = MyByteBuffer.getShort(b, p) & 0xffff;
			types[f] = b[p + 2] & 0xff;
			// An unknown type code fails the segment, because the size of its values could not be
			// known.
			if (types[f] < T_INT || types[f] > T_BYTES) {
				return -1;
			}
		}
		// Records are collected in a local list, and the ids are merged only after the whole
		// segment has parsed, so a failing segment adds nothing.
		ArrayList<HashMap<Integer, Object>> recs = new ArrayList<HashMap<Integer, Object>>();
		for (int r = 0; r < num; r++) {
			HashMap<Integer, Object> rec = new HashMap<Integer, Object>();
			for (int f = 0; f < nf; f++) {
				Object v;
				if (types[f] == T_INT || types[f] == T_INT64) {
					int w = types[f] == T_INT ? 4 : 8;
					if (end - p < w) {
						return -1;
					}
					v = w == 4 ? (Object) MyByteBuffer.getInt(b, p) : (Object) MyByteBuffer.getLong(b, p);
					p += w;
				} else {
					if (end - p < 2) {
						return -1;
					}
					int l = MyByteBuffer.getShort(b, p) & 0xffff;
					p += 2;
					if (end - p < l) {
						return -1;
					}
					if (types[f] == T_STR) {
						v = new String(b, p, l, GBK);
					} else if (types[f] == T_WSTR) {
						v = new String(b, p, l, WIDE);
					} else {
						byte[] d = new byte[l];
						System.arraycopy(b, p, d, 0, l);
						v = d;
					}
					p += l;
				}
				rec.put(ids[f], v);
			}
			recs.add(rec);
		}
		for (int f = 0; f < nf; f++) {
			if (!mTypes.containsKey(ids[f])) {
				mIds.add(ids[f]);
				mTypes.put(ids[f], types[f]);
			}
		}
		mRecs.addAll(recs);
		return p - start;
	}

	public int GetRecNum() {
		return mRecs.size();
	}

	public void Goto(int rec) {
		// Out-of-range indexes are ignored and leave the current record unchanged.
		if (rec >= 0 && rec < mRecs.size()) {
			mCur = rec;
		}
	}

	public void GotoFirst() {
		// Allowed on an empty table: value() then finds no record, and the getters return "" or 0.
		mCur = 0;
	}

	public int GetFieldNum() {
		return mIds.size();
	}

	public int GetFieldNo(int index) {
		// Maps a column position to its field id; -1 outside 0..GetFieldNum()-1.
		return index >= 0 && index < mIds.size() ? mIds.get(index) : -1;
	}

	/** The field of the current record as text, whatever its type (raw bytes map one byte to one char); "" when absent. */
	public String GetFieldValueString(int id) {
		return toStr(value(id));
	}

	public int GetFieldValueINT(int id) {
		// Keeps only the low 32 bits, so an int64 field beyond int range wraps.
		return (int) toLong(value(id));
	}

	public long GetFieldValueINT64(int id) {
		return toLong(value(id));
	}

	private Object value(int id) {
		return mCur < mRecs.size() ? mRecs.get(mCur).get(id) : null;
	}

	private static String toStr(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof byte[]) {
			// ISO-8859-1 maps each byte to the char of the same value, so no byte is lost or
			// changed.
			return new String((byte[]) v, RAW);
		}
		return v.toString();
	}

	private static long toLong(Object v) {
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		// A string is parsed as an integer first, then as a decimal truncated toward zero, e.g.
		// "12.7" gives 12; anything else, null included, gives 0.
		String s = toStr(v).trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}
}
