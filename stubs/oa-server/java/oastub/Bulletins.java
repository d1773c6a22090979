/*
 * Stand-in OA server (see OaServer): bulletins (公告通知) from the <bulletin> elements of data.xml —
 * the list (getbulletinList), one bulletin's title, author, date and attachments (GetBulletinDocInfo)
 * and its HTML body (getDocBody, which the document body request shares: other docids go to the
 * getDocBody handler registered before this one).
 */
package oastub;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Bulletins {

	static void register(OaServer s) throws Exception {
		s.on("getbulletinList", (sv, r) -> {
			Lists.page(r, sv.all("bulletin"));
		});
		s.on("GetBulletinDocInfo", (sv, r) -> {
			Element b = sv.one("bulletin", "docid", r.p("docid"));
			if (b == null) {
				r.xml(OaServer.error("公告不存在"));
				return;
			}
			List<String> atts = new ArrayList<String>();
			NodeList nl = b.getElementsByTagName("attachment");
			for (int i = 0; i < nl.getLength(); i++) {
				atts.add(OaServer.row((Element) nl.item(i)));
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("title", b.getAttribute("title"))
					+ OaServer.prop("sender", b.getAttribute("sender")) + OaServer.prop("sendtime", b.getAttribute("sendtime"))
					+ OaServer.list("attachments", atts))));
		});
		OaServer.Handler other = s.handler("getDocBody");
		s.on("getDocBody", (sv, r) -> {
			Element b = sv.one("bulletin", "docid", r.p("docid"));
			if (b == null && other != null) {
				other.handle(sv, r);
			} else if (b == null) {
				r.xml(OaServer.error("公告不存在"));
			} else {
				String body = b.getElementsByTagName("body").item(0).getTextContent();
				r.xml(OaServer.ret(OaServer.obj("succeed", "<property name=\"content\"><![CDATA[" + body + "]]></property>")));
			}
		});
	}
}
