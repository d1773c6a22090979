/*
 * Drives the contacts screen hosted in the dashboard and checks the department tree, the
 * breadcrumb bar, search limited to the current department, the person popup's call, text and save
 * actions, and a refresh from the stub server. Every helper reads the field c, so open must run
 * first. rows and crumbs flatten the list and the breadcrumb bar into space-separated strings that
 * the tests compare whole. tap, search and breadcrumb clicks each idle the main looper so the list
 * has redrawn before the next assertion.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;

public class ContactsTest extends OaTestBase {
	/**
	 * Set by open and read by every other helper; null until open has run.
	 */
	private ContactsListActivity c;

	private ContactsListActivity open() {
		OaMainActivity dash = login("zhangsan");
		dash.findViewById(R.id.rlayout_index_contact).performClick();
		// The contacts screen is a child activity of the dashboard's local activity manager rather
		// than a started activity, so it is taken from the manager instead of being followed.
		c = (ContactsListActivity) dash.getLocalActivityManager().getCurrentActivity();
		// Waits for the first load so that later assertions never see an empty adapter.
		waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() > 0);
		return c;
	}

	private ListView list() {
		return (ListView) c.findViewById(R.id.country_lvcountry);
	}

	/** The names shown, row by row, "name:number" for people. */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			// Builds each row's view fresh from the adapter, so rows scrolled off screen are read
			// too.
			View v = list().getAdapter().getView(i, null, list());
			TextView num = v.findViewById(R.id.personNumber);
			// Department rows hide the number view and appear as a bare name, while people appear
			// as name:number.
			sb.append(((TextView) v.findViewById(R.id.personName)).getText())
					.append(num.getVisibility() == View.VISIBLE ? ":" + num.getText() : "").append(' ');
		}
		return sb.toString().trim();
	}

	private void tap(int row) {
		// Clicking the row's layout opens a department row or shows the popup for a person row;
		// idling the looper lets the list redraw first.
		list().getAdapter().getView(row, null, list()).findViewById(R.id.departmentLayout).performClick();
		shadowOf(c.getMainLooper()).idle();
	}

	private String crumbs() {
		ViewGroup bar = (ViewGroup) c.findViewById(R.id.navigationMenuLayout);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Any child that is not a TextView is a separator and prints as ">", so a two-level
			// path reads "root > child".
			sb.append(bar.getChildAt(i) instanceof TextView ? ((TextView) bar.getChildAt(i)).getText() + " " : "> ");
		}
		return sb.toString().trim();
	}

	private void search(String text) {
		EditText e = (EditText) c.findViewById(R.id.contactsSearch);
		e.setText(text);
		// The search runs on the keyboard's search action, not on text change.
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(c.getMainLooper()).idle();
	}

	/** Browse the tree from the dashboard, search a colleague and call, text and save them. */
	@Test
	public void browseSearchAndCallAColleague() {
		open();
		assertEquals("办公室 财务部", rows());
		assertEquals("演示单位", crumbs());
		tap(0);
		assertEquals("张三丰:13800000001 王五洲:13800000003 文秘科", rows());
		// Row 2 is the sub-department, listed after the two people.
		tap(2);
		assertEquals("赵六:13800000009", rows());
		assertEquals("演示单位 > 办公室 > 文秘科", crumbs());
		((ViewGroup) c.findViewById(R.id.navigationMenuLayout)).getChildAt(2).performClick(); // back to 办公室
		shadowOf(c.getMainLooper()).idle();
		assertEquals("演示单位 > 办公室", crumbs());
		assertEquals("张三丰:13800000001 王五洲:13800000003 文秘科", rows());

		search("李四"); // only people inside 办公室 are searched here
		assertEquals("没有符合条件的结果", ShadowToast.getTextOfLatestToast());
		search("六");
		assertEquals("赵六:13800000009", rows());
		((ViewGroup) c.findViewById(R.id.navigationMenuLayout)).getChildAt(0).performClick(); // root
		shadowOf(c.getMainLooper()).idle();
		assertEquals("演示单位", crumbs());
		search("李四");
		assertEquals("李四海:13800000002", rows());

		tap(0);
		// The person popup is a PopupWindow, so it is reached through the application shadow.
		View pop = shadowOf((Application) app()).getLatestPopupWindow().getContentView();
		assertEquals("13800000002", ((TextView) pop.findViewById(R.id.tv_contact_phone_number)).getText().toString());
		pop.findViewById(R.id.btn_contact_call).performClick();
		// Each button starts one activity, so each click is followed by taking the next started
		// intent.
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_CALL + " tel:13800000002", i.getAction() + " " + i.getData());
		pop.findViewById(R.id.btn_contact_sendmsg).performClick();
		i = nextStarted();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800000002", i.getAction() + " " + i.getData());
		pop.findViewById(R.id.btn_contact_save).performClick();
		i = nextStarted();
		// The company extra carries the department path joined by "/".
		assertEquals(Intent.ACTION_INSERT + " 李四海 13800000002 演示单位/财务部", i.getAction() + " "
				+ i.getStringExtra(ContactsContract.Intents.Insert.NAME) + " "
				+ i.getStringExtra(ContactsContract.Intents.Insert.PHONE) + " "
				+ i.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
	}

	/** The list comes from the local cache; the refresh button fetches the tree again. */
	@Test
	public void refreshFetchesNewColleagues() {
		open();
		server.add(server.one("org", "id", "d02"), "person", "id", "p02", "name", "钱七", "mobilephone", "13800000010",
				"orderno", "2");
		Dialog loading = ShadowDialog.getLatestDialog();
		c.findViewById(R.id.top_right_img).performClick();
		// Waits for a dialog newer than the one present before the click, and then for it to
		// close, which marks the end of the refetch.
		waitFor(() -> ShadowDialog.getLatestDialog() != loading && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("办公室 财务部", rows());
		// Row 1 is the second department, which now also lists the person just added to the stub.
		tap(1);
		assertEquals("李四海:13800000002 钱七:13800000010", rows());
	}
}
