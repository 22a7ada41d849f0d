/*
 * Parses INI text into a map of sections, each a map of keys to trimmed values, and answers
 * lookups with caller defaults. The asset constructor reads the file through getFromAssets and
 * hands the text to setData, which rebuilds everything. ReadString and ReadInt only read
 * mSections, so a later setData replaces what they see.
 */
package obnonia.qlmobile.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import android.content.Context;

/**
 * Reader of INI text such as assets/qlmobile.cfg: "[section]" lines open a section and
 * "key=value" lines fill it. Blank lines and lines starting with ';' or '#' are skipped; names
 * and values are trimmed. A key given twice keeps its last value.
 */
public class MIniFile {

	/**
	 * Maps each section name to its key/value map; repeated "[name]" headers reuse one map, so
	 * their keys merge.
	 */
	private HashMap<String, HashMap<String, String>> mSections = new HashMap<String, HashMap<String, String>>();

	public MIniFile() {
	}

	/** Reads the asset file name at once. */
	public MIniFile(Context context, String name) {
		// An unreadable asset yields "", which leaves no sections, so every read returns its
		// default.
		setData(getFromAssets(context, name));
	}

	/** The whole asset file as UTF-8 text, or "" when it cannot be read. */
	public String getFromAssets(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			L.e("MIniFile", "getFromAssets " + name + ": " + e);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Replaces the content with the sections of text. */
	public void setData(String text) {
		mSections.clear();
		if (text == null)
			return;
		// A leading UTF-8 byte order mark would otherwise stay on the first line and stop a
		// "[name]" header there from being recognised.
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		// Stays null until the first header, so key lines before any section are dropped.
		HashMap<String, String> section = null;
		for (String line : text.split("\r\n|\r|\n")) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				String sectionName = line.substring(1, line.length() - 1).trim();
				section = mSections.get(sectionName);
				if (section == null) {
					section = new HashMap<String, String>();
					mSections.put(sectionName, section);
				}
				continue;
			}
			int p = line.indexOf('=');
			// p > 0 requires a non-empty key, so "=5" and lines without '=' are ignored.
			if (section != null && p > 0)
				section.put(line.substring(0, p).trim(), line.substring(p + 1).trim());
		}
	}

	public String ReadString(String section, String key, String def) {
		HashMap<String, String> s = mSections.get(section);
		if (s == null)
			return def;
		String v = s.get(key);
		return v == null ? def : v;
	}

	/** The value read like atoi ("5 ; tabs" gives 5); def when the key is absent or not a number. */
	public int ReadInt(String section, String key, int def) {
		String v = ReadString(section, key, null);
		if (v == null)
			return def;
		String t = v.trim();
		int i = (t.startsWith("-") || t.startsWith("+")) ? 1 : 0;
		int j = i;
		while (j < t.length() && Character.isDigit(t.charAt(j)))
			j++;
		// A lone sign or text with no leading digit falls back: "-" or "abc" give def.
		if (j == i)
			return def;
		try {
			return Integer.parseInt(t.substring(0, j));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
