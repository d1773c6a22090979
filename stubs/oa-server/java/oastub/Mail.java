/*
 * Stand-in OA server (see OaServer): OA mail, from the <mail> elements of data.xml, one per mailbox
 * copy (owner = account). The mail actions carry no account, so the mailbox is that of the last
 * login (OaServer.lastAccount). The inbox (mailgetlist, newest first), one mail (mailgetinfo, which
 * marks it read), delete (maildelete), an attachment's bytes (mailgetattach) and send (mailsent, a
 * multipart form: every address of to, cc and bcc, "account@domain" joined by commas, gets a copy
 * in the mailbox of its account, with the "mobilefile" parts as attachments; the sender is its
 * "from" address). Attachment bytes are the hex text of a <mailattach>, or files/<its file attribute>.
 */
package oastub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Mail {

	static void register(OaServer s) {
		s.on("Action:mailgetlist", (sv, r) -> {
			List<Element> box = sv.all("mail", "owner", sv.lastAccount);
			Collections.reverse(box);
			int size = r.p("pagesize").isEmpty() ? 10 : Integer.parseInt(r.p("pagesize"));
			int from = (r.p("page").isEmpty() ? 0 : Integer.parseInt(r.p("page")) - 1) * size;
			int unread = 0;
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < box.size(); i++) {
				Element m = box.get(i);
				unread += "1".equals(m.getAttribute("isnew")) ? 1 : 0;
				if (i >= from && i < from + size) {
					rows.add(OaServer.obj(null, OaServer.prop("mailid", m.getAttribute("mailid"))
							+ OaServer.prop("title", m.getAttribute("title")) + OaServer.prop("senduser", m.getAttribute("senduser"))
							+ OaServer.prop("senddate", m.getAttribute("senddate"))
							+ OaServer.prop("mailsize", m.getTextContent().length() / 1024 + 1 + "KB")
							+ OaServer.prop("isnew", m.getAttribute("isnew"))));
				}
			}
			// the client never reads the last child of List: childDoc comes last
			r.xml(OaServer.ret(OaServer.obj("List", OaServer.prop("total", box.size()) + OaServer.prop("unread", unread)
					+ OaServer.list("childDoc", rows))));
		});
		s.on("Action:mailgetinfo", (sv, r) -> {
			Element m = mine(sv, r.p("mailid"));
			if (m == null) {
				r.xml(OaServer.error("邮件不存在"));
				return;
			}
			m.setAttribute("isnew", "0");
			StringBuilder atts = new StringBuilder();
			for (Element a : attachments(m)) {
				atts.append(OaServer.obj("attachment", OaServer.prop("attachname", a.getAttribute("attachname"))
						+ OaServer.prop("attachId", a.getAttribute("attachId")) + OaServer.prop("attachsize", a.getAttribute("attachsize"))
						+ OaServer.prop("contenttype", a.getAttribute("contenttype"))));
			}
			String body = m.getElementsByTagName("body").item(0).getTextContent();
			r.xml(OaServer.ret(OaServer.obj("mailinfo", OaServer.prop("senduser", m.getAttribute("senduser"))
					+ OaServer.prop("title", m.getAttribute("title")) + OaServer.prop("senddate", m.getAttribute("senddate"))
					+ OaServer.prop("touser", m.getAttribute("touser")) + OaServer.prop("ccuser", m.getAttribute("ccuser"))
					+ "<property name=\"body\"><![CDATA[" + body + "]]></property>" + atts)));
		});
		s.on("Action:maildelete", (sv, r) -> {
			Element m = mine(sv, r.p("mailid"));
			if (m != null) {
				m.getParentNode().removeChild(m);
			}
			// the client skips the last child: a dummy one goes last
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", m == null ? 1 : 0)
					+ OaServer.prop("describe", m == null ? "邮件不存在" : "删除成功") + OaServer.prop("end", ""))));
		});
		s.on("Action:mailgetattach", (sv, r) -> {
			Element m = mine(sv, r.p("mailid"));
			for (Element a : m == null ? new ArrayList<Element>() : attachments(m)) {
				if (a.getAttribute("attachId").equals(r.p("attachid"))) {
					r.bytes(a.getAttribute("contenttype"), a.getAttribute("file").isEmpty()
							? HexFormat.of().parseHex(a.getTextContent()) : sv.file("files/" + a.getAttribute("file")));
					return;
				}
			}
			r.status(404);
		});
		s.on("Action:mailsent", (sv, r) -> {
			Map<String, String> f = new LinkedHashMap<String, String>();
			List<String[]> files = new ArrayList<String[]>();
			multipart(r, f, files);
			Set<String> to = new LinkedHashSet<String>();
			for (String k : new String[] { "to", "cc", "bcc" }) {
				for (String a : f.getOrDefault(k, "").split(",")) {
					if (a.trim().length() > 0) {
						to.add(a.trim().split("@")[0]);
					}
				}
			}
			if (to.isEmpty() || sv.lastAccount.isEmpty()) {
				r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", 1) + OaServer.prop("describe", "没有收件人"))));
				return;
			}
			int next = 1;
			for (Element m : sv.all("mail")) {
				next = Math.max(next, Integer.parseInt(m.getAttribute("mailid").substring(1)) + 1);
			}
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			for (String owner : to) {
				Element m = sv.add(null, "mail", "mailid", "M" + next, "owner", owner, "title", f.getOrDefault("title", ""),
						"senduser", f.getOrDefault("from", ""), "touser", f.getOrDefault("to", ""), "ccuser",
						f.getOrDefault("cc", ""), "senddate", date, "isnew", "1");
				sv.add(m, "body").setTextContent(f.getOrDefault("body", ""));
				for (int i = 0; i < files.size(); i++) {
					sv.add(m, "mailattach", "attachId", "MA" + (i + 1), "attachname", files.get(i)[0], "contenttype",
							files.get(i)[1], "attachsize", files.get(i)[2].length() / 2 + "B").setTextContent(files.get(i)[2]);
				}
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", 0) + OaServer.prop("describe", "发送成功"))));
		});
	}

	/** The mail with that id in the mailbox of the last login. */
	private static Element mine(OaServer sv, String mailid) {
		return sv.one("mail", "mailid", mailid, "owner", sv.lastAccount);
	}

	private static List<Element> attachments(Element m) {
		List<Element> l = new ArrayList<Element>();
		NodeList nl = m.getElementsByTagName("mailattach");
		for (int i = 0; i < nl.getLength(); i++) {
			l.add((Element) nl.item(i));
		}
		return l;
	}

	/** Text parts into fields (UTF-8); file parts into files as {name, content type, hex of the bytes}. */
	private static void multipart(OaServer.Req r, Map<String, String> fields, List<String[]> files) {
		String ct = r.headers.getOrDefault("content-type", "");
		String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String head = part.substring(0, h);
			byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (file == null) {
				fields.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				int t = head.toLowerCase().indexOf("content-type:");
				String type = t < 0 ? "application/octet-stream" : head.substring(t + 13).split("\r\n")[0].trim();
				files.add(new String[] { new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), type,
						HexFormat.of().formatHex(data) });
			}
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf("; " + name + "=\"");
		return i < 0 ? null : head.substring(i + name.length() + 4, head.indexOf('"', i + name.length() + 4));
	}
}
