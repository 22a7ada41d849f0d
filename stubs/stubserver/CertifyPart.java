package stubserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.MC_FrameHead;

/**
 * Stand-in for the broker's certify server: 144/5 and 144/6 check the user against
 * stubs/data/users.txt (an empty user is a guest, 游客) and give a passport and the address
 * list of the other stand-in ports; 144/7 logs in on the quote link with that passport; 144/13
 * logs out (the user's passports end).
 */
public class CertifyPart implements Part {
	private static final SecureRandom RANDOM = new SecureRandom();

	private final BrokerServer mServer;
	private final String mNotice;
	/** passport -> user */
	private final HashMap<String, String> mPassports = new HashMap<String, String>();

	public CertifyPart(BrokerServer server) throws IOException {
		mServer = server;
		StringBuilder sb = new StringBuilder();
		for (String line : BrokerServer.readText(BrokerServer.DATA + "notice.txt").split("\r?\n")) {
			if (!line.startsWith("#")) {
				sb.append(line).append('\n');
			}
		}
		mNotice = sb.toString().trim();
		for (int child : new int[] { 5, 6, 7, 13 }) {
			server.addPart(144, child, this);
		}
	}

	public void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		MDBF q = new MDBF();
		q.SetPackage(d, 0, n);
		String name = q.GetFieldValueString(33);
		User u = mServer.user(name);
		MDBF m = new MDBF();
		switch (h.ChildType) {
		case 5:
		case 6:
			if (name.length() > 0 && (u == null || !u.password.equals(q.GetFieldValueString(23)))) {
				c.error(h, 0, "用户名或密码错误");
				return;
			}
			m.AddFieldString(20, q.GetFieldValueString(20));
			m.AddFieldString(46, "");
			m.AddFieldString(28, "");
			m.AddFieldString(36, addressList());
			m.AddFieldString(71, passport(name));
			break;
		case 7:
			synchronized (this) {
				if (!name.equals(mPassports.get(q.GetFieldValueString(71)))) {
					c.error(h, 0xff02, "登录已失效，请重新登录");
					return;
				}
			}
			c.user = name;
			int rights = u == null ? 0 : u.rights;
			m.AddFieldString(20, q.GetFieldValueString(20));
			m.AddFieldString(46, "");
			m.AddFieldString(28, "");
			m.AddFieldString(35, "l2=" + ((rights & BrokerServer.RIGHT_L2) != 0 ? 1 : 0)
					+ ",hk=" + ((rights & BrokerServer.RIGHT_HK) != 0 ? 2 : 1));
			m.AddFieldINT(58, u == null ? 0 : u.qsdm);
			m.AddFieldINT(70, u == null ? 0 : u.type);
			m.AddFieldStringW(38, mNotice);
			String token = q.GetFieldValueString(67);
			m.AddFieldString(67, token.length() > 0 ? token : random());
			m.AddFieldINT(52, System.currentTimeMillis());
			break;
		default: // 13, logout
			synchronized (this) {
				Iterator<Map.Entry<String, String>> it = mPassports.entrySet().iterator();
				while (it.hasNext()) {
					if (it.next().getValue().equals(name)) {
						it.remove();
					}
				}
			}
			m.AddFieldString(33, name);
			m.AddFieldStringW(38, "已退出登录");
			break;
		}
		c.reply(h, m);
	}

	private synchronized String passport(String name) {
		String p = random();
		mPassports.put(p, name);
		return p;
	}

	/** 32 random hex digits (passports, new device tokens) */
	private static String random() {
		return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
	}

	/**
	 * The ports the client reads from field 36 (global_net_class.updateAddressWithName, which
	 * reads four ';' groups): type 1 quotes, 2 trade, 5 mail and push (one list for both),
	 * 7 price alarm and messages.
	 */
	private String addressList() {
		return "type=1,addr1=" + mServer.addr("hq")
				+ ";type=2,addr1=" + mServer.addr("trade")
				+ ";type=3,addr1=" + mServer.addr("f10")
				+ ";type=5,addr1=" + mServer.addr("mail") + ",addr2=" + mServer.addr("push")
				+ ";type=7,addr1=" + mServer.addr("msg");
	}
}
