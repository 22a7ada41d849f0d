/*
 * Builds and reads the frames of the mobile quote protocol. A request fills an MDBF record and
 * writes it at out[off + 16]; writeHead then puts the 16-byte MC_FrameHead in front, and
 * MakeMultiPackage first encrypts the payload in place when crypt is 1. The Analy_ and Update
 * methods read incoming payloads. A reply made of several tables is parsed table by table: each
 * SetPackage returns the bytes it used, so the next table starts there. quote, points, candles and
 * ticks copy only the fields a record carries into the app's objects. Multi-frame replies rely on
 * PackageNo 0 arriving first, since that frame clears the target list before later frames append
 * to it.
 */
package obnonia.qlmobile.net;

import java.util.ArrayList;
import java.util.Arrays;

import android.content.Context;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.MailCommonData;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagBrokerCompany;
import obnonia.qlmobile.data.tagLocalDealData;
import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagLocalTrendData;
import obnonia.qlmobile.data.tagQSYYBData;
import obnonia.qlmobile.data.tagYYBInfo;
import obnonia.qlmobile.data.tag_PriceAlarm_2;
import obnonia.qlmobile.data.tag_PriceAlarm_3;
import obnonia.qlmobile.data.tag_PriceAlarm_6;
import obnonia.qlmobile.data.tag_PriceAlarm_8;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.tools.L;

/**
 * Frames, the binary quote requests (145/x) and the reply parsers.
 *
 * A frame is the 16-byte MC_FrameHead and PackageSize bytes of payload, encrypted with
 * CDataEncrypt.HQ_DEFAULT_KEY when crypt is 1. Every body below is MDBF; "+" joins tables sent back
 * to back in one payload. Ids only mean something per message. (W) marks text that may be Chinese
 * (AddFieldStringW), (B) raw bytes, (L) int64, (S) a narrow string, the rest int32; the parsers read
 * each field whatever its type. A "list" is "market:code" pairs joined by ';'.
 *
 * Requests (one record; the 145 binary requests go with crypt 0):
 *  10 quote, push subscription  1 market, 2 code, 3 fix ids (B), 4 push ids (B)
 *  11 code search               2 key (S)
 *  12 quotes of a list          5 list, 3 fix ids, 4 push ids
 *  14 ticks                     1 market, 2 code, 6 count, 7 field ids (B)
 *  17 sorted list               1 market, 8 board id, 9 sort type, 10 start, 6 count, 3 fix ids, 4 push ids
 *  23 index push                5 list
 *  24 sector members            11 board (S), 9 sort type, 12 direction, 10 start, 6 count, 2 code, 3 fix ids
 *  31 K-line                    1 market, 2 code, 13 flag, 14 cycle, 15 reserve, 16 last date, 6 count, 7 field ids
 *  33 intraday trend            1 market, 2 code, 15 reserve, 7 field ids
 *  36 quotes                    5 list, 3 fix ids
 *  51 upload my stocks          20 a (0), 21 b (1), 22 user, 23 version, 24 mType, 5 list; one piece a frame
 *                               (PackageNum/PackageNo), at most 500 stocks each
 *  52 download my stocks        20 a (0), 21 b (1), 25 time of the local copy (L), 22 user, 26 client, 24 mType
 * Fix and push ids name the quote fields wanted; both empty asks for every field the server keeps.
 *
 * Quote record (a row of 10, 12, 17, 22, 23, 24, 36 and the head of 13, 31, 33): the ids of
 * tagLocalStockData.setValue (1 code, 11 short name, 12 name (W) are text, the others numbers).
 * Always sent: 1, 11, 12, 1000 market, 1001 zqlb, 1002 pricedot, 1003 unit, 1004 sessions
 * "start,end,..." (minutes of the day); then the asked ids. The 10 reply and its pushes also carry
 * comma lists of numbers: 1010 buy prices, 1011 buy volumes, 1012 sell prices, 1013 sell volumes
 * (5 levels), 1020 BuySellGold, 1021 VolumeGold, 1022 AmountGold, 1023 AmountMMC, 1024 flccbl, and
 * for users with the HK ten-level right 1014-1017 the same four with 10 levels and 1018/1019 the
 * broker queues buy/sell.
 *
 * Replies (145 unless noted):
 *  10       quote table (one record). Push (DataFlag 2, RequestCode of the 10 request): to page 13 or
 *           101 quote table + trend-point table of the points that changed; to page 14 quote table
 *           + tick table of the new ticks; to other pages the quote table
 *  11       hits: 1 code, 12 name (W), 1000 market, 1001 zqlb
 *  12 36    quote table;  22 23  quote table (the marquee indexes, matched by market and code)
 *  13 33    quote table + trend-point table: 3 point (0 = the first minute), 1 now, 2 average,
 *           9 volume (L), 10 amount (L) always; asked: 5 lb, 21 hlz, 22 kc (L), 23 pc (L),
 *           24 jrccl (L), 14 WBZL (L), 15 WSZL (L), 16 LJZLDX, 17 BUY_CASH_SPEED, 18 SELL_CASH_SPEED,
 *           19 ZLZJL (L). A long reply takes several frames, each with the quote table and the next
 *           points (MDBF.MakePackage(first, n, ...)); PackageNo 0 clears the trend.
 *  14       tick table, oldest first: 1 time (minute of the day), 2 price, 3 volume, 4 flag (0 up, 1 down)
 *  17       head table 1 sort type, 2 style, 3 market, 4 total, 5 start + quote table (the page)
 *  24       head table 4 total, 5 start + quote table (the page)
 *  31       quote table + candle table, oldest first: 11 date, 12 time, 13 open, 14 high, 15 low,
 *           16 close, 17 volume (L), 6 amount (L) always; asked: 28 ccl (L), 29 jsj, 30 qrbz,
 *           20 MMQ, 24 ZLCC, 23 ZLDX, 22 ZLHYD. Split like 33 (PackageNo 0 clears the candles);
 *  32       a further candle table of the same reply (appended)
 *  51       1 result (0 = stored), 2 time of the stored list (L)
 *  52       head table 1 flag (1 = the list follows and replaces the local one, 0 = the local copy
 *           is current), 2 time of the list (L) + stock table 1 code, 12 name (W), 1000 market,
 *           1001 zqlb; split like 33 (each frame the head table and the next stocks)
 *   8       26 code, 27 first seat, 28 last seat, 29 short name (W), 30 name (W)
 *  81 96    radar items: 22 id (L), 26 market, 30 flag, 31 date, 32 time, 33 title (W); 96 one table a frame
 *  82       31 date, 32 time, 34 content (W)
 *  85       32 type id, 33 attr, 34 name (W), 35 addition
 *  86       40 date, 41 time, 42 title (W), 43 addition (the key 87 asks with), 44 summary (W); the page is
 *           written as the segment [start, start+n) of the whole list, so the table's total (payload u16
 *           at offset 1, the app's item count) is the size of the list
 *  87       40 date, 41 time, 42 title (W), 44 content (W)
 *  91       32 id, 40 date, 41 time, 43 addition, 42 title (W), 44 content (W); one table a frame
 * 144/40 41 22 (40) or 25 (41) code, 23 name (W), 24 short key
 * 144/42    26 phone, 27 content, 28 type, 29 detail, 30 title (W)
 * 144/100   20 mail id (L), 21 source id (L), 22 lb, 24 sender
 * 144/101   20 mail id (L), 21 source id (L), 24 sender, 23 receiver, 28 receiver with group ids, 27 time,
 *           25 title (W), 26 content (W), 50 type id, 51 source info, 54 gold code (W), 55 product type,
 *           56 ext, 57 task id, 59 task status; a long table is cut into frames at any byte (the app
 *           joins them before parsing)
 * 144/104 107 108 109  31 id, 32 name (W), 33 gender, 34 mobile, 35 phone, 36 QQ, 37 MSN, 38 qx id,
 *           39 occupation (W), 40 qx address (W), 41 group (0/1), 42 online (0/1), 43 type,
 *           45 first letter, 46 receives (0/1)
 * 150/2 3   8 code, 9 name (W), 18 market; 3 adds 10 golden-ladder alert (0/1), 11 its count,
 *           12 up price, 13 down price, 14 zdf (10000 = none)
 * 150/6     81 id, 45 type, 25 content (W), 8 code, 9 name (W), 18 market, 19 zqlb,
 *           88 trigger time "yyyymmdd HH:MM", 89 time "yyyymmdd HH:MM:SS"
 * 150/8     16 rights, 17 broker name (W)
 */
public class CMobileProt {
	public static final String TAG = CMobileProt.class.getSimpleName();

	/** Largest payload a frame may carry. */
	public static final int MAX_PACKAGE_SIZE = 8192;

	private CMobileProt() {}

	// ================================================================== frames

	/**
	 * Reads the head of data[0..16) into head. Returns the frame length (16 + PackageSize) when the
	 * whole frame is there, 0 when more bytes are needed, <0 when the head is not valid.
	 */
	public static int CheckData(byte[] data, int size, MC_FrameHead head) {
		// Fewer than 16 bytes can not hold a head, so the caller is told to wait for more.
		if (size < MC_FrameHead.LEN) {
			return 0;
		}
		head.Read(data, 0);
		// The head is checked before waiting for its payload, so a bad size or package count is
		// reported at once instead of stalling the stream.
		if (head.PackageSize > MAX_PACKAGE_SIZE) {
			return -1;
		}
		// PackageNo counts from 0, so it must lie below PackageNum, which must be at least 1.
		if (head.PackageNum < 1 || head.PackageNo >= head.PackageNum) {
			return -2;
		}
		// Example: a head with PackageSize 100 needs 116 bytes; with 50 bytes buffered the result
		// is 0.
		if (size < MC_FrameHead.LEN + head.PackageSize) {
			return 0;
		}
		return MC_FrameHead.LEN + head.PackageSize;
	}

	/**
	 * buf[off+16 .. off+totalLen) holds the payload: encrypts it with HQ_DEFAULT_KEY when crypt is
	 * 1, writes the head in front and returns the frame length (<0 on failure).
	 */
	public static int MakeEncryptPackage(int main, int child, int pageId, int sessionId, int requestCode,
			byte[] buf, int off, int totalLen, int crypt) {
		return MakeMultiPackage(main, child, pageId, sessionId, requestCode, buf, off, totalLen, crypt, 1, 0);
	}

	/** As MakeEncryptPackage, for piece packageNo of a message sent as packageNum frames. */
	public static int MakeMultiPackage(int main, int child, int pageId, int sessionId, int requestCode,
			byte[] buf, int off, int totalLen, int crypt, int packageNum, int packageNo) {
		// totalLen counts the head space too; the payload alone is totalLen - 16.
		int size = totalLen - MC_FrameHead.LEN;
		if (size < 0) {
			return -1;
		}
		if (crypt == 1) {
			int p = off + MC_FrameHead.LEN;
			// Encrypts in place from just after the head, with the rest of buf as room; the
			// encrypted length replaces size because the head must carry the length actually sent.
			size = CDataEncrypt.Encrypt(buf, p, size, buf, p, buf.length - p, CDataEncrypt.HQ_DEFAULT_KEY);
			if (size < 0) {
				return size;
			}
		}
		// packageNum and packageNo go into the head as given; CheckData on the receiving side
		// rejects a packageNo that is not below packageNum.
		return writeHead(main, child, pageId, sessionId, requestCode, buf, off, size, crypt, packageNum, packageNo);
	}

	/** Writes only the head; the payload (size totalLen-16) is already encrypted by the caller. */
	public static int MakePackage(int main, int child, int pageId, int sessionId, int requestCode,
			byte[] buf, int off, int totalLen, int crypt) {
		int size = totalLen - MC_FrameHead.LEN;
		if (size < 0) {
			return -1;
		}
		return writeHead(main, child, pageId, sessionId, requestCode, buf, off, size, crypt, 1, 0);
	}

	private static int writeHead(int main, int child, int pageId, int sessionId, int requestCode,
			byte[] buf, int off, int size, int crypt, int packageNum, int packageNo) {
		// Also catches an encrypted payload that grew past MAX_PACKAGE_SIZE, which CheckData on
		// the receiving side would refuse.
		if (size > MAX_PACKAGE_SIZE) {
			return -1;
		}
		MC_FrameHead head = new MC_FrameHead();
		// The type and page fields keep only their low 8 bits, e.g. a pageId of 257 is written as
		// 1.
		head.MainType = main & 0xff;
		head.ChildType = child & 0xff;
		head.PageID = pageId & 0xff;
		head.SessionID = sessionId;
		head.RequestCode = requestCode;
		head.PackageSize = size;
		head.PackageNum = packageNum;
		head.PackageNo = packageNo;
		head.crypt = crypt;
		head.Write(buf, off);
		return MC_FrameHead.LEN + size;
	}

	// ================================================================== quote requests

	public static int MakeRequest_10(int sessionId, int requestCode, int pageId, int market, String code,
			int fixNum, byte[] fixIds, int pushNum, byte[] pushIds, byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldINT(1, market);
		m.AddFieldString(2, code);
		// Only the first fixNum ids are sent; Arrays.copyOf pads with zero bytes when fixNum
		// passes the array length and throws when it is negative, as in every request here that
		// copies id arrays.
		m.AddFieldString(3, Arrays.copyOf(fixIds, fixNum));
		m.AddFieldString(4, Arrays.copyOf(pushIds, pushNum));
		return request(m, 10, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_11(int sessionId, int requestCode, int pageId, String code, byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldString(2, code);
		return request(m, 11, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_12(int sessionId, int requestCode, int pageId, PublicData.STOCKINFO[] stocks,
			int num, int fixNum, byte[] fixIds, int pushNum, byte[] pushIds, byte[] out, int off) {
		MDBF m = new MDBF();
		// The stock list goes as one "market:code;..." string built by codeList.
		m.AddFieldString(5, codeList(stocks, num));
		m.AddFieldString(3, Arrays.copyOf(fixIds, fixNum));
		m.AddFieldString(4, Arrays.copyOf(pushIds, pushNum));
		return request(m, 12, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_14(int sessionId, int requestCode, int pageId, int market, String code,
			int count, int fieldNum, byte[] fieldIds, byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldINT(1, market);
		m.AddFieldString(2, code);
		m.AddFieldINT(6, count);
		m.AddFieldString(7, Arrays.copyOf(fieldIds, fieldNum));
		return request(m, 14, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_17(int sessionId, int requestCode, int pageId, int market, int board,
			int sortType, int start, int num, int fixNum, byte[] fixIds, int pushNum, byte[] pushIds,
			byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldINT(1, market);
		m.AddFieldINT(8, board);
		m.AddFieldINT(9, sortType);
		m.AddFieldINT(10, start);
		m.AddFieldINT(6, num);
		m.AddFieldString(3, Arrays.copyOf(fixIds, fixNum));
		m.AddFieldString(4, Arrays.copyOf(pushIds, pushNum));
		return request(m, 17, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_23(int sessionId, int requestCode, int pageId, PublicData.STOCKINFO[] stocks,
			int num, byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldString(5, codeList(stocks, num));
		return request(m, 23, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_24(int sessionId, int requestCode, int pageId, String board, int sortType,
			int direction, int start, int num, String code, int fixNum, byte[] fixIds, byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldString(11, board);
		m.AddFieldINT(9, sortType);
		m.AddFieldINT(12, direction);
		m.AddFieldINT(10, start);
		m.AddFieldINT(6, num);
		m.AddFieldString(2, code);
		m.AddFieldString(3, Arrays.copyOf(fixIds, fixNum));
		return request(m, 24, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_31(int sessionId, int requestCode, int pageId, int market, String code,
			int flag, int cycle, int reserve, int date, int count, int fieldNum, byte[] fieldIds,
			byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldINT(1, market);
		m.AddFieldString(2, code);
		m.AddFieldINT(13, flag);
		m.AddFieldINT(14, cycle);
		m.AddFieldINT(15, reserve);
		m.AddFieldINT(16, date);
		m.AddFieldINT(6, count);
		m.AddFieldString(7, Arrays.copyOf(fieldIds, fieldNum));
		return request(m, 31, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_33(int sessionId, int requestCode, int pageId, int market, String code,
			int reserve, int fieldNum, byte[] fieldIds, byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldINT(1, market);
		m.AddFieldString(2, code);
		m.AddFieldINT(15, reserve);
		m.AddFieldString(7, Arrays.copyOf(fieldIds, fieldNum));
		return request(m, 33, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_36(int sessionId, int requestCode, int pageId, PublicData.STOCKINFO[] stocks,
			int num, int fixNum, byte[] fixIds, byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldString(5, codeList(stocks, num));
		m.AddFieldString(3, Arrays.copyOf(fixIds, fixNum));
		return request(m, 36, sessionId, requestCode, pageId, out, off);
	}

	public static int MakeRequest_51(int sessionId, int requestCode, int pageId, int a, int b, String user,
			String version, int mType, PublicData.STOCKINFO[] stocks, int num, byte[] out, int off,
			int packageNum, int packageNo) {
		MDBF m = new MDBF();
		m.AddFieldINT(20, a);
		m.AddFieldINT(21, b);
		m.AddFieldString(22, user);
		m.AddFieldString(23, version);
		m.AddFieldINT(24, mType);
		m.AddFieldString(5, codeList(stocks, num));
		// Written here directly rather than through request, because each piece of the upload
		// carries its own PackageNum and PackageNo.
		int len = m.MakePackage(out, off + MC_FrameHead.LEN, out.length - off - MC_FrameHead.LEN);
		if (len < 0) {
			return 0;
		}
		// The result of MakeMultiPackage is returned as it is, so a failed head gives a negative
		// value here, while a body that does not fit gives 0.
		return MakeMultiPackage(145, 51, pageId, sessionId, requestCode, out, off, len + MC_FrameHead.LEN, 0,
				packageNum, packageNo);
	}

	public static int MakeRequest_52(int sessionId, int requestCode, int pageId, int a, int b, long version,
			String user, String client, int mType, byte[] out, int off) {
		MDBF m = new MDBF();
		m.AddFieldINT(20, a);
		m.AddFieldINT(21, b);
		m.AddFieldINT(25, version);
		m.AddFieldString(22, user);
		m.AddFieldString(26, client);
		m.AddFieldINT(24, mType);
		return request(m, 52, sessionId, requestCode, pageId, out, off);
	}

	/** Writes m as a 145/child frame at out[off]; returns its length, or 0 when it does not fit. */
	private static int request(MDBF m, int child, int sessionId, int requestCode, int pageId, byte[] out, int off) {
		// The body goes 16 bytes in, leaving room for the head that MakeEncryptPackage writes at
		// off.
		int len = m.MakePackage(out, off + MC_FrameHead.LEN, out.length - off - MC_FrameHead.LEN);
		if (len < 0) {
			return 0;
		}
		// With crypt 0 the 145 requests go out unencrypted.
		int size = MakeEncryptPackage(145, child, pageId, sessionId, requestCode, out, off, len + MC_FrameHead.LEN, 0);
		// Callers see 0 for every failure, never a negative length.
		return size < 0 ? 0 : size;
	}

	/** A null slot (a list row without a code, TradeQueryActivity_Base) is left out. */
	private static String codeList(PublicData.STOCKINFO[] stocks, int num) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < num; i++) {
			// Null slots are skipped without a separator, e.g. {1:600000, null, 2:000001} gives
			// "1:600000;2:000001".
			if (stocks[i] == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(stocks[i].market).append(':').append(stocks[i].code);
		}
		return sb.toString();
	}

	/** Stocks of a "market:code;market:code" list; an item without ':' is a code of market 0. */
	public static ArrayList<PublicData.STOCKINFO> ParseCodeList(String list) {
		ArrayList<PublicData.STOCKINFO> ret = new ArrayList<PublicData.STOCKINFO>();
		if (list == null) {
			return ret;
		}
		// Blank items, such as the one after a trailing ';', are dropped.
		for (String item : list.split(";")) {
			item = item.trim();
			if (item.length() == 0) {
				continue;
			}
			PublicData.STOCKINFO stock = new PublicData.STOCKINFO();
			int p = item.indexOf(':');
			if (p >= 0) {
				// A market that is not a number becomes 0 through toInt, and the byte cast keeps
				// only the low 8 bits.
				stock.market = (byte) toInt(item.substring(0, p));
				stock.code = item.substring(p + 1);
			} else {
				stock.code = item;
			}
			ret.add(stock);
		}
		return ret;
	}

	// ================================================================== quote replies

	public static void Analy_10(byte[] data, int size, tagLocalStockData cur) {
		MDBF m = new MDBF();
		// Only the first record is applied; fields of cur that the reply lacks keep their values.
		if (m.SetPackage(data, 0, size) > 0 && m.GetRecNum() > 0) {
			m.Goto(0);
			quote(m, cur);
		}
	}

	public static void Analy_11(byte[] data, int size, ArrayList<PublicData.STOCKINFO> list) {
		// The list is emptied first, so a bad package leaves it empty rather than stale.
		list.clear();
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0) {
			return;
		}
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			list.add(stockInfo(m));
		}
	}

	public static void Analy_12(byte[] data, int size, ArrayList<tagLocalStockData> list) {
		list.clear();
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) > 0) {
			quotes(m, list);
		}
	}

	public static void Analy_13(MC_FrameHead head, byte[] data, int size, tagLocalStockData cur,
			ArrayList<tagLocalTrendData> trend) {
		Analy_33(head, data, size, cur, trend);
	}

	public static void Analy_14(byte[] data, int size, ArrayList<tagLocalDealData> deals) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) > 0) {
			ticks(m, deals);
		}
	}

	public static MHC_SORT_RESPONE Analy_17(byte[] data, int size, ArrayList<tagLocalStockData> list) {
		MHC_SORT_RESPONE ret = new MHC_SORT_RESPONE();
		list.clear();
		MDBF h = new MDBF();
		// used is the length of the head table and so the start of the quote table that follows
		// it.
		int used = h.SetPackage(data, 0, size);
		if (used <= 0) {
			return ret;
		}
		h.Goto(0);
		ret.sorttype = (byte) h.GetFieldValueINT(1);
		ret.style = (byte) h.GetFieldValueINT(2);
		ret.market = (byte) h.GetFieldValueINT(3);
		// The total and start are cut to 16 bits by the short casts.
		ret.nTotalNum = (short) h.GetFieldValueINT(4);
		ret.nStartPos = (short) h.GetFieldValueINT(5);
		MDBF m = new MDBF();
		if (m.SetPackage(data, used, size - used) > 0) {
			quotes(m, list);
		}
		// nRecordNum is the number of rows actually parsed, not a value from the head table.
		ret.nRecordNum = (short) list.size();
		return ret;
	}

	public static void Analy_22(byte[] data, int size, ArrayList<tagLocalStockData> list) {
		marquee(data, size, list);
	}

	public static void Analy_23(byte[] data, int size, ArrayList<tagLocalStockData> list) {
		marquee(data, size, list);
	}

	/** Sector members of one page; returns the number of members in all. */
	public static int Analy_24(byte[] data, int size, ArrayList<tagLocalStockData> list) {
		list.clear();
		MDBF h = new MDBF();
		int used = h.SetPackage(data, 0, size);
		if (used <= 0) {
			return 0;
		}
		h.Goto(0);
		// This is the total of all members, used for paging, not the size of this page.
		int total = h.GetFieldValueINT(4);
		MDBF m = new MDBF();
		if (m.SetPackage(data, used, size - used) > 0) {
			quotes(m, list);
		}
		return total;
	}

	public static void Analy_31(MC_FrameHead head, byte[] data, int size, tagLocalStockData cur,
			ArrayList<tagLocalKLineData> klines, int product) {
		MDBF h = new MDBF();
		int used = h.SetPackage(data, 0, size);
		if (used <= 0) {
			return;
		}
		// The quote table comes first in every frame, so cur is refreshed by each frame of a split
		// reply.
		if (h.GetRecNum() > 0) {
			h.Goto(0);
			quote(h, cur);
		}
		// PackageNo 0 starts a new reply and clears the candles; later frames append after them.
		if (head.PackageNo == 0) {
			klines.clear();
		}
		MDBF m = new MDBF();
		if (m.SetPackage(data, used, size - used) > 0) {
			candles(m, klines);
		}
	}

	public static void Analy_32(MC_FrameHead head, byte[] data, int size, ArrayList<tagLocalKLineData> klines) {
		MDBF m = new MDBF();
		// The 32 table is added behind the candles already held, in arrival order.
		if (m.SetPackage(data, 0, size) > 0) {
			candles(m, klines);
		}
	}

	public static void Analy_33(MC_FrameHead head, byte[] data, int size, tagLocalStockData cur,
			ArrayList<tagLocalTrendData> trend) {
		MDBF h = new MDBF();
		int used = h.SetPackage(data, 0, size);
		if (used <= 0) {
			return;
		}
		if (h.GetRecNum() > 0) {
			h.Goto(0);
			quote(h, cur);
		}
		if (head.PackageNo == 0) {
			trend.clear();
		}
		MDBF m = new MDBF();
		if (m.SetPackage(data, used, size - used) > 0) {
			points(m, trend);
		}
	}

	public static void Analy_36(byte[] data, int size, ArrayList<tagLocalStockData> list) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) > 0) {
			quotes(m, list);
		}
	}

	/** Upload acknowledged: the local copy takes the time the server stored the list with. */
	public static void Analy_51(byte[] data, int size, QLMobile app) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0 || m.GetRecNum() == 0) {
			return;
		}
		m.Goto(0);
		long time = m.GetFieldValueINT64(2);
		L.i(TAG, "Analy_51--->result = " + m.GetFieldValueINT(1) + ", time = " + time);
		if (m.GetFieldValueINT(1) == 0 && time > 0) {
			app.SaveMyStockData_Ex(time);
		}
	}

	/** The server's my-stock list, when newer than the local copy, replaces it and is saved. */
	public static void Analy_52(MC_FrameHead head, byte[] data, int size, QLMobile app) {
		MDBF h = new MDBF();
		int used = h.SetPackage(data, 0, size);
		if (used <= 0) {
			return;
		}
		h.Goto(0);
		// Flag 0 means the local copy is current, so the local list is left untouched.
		if (h.GetFieldValueINT(1) != 1) {
			return;
		}
		// The app's own list is edited in place: it is cleared on the first frame and grows frame
		// by frame.
		ArrayList<PublicData.STOCKINFO> list = app.getMyStockList();
		if (head.PackageNo == 0) {
			list.clear();
		}
		MDBF m = new MDBF();
		if (m.SetPackage(data, used, size - used) > 0) {
			for (int i = 0; i < m.GetRecNum(); i++) {
				m.Goto(i);
				list.add(stockInfo(m));
			}
		}
		// Only the last frame saves the list with the server's time and sets mSelfChanged; until
		// then the list holds only the frames received so far.
		if (head.PackageNo + 1 >= head.PackageNum) {
			app.SaveMyStockData_Ex(h.GetFieldValueINT64(2));
			app.mSelfChanged = true;
		}
	}

	/** Adds the stocks of the 145/53 list (field 4) to myList, skipping those already in it. */
	public static void Analy_53(QLMobile app, String codeList, ArrayList<PublicData.STOCKINFO> myList) {
		// Stocks for which app.IsStockExist reports true are skipped; the rest are appended in
		// list order.
		for (PublicData.STOCKINFO stock : ParseCodeList(codeList)) {
			if (!app.IsStockExist(stock.code, stock.market)) {
				myList.add(stock);
			}
		}
	}

	/** Push to the trend pages (13, 101): the quote, then the trend points that changed. */
	public static void UpdateTrendData(int pageId, byte[] data, int size, QLMobile app) {
		L.d(TAG, "UpdateTrendData--->pageId = " + pageId);
		MDBF h = new MDBF();
		int used = h.SetPackage(data, 0, size);
		if (used <= 0) {
			return;
		}
		if (h.GetRecNum() > 0) {
			h.Goto(0);
			quote(h, app.getCurrStockData());
		}
		MDBF m = new MDBF();
		// A push may carry only the quote table; the size > used test keeps the parser from
		// reading past it.
		if (size > used && m.SetPackage(data, used, size - used) > 0) {
			points(m, app.getTrendData());
		}
	}

	/** Push to the tick page (14): the quote, then the new ticks. */
	public static void UpdateDealData(byte[] data, int size, QLMobile app) {
		MDBF h = new MDBF();
		int used = h.SetPackage(data, 0, size);
		if (used <= 0) {
			return;
		}
		if (h.GetRecNum() > 0) {
			h.Goto(0);
			quote(h, app.getCurrStockData());
		}
		MDBF m = new MDBF();
		if (size > used && m.SetPackage(data, used, size - used) > 0) {
			ticks(m, app.getDealData());
		}
	}

	/** Sets the fields of the current record of m on s (ids in the class comment). */
	private static void quote(MDBF m, tagLocalStockData s) {
		// Walks only the fields the record carries, so ids absent from a push keep their earlier
		// values on s.
		for (int f = 0; f < m.GetFieldNum(); f++) {
			int id = m.GetFieldNo(f);
			switch (id) {
			case 1:
			case 11:
			case 12:
				s.setValue(id, m.GetFieldValueString(id));
				break;
			case 1000:
				s.market = (byte) m.GetFieldValueINT(id);
				break;
			case 1001:
				s.zqlb = (byte) m.GetFieldValueINT(id);
				break;
			case 1002:
				s.pricedot = m.GetFieldValueINT(id);
				break;
			case 1003:
				s.unit = m.GetFieldValueINT(id);
				break;
			case 1004:
				// Example: "570,690,780,900" gives two sessions, 09:30-11:30 and 13:00-15:00;
				// pairs beyond three are dropped, and an odd last number is lost in the halving.
				long[] t = numbers(m.GetFieldValueString(id));
				s.tradetimenum = Math.min(t.length / 2, s.tradetime.length / 2);
				for (int i = 0; i < s.tradetimenum * 2; i++) {
					s.tradetime[i] = (int) t[i];
				}
				break;
			// Each list field replaces the whole array: missing levels become 0 and extra numbers
			// are dropped.
			case 1010: fill(s.buyprice, m.GetFieldValueString(id)); break;
			case 1011: fill(s.buyvolume, m.GetFieldValueString(id)); break;
			case 1012: fill(s.sellprice, m.GetFieldValueString(id)); break;
			case 1013: fill(s.sellvolume, m.GetFieldValueString(id)); break;
			case 1014: fill(s.buyprice10, m.GetFieldValueString(id)); break;
			case 1015: fill(s.buyvolume10, m.GetFieldValueString(id)); break;
			case 1016: fill(s.sellprice10, m.GetFieldValueString(id)); break;
			case 1017: fill(s.sellvolume10, m.GetFieldValueString(id)); break;
			case 1018: fill(s.broker_buy, m.GetFieldValueString(id)); break;
			case 1019: fill(s.broker_sell, m.GetFieldValueString(id)); break;
			case 1020: fill(s.BuySellGold, m.GetFieldValueString(id)); break;
			case 1021: fill(s.VolumeGold, m.GetFieldValueString(id)); break;
			case 1022: fill(s.AmountGold, m.GetFieldValueString(id)); break;
			case 1023: fill(s.AmountMMC, m.GetFieldValueString(id)); break;
			case 1024: fill(s.flccbl, m.GetFieldValueString(id)); break;
			default:
				// Every other id is read as int64 and handed to setValue, which keeps it for
				// getCurData.
				s.setValue(id, m.GetFieldValueINT64(id));
				break;
			}
		}
	}

	/** Appends one quote per record of m. */
	private static void quotes(MDBF m, ArrayList<tagLocalStockData> list) {
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			tagLocalStockData s = new tagLocalStockData();
			quote(m, s);
			list.add(s);
		}
	}

	/** Updates the entries of list that have the market and code of a record. */
	private static void marquee(byte[] data, int size, ArrayList<tagLocalStockData> list) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0) {
			return;
		}
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			// Rows are matched to existing entries by market and code: a row with no match changes
			// nothing, and every matching entry is updated.
			String code = m.GetFieldValueString(1);
			int market = m.GetFieldValueINT(1000);
			for (tagLocalStockData s : list) {
				if (s.market == market && code.equals(s.code)) {
					quote(m, s);
				}
			}
		}
	}

	private static PublicData.STOCKINFO stockInfo(MDBF m) {
		PublicData.STOCKINFO stock = new PublicData.STOCKINFO();
		stock.code = m.GetFieldValueString(1);
		stock.name = m.GetFieldValueString(12);
		stock.market = (byte) m.GetFieldValueINT(1000);
		stock.zqlb = (byte) m.GetFieldValueINT(1001);
		return stock;
	}

	/** Sets trend point by point (field 3), or appends it when the table has no point field. */
	private static void points(MDBF m, ArrayList<tagLocalTrendData> trend) {
		// With a point field each row overwrites its own slot, so a push rewrites only the points
		// that changed; without one, rows are appended.
		boolean indexed = has(m, 3);
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			int p = indexed ? m.GetFieldValueINT(3) : trend.size();
			if (p < 0) {
				continue;
			}
			// Gaps are filled with blank points, e.g. with 10 points a row for point 12 adds slots
			// 10, 11 and 12, and slots 10 and 11 stay zero until they are sent.
			while (trend.size() <= p) {
				trend.add(new tagLocalTrendData());
			}
			tagLocalTrendData t = trend.get(p);
			// Only the fields present are written, so a row holding just now and volume keeps the
			// point's other values.
			for (int f = 0; f < m.GetFieldNum(); f++) {
				int id = m.GetFieldNo(f);
				switch (id) {
				case 1: t.now = m.GetFieldValueINT(id); break;
				case 2: t.average = m.GetFieldValueINT(id); break;
				case 9: t.volume = m.GetFieldValueINT64(id); break;
				case 10: t.amount = m.GetFieldValueINT64(id); break;
				case 5: t.lb = m.GetFieldValueINT(id); break;
				case 21: t.hlz = m.GetFieldValueINT(id); break;
				case 22: t.kc = m.GetFieldValueINT64(id); break;
				case 23: t.pc = m.GetFieldValueINT64(id); break;
				case 24: t.jrccl = m.GetFieldValueINT64(id); break;
				case 14: t.WBZL = m.GetFieldValueINT64(id); break;
				case 15: t.WSZL = m.GetFieldValueINT64(id); break;
				case 16: t.LJZLDX = m.GetFieldValueINT(id); break;
				case 17: t.BUY_CASH_SPEED = m.GetFieldValueINT(id); break;
				case 18: t.SELL_CASH_SPEED = m.GetFieldValueINT(id); break;
				case 19: t.ZLZJL = m.GetFieldValueINT64(id); break;
				default: break;
				}
			}
		}
	}

	/** Appends one candle per record of m. */
	private static void candles(MDBF m, ArrayList<tagLocalKLineData> klines) {
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			// Each record becomes a new candle, and fields the record lacks stay 0.
			tagLocalKLineData k = new tagLocalKLineData();
			for (int f = 0; f < m.GetFieldNum(); f++) {
				int id = m.GetFieldNo(f);
				switch (id) {
				case 11: k.date = m.GetFieldValueINT(id); break;
				case 12: k.time = m.GetFieldValueINT(id); break;
				case 13: k.open = m.GetFieldValueINT(id); break;
				case 14: k.high = m.GetFieldValueINT(id); break;
				case 15: k.low = m.GetFieldValueINT(id); break;
				case 16: k.close = m.GetFieldValueINT(id); break;
				case 17: k.volume = m.GetFieldValueINT64(id); break;
				case 6: k.amount = m.GetFieldValueINT64(id); break;
				case 28: k.ccl = m.GetFieldValueINT64(id); break;
				case 29: k.jsj = m.GetFieldValueINT(id); break;
				case 30: k.qrbz = m.GetFieldValueINT(id); break;
				case 20: k.MMQ = m.GetFieldValueINT(id); break;
				case 24: k.ZLCC = m.GetFieldValueINT(id); break;
				case 23: k.ZLDX = m.GetFieldValueINT(id); break;
				case 22: k.ZLHYD = m.GetFieldValueINT(id); break;
				default: break;
				}
			}
			klines.add(k);
		}
	}

	/** Appends one tick per record of m. */
	private static void ticks(MDBF m, ArrayList<tagLocalDealData> deals) {
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			// Field order 1 time, 2 price, 3 volume, 4 flag follows the tick table in the class
			// comment.
			deals.add(new tagLocalDealData(m.GetFieldValueINT(1), m.GetFieldValueINT(2),
					m.GetFieldValueINT(3), m.GetFieldValueINT(4)));
		}
	}

	private static boolean has(MDBF m, int id) {
		for (int f = 0; f < m.GetFieldNum(); f++) {
			if (m.GetFieldNo(f) == id) {
				return true;
			}
		}
		return false;
	}

	/** The numbers of a comma list; "" gives none. */
	private static long[] numbers(String s) {
		// An empty string yields one empty item that the loop skips, so the result is empty; "1,
		// ,3" gives {1, 3}.
		String[] items = s.split(",");
		long[] ret = new long[items.length];
		int n = 0;
		for (String item : items) {
			item = item.trim();
			if (item.length() > 0) {
				ret[n++] = toLong(item);
			}
		}
		return Arrays.copyOf(ret, n);
	}

	private static void fill(int[] dst, String s) {
		long[] v = numbers(s);
		// Example: "10,20" into a five-slot array gives 10, 20, 0, 0, 0.
		for (int i = 0; i < dst.length; i++) {
			dst[i] = i < v.length ? (int) v[i] : 0;
		}
	}

	private static void fill(long[] dst, String s) {
		long[] v = numbers(s);
		for (int i = 0; i < dst.length; i++) {
			dst[i] = i < v.length ? v[i] : 0;
		}
	}

	private static long toLong(String s) {
		try {
			// A value that is not a number reads as 0 rather than throwing.
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int toInt(String s) {
		// Keeps only the low 32 bits of the parsed long.
		return (int) toLong(s);
	}

	// ================================================================== news, radar, broker seats

	public static void AnalyBrokerCompany(byte[] data, int size, tagBrokerCompany obj) {
		MDBF m = new MDBF();
		// Only the first record is read; obj is unchanged when the reply is empty or can not be
		// parsed.
		if (m.SetPackage(data, 0, size) <= 0 || m.GetRecNum() == 0) {
			return;
		}
		m.Goto(0);
		obj.code = m.GetFieldValueString(26);
		obj.start = m.GetFieldValueINT(27);
		obj.end = m.GetFieldValueINT(28);
		obj.name_short = m.GetFieldValueString(29);
		obj.name = m.GetFieldValueString(30);
	}

	public static void AnalyRadarList(byte[] data, int size, ArrayList<PublicData.RADARINFO> list) {
		radars(data, size, list);
	}

	public static void AnalyRadarMulList(byte[] data, int size, ArrayList<PublicData.RADARINFO> list) {
		radars(data, size, list);
	}

	private static void radars(byte[] data, int size, ArrayList<PublicData.RADARINFO> list) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0) {
			return;
		}
		// Rows are appended without clearing the list, so the one-table frames of a 96 reply add
		// up.
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			PublicData.RADARINFO r = new PublicData.RADARINFO();
			r.node = m.GetFieldValueINT64(22);
			r.market = (byte) m.GetFieldValueINT(26);
			r.flagid = m.GetFieldValueINT(30);
			r.date = m.GetFieldValueINT(31);
			r.time = m.GetFieldValueINT(32);
			r.title = m.GetFieldValueString(33);
			list.add(r);
		}
	}

	public static void AnalyRadarContent(byte[] data, int size, PublicData.RADARCONTENT content) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0 || m.GetRecNum() == 0) {
			return;
		}
		m.Goto(0);
		content.date = m.GetFieldValueINT(31);
		content.time = m.GetFieldValueINT(32);
		content.content = m.GetFieldValueString(34);
	}

	public static void AnalyNewsTypeList(byte[] data, int size, ArrayList<PublicData.NEWSTYPEINFO> list) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0) {
			return;
		}
		// Appends to the list as given; the caller decides whether it starts empty.
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			PublicData.NEWSTYPEINFO t = new PublicData.NEWSTYPEINFO();
			t.id = m.GetFieldValueINT(32);
			t.attr = m.GetFieldValueINT(33);
			t.name = m.GetFieldValueString(34);
			t.addition = m.GetFieldValueString(35);
			list.add(t);
		}
	}

	public static void AnalyNewsTitleList(byte[] data, int size, ArrayList<PublicData.NEWTITLE> list) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0) {
			return;
		}
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			PublicData.NEWTITLE t = new PublicData.NEWTITLE();
			t.date = m.GetFieldValueINT(40);
			t.time = m.GetFieldValueINT(41);
			t.title = m.GetFieldValueString(42);
			t.addition = m.GetFieldValueString(43);
			t.content = m.GetFieldValueString(44);
			list.add(t);
		}
	}

	public static void AnalyNewsContent(byte[] data, int size, PublicData.NEWSCONTENT content) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0 || m.GetRecNum() == 0) {
			return;
		}
		m.Goto(0);
		content.date = m.GetFieldValueINT(40);
		content.time = m.GetFieldValueINT(41);
		content.title = m.GetFieldValueString(42);
		content.content = m.GetFieldValueString(44);
	}

	public static void AnalyNewsMulList(byte[] data, int size, ArrayList<PublicData.NEWSMULINFO> list) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0) {
			return;
		}
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			PublicData.NEWSMULINFO t = new PublicData.NEWSMULINFO();
			t.id = m.GetFieldValueINT(32);
			t.date = m.GetFieldValueINT(40);
			t.time = m.GetFieldValueINT(41);
			t.addition = m.GetFieldValueString(43);
			t.title = m.GetFieldValueString(42);
			t.content = m.GetFieldValueString(44);
			list.add(t);
		}
	}

	// ================================================================== broker service lists (144/40-42)

	public static void Analy_Service_ListQS(MDBF m, ArrayList<tagQSYYBData> list) {
		// The broker (QS) and branch (YYB) lists differ only in their code field: 22 here and 25
		// in Analy_Service_ListYYB.
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			list.add(new tagQSYYBData(m.GetFieldValueString(23), m.GetFieldValueString(24), m.GetFieldValueINT(22)));
		}
	}

	public static void Analy_Service_ListYYB(MDBF m, ArrayList<tagQSYYBData> list) {
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			list.add(new tagQSYYBData(m.GetFieldValueString(23), m.GetFieldValueString(24), m.GetFieldValueINT(25)));
		}
	}

	public static tagYYBInfo Analy_Service_InfoYYB(MDBF m) {
		m.GotoFirst();
		return new tagYYBInfo(m.GetFieldValueString(26), m.GetFieldValueString(27), m.GetFieldValueINT(28),
				m.GetFieldValueString(29), m.GetFieldValueString(30));
	}

	// ================================================================== price alarms (150)

	public static void Analy_PriceAlarm_2(MDBF m, ArrayList<tag_PriceAlarm_2> list) {
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			list.add(new tag_PriceAlarm_2(m.GetFieldValueString(8), m.GetFieldValueString(9), m.GetFieldValueINT(18)));
		}
	}

	public static void Analy_PriceAlarm_3(MDBF m, tag_PriceAlarm_3 obj) {
		// An empty reply leaves obj as it was.
		if (m.GetRecNum() == 0) {
			return;
		}
		m.GotoFirst();
		obj.code = m.GetFieldValueString(8);
		obj.name = m.GetFieldValueString(9);
		obj.market = m.GetFieldValueINT(18);
		obj.flag_hjjttx = m.GetFieldValueINT(10);
		obj.flag_hjjtcs = m.GetFieldValueINT(11);
		obj.price_up = m.GetFieldValueINT(12);
		obj.price_down = m.GetFieldValueINT(13);
		obj.price_zdf = m.GetFieldValueINT(14);
	}

	public static void Analy_PriceAlarm_6(MDBF m, ArrayList<tag_PriceAlarm_6> list) {
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			list.add(new tag_PriceAlarm_6(m.GetFieldValueINT(81), m.GetFieldValueINT(45), m.GetFieldValueString(25),
					m.GetFieldValueString(8), m.GetFieldValueString(9), m.GetFieldValueINT(18),
					m.GetFieldValueINT(19), m.GetFieldValueString(88), m.GetFieldValueString(89)));
		}
	}

	public static void Analy_PriceAlarm_8(MDBF m, tag_PriceAlarm_8 obj) {
		if (m.GetRecNum() == 0) {
			return;
		}
		m.GotoFirst();
		obj.rights = m.GetFieldValueINT(16);
		obj.broker_name = m.GetFieldValueString(17);
	}

	// ================================================================== mail (144/100-109)

	/** Queues the titles newer than curMailId; their bodies are then asked for one by one. */
	public static void AnalyMailTitleList(byte[] data, int size, long curMailId, Context context) {
		MDBF m = new MDBF();
		if (m.SetPackage(data, 0, size) <= 0) {
			return;
		}
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			PublicData.MAILTITLE t = new PublicData.MAILTITLE();
			t.mailID = m.GetFieldValueINT64(20);
			t.sourceID = m.GetFieldValueINT64(21);
			t.lb = m.GetFieldValueINT(22);
			t.sender = m.GetFieldValueString(24);
			// Only mail ids above curMailId are queued, so titles already known are skipped.
			if (t.mailID > curMailId) {
				MailCommonData.add(t);
			}
		}
	}

	/** Stores the mail(s) of a whole 144/101 reply for user. */
	public static void AnalyMail(byte[] data, Context context, String user) {
		MDBF m = new MDBF();
		// Parses all of data, so data must hold exactly the joined reply with nothing after it.
		if (m.SetPackage(data, 0, data.length) <= 0) {
			return;
		}
		MailDBUtils db = MailDBUtils.getInstance(context);
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			PublicData.MAILCONTENT mail = new PublicData.MAILCONTENT();
			mail.mailID = m.GetFieldValueINT64(20);
			mail.sourceID = m.GetFieldValueINT64(21);
			mail.userID = user;
			mail.sender = m.GetFieldValueString(24);
			mail.receiver = m.GetFieldValueString(23);
			mail.receiver_withGroupID = m.GetFieldValueString(28);
			mail.time = m.GetFieldValueString(27);
			mail.title = m.GetFieldValueString(25);
			mail.content = m.GetFieldValueString(26);
			mail.typeid = m.GetFieldValueINT(50);
			mail.sourceinfo = m.GetFieldValueString(51);
			mail.goldcode = m.GetFieldValueString(54);
			mail.producttype = m.GetFieldValueString(55);
			mail.ext1 = m.GetFieldValueString(56);
			mail.taskID = m.GetFieldValueString(57);
			mail.taskstatus = m.GetFieldValueINT(59);
			db.addMail(mail);
		}
	}

	public static void AnalyBrokerList(MDBF m, ArrayList<PublicData.BROKER> list) {
		// The list is rebuilt from scratch for each reply.
		list.clear();
		for (int i = 0; i < m.GetRecNum(); i++) {
			m.Goto(i);
			PublicData.BROKER b = new PublicData.BROKER();
			b.brokerID = m.GetFieldValueString(31);
			b.brokerName = m.GetFieldValueString(32);
			b.gender = m.GetFieldValueString(33);
			b.mobilePhoneNum = m.GetFieldValueString(34);
			b.phoneNum = m.GetFieldValueString(35);
			b.QQNum = m.GetFieldValueString(36);
			b.MSNNum = m.GetFieldValueString(37);
			b.qxID = m.GetFieldValueString(38);
			b.occupation = m.GetFieldValueString(39);
			b.qxAddress = m.GetFieldValueString(40);
			// These flags count as true only when the value is exactly 1.
			b.isGroup = m.GetFieldValueINT(41) == 1;
			b.isOnline = m.GetFieldValueINT(42) == 1;
			b.type = m.GetFieldValueINT(43);
			b.firstAlphabet = m.GetFieldValueString(45);
			b.ifReceive = m.GetFieldValueINT(46) == 1;
			list.add(b);
		}
	}
}
