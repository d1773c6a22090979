/*
 * Tests the personal log screens: adding, editing, searching and deleting a log from the
 * dashboard's log tab, and choosing a department when the user belongs to several. The log list is
 * a ListActivity that the application object hands out; after each save or delete the dashboard
 * restarts and a new list replaces the old one, so loaded waits for a list other than the previous
 * one whose reply has been shown. One test changes the JVM's default time zone, which restoreZone
 * puts back after each test.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import solvimex.emoa.main.R;
import solvimex.view.XListView;

public class UserLogTest extends OaTestBase {

	/** The newest list after prev once its log reply is shown (the handler fills the date fields then). */
	private static ListActivity loaded(ListActivity prev) {
		// Array cell so the lambda can keep the list it last saw.
		ListActivity[] l = new ListActivity[1];
		// Ready means a list other than prev, showing the userlog view, with its end date already
		// filled in by the reply handler.
		waitFor(() -> (l[0] = ((MoaApplication) app()).getListActivity()) != prev && l[0] != null
				&& "userlog".equals(l[0].getIntent().getStringExtra("viewName"))
				&& ((EditText) l[0].findViewById(R.id.et_userlog_endTime)).length() > 0);
		return l[0];
	}

	/** The rows of the list: "docid=logContent". */
	private static List<String> rows(ListActivity l) {
		XListView lv = (XListView) l.findViewById(R.id.xListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Items that are not maps are not log rows and are skipped.
			if (lv.getItemAtPosition(i) instanceof Map) {
				Map<?, ?> m = (Map<?, ?>) lv.getItemAtPosition(i);
				rows.add(m.get("docid") + "=" + m.get("logContent"));
			}
		}
		return rows;
	}

	/** Taps the first row. */
	private static void tap(ListActivity l) {
		XListView lv = (XListView) l.findViewById(R.id.xListView);
		// If no map row exists nothing is tapped.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof Map) {
				lv.performItemClick(null, i, 0);
				return;
			}
		}
	}

	/** Taps the first log row; returns the log screen it opens. */
	private static UserLogActivity open(ListActivity l) {
		tap(l);
		return follow(UserLogActivity.class);
	}

	/** Searches the list for that date range and person. */
	private static void search(ListActivity l, String from, String to, String who, String row) {
		((EditText) l.findViewById(R.id.et_userlog_beginTime)).setText(from);
		((EditText) l.findViewById(R.id.et_userlog_endTime)).setText(to);
		((EditText) l.findViewById(R.id.et_search)).setText(who);
		l.findViewById(R.id.rlayout_btn_search).performClick();
		// Waits until the list holds exactly that one row.
		waitFor(() -> rows(l).equals(List.of(row)));
	}

	/** Taps save and follows to the dashboard, which reopens on the log tab. */
	private static ListActivity save(UserLogActivity a, ListActivity prev) {
		a.findViewById(R.id.button_left_save).performClick();
		// Save returns to the dashboard, which brings up a new log list.
		follow(OaMainActivity.class);
		return loaded(prev);
	}

	private static String text(UserLogActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The zone at construction, restored after each test because the test changes the JVM-wide
	 * default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void addEditSearchAndDeleteALog() throws Exception {
		// a zone where it is now about 18 o'clock, so that the new log's time is an afternoon one
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Offset is 18 minus the UTC hour: at 9 UTC the zone is GMT+9, at 20 UTC it is GMT-2, and
		// either way the local hour is 18.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 18 - utc)));
		OaMainActivity d = login("zhangsan");
		waitFor(() -> ((MoaApplication) app()).getListActivity() != null);
		d.findViewById(R.id.rl_index_rizhi).performClick();
		ListActivity l = loaded(null);
		// The search box starts with the logged-in user's display name.
		assertEquals("张三丰", ((EditText) l.findViewById(R.id.et_search)).getText().toString());
		// No logs yet in the default date range.
		assertEquals(List.of(), rows(l));
		EditText begin = (EditText) l.findViewById(R.id.et_userlog_beginTime);
		// The default range is kept for the search near the end.
		String from = begin.getText().toString();
		String to = ((EditText) l.findViewById(R.id.et_userlog_endTime)).getText().toString();
		begin.performClick(); // the date-time picker, set to now
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> begin.getText().toString().equals(to)); // the button's click is posted

		l.findViewById(R.id.top_right_img).performClick();
		UserLogActivity a = follow(UserLogActivity.class);
		// The screen shows the department with its _01 suffix; the saved record has only the name.
		assertEquals("办公室_01", text(a, R.id.tv_userlog_dialog_content_flDepartment));
		String created = text(a, R.id.tv_userlog_dialog_content_flDate);
		// The two characters before the last three of the creation time are the hour, e.g. "…
		// 18:05" gives 18; near 18 o'clock local it must be 13 or later.
		assertTrue(created, Integer.parseInt(created.substring(created.length() - 5, created.length() - 3)) >= 13);
		((EditText) a.findViewById(R.id.editText_logContent)).setText("巡检机房\n更换硬盘");
		((EditText) a.findViewById(R.id.editText_demo1)).setText("无");
		l = save(a, l);
		// The new log got id L2, and its line break comes back as <br>.
		assertEquals(List.of("L2=巡检机房<br>更换硬盘"), rows(l));
		assertEquals("办公室", server.one("userlog", "id", "L2").getAttribute("flDepartment"));

		a = open(l);
		assertEquals("巡检机房\n更换硬盘", text(a, R.id.tv_userlog_dialog_content_logContent));
		assertEquals("张三丰", text(a, R.id.tv_userlog_dialog_content_flCreator));
		// Update makes the content field editable again.
		a.findViewById(R.id.button_left_update).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.editText_logContent).getVisibility());
		((EditText) a.findViewById(R.id.editText_logContent)).setText("机房巡检完毕");
		l = save(a, l);
		assertEquals(List.of("L2=机房巡检完毕"), rows(l));

		// a range that excludes it, anyone's logs: only lisi's, which is not editable here
		search(l, "2013-01-01", "2013-01-08", "", "L1=核对一月报表<br>整理凭证");
		// The other user's log hides its update buttons.
		assertEquals(View.GONE, open(l).findViewById(R.id.button_layout_update).getVisibility());
		// The default range and part of the user's name find the edited log again.
		search(l, from, to, "张三", "L2=机房巡检完毕");

		a = open(l);
		server.one("userlog", "id", "L2").setAttribute("account", "lisi"); // meanwhile not this user's to delete
		a.findViewById(R.id.button_left_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the button's click is posted
		// Gives the delete reply time to arrive, then runs whatever it posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted()); // the refusal does not count as done
		server.one("userlog", "id", "L2").setAttribute("account", "zhangsan");
		a.findViewById(R.id.button_left_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(OaMainActivity.class);
		// After the real delete the new list is empty and the server record is gone.
		assertEquals(List.of(), rows(loaded(l)));
		assertEquals(null, server.one("userlog", "id", "L2"));
	}

	@Test
	public void newLogFromMoreListAsksForTheDepartment() {
		// The second account now belongs to two departments, so a new log must ask which one.
		server.one("user", "account", "lisi").setAttribute("deptName", "财务部_02,办公室_01");
		OaMainActivity d = login("lisi");
		waitFor(() -> ((MoaApplication) app()).getListActivity() != null);
		d.findViewById(R.id.rlayout_index_newstores).performClick();
		ListActivity l = ((MoaApplication) app()).getListActivity();
		waitFor(() -> rows(l).contains("userlog=个人日志"));
		tap(l); // the 个人日志 row switches the list in place
		waitFor(() -> ((EditText) l.findViewById(R.id.et_search)).getText().toString().equals("李四海"));
		l.findViewById(R.id.top_right_img).performClick();
		AlertDialog depts = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the second department, which then shows without its suffix.
		depts.getListView().performItemClick(null, 1, 1);
		depts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		UserLogActivity a = follow(UserLogActivity.class);
		assertEquals("办公室", text(a, R.id.tv_userlog_dialog_content_flDepartment));
	}
}
