/*
 * Tests the mail rubbish box against a real IMAP server run locally for the whole class. startImap
 * writes a config, users file and self-signed key into a temporary directory, starts the server,
 * makes a context trusting that certificate the JVM default, and seeds the folder with twelve
 * messages; stopImap restores the previous default, stops the server and deletes the directory.
 * openBox sets Box's static account fields before logging in, so the box connects with them. The
 * tests cover paging ten at a time, read and attachment markers, load more, menu refresh, reply,
 * and a failed login.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.stream.Stream;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import solvimex.emoa.main.R;

/**
 * The rubbish box read over IMAP with STARTTLS from a Dovecot (Debian package dovecot-imapd) started here on
 * 127.0.0.1:143 with a certificate for "localhost" made at run time and trusted by this JVM.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real Paint, for the bold "new" mark
public class BoxTest extends OaTestBase {
	/**
	 * Holds the server config, keys, users file, mail store, run, state and log directories, and
	 * command output.
	 */
	private static File dir;
	/**
	 * Saved so stopImap can restore the default context for later test classes.
	 */
	private static SSLContext before;

	private static void run(String... cmd) throws Exception {
		// Command output goes to the file out; any non-zero exit fails the assertion and so the
		// setup.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, "out")).start();
		assertEquals(0, p.waitFor());
	}

	@BeforeClass
	public static void startImap() throws Exception {
		dir = Files.createTempDirectory("imap").toFile();
		dir.setExecutable(true, false); // the mail processes run as nobody
		File mail = new File(dir, "mail");
		mail.mkdir();
		// The server's processes run as nobody and must be able to create each user's maildir
		// here.
		mail.setWritable(true, false);
		// The returned key store is what the JVM will trust; the config below points the server at
		// cert.pem and key.pem in the same directory.
		KeyStore ks = selfSigned(dir, "localhost", "DNS:localhost");
		// One account with a plain password, matching openBox("secret").
		Files.writeString(new File(dir, "users").toPath(), "trash@localhost:{PLAIN}secret\n");
		// ssl = required forces STARTTLS on port 143, %u gives each user their own maildir, and
		// the static userdb runs every user as nobody.
		Files.writeString(new File(dir, "dovecot.conf").toPath(), String.join("\n", "base_dir = " + dir + "/run",
				"state_dir = " + dir + "/state", "log_path = " + dir + "/log", "protocols = imap",
				"listen = 127.0.0.1", "ssl = required", "ssl_cert = <" + dir + "/cert.pem",
				"ssl_key = <" + dir + "/key.pem", "mail_location = maildir:" + mail + "/%u",
				"passdb {", "driver = passwd-file", "args = " + dir + "/users", "}",
				"userdb {", "driver = static", "args = uid=nobody gid=nogroup", "}", ""));
		run("/usr/sbin/dovecot", "-c", dir + "/dovecot.conf");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		before = SSLContext.getDefault();
		// Connections that use the default context, such as this JavaMail session's, now accept
		// the self-signed certificate.
		SSLContext.setDefault(ctx);
		// twelve mails in the account's "Deleted Messages": the newest has an attachment, Mail 11 is read
		Properties props = new Properties();
		// Makes the seeding connection upgrade to TLS too, since the server refuses plain logins.
		props.setProperty("mail.imap.starttls.required", "true");
		Session session = Session.getInstance(props);
		Store store = session.getStore("imap");
		store.connect("localhost", "trash@localhost", "secret");
		Folder f = store.getFolder("Deleted Messages");
		f.create(Folder.HOLDS_MESSAGES);
		for (int i = 1; i <= 12; i++) {
			MimeMessage m = new MimeMessage(session);
			m.setFrom(new InternetAddress("s" + i + "@localhost", "Sender " + i));
			m.setSubject("Mail " + i);
			// Sent dates rise by one minute per message, so Mail 12 is the newest.
			m.setSentDate(new Date(1700000000000L + i * 60000L));
			if (i == 12) {
				MimeBodyPart text = new MimeBodyPart(), file = new MimeBodyPart();
				text.setText("see file");
				file.setText("data");
				file.setFileName("a.txt");
				m.setContent(new MimeMultipart(text, file));
			} else {
				m.setText("body " + i);
			}
			// Only Mail 11 is flagged as seen; all others stay unread.
			m.setFlag(Flags.Flag.SEEN, i == 11);
			f.appendMessages(new MimeMessage[] { m });
		}
		store.getFolder("Archive").create(Folder.HOLDS_MESSAGES); // empty, listed before the rubbish box
		store.close();
	}

	@AfterClass
	public static void stopImap() throws Exception {
		SSLContext.setDefault(before);
		// Stopping needs the same config so it finds the run directory.
		run("/usr/sbin/dovecot", "-c", dir + "/dovecot.conf", "stop");
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			// Reverse order deletes files before their parent directories, which must be empty to
			// delete.
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/** Opens the rubbish box from the dashboard's mail home, signed in to the IMAP account with that password. */
	private Box openBox(String password) {
		// Box reads these static fields when it opens, so they are set before the login and
		// navigation.
		Box.emailHostPop = "localhost";
		Box.emailName = "trash@localhost";
		Box.emailPassword = password;
		OaMainActivity dash = login("zhangsan");
		dash.findViewById(R.id.rlayout_index_mail).performClick();
		// The mail home runs as the dashboard's current child activity; its button opens the box.
		dash.getLocalActivityManager().getCurrentActivity().findViewById(R.id.delete_mail_inbox).performClick();
		return follow(Box.class);
	}

	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void listsNewestTenThenLoadsMoreRefreshesAndReplies() {
		Box box = openBox("secret");
		ListView list = (ListView) box.findViewById(R.id.xListView);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 12); // header + 10 mails + footer
		for (int i = 1; i <= 10; i++) {
			// Newest first: row i shows Mail 13 − i, so row 1 is Mail 12 and row 10 is Mail 3.
			assertEquals("Mail " + (13 - i), text(row(list, i), R.id.tv_mail_title).getText());
		}
		View newest = row(list, 1);
		assertEquals("Sender 12", text(newest, R.id.tv_mail_fromto).getText());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_mail_attach).getVisibility());
		// Unread mail is drawn in fake bold.
		assertTrue(text(newest, R.id.tv_mail_title).getPaint().isFakeBoldText());
		View read = list.getAdapter().getView(2, newest, list); // Mail 11 drawn in the recycled row of Mail 12
		assertEquals(View.GONE, read.findViewById(R.id.iv_mail_attach).getVisibility());
		assertFalse(text(read, R.id.tv_mail_title).getPaint().isFakeBoldText());

		row(list, 11).performClick(); // the footer: load more
		// Loading is delayed, so the clock is advanced two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// 14 entries are the header, all twelve mails and the footer.
		waitFor(() -> list.getCount() == 14 && Box.isRefreshed);
		assertEquals("Mail 2", text(row(list, 11), R.id.tv_mail_title).getText());
		assertEquals("Mail 1", text(row(list, 12), R.id.tv_mail_title).getText());
		row(list, 13).performClick(); // load more past the first mail adds nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> Box.isRefreshed);
		assertEquals(14, list.getCount());

		box.onMenuOpened(0, null); // menu refresh reloads the first page
		shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.linearlayout02)
				.performClick();
		// Refresh reloads only the first page: header, ten mails and footer.
		waitFor(() -> list.getCount() == 12);

		box.findViewById(R.id.rlayout_mail_reply).performClick();
		assertEquals(WriteMail.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsNoMail() {
		Box box = openBox("wrong");
		// A failed login shows the no-file panel and hides the list.
		waitFor(() -> box.findViewById(R.id.rl_nofile).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, box.findViewById(R.id.xListView).getVisibility());
	}
}
