package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends OaTestBase {

	@Test
	public void splashReachesLoginScreen() {
		Robolectric.buildActivity(Logo.class).setup();
		LoginActivity login = follow(LoginActivity.class);
		assertEquals("Logo", login.getIntent().getStringExtra("activityType"));
	}

	@Test
	public void emptyServerAddressKeepsSplash() {
		app().getSharedPreferences("UserInfo", 0).edit().putString("host", "").commit();
		Robolectric.buildActivity(Logo.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("服务器地址为空，请在设置界面设置服务器地址", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
