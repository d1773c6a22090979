/* Stand-in OA server (see OaServer): system list, welcome images, version check, APK download, login, counts, crash log. */
package oastub;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;

class Sys {

	/** The lists each document can stand in for a user, by the count names of getdocCount. */
	static final String[][] COUNTS = { { "ToDoCount", "todo" }, { "toreadcount", "toread" },
			{ "DoneCount", "done" }, { "ToReadedCount", "read" } };

	static void register(OaServer s) {
		s.on("getSysList", (sv, r) -> {
			List<String> rows = new ArrayList<String>();
			for (Element e : sv.all("system")) {
				rows.add(OaServer.obj(null, OaServer.prop("sysid", e.getAttribute("sysid"))
						+ OaServer.prop("sysname", e.getAttribute("sysname"))
						+ OaServer.prop("syscate", e.getAttribute("syscate"))));
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", String.join("", rows))));
		});
		s.on("getImgState", (sv, r) -> {
			StringBuilder sb = new StringBuilder();
			for (Element e : sv.all("image")) {
				sb.append(OaServer.prop(e.getAttribute("type"), e.getAttribute("stamp")));
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", sb.toString())));
		});
		s.on("getImgInfo", (sv, r) -> {
			Element v = sv.one("version");
			String downtype = r.p("downtype");
			if (downtype.equals("3")) {
				r.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><return><version-name>" + v.getAttribute("name")
						+ "</version-name><text>" + OaServer.esc(v.getAttribute("text")) + "</text><url>"
						+ v.getAttribute("apk") + "</url></return>");
			} else {
				Element img = sv.one("image", "type", r.p("imgtype"));
				if (img == null) {
					r.status(404);
				} else {
					r.bytes("image/png", sv.file(img.getAttribute("file")));
				}
			}
		});
		s.on("Action:SolvimexGetAPP", (sv, r) -> {
			Element v = sv.one("version");
			if (r.p("filename").equals("/EMOA_phone" + v.getAttribute("name") + ".apk")) {
				r.bytes("application/vnd.android.package-archive", sv.file(v.getAttribute("apk")));
			} else {
				r.status(404);
			}
		});
		s.on("login", (sv, r) -> {
			Element u = sv.one("user", "account", r.p("account"));
			if (u == null || !u.getAttribute("password").equals(r.p("password"))) {
				r.xml(response("<resultcode>999</resultcode><resultmsg>用户名或密码错误</resultmsg>"));
				return;
			}
			sv.lastAccount = u.getAttribute("account");
			StringBuilder info = new StringBuilder();
			for (String a : new String[] { "username", "account", "company", "deptName", "deptId", "telphone", "module", "version" }) {
				info.append("<" + a + ">" + OaServer.esc(u.getAttribute(a)) + "</" + a + ">");
			}
			r.xml(response("<resultcode>0</resultcode><resultmsg>ok</resultmsg><token>T" + u.getAttribute("account")
					+ "</token><userinfo>" + info + "</userinfo>"));
		});
		s.on("getdocCount", (sv, r) -> {
			StringBuilder sb = new StringBuilder();
			for (String[] c : COUNTS) {
				sb.append(OaServer.prop(c[0], sv.all("in", "list", c[1], "account", r.p("account")).size()));
			}
			r.xml(OaServer.ret(OaServer.obj("docCount", sb.toString())));
		});
		s.on("uploadlog", (sv, r) -> {
			sv.add(null, "log", "account", r.p("account"), "netmode", r.p("netmode")).setTextContent(r.p("errormessage"));
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", 0))));
		});
	}

	static String response(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><body>" + body + "</body></response>";
	}
}
