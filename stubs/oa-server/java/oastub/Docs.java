/*
 * Stand-in OA server (see OaServer): one workflow document of data.xml (<doc>) as the detail screen
 * reads it — its fields, body, opinions, flow log and attachments (getDocInfo; docInfo also marks a
 * to-read copy read), the body (getDocBody), history opinions (getIdea), common opinions
 * (getCommonidea), flow log (getWflogs), the next routes/steps/handlers (getFlow, JSON) — and
 * submitWork, which moves the sender's to-do to done, gives each chosen handler a to-do (or to-read
 * for a non-ToDo step) and records the opinion and a flow-log entry. A document's children:
 * <docfield name="label">value</docfield>, <body>html</body>, <opinion group taster date>text</opinion>,
 * <flowlog node user start end status idea/>, <attach Id name size updateTime/>, and its routes
 * <route name mustNextTN><step name type todoMode oneByOne timeLimit tmLmtCanEdit><handler account/>
 * <dept name>…</dept></step></route>; a document without routes uses the <workflow> element's.
 * A holder's <in list="todo" node ideatype canEdit/> carries the opinion rule of the step it is at
 * (ideatype 0: no opinion needed; default 1, canEdit 0); submitWork copies it from the step.
 */
package oastub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Docs {

	static void register(OaServer s) {
		s.on("getDocInfo", (sv, r) -> info(sv, r, false));
		s.on("docInfo", (sv, r) -> info(sv, r, true));
		s.on("getDocBody", (sv, r) -> {
			Element doc = sv.one("doc", "docid", r.p("docid"));
			List<Element> body = doc == null ? new ArrayList<Element>() : kids(doc, "body");
			r.xml(OaServer.ret(OaServer.obj("succeed", body.isEmpty() ? ""
					: "<property name=\"content\"><![CDATA[" + body.get(0).getTextContent() + "]]></property>")));
		});
		s.on("getIdea", (sv, r) -> {
			Element doc = sv.one("doc", "docid", r.p("docid"));
			Map<String, StringBuilder> groups = new LinkedHashMap<String, StringBuilder>();
			for (Element o : doc == null ? new ArrayList<Element>() : kids(doc, "opinion")) {
				if (!groups.containsKey(o.getAttribute("group"))) {
					groups.put(o.getAttribute("group"), new StringBuilder());
				}
				groups.get(o.getAttribute("group")).append(OaServer.obj(null, OaServer.prop("opinion", o.getTextContent())
						+ OaServer.prop("taster", o.getAttribute("taster")) + OaServer.prop("date", o.getAttribute("date"))));
			}
			List<String> rows = new ArrayList<String>();
			for (Map.Entry<String, StringBuilder> g : groups.entrySet()) {
				rows.add(OaServer.obj(null, OaServer.prop("name", g.getKey())
						+ OaServer.list("ideaitems", java.util.Collections.singletonList(g.getValue().toString()))));
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.list("idealist", rows))));
		});
		s.on("getCommonidea", (sv, r) -> {
			StringBuilder sb = new StringBuilder();
			for (Element c : sv.all("commonidea")) {
				sb.append(OaServer.prop("opinion", c.getTextContent()));
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", sb.toString())));
		});
		s.on("getWflogs", (sv, r) -> {
			Element doc = sv.one("doc", "docid", r.p("docid"));
			List<String> rows = new ArrayList<String>();
			for (Element l : doc == null ? new ArrayList<Element>() : kids(doc, "flowlog")) {
				rows.add(OaServer.obj(null, OaServer.prop("TNName", l.getAttribute("node"))
						+ OaServer.prop("TNUser", l.getAttribute("user")) + OaServer.prop("StartDate", l.getAttribute("start"))
						+ OaServer.prop("EndDate", l.getAttribute("end")) + OaServer.prop("Status", l.getAttribute("status"))
						+ OaServer.prop("idea", l.getAttribute("idea"))));
			}
			// The client skips the first anonymous object: the wrapper.
			r.xml(OaServer.ret(OaServer.obj(null, OaServer.list("childDoc", rows))));
		});
		s.on("getFlow", (sv, r) -> {
			Element doc = sv.one("doc", "docid", r.p("docid"));
			List<String> routes = new ArrayList<String>();
			for (Element route : doc == null ? new ArrayList<Element>() : routes(sv, doc)) {
				List<String> steps = new ArrayList<String>();
				for (Element step : kids(route, "step")) {
					steps.add("{\"name\":" + js(step.getAttribute("name")) + ",\"todoMode\":" + js(step.getAttribute("todoMode"))
							+ ",\"oneByOne\":" + js(step.getAttribute("oneByOne")) + ",\"type\":" + js(step.getAttribute("type"))
							+ ",\"tmLmtCanEdit\":" + js(step.getAttribute("tmLmtCanEdit")) + ",\"timeLimit\":"
							+ js(step.getAttribute("timeLimit")) + ",\"users\":" + users(sv, step) + "}");
				}
				routes.add("{\"name\":" + js(route.getAttribute("name")) + ",\"mustNextTN\":"
						+ js(route.getAttribute("mustNextTN")) + ",\"taskNodes\":[" + String.join(",", steps) + "]}");
			}
			r.bytes("text/plain; charset=UTF-8", ("{\"routes\":[" + String.join(",", routes) + "]}").getBytes(StandardCharsets.UTF_8));
		});
		s.on("submitWork", Docs::submit);
	}

	/** getDocInfo/docInfo: the document's fields and attachments; canSubmint 1 only for its to-do holders. */
	static void info(OaServer sv, OaServer.Req r, boolean read) {
		Element doc = sv.one("doc", "docid", r.p("docid"));
		if (doc == null) {
			r.xml(OaServer.error("文件不存在"));
			return;
		}
		String account = r.p("account");
		if (read) {
			for (Element in : kids(doc, "in")) {
				if (in.getAttribute("list").equals("toread") && in.getAttribute("account").equals(account)) {
					in.setAttribute("list", "read");
				}
			}
		}
		Element step = find(doc, "todo", account);
		boolean todo = step != null;
		StringBuilder fields = new StringBuilder(OaServer.prop("标题", doc.getAttribute("title"))
				+ OaServer.prop("拟稿人", doc.getAttribute("sender")) + OaServer.prop("拟稿时间", doc.getAttribute("sendtime"))
				+ OaServer.prop("文件类型", doc.getAttribute("filetype")));
		for (Element f : kids(doc, "docfield")) {
			fields.append(OaServer.prop(f.getAttribute("name"), f.getTextContent()));
		}
		List<String> atts = new ArrayList<String>();
		for (Element a : kids(doc, "attach")) {
			atts.add(OaServer.obj(null, OaServer.prop("Id", a.getAttribute("Id")) + OaServer.prop("name", a.getAttribute("name"))
					+ OaServer.prop("location", "/" + doc.getAttribute("docid") + "/" + a.getAttribute("name"))
					+ OaServer.prop("updateTime", a.getAttribute("updateTime")) + OaServer.prop("size", a.getAttribute("size"))));
		}
		r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("canSubmint", todo ? 1 : 0)
				+ (todo ? "" : OaServer.prop("canNotInfo", "此文件不在您的待办中，只能查看"))
				+ OaServer.prop("ideatype", or(step, "ideatype", "1")) + OaServer.prop("canEdit", or(step, "canEdit", "0"))
				+ OaServer.prop("havedoc", kids(doc, "body").isEmpty() ? 0 : 1)
				+ OaServer.obj("field", fields.toString()) + OaServer.list("attachments", atts))));
	}

	/** submitWork: the request is read from its own body, since people/account repeats the account tag. */
	static void submit(OaServer sv, OaServer.Req r) throws Exception {
		Element body = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(r.body)).getDocumentElement().getElementsByTagName("body").item(0);
		String account = text(body, "account");
		Element doc = sv.one("doc", "docid", text(body, "docid"));
		Element todo = doc == null ? null : find(doc, "todo", account);
		if (todo == null) {
			r.xml(OaServer.error("此文件已办理或不在您的待办中"));
			return;
		}
		Element route = null;
		for (Element rt : routes(sv, doc)) {
			if (rt.getAttribute("name").equals(text(body, "selectpath"))) {
				route = rt;
			}
		}
		if (route == null) {
			r.xml(OaServer.error("您选择的路径不存在"));
			return;
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		String node = todo.getAttribute("node").isEmpty() ? "办理" : todo.getAttribute("node");
		String start = todo.getAttribute("start").isEmpty() ? doc.getAttribute("sendtime") : todo.getAttribute("start");
		if (find(doc, "done", account) == null) {
			todo.setAttribute("list", "done");
		} else {
			doc.removeChild(todo);
		}
		for (Element n : kids(body, "nodelist").isEmpty() ? new ArrayList<Element>() : kids(kids(body, "nodelist").get(0), "node")) {
			String name = text(n, "name");
			String list = "todo";
			Element at = null;
			for (Element step : kids(route, "step")) {
				if (step.getAttribute("name").equals(name)) {
					at = step;
					list = step.getAttribute("type").equals("ToDo") ? list : "toread";
				}
			}
			for (Element p : kids(kids(n, "peoplelist").get(0), "people")) {
				String to = text(p, "account");
				to = to.substring(to.lastIndexOf('/') + 1);
				if (find(doc, list, to) == null) {
					sv.add(doc, "in", "list", list, "account", to, "node", name, "start", now, "timelimit", text(n, "timelimit"),
							"ideatype", or(at, "ideatype", "1"), "canEdit", or(at, "canEdit", "0"));
				}
			}
		}
		String idea = text(body, "idea");
		String user = name(sv, account);
		if (!idea.isEmpty()) {
			sv.add(doc, "opinion", "group", node + "意见", "taster", user, "date", now).setTextContent(idea);
		}
		sv.add(doc, "flowlog", "node", node, "user", user, "start", start, "end", now, "status", "0", "idea", idea);
		r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", 0) + OaServer.prop("describe", "操作成功"))));
	}

	/** The step's handlers as getFlow users: {type user, name, value "name/account"} and org trees. */
	static String users(OaServer sv, Element parent) {
		List<String> users = new ArrayList<String>();
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && ((Element) c).getTagName().equals("handler")) {
				String account = ((Element) c).getAttribute("account");
				users.add("{\"type\":\"user\",\"name\":" + js(name(sv, account)) + ",\"value\":" + js(name(sv, account) + "/" + account) + "}");
			} else if (c instanceof Element && ((Element) c).getTagName().equals("dept")) {
				users.add("{\"type\":\"org\",\"value\":" + js(((Element) c).getAttribute("name")) + ",\"childs\":" + users(sv, (Element) c) + "}");
			}
		}
		return "[" + String.join(",", users) + "]";
	}

	static List<Element> routes(OaServer sv, Element doc) {
		List<Element> own = kids(doc, "route");
		return own.isEmpty() && sv.one("workflow") != null ? kids(sv.one("workflow"), "route") : own;
	}

	/** The opinion rule (ideatype, canEdit) of a to-do: from its own <in>, which takes it from its step. */
	static String or(Element e, String name, String dflt) {
		return e == null || e.getAttribute(name).isEmpty() ? dflt : e.getAttribute(name);
	}

	static Element find(Element doc, String list, String account) {
		for (Element in : kids(doc, "in")) {
			if (in.getAttribute("list").equals(list) && in.getAttribute("account").equals(account)) {
				return in;
			}
		}
		return null;
	}

	static String name(OaServer sv, String account) {
		Element u = sv.one("user", "account", account);
		return u == null ? account : u.getAttribute("username");
	}

	/** The direct child elements of e with this tag. */
	static List<Element> kids(Element e, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && ((Element) c).getTagName().equals(tag)) {
				list.add((Element) c);
			}
		}
		return list;
	}

	static String text(Element e, String tag) {
		List<Element> l = kids(e, tag);
		return l.isEmpty() ? "" : l.get(0).getTextContent();
	}

	static String js(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
