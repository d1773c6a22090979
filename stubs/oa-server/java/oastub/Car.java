/*
 * Stand-in OA server: car-use requests. getVehicleInfo lists the <vehicle plate type> elements of
 * data.xml with their <driver name> children. saveYcApply with an empty id creates the request as
 * a workflow document (<doc filetype="用车申请">, see Docs.java) whose fields are <docfield>s under
 * the labels the request screen reads, in the creator's to-do (step "申请") and "mine" lists, with
 * the routes of the <carflow> element; with an id it rewrites the fields of that request.
 * A step marked canEdit="1" (the car pool, which fills in car and driver) passes that to its to-dos,
 * and getDocInfo (Docs.java) answers it.
 */
package oastub;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Car {
	/** Field labels of the request screen and the request parameters they come from. */
	static final String[][] FIELDS = { { "申请部门", "flDepartment" }, { "申请事由", "flSubject" }, { "抵达地点", "flDst" },
			{ "随行人数（人）", "flSum" }, { "用车开始时间", "flStartTime" }, { "用车结束时间", "flEndTime" },
			{ "预计里程（KM）", "flInstKMPre" }, { "备注", "flMemo1" }, { "车辆牌照", "flVhlLis" }, { "车辆型号", "flVhlType" },
			{ "车辆驾驶员", "flName" }, { "实际里程（KM）", "flInstKMRea" }, { "车况", "flThings" }, { "行驶情况备注", "flMemo2" } };

	static void register(OaServer s) {
		s.on("getDocBody/getVehicleInfo", (sv, r) -> {
			StringBuilder sb = new StringBuilder();
			for (Element v : sv.all("vehicle")) {
				sb.append("<object><flVhlLis>" + OaServer.esc(v.getAttribute("plate")) + "</flVhlLis><flVhlType>"
						+ OaServer.esc(v.getAttribute("type")) + "</flVhlType><driverList>");
				for (Element d : Docs.kids(v, "driver")) {
					sb.append("<driver><name>" + OaServer.esc(d.getAttribute("name")) + "</name></driver>");
				}
				sb.append("</driverList></object>");
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", "<property name=\"childDoc\"><list>" + sb + "</list></property>")));
		});
		s.on("getDocBody/saveYcApply", Car::save);
	}

	static void save(OaServer sv, OaServer.Req r) {
		String account = r.p("account");
		Element doc;
		if (r.p("id").isEmpty()) {
			int n = sv.all("doc", "filetype", "用车申请").size() + 1;
			Element user = sv.one("user", "account", account);
			doc = sv.add(null, "doc", "docid", String.format("C%03d", n), "workid", String.format("YC%03d", n), "title",
					"用车申请：" + r.p("flSubject"), "sender", r.p("flCreator"), "sendtime",
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "filetype", "用车申请");
			sv.add(doc, "in", "list", "todo", "account", account, "node", "申请");
			sv.add(doc, "in", "list", "mine", "account", account);
			field(sv, doc, "处理状态", "审批中");
			field(sv, doc, "申请时间", new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
			field(sv, doc, "申请人", r.p("flCreator"));
			field(sv, doc, "联系电话", user == null ? "" : user.getAttribute("telphone"));
			field(sv, doc, "IsSelDriver", "1");
			for (Element route : Docs.kids(sv.one("carflow"), "route")) {
				doc.appendChild(route.cloneNode(true));
			}
		} else {
			doc = sv.one("doc", "docid", r.p("id"), "filetype", "用车申请");
			if (doc == null) {
				r.xml(OaServer.error("用车申请不存在"));
				return;
			}
		}
		for (String[] f : FIELDS) {
			field(sv, doc, f[0], r.p(f[1]));
		}
		r.xml(OaServer.ret(OaServer.obj("succeed", "<docid>" + doc.getAttribute("docid") + "</docid><workid>"
				+ doc.getAttribute("workid") + "</workid>" + OaServer.prop("code", 0) + OaServer.prop("describe", "保存成功"))));
	}

	/** Sets the document's field of that label, adding it if absent. */
	static void field(OaServer sv, Element doc, String name, String value) {
		for (Element f : Docs.kids(doc, "docfield")) {
			if (f.getAttribute("name").equals(name)) {
				f.setTextContent(value);
				return;
			}
		}
		Node f = sv.add(doc, "docfield", "name", name);
		f.setTextContent(value);
	}
}
