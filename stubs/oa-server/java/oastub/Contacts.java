/*
 * Stand-in OA server (see OaServer): the company directory. getOrgPersonList answers with the whole
 * organisation tree from the <org> elements of data.xml in one reply (the client caches it and
 * navigates it by parentid): departments as type 1 (the root's parentid is -1), people as type 2;
 * a <member> is a <user> by account, a <person> carries its own details.
 */
package oastub;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Contacts {

	static void register(OaServer s) {
		s.on("getOrgPersonList", (sv, r) -> {
			List<String> rows = new ArrayList<String>();
			Element root = sv.one("org");
			if (root != null) {
				walk(sv, root, "-1", "", rows);
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("total", rows.size()) + OaServer.list("childDoc", rows))));
		});
	}

	/** One row for org, then rows for its people and sub-departments. */
	private static void walk(OaServer sv, Element org, String parentid, String parentName, List<String> rows) {
		String name = org.getAttribute("name");
		String fullname = parentName.isEmpty() ? name : parentName + "/" + name;
		rows.add(row(org.getAttribute("id"), parentid, "1", name, "", "", "", org.getAttribute("orderno"), fullname, name, ""));
		for (Node n = org.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			if (e.getTagName().equals("org")) {
				walk(sv, e, org.getAttribute("id"), fullname, rows);
				continue;
			}
			String id = e.getAttribute("id");
			String person = e.getAttribute("name");
			String mobile = e.getAttribute("mobilephone");
			if (e.getTagName().equals("member")) {
				Element u = sv.one("user", "account", e.getAttribute("account"));
				id = u.getAttribute("account");
				person = u.getAttribute("username");
				mobile = u.getAttribute("telphone");
			}
			rows.add(row(id, org.getAttribute("id"), "2", person, mobile, e.getAttribute("phone"), e.getAttribute("email"),
					e.getAttribute("orderno"), fullname, name, person));
		}
	}

	private static String row(String id, String parentid, String type, String name, String mobile, String phone,
			String email, String orderno, String fullname, String department, String people) {
		return OaServer.obj(null, OaServer.prop("id", id) + OaServer.prop("parentid", parentid) + OaServer.prop("type", type)
				+ OaServer.prop("name", name) + OaServer.prop("mobilephone", mobile) + OaServer.prop("phone", phone)
				+ OaServer.prop("email", email) + OaServer.prop("orderno", orderno) + OaServer.prop("orgfullname", fullname)
				+ OaServer.prop("department", department) + OaServer.prop("people", people));
	}
}
