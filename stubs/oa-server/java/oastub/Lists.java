/*
 * Stand-in OA server: the work lists (to do, to read, done, read, followed, my documents). Each
 * list is computed from the documents of data.xml that have an <in list=".." account=".."/> for the
 * requesting account, in file order, one page of `pagesize` rows per `page` (1-based), with the
 * total count the client shows and pages by.
 */
package oastub;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;

class Lists {
	/** cmdcode → list name of the <in> elements. */
	static final String[][] LISTS = { { "workList", "todo" }, { "readWorkList", "toread" },
			{ "workedList", "done" }, { "readWorkedList", "read" }, { "getKeepConcernList", "care" },
			{ "getMydocList", "mine" } };

	static void register(OaServer s) {
		for (String[] l : LISTS) {
			s.on(l[0], (sv, r) -> {
				List<Element> docs = new ArrayList<Element>();
				for (Element in : sv.all("in", "list", l[1], "account", r.p("account"))) {
					docs.add((Element) in.getParentNode());
				}
				page(r, docs);
			});
		}
	}

	/** Answers the requested page of the elements, each as a row, with their total count. */
	static void page(OaServer.Req r, List<Element> all) {
		int page = Math.max(1, num(r.p("page"), 1));
		int size = Math.max(1, num(r.p("pagesize"), 10));
		List<String> rows = new ArrayList<String>();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			rows.add(OaServer.row(all.get(i)));
		}
		r.xml(OaServer.ret(OaServer.obj("succeed",
				OaServer.prop("total", all.size()) + OaServer.list("childDoc", rows))));
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
