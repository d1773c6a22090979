/*
 * Stand-in OA server: personal work logs, the <userlog> elements of data.xml (account = the
 * creator's login). logInfoList (getDocBody) answers, newest first and a page at a time, the logs
 * whose day (flDate "yyyy-MM-dd HH:mm") lies in the <search> block's flDate range (the block
 * follows </body>) and whose flCreator contains its flCreator text; isCanEdit is 1 on one's own
 * logs. saveLogInfo adds a log (empty id; creator, department without its "_id" suffix, and time
 * filled in here) or rewrites one's own; deleteLogInfo removes one's own.
 */
package oastub;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class UserLog {
	static final String[] FIELDS = { "flCreator", "flDepartment", "logContent", "flDate", "flPhone", "demo1" };

	static void register(OaServer s) {
		s.on("getDocBody/logInfoList", (sv, r) -> {
			String from = "", to = "\uffff", who = "";
			NodeList search = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(r.body))
					.getElementsByTagName("search");
			for (Element e : search.getLength() == 0 ? new ArrayList<Element>() : Docs.kids((Element) search.item(0), "flDate")) {
				if (e.getAttribute("compare").equals(">=")) {
					from = e.getTextContent().trim();
				} else {
					to = e.getTextContent().trim();
				}
			}
			if (search.getLength() > 0) {
				who = Docs.text((Element) search.item(0), "flCreator").trim();
			}
			List<Element> hits = new ArrayList<Element>();
			for (Element l : sv.all("userlog")) {
				String day = l.getAttribute("flDate").substring(0, 10);
				if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && l.getAttribute("flCreator").contains(who)) {
					hits.add(l);
				}
			}
			hits.sort((a, b) -> b.getAttribute("flDate").compareTo(a.getAttribute("flDate")));
			int size = Integer.parseInt(r.p("pagesize").isEmpty() ? "10" : r.p("pagesize"));
			int first = (Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page")) - 1) * size;
			List<String> rows = new ArrayList<String>();
			for (Element l : hits.subList(Math.min(first, hits.size()), Math.min(first + size, hits.size()))) {
				StringBuilder sb = new StringBuilder(OaServer.prop("id", l.getAttribute("id")));
				for (String f : FIELDS) {
					sb.append(OaServer.prop(f, l.getAttribute(f)));
				}
				sb.append(OaServer.prop("isCanEdit", l.getAttribute("account").equals(r.p("account")) ? 1 : 0));
				rows.add(OaServer.obj(null, sb.toString()));
			}
			r.xml(OaServer.ret(OaServer.obj("logInfoList", OaServer.prop("total", hits.size()) + OaServer.list("childDoc", rows))));
		});
		s.on("getDocBody/saveLogInfo", (sv, r) -> {
			Element l;
			if (r.p("id").isEmpty()) {
				int n = 0;
				for (Element o : sv.all("userlog")) {
					n = Math.max(n, Integer.parseInt(o.getAttribute("id").substring(1)));
				}
				Element user = sv.one("user", "account", r.p("account"));
				l = sv.add(null, "userlog", "id", "L" + (n + 1), "account", r.p("account"), "flCreator",
						user == null ? r.p("account") : user.getAttribute("username"), "flDepartment", r.p("flDepartment").split("_")[0],
						"flDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			} else if ((l = sv.one("userlog", "id", r.p("id"), "account", r.p("account"))) == null) {
				r.xml(OaServer.error("日志不存在或不可修改"));
				return;
			}
			l.setAttribute("flPhone", r.p("flPhone"));
			l.setAttribute("logContent", r.p("logContent"));
			l.setAttribute("demo1", r.p("demo1"));
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", 0) + OaServer.prop("describe", "保存成功"))));
		});
		s.on("getDocBody/deleteLogInfo", (sv, r) -> {
			Element l = sv.one("userlog", "id", r.p("id"), "account", r.p("account"));
			if (l == null) {
				r.xml(OaServer.error("日志不存在或不可删除"));
				return;
			}
			l.getParentNode().removeChild(l);
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", 0) + OaServer.prop("describe", "删除成功"))));
		});
	}
}
