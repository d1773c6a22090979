/*
 * Checks the splash screen: with a server address it shows the server's welcome image and opens
 * the login screen, and with an empty address it toasts and starts nothing.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;

public class StartTest extends OaTestBase {

	/**
	 * Native graphics mode really decodes the welcome image, so its pixel size can be checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void splashReachesLoginScreen() {
		Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		LoginActivity login = follow(LoginActivity.class);
		// The splash tells the login screen where it was opened from.
		assertEquals("Logo", login.getIntent().getStringExtra("activityType"));
		// the server's welcome image (stubs/oa-server/welcome.png, 180 x 320) is the splash's background
		Bitmap welcome = ((BitmapDrawable) logo.findViewById(R.id.logo_index_bg).getBackground()).getBitmap();
		assertEquals(180, welcome.getWidth());
		assertEquals(320, welcome.getHeight());
	}

	@Test
	public void emptyServerAddressKeepsSplash() {
		// An empty host replaces the address the base class saved.
		app().getSharedPreferences("UserInfo", 0).edit().putString("host", "").commit();
		Robolectric.buildActivity(Logo.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("服务器地址为空，请在设置界面设置服务器地址", ShadowToast.getTextOfLatestToast());
		// No activity was started, so the splash stays.
		assertNull(nextStarted());
	}
}
