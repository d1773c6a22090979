/*
 * Drives the app's attachment features against the test OA server: downloading a document's
 * attachment to external storage, previewing a PDF page by page, managing saved downloads, and
 * resuming a paused download. Both tests find the written files through dir(), the folder keyed by
 * the attachment's update time. The first test walks the screens from the to-do list through
 * Blckwj, PDFViewerActivity and DownLoadManageActivity. The second mounts AttachAdapter in a bare
 * Host activity whose progress callback blocks on a latch, so the test can press stop while the
 * transfer is held after its first report.
 */
package solvimex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import oastub.OaServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import solvimex.Ulit.DataBaseManager;
import solvimex.adapter.AttachAdapter;
import solvimex.emoa.main.R;
import solvimex.http.download.DownloadProgressListener;
import solvimex.view.HorizontalListView;
import solvimex.view.XListView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentTest extends OaTestBase {

	/** Where the app keeps the attachments of update time 2026-12-01 09:00:00. */
	private static File dir() {
		// The folder name is the row's updateTime with its space and colons turned into dashes, as
		// the second test's row and this path show side by side.
		return new File(Environment.getExternalStorageDirectory(), "ecmoa/attachment/2026-12-01-09-00-00");
	}

	/**
	 * From the to-do list: the first document's attachments; the text file is downloaded, the PDF is
	 * previewed page by page; the menu's download manager lists both, opens the saved text file and deletes it.
	 */
	@Test
	public void documentAttachmentsDownloadedPreviewedAndManaged() throws Exception {
		// Storage is marked mounted before login so the app finds usable external storage before
		// any download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("zhangsan");
		// the database helper is a singleton that outlives each test's app: start from no records
		DataBaseManager.getInstance(app()).execSQL("delete from downloadmanage");
		// Waits for the list activity and more than two list entries; position 1 is the first
		// document row, which is why the click below uses 1.
		waitFor(() -> ((MoaApplication) app()).getListActivity() != null
				&& ((XListView) ((MoaApplication) app()).getListActivity().findViewById(R.id.xListView)).getCount() > 2);
		((XListView) ((MoaApplication) app()).getListActivity().findViewById(R.id.xListView)).performItemClick(null, 1, 0);
		Blckwj b = follow(Blckwj.class);
		b.findViewById(R.id.rl_blwj_fjxx).performClick();
		ListView atts = b.findViewById(R.id.lv_fjxx);
		// Two attachments are expected: index 0 is the text file, index 1 the PDF.
		waitFor(() -> atts.getCount() == 2);
		// getView builds a fresh row from the adapter, and its download icon starts the transfer
		// of attachment 0.
		atts.getAdapter().getView(0, null, atts).findViewById(R.id.iv_attach_down).performClick();
		File txt = new File(dir(), "会议议程.txt");
		// The download runs asynchronously and the file grows as data arrives, so the bytes are
		// compared only once the full 3901-byte length is reached.
		waitFor(() -> txt.length() == 3901);
		assertArrayEquals(Files.readAllBytes(new File(OaServer.DIR, "files/plan.txt").toPath()), Files.readAllBytes(txt.toPath()));

		// On the PDF row the same icon opens the page preview rather than saving a file.
		atts.getAdapter().getView(1, null, atts).findViewById(R.id.iv_attach_down).performClick();
		PDFViewerActivity p = follow(PDFViewerActivity.class);
		TextView title = p.findViewById(R.id.tv_top_center);
		// The title changes before the page is drawn, so the wait also needs more than 100 pixels
		// counted by bandPixels on the page view.
		waitFor(() -> title.getText().toString().equals("当前（1）页") && bandPixels(p.pageView, false) > 100);
		HorizontalListView nav = p.findViewById(R.id.nav_listview);
		assertEquals(3, nav.getAdapter().getCount());
		// Navigation item 1 is the second page; the title then reads page 2.
		nav.performItemClick(null, 1, 1);
		waitFor(() -> title.getText().toString().equals("当前（2）页") && bandPixels(p.pageView, true) > 100);
		p.finish();

		// Opening the options menu shows a popup, and its linearlayout023 entry launches the
		// download manager.
		b.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linearlayout023).performClick();
		DownLoadManageActivity m = follow(DownLoadManageActivity.class);
		ListView list = m.findViewById(R.id.download_list);
		// Both the downloaded text file and the previewed PDF are listed, in that order.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("会议议程.txt", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
		assertEquals("会议通知.pdf", ((TextView) list.getChildAt(1).findViewById(R.id.file_name)).getText().toString());
		// A row whose file was saved locally starts an activity whose data path is that file.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(txt.getPath(), shadowOf(m).getNextStartedActivity().getData().getPath());
		((CheckBox) list.getChildAt(0).findViewById(R.id.delete)).setChecked(true);
		// Delete asks for confirmation; the positive button removes both the file and its
		// downloadmanage record.
		m.findViewById(R.id.delet).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertFalse(txt.exists());
		// The adapter's items are Cursor rows, so the remaining row's filename is read by column
		// name.
		Cursor left = (Cursor) list.getAdapter().getItem(0);
		assertEquals("会议通知.pdf", left.getString(left.getColumnIndex("filename")));
		list.performItemClick(null, 0, 0); // the row left is the PDF: previewed through the converter
		// The remaining PDF row opens through a path extra that carries fileType=pdf rather than a
		// local file path.
		assertTrue(shadowOf(m).getNextStartedActivity().getStringExtra("path").contains("&fileType=pdf&"));
	}

	/** Hosts the attachment rows as the car request's tab does; the first progress report waits for the gate. */
	public static class Host extends Activity implements DownloadProgressListener {
		/**
		 * Released by the test only after stop is pressed; until then the download thread sits
		 * inside onDownloadSize.
		 */
		final CountDownLatch gate = new CountDownLatch(1);
		/**
		 * A copy-on-write list, because the download thread appends sizes while the test thread
		 * reads them.
		 */
		final List<Integer> sizes = new CopyOnWriteArrayList<Integer>();

		/**
		 * Every report records its size, but only the first one really blocks: after countDown the
		 * latch stays at zero and await returns at once.
		 */
		public void onDownloadSize(int pos, int size, int total) {
			sizes.add(size);
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}

		public void onDownloadFinish(int pos) {
		}

		public void onDownloadError(int pos) {
		}

		public void onRefresh(int pos) {
		}

		public void onOpenLocalFile(int pos) {
		}

		public void SelfOpenAttach(int pos) {
		}
	}

	/** 下载, 暂停 after the first KB, 继续: the second request asks for the rest, the file equals the stub's. */
	@Test
	public void stoppedDownloadResumesAndMatchesTheServerFile() throws Exception {
		login("zhangsan");
		Host h = Robolectric.buildActivity(Host.class).setup().get();
		ListView lv = new ListView(h);
		h.setContentView(lv);
		// Map.of gives an immutable map, so the row is copied into a HashMap.
		Map<String, Object> row = new HashMap<String, Object>(Map.of("id", "A001", "name", "会议议程.txt",
				"size", "4KB", "updateTime", "2026-12-01 09:00:00", "location", ""));
		// The name, location and size columns are bound to the listed view ids of each attachment
		// row.
		lv.setAdapter(new AttachAdapter(h, List.of(row), 0, new String[] { "name", "location", "size" },
				new int[] { R.id.tv_attach_right, R.id.iv_attach_left }, lv));
		waitFor(() -> lv.getChildCount() == 1);
		View item = lv.getChildAt(0);
		// Clicking the row reveals its buttons; bt_begin then starts the download.
		item.performClick();
		item.findViewById(R.id.bt_begin).performClick();
		// After one progress report the download thread is parked on the gate, so stop is pressed
		// mid-transfer.
		waitFor(() -> h.sizes.size() == 1);
		item.findViewById(R.id.bt_stop).performClick();
		assertEquals("继续", ((Button) item.findViewById(R.id.bt_begin)).getText().toString());
		h.gate.countDown();
		File tmp = new File(dir(), "会议议程.txt.tmp");
		// Once released, the transfer writes past the first reported size before it halts; part is
		// the length the resume must continue from.
		waitFor(() -> tmp.length() > h.sizes.get(0));
		long part = tmp.length();

		item.performClick();
		item.findViewById(R.id.bt_begin).performClick();
		File done = new File(dir(), "会议议程.txt");
		// The .tmp file is gone once the resumed download completes and the final file is in
		// place.
		waitFor(() -> !tmp.exists());
		// The resumed run's first reported size already exceeds part, showing it continued from
		// the partial file rather than from zero.
		assertTrue("resumed after the part already there", h.sizes.get(1) > part);
		assertArrayEquals(Files.readAllBytes(new File(OaServer.DIR, "files/plan.txt").toPath()), Files.readAllBytes(done.toPath()));
	}
}
