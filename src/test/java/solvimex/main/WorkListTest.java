/*
 * Robolectric tests of the dashboard's document lists. Each test logs a user in, then opens lists
 * through open(), which clicks a dashboard tab and waits until the list activity for that viewName
 * has loaded. It then compares the docids that rows() reads from the XListView. The first test
 * also covers the paging footer, pull-to-refresh and opening a tapped row, and the second covers a
 * user whose to-do list is empty.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import solvimex.emoa.main.R;
import solvimex.view.XListView;

public class WorkListTest extends OaTestBase {

	/** Clicks the dashboard tab (0: none, the list the dashboard opens at start); waits for that list's reply. */
	private static ListActivity open(OaMainActivity d, int tab, String viewName) {
		// The list shown before the click is kept so that the wait can tell a newly started list
		// from the old one.
		ListActivity prev = ((MoaApplication) app()).getListActivity();
		if (tab != 0) {
			d.findViewById(tab).performClick();
		}
		// A one-element array, because the lambda can only capture effectively final locals.
		ListActivity[] l = new ListActivity[1];
		waitFor(() -> {
			l[0] = ((MoaApplication) app()).getListActivity();
			// Tab 0 accepts the list already shown. A loaded list either has rows or shows the
			// no-file panel, so an empty list also ends the wait.
			return l[0] != null && (tab == 0 || l[0] != prev)
					&& viewName.equals(l[0].getIntent().getStringExtra("viewName"))
					&& (!rows(l[0]).isEmpty() || l[0].findViewById(R.id.rl_nofile).getVisibility() == View.VISIBLE);
		});
		return l[0];
	}

	/** The docids of the rows the list shows. */
	private static List<Object> rows(ListActivity l) {
		XListView lv = (XListView) l.findViewById(R.id.xListView);
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Items that are not row maps are skipped, such as the footer the test reads at the
			// last position.
			if (lv.getItemAtPosition(i) instanceof Map) {
				ids.add(((Map<?, ?>) lv.getItemAtPosition(i)).get("docid"));
			}
		}
		return ids;
	}

	@Test
	public void todoPagesLoadsMoreAndOpensTappedRow() {
		OaMainActivity d = login("zhangsan");
		ListActivity l = open(d, 0, "dbwj");
		assertEquals(10, rows(l).size());
		assertEquals("D001", rows(l).get(0));
		XListView lv = (XListView) l.findViewById(R.id.xListView);
		// The footer is the adapter's last position; its text is rows shown over the total.
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		assertEquals("10/12", ((TextView) footer.findViewById(R.id.tv_xlistview_footer_hasshown)).getText().toString());
		footer.performClick();
		// Advances the main looper clock so that delayed posts run before waiting for the second
		// page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(l).size() == 12);
		assertEquals("D012", rows(l).get(11));
		assertEquals("12/12", ((TextView) footer.findViewById(R.id.tv_xlistview_footer_hasshown)).getText().toString());
		// pull down past the header and let go: the first page again
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Thirteen moves of 30 pixels, from y 40 to 400, then a release at 400; the refresh
		// reloads only the first 10 rows.
		for (int y = 40; y <= 400; y += 30) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(l).size() == 10);

		// Position 2 opens D002, which rows() lists second, so position 0 holds a non-row item.
		lv.performItemClick(null, 2, 0);
		Intent i = nextStarted();
		assertEquals(Blckwj.class.getName(), i.getComponent().getClassName());
		assertEquals("D002", i.getStringExtra("docId"));
		assertEquals("W002", i.getStringExtra("dbname"));
		// The opened docid is stored in STATUS, and the row's icon changes to item_has_clicked.
		assertTrue(app().getSharedPreferences("STATUS", 0).getBoolean("D002", false));
		ImageView icon = lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_listitem_left);
		assertEquals(R.drawable.item_has_clicked, shadowOf(icon.getDrawable()).getCreatedFromResId());

		assertEquals(List.of("D006"), rows(open(d, R.id.rl_index_yywj, "yywj")));
		// This tab's list is named "carewj", not "gzwj".
		assertEquals(List.of("D007"), rows(open(d, R.id.rl_index_gzwj, "carewj")));
	}

	@Test
	public void eachListShowsTheUsersDocumentsOrNone() {
		OaMainActivity d = login("lisi");
		ListActivity empty = open(d, 0, "dbwj");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.rl_nofile).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.xListView).getVisibility());
		// lisi's lists hold other documents than zhangsan's, with D001 to D003 under dywj here.
		assertEquals(List.of("D001", "D002", "D003"), rows(open(d, R.id.rl_index_dywj, "dywj")));
		assertEquals(List.of("D004", "D005"), rows(open(d, R.id.rl_index_ybwj, "ybwj")));
		assertEquals(List.of("D008", "D009"), rows(open(d, R.id.rl_index_cjwj, "wcjd")));
	}
}
