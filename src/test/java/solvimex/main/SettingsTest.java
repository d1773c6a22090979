/*
 * Tests screens reached from the login screen's popup menu: server and push addresses with
 * clearing options and system choice, the wrapping layout of the category bar, version checks with
 * the APK download, and the about, traffic and feedback screens. Each test opens a screen by
 * clicking a menu row and following the started activity, then checks shared preferences, toasts,
 * dialogs, notifications or the stub server's records.
 */
package solvimex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;

public class SettingsTest extends OaTestBase {

	/** Opens the menu of the screen and clicks one of its rows. */
	private static void menu(LoginActivity a, int row) {
		// Opening the menu shows a popup window; the row is looked up in the latest popup, so the
		// screen must already be set up.
		a.onMenuOpened(0, null);
		shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
	}

	/**
	 * Mode 0 is MODE_PRIVATE, the same mode the app's code reads with.
	 */
	private static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, 0);
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void serverAddressPushFormatClearingAndChooseSystem() {
		LoginActivity a = loginScreen();
		// Seeds a chosen system and user so that saving a different server can be seen to clear
		// them.
		prefs("UserInfo").edit().putString("appPath", "demo").putString("userName", "zhangsan").commit();
		menu(a, R.id.linearlayout04);
		Settings s = follow(Settings.class);
		assertEquals(host, ((TextView) s.findViewById(R.id.autoEt_settings_server)).getText().toString());
		// The same server under another host name, so the saved address counts as another server.
		String other = host.replace("127.0.0.1", "localhost");
		text(s, R.id.autoEt_settings_server, other);
		text(s, R.id.push_address, "127.0.0.1:52x");
		s.findViewById(R.id.save_all).performClick(); // a malformed push address keeps the server address
		assertEquals("格式错误", ShadowToast.getTextOfLatestToast());
		assertEquals(host, prefs("UserInfo").getString("host", null));
		// A well-formed push address lets the next save go through.
		text(s, R.id.push_address, "127.0.0.1:5333");
		((CheckBox) s.findViewById(R.id.checkbox_click_cookie)).setChecked(true);
		((CheckBox) s.findViewById(R.id.checkbox_click_imageCache)).setChecked(true);
		((CheckBox) s.findViewById(R.id.checkbox_dingwei)).setChecked(true);
		// With all three boxes checked, save clears the attachment cache and cookies, stores both
		// addresses and the port, and turns on the location setting.
		s.findViewById(R.id.save_all).performClick();
		assertEquals("附件缓存已经清空,Cookie已经清空", ShadowToast.getTextOfLatestToast());
		assertEquals(other, prefs("UserInfo").getString("host", null));
		assertEquals(other, prefs("UserInfo").getString("update_server", null));
		assertEquals("", prefs("UserInfo").getString("appPath", null)); // another server: system cleared
		assertEquals("", prefs("UserInfo").getString("userName", null));
		assertEquals(5333, prefs("client_preferences").getInt("XMPP_PORT", 0));
		assertTrue(prefs("dingwei").getBoolean("dingweibo", false));

		// choose system fetches the list from the address just saved
		s.findViewById(R.id.btn_open_sys).performClick();
		ChooseSystemActivity c = follow(ChooseSystemActivity.class);
		ListView list = (ListView) c.findViewById(R.id.change_sys);
		waitFor(() -> list.getAdapter() != null);
		// The stub server lists two systems, both in one category.
		assertEquals(2, list.getAdapter().getCount());
		c.findViewById(R.id.arrow).performClick(); // the category popup lists the one category
		ListView cates = (ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_list);
		assertEquals(1, cates.getAdapter().getCount());
		// Typing filters the list at once, leaving the one matching unit.
		text(c, R.id.et_search, "测试");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("测试单位", ((TextView) row.findViewById(R.id.tv_poplistview)).getText().toString());
		// Choosing a row stores its path and finishes both the chooser and settings.
		list.performItemClick(row, 0, 0);
		assertEquals("test", prefs("UserInfo").getString("appPath", null));
		assertTrue(c.isFinishing() && s.isFinishing());

		// Settings again, now reset to defaults: host back to the built-in address, system
		// cleared, login screen restarted.
		menu(a, R.id.linearlayout04);
		s = follow(Settings.class);
		s.findViewById(R.id.btn_todefault).performClick();
		assertEquals("http://oaserver.example/", prefs("UserInfo").getString("host", null));
		assertEquals("", prefs("UserInfo").getString("appPath", null));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void categoryButtonsWrapIntoRowsInsideTheBar() {
		// Six more systems, each in its own category; with the existing one that makes seven
		// buttons, too many for one row.
		for (int i = 1; i <= 6; i++) {
			server.add(null, "system", "sysid", "s" + i, "sysname", "单位" + i, "syscate", "第" + i + "类业务系统");
		}
		menu(loginScreen(), R.id.linearlayout04);
		follow(Settings.class).findViewById(R.id.btn_open_sys).performClick();
		ChooseSystemActivity c = follow(ChooseSystemActivity.class);
		ViewGroup bar = (ViewGroup) c.findViewById(R.id.selectsyscate);
		waitFor(() -> bar.getChildCount() >= 7);
		// 100 px wide, placed 30 px in from its parent's left edge
		bar.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The bar sits at left 30 in its parent, but child positions are relative to the bar, so
		// they must still fall within 0 to 100.
		bar.layout(30, 0, 130, bar.getMeasuredHeight());
		View last = bar.getChildAt(6), filler = bar.findViewWithTag(123);
		// A seventh button below the top edge means the buttons wrapped.
		assertTrue(last.getTop() > 0); // more than one row
		for (int i = 0; i < bar.getChildCount(); i++) {
			View b = bar.getChildAt(i);
			assertTrue(b.getLeft() >= 0 && b.getRight() <= 100 && b.getBottom() <= bar.getMeasuredHeight());
		}
		assertEquals(last.getBottom(), bar.getMeasuredHeight());
		// A filler view tagged 123 fills the last row from the last button to the bar's right
		// edge.
		assertEquals(last.getRight(), filler.getLeft()); // the blank rest of the last row
		assertEquals(last.getTop(), filler.getTop());
		assertEquals(100, filler.getRight());
	}

	@Test
	public void newerVersionIsOfferedAndServiceDownloadsTheApk() throws Exception {
		server.listen(80); // the manual check and the APK download use fixed host names
		// The APK is written to external storage, which must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 2.4.0 is above the installed version (2.3.0, which the end of this test finds current),
		// so the start-up check offers an update.
		server.one("version").setAttribute("name", "2.4.0");
		Robolectric.buildActivity(Logo.class).setup(); // the start-up check offers it on the login screen
		LoginActivity a = follow(LoginActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TextView info = (TextView) d.findViewById(R.id.updateDialogInfoTv);
		assertTrue(info.getText().toString().contains("检测到新版本：2.4.0"));
		// Declining closes the offer; the menu's check must open a new dialog, hence waiting for
		// one other than d.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		menu(a, R.id.linearlayout01); // the menu's check
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] si = new Intent[1];
		// The assignment inside the condition keeps the service intent once it is recorded.
		waitFor(() -> (si[0] = shadowOf((Application) app()).getNextStartedService()) != null);
		assertEquals(UpdateService.class.getName(), si[0].getComponent().getClassName());
		// Started services are only recorded, so the update service is run by hand with its
		// intent.
		Robolectric.buildService(UpdateService.class, si[0]).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 shows the finished text once the APK is fully written.
		waitFor(() -> "下载完成,点击安装。".equals(text(shadowOf(nm).getNotification(0))));
		File apk = new File(Environment.getExternalStorageDirectory(), "EMOA_phone2.4.0.apk");
		// The saved file matches the server's app.apk byte for byte, and its name carries the
		// offered version.
		assertArrayEquals(server.file("app.apk"), Files.readAllBytes(apk.toPath()));
		// The notification's tap would send an install intent for that file with the
		// package-archive MIME type.
		Intent install = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// With the server back at the installed version, the check only toasts that no upgrade is
		// needed.
		server.one("version").setAttribute("name", "2.3.0");
		menu(a, R.id.linearlayout01);
		waitFor(() -> "你现在的是最新版本，无须升级".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Notification n) {
		// The notification may not exist yet while waiting, so null yields null instead of
		// throwing.
		CharSequence t = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
		return t == null ? null : t.toString();
	}

	@Test
	public void aboutListTrafficAndFeedback() {
		// Starts from the splash so the login screen is opened as in normal use.
		Robolectric.buildActivity(Logo.class).setup();
		LoginActivity a = follow(LoginActivity.class);
		menu(a, R.id.linearlayout10);
		AbortActivity about = follow(AbortActivity.class);
		ListView list = (ListView) about.findViewById(R.id.version_listView);
		// The about screen lists three versions; the first row is V2.3.0.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("V2.3.0", ((TextView) row.findViewById(R.id.log_version)).getText().toString());
		TextView info = (TextView) row.findViewById(R.id.log_version_info);
		assertTrue(info.getText().toString().startsWith("新增用车申请"));
		// Tapping a row makes its change notes visible.
		list.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, info.getVisibility());

		menu(a, R.id.linearlayout08);
		LiuliangGuanli traffic = follow(LiuliangGuanli.class);
		assertEquals("GPRS", ((TextView) traffic.findViewById(R.id.total)).getText().toString()); // the phone's mobile network
		assertTrue(((TextView) traffic.findViewById(R.id.today)).getText().toString().endsWith("B"));
		// 20 is above the 15.0 MB cap, so a toast rejects it as soon as it is typed and the
		// attachment limit stays at 10.0.
		text(traffic, R.id.fujian_liuliang_shezhi, "20");
		assertEquals("请输入小于 15.0MB的大小!", ShadowToast.getTextOfLatestToast());
		assertEquals(10.0, LiuliangGuanli.fjllz, 0);

		menu(a, R.id.linearlayout091);
		FeedbackActivity f = follow(FeedbackActivity.class);
		text(f, R.id.editext_feedback_content, "很好用");
		f.findViewById(R.id.btn_feedback_commit).performClick();
		// A sent feedback toasts success and closes the screen.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("反馈发送成功"));
		assertTrue(f.isFinishing());
	}
}
