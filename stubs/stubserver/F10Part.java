package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import obnonia.qlmobile.tools.STD;

/**
 * Stand-in for the broker's F10 web server (company data pages), which the stock detail's F10
 * page opens in a WebView at http://&lt;F10 address&gt;/hpf10/f10.aspx?key=&lt;code&gt;,&lt;sh|sz|hk&gt;.
 * It listens on the [stub] f10 address (the certify part gives it as address type 3) and answers
 * with a plain page from stubs/data/f10.txt; a security it doesn't hold gets 404.
 */
public class F10Part {
	private final HttpServer mHttp;
	/** "code,sh" -> rows of the page */
	private final HashMap<String, String[]> mPages = new HashMap<String, String[]>();

	F10Part(BrokerServer server) throws IOException {
		for (String[] f : BrokerServer.readData("f10.txt")) {
			mPages.put(f[0], f);
		}
		String addr = server.addr("f10");
		mHttp = HttpServer.create(new InetSocketAddress(STD.GetValue(addr, 1, ':'), STD.GetValueInt(addr, 2, ':')), 0);
		mHttp.createContext("/hpf10/f10.aspx", this::page);
		mHttp.start();
	}

	private void page(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String[] f = mPages.get(query == null ? "" : query.replaceFirst("^key=", ""));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		if (f != null) {
			html.append("<h3>").append(f[1]).append("</h3>");
			for (int i = 2; i < f.length; i++) {
				html.append("<p>").append(f[i]).append("</p>");
			}
		}
		byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(f != null ? 200 : 404, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	void stop() {
		mHttp.stop(0);
	}
}
