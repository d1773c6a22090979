/*
 * Tests handling a to-do document in Blckwj: submitting it with an opinion to a chosen next
 * handler, who then finds it in their to-do list with the opinion in the flow log, and submitting
 * a step that needs no opinion. rows() switches dashboard tabs and collects the docids of the
 * freshly loaded list, openTodo() logs in and opens a to-do row, and items() reads the list behind
 * one detail tab. After a document opens, the tests read its id from the static Blckwj.docId.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;
import solvimex.view.XListView;

public class BlckwjTest extends OaTestBase {

	/** The docids the list of that dashboard tab (0: the one shown at start) shows once loaded. */
	private static List<Object> rows(OaMainActivity d, int tab, String view) {
		// Remembered so that after a tab switch the wait rejects the old list activity still
		// registered with the application.
		ListActivity prev = ((MoaApplication) app()).getListActivity();
		if (tab != 0) {
			d.findViewById(tab).performClick();
		}
		List<Object> ids = new ArrayList<Object>();
		waitFor(() -> {
			ListActivity l = ((MoaApplication) app()).getListActivity();
			// Retries while there is no list activity, the old one is still current, or the list
			// is of another view.
			if (l == null || (tab != 0 && l == prev) || !view.equals(l.getIntent().getStringExtra("viewName"))) {
				return false;
			}
			XListView lv = (XListView) l.findViewById(R.id.xListView);
			for (int i = 0; i < lv.getCount(); i++) {
				if (lv.getItemAtPosition(i) instanceof Map) {
					// Ids are added only on the attempt that finds Map rows, and that attempt
					// returns true, so no entries from failed attempts remain.
					ids.add(((Map<?, ?>) lv.getItemAtPosition(i)).get("docid"));
				}
			}
			return !ids.isEmpty();
		});
		return ids;
	}

	/** Logs in, opens the first to-do document and waits for its fields. */
	private static Blckwj openFirstTodo(OaTestBase t, String account) {
		return openTodo(t, account, 1);
	}

	private static Blckwj openTodo(OaTestBase t, String account, int row) {
		OaMainActivity d = t.login(account);
		// Tab 0 is the to-do list the dashboard shows at start.
		rows(d, 0, "dbwj");
		((XListView) ((MoaApplication) app()).getListActivity().findViewById(R.id.xListView)).performItemClick(null, row, 0);
		Blckwj b = follow(Blckwj.class);
		// The basic-info list fills once the document's fields have loaded.
		waitFor(() -> ((ListView) b.findViewById(R.id.lv_jbxx)).getCount() > 0);
		return b;
	}

	private static List<?> items(Blckwj b, int tab, int list) {
		b.findViewById(tab).performClick();
		ListView lv = (ListView) b.findViewById(list);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0);
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < lv.getCount(); i++) {
			l.add(lv.getItemAtPosition(i));
		}
		return l;
	}

	@Test
	public void submitsTodoToNextHandlerWhoFindsItInTodo() {
		Blckwj b = openFirstTodo(this, "zhangsan");
		assertEquals("D001", Blckwj.docId);
		// The history-opinion tab shows exactly one earlier opinion.
		assertEquals(1, items(b, R.id.rl_blwj_lsyj, R.id.lv_lsyj).size());
		b.findViewById(R.id.rl_blwj_jbxx).performClick();
		// Submitting with an empty opinion is refused with a toast.
		b.findViewById(R.id.iv_blwj_blwj).performClick();
		assertEquals("意见为空，请填写意见再提交", ShadowToast.getTextOfLatestToast());
		((EditText) b.findViewById(R.id.et_writeIdea)).setText("同意召开");
		b.findViewById(R.id.iv_blwj_blwj).performClick();
		PopupWindow[] p = new PopupWindow[1];
		// The route popup appears first; the wait then needs the next handler's button to be
		// present.
		waitFor(() -> (p[0] = shadowOf((Application) app()).getLatestPopupWindow()) != null
				&& button(p[0].getContentView(), "王五洲") != null);
		// Confirming before any handler is chosen is refused with a toast.
		p[0].getContentView().findViewById(R.id.rl_blwj_bottom_yes).performClick();
		assertEquals("请至少选择一个环节处理人", ShadowToast.getTextOfLatestToast());
		button(p[0].getContentView(), "王五洲").performClick();
		p[0].getContentView().findViewById(R.id.rl_blwj_bottom_yes).performClick();
		OaMainActivity back = follow(OaMainActivity.class);
		// After submission the document appears in the done list and not in the to-do list.
		assertTrue(rows(back, R.id.rl_index_ybwj, "ybwj").contains("D001"));
		assertTrue(!rows(back, R.id.rl_index_dbwj, "dbwj").contains("D001"));

		Blckwj w = openFirstTodo(this, "wangwu");
		assertEquals("D001", Blckwj.docId);
		// Entry 1 of the flow log is the step just submitted, carrying the submitting user and the
		// opinion text.
		Map<?, ?> log = (Map<?, ?>) items(w, R.id.rl_blwj_lcrz, R.id.lv_lcrz).get(1);
		assertEquals("张三丰", log.get("tnuser"));
		assertEquals("同意召开", log.get("idea"));
	}

	@Test
	public void submitsStepThatNeedsNoOpinionWithoutOne() {
		// D002's step in data.xml is ideatype="0"
		Blckwj b = openTodo(this, "zhangsan", 2);
		assertEquals("D002", Blckwj.docId);
		// With no opinion entered the route popup still opens.
		b.findViewById(R.id.iv_blwj_blwj).performClick();
		PopupWindow[] p = new PopupWindow[1];
		waitFor(() -> (p[0] = shadowOf((Application) app()).getLatestPopupWindow()) != null
				&& button(p[0].getContentView(), "王五洲") != null);
		button(p[0].getContentView(), "王五洲").performClick();
		p[0].getContentView().findViewById(R.id.rl_blwj_bottom_yes).performClick();
		assertTrue(rows(follow(OaMainActivity.class), R.id.rl_index_ybwj, "ybwj").contains("D002"));
	}
}
