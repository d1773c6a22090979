/*
 * Stand-in OA server (see OaServer): the help documents of the login screen's help link — the list
 * (getFQAList) from the <faq> elements of data.xml, and their PDF files, fetched at "/servlet" + location
 * ("/help/name"), from the files/ folder.
 */
package oastub;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;

class Help {

	static void register(OaServer s) {
		s.on("getFQAList", (sv, r) -> {
			List<Element> all = sv.all("faq");
			int size = Integer.parseInt(r.p("pagesize").isEmpty() ? "10" : r.p("pagesize"));
			int from = (Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page")) - 1) * size;
			List<String> rows = new ArrayList<String>();
			for (int i = from; i < all.size() && i < from + size; i++) {
				rows.add(OaServer.row(all.get(i)));
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("total", all.size()) + OaServer.list("childDoc", rows))));
		});
		s.on("path:/servlet/help/", (sv, r) -> {
			String name = r.path.substring("/servlet/help/".length());
			if (name.contains("/") || name.startsWith(".")) {
				r.status(404);
				return;
			}
			r.bytes("application/pdf", sv.file("files/" + name));
		});
	}
}
