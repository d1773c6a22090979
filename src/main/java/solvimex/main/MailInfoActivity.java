/*
 * Shows one inbox mail. A background thread fetches the mail XML from OaService and collects
 * attachment entries with a pull parser, then posts to a main-thread Handler. The Handler parses
 * the header fields and body with DomParser, fills the views, loads the body into the WebView and
 * binds the attachment list. Tapping an attachment either opens a file already stored on external
 * storage or downloads it on another thread; the Handler then hex-decodes the result, writes it to
 * disk and opens it. The click handlers, worker threads and Handler share fields such as mailId,
 * attachId, exitsfile, mimeType, attContent and list, so each Handler case relies on a thread or
 * click having set them first.
 */
package solvimex.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DomParser;
import solvimex.Ulit.UlitHelp;
import solvimex.adapter.AttachAdapterOld;
import solvimex.emoa.main.R;
import solvimex.http.Hex;
import solvimex.http.OaService;
import solvimex.view.EcDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 邮件详情
 */

public class MailInfoActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, Runnable {
	/**
	 * Message codes for the handler: the load thread posts MAILINFO, or LOAD_ERR when it fails; the
	 * download thread posts SETDIALOG, OPEN_ATTACHMENT, OPEN_ATTACHMENT_CUR or Server_Err, and
	 * delete posts DELETE_MAIL.
	 */
	private static final int MAILINFO = 0;
	private static final int SETDIALOG = 1;
	protected static final int SET_BLWJ_DIALOG = 2;
	protected static final int OPEN_ATTACHMENT = 3;
	private static final int OPEN_ATTACHMENT_CUR = 6;
	private static final int Server_Err = 7;
	private static final int DELETE_MAIL =8;
	private static final int LOAD_ERR = 9;
	
	/**
	 * Raw XML reply from the download thread, read by the OPEN_ATTACHMENT case; null means the
	 * download failed, and an empty string makes the thread post OPEN_ATTACHMENT_CUR instead.
	 */
	private String attContent = null;// 附件上下文
	/**
	 * Text after the last dot of the tapped attachment name; the value "txt" changes how the
	 * downloaded content is decoded.
	 */
	private String tmpStr = null;// 文件后缀
	/**
	 * Directory on external storage that downloaded attachments are written to; it is created on
	 * demand before writing.
	 */
	private String path = null;// 路径
	private String mimeType = null;// 文件类型

	private ImageView back;// 返回键
	private ImageView upPage;// 上一页
	private ImageView downPage;// 下一页
	private ImageView refresh;// 刷新
	private Button reapaly;// 回复
	private Button reaplayAll;// 回复ALL
	private Button repeat;// 转发
	private Button delete;// 删除

	private TextView topTitle;// 头部文字
	private WebView webView;
	private TextView tv_sendUser;// 发件人
	private TextView tv_toUser;// 收件人
	private TextView tv_replyUser;// 抄送
	private TextView tv_mailTitle;// 邮件主题
	private TextView tv_mailDate;// 邮件发送日期
	private ListView fujianList;// 附件列表
	private AttachAdapterOld attachAdapter;
	/**
	 * Filled by reRourver on the load thread before MAILINFO is posted, so the adapter built in
	 * that case already sees every attachment.
	 */
	private List<Map<String, Object>> attachList;// 附件数组
	/**
	 * Body HTML taken from the "body" property; null when the reply has no body node.
	 */
	private String webviewData;

	/**
	 * Original body, appended after the quoted header when replying or forwarding.
	 */
	private String zhengwen_str;
	private String shoujianren_str;
	private String biaoti_str;
	/**
	 * Holds the value from whichever of touser or ccuser was processed last; a non-empty value
	 * adds a 抄送 line to the quoted header.
	 */
	private String chaosong_str = "";

	/**
	 * Key/valuse maps from the mailinfo object; the DELETE_MAIL case appends more maps and rescans
	 * the whole list.
	 */
	private List<Map<String, Object>> list;
	private DomParser domParser;

	/**
	 * Comes from the "mailId" intent extra and is sent with the load, download and delete
	 * requests.
	 */
	private String mailId;// 邮件ID
	private SharedPreferences preference;
	private Context context;

	private EcDialog dialog;
	private MoaApplication mApplication;
	private MailInfoActivity self;
	/**
	 * Shown on an attachment tap and cancelled at the end of every handled message, as well as in
	 * onResume and onStop.
	 */
	private ProgressDialog attachdownprodialog;

	public String getWebviewData() {
		return webviewData;
	}

	public void setWebviewData(String webviewData) {
		this.webviewData = webviewData;
	}

	private OaService service;

	/**
	 * Target file for the tapped attachment; it stays set after the tap so the Handler cases can
	 * open it.
	 */
	private File exitsfile;
	/**
	 * Set only by an attachment tap, yet also passed to the delete request, where it is null if no
	 * attachment was tapped.
	 */
	private String attachId;
	private String attachname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mailinfo);
		self = this;
		mApplication = (MoaApplication) getApplication();

		// Server settings come from the "UserInfo" preferences, with built-in defaults when a key
		// is missing.
		preference = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String host = preference.getString("host", "http://203.0.113.10:8008/");
		String APPPATH = preference.getString("appPath", "swjxoa");
		String serviceName = preference.getString("loginUrl",
				"domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		service = new OaService(mApplication, host, serviceName, APPPATH);

		context = MailInfoActivity.this;
		// Views must be bound before the load thread can post a message that fills them.
		init();
		mailId = getIntent().getStringExtra("mailId");
		list = new ArrayList<Map<String, Object>>();
		attachList = new ArrayList<Map<String, Object>>();
		// Loading dialog held by the application; the tail of handleMessage dismisses it after the
		// load finishes.
		mApplication.showDialog(context, self);
		attachdownprodialog = new ProgressDialog(this);
		if (attachdownprodialog.isShowing()) {
			attachdownprodialog.cancel();
		}
		// mailId and both lists are set above, so the thread can use them as soon as it starts.
		new Thread(self).start();
	}

	/**
	 * 初始化控件
	 */
	private void init() {

		tv_sendUser = (TextView) findViewById(R.id.tv_fajianren);
		tv_toUser = (TextView) findViewById(R.id.tv_shoujianren);
		tv_replyUser = (TextView) findViewById(R.id.tv_chaosong);
		tv_mailTitle = (TextView) findViewById(R.id.tv_titile);
		tv_mailDate = (TextView) findViewById(R.id.tv_date);
		webView = (WebView) findViewById(R.id.tv_content);

		back = (ImageView) findViewById(R.id.top_left_img);// 返回
		topTitle = (TextView) findViewById(R.id.tv_top_center);
		refresh = (ImageView) findViewById(R.id.top_right_img);
		upPage = (ImageView) findViewById(R.id.up);
		downPage = (ImageView) findViewById(R.id.down);

		reapaly = (Button) findViewById(R.id.info_reaplay);
		reaplayAll = (Button) findViewById(R.id.info_reaplayall);
		repeat = (Button) findViewById(R.id.info_repeat);
		delete = (Button) findViewById(R.id.info_delete);

		fujianList = (ListView) findViewById(R.id.fujian_list);
		fujianList.setOnItemClickListener(this);

		upPage.setOnClickListener(this);
		downPage.setOnClickListener(this);
		back.setOnClickListener(this);
		reapaly.setOnClickListener(this);
		reaplayAll.setOnClickListener(this);
		repeat.setOnClickListener(this);
		delete.setOnClickListener(this);

		refresh.setVisibility(View.GONE);
		topTitle.setText("邮件详情");
	}

	/********************************* 重写线程run() ******************************************/
	public void run() {
		try {
			// Blocking network call; running it on this worker thread keeps it off the UI thread.
			String strMailInfo = service.GetMailInfo(mailId, "INBOX");

			InputStream in = new ByteArrayInputStream(strMailInfo.getBytes("utf-8"));
			// Attachments are parsed here, on the worker thread, while header and body fields are
			// parsed later on the UI thread from the same string.
			reRourver(in);

			System.out.println(strMailInfo);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// The raw reply travels in the message bundle so the Handler can parse it with
			// DomParser.
			bundle.putString("StrMailInfo", strMailInfo);
			msg.setData(bundle);
			msg.what = MAILINFO;
			handler.sendMessage(msg);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Any of these failures ends in a LOAD_ERR toast, and the loading dialog is dismissed
			// by the Handler tail.
			handler.sendEmptyMessage(LOAD_ERR);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(LOAD_ERR);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(LOAD_ERR);
		}

	}

	/*********************************************** 转发原始正文 ***********************************************/
	public void zhengwenXmljiexi(String result) {
		// Walks the first mailinfo node list under "return" and reads node values through
		// DomParser, but it stores nothing.
		DomParser domParser = new DomParser(this);
		List<NodeList> childDocLists = domParser.getNodeList(result, "return",
				"mailinfo");
		if (childDocLists != null && childDocLists.size() > 0) {
			for (int i = 0; i < 1; i++) {
				NodeList objNodelist = childDocLists.get(i);
				for (int j = 0; j < objNodelist.getLength(); j++) {
					Node objNode = objNodelist.item(i);
					if (objNode.hasChildNodes()) {
						NodeList nodeList = objNode.getChildNodes();
						for (int k = 0; k < nodeList.getLength(); k++) {
							Node objNode1 = nodeList.item(i);
							domParser.getNodeValue(objNode1);
						}
					}
				}
			}
		}
	}

	/**********************************************************************
	 * 点击事件
	 */

	public void onClick(View v) {
		// The quoted header is rebuilt on every click, back included. Example: title "A", sender
		// "li", recipients "wang", no cc gives "主题: A<br>发件人: li<br>收件人: wang<br>" followed by the
		// body.
		String linzhengwen = zhengwen_str;
		String strzheng = "主题: " + biaoti_str + "<br>发件人: "
				+ tv_sendUser.getText().toString() + "<br>收件人: "
				+ tv_toUser.getText().toString() + "<br>";

		// Because touser also sets chaosong_str, this line is added whenever the last processed
		// recipient field was non-empty.
		if (chaosong_str != null && !chaosong_str.equals("")) {
			strzheng += "抄送: " + tv_replyUser.getText().toString() + "<br>";
		}
		strzheng += linzhengwen;

		if (v == back) {
			self.finish();
		} else if (v == upPage || v == downPage) {

		} else if (v == reapaly) {// 回复
			Intent intent = new Intent(this, WriteMail.class);
			// Reply sends the trimmed sender shown in tv_sendUser as the recipient.
			intent.putExtra("shoujianren", tv_sendUser.getText().toString());
			intent.putExtra("zhuti", "回复: " + biaoti_str);
			intent.putExtra("xuanzezhengwen", strzheng);
			startActivity(intent);
		} else if (v == reaplayAll) {// 回复ALL
			Intent intent = new Intent(this, WriteMail.class);
			intent.putExtra("shoujianren", tv_sendUser.getText().toString());
			// Reply-all also passes the displayed cc text as chaosong.
			intent.putExtra("chaosong", tv_replyUser.getText().toString());
			intent.putExtra("zhuti", "回复: " + biaoti_str);
			intent.putExtra("xuanzezhengwen", strzheng);
			startActivity(intent);
		} else if (v == repeat) {// 转发
			Intent intent = new Intent(this, WriteMail.class);
			intent.putExtra("zhuti", "转发: " + biaoti_str);
			intent.putExtra("xuanzezhengwen", strzheng);
			startActivity(intent);
		} else if (v == delete) {// 删除
			// The delete request runs off the UI thread. On an exception it only prints the stack
			// trace, so no DELETE_MAIL is posted and the screen stays open.
			new Thread() {
				public void run() {
					try {
						String deleteStr = service.DelteMail(mailId, attachId, "INBOX");
						Bundle bundle = new Bundle();
						bundle.putString("deleteStr", deleteStr);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = DELETE_MAIL;
						handler.sendMessage(msg);
			
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/***********************************************************************************************************/
	/**
	 * 邮件内容装载进内容控件
	 */
	private void reviewContent() {
		String mimeType = "text/html";
		String encoding = "UTF-8";
		// The body is loaded as UTF-8 HTML with an empty base URL and an empty history URL.
		webView.loadDataWithBaseURL("", webviewData, mimeType, encoding, "");

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The dialog is shown before any checks; the tail of handleMessage cancels it, including
		// after Server_Err.
		attachdownprodialog.setMessage("附件下载中...");
		attachdownprodialog.show();
		String s = "attachname";
		// Both values come from the maps that reRourver built for this row.
		attachname = attachList.get(position).get(s).toString();
		attachId = attachList.get(position).get("attachId").toString();
		if (parent == fujianList) {

			path = Environment.getExternalStorageDirectory() + File.separator
					+ "ecmoa" + File.separator + "attachment" + File.separator;
			// Example: "report.pdf" gives start 6 and tmpStr "pdf". A name with no dot gives start
			// -1, so the whole name is used; MimeTypeMap may then return null.
			int start = attachname.lastIndexOf(".");
			tmpStr = attachname.substring(start + 1, attachname.length());
			mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(tmpStr);
			// A null result means the name did not resolve to a file inside path, so the tap ends
			// with a download-failed toast.
			exitsfile = resolveAttachmentFile(path, attachname);
			if (exitsfile == null) {
				Message msg = new Message();
				msg.what = Server_Err;
				handler.sendMessage(msg);
				return;
			}
		}
		// A file already on disk is opened at once, with no network request.
		if (!exitsfile.exists()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					// SETDIALOG has no case body, so its only effect is the common tail of
					// handleMessage, which cancels the progress dialog.
					msg.what = SETDIALOG;
					handler.sendMessage(msg);
					try {
						attContent = service.DownLoadAttch(mailId, attachId,
								"INBOX", attachname, context);
						// null becomes Server_Err, an empty string opens exitsfile as it is, and
						// any other reply goes on to decoding and writing.
						if (attContent == null) {
							Message msg1 = new Message();
							msg1.what = Server_Err;
							handler.sendMessage(msg1);
						} else {
							if (attContent.compareTo("") == 0) {
								Message msg1 = new Message();
								msg1.what = OPEN_ATTACHMENT_CUR;
								handler.sendMessage(msg1);
							} else {

								Message msg1 = new Message();
								msg1.what = OPEN_ATTACHMENT;
								handler.sendMessage(msg1);
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						Message msg1 = new Message();
						msg1.what = Server_Err;
						handler.sendMessage(msg1);
					} catch (IOException e) {
						e.printStackTrace();
						Message msg1 = new Message();
						msg1.what = Server_Err;
						handler.sendMessage(msg1);
					}
				}

			}).start();
		} else {
			Intent intent = UlitHelp.opentAttatchmentFile(exitsfile.getPath(),
					mimeType);
			startActivity(intent);
		}
	}

	/**
	 * getName drops any directory parts, so "../x/a.doc" becomes "a.doc". The canonical path must
	 * then begin with the base's canonical path plus a separator, and an IOException also yields
	 * null.
	 */
	private static File resolveAttachmentFile(String dir, String name) {
		File base = new File(dir);
		File file = new File(base, new File(name).getName());
		try {
			if (!file.getCanonicalPath().startsWith(
					base.getCanonicalPath() + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * Created with the no-argument constructor during construction, so it binds to the UI thread's
	 * looper and every case runs on the UI thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAILINFO:
				// This parser is kept in the field and reused by the OPEN_ATTACHMENT and
				// DELETE_MAIL cases.
				domParser = new DomParser(self);
				String strMailData = msg.getData().getString("StrMailInfo");// 邮件详情
				if (strMailData != null) {

					// 邮件数据内容装载进list
					List<NodeList> childDocLists = domParser.getNodeList(
							strMailData, "object", "mailinfo");
					if (childDocLists != null && childDocLists.size() > 0) {
						NodeList nodeList = childDocLists.get(0);
						for (int i = 0; i < nodeList.getLength(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							Node node = nodeList.item(i);
							String name = domParser.getAttrValue(node, "name");
							if (name == null) {
								map.put("key", "");
							} else {
								map.put("key", name);
							}
							String valuse = domParser.getNodeValue(node);
							if (valuse == null) {
								map.put("valuse", "");
							} else {
								map.put("valuse", valuse);
							}
							list.add(map);
						}
					}

					// 邮件正文内容装进webview控件中
					List<NodeList> webviewNodelist = domParser.getNodeList(
							strMailData, "property", "body");
					NodeList nodelist = null;
					if (webviewNodelist != null && webviewNodelist.size() > 0) {

						nodelist = webviewNodelist.get(0);
					}
					String tmpWvData = null;
					if (nodelist != null && nodelist.getLength() > 0) {
						Node node = nodelist.item(0);
						// Only the first node under the body property is used, and its value is
						// taken as the HTML body.
						tmpWvData = node.getNodeValue();

					}
					setWebviewData(tmpWvData);
					zhengwen_str = tmpWvData;
					reviewContent();
				}

				// 邮件的发件人，收件人，抄送人，邮件主题，发送日期，附件 装载进控件
				for (int i = 0; i < list.size(); i++) {
					Map map = list.get(i);
					String key = map.get("key").toString();
					String reslut = map.get("valuse").toString();

					if (key.compareTo("senduser") == 0) {
						shoujianren_str = "";
						if (reslut != null && !reslut.equals("")) {
							// Example: "zhang@mail" shows as "zhang"; a value with no "@" is shown
							// unchanged.
							if (reslut.indexOf("@") >= 0) {
								shoujianren_str = reslut.substring(0,
										reslut.indexOf("@"));
							} else {
								shoujianren_str = reslut;
							}

						}
						tv_sendUser.setText(shoujianren_str);

					}

					if (key.compareTo("title") == 0) {
						tv_mailTitle.setText(reslut);
						biaoti_str = reslut;
					}

					if (key.compareTo("senddate") == 0)
						tv_mailDate.setText(reslut);

					if (key.compareTo("touser") == 0) {
						// Example: "a@x,b@y" gives "a,b,", and the substring drops the trailing
						// comma. An entry without "@" is kept whole as long as some other entry
						// contains "@".
						String[] resultsp = reslut.split(",");
						chaosong_str = "";
						if (reslut.indexOf("@") >= 0) {
							for (int j = 0; j < resultsp.length; j++) {
								chaosong_str += resultsp[j].split("@")[0]
										+ ",";
							}
							chaosong_str = chaosong_str.substring(0,
									chaosong_str.length() - 1);
						} else {
							chaosong_str = reslut;
						}
						tv_toUser.setText(chaosong_str);

					}

					if (key.compareTo("ccuser") == 0) {
						String[] resultsp = reslut.split(",");
						chaosong_str = "";
						if (reslut.indexOf("@") >= 0) {
							for (int j = 0; j < resultsp.length; j++) {
								chaosong_str += resultsp[j].split("@")[0]
										+ ",";
							}
							chaosong_str = chaosong_str.substring(0,
									chaosong_str.length() - 1);
						} else {
							chaosong_str = reslut;
						}
						tv_replyUser.setText(chaosong_str);

					}
				}

				// The adapter maps attachname to the name view and attachsize to both the icon
				// view and the size view.
				attachAdapter = new AttachAdapterOld(self, attachList,
						R.layout.attach_item, new String[] { "attachname",
								"attachsize", "attachsize" }, new int[] {
								R.id.tv_attach_right, R.id.iv_attach_left,
								R.id.tv_attach_size });
				fujianList.setAdapter(attachAdapter);

				break;

			case SETDIALOG:
				break;

			case OPEN_ATTACHMENT_CUR:
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				// The download reply was empty, so the file at exitsfile is opened without writing
				// anything.
				Intent intent = UlitHelp.opentAttatchmentFile(exitsfile.getPath(),
						mimeType);
				startActivity(intent);
				break;

			case OPEN_ATTACHMENT:
				// The file bytes come from the first "content" property of the download reply, as
				// a hex string.
				List<NodeList> contentNodeLists = domParser.getNodeList(
						attContent, "property", "content");
				if (contentNodeLists != null && contentNodeLists.size() > 0) {
					Node contentNode = contentNodeLists.get(0).item(0);
					String tmpContent = contentNode.getNodeValue();
					if (tmpStr != null && "txt".equals(tmpStr)) {
						// txt attachments get a fixed hex prefix before decoding, so the written
						// file begins with those bytes.
						tmpContent = "EFBBBF" + tmpContent;
					}

					byte[] attbytes = Hex.Decode(tmpContent);

					File filedir = new File(path);
					if (!filedir.exists()) {
						// mkdirs creates any missing parent folders under external storage.
						filedir.mkdirs();
					}
					try {
						// The decoded bytes overwrite whatever is at exitsfile; an IOException is
						// only printed, and the file is still opened below.
						File file = UlitHelp.createFile(exitsfile.getPath());
						OutputStream out = new FileOutputStream(file);
						// This GB2312 string is only logged and is never written.
						String tmr = new String(attbytes, "GB2312");
						Log.v("tmr", tmr);
						if (tmpStr != null && "txt".equals(tmpStr)) {
							out.write(attbytes);
						} else {
							out.write(attbytes);
						}
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}

				Intent intent1 = UlitHelp.opentAttatchmentFile(
						exitsfile.getPath(), mimeType);
				startActivity(intent1);

				break;
			// Used for a null download reply, a network error or a rejected file name.
			case Server_Err:
				Toast.makeText(self, "下载附件失败。", Toast.LENGTH_SHORT).show();
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				break;

			case LOAD_ERR:
				Toast.makeText(self, "请求服务器失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;

			case DELETE_MAIL:
				String deleteStr = msg.getData().getString("deleteStr");// 删除结果
				// Properties of the "succeed" object are appended to list, and the describe
				// entries are then shown as toasts.
				if(deleteStr!=null){
					List<NodeList> childDocLists = domParser.getNodeList(
							deleteStr, "object", "succeed");
					if (childDocLists != null && childDocLists.size() > 0) {
						NodeList nodeList = childDocLists.get(0);
						for (int i = 0; i < nodeList.getLength()-1; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							Node node = nodeList.item(i);
							String name = domParser.getAttrValue(node, "name");
							if (name == null) {
								map.put("key", "");
							} else {
								map.put("key", name);
							}
							String valuse = domParser.getNodeValue(node);
							if (valuse == null) {
								map.put("valuse", "");
							} else {
								map.put("valuse", valuse);
							}
							list.add(map);
						}
					}
					
					String isResult = "0";
					for (int i = 0; i < list.size(); i++) {
						Map map = list.get(i);
						String key = map.get("key").toString();
						String reslut = map.get("valuse").toString();
						if (key.compareTo("code") == 0 && !isResult.equals("0")) {
							Toast.makeText(self, "删除失败", Toast.LENGTH_SHORT).show();
						}
					
						if(key.compareTo("describe")==0){
							Toast.makeText(self, reslut, Toast.LENGTH_SHORT).show();
							}
					}
					
				}
				// The activity closes and the list screen refreshes whatever the delete reply
				// contained, provided the request itself returned.
				self.finish();
				mApplication.getListActivity().onRightRefresh();
				break;

			default:
				break;
			}

			// Runs after every case, so the loading and progress dialogs are closed whichever
			// message arrives.
			if (mApplication.getEcDlg().isShowing()) {

				mApplication.getEcDlg().dismiss();

			}
			if (attachdownprodialog.isShowing()) {
				attachdownprodialog.cancel();
			}

		}
	};

	/**
	 * When an object element has any attribute equal to "attachment", collection starts. Each
	 * property inside takes its first attribute as the name, and next() moves to the text read by
	 * getText. The closing object tag adds the map to attachList and starts a new one.
	 */
	public void reRourver(InputStream is) throws XmlPullParserException,
			IOException {
		XmlPullParser xmlparser = XmlPullParserFactory.newInstance()
				.newPullParser();
		xmlparser.setInput(is, "utf-8");

		int eventType = xmlparser.getEventType();
		boolean souji = false;// 是否搜集数据
		Map<String, Object> element = null;
		element = new HashMap<String, Object>();// 搜集一个元素的属性的容器

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String tagname = xmlparser.getName();
			String name = null;
			String value = null;

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (tagname.equals("object")) {
					for (int i = 0; i < xmlparser.getAttributeCount(); i++) {
						if (xmlparser.getAttributeValue(i).equals("attachment")) {
							souji = true;
							break;
						}
					}
				}
				if (souji) {
					if (tagname.equals("property")) {
						name = xmlparser.getAttributeValue(0);
						// Advancing here consumes the property's text event, and the loop's own
						// next() then moves past it.
						eventType = xmlparser.next();
						if (name.equals("attachname")) {
							value = xmlparser.getText();
							if (value != null)
								element.put("attachname", value);
						} else if (name.equals("attachId")) {
							value = xmlparser.getText();
							if (value != null)
								element.put("attachId", value);
						} else if (name.equals("attachsize")) {
							value = xmlparser.getText();
							if (value != null)
								element.put("attachsize", value);
						} else if (name.equals("contenttype")) {
							value = xmlparser.getText();
							if (value != null)
								element.put("contenttype", value);
						}
					}
				}
				break;

			case XmlPullParser.TEXT:
				break;

			case XmlPullParser.END_TAG:
				if (tagname.equals("object") && souji) {
					souji = false;
					attachList.add(element);
					element = new HashMap<String, Object>();
				}
				break;
			}
			// getName is null for text events, but tagname is only used in the start and end tag
			// cases.
			eventType = xmlparser.next();
		}
	}

	protected void onResume() {
		// Cancels the progress dialog when returning from the attachment viewer, so it is not left
		// on screen.
		if (attachdownprodialog.isShowing()) {
			attachdownprodialog.cancel();
		}
		super.onResume();
	}

	protected void onStop() {
		if (attachdownprodialog.isShowing()) {
			attachdownprodialog.cancel();
		}
		super.onStop();
	}
}
