/*
 * Holds one message's fields in insertion order and converts them to and from the id=value line
 * text. A sender calls Init, the AddField* methods, then GetData. A receiver calls Init, AddData
 * for each frame, then the GetField* methods, which return "" or 0 for a missing or unparsable
 * field. AddData rebuilds the field map from all buffered bytes, so fields added by hand are
 * dropped by the next AddData.
 */
package obnonia.qlmobile.data;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A list of fields keyed by id, sent as GBK text with one field a line:
 * <pre>
 * id=value\n
 * </pre>
 * Numbers are written in decimal; a date-time field is "YYYYMMDD HHMMSS". In a value a backslash
 * is written as "\\", a line feed as "\n" and a carriage return as "\r". A message that spans
 * frames is the same text cut anywhere: AddData appends each frame's bytes and the fields are read
 * from everything received so far (a later line with the same id wins).
 */
public class LineStep {
	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * Insertion order is the order GetData writes; putting an existing id again changes its value
	 * but keeps its place.
	 */
	private final LinkedHashMap<Integer, String> mFields = new LinkedHashMap<Integer, String>();
	/**
	 * Every received byte since Init, kept so that a line cut between frames is read whole once
	 * its next part arrives.
	 */
	private final ByteArrayOutputStream mRecv = new ByteArrayOutputStream();

	public LineStep() {
	}

	public void Init() {
		mFields.clear();
		mRecv.reset();
	}

	/** Appends b[0..len) of a received frame and reads the fields from all bytes received so far. */
	public void AddData(byte[] b, int len) {
		mRecv.write(b, 0, len);
		mFields.clear();
		byte[] all = mRecv.toByteArray();
		int start = 0;
		// The loop also ends a line at the buffer's end, so a partial last line is parsed now and
		// replaced on the next AddData, when the map is rebuilt from the longer buffer.
		for (int i = 0; i <= all.length; i++) {
			if (i == all.length || all[i] == '\n') {
				String line = new String(all, start, i - start, GBK);
				int eq = line.indexOf('=');
				// eq > 0 skips lines without '=' and lines with an empty id; a non-numeric id is
				// skipped by the catch.
				if (eq > 0) {
					try {
						mFields.put(Integer.parseInt(line.substring(0, eq).trim()), unescape(line.substring(eq + 1)));
					} catch (NumberFormatException e) {
						// not a field line
					}
				}
				start = i + 1;
			}
		}
	}

	public void AddFieldInt(int id, int v) {
		mFields.put(id, String.valueOf(v));
	}

	public void AddFieldString(int id, String v) {
		mFields.put(id, v == null ? "" : v);
	}

	/** date YYYYMMDD, time HHMMSS */
	public void AddFieldDateTime(int id, int date, int time) {
		// Zero-padded to 8 and 6 digits, so time 93000 is written as 093000.
		mFields.put(id, String.format(Locale.US, "%08d %06d", date, time));
	}

	/** Writes the fields into buf[off..]; returns the byte length, or -1 if they do not fit. */
	public int GetData(byte[] buf, int off, int maxLen) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, String> e : mFields.entrySet()) {
			sb.append(e.getKey()).append('=').append(escape(e.getValue())).append('\n');
		}
		byte[] d = sb.toString().getBytes(GBK);
		// maxLen and the space left in buf both limit the output; on -1 nothing is written.
		if (d.length > maxLen || off + d.length > buf.length) {
			return -1;
		}
		System.arraycopy(d, 0, buf, off, d.length);
		return d.length;
	}

	public String GetFieldString(int id) {
		String v = mFields.get(id);
		return v == null ? "" : v;
	}

	public int GetFieldInt(int id) {
		return number(GetFieldString(id));
	}

	public int GetFieldDate(int id) {
		// Reads the part before the first space; GetFieldTime reads the part after it and gives 0
		// when there is none.
		return number(GetFieldString(id).trim().split(" ")[0]);
	}

	public int GetFieldTime(int id) {
		String[] p = GetFieldString(id).trim().split(" ");
		return p.length > 1 ? number(p[1]) : 0;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				// A backslash before any other char yields that char, and a lone trailing
				// backslash is kept as is.
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
