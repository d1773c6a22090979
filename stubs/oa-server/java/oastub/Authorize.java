/*
 * Stand-in OA server (see OaServer): out-of-office delegations. The file types offered are the
 * <authtype>s of data.xml; a delegation is an <authorization> of the registering account, with
 * status 0 (saved), 1 (published) or 2 (withdrawn; no longer listed). A user's possible deputies
 * are the other users of the same department, named "username/deptName".
 */
package oastub;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;

class Authorize {

	static final String[] FIELDS = { "outuser", "deputyuser", "memo", "startdate", "starttime", "enddate", "endtime",
			"wfname" };

	static void register(OaServer s) {
		s.on("getAuthorizationList", (sv, r) -> {
			List<Element> mine = new ArrayList<Element>();
			for (Element a : sv.all("authorization", "account", r.p("account"))) {
				if (!a.getAttribute("status").equals("2")) {
					mine.add(a);
				}
			}
			int page = Math.max(1, Lists.num(r.p("page"), 1));
			int size = Math.max(1, Lists.num(r.p("pagesize"), 10));
			List<String> rows = new ArrayList<String>();
			for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
				Element a = mine.get(i);
				rows.add(OaServer.obj(null, OaServer.prop("docid", a.getAttribute("docid"))
						+ OaServer.prop("OutUser", a.getAttribute("outuser"))
						+ OaServer.prop("Deputy", a.getAttribute("deputyuser"))
						+ OaServer.prop("StartDate", a.getAttribute("startdate") + " " + a.getAttribute("starttime"))
						+ OaServer.prop("EndDate", a.getAttribute("enddate") + " " + a.getAttribute("endtime"))
						+ OaServer.prop("Memo", a.getAttribute("memo"))
						+ OaServer.prop("DocStatus", a.getAttribute("status"))));
			}
			r.xml(OaServer.ret(OaServer.obj("succeed",
					OaServer.prop("total", mine.size()) + OaServer.list("childDoc", rows))));
		});
		s.on("authorizationInfo", (sv, r) -> {
			Element u = sv.one("user", "account", r.p("account"));
			if (u == null) {
				r.xml(OaServer.error("用户不存在"));
				return;
			}
			Element a = r.p("docid").isEmpty() ? null : sv.one("authorization", "docid", r.p("docid"));
			String types = a == null ? "" : ";" + a.getAttribute("wfname") + ";";
			List<String> wf = new ArrayList<String>();
			for (Element t : sv.all("authtype")) {
				wf.add("<object selected=\"" + types.contains(";" + t.getAttribute("name") + ";") + "\">"
						+ OaServer.prop("wfname", t.getAttribute("name")) + "</object>");
			}
			String fields = OaServer.prop("登记人", u.getAttribute("username"));
			if (a != null) {
				fields += OaServer.prop("外出事由", a.getAttribute("memo"))
						+ OaServer.prop("授权开始日期", a.getAttribute("startdate"))
						+ OaServer.prop("授权开始时间", a.getAttribute("starttime"))
						+ OaServer.prop("授权结束日期", a.getAttribute("enddate"))
						+ OaServer.prop("授权结束时间", a.getAttribute("endtime"))
						+ OaServer.prop("授权文件类型", a.getAttribute("wfname").replace(";", ","));
			}
			List<String> out = new ArrayList<String>();
			out.add(OaServer.obj(null, OaServer.prop("name", fullname(u))));
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.list("WFList", wf)
					+ OaServer.list("formFields", List.of(OaServer.obj(null, fields))) + OaServer.list("外出人", out)
					+ OaServer.prop("DocUNID", a == null ? "" : a.getAttribute("docid")))));
		});
		s.on("getDeputyUser", (sv, r) -> {
			Element u = sv.one("user", "account", r.p("account"));
			List<String> rows = new ArrayList<String>();
			for (Element d : u == null ? new ArrayList<Element>() : sv.all("user", "deptName", u.getAttribute("deptName"))) {
				if (d != u) {
					rows.add(OaServer.obj(null, OaServer.prop("name", d.getAttribute("username"))
							+ OaServer.prop("fullname", fullname(d)) + OaServer.prop("department", d.getAttribute("deptName"))
							+ OaServer.prop("level", "") + OaServer.prop("highUnit", d.getAttribute("company"))));
				}
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.list("DeputyList", rows))));
		});
		s.on("saveAuthorization", (sv, r) -> {
			Element a;
			if (r.p("docid").isEmpty()) {
				a = sv.add(null, "authorization", "docid", "AU" + (sv.all("authorization").size() + 1), "account",
						r.p("account"));
			} else {
				a = sv.one("authorization", "docid", r.p("docid"));
			}
			if (a == null) {
				r.xml(OaServer.error("授权单不存在"));
				return;
			}
			if (!r.p("docstatus").equals("2")) {
				for (String f : FIELDS) {
					a.setAttribute(f, r.p(f));
				}
			}
			a.setAttribute("status", r.p("docstatus"));
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", 0))));
		});
	}

	static String fullname(Element u) {
		return u.getAttribute("username") + "/" + u.getAttribute("deptName");
	}
}
