/*
 * Opens help from the login screen, checks the two documents the stub serves, that reading one
 * stores a flag in the helpSTATUS preferences and changes its row icon, and that the PDF viewer
 * shows page 2 after a drag. Native graphics mode makes the page view draw real pixels for
 * bandPixels to measure.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import solvimex.emoa.main.R;
import solvimex.view.XListView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest extends OaTestBase {

	/**
	 * Sends one synthetic touch at the view's horizontal centre; every event of a gesture shares
	 * the same down time, and each event is recycled after dispatch.
	 */
	private static void touch(View v, long down, int action, int y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, v.getWidth() / 2, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Login screen → 帮助: the stub's help documents, the first one read (marked) and paged down to page 2. */
	@Test
	public void helpDocumentsListedAndReadPageByPage() {
		loginScreen().findViewById(R.id.sys_help).performClick();
		SysHelp s = follow(SysHelp.class);
		XListView list = s.findViewById(R.id.help_list);
		// Header rows come before the data, so each document's position is offset by this count.
		int first = list.getHeaderViewsCount();
		// Two documents plus the header and footer rows.
		waitFor(() -> list.getCount() == first + 2 + list.getFooterViewsCount());
		assertEquals("客户端使用手册", ((Map<?, ?>) list.getItemAtPosition(first)).get("title"));
		assertEquals("常见问题解答", ((Map<?, ?>) list.getItemAtPosition(first + 1)).get("title"));
		SharedPreferences marks = app().getSharedPreferences("helpSTATUS", 0);
		assertFalse(marks.contains("H1"));

		// Reading the first document sets its key H1 to true and swaps the row's icon to the read
		// drawable.
		list.performItemClick(null, first, 0);
		assertTrue(marks.getBoolean("H1", false));
		ImageView icon = list.getAdapter().getView(first, null, list).findViewById(R.id.iv_listitem_left);
		assertEquals(R.drawable.item_has_clicked, shadowOf(icon.getDrawable()).getCreatedFromResId());
		HelpPdfView h = follow(HelpPdfView.class);
		assertEquals("客户端使用手册", ((TextView) h.findViewById(R.id.tv_top_center)).getText().toString());
		// Waits until all three pages are known and one band has drawn content, then checks that
		// the other band is still blank.
		waitFor(() -> h.pageView.getPageCount() == 3 && bandPixels(h.pageView, false) > 100);
		assertEquals(0, bandPixels(h.pageView, true));

		// dragging the page up one screen brings page 2 in
		View v = h.pageView;
		long down = SystemClock.uptimeMillis();
		// One gesture drags from the bottom edge to the top, one screen height, with a move at mid
		// height in between.
		touch(v, down, MotionEvent.ACTION_DOWN, v.getHeight() - 1);
		touch(v, down, MotionEvent.ACTION_MOVE, v.getHeight() / 2);
		touch(v, down, MotionEvent.ACTION_MOVE, 0);
		touch(v, down, MotionEvent.ACTION_UP, 0);
		waitFor(() -> bandPixels(h.pageView, true) > 100);
		assertEquals(0, bandPixels(h.pageView, false));
	}
}
