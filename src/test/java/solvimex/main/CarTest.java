/*
 * Tests the car request flow: a new request is validated field by field and sent to the car pool
 * handler, who opens it from the to-do list, picks a car type, car and driver, and completes the
 * step. open() finds a row by docid in a dashboard tab, ok() confirms the latest dialog, handle()
 * opens the route popup and optionally ticks a handler, and kid()/field() read the request's XML
 * on the server. The toasts show the form checks the reason, then the start time, then the
 * passenger count.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import solvimex.emoa.main.R;
import solvimex.view.XListView;

public class CarTest extends OaTestBase {

	/** Opens the row of that docid in the list of the dashboard tab; returns the car screen it starts. */
	private static UseCarAction open(OaMainActivity d, int tab, String docid) {
		d.findViewById(tab).performClick();
		XListView lv = (XListView) d.getLocalActivityManager().getCurrentActivity().findViewById(R.id.xListView);
		// A one-element array lets the lambda store the found position; it stays -1 until a match
		// appears.
		int[] pos = { -1 };
		waitFor(() -> {
			for (int i = 0; i < lv.getCount(); i++) {
				// Every match overwrites pos, so the last row with that docid is used; the
				// new-request tab's row has docid useCar.
				if (lv.getItemAtPosition(i) instanceof Map && docid.equals(((Map<?, ?>) lv.getItemAtPosition(i)).get("docid"))) {
					pos[0] = i;
				}
			}
			return pos[0] >= 0;
		});
		lv.performItemClick(null, pos[0], 0);
		return follow(UseCarAction.class);
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true); // the button's click is posted
	}

	private static void type(UseCarAction a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(UseCarAction a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the save/handle button and waits for the route dialog; taps the handler's box if given. */
	private static View handle(UseCarAction a, String handler) {
		a.findViewById(R.id.iv_blwj_blwj).performClick();
		PopupWindow[] p = new PopupWindow[1];
		// The popup counts as ready once its route spinner exists.
		waitFor(() -> (p[0] = shadowOf((Application) app()).getLatestPopupWindow()) != null
				&& p[0].getContentView().findViewById(R.id.tv_blwj_dialog_spinner) != null);
		if (handler != null) {
			// Handler buttons fill in after the popup appears, so this waits for the named one.
			waitFor(() -> button(p[0].getContentView(), handler) != null);
			button(p[0].getContentView(), handler).performClick();
		}
		return p[0].getContentView();
	}

	/** The child of doc with that tag and attribute value. */
	private Element kid(Element doc, String tag, String attr, String value) {
		for (Element f : server.all(tag, attr, value)) {
			// server.all searches by tag and attribute alone; the parent check keeps only this
			// doc's own child.
			if (f.getParentNode() == doc) {
				return f;
			}
		}
		return null;
	}

	private String field(Element doc, String name) {
		return kid(doc, "docfield", "name", name).getTextContent();
	}

	@Test
	public void newRequestGoesToCarPoolWhichAssignsCarAndDriver() {
		UseCarAction a = open(login("zhangsan"), R.id.rlayout_index_newstores, "useCar");
		assertEquals("张三丰", text(a, R.id.tv_user));
		a.findViewById(R.id.iv_blwj_blwj).performClick();
		assertEquals("请填写用车事由", ShadowToast.getTextOfLatestToast());
		// Confirming the department dialog fills the applying department.
		a.findViewById(R.id.tv_deptName).performClick();
		ok();
		type(a, R.id.ed_reason, "客户接待");
		a.findViewById(R.id.iv_blwj_blwj).performClick();
		assertEquals("请选用车开始时间", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ed_useCarStartTime).performClick();
		ok();
		a.findViewById(R.id.ed_useCarEndTime).performClick();
		ok();
		// A count with a leading zero is refused with a toast.
		type(a, R.id.ed_peopleNumbers, "03");
		a.findViewById(R.id.iv_blwj_blwj).performClick();
		assertEquals("随行人数第一位是“0”，不符合条件，请重新填写", ShadowToast.getTextOfLatestToast());
		type(a, R.id.ed_peopleNumbers, "3");
		type(a, R.id.ed_reachPlace, "机场");
		// The line break comes back to the handler's screen as \r\n.
		type(a, R.id.ed_remark, "早到\n等候");
		handle(a, "李四海").findViewById(R.id.rl_blwj_bottom_yes).performClick();
		follow(OaMainActivity.class);
		Element doc = server.one("doc", "filetype", "用车申请");
		assertEquals("办公室", field(doc, "申请部门"));
		assertEquals(text(a, R.id.ed_useCarStartTime), field(doc, "用车开始时间"));
		// After submission the applicant's entry moves to the done list and the handler's is on
		// the to-do list.
		assertEquals("done", kid(doc, "in", "account", "zhangsan").getAttribute("list"));
		assertEquals("todo", kid(doc, "in", "account", "lisi").getAttribute("list"));

		UseCarAction c = open(login("lisi"), R.id.rl_index_dbwj, doc.getAttribute("docid"));
		waitFor(() -> "早到\r\n等候".equals(text(c, R.id.ed_remark_tx)));
		assertEquals("张三丰", text(c, R.id.tv_user_tx));
		c.findViewById(R.id.rl_blwj_ckzw).performClick();
		ListView log = (ListView) c.findViewById(R.id.lv_lcrz);
		waitFor(() -> log.getAdapter() != null && log.getCount() == 1);
		assertEquals("张三丰", ((Map<?, ?>) log.getItemAtPosition(0)).get("tnuser"));
		c.findViewById(R.id.rl_blwj_jbxx).performClick();
		// Confirming the car list dialog sets the car type shown next.
		c.findViewById(R.id.tv_carLis).performClick();
		ok();
		assertEquals("商务车", text(c, R.id.tv_carType));
		c.findViewById(R.id.iv_carNames).performClick();
		ok();
		type(c, R.id.et_writeIdea, "已派车");
		View p = handle(c, null);
		((Spinner) p.findViewById(R.id.tv_blwj_dialog_spinner)).setSelection(1);
		waitFor(() -> true);
		p.findViewById(R.id.rl_blwj_bottom_yes).performClick();
		follow(OaMainActivity.class);
		// The chosen car and driver are stored as fields of the request.
		assertEquals("京A12345", field(doc, "车辆牌照"));
		assertEquals("赵师傅", field(doc, "车辆驾驶员"));
		assertEquals("done", kid(doc, "in", "account", "lisi").getAttribute("list"));
	}
}
