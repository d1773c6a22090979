/*
 * Tests the delegation screens: creating, saving, publishing and withdrawing a delegation, keeping
 * a stored deputy when a saved delegation is published, and refusing to save without a deputy. The
 * helpers chain: list() opens the dashboard entry and waits for rows or the empty panel, form()
 * waits until AuthorizeAction has its file-type grid and deputy spinner, pickTime() drives the
 * date-time dialog, and listShows() waits for the screen to finish and the list's delayed refresh.
 * Assertions check both the shown rows and the server's authorization records.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;
import solvimex.view.XListView;

public class AuthorizeTest extends OaTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reading through the decor view lets the same row helper serve whole activities.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Opens the dashboard's authorize entry and waits for its list to load. */
	private static ListActivity list(OaMainActivity d) {
		d.findViewById(R.id.rlayout_index_authorize).performClick();
		// A one-element array lets the lambda hand back the activity it found.
		ListActivity[] l = new ListActivity[1];
		// Only an authorize list that has finished loading ends the wait: either it has rows or
		// its no-file panel is visible, so an empty list also counts as loaded.
		waitFor(() -> (l[0] = ((MoaApplication) app()).getListActivity()) != null
				&& "authorize".equals(l[0].getIntent().getStringExtra("viewName"))
				&& (!rows(l[0]).isEmpty() || l[0].findViewById(R.id.rl_nofile).getVisibility() == View.VISIBLE));
		return l[0];
	}

	/** Each shown row as "top|bottom|status". */
	private static List<String> rows(ListActivity l) {
		XListView lv = (XListView) l.findViewById(R.id.xListView);
		List<String> rows = new ArrayList<String>();
		// When the list view is hidden the loop never runs, so an empty list yields no rows.
		for (int i = 0; lv.getVisibility() == View.VISIBLE && i < lv.getCount(); i++) {
			// Only Map items are data rows; other entries such as the header are skipped.
			if (lv.getItemAtPosition(i) instanceof Map) {
				View v = lv.getAdapter().getView(i, null, lv);
				rows.add(text(v, R.id.tv_listitem_top) + "|" + text(v, R.id.tv_listitem_bottom) + "|"
						+ text(v, R.id.tv_listitem_docstatus));
			}
		}
		return rows;
	}

	/** The delegation screen just started, once its form and deputies have loaded. */
	private static AuthorizeAction form() {
		AuthorizeAction a = follow(AuthorizeAction.class);
		// Both adapters are set only after the form and deputy data arrive.
		waitFor(() -> ((GridView) a.findViewById(R.id.gv_authorize_filetype)).getAdapter() != null
				&& ((Spinner) a.findViewById(R.id.spinner_dlr)).getAdapter() != null);
		return a;
	}

	/** Opens the date-time dialog of a field, turns its year wheel on by years, and sets it. */
	private static void pickTime(AuthorizeAction a, int field, int years) {
		a.findViewById(field).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker year = dlg.findViewById(R.id.year);
		// setValue does not fire the listener, so the next line calls it by hand with the old and
		// new year; for example with years 1 and value 2027 it passes 2026 then 2027.
		year.setValue(year.getValue() + years);
		shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue() - years, year.getValue());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper tasks the dialog button posted, so the time field is filled before
		// the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the screen to close and the list's delayed refresh to show these rows. */
	private static void listShows(AuthorizeAction a, ListActivity l, List<String> expected) {
		waitFor(a::isFinishing);
		// The list refresh is delayed, so the clock is advanced two seconds before waiting for the
		// rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(l).equals(expected));
	}

	private static AuthorizeAction openRow(ListActivity l) {
		((XListView) l.findViewById(R.id.xListView)).performItemClick(null, 1, 0);
		return form();
	}

	@Test
	public void createSavePublishAndWithdrawADelegation() {
		ListActivity l = list(login("zhangsan"));
		assertEquals(View.VISIBLE, l.findViewById(R.id.rl_nofile).getVisibility());
		// The top-right image starts a new delegation.
		l.findViewById(R.id.top_right_img).performClick();
		AuthorizeAction a = form();
		assertEquals("张三丰", text(a, R.id.tv_authorize_dialog_content_enscroll));
		pickTime(a, R.id.et_atrz_start_time, 0);
		// The end time is set one year past the start time.
		pickTime(a, R.id.et_atrz_end_time, 1);
		a.findViewById(R.id.btn_select_deputy).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Selecting all file types; the server stores their names joined by semicolons while the
		// view shows them joined by commas.
		a.findViewById(R.id.choose_all).performClick();
		((EditText) a.findViewById(R.id.et_waichushiyou)).setText("出差");
		a.findViewById(R.id.top_save).performClick();
		// Expected row text: grantor and deputy, then the time range, then a status label appended
		// below.
		String row = "授权人：张三丰     代理人：王五洲|" + text(a, R.id.et_atrz_start_time) + " 到 "
				+ text(a, R.id.et_atrz_end_time) + "|状态：";
		listShows(a, l, List.of(row + "保存"));
		assertEquals("发文;收文;签报", server.one("authorization", "account", "zhangsan").getAttribute("wfname"));

		AuthorizeAction v = openRow(l);
		// A saved delegation opens with its action buttons shown.
		assertEquals(View.VISIBLE, v.findViewById(R.id.button_layout).getVisibility());
		assertEquals("出差", text(v, R.id.tv_waichushiyou));
		assertEquals("发文,收文,签报", text(v, R.id.tv_authorize_filetype));
		// The left button followed by the top-right text publishes the delegation, and its status
		// label becomes 正常.
		v.findViewById(R.id.button_left).performClick();
		v.findViewById(R.id.top_right_tv).performClick();
		listShows(v, l, List.of(row + "正常"));

		AuthorizeAction w = openRow(l);
		// The right button withdraws it: the list drops the row, while the server keeps the record
		// with status 2.
		w.findViewById(R.id.button_right).performClick();
		listShows(w, l, List.of());
		assertEquals("2", server.one("authorization", "account", "zhangsan").getAttribute("status"));
		assertEquals(View.VISIBLE, l.findViewById(R.id.rl_nofile).getVisibility());
	}

	@Test
	public void modifyingASavedDelegationKeepsItsDeputy() {
		// A saved delegation (status 0) whose deputy is not the first entry of the deputy list.
		server.add(null, "authorization", "docid", "AU9", "account", "zhangsan", "outuser", "张三丰/办公室_01",
				"deputyuser", "赵六/办公室_01", "memo", "开会", "startdate", "2026-12-21", "starttime", "08:00",
				"enddate", "2026-12-22", "endtime", "18:00", "wfname", "发文", "status", "0");
		AuthorizeAction v = openRow(list(login("zhangsan"))); // deputies: 王五洲, 赵六
		v.findViewById(R.id.button_left).performClick();
		v.findViewById(R.id.top_right_tv).performClick();
		// Publishing sets status 1; the stored deputyuser must survive instead of being replaced
		// by the list's first deputy.
		waitFor(() -> server.one("authorization", "docid", "AU9").getAttribute("status").equals("1"));
		assertEquals("赵六/办公室_01", server.one("authorization", "docid", "AU9").getAttribute("deputyuser"));
	}

	@Test
	public void savingWithNoDeputyGetsTheScreensMessage() {
		// With no other member in the department the deputy field stays empty.
		ListActivity l = list(login("lisi")); // nobody else in lisi's department
		l.findViewById(R.id.top_right_img).performClick();
		AuthorizeAction a = form();
		assertEquals("", text(a, R.id.et_selected_deputy));
		a.findViewById(R.id.top_right_tv).performClick();
		assertEquals("请选择代理人", ShadowToast.getTextOfLatestToast());
		// The refused save creates no authorization record for that account.
		assertTrue(server.all("authorization", "account", "lisi").isEmpty());
	}
}
