/*
 * onCreate marks the service running and hands connect to a worker thread. Before connecting,
 * connect configures the connection and installs the notification IQ provider, the IQ handler, the
 * message listener and the connection listener; it then registers an account if none is stored and
 * logs in. Pushes then arrive on Smack's threads and go to showNotification. The static running
 * flag is the state shared with KillServiceReceiver, and the connection field is written by the
 * worker thread and read by onDestroy, which disconnects on another thread.
 */
package solvimex.main.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.main.Constants;

/**
 * Background push service: connects over TLS to the XMPP server named in "client_preferences", registers
 * an account for the device the first time (user name = the device IMEI, a random id when there
 * is none or it is taken; the password is random) and logs in with it, then shows every push it receives as a
 * notification: the push server's notification IQ (element "notification", namespace
 * "androidpn:iq:notification", children id, apiKey, title, message, uri) and any message with a
 * body. When the connection fails or is lost the service stops itself; KillServiceReceiver starts
 * it again on a later time tick.
 */
public class NotificationService extends Service {

	private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);

	static final String NOTIFICATION_ELEMENT = "notification";

	static final String NOTIFICATION_NAMESPACE = "androidpn:iq:notification";

	private static final String CHANNEL_ID = "push";

	/**
	 * Static so KillServiceReceiver can read it without binding; volatile because the main thread,
	 * the connect thread and Smack's listener thread all write or read it.
	 */
	private static volatile boolean running = false;

	/**
	 * Each push gets a fresh id, so notifications stack instead of replacing one another; the
	 * counter starts again at 1 in a new process.
	 */
	private static final AtomicInteger notificationIds = new AtomicInteger(1);

	private SharedPreferences sharedPrefs;

	private XMPPTCPConnection connection;

	public static Intent getIntent(Context context) {
		return new Intent(context, NotificationService.class);
	}

	/** True from onCreate until the service stops itself or is destroyed. */
	public static boolean isRunning() {
		return running;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set at once so that a time tick during the slow connect does not see the service as
		// stopped.
		running = true;
		sharedPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		new Thread(new Runnable() {
			public void run() {
				connect();
			}
		}, "push-connect").start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: after the system kills the process it recreates the service, and onCreate
		// connects again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		// Read once into a local; if connect has not assigned the field yet, connect itself
		// disconnects after login because running is false by then.
		final XMPPTCPConnection conn = connection;
		if (conn != null) {
			// disconnect writes to the socket, which must not happen on the main thread
			new Thread(new Runnable() {
				public void run() {
					conn.disconnect();
				}
			}).start();
		}
		super.onDestroy();
	}

	private void connect() {
		String host = sharedPrefs.getString(Constants.XMPP_HOST, Constants.INTIAL_XMPP_HOST);
		// ServiceManager stores the port as an int; the string constant is parsed only as the
		// fallback.
		int port = sharedPrefs.getInt(Constants.XMPP_PORT, Integer.parseInt(Constants.INTIAL_XMPP_PORT));
		try {
			// The host serves as both XMPP domain and address, and TLS is required, so a server
			// without it fails the connect.
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(host).setHost(host).setPort(port)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required).build();
			XMPPTCPConnection conn = new XMPPTCPConnection(config);
			connection = conn;
			// Registered before connecting so that a notification IQ is parsed into
			// NotificationIQ, which the handler's cast depends on.
			ProviderManager.addIQProvider(NOTIFICATION_ELEMENT, NOTIFICATION_NAMESPACE, new NotificationIQProvider());
			// Handles only set requests, on Smack's async executor, and answers with an empty
			// result so the server sees the push acknowledged.
			conn.registerIQRequestHandler(new AbstractIqRequestHandler(NOTIFICATION_ELEMENT,
					NOTIFICATION_NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.async) {
				@Override
				public IQ handleIQRequest(IQ iqRequest) {
					NotificationIQ n = (NotificationIQ) iqRequest;
					showNotification(n.title, n.message, n.uri);
					return IQ.createResultIQ(iqRequest);
				}
			});
			conn.addAsyncStanzaListener(stanza -> {
				Message msg = (Message) stanza;
				// For a message without a subject, showNotification uses the app name as the
				// title.
				showNotification(msg.getSubject(), msg.getBody(), null);
			}, MessageWithBodiesFilter.INSTANCE);
			conn.addConnectionListener(new ConnectionListener() {
				@Override
				public void connectionClosedOnError(Exception e) {
					Log.w(LOGTAG, "connection lost: " + e);
					stop();
				}
			});
			conn.connect();
			// Only the first time: the stored credentials serve all later logins.
			if (!sharedPrefs.contains(Constants.XMPP_USERNAME)) {
				register(conn);
			}
			conn.login(sharedPrefs.getString(Constants.XMPP_USERNAME, ""),
					sharedPrefs.getString(Constants.XMPP_PASSWORD, ""));
			// onDestroy may have run during connect or login; the session is then closed here.
			if (!running) {
				conn.disconnect();
				return;
			}
			Log.i(LOGTAG, "logged in to " + host + ":" + port);
		} catch (Exception e) {
			Log.e(LOGTAG, "push connection to " + host + ":" + port + " failed: " + e);
			if (connection != null) {
				connection.disconnect();
			}
			stop();
		}
	}

	/** In-band registration of the device's account; it is kept for later logins. */
	private void register(XMPPTCPConnection conn) throws Exception {
		String username = ContentHttpParams.imei != null && ContentHttpParams.imei.length() > 0
				? ContentHttpParams.imei : newId();
		String password = newId();
		AccountManager accountManager = AccountManager.getInstance(conn);
		// False forbids account creation over an unencrypted connection.
		accountManager.sensitiveOperationOverInsecureConnection(false);
		try {
			accountManager.createAccount(Localpart.from(username), password, new HashMap<String, String>());
		} catch (XMPPException.XMPPErrorException e) {
			// Only conflict, the name being taken, is retried, once, with a random name; any other
			// error or a second failure propagates to connect.
			if (e.getStanzaError().getCondition() != StanzaError.Condition.conflict) {
				throw e;
			}
			username = newId();
			accountManager.createAccount(Localpart.from(username), password, new HashMap<String, String>());
		}
		// Saved only after an account was created, so a failed registration is tried again on the
		// next start; commit writes synchronously before login reads it.
		sharedPrefs.edit().putString(Constants.XMPP_USERNAME, username)
				.putString(Constants.XMPP_PASSWORD, password).commit();
	}

	private static String newId() {
		// The 32 hex digits of a random UUID, without dashes.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	private void stop() {
		// Cleared before stopSelf so the next time tick sees the service as stopped even before
		// onDestroy runs.
		running = false;
		stopSelf();
	}

	/**
	 * Shows one push with the icon ServiceManager.setNotificationIcon stored. A tap opens the push's
	 * uri when it has one, otherwise the app.
	 */
	void showNotification(String title, String message, String uri) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists does not add a second one, so this runs on
		// every push without adding channels.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(sharedPrefs.getInt(Constants.NOTIFICATION_ICON, android.R.drawable.ic_dialog_info))
				.setContentTitle(title != null && title.length() > 0 ? title : getString(R.string.app_name))
				.setContentText(message).setAutoCancel(true).setWhen(System.currentTimeMillis());
		// With no launch intent for the package, open is null and the notification gets no tap
		// action.
		Intent open = uri != null && uri.length() > 0 ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
				: getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (open != null) {
			// Recent Android versions require an explicit mutability flag on a PendingIntent.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(notificationIds.getAndIncrement(), builder.build());
	}

	/** The push server's notification IQ. */
	static class NotificationIQ extends IQ {

		String id;
		String apiKey;
		String title;
		String message;
		String uri;

		NotificationIQ() {
			super(NOTIFICATION_ELEMENT, NOTIFICATION_NAMESPACE);
		}

		@Override
		protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
			// Closes the start tag before the children; optElement leaves out fields that are
			// null.
			xml.rightAngleBracket();
			xml.optElement("id", id).optElement("apiKey", apiKey).optElement("title", title)
					.optElement("message", message).optElement("uri", uri);
			return xml;
		}
	}

	static class NotificationIQProvider extends IQProvider<NotificationIQ> {

		@Override
		public NotificationIQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
				throws java.io.IOException, org.jivesoftware.smack.xml.XmlPullParserException {
			NotificationIQ iq = new NotificationIQ();
			// Reads child elements until the end tag at the IQ's starting depth; nextText consumes
			// each child's text and its end tag, and unknown children are dropped.
			while (true) {
				XmlPullParser.Event event = parser.next();
				if (event == XmlPullParser.Event.START_ELEMENT) {
					String name = parser.getName();
					String text = parser.nextText();
					if ("id".equals(name)) {
						iq.id = text;
					} else if ("apiKey".equals(name)) {
						iq.apiKey = text;
					} else if ("title".equals(name)) {
						iq.title = text;
					} else if ("message".equals(name)) {
						iq.message = text;
					} else if ("uri".equals(name)) {
						iq.uri = text;
					}
				} else if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
					return iq;
				}
			}
		}
	}
}
