/*
 * Runs mail flows from the dashboard's mail home against the stub server: sending with a file
 * attachment, then reading it as the recipient with reply addressing, body, attachment download
 * and deletion; the missing recipient check and reopening a draft; two cropped photos sent as two
 * attachments; and a copy list with a failed load. mailHome, box and write open the home, a
 * mailbox list and a filled compose screen, row reads one item's map, and the local follow waits
 * for an intent by action instead of class.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.w3c.dom.NodeList;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;
import solvimex.view.XListView;

public class MailTest extends OaTestBase {

	/** The dashboard's mail entry: the mail home hosted in the dashboard. */
	private static MailActivityV2 mailHome(OaMainActivity d) {
		d.findViewById(R.id.rlayout_index_mail).performClick();
		return (MailActivityV2) d.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a mailbox row of the mail home and waits for the list's rows. */
	private static XListView box(MailActivityV2 home, int row) {
		home.findViewById(row).performClick();
		ListActivity l = follow(ListActivity.class);
		XListView lv = l.findViewById(R.id.xListView);
		// The list counts a header and a footer row, so more than two items means data arrived; an
		// empty box shows the no-file view instead.
		waitFor(() -> lv.getCount() > 2 || l.findViewById(R.id.rl_nofile).getVisibility() == View.VISIBLE);
		return lv;
	}

	private static Object row(XListView lv, int pos, String key) {
		return ((Map<?, ?>) lv.getItemAtPosition(pos)).get(key);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static WriteMail write(MailActivityV2 home, String to, String title, String body) {
		home.findViewById(R.id.write_mail_inbox).performClick();
		WriteMail w = follow(WriteMail.class);
		((EditText) w.findViewById(R.id.et_wtmail_towho)).setText(to);
		((EditText) w.findViewById(R.id.et_wtmail_title)).setText(title);
		((EditText) w.findViewById(R.id.et_wtmail_content)).setText(body);
		return w;
	}

	@Test
	public void mailWithAttachmentReachesColleagueAndStaysInSentBox() throws Exception {
		server.listen(80); // the send URL names oaserver.example (port 80)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file sits at the root of external storage and is picked by name from the attachment
		// dialog.
		Files.write(new File(Environment.getExternalStorageDirectory(), "report.txt").toPath(), "Q4 figures".getBytes());
		MailActivityV2 home = mailHome(login("lisi"));
		WriteMail w = write(home, "zhangsan", "季度报告", "报告见附件");
		((EditText) w.findViewById(R.id.et_chaosong)).setText("wangwu");
		// The sender field is prefilled with the logged-in account.
		assertEquals("lisi", text(w, R.id.et_fajianren));
		w.findViewById(R.id.fujian).performClick();
		// The attachment dialog is an AlertDialog whose view is the file list; each row's map
		// holds the file name.
		ListView files = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		for (int i = 0; i < files.getCount(); i++) {
			if ("report.txt".equals(((Map<?, ?>) files.getItemAtPosition(i)).get("name"))) {
				files.performItemClick(null, i, 0);
			}
		}
		// Picking the file adds one attachment view.
		assertEquals(1, ((RelativeLayout) w.findViewById(R.id.rl_fujian_add)).getChildCount());
		w.findViewById(R.id.new_send).performClick();
		// A successful send finishes the compose screen.
		waitFor(w::isFinishing);
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());

		XListView sent = box(home, R.id.send_mail_inbox);
		// Position 1 is the first data row after the header.
		assertEquals("季度报告", row(sent, 1, "title"));
		sent.performItemClick(null, 1, 0);
		FajianMailInfoActivity f = follow(FajianMailInfoActivity.class);
		assertEquals("季度报告", text(f, R.id.tv_titile));
		assertEquals("zhangsan", text(f, R.id.tv_shoujianren));
		// the address typed is now in the local address book, to be picked as a chip
		WriteMail again = write(home, "", "", "");
		// Opens the address book popup with the addresses typed so far.
		again.findViewById(R.id.add_shoujianren).performClick();
		ListView book = shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.lianxiList);
		assertEquals("zhangsan", ((TextView) book.getAdapter().getView(0, null, book)).getText().toString());
		book.performItemClick(null, 0, 0);
		// Picking an entry adds one chip to the recipient area.
		assertEquals(1, ((RelativeLayout) again.findViewById(R.id.relativeLayout1)).getChildCount());

		home = mailHome(login("zhangsan"));
		TextView total = home.findViewById(R.id.mail_icon);
		waitFor(() -> total.getText().length() > 0);
		// The recipient's total counts this mail plus the one mail the stub starts with.
		assertEquals("2", total.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.shujian_num).getVisibility());
		XListView inbox = box(home, R.id.get_mail_inbox);
		assertEquals("季度报告", row(inbox, 1, "title"));
		inbox.performItemClick(null, 1, 0);
		MailInfoActivity m = follow(MailInfoActivity.class);
		waitFor(() -> text(m, R.id.tv_titile).length() > 0);
		assertEquals("lisi", text(m, R.id.tv_fajianren));
		assertEquals("zhangsan", text(m, R.id.tv_shoujianren));
		for (int b : new int[] { R.id.info_reaplay, R.id.info_reaplayall }) { // a reply goes back to the sender
			m.findViewById(b).performClick();
			WriteMail re = follow(WriteMail.class);
			assertEquals("lisi", text(re, R.id.et_wtmail_towho));
			// The quoted original passed to the reply includes the copy line.
			assertTrue(re.getIntent().getStringExtra("xuanzezhengwen").contains("抄送: wangwu<br>"));
		}
		// The body is loaded into the WebView through loadDataWithBaseURL.
		assertTrue(shadowOf((WebView) m.findViewById(R.id.tv_content)).getLastLoadDataWithBaseURL().data.contains("报告见附件"));
		ListView atts = m.findViewById(R.id.fujian_list);
		assertEquals("report.txt", ((Map<?, ?>) atts.getItemAtPosition(0)).get("attachname"));
		atts.performItemClick(null, 0, 0);
		// Opening the attachment downloads it under ecmoa/attachment on external storage and
		// starts a view intent on that file.
		Intent open = follow(Intent.ACTION_VIEW);
		File got = new File(Environment.getExternalStorageDirectory(), "ecmoa/attachment/report.txt");
		assertEquals(got.getPath(), open.getData().getPath());
		assertEquals("Q4 figures", new String(Files.readAllBytes(got.toPath())));

		m.findViewById(R.id.info_delete).performClick();
		waitFor(m::isFinishing);
		// Deleting removes the mail from the stub as well.
		assertTrue(server.all("mail", "owner", "zhangsan", "title", "季度报告").isEmpty());
		// the adapter's count: the list's own lags while the cleared rows reload
		waitFor(() -> inbox.getAdapter().getCount() > 2 && !"季度报告".equals(row(inbox, 1, "title")));
	}

	@Test
	public void sendingNeedsARecipientAndADraftReopensFilledIn() {
		MailActivityV2 home = mailHome(login("wangwu"));
		WriteMail w = write(home, "", "周报", "本周工作");
		// An empty recipient is refused with a toast; the screen stays open and the stub still
		// holds only its starting mail.
		w.findViewById(R.id.new_send).performClick();
		waitFor(() -> "请输入收件人信息!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(w.isFinishing());
		assertEquals(1, server.all("mail").size());

		((EditText) w.findViewById(R.id.et_wtmail_towho)).setText("lisi");
		((EditText) w.findViewById(R.id.et_chaosong)).setText("zhangsan");
		// Saving as a draft keeps all four fields, which reopening the draft restores.
		w.findViewById(R.id.new_save).performClick();
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		XListView drafts = box(home, R.id.draft_mail_inbox);
		assertEquals("周报", row(drafts, 1, "title"));
		drafts.performItemClick(null, 1, 0);
		WriteMail d = follow(WriteMail.class);
		assertEquals("lisi", text(d, R.id.et_wtmail_towho));
		assertEquals("zhangsan", text(d, R.id.et_chaosong));
		assertEquals("周报", text(d, R.id.et_wtmail_title));
		assertEquals("本周工作", text(d, R.id.et_wtmail_content));
	}

	@Test
	public void twoPhotosGoAsTwoAttachments() throws Exception {
		server.listen(80); // the send URL names oaserver.example (port 80)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WriteMail w = write(mailHome(login("lisi")), "zhangsan", "现场照片", "见附件");
		for (int size : new int[] { 10, 20 }) { // picked from the gallery, then cropped
			w.findViewById(R.id.phonto).performClick();
			shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_picture).performClick();
			// The first result answers the gallery pick with an image URI; the second answers the
			// crop with a bitmap in the data extra.
			shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/" + size)));
			shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
		}
		w.findViewById(R.id.new_send).performClick();
		waitFor(w::isFinishing);
		NodeList atts = server.one("mail", "owner", "zhangsan", "title", "现场照片").getElementsByTagName("mailattach");
		assertEquals(2, atts.getLength());
		// The two bitmap sizes differ, so the two attachments carry different content.
		assertNotEquals(atts.item(0).getTextContent(), atts.item(1).getTextContent());
	}

	@Test
	public void copyListOfNameAndAddressOpensAndAFailedLoadIsToasted() {
		// The copy list mixes a bare account and a full address, and the detail screen shows the
		// address by its part before the @.
		server.one("mail", "mailid", "M1").setAttribute("ccuser", "wangwu,zhaoliu@company.example");
		XListView inbox = box(mailHome(login("zhangsan")), R.id.get_mail_inbox);
		inbox.performItemClick(null, 1, 0);
		MailInfoActivity m = follow(MailInfoActivity.class);
		waitFor(() -> text(m, R.id.tv_titile).length() > 0);
		assertEquals("wangwu,zhaoliu", text(m, R.id.tv_chaosong));

		// With the server stopped, the next load fails with a toast and the application's progress
		// dialog is hidden.
		server.stop();
		inbox.performItemClick(null, 1, 0);
		follow(MailInfoActivity.class);
		waitFor(() -> "请求服务器失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((MoaApplication) app()).getEcDlg().isShowing());
	}

	/** Waits for the next started activity intent with that action. */
	private static Intent follow(String action) {
		// A one-element array holds the match because the lambda can only capture effectively
		// final locals; intents with another action are taken off the queue and dropped.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i = nextStarted();
			if (i != null && action.equals(i.getAction())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}
}
