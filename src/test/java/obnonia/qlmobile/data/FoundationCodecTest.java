package obnonia.qlmobile.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import obnonia.qlmobile.net.MC_FrameHead;
import obnonia.qlmobile.net.MyByteBuffer;

import org.junit.Test;

/** Round trips of the wire codecs: MDBF, LineStep, MLZW8192, CDataEncrypt, MC_FrameHead. */
public class FoundationCodecTest {

	private static MDBF rows(int n) {
		MDBF m = new MDBF();
		for (int i = 0; i < n; i++) {
			m.NewRecord();
			m.AddFieldINT(1, i);
			m.AddFieldINT(2, 10000000000L + i);
			m.AddFieldString(3, "60000" + i);
			m.AddFieldStringW(4, "浦发银行" + i);
			m.AddFieldString(5, new byte[] { 9, 7, (byte) i, 0 });
		}
		return m;
	}

	private static void checkRows(MDBF m, int first, int n) {
		assertEquals(n, m.GetRecNum());
		assertEquals(5, m.GetFieldNum());
		assertEquals(4, m.GetFieldNo(3));
		for (int r = 0; r < n; r++) {
			int i = first + r;
			m.Goto(r);
			assertEquals(i, m.GetFieldValueINT(1));
			assertEquals(10000000000L + i, m.GetFieldValueINT64(2));
			assertEquals("60000" + i, m.GetFieldValueString(3));
			assertEquals(600000 + i, m.GetFieldValueINT(3));
			assertEquals("浦发银行" + i, m.GetFieldValueString(4));
			assertEquals(String.valueOf(10000000000L + i), m.GetFieldValueString(2));
			assertEquals("\t\u0007" + (char) i + "\u0000", m.GetFieldValueString(5));
		}
	}

	@Test
	public void mdbfOneTableTwoTablesAndSegments() {
		byte[] buf = new byte[8000];
		// one table, read back after a 16-byte head gap
		int len = rows(3).MakePackage(buf, 16, buf.length - 16);
		MDBF m = new MDBF();
		assertEquals(len, m.SetPackage(buf, 16, len));
		assertEquals(3, MyByteBuffer.getShort(buf, 17));
		checkRows(m, 0, 3);
		assertEquals("", m.GetFieldValueString(99));
		assertEquals(0, m.GetFieldValueINT(99));

		// two tables back to back: SetPackage returns the bytes of the first only
		int len2 = rows(2).MakePackage(buf, 16 + len, buf.length - 16 - len);
		assertEquals(len, m.SetPackage(buf, 16, len + len2));
		MDBF second = new MDBF();
		assertEquals(len2, second.SetPackage(buf, 16 + len, len2));
		checkRows(second, 0, 2);

		// a table of 7 sent as segments [0,4) and [4,7): each frame carries the total at offset 1
		MDBF all = rows(7);
		byte[] f1 = new byte[2000];
		byte[] f2 = new byte[2000];
		int l1 = all.MakePackage(0, 4, f1, 0, f1.length);
		int l2 = all.MakePackage(4, 3, f2, 0, f2.length);
		assertEquals(7, MyByteBuffer.getShort(f1, 1));
		assertEquals(7, MyByteBuffer.getShort(f2, 1));
		MDBF a = new MDBF();
		a.SetPackage(f1, 0, l1);
		assertEquals(4, a.GetRecNum());
		assertEquals(l2, a.AddPackage(f2, 0, l2));
		checkRows(a, 0, 7);
		// the same frames joined raw parse as one table
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		joined.write(f1, 0, l1);
		joined.write(f2, 0, l2);
		MDBF b = new MDBF();
		assertEquals(l1 + l2, b.SetPackage(joined.toByteArray(), 0, l1 + l2));
		checkRows(b, 0, 7);
		// a page of the table alone
		MDBF page = new MDBF();
		page.SetPackage(f2, 0, l2);
		checkRows(page, 4, 3);
		// too small a buffer
		assertEquals(-1, all.MakePackage(buf, 0, 20));
	}

	@Test
	public void lineStepAcrossFrames() {
		LineStep w = new LineStep();
		w.AddFieldInt(1, 1);
		w.AddFieldString(2, "13800000000");
		w.AddFieldDateTime(3, 20240131, 93005);
		w.AddFieldString(4, "600000;00001;中文\\x\nnext");
		byte[] buf = new byte[1000];
		int len = w.GetData(buf, 16, buf.length - 16);
		assertTrue(len > 0);
		LineStep r = new LineStep();
		r.Init();
		for (int p = 0; p < len; p += 7) { // frames cut every 7 bytes, also inside characters
			byte[] part = new byte[7];
			int n = Math.min(7, len - p);
			System.arraycopy(buf, 16 + p, part, 0, n);
			r.AddData(part, n);
		}
		assertEquals(1, r.GetFieldInt(1));
		assertEquals("13800000000", r.GetFieldString(2));
		assertEquals(20240131, r.GetFieldDate(3));
		assertEquals(93005, r.GetFieldTime(3));
		assertEquals("600000;00001;中文\\x\nnext", r.GetFieldString(4));
		assertEquals("", r.GetFieldString(5));
		assertEquals(-1, w.GetData(buf, 0, 10));
	}

	private static void roundTrip(byte[] in) {
		MLZW8192 lzw = new MLZW8192();
		byte[] z = new byte[in.length * 2 + 16];
		int zl = lzw.CompressBuf(in, in.length, z, z.length);
		assertTrue(zl > 0);
		byte[] padded = new byte[zl + 100]; // trailing bytes after END are ignored
		System.arraycopy(z, 0, padded, 0, zl);
		byte[] out = new byte[in.length];
		assertEquals(in.length, lzw.ExpandBuf(padded, zl, out, out.length));
		assertArrayEquals(in, out);
	}

	@Test
	public void lzwRoundTrips() {
		byte[] text = new byte[60000];
		Random rnd = new Random(3);
		for (int i = 0; i < text.length; i++) {
			text[i] = (byte) "abcdefgh".charAt(rnd.nextInt(8));
		}
		roundTrip(text); // long input, fills the dictionary several times
		byte[] rep = new byte[8000];
		byte[] z = new byte[8000];
		assertTrue(new MLZW8192().CompressBuf(rep, rep.length, z, z.length) < 500); // shrinks
		roundTrip(rep);
		byte[] noise = new byte[9000];
		new Random(7).nextBytes(noise);
		roundTrip(noise); // does not shrink
		roundTrip(new byte[] { 5 });
		byte[] small = new byte[10];
		assertEquals(-1, new MLZW8192().CompressBuf(noise, noise.length, small, small.length));
		assertTrue(new MLZW8192().ExpandBuf(noise, 20, new byte[8000], 8000) < 0);
	}

	@Test
	public void encryptDecryptAndWrongKey() {
		byte[] plain = "13800000000".getBytes();
		byte[] data = new byte[40];
		System.arraycopy(plain, 0, data, 0, plain.length);
		int size = CDataEncrypt.Encrypt(data, 0, plain.length, data, 0, 40, CDataEncrypt.HQ_DEFAULT_KEY);
		assertEquals(plain.length + 4, size);
		// the credential files decrypt the whole zero-padded 40-byte buffer
		byte[] padded = new byte[40];
		System.arraycopy(data, 0, padded, 0, size);
		assertEquals(36, CDataEncrypt.Decrypt(padded, 0, 40, padded, 0, 40, CDataEncrypt.HQ_DEFAULT_KEY));
		assertEquals("13800000000", new String(padded, 0, plain.length));
		// exact length, and a wrong key
		byte[] copy = data.clone();
		assertEquals(plain.length, CDataEncrypt.Decrypt(copy, 0, size, copy, 0, 40, CDataEncrypt.HQ_DEFAULT_KEY));
		assertEquals("13800000000", new String(copy, 0, plain.length));
		assertTrue(CDataEncrypt.Decrypt(data, 0, size, data, 0, 40, CDataEncrypt.DEFAULT_KEY) < 0);
		// session key from random data is the same on both sides
		byte[] rand = new byte[1025];
		CDataEncrypt.CreateRandData(rand, 1024);
		byte[] k1 = new byte[17];
		byte[] k2 = new byte[17];
		CDataEncrypt.GetKeyFromRandData(rand, 1024, k1, 16);
		CDataEncrypt.GetKeyFromRandData(rand.clone(), 1024, k2, 16);
		assertArrayEquals(k1, k2);
		assertEquals(0, k1[16]);
	}

	@Test
	public void frameHeadRoundTrip() {
		MC_FrameHead h = new MC_FrameHead();
		h.MainType = 146;
		h.ChildType = 211;
		h.PageID = 120;
		h.SessionID = 65000;
		h.RequestCode = 100000;
		h.PackageSize = 8100;
		h.PackageNum = 3;
		h.PackageNo = 2;
		h.DataFlag = 2;
		h.ErrorFlag = 1;
		h.ErrorCode = 0xff04;
		h.crypt = 1;
		h.zip = 1;
		byte[] b = new byte[20];
		h.Write(b, 2);
		MC_FrameHead r = new MC_FrameHead();
		assertEquals(16, r.Read(b, 2));
		assertEquals(146, r.MainType);
		assertEquals(211, r.ChildType);
		assertEquals(120, r.PageID);
		assertEquals(65000, r.SessionID);
		assertEquals(100000, r.RequestCode);
		assertEquals(8100, r.PackageSize);
		assertEquals(3, r.PackageNum);
		assertEquals(2, r.PackageNo);
		assertEquals(2, r.DataFlag);
		assertEquals(1, r.ErrorFlag);
		assertEquals(0xff04, r.ErrorCode);
		assertEquals(1, r.crypt);
		assertEquals(1, r.zip);
		assertEquals(-1, r.Read(b, 10));
	}
}
