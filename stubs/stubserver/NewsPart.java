package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.MC_FrameHead;

/**
 * Stand-in for the broker's quote server, the news, from stubs/data/news.txt: 145/85 the news
 * categories of a group; 145/86 a page of a category's titles, newest first (the table's total is
 * the size of the whole list, which the screen pages by); 145/87 the body of an item by its key;
 * 145/81 the news of one stock and 145/96 that of a list of stocks ("MMcode,..."), newest first;
 * 145/82 the text of one of those by id. A page that does not fit one frame is cut short: the
 * screens ask again from where it stops.
 */
public class NewsPart implements Part {
	/** C rows: group, id, name */
	private final ArrayList<String[]> mTypes = new ArrayList<String[]>();
	/** N rows: category, key, date, time, title, summary, content; newest first */
	private final ArrayList<String[]> mNews = new ArrayList<String[]>();
	/** R rows: id, market, code, date, time, title, content; newest first */
	private final ArrayList<String[]> mRadar = new ArrayList<String[]>();

	public NewsPart(BrokerServer server) throws IOException {
		for (String[] f : BrokerServer.readData("news.txt")) {
			String[] v = new String[f.length - 1];
			System.arraycopy(f, 1, v, 0, v.length);
			(f[0].equals("C") ? mTypes : f[0].equals("N") ? mNews : mRadar).add(v);
		}
		Collections.sort(mNews, newestFirst(2));
		Collections.sort(mRadar, newestFirst(3));
		for (int child : new int[] { 81, 82, 85, 86, 87, 96 }) {
			server.addPart(145, child, this);
		}
	}

	/** Orders rows by the date at column i and the time after it, the latest first. */
	private static Comparator<String[]> newestFirst(final int i) {
		return new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Long.compare(Long.parseLong(b[i] + b[i + 1]), Long.parseLong(a[i] + a[i + 1]));
			}
		};
	}

	public void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		MDBF q = new MDBF();
		q.SetPackage(d, 0, n);
		MDBF m = new MDBF();
		switch (h.ChildType) {
		case 85: // 31 group
			for (String[] f : mTypes) {
				if (Integer.parseInt(f[0]) == q.GetFieldValueINT(31)) {
					m.NewRecord();
					m.AddFieldINT(32, Integer.parseInt(f[1]));
					m.AddFieldStringW(34, f[2]);
				}
			}
			if (m.GetRecNum() == 0) {
				c.error(h, 0, "没有该组的资讯类别");
				return;
			}
			c.reply(h, m);
			break;
		case 86: // 32 category, 28 start, 29 count
			for (String[] f : mNews) {
				if (Integer.parseInt(f[0]) == q.GetFieldValueINT(32)) {
					m.NewRecord();
					m.AddFieldINT(40, Integer.parseInt(f[2]));
					m.AddFieldINT(41, Integer.parseInt(f[3]));
					m.AddFieldStringW(42, f[4]);
					m.AddFieldString(43, f[1]);
					m.AddFieldStringW(44, f[5]);
				}
			}
			page(c, h, m, q.GetFieldValueINT(28), q.GetFieldValueINT(29));
			break;
		case 87: // 32 category, 36 key
			for (String[] f : mNews) {
				if (Integer.parseInt(f[0]) == q.GetFieldValueINT(32) && f[1].equals(q.GetFieldValueString(36))) {
					m.AddFieldINT(40, Integer.parseInt(f[2]));
					m.AddFieldINT(41, Integer.parseInt(f[3]));
					m.AddFieldStringW(42, f[4]);
					m.AddFieldStringW(44, f[6].replace("\\n", "\n"));
					c.reply(h, m);
					return;
				}
			}
			c.error(h, 0, "没有内容");
			break;
		case 81: // 26 market, 27 code, 28 start, 29 count
		case 96: // 71 "MMcode,...", 28 start, 29 count
			HashSet<String> codes = new HashSet<String>();
			if (h.ChildType == 81) {
				codes.add(q.GetFieldValueINT(26) + ":" + q.GetFieldValueString(27));
			} else {
				for (String s : q.GetFieldValueString(71).split(",")) {
					if (s.length() > 2) {
						codes.add(Integer.parseInt(s.substring(0, 2)) + ":" + s.substring(2));
					}
				}
			}
			for (String[] f : mRadar) {
				if (codes.contains(f[1] + ":" + f[2])) {
					m.NewRecord();
					m.AddFieldINT(22, Long.parseLong(f[0]));
					m.AddFieldINT(26, Integer.parseInt(f[1]));
					m.AddFieldINT(31, Integer.parseInt(f[3]));
					m.AddFieldINT(32, Integer.parseInt(f[4]));
					m.AddFieldStringW(33, f[5]);
				}
			}
			page(c, h, m, q.GetFieldValueINT(28), q.GetFieldValueINT(29));
			break;
		default: // 82: 22 id
			for (String[] f : mRadar) {
				if (Long.parseLong(f[0]) == q.GetFieldValueINT64(22)) {
					m.AddFieldINT(31, Integer.parseInt(f[3]));
					m.AddFieldINT(32, Integer.parseInt(f[4]));
					m.AddFieldStringW(34, f[6].replace("\\n", "\n"));
					c.reply(h, m);
					return;
				}
			}
			c.error(h, 0, "没有内容");
			break;
		}
	}

	/** Records [start, start+count) of m, as many as fit one frame; the table's total stays the size of m. */
	private static void page(Conn c, MC_FrameHead h, MDBF m, int start, int count) throws IOException {
		byte[] b = new byte[Conn.MAX_PIECE];
		int len;
		while ((len = m.MakePackage(start, count, b, 0, b.length)) < 0) {
			count--;
		}
		c.reply(h, b, 0, len);
	}
}
