package solvimex.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in OA server on this machine, the app from its launcher with the
 * server address setting pointing at it, through the splash (with the server's welcome image, saved as target/splash.png) to the login screen,
 * saved as target/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends OaTestBase {

	@Test
	public void start() throws Exception {
		Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		LoginActivity login = follow(LoginActivity.class);
		System.out.println("Started: " + login.getClass().getName());
		screenshot(logo, "target/splash.png");
		screenshot(login, "target/login.png");
	}

	static void screenshot(Activity a, String file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
