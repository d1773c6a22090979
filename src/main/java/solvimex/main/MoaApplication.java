/*
 * Holds process-wide state: one static HttpClient over a thread-safe pooled connection manager,
 * the shared activity manager, references to key screens, the loading dialog and several static
 * lists used as shared storage. onCreate registers a minute-tick receiver, builds the client, and
 * sets up PDF, the crash handler and the IMEI. onLowMemory and onTerminate shut the client down,
 * and getHttpClient rebuilds it lazily afterwards. Interceptors ask servers for gzip and unwrap
 * gzip responses. checkNetInfo records the network type and whether the connection is WAP.
 */
package solvimex.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import cx.hell.android.lib.pdf.PDF;

import solvimex.Ulit.CrashHandler;
import solvimex.Ulit.EcImgLoader;
import solvimex.Ulit.UlitHelp;
import solvimex.emoa.main.R;
import solvimex.http.ConfigProxy;
import solvimex.http.ContentHttpParams;
import solvimex.main.push.KillServiceReceiver;
import solvimex.view.EcDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class MoaApplication extends Application {
	/**
	 * Updated only by checkNetInfo and stays false until that call sees a non-error result.
	 */
	private Boolean isWap = false;
	private ConfigProxy configProxy = new ConfigProxy();
	private EcActivityManager activityManager = null;
	public static String route;
	public static final int MAX_TOTAL_CONNECTIONS = 800;
	public static final int MAX_ROUTE_CONNECTIONS = 400;
	/**
	 * Pool limits and timeouts applied in createHttpClient; WAIT_TIMEOUT bounds in milliseconds
	 * how long a request waits for a free pooled connection.
	 */
	public static final int WAIT_TIMEOUT = 6000;
	public static final int CONNECT_TIMEOUT = 6000;
	/**
	 * Socket read timeout in milliseconds, 200 seconds, far longer than the 6-second connect
	 * timeout so slow responses are not cut off.
	 */
	public static final int READ_TIMEOUT = 200000;
	public static final int CONNCT_TIMEOUT_STATE = 11;
	/**
	 * Static, so all callers share one client; getHttpClient and shutdownHttpClient are
	 * synchronized on this application so a null check and rebuild cannot interleave with a
	 * shutdown.
	 */
	private static HttpClient httpClient = null;
	private OaMainActivity oaMainActivity;
	public ListActivity listActivity;
	private Settings settingactive;
	public static List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
	public static List<Map<String, Object>> banlilist = new ArrayList<Map<String, Object>>();
	public static RadioButton selbutton = null;
	public static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	public static List<String> tmplist = new ArrayList<String>();
	private EcDialog ecDlg;
	private AuthorizeAction authorizeAction;
	private UserLogActivity userLogActivity;
	public static String ORG_ID = null;
	public static String TEMP_ORG_ID = null;
	private EcImgLoader imgloader;

	public UserLogActivity getUserLogActivity() {
		return userLogActivity;
	}

	public void setUserLogActivity(UserLogActivity userLogActivity) {
		this.userLogActivity = userLogActivity;
	}

	public Settings getSettingactive() {
		return settingactive;
	}

	/**
	 * Finishes the previously registered Settings screen before storing the new one, so the old
	 * one is closed when a new one registers.
	 */
	public void setSettingactive(Settings settingactive) {
		if (this.settingactive != null) {
			this.settingactive.finish();
		}
		this.settingactive = settingactive;
	}

	public AuthorizeAction getAuthorizeAction() {
		return authorizeAction;
	}

	public void setAuthorizeAction(AuthorizeAction authorizeAction) {
		this.authorizeAction = authorizeAction;
	}

	public OaMainActivity getOaMainActivity() {
		return oaMainActivity;
	}

	public void setOaMainActivity(OaMainActivity oaMainActivity) {
		this.oaMainActivity = oaMainActivity;
	}

	public ListActivity getListActivity() {
		return listActivity;
	}

	public void setListActivity(ListActivity listActivity) {
		this.listActivity = listActivity;
	}

	public EcDialog getEcDlg() {
		return ecDlg;
	}

	public void setEcDlg(EcDialog ecDlg) {
		this.ecDlg = ecDlg;
	}

	public EcActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(EcActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	/**
	 * When UlitHelp.checkNet returns -1, isWap and the stored internet type keep their old values.
	 * 0 marks a WAP connection and any other value a non-WAP one. The raw code is returned to the
	 * caller.
	 */
	public int checkNetInfo() {
		int checknet = UlitHelp.checkNet(this, configProxy);
		if (checknet != -1) {
			ContentHttpParams.internetType = String.valueOf(UlitHelp
					.checkNetworkstate(this, configProxy));
			if (checknet == 0) {
				isWap = true;
			} else {
				isWap = false;
			}
		}

		return checknet;
	}

	public Boolean getIsWap() {
		return isWap;
	}

	public ConfigProxy getConfigProxy() {
		return configProxy;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 动态注册时间广播接收器
		IntentFilter timefilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		KillServiceReceiver killreceiver = new KillServiceReceiver();
		// The receiver stays registered for the life of the process and gets the system's
		// once-a-minute time tick.
		registerReceiver(killreceiver, timefilter);
		// The client is built eagerly so the first getHttpClient call finds it ready.
		MoaApplication.this.createHttpClient();
		PDF.setApplicationContext(this);
		activityManager = EcActivityManager.getEcActivityManager();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(MoaApplication.this);
		setImei();
	}

	@Override
	public void onLowMemory() {
		// OOM关闭HttpClient
		super.onLowMemory();
		MoaApplication.this.shutdownHttpClient();
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		super.onTerminate();
		MoaApplication.this.shutdownHttpClient();
		// imgloader is set only by initImageCacheManage, which must have run before termination
		// reaches this call.
		imgloader.exit();
	}

	/**
	 * Dismisses any dialog already shown so ecDlg tracks only one. The context argument hosts the
	 * new dialog, and the activity only supplies the inflater.
	 */
	public void showDialog(Context context, Activity activity) {
		LayoutInflater mInflater = activity.getLayoutInflater();
		View view = mInflater.inflate(R.layout.loading, null);
		if (ecDlg != null) {
			ecDlg.dismiss();
			setEcDlg(null);
		}
		ecDlg = new EcDialog(context, R.style.ecdialog);
		ecDlg.setContentView(view);
		ecDlg.show();
	}

	/**
	 * Same flow as showDialog, with the chuli layout in place of the loading layout.
	 */
	public void showChuliDialog(Context context, Activity activity) {
		LayoutInflater mInflater = activity.getLayoutInflater();
		View view = mInflater.inflate(R.layout.chuli, null);
		if (ecDlg != null) {
			ecDlg.dismiss();
			setEcDlg(null);
		}
		ecDlg = new EcDialog(context, R.style.ecdialog);
		ecDlg.setContentView(view);
		ecDlg.show();
	}

	public void clearEcDialog() {
		if (ecDlg != null) {
			ecDlg.dismiss();
			setEcDlg(null);
		}
	}

	/**
	 * 1、创建HttpParams以用来设置HTTP参数。
	 * 2、创建SchemeRegistry来注册URL模式（Scheme）。
	 * 3、创建一个ClientConnectionManager来设置同一时间最多多少个HttpClient连接。
	 * 4、通过配置好的ClientConnectionManager 和 HTTP Params来创建 HttpClient。
	 * **/
	public HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
		ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
				MAX_ROUTE_CONNECTIONS);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		// Expect: 100-continue is turned off, so request bodies are sent without waiting for an
		// interim server reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// ThreadSafeClientConnManager lets the one shared client serve requests from several
		// threads at once.
		ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
				params, schReg);
		// Redirects are not followed: DummyRedirectHandler reports every response as not
		// redirected, so 3xx responses reach the caller as they are.
		MoaApplication.httpClient = new DefaultHttpClient(connMgr, params);
		((AbstractHttpClient) MoaApplication.httpClient)
				.setRedirectHandler(new DummyRedirectHandler());
		// If adding the interceptors throws, the pool is shut down and the static client cleared,
		// so this call returns null and the next getHttpClient call rebuilds it.
		try {
			// 启用GZIP压缩解压
			((DefaultHttpClient) MoaApplication.httpClient)
					.addRequestInterceptor(new HttpRequestInterceptor() {
						public void process(final HttpRequest request,
								final HttpContext context)
								throws HttpException, IOException {
							// 如果请求没有包含Accept-Encoding参数，则增加这个参数
							if (!request.containsHeader("Accept-Encoding")) {
								request.addHeader("Accept-Encoding", "gzip");
							}
						}
					});
			((DefaultHttpClient) MoaApplication.httpClient)
					.addResponseInterceptor(new HttpResponseInterceptor() {
						public void process(final HttpResponse response,
								final HttpContext context)
								throws HttpException, IOException {
							// Responses without a body are left untouched.
							final HttpEntity entity = response.getEntity();
							if (entity == null) {
								return;
							}
							final Header ceheader = entity
									.getContentEncoding();
							// 是否启用compression压缩，并将response重定向到解压缩对象
							if (ceheader != null) {
								final HeaderElement[] codecs = ceheader
										.getElements();
								// Scans each content-encoding element case-insensitively, so
								// "gzip" and "GZIP" both match. On the first match the entity is
								// wrapped for decompression and the scan stops; other encodings
								// pass through unchanged.
								for (int i = 0; i < codecs.length; i++) {
									if (codecs[i].getName().equalsIgnoreCase(
											"gzip")) {
										response
												.setEntity(new GzipDecompressingEntity(
														response.getEntity()));
										return;
									}
								}
							}
						}
					});
		} catch (Exception e) {
			MoaApplication.httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}

		return MoaApplication.httpClient;
	}

	/**
	 * Shuts down the pool and its connections and clears the static field, so getHttpClient
	 * creates a new client on next use.
	 */
	private synchronized void shutdownHttpClient() {

		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	/**
	 * Rebuilds lazily, for example after onLowMemory cleared the client, while holding the same
	 * lock as shutdownHttpClient.
	 */
	public synchronized HttpClient getHttpClient() {
		if (MoaApplication.httpClient == null) {
			createHttpClient();
		}
		return MoaApplication.httpClient;
	}

	public void initImageCacheManage(Context context) {
		// Until this runs, getImgloader returns null.
		imgloader = new EcImgLoader(context);
	}

	public EcImgLoader getImgloader() {
		return imgloader;
	}

	public void setImei() {
		// Copies the IMEI from UlitHelp into the static ContentHttpParams.imei so it is available
		// without a Context.
		ContentHttpParams.imei = UlitHelp.getImei(this);
	}

	// Redirect类，当Redirect时，返回null
	static class DummyRedirectHandler implements RedirectHandler {
		public URI getLocationURI(HttpResponse response, HttpContext context) {
			return null;
		}

		public boolean isRedirectRequested(HttpResponse response,
				HttpContext context) {
			// Because this always returns false, the client never asks getLocationURI for a
			// target.
			return false;
		}
	}

	// Gzip解压类
	static class GzipDecompressingEntity extends HttpEntityWrapper {
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		public InputStream getContent() throws IOException,
				IllegalStateException {
			// Bytes are inflated as the caller reads, and closing the returned GZIPInputStream
			// also closes the wrapped content stream.
			InputStream wrappedin = wrappedEntity.getContent();
			InputStream tempin = new GZIPInputStream(wrappedin);
			return tempin;
		}

		public long getContentLength() {
			// content length of uncompressed data undefined
			return -1;
		}
	}
}
