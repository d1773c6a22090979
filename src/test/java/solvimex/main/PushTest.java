/*
 * Checks push notifications through a real XMPP server run as a child process on a free local port
 * with TLS required. Before each test a self-signed certificate is made, saved as a PKCS12 trust
 * store and named in the JVM's trust-store properties, and the server's config points at the same
 * key pair; after each test the properties are cleared, the process is stopped and the temporary
 * directory is deleted. The test saves the push address through the settings screen, logs in so
 * the notification service connects, then registers a second account that sends a message and
 * expects it to show as a notification.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;
import solvimex.main.push.NotificationService;

/** Push through a real XMPP server (Debian's prosody, TLS required) started on a free local port. */
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS, which reads the test's trust store
public class PushTest extends OaTestBase {
	/**
	 * The XMPP server's child process, destroyed and awaited in stopProsody.
	 */
	private Process prosody;
	private File dir;
	/**
	 * The port the XMPP server listens on, used both in its config and in the push address typed
	 * into settings.
	 */
	private int port;

	@Before
	public void startProsody() throws Exception {
		dir = Files.createTempDirectory("prosody").toFile();
		// Binding port 0 makes the system pick a free port; the socket is closed right away so the
		// XMPP server can take that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// the server's certificate, trusted by this JVM for the test
		KeyStore trust = selfSigned(dir, "127.0.0.1", "IP:127.0.0.1");
		// The store's password must equal the trustStorePassword property set below, or the JVM
		// cannot open it.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "trust.p12"))) {
			trust.store(out, "changeit".toCharArray());
		}
		// These properties make the JVM's default TLS trust the self-signed certificate; they only
		// take effect with Conscrypt off, as the class annotation sets.
		System.setProperty("javax.net.ssl.trustStore", dir + "/trust.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// The config keeps data in the temp dir, listens on loopback at the chosen port, allows
		// registration with no delay so the sender can create its account, requires encryption and
		// uses the key and certificate made above.
		File cfg = new File(dir, "prosody.cfg.lua");
		Files.write(cfg.toPath(), ("data_path = \"" + dir + "\"\nrun_as_root = true\n"
				+ "c2s_ports = { " + port + " }\ninterfaces = { \"127.0.0.1\" }\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"tls\"; \"register\"; \"disco\"; \"ping\" }\n"
				+ "modules_disabled = { \"s2s\" }\nallow_registration = true\n"
				+ "min_seconds_between_registrations = 0\nc2s_require_encryption = true\n"
				+ "ssl = { key = \"" + dir + "/key.pem\"; certificate = \"" + dir + "/cert.pem\" }\n"
				+ "authentication = \"internal_plain\"\nVirtualHost \"127.0.0.1\"\n").getBytes("UTF-8"));
		// Output of the server goes to out.log in the temp dir, next to the openssl log.
		prosody = new ProcessBuilder("prosody", "-F", "--config", cfg.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.log")).start();
		// Polls until a plain TCP connect to the port succeeds, meaning the server is up; waitFor
		// fails after 15 s.
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@After
	public void stopProsody() throws Exception {
		// Clears the trust-store properties so later tests in the same JVM are not bound to this
		// test's store.
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		prosody.destroy();
		prosody.waitFor();
		// Reverse order puts each file before its directory, so every directory is empty by the
		// time it is deleted.
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	@Test
	public void pushAddressFromSettingsThenLoginAndMessageShowsAsNotification() throws Exception {
		LoginActivity a = loginScreen();
		a.onMenuOpened(0, null); // the login screen's menu → settings
		// Row linearlayout04 of the popup menu opens the settings screen.
		shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.linearlayout04)
				.performClick();
		Settings s = follow(Settings.class);
		EditText push = (EditText) s.findViewById(R.id.push_address);
		// The starting value comes from the preferences the base class wrote: loopback host, port
		// 5222.
		assertEquals("127.0.0.1:5222", push.getText().toString());
		// Each case pairs an input with its expected toast: empty, no port, a non-numeric port,
		// then the real server's port, the only one that saves.
		String[][] cases = { { "", "请填入推送地址" }, { "127.0.0.1", "格式错误" }, { "127.0.0.1:x1", "格式错误" },
				{ "127.0.0.1:" + port, "保存成功" } };
		for (String[] c : cases) {
			push.setText(c[0]);
			s.findViewById(R.id.push_address_save).performClick();
			// The input is passed as the assertion message so a failing case can be told apart.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			// nothing is written until the address is well formed
			assertEquals(c[1].equals("保存成功") ? port : 5222,
					app().getSharedPreferences("client_preferences", 0).getInt("XMPP_PORT", 0));
		}

		// Logs in on the same login screen; reaching the dashboard starts NotificationService.
		typeLogin(a, "lisi", "123456");
		follow(OaMainActivity.class);
		Intent si = shadowOf((Application) app()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), si.getComponent().getClassName());
		// Robolectric only records started services, so the service is built and started by hand
		// from the recorded intent.
		Robolectric.buildService(NotificationService.class, si).create().startCommand(0, 1);
		// The service writes this log line once it has logged in to the server at the port saved
		// above.
		waitFor(() -> ShadowLog.getLogsForTag("Androidpn_NotificationService").stream()
				.anyMatch(l -> l.msg.startsWith("logged in to 127.0.0.1:" + port)));
		assertEquals(true, NotificationService.isRunning());

		// The XMPP user name the service stored is the recipient's local part at the loopback
		// domain.
		String device = app().getSharedPreferences("client_preferences", 0).getString("XMPP_USERNAME", null);
		// A second client on the same server, also requiring TLS, so it relies on the same trust
		// store.
		XMPPTCPConnection sender = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain("127.0.0.1").setHost("127.0.0.1").setPort(port)
				.setSecurityMode(SecurityMode.required).build());
		sender.connect();
		AccountManager am = AccountManager.getInstance(sender);
		// Registration is allowed in the config, so the sender's account can be created in-band.
		am.createAccount(Localpart.from("oa"), "secret", new HashMap<String, String>());
		sender.login("oa", "secret");
		Message m = sender.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom(device + "@127.0.0.1"))
				.setSubject("新文件").setBody("请处理: 关于年度预算的通知").build();
		sender.sendStanza(m);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the service turns the message into a notification: subject as title, body as
		// text.
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		sender.disconnect();
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		Notification n = shown.get(0);
		assertEquals("新文件", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("请处理: 关于年度预算的通知", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notification, n.getSmallIcon().getResId());
	}
}
