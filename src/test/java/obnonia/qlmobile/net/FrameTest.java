package obnonia.qlmobile.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagLocalTrendData;

import org.junit.Test;

/** Frames of CMobileProt, the sorted-list request (145/17) with its reply, and a trend split over frames. */
public class FrameTest {

	@Test
	public void encryptedFrameIsAcceptedWholeOnly() {
		byte[] buf = new byte[256];
		byte[] payload = "payload of one frame".getBytes();
		System.arraycopy(payload, 0, buf, 16, payload.length);
		int len = CMobileProt.MakeEncryptPackage(144, 7, 12, 321, 99, buf, 0, 16 + payload.length, 1);

		MC_FrameHead head = new MC_FrameHead();
		assertEquals(len, CMobileProt.CheckData(buf, len + 5, head));
		assertEquals(144, head.MainType);
		assertEquals(7, head.ChildType);
		assertEquals(12, head.PageID);
		assertEquals(321, head.SessionID);
		assertEquals(99, head.RequestCode);
		assertEquals(len - 16, head.PackageSize);
		assertEquals(1, head.crypt);
		assertEquals(0, head.zip);
		assertEquals(1, head.PackageNum);
		assertEquals(0, head.PackageNo);
		byte[] plain = new byte[head.PackageSize];
		int n = CDataEncrypt.Decrypt(buf, 16, head.PackageSize, plain, 0, plain.length, CDataEncrypt.HQ_DEFAULT_KEY);
		assertArrayEquals(payload, Arrays.copyOf(plain, n));

		assertEquals(0, CMobileProt.CheckData(buf, len - 1, new MC_FrameHead()));
		assertEquals(0, CMobileProt.CheckData(buf, 10, new MC_FrameHead()));
		assertEquals(16, CMobileProt.MakeEncryptPackage(0, 0, 0, 321, 0, buf, 0, 16, 0));
		assertEquals(16, CMobileProt.CheckData(buf, 16, head));
	}

	@Test
	public void sortedListRequestAndItsPage() {
		byte[] out = new byte[8000];
		byte[] fix = { 1, 12, 0, 0 };
		byte[] push = { 5, 23 };
		int len = CMobileProt.MakeRequest_17(7, 42, 18, 1, 3, 0x81, 20, 10, 2, fix, push.length, push, out, 0);
		len += CMobileProt.MakeRequest_11(7, 43, 18, "600", out, len);

		MC_FrameHead head = new MC_FrameHead();
		int first = CMobileProt.CheckData(out, len, head);
		assertTrue(first > 16 && first < len);
		assertEquals(145, head.MainType);
		assertEquals(17, head.ChildType);
		assertEquals(42, head.RequestCode);
		MDBF req = new MDBF();
		assertTrue(req.SetPackage(out, 16, head.PackageSize) > 0);
		assertEquals(3, req.GetFieldValueINT(8));
		assertEquals(0x81, req.GetFieldValueINT(9));
		assertEquals(20, req.GetFieldValueINT(10));
		assertEquals(10, req.GetFieldValueINT(6));
		assertEquals("\u0001\u000c", req.GetFieldValueString(3));
		assertEquals(len - first, CMobileProt.CheckData(Arrays.copyOfRange(out, first, len), len - first, head));
		assertEquals(11, head.ChildType);

		// The reply: head table, then rows 20 and 21 of 35.
		MDBF h = new MDBF();
		h.AddFieldINT(1, 0x81);
		h.AddFieldINT(3, 1);
		h.AddFieldINT(4, 35);
		h.AddFieldINT(5, 20);
		MDBF rows = new MDBF();
		for (int i = 0; i < 2; i++) {
			rows.NewRecord();
			rows.AddFieldString(1, "60000" + i);
			rows.AddFieldStringW(12, "股票" + i);
			rows.AddFieldINT(1000, 1);
			rows.AddFieldINT(5, 123400 + i);
			rows.AddFieldINT(23, -1500);
			rows.AddFieldString(1010, "123300,123200");
		}
		byte[] body = new byte[1000];
		int n = h.MakePackage(body, 0, body.length);
		n += rows.MakePackage(body, n, body.length - n);
		ArrayList<tagLocalStockData> list = new ArrayList<tagLocalStockData>();
		list.add(new tagLocalStockData());
		MHC_SORT_RESPONE r = CMobileProt.Analy_17(body, n, list);
		assertEquals(35, r.nTotalNum);
		assertEquals(20, r.nStartPos);
		assertEquals(2, r.nRecordNum);
		assertEquals((byte) 0x81, r.sorttype);
		assertEquals(2, list.size());
		tagLocalStockData s = list.get(1);
		assertEquals("600001", s.code);
		assertEquals("股票1", s.name);
		assertEquals(1, s.market);
		assertEquals(123401, s.now);
		assertEquals(-1500, s.zdf);
		assertArrayEquals(new int[] { 123300, 123200, 0, 0, 0 }, s.buyprice);
		assertEquals("12.34", s.getCurData(5).data);
	}

	@Test
	public void trendSplitOverTwoFrames() {
		MDBF quote = new MDBF();
		quote.AddFieldString(1, "600000");
		quote.AddFieldINT(3, 100000);
		quote.AddFieldString(1004, "570,690,780,900");
		MDBF points = new MDBF();
		for (int p = 0; p < 5; p++) {
			points.NewRecord();
			points.AddFieldINT(3, p);
			points.AddFieldINT(1, 100000 + p);
			points.AddFieldINT(9, 1000L * p);
		}
		tagLocalStockData cur = new tagLocalStockData();
		ArrayList<tagLocalTrendData> trend = new ArrayList<tagLocalTrendData>();
		trend.add(new tagLocalTrendData());
		byte[] body = new byte[1000];
		MC_FrameHead head = new MC_FrameHead();
		head.PackageNum = 2;
		for (int no = 0; no < 2; no++) {
			int n = quote.MakePackage(body, 0, body.length);
			n += points.MakePackage(no * 3, 3, body, n, body.length - n);
			head.PackageNo = no;
			CMobileProt.Analy_33(head, body, n, cur, trend);
		}
		assertEquals(100000, cur.yesterday);
		assertEquals(240, cur.getTradeMinute());
		assertEquals(5, trend.size());
		assertEquals(100004, trend.get(4).now);
		assertEquals(3000, trend.get(3).volume);
	}
}
