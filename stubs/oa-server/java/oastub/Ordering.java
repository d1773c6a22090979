/*
 * Stand-in OA server: meal ordering. The <mealperiod>s of data.xml (time = ordering deadline on
 * the dining day, selected = the default period), <dishtype>s, <dish>es (periods = the periods
 * that serve them) and the users' <mealorder>s. orderingList answers the menu of a period (the
 * default one when cdId is empty) and category; saveOrdering adds one order per dish;
 * getMyDcjl groups the user's orders of a day by period (an empty period when there are none);
 * cancelOrdering removes the user's orders by id while the period's deadline has not passed.
 * getOrderingImage answers dish.png for every dish.
 */
package oastub;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Ordering {

	static void register(OaServer s) {
		s.on("getDocBody/orderingList", (sv, r) -> {
			Element period = period(sv, r.p("cdId"));
			StringBuilder types = new StringBuilder(OaServer.obj(null, OaServer.prop("id", "") + OaServer.prop("csTypeName", "全部")
					+ OaServer.prop("selected", r.p("csTypeId").isEmpty())));
			for (Element t : sv.all("dishtype")) {
				types.append(OaServer.obj(null, OaServer.prop("id", t.getAttribute("id")) + OaServer.prop("csTypeName", t.getAttribute("csTypeName"))
						+ OaServer.prop("selected", t.getAttribute("id").equals(r.p("csTypeId")))));
			}
			List<String> periods = new ArrayList<String>();
			for (Element p : sv.all("mealperiod")) {
				periods.add(OaServer.obj(null, OaServer.prop("id", p.getAttribute("id")) + OaServer.prop("cdName", p.getAttribute("cdName"))
						+ OaServer.prop("time", p.getAttribute("time")) + OaServer.prop("selected", p == period)));
			}
			List<String> dishes = new ArrayList<String>();
			for (Element d : sv.all("dish")) {
				if (Arrays.asList(d.getAttribute("periods").split(" ")).contains(period.getAttribute("id"))
						&& (r.p("csTypeId").isEmpty() || r.p("csTypeId").equals(d.getAttribute("csType")))) {
					dishes.add(OaServer.obj(null, OaServer.prop("csId", d.getAttribute("csId")) + OaServer.prop("csName", d.getAttribute("csName"))
							+ OaServer.prop("csType", d.getAttribute("csType")) + OaServer.prop("sellPrice", d.getAttribute("sellPrice"))
							+ OaServer.prop("uploadImgTime", d.getAttribute("uploadImgTime"))));
				}
			}
			r.xml(OaServer.ret(OaServer.obj("orderingList", OaServer.prop("defaultCount", 0) + "<property name=\"csTypeList\">" + types
					+ "</property>" + OaServer.list("searchList", periods) + OaServer.list("childDoc", dishes))));
		});
		s.on("getAttachment/getOrderingImage", (sv, r) -> r.bytes("image/png", sv.file("dish.png")));
		s.on("getDocBody/saveOrdering", (sv, r) -> {
			NodeList objs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(r.body))
					.getElementsByTagName("object");
			if (objs.getLength() == 0) {
				r.xml(OaServer.error("请选择菜品"));
				return;
			}
			int n = 0;
			for (Element o : sv.all("mealorder")) {
				n = Math.max(n, Integer.parseInt(o.getAttribute("id").substring(2)));
			}
			for (int i = 0; i < objs.getLength(); i++) {
				Element o = (Element) objs.item(i);
				sv.add(null, "mealorder", "id", "DC" + (++n), "account", r.p("account"), "diningTime", r.p("diningTime"), "cdId",
						period(sv, text(o, "cdId")).getAttribute("id"), "csId", text(o, "csId"), "count", text(o, "count"));
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", 0) + OaServer.prop("describe", "订餐成功"))));
		});
		s.on("getDocBody/getMyDcjl", (sv, r) -> {
			String cd = r.p("cdId");
			List<String> periods = new ArrayList<String>();
			periods.add(OaServer.obj(null, OaServer.prop("cdName", "全部") + OaServer.prop("selected", cd.isEmpty())));
			List<String> groups = new ArrayList<String>();
			StringBuilder records = new StringBuilder();
			Element first = null;
			for (Element p : sv.all("mealperiod")) {
				periods.add(OaServer.obj(null, OaServer.prop("id", p.getAttribute("id")) + OaServer.prop("cdName", p.getAttribute("cdName"))
						+ OaServer.prop("selected", p.getAttribute("id").equals(cd))));
				if (!cd.isEmpty() && !p.getAttribute("id").equals(cd)) {
					continue;
				}
				first = first == null ? p : first;
				StringBuilder rows = new StringBuilder();
				for (Element o : sv.all("mealorder", "account", r.p("account"), "diningTime", r.p("diningTime"), "cdId", p.getAttribute("id"))) {
					Element d = sv.one("dish", "csId", o.getAttribute("csId"));
					Element t = sv.one("dishtype", "id", d.getAttribute("csType"));
					rows.append(OaServer.obj(null, OaServer.prop("id", o.getAttribute("id")) + OaServer.prop("canCancelOrdering", open(o, p) ? 1 : 0)
							+ OaServer.prop("csName", d.getAttribute("csName")) + OaServer.prop("typeName", t.getAttribute("csTypeName"))
							+ OaServer.prop("count", o.getAttribute("count")) + OaServer.prop("priceSum", String.format("%.2f",
									Float.parseFloat(d.getAttribute("sellPrice")) * Integer.parseInt(o.getAttribute("count"))))));
				}
				if (rows.length() > 0) {
					groups.add(group(p));
					records.append("<dcjlList name=\"dcjlList\">" + rows + "</dcjlList>");
				}
			}
			if (groups.isEmpty() && first != null) {
				groups.add(group(first));
				records.append("<dcjlList name=\"dcjlList\"></dcjlList>");
			}
			r.xml(OaServer.ret(OaServer.obj("dcjl", OaServer.list("searchList", periods) + OaServer.list("childDoc", groups) + records)));
		});
		s.on("getDocBody/cancelOrdering", (sv, r) -> {
			int done = 0;
			for (String id : r.p("id").split(",")) {
				Element o = sv.one("mealorder", "id", id, "account", r.p("account"));
				if (o != null && open(o, sv.one("mealperiod", "id", o.getAttribute("cdId")))) {
					o.getParentNode().removeChild(o);
					done++;
				}
			}
			r.xml(done == 0 ? OaServer.error("没有可取消的订餐")
					: OaServer.ret(OaServer.obj("succeed", OaServer.prop("code", 0) + OaServer.prop("describe", "取消成功"))));
		});
	}

	/** The period of that id; the default one for "" (the client sends "" until a period is picked). */
	static Element period(OaServer sv, String id) {
		return id.isEmpty() ? sv.one("mealperiod", "selected", "true") : sv.one("mealperiod", "id", id);
	}

	static String group(Element p) {
		return OaServer.obj(null, OaServer.prop("cdName", p.getAttribute("cdName")) + OaServer.prop("startTime", p.getAttribute("startTime"))
				+ OaServer.prop("endTime", p.getAttribute("endTime")));
	}

	/** Whether the order's dining day and period deadline ("yyyy-MM-dd HH:mm") are not yet past. */
	static boolean open(Element o, Element p) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()).compareTo(o.getAttribute("diningTime") + " " + p.getAttribute("time")) <= 0;
	}

	static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}
}
