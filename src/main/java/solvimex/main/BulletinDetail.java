/*
 * Loads one bulletin and shows it. onCreate reads the server settings and the docId and dbname
 * extras, then getDetail fetches the information XML and the body XML on a worker thread and posts
 * both in a single SETDETAIL message. The handler, on the main thread, clears the loading dialog
 * and passes them to setInfo, which fills the header and rebuilds attachList and the adapter, and
 * to setContent, which loads the HTML. The download callbacks and the open actions address an
 * attachment by its position in attachList, so positions refer to the list of the latest load;
 * refresh and the menu repeat getDetail.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DataBaseManager;
import solvimex.Ulit.DomParser;
import solvimex.Ulit.EcExceptionManager;
import solvimex.adapter.AttachAdapter;
import solvimex.emoa.main.R;
import solvimex.Ulit.UlitHelp;
import solvimex.http.OaService;
import solvimex.http.download.DownloadProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 公告通知详情: opened from the bulletin list with the row's docId and dbname. Shows the
 * bulletin's title, author and date and its attachment list (GetBulletinFileInfo), and its HTML
 * body in the web view (GetBulletinFileContent). The attachment rows' downloader reports to it.
 */
public class BulletinDetail extends Activity implements OnClickListener,
		DownloadProgressListener {

	/**
	 * The only message type; handleMessage ignores any other what value.
	 */
	private static final int SETDETAIL = 1;
	private Context context;
	private BulletinDetail self;
	private MoaApplication mApplication;
	private EcActivityManager activityManager;
	private OaService service;
	private String docId, dbName;
	private TextView tvTitle, tvAuthor, tvDate;
	private SolvimexWebView webView;
	private LinearLayout fujianLayout;
	private ListView fujianList;
	private ImageView back, refreshImg;
	private AttachAdapter atAdapter;
	private CustomedMenu mCustomMenu;
	/**
	 * One map per attachment, keyed by the names of its properties; the download callbacks index
	 * it by the same position as the list rows.
	 */
	private List<Map<String, Object>> attachList = new ArrayList<Map<String, Object>>();

	/**
	 * Created with the activity, so the replies of the loading thread are shown on the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed fetch still sends this message, so info or content can be null here;
			// setInfo and setContent then return without touching the views.
			if (msg.what == SETDETAIL) {
				mApplication.clearEcDialog();
				Bundle data = msg.getData();
				setInfo(data.getString("info"));
				setContent(data.getString("content"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletin_detail);
		context = this;
		self = this;
		mApplication = (MoaApplication) getApplication();
		activityManager = mApplication.getActivityManager();
		activityManager.pushActivity(this);

		((TextView) findViewById(R.id.tv_top_center)).setText("公告通知");
		back = (ImageView) findViewById(R.id.top_left_img);
		back.setOnClickListener(this);
		refreshImg = (ImageView) findViewById(R.id.top_right_img);
		refreshImg.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_bulletin_detail_title);
		tvAuthor = (TextView) findViewById(R.id.tv_bulletin_detail_author);
		tvDate = (TextView) findViewById(R.id.tv_bulletin_detail_date);
		webView = (SolvimexWebView) findViewById(R.id.wv_ggdetail_webview);
		fujianLayout = (LinearLayout) findViewById(R.id.fujian_layout);
		fujianList = (ListView) findViewById(R.id.fujian_list);

		// The attachment rows read their download state from this table, as on the other detail
		// screens.
		DataBaseManager dataBaseManager = DataBaseManager.getInstance(this);
		// The statement also carries IF NOT EXISTS, so running it against an existing table does
		// nothing.
		if (!dataBaseManager.isTableExist("downloadmanages")) {
			String sql = "CREATE TABLE if not exists downloadmanages(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "fileName TEXT,fileSize TEXT, alreadyFileSize TEXT, account TEXT,"
					+ "downloadTime TEXT,workId TEXT,workName TEXT,attachmentId TEXT,lastUpdateTime TEXT,"
					+ "requesUrl TEXT,status TEXT);";
			dataBaseManager.execSQL(sql);
		}

		// Mode 0 is MODE_PRIVATE; a missing host or appPath falls back to an empty string, and a
		// missing login URL to the login agent path.
		SharedPreferences preference = getSharedPreferences("UserInfo", 0);
		String host = preference.getString("host", "");
		String loginUrl = preference.getString("loginUrl",
				"domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		String appPath = preference.getString("appPath", "");
		service = new OaService(mApplication, host, loginUrl, appPath);

		Intent intent = getIntent();
		docId = intent.getStringExtra("docId");
		dbName = intent.getStringExtra("dbname");
		// Called last because the worker thread reads service, docId and dbName.
		getDetail();
	}

	/**
	 * Fetches the bulletin's information and body on a worker thread; both replies go to the
	 * handler in one message.
	 */
	private void getDetail() {
		mApplication.showDialog(context, self);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = SETDETAIL;
				Bundle data = new Bundle();
				try {
					// The two calls run in order: if the information call throws, the body is
					// never requested; if only the body call throws, the information is still in
					// the bundle and is shown.
					data.putString("info",
							service.GetBulletinFileInfo(dbName, docId, context));
					data.putString("content", service.GetBulletinFileContent(
							dbName, docId, context));
				} catch (IOException e) {
					e.printStackTrace();
					// Toasts must be shown on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "公告加载失败。", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Sent after an IOException too, so the handler still clears the dialog.
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Title, author and date are the properties title, sender and sendtime; the attachments are
	 * the objects of property attachments, each with Id, name, location, updateTime and size.
	 */
	private void setInfo(String xmlStr) {
		if (xmlStr == null) {
			return;
		}
		EcExceptionManager.oaException(context, xmlStr);
		EcExceptionManager.zjExcption(context, xmlStr);
		DomParser domParser = new DomParser(context);
		tvTitle.setText(domParser.getNodeValue(domParser.getNodeValueEx(xmlStr,
				"property", "title")));
		tvAuthor.setText(domParser.getNodeValue(domParser.getNodeValueEx(
				xmlStr, "property", "sender")));
		tvDate.setText(domParser.getNodeValue(domParser.getNodeValueEx(xmlStr,
				"property", "sendtime")));

		// Cleared first so that a reload replaces the previous rows instead of appending to them.
		attachList.clear();
		List<NodeList> attachNodeListlist = domParser.getNodeList(xmlStr,
				"property", "attachments");
		// Only the first node of the attachments property is read; each of its child nodes becomes
		// one map, and without that node the list stays empty and the area below is hidden.
		if (attachNodeListlist.size() > 0
				&& attachNodeListlist.get(0).item(0) != null) {
			NodeList objNodelist = attachNodeListlist.get(0).item(0)
					.getChildNodes();
			for (int i = 0; i < objNodelist.getLength(); i++) {
				NodeList nodeelist = objNodelist.item(i).getChildNodes();
				Map<String, Object> atMap = new HashMap<String, Object>();
				// Example: an object whose children are named Id, name and size gives the map {id,
				// name, size} with their text values; a child without a name value is skipped.
				for (int j = 0; j < nodeelist.getLength(); j++) {
					Node node = nodeelist.item(j);
					String name = domParser.getAttrValue(node, "name");
					// Stored as lower-case id, the key that refreshRow and SelfOpenAttach read.
					if ("Id".equals(name)) {
						atMap.put("id", domParser.getNodeValue(node));
					} else if (name != null) {
						atMap.put(name, domParser.getNodeValue(node));
					}
				}
				attachList.add(atMap);
			}
		}
		// Without attachments the whole attachment area is hidden.
		fujianLayout.setVisibility(attachList.isEmpty() ? View.GONE
				: View.VISIBLE);
		// A new adapter on each load, kept in atAdapter because refreshRow asks it to redraw
		// single rows.
		atAdapter = new AttachAdapter(context, attachList,
				R.layout.attach_item_new, new String[] { "name", "location",
						"size" }, new int[] { R.id.tv_attach_right,
						R.id.iv_attach_left }, fujianList);
		fujianList.setAdapter(atAdapter);
	}

	/** The body is the HTML text of property content. */
	private void setContent(String xmlStr) {
		if (xmlStr == null) {
			return;
		}
		EcExceptionManager.oaException(context, xmlStr);
		DomParser domParser = new DomParser(context);
		String content = domParser.getNodeValue(domParser.getNodeValueEx(
				xmlStr, "property", "content"));
		// A null base URL gives relative links in the HTML no server to resolve against; a missing
		// content property shows an empty page.
		webView.loadDataWithBaseURL(null, content == null ? "" : content,
				"text/html", "UTF-8", null);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == refreshImg) {
			reloadActivity();
		}
	}

	/** 刷新: loads the bulletin again (the menu's refresh and the top-right button). */
	public void reloadActivity() {
		getDetail();
	}

	/**
	 * The attachment row at pos shown again from its download record (progress, finished, paused),
	 * on the main thread: the downloader reports from its own threads.
	 */
	private void refreshRow(final int pos) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: pos 2 looks for the view tagged rlOper2 among the list's current views;
				// when no view with that tag is found, nothing is redrawn.
				View oper = fujianList.findViewWithTag("rlOper" + pos);
				if (oper != null) {
					// The tagged view's parent carries the row's ViewHolder as its tag, and the
					// adapter redraws that holder from the stored record of the attachment's id.
					atAdapter.UpdateItemStatus(String.valueOf(attachList.get(pos).get("id")),
							(AttachAdapter.ViewHolder) ((View) oper.getParent()).getTag());
				}
			}
		});
	}

	@Override
	public void onDownloadSize(int pos, int alreadySize, int totalSize) {
		refreshRow(pos);
	}

	@Override
	public void onDownloadFinish(int pos) {
		refreshRow(pos);
	}

	@Override
	public void onDownloadError(final int pos) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "附件下载失败。", Toast.LENGTH_SHORT).show();
			}
		});
		// The row is also redrawn, from the record as it stands after the failure.
		refreshRow(pos);
	}

	@Override
	public void onRefresh(int pos) {
		refreshRow(pos);
	}

	/** The downloaded file: ecmoa/attachment/<updateTime with '-' for ' ' and ':'>/<name>. */
	@Override
	public void onOpenLocalFile(int pos) {
		Map<String, Object> map = attachList.get(pos);
		// The path uses updateTime with its space and colons turned into '-'. The extension is
		// taken after the last dot and lower-cased: plan.DOC gives doc for the MIME lookup, and a
		// name without a dot uses the whole name.
		String name = String.valueOf(map.get("name"));
		Intent intent = UlitHelp.opentAttatchmentFile(Environment.getExternalStorageDirectory()
				+ File.separator + "ecmoa" + File.separator + "attachment" + File.separator
				+ String.valueOf(map.get("updateTime")).replaceAll(" ", "-").replaceAll(":", "-")
				+ File.separator + name, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf(".") + 1).toLowerCase()));
		// Started only when some installed app can handle the intent; otherwise a toast reports
		// the failure.
		if (UlitHelp.isIntentAvailable(context, intent)) {
			startActivity(intent);
		} else {
			Toast.makeText(context, "附件打开失败。", Toast.LENGTH_SHORT).show();
		}
	}

	/** 预览: the attachment converted by the server, as on the document screen. */
	@Override
	public void SelfOpenAttach(int pos) {
		Map<String, Object> map = attachList.get(pos);
		String name = String.valueOf(map.get("name"));
		// Passes this bulletin's database and document with the attachment's name, extension
		// (derived as in onOpenLocalFile), updateTime and id.
		Blckwj.toSelfOpenAttach(self, dbName, docId, name, name.substring(name.lastIndexOf(".") + 1),
				String.valueOf(map.get("updateTime")), String.valueOf(map.get("id")));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu only opens when it has an item; the item itself never appears because
		// onMenuOpened returns false and shows the custom popup instead.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mCustomMenu == null) {
			mCustomMenu = new CustomedMenu(this, this, "bulletinDetail");
		}
		PopupWindow pop = mCustomMenu.getPopmenu();
		pop.showAtLocation((View) findViewById(R.id.llayout_bulletin_detail),
				Gravity.BOTTOM, 0, 0);
		return false;
	}
}
