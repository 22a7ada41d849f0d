package stubserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.tools.STD;

/**
 * Stand-in for the broker's servers (certify, quotes, price alarm, mail and push, trade) in one
 * program. It listens on the loopback ports of src/main/assets/qlmobile.cfg section [stub], one
 * thread a connection (Conn), and answers with the app's own protocol classes. Every port
 * serves every part: a request goes to the Part registered for its (MainType, ChildType).
 * The data come from the files in stubs/data/ (paths relative to the project root, the working
 * directory of tests and of the start command); the state (logins, my-stock lists) is kept in
 * memory while the server runs.
 */
public class BrokerServer {
	public static final String CFG = "src/main/assets/qlmobile.cfg";
	public static final String DATA = "stubs/data/";
	/** keys of the [stub] section, one listening port each */
	public static final String[] PORTS = { "certify", "hq", "msg", "mail", "push", "trade" };
	/** paid rights for grantRights: L2 quotes, HK real-time quotes, price alarms */
	public static final int RIGHT_L2 = 1, RIGHT_HK = 2, RIGHT_ALARM = 4;

	private final MIniFile mCfg = new MIniFile();
	private final HashMap<String, User> mUsers = new HashMap<String, User>();
	private final ArrayList<Stock> mStocks = new ArrayList<Stock>();
	private final HashMap<Integer, Part> mParts = new HashMap<Integer, Part>();
	private final ArrayList<ServerSocket> mSockets = new ArrayList<ServerSocket>();
	private final ArrayList<Conn> mConns = new ArrayList<Conn>();
	private int mSession;
	/** for the parts' periodic work (pushes); exists while the server runs */
	public Timer timer;
	private F10Part f10;
	/** the account part (tests read the SMS it sends and the notes it keeps through it) */
	public SystemPart system;
	/** the mail and push part (tests post mails and read mailboxes through it) */
	public MailPart mail;
	/** the trade core (the order parts add their requests to it; tests read its SMS and accounts) */
	public TradePart trade;

	public BrokerServer() throws IOException {
		mCfg.setData(readText(CFG));
		for (String[] f : readData("users.txt")) {
			User u = new User(f);
			mUsers.put(u.name, u);
		}
		for (String[] f : readData("stocks.txt")) {
			mStocks.add(new Stock(f));
		}
	}

	/** Opens the ports and starts answering. */
	public synchronized void start() throws IOException {
		timer = new Timer("stub-timer", true);
		new CertifyPart(this);
		new QuotePart(this);
		system = new SystemPart(this);
		new AlarmPart(this);
		mail = new MailPart(this);
		new DetailPart(this);
		trade = new TradePart(this);
		new TradeHKPart(trade);
		new TradeFundPart(trade);
		new TradeSHPart(this);
		new TradeRZRQPart(this);
		new NewsPart(this);
		f10 = new F10Part(this);
		try {
			for (String name : PORTS) {
				String addr = addr(name);
				if (addr.length() == 0) {
					continue;
				}
				final ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress(STD.GetValue(addr, 1, ':'), STD.GetValueInt(addr, 2, ':')));
				mSockets.add(ss);
				final String port = name;
				Thread t = new Thread("stub-" + name) {
					public void run() {
						accept(ss, port);
					}
				};
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	/** Closes the ports and every connection. */
	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
		}
		if (f10 != null) {
			f10.stop();
		}
		for (ServerSocket ss : mSockets) {
			try {
				ss.close();
			} catch (IOException e) {
			}
		}
		mSockets.clear();
		for (Conn c : new ArrayList<Conn>(mConns)) {
			c.close();
		}
		mParts.clear();
	}

	private void accept(ServerSocket ss, String port) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				Conn c;
				synchronized (this) {
					mSession = mSession % 65535 + 1;
					c = new Conn(this, port, s, mSession);
					mConns.add(c);
				}
				Thread t = new Thread(c, "stub-" + port + "-" + c.session);
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	synchronized void closed(Conn c) {
		mConns.remove(c);
	}

	/** Gives a test user paid rights (RIGHT_* bits); the data files grant none. For tests only. */
	public synchronized void grantRights(String user, int rights) {
		User u = mUsers.get(user);
		if (u == null) {
			throw new IllegalArgumentException("no user " + user);
		}
		u.rights = rights;
	}

	/** Adds a user (one registered with 144/1); false when the name is taken. */
	public synchronized boolean addUser(User u) {
		if (mUsers.containsKey(u.name)) {
			return false;
		}
		mUsers.put(u.name, u);
		return true;
	}

	public synchronized void addPart(int main, int child, Part p) {
		mParts.put(main << 8 | child, p);
	}

	synchronized Part part(int main, int child) {
		return mParts.get(main << 8 | child);
	}

	/** The user of users.txt, or null. */
	public synchronized User user(String name) {
		return mUsers.get(name);
	}

	/** The paid rights (RIGHT_* bits) of the user logged in on c; none for a guest. */
	public int rights(Conn c) {
		User u = c.user == null ? null : user(c.user);
		return u == null ? 0 : u.rights;
	}

	public List<Stock> stocks() {
		return mStocks;
	}

	/** The security of stocks.txt, or null. */
	public Stock stock(int market, String code) {
		for (Stock s : mStocks) {
			if (s.market == market && s.code.equals(code)) {
				return s;
			}
		}
		return null;
	}

	/** "ip:port" of a [stub] key, "" when it has none. */
	public String addr(String name) {
		return mCfg.ReadString("stub", name, "");
	}

	public static String readText(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/** The lines of stubs/data/file split at '|', without blank lines and '#' comments. */
	public static List<String[]> readData(String file) throws IOException {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String line : readText(DATA + file).split("\r?\n")) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}
}
