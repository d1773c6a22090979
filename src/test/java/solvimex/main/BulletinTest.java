/*
 * Tests the bulletin screens: the dashboard entry's list, the detail screen with title, author,
 * date, HTML body and attachment list, then downloading one attachment and previewing the PDF. The
 * downloaded file lands in a folder named after the attachment's update time, and its length is
 * checked against the server's file.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.Map;
import oastub.OaServer;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import solvimex.emoa.main.R;
import solvimex.view.XListView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BulletinTest extends OaTestBase {

	/** From the dashboard's bulletin entry: the list of bulletins, then one opened with its body and attachments. */
	@Test
	public void listShowsBulletinsAndOpensOne() {
		OaMainActivity d = login("zhangsan");
		d.findViewById(R.id.rlayout_index_bulletin).performClick();
		ListActivity[] l = new ListActivity[1];
		// Waits for a bulletin list with more than two entries, so both bulletins after the header
		// are present.
		waitFor(() -> {
			l[0] = ((MoaApplication) app()).getListActivity();
			return l[0] != null && "bulletin".equals(l[0].getIntent().getStringExtra("viewName"))
					&& ((XListView) l[0].findViewById(R.id.xListView)).getCount() > 2;
		});
		XListView lv = (XListView) l[0].findViewById(R.id.xListView);
		// Position 0 is not a bulletin, so the two bulletins sit at positions 1 and 2.
		Map<?, ?> row = (Map<?, ?>) lv.getItemAtPosition(1);
		assertEquals("关于元旦放假安排的通知", row.get("title"));
		assertEquals("食堂开放时间调整公告", ((Map<?, ?>) lv.getItemAtPosition(2)).get("title"));

		lv.performItemClick(null, 1, 0);
		BulletinDetail b = follow(BulletinDetail.class);
		TextView title = b.findViewById(R.id.tv_bulletin_detail_title);
		// The detail fields fill only after the bulletin loads.
		waitFor(() -> title.getText().length() > 0);
		assertEquals("关于元旦放假安排的通知", title.getText().toString());
		assertEquals("办公室", ((TextView) b.findViewById(R.id.tv_bulletin_detail_author)).getText().toString());
		assertEquals("2026-12-20 10:00", ((TextView) b.findViewById(R.id.tv_bulletin_detail_date)).getText().toString());
		WebView wv = b.findViewById(R.id.wv_ggdetail_webview);
		// The body is passed through loadDataWithBaseURL, which the shadow records for this check.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("元旦放假时间为1月1日至1月3日"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.fujian_layout).getVisibility());
		ListView atts = b.findViewById(R.id.fujian_list);
		assertEquals(2, atts.getAdapter().getCount());
		// an attachment of the bulletin downloads like a document's
		waitFor(() -> atts.getChildCount() == 2);
		// Clicking the row reveals its buttons; bt_begin then starts the download.
		atts.getChildAt(0).performClick();
		atts.getChildAt(0).findViewById(R.id.bt_begin).performClick();
		File f = new File(Environment.getExternalStorageDirectory(), "ecmoa/attachment/2026-12-20-10-00-00/值班表.txt");
		// The download counts as complete once its length equals the server file's.
		waitFor(() -> f.length() == new File(OaServer.DIR, "files/plan.txt").length());
		// the finished download shows on its row, and 预览 of the PDF renders its first page
		waitFor(() -> "打开".equals(((Button) atts.getChildAt(0).findViewById(R.id.bt_begin)).getText().toString()));
		assertEquals("清除", ((Button) atts.getChildAt(0).findViewById(R.id.bt_del)).getText().toString());
		atts.getChildAt(1).performClick();
		atts.getChildAt(1).findViewById(R.id.bt_preview).performClick();
		PDFViewerActivity p = follow(PDFViewerActivity.class);
		TextView page = p.findViewById(R.id.tv_top_center);
		// Waits until page 1 is both titled and drawn.
		waitFor(() -> page.getText().toString().equals("当前（1）页") && bandPixels(p.pageView, false) > 100);
	}
}
