package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.function.BooleanSupplier;
import oastub.OaServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;

/** Starts the stand-in OA server for each test and points the app's server address setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class OaTestBase {
	protected OaServer server;
	protected String host;

	@Before
	public void startServer() throws Exception {
		server = new OaServer();
		host = "http://127.0.0.1:" + server.listen(0) + "/";
		app().getSharedPreferences("UserInfo", 0).edit().putString("host", host).commit();
		// The push address points at this machine too, never at the code's default.
		app().getSharedPreferences("client_preferences", 0).edit().putString("XMPP_HOST", "127.0.0.1")
				.putInt("XMPP_PORT", 5222).commit();
		// LocalActivityManager (the dashboard's tabs) fails in Robolectric on SDK 35's sandbox-activity check
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Makes key.pem and cert.pem for a local server in dir with openssl; the key store returned trusts the certificate. */
	protected static KeyStore selfSigned(File dir, String name, String subjectAltName) throws Exception {
		Process p = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout",
				dir + "/key.pem", "-out", dir + "/cert.pem", "-subj", "/CN=" + name, "-addext",
				"subjectAltName=" + subjectAltName, "-days", "2").redirectErrorStream(true)
				.redirectOutput(new File(dir, "openssl.log")).start();
		assertEquals(0, p.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		try (FileInputStream in = new FileInputStream(new File(dir, "cert.pem"))) {
			ks.setCertificateEntry(name, CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		return ks;
	}

	/** The login screen as the splash opens it. */
	protected LoginActivity loginScreen() {
		((MoaApplication) app()).initImageCacheManage(app()); // as Logo.onCreate does
		Intent i = new Intent(app(), LoginActivity.class).putExtra("activityType", "Logo");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		waitFor(() -> ContentHttpParams.syslist != null);
		return a;
	}

	/** Types company code "demo", the account and password on the login screen and submits. */
	protected static void typeLogin(LoginActivity a, String account, String password) {
		((EditText) a.findViewById(R.id.company_code)).setText("demo");
		((EditText) a.findViewById(R.id.userName)).setText(account);
		((EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.login_submit).performClick();
	}

	/** Logs in as account (password 123456) and returns the dashboard. */
	protected OaMainActivity login(String account) {
		typeLogin(loginScreen(), account, "123456");
		return follow(OaMainActivity.class);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds (background threads post to it), for at most 15 s. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity started by the app, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next started activity of that class and creates it from its intent. */
	protected static <T extends Activity> T follow(Class<T> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i = nextStarted();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** A shown PDF page view drawn to pixels: how many are of the colour of the page's band (page 1 blue, 2 red). */
	protected static int bandPixels(View v, boolean red) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		int n = 0;
		for (int y = 0; y < bm.getHeight(); y += 4) {
			for (int x = 0; x < bm.getWidth(); x += 4) {
				int c = bm.getPixel(x, y);
				n += Color.red(c) > 180 == red && Color.blue(c) > 180 != red && Color.green(c) < 120 ? 1 : 0;
			}
		}
		return n;
	}

	/** The checkable button with that text in v or below it, or null. */
	protected static CompoundButton button(View v, String text) {
		if (v instanceof CompoundButton && text.equals(((CompoundButton) v).getText().toString())) {
			return (CompoundButton) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CompoundButton b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
