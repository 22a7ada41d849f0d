package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.CMobileProt;
import obnonia.qlmobile.net.MC_FrameHead;
import obnonia.qlmobile.tools.STD;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in certify server, asked by a raw client built from the app's protocol classes. */
public class BrokerServerTest {
	private static BrokerServer server;

	@BeforeClass
	public static void start() throws IOException {
		server = new BrokerServer();
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static MDBF login(String user, String password) {
		MDBF q = new MDBF();
		q.AddFieldString(20, "1.0.0");
		q.AddFieldString(33, user);
		q.AddFieldString(23, password);
		return q;
	}

	/** Sends one encrypted request; returns the reply head, its decrypted payload in body. */
	private static MC_FrameHead ask(Socket s, int main, int child, MDBF q, byte[] body) throws IOException {
		byte[] buf = new byte[8192];
		int len = q.MakePackage(buf, 16, buf.length - 16);
		s.getOutputStream().write(buf, 0, CMobileProt.MakeEncryptPackage(main, child, 0, 0, 7, buf, 0, len + 16, 1));
		MC_FrameHead h = new MC_FrameHead();
		InputStream in = s.getInputStream();
		int n = 0;
		while (CMobileProt.CheckData(buf, n, h) == 0) {
			int r = in.read(buf, n, buf.length - n);
			assertTrue(r > 0);
			n += r;
		}
		h.PackageSize = CDataEncrypt.Decrypt(buf, 16, h.PackageSize, body, 0, body.length, CDataEncrypt.HQ_DEFAULT_KEY);
		return h;
	}

	@Test
	public void certifyGivesAddressesAndPassportOrAnError() throws IOException {
		String cert = server.addr("certify");
		byte[] body = new byte[8192];
		try (Socket s = new Socket(STD.GetValue(cert, 1, ':'), STD.GetValueInt(cert, 2, ':'))) {
			MC_FrameHead h = ask(s, 144, 6, login("13800000001", "123456"), body);
			assertEquals(6, h.ChildType);
			assertEquals(7, h.RequestCode);
			assertEquals(0, h.ErrorFlag);
			assertTrue(h.SessionID > 0);
			MDBF m = new MDBF();
			m.SetPackage(body, 0, h.PackageSize);
			assertTrue(m.GetFieldValueString(36).startsWith("type=1,addr1=" + server.addr("hq") + ";"));
			String passport = m.GetFieldValueString(71);
			assertEquals(32, passport.length());

			h = ask(s, 144, 6, login("13800000001", "654321"), body);
			assertEquals(1, h.ErrorFlag);
			assertEquals("用户名或密码错误", STD.strcpy(body, 0, h.PackageSize));

			// the passport opens the quote link; paid rights only from grantRights
			MDBF q = login("13800000001", "123456");
			q.AddFieldString(71, passport);
			h = ask(s, 144, 7, q, body);
			m.SetPackage(body, 0, h.PackageSize);
			assertEquals("l2=0,hk=1", m.GetFieldValueString(35));
			server.grantRights("13800000001", BrokerServer.RIGHT_L2 | BrokerServer.RIGHT_HK);
			h = ask(s, 144, 7, q, body);
			m.SetPackage(body, 0, h.PackageSize);
			assertEquals("l2=1,hk=2", m.GetFieldValueString(35));
		}
	}
}
