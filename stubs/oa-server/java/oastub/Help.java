/*
 * Stand-in OA server (see OaServer): the help documents of the login screen's help link — the list
 * (getFQAList) from the <faq> elements of data.xml, and their PDF files, fetched at "/servlet" + location
 * ("/help/name"), from the files/ folder.
 */
package oastub;

class Help {

	static void register(OaServer s) {
		s.on("getFQAList", (sv, r) -> {
			Lists.page(r, sv.all("faq"));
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
