/*
 * Stand-in for the OA server, which can't be had here. A small HTTP server that loads its
 * systems, users, documents and so on from data.xml in this folder, keeps them (changes
 * included) in memory while it runs, and answers each action the client sends in the form the
 * client parses. The app's own code never depends on it.
 */
package oastub;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OaServer {

	/** One request: its parameters (XML body leaves, query and form fields), headers and raw body. */
	public static class Req {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public String path;
		public byte[] body;
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		byte[] out = new byte[0];
		final Map<String, String> outHeaders = new LinkedHashMap<String, String>();

		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public void xml(String text) {
			out = text.getBytes(StandardCharsets.UTF_8);
		}

		public void bytes(String contentType, byte[] data) {
			type = contentType;
			out = data;
		}

		public void status(int code) {
			status = code;
		}

		public void header(String name, String value) {
			outHeaders.put(name, value);
		}
	}

	public interface Handler {
		void handle(OaServer s, Req r) throws Exception;
	}

	public static final File DIR = new File(System.getProperty("oastub.dir", "stubs/oa-server"));

	public final Document data;
	/** The account of the last login, for the mail actions that carry none. */
	public String lastAccount = "";
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();

	public OaServer() throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DIR, "data.xml"));
		Sys.register(this);
		Authorize.register(this);
		Lists.register(this);
		Docs.register(this);
		Car.register(this);
		Bulletins.register(this);
		Attachments.register(this);
		Contacts.register(this);
		Mail.register(this);
		Ordering.register(this);
		Leave.register(this);
		UserLog.register(this);
		Help.register(this);
	}

	/** Keys: a cmdcode, "cmdcode/extendsCmdCode", "Action:name" for query actions, "path:/prefix". */
	public void on(String key, Handler h) {
		handlers.put(key, h);
	}

	/** The handler registered so far under key. */
	public Handler handler(String key) {
		return handlers.get(key);
	}

	/** Listens on 127.0.0.1 at each port given (0 picks a free one); returns the first port. */
	public int listen(int... ports) throws Exception {
		for (int port : ports) {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress("127.0.0.1", port), 50);
			servers.add(ss);
			Thread t = new Thread(() -> {
				while (!ss.isClosed()) {
					try {
						Socket c = ss.accept();
						new Thread(() -> serve(c)).start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}, "oastub-" + port);
			t.setDaemon(true);
			t.start();
		}
		return servers.get(0).getLocalPort();
	}

	public void stop() {
		for (ServerSocket ss : servers) {
			try {
				ss.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int[] ports = new int[Math.max(args.length, 1)];
		for (int i = 0; i < ports.length; i++) {
			ports[i] = args.length > 0 ? Integer.parseInt(args[i]) : 8090;
		}
		new OaServer().listen(ports);
		System.out.println("OA stub server on http://127.0.0.1:" + ports[0] + "/");
		Thread.currentThread().join();
	}

	/**
	 * One HTTP/1.1 exchange per connection, then close. A plain socket server, since the client's
	 * "host/" + "/servlet/..." URLs start with "//", which the JDK's HttpServer refuses.
	 */
	private void serve(Socket c) {
		try (Socket sock = c) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			String[] line = readLine(in).split(" ");
			Req r = new Req();
			for (String h; !(h = readLine(in)).isEmpty();) {
				int i = h.indexOf(':');
				r.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
			}
			String target = line[1];
			int q = target.indexOf('?');
			r.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
			if (r.headers.containsKey("content-length")) {
				r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length")));
			} else if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
					bo.write(in.readNBytes(n));
				}
				r.body = bo.toByteArray();
			} else {
				r.body = new byte[0];
			}
			parseForm(r.params, q < 0 ? null : target.substring(q + 1));
			dispatch(r);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + r.status + (r.status < 300 ? " OK" : " Error") + "\r\n");
			head.append("Content-Type: " + r.type + "\r\nContent-Length: " + r.out.length + "\r\nConnection: close\r\n");
			for (Map.Entry<String, String> e : r.outHeaders.entrySet()) {
				head.append(e.getKey() + ": " + e.getValue() + "\r\n");
			}
			OutputStream out = sock.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.write(r.out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dispatch(Req r) throws Exception {
		String body = new String(r.body, StandardCharsets.UTF_8);
		String key = null;
		String action = r.params.get("Action");
		if (body.startsWith("<?xml")) {
			parseXml(r.params, body);
			key = r.p("cmdcode").trim();
			if (r.params.containsKey("extendsCmdCode")) {
				key += "/" + r.p("extendsCmdCode").trim();
			}
		} else {
			String ct = r.headers.get("content-type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
				parseForm(r.params, body);
			}
			if (action != null && action.length() > 0) {
				key = "Action:" + action;
			}
		}
		Handler h = key == null ? null : handlers.get(key);
		if (h == null) {
			for (Map.Entry<String, Handler> e : handlers.entrySet()) {
				if (e.getKey().startsWith("path:") && r.path.startsWith(e.getKey().substring(5))) {
					h = e.getValue();
				}
			}
		}
		if (h == null) {
			System.out.println("oastub: no handler for " + key + " " + r.path);
			r.status(404);
		} else {
			try {
				synchronized (this) {
					h.handle(this, r);
				}
			} catch (Exception e) {
				e.printStackTrace();
				r.status(500);
			}
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1 && b != '\n';) {
			if (b != '\r') {
				bo.write(b);
			}
		}
		return bo.toString(StandardCharsets.UTF_8);
	}

	static void parseForm(Map<String, String> params, String query) throws Exception {
		if (query == null) {
			return;
		}
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** Every leaf element of the request, by tag name; a literal CDATA wrapper is stripped. */
	static void parseXml(Map<String, String> params, String body) throws Exception {
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		NodeList all = d.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.getElementsByTagName("*").getLength() == 0) {
				String v = e.getTextContent();
				if (v.startsWith("<![CDATA[") && v.endsWith("]]>")) {
					v = v.substring(9, v.length() - 3);
				}
				params.put(e.getTagName(), v);
			}
		}
	}

	// ---- data ----

	/** Elements of the data file with this tag, optionally filtered by attribute name/value pairs. */
	public List<Element> all(String tag, String... attrs) {
		List<Element> list = new ArrayList<Element>();
		NodeList nl = data.getElementsByTagName(tag);
		outer: for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			for (int k = 0; k + 1 < attrs.length; k += 2) {
				if (!e.getAttribute(attrs[k]).equals(attrs[k + 1])) {
					continue outer;
				}
			}
			list.add(e);
		}
		return list;
	}

	public Element one(String tag, String... attrs) {
		List<Element> l = all(tag, attrs);
		return l.isEmpty() ? null : l.get(0);
	}

	/** A new element under the data root (or under parent), with attribute name/value pairs. */
	public Element add(Node parent, String tag, String... attrs) {
		Element e = data.createElement(tag);
		for (int k = 0; k + 1 < attrs.length; k += 2) {
			e.setAttribute(attrs[k], attrs[k + 1]);
		}
		(parent == null ? data.getDocumentElement() : parent).appendChild(e);
		return e;
	}

	public byte[] file(String name) throws Exception {
		return Files.readAllBytes(new File(DIR, name).toPath());
	}

	// ---- replies: the R-envelope, with no whitespace between elements ----

	public static String ret(String inner) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><return>" + inner + "</return>";
	}

	public static String obj(String name, String inner) {
		return (name == null ? "<object>" : "<object name=\"" + name + "\">") + inner + "</object>";
	}

	public static String prop(String name, Object value) {
		return "<property name=\"" + name + "\">" + esc(String.valueOf(value)) + "</property>";
	}

	/** One anonymous row object of all the attributes of e, as properties. */
	public static String row(Element e) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			sb.append(prop(a.getNodeName(), a.getNodeValue()));
		}
		return obj(null, sb.toString());
	}

	public static String list(String name, List<String> rows) {
		return "<property name=\"" + name + "\"><list>" + String.join("", rows) + "</list></property>";
	}

	public static String error(String describe) {
		return ret(obj("error", prop("code", 1) + prop("describe", describe)));
	}

	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
