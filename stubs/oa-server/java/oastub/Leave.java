/*
 * Stand-in OA server (see OaServer): leave applications. checkRole answers a user's phone and
 * department; saveLeave stores the application (busiData of the form POST, or the account
 * parameter of the screen's second, GET submission of the same text) as a <leave> element of its
 * account, once per text; GetDraftList lists an account's saved applications, a childDoc row each.
 */
package oastub;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

class Leave {

	/** The keys of the screen's busiData text, in the order it writes them. */
	static final String[] KEYS = { "account", "createDate", "working", "legalDay", "leaveType", "cause", "startTime",
			"endTime", "leaveDay", "remainingDay", "reason", "roleId" };

	static void register(OaServer s) {
		s.on("Action:checkRole", (sv, r) -> {
			Element u = sv.one("user", "account", r.p("User"));
			if (u == null) {
				r.xml(OaServer.error("用户不存在"));
				return;
			}
			r.xml(OaServer.ret(OaServer.prop("checkRole", 1) + OaServer.prop("phone", u.getAttribute("telphone"))
					+ OaServer.prop("roleId", "staff") + OaServer.prop("roleName", "职员")
					+ OaServer.prop("deptId", u.getAttribute("deptId")) + OaServer.prop("deptName", u.getAttribute("deptName"))));
		});
		s.on("Action:saveLeave", (sv, r) -> {
			String text = r.params.containsKey("busiData") ? r.p("busiData") : r.p("account");
			Element leave = sv.one("leave", "busi", text);
			if (leave == null) {
				String[] v = parse(text);
				if (v == null) {
					r.xml(reply("1", "数据格式错误", ""));
					return;
				}
				if (sv.one("user", "account", v[0]) == null) {
					r.xml(reply("1", "用户不存在", ""));
					return;
				}
				if (blank(v[6]) || blank(v[7]) || blank(v[10])) {
					r.xml(reply("1", "请填写请假事由和起止时间", ""));
					return;
				}
				int n = sv.all("leave").size() + 1;
				leave = sv.add(null, "leave", "busi", text, "account", v[0], "docid", String.format("L%03d", n), "workid",
						String.format("QJ%03d", n), "title", "请假申请：" + v[10], "filetype", "请假申请", "sendtime", v[1]);
			}
			r.xml(reply("100", "保存成功", leave.getAttribute("docid")));
		});
		s.on("Action:GetDraftList", (sv, r) -> {
			List<Element> mine = sv.all("leave", "account", r.p("account"));
			int start = Math.max(1, Lists.num(r.p("start"), 1));
			int end = Math.min(mine.size(), Lists.num(r.p("end"), 100));
			List<String> rows = new ArrayList<String>();
			for (int i = start - 1; i < end; i++) {
				StringBuilder sb = new StringBuilder();
				for (String a : new String[] { "workid", "docid", "title", "filetype", "sendtime" }) {
					sb.append(OaServer.prop(a, mine.get(i).getAttribute(a)));
				}
				rows.add(OaServer.obj(null, sb.toString()));
			}
			r.xml(OaServer.ret(OaServer.obj("succeed", OaServer.prop("total", mine.size()) + OaServer.list("childDoc", rows))));
		});
	}

	/** The values of the busiData JSON object by KEYS (absent ones empty), or null when it is not JSON. */
	static String[] parse(String text) {
		String[] v = new String[KEYS.length];
		try {
			JSONObject o = new JSONObject(text);
			for (int k = 0; k < KEYS.length; k++) {
				v[k] = o.optString(KEYS[k]);
			}
		} catch (JSONException e) {
			return null;
		}
		return v;
	}

	static boolean blank(String s) {
		return s.trim().isEmpty() || s.equals("null");
	}

	static String reply(String code, String describe, String docid) {
		return OaServer.ret(OaServer.prop("code", code) + OaServer.prop("describe", describe) + OaServer.prop("type", "save")
				+ OaServer.prop("docUNID", docid) + OaServer.prop("appDB", "leave.nsf"));
	}
}
