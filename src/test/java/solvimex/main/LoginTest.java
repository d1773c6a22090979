/*
 * Covers login against the stub server: start from the splash screen with a crash log uploaded,
 * badge counts, the menu and more popups, full screen, logout, a second user without modules, the
 * dashboard tabs, and the login errors. badge finds a count badge among the siblings of a tab
 * label, pop reads the latest popup window, and count turns the stub's list entries for one
 * account into a string to compare with badge text.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.view.BadgeView;

public class LoginTest extends OaTestBase {

	/** The count badge BadgeView put next to a tab label. */
	private static String badge(Activity a, int label) {
		// The badge is added to the label's parent, so the siblings are searched; null means no
		// badge has been added yet.
		ViewGroup box = (ViewGroup) a.findViewById(label).getParent();
		for (int i = 0; i < box.getChildCount(); i++) {
			if (box.getChildAt(i) instanceof BadgeView) {
				return ((BadgeView) box.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	/** The content of the popup shown last. */
	private static View pop() {
		return shadowOf((Application) app()).getLatestPopupWindow().getContentView();
	}

	private String count(String list) {
		// Counts the stub's "in" entries for that list and account as a string, matching the badge
		// text.
		return String.valueOf(server.all("in", "list", list, "account", "lisi").size());
	}

	@Test
	public void loginReachesDashboardWithCountsAndUploadsCrashLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The crash log is read from this directory on external storage, so writing one makes
		// login upload it.
		File dir = new File(Environment.getExternalStorageDirectory(), "carsh");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "crash.log"))) {
			w.write("java.lang.IllegalStateException: boom");
		}
		// Starting from the splash activity also loads the company list, which is ready once
		// ContentHttpParams.syslist is set.
		Robolectric.buildActivity(Logo.class).setup(); // from the app's start
		LoginActivity a = follow(LoginActivity.class);
		waitFor(() -> ContentHttpParams.syslist != null);
		typeLogin(a, "lisi", "123456");
		OaMainActivity dash = follow(OaMainActivity.class);
		// The to-read badge is awaited first, then both badges are compared with the stub's
		// counts.
		waitFor(() -> badge(dash, R.id.tv_wj_dy) != null);
		assertEquals(count("todo"), badge(dash, R.id.tv_wj_db));
		assertEquals(count("toread"), badge(dash, R.id.tv_wj_dy));
		// The uploaded log carries the line written above.
		assertTrue(server.one("log").getTextContent().contains("boom"));
	}

	@Test
	public void menuRefreshMorePopupAndLogOut() {
		OaMainActivity dash = login("zhangsan");
		// The to-read count starts at 0; after a document is added to that list, the menu's
		// refresh row brings it to 1.
		waitFor(() -> "0".equals(badge(dash, R.id.tv_wj_dy)));
		server.add(server.one("doc", "docid", "D010"), "in", "list", "toread", "account", "zhangsan");
		dash.onMenuOpened(0, null);
		pop().findViewById(R.id.linearlayout02).performClick();
		waitFor(() -> "1".equals(badge(dash, R.id.tv_wj_dy)));
		// Menu rows pair by index with the activities they start.
		int[] rows = { R.id.linearlayout04, R.id.linearlayout08, R.id.linearlayout023, R.id.linearlayout10,
				R.id.linearlayout091 };
		Class<?>[] opens = { Settings.class, LiuliangGuanli.class, DownLoadManageActivity.class, AbortActivity.class,
				FeedbackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			dash.onMenuOpened(0, null);
			pop().findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), nextStarted().getComponent().getClassName());
		}
		dash.onMenuOpened(0, null);
		View menu = pop();
		// Toggling full screen shows the exit label and sets the window's full screen flag.
		menu.findViewById(R.id.linearlayout09).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_tv_fullscreen_exit).getVisibility());
		assertTrue((dash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		dash.findViewById(R.id.rlayout_index_more).performClick();
		pop().findViewById(R.id.leave).performClick();
		assertEquals(LeaveActivity.class.getName(), nextStarted().getComponent().getClassName());
		dash.findViewById(R.id.rlayout_index_more).performClick();
		pop().findViewById(R.id.draft_box).performClick();
		assertEquals(DraftActivity.class.getName(), nextStarted().getComponent().getClassName());

		dash.findViewById(R.id.rlayout_index_logout).performClick();
		// Confirming logout finishes the dashboard and starts the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(dash::isFinishing);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void nextUserWithNoModuleGetsNoMoreEntry() {
		OaMainActivity dash = login("zhangsan");
		dash.findViewById(R.id.rlayout_index_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		typeLogin(follow(LoginActivity.class), "wangwu", "123456");
		OaMainActivity next = follow(OaMainActivity.class);
		// After logout, a user with no modules leaves ContentHttpParams.module empty and the store
		// entry hidden.
		assertEquals("", ContentHttpParams.module);
		assertEquals(View.GONE, next.findViewById(R.id.rlayout_index_newstores).getVisibility());
	}

	@Test
	public void tabsAndBottomBarOpenTheirScreens() {
		OaMainActivity dash = login("zhangsan");
		int[] tabs = { R.id.rl_index_dbwj, R.id.rl_index_dywj, R.id.rl_index_ybwj, R.id.rl_index_yywj,
				R.id.rl_index_gzwj, R.id.rl_index_cjwj, R.id.rl_index_shouquan, R.id.rl_index_rizhi,
				R.id.rlayout_index_main, R.id.rlayout_index_bulletin, R.id.rlayout_index_authorize,
				R.id.rlayout_index_newstores, R.id.rlayout_index_contact, R.id.rlayout_index_mail };
		String[] names = { "dbwj", "dywj", "ybwj", "yywj", "carewj", "wcjd", "authorize", "userlog", "dbwj",
				"bulletin", "authorize", "newstores", "contact", "mail" };
		// Math.max(0, i - 11) maps tabs 0 to 11 to ListActivity, tab 12 to contacts and tab 13 to
		// mail; for example i = 13 gives index 2.
		Class<?>[] hosted = { ListActivity.class, ContactsListActivity.class, MailActivityV2.class };
		for (int i = 0; i < tabs.length; i++) {
			dash.findViewById(tabs[i]).performClick();
			Activity child = dash.getLocalActivityManager().getCurrentActivity();
			// Tabs may share an id, as the first tab and the main entry both use dbwj.
			assertEquals(names[i], dash.getLocalActivityManager().getCurrentId());
			assertEquals(hosted[Math.max(0, i - 11)], child.getClass());
		}
	}

	@Test
	public void wrongPasswordGetsServerError() {
		// A wrong password reaches the server, whose failure is toasted, and no activity starts.
		typeLogin(loginScreen(), "zhangsan", "654321");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("中间件层返回失败！请联系客服人员.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void emptyFieldsAndUnknownCompanyStayOnLoginScreen() {
		LoginActivity a = loginScreen();
		// Each empty field is checked before any request, with its own toast.
		typeLogin(a, "zhangsan", "");
		assertEquals("请填写登录密码", ShadowToast.getTextOfLatestToast());
		typeLogin(a, "", "123456");
		assertEquals("请填写登录帐号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.company_code)).setText("nosuch");
		((EditText) a.findViewById(R.id.userName)).setText("zhangsan");
		// An unknown company code is refused before login, so nothing starts.
		a.findViewById(R.id.login_submit).performClick();
		assertEquals("企业代码未注册，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
