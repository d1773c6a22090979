/*
 * Loads one workflow document on background threads through an OaService built from the "UserInfo"
 * preferences, and shows the parsed replies on switchable tab pages. load() runs the request
 * chosen by a message code and posts the raw reply to handler on the main thread. The handler
 * caches the reply in an xml field and calls the matching set…View method, which fills a list of
 * maps for a list adapter. Submitting is a fixed chain: the getFlow JSON, then route and node
 * selection, then the picks held in the shared MoaApplication.mlist and banlilist, then
 * submitWork, then a return to OaMainActivity. Attachments are recorded in the downloadmanage
 * table and are then either opened through PDFViewerActivity or downloaded and handed to a viewer
 * app.
 */
package solvimex.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DataBaseManager;
import solvimex.Ulit.DomParser;
import solvimex.Ulit.EcExceptionManager;
import solvimex.Ulit.ParseXml;
import solvimex.Ulit.UlitHelp;
import solvimex.adapter.AttachAdapterOld;
import solvimex.adapter.BasicInfoAdapter;
import solvimex.adapter.BlwjDialogFirstAdapter;
import solvimex.adapter.HistoryIdeasAdapter;
import solvimex.adapter.IdeasAdapter;
import solvimex.adapter.LcrzAdapter;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.OaService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 办理/查看文件: one workflow document opened from a work list (extras docId, dbname,
 * toActivityType and, from the to-do list, _start2). Tabs show the basic fields, the body, the
 * history opinions, the attachments and the flow log; for a document the server lets this user
 * handle, the bottom bar takes an opinion (typed or a common one) and submits it along a route to
 * the chosen next handlers. The submit dialog works like the one of UseCarAction, its car-request
 * counterpart, and uses the same layouts and adapters.
 */
public class Blckwj extends Activity implements OnClickListener {
	/**
	 * Each code both picks the request in load() and picks the branch in handleMessage, so the
	 * values must stay distinct. SUBMIT_ACTION, OPEN_ATTACHMENT and Server_Err are only posted by
	 * the threads in submitFinal and DownloadLogic; load() has no request for them.
	 */
	private static final int SETLIST = 1;
	private static final int SetIdea = 2;
	private static final int SetLog = 3;
	private static final int SetComIdea = 4;
	private static final int SetBody = 5;
	private static final int SET_BLWJ_DIALOG = 6;
	private static final int SUBMIT_ACTION = 7;
	private static final int OPEN_ATTACHMENT = 8;
	private static final int Server_Err = 9;

	/** The open document's workflow database (list row "dbname") and UNID; DownLoadManageActivity reads them. */
	public static String dbName = "";
	/**
	 * Both fields are static and are overwritten in every onCreate, so they hold the extras of the
	 * most recently created instance.
	 */
	public static String docId = "";

	/**
	 * self and context both refer to this activity: self is passed where an Activity is taken,
	 * context where a Context is enough.
	 */
	private Blckwj self;
	private Context context;
	private MoaApplication mApplication;
	private OaService service;
	/**
	 * fullName is copied from ContentHttpParams.account and sent as the user in most requests.
	 * toActivityType selects the info request in load(), and _start2 is handed back to
	 * OaMainActivity after a submit.
	 */
	private String fullName, toActivityType, _start2;
	/**
	 * Raw replies: document info, history ideas, flow log, body, and the getFlow JSON. For the
	 * ideas, log and body tabs, null means not loaded yet or failed, and the next tab click
	 * requests the reply again.
	 */
	private String xmlStr, xmlStri, xmlStrLcrz, xmlBody, blwjGetFlow;
	/**
	 * "1" means the document has a body. The initial "", or a null when the property is missing,
	 * sends the body tab to the wuzhengwen page.
	 */
	private String havedoc = "";
	/**
	 * 0 means an opinion is optional and the common opinions are not fetched. Any other value
	 * makes the opinion mandatory on submit.
	 */
	private int ideaType = 0;
	/**
	 * Set from the info reply. It decides the title, the notice text and whether showPage shows
	 * the opinion bar.
	 */
	private boolean canSubmit = false;
	private CustomedMenu mCustomMenu;

	private View pageJbxx, pageFjxx, pageLsyj, pageLcrz, wuzhengwen;
	private ImageView ivJbxx, ivCkzw, ivLsyj, ivFjxx, ivLcrz, ivNofile;
	private TextView tvTitle, tvBuzhichi;
	private LinearLayout bottom;
	private EditText mEdittext;
	private ListView lvJbxx, lvFjxx, lvLsyj, lvLcrz, lvFirstLayer;
	/**
	 * The single popup for the body, common opinions and submit dialogs. createDialog dismisses
	 * the old one before replacing it, so at most one is shown at a time.
	 */
	private PopupWindow blwjPop;
	private LinearLayout topLayout;
	private CheckBox checkbox;
	/**
	 * Adapter of the open common-opinions popup, which the popup's OK button reads.
	 */
	private IdeasAdapter smp;

	/**
	 * Backing lists for the adapters. Each set…View clears its list before refilling it, so a
	 * reload does not duplicate rows.
	 */
	private List<Map<String, Object>> dblist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> attachList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> historyIdeas = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> lcrzList = new ArrayList<Map<String, Object>>();
	/**
	 * Not cleared by a reload. It keeps either the server's common opinions or the three built-in
	 * ones.
	 */
	private List<Map<String, Object>> ideasList = new ArrayList<Map<String, Object>>();
	/** Per route: its task nodes, each with "nodeName", the node options and "depAndUerObj". */
	private List<List<Map<String, Object>>> firstList = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Parallel by index with firstList. submit() finds a route's mustNextTN through
	 * routeNames.indexOf(routeSubmit).
	 */
	private List<String> routeNames = new ArrayList<String>();
	private List<String> mustNextTNs = new ArrayList<String>();
	/**
	 * The task nodes of the selected route. It is the same list object as the entry in firstList.
	 */
	private List<Map<String, Object>> dynamicNolist = new ArrayList<Map<String, Object>>();
	/**
	 * Name of the selected route. It stays null until a route is selected, and submit() refuses a
	 * null route.
	 */
	private String routeSubmit;
	/**
	 * Set by DownloadLogic and read by openAttachment when OPEN_ATTACHMENT arrives, so they
	 * describe the last attachment tapped.
	 */
	private String downAttachName, downAttachPath, mimeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blckwj);
		self = this;
		context = this;
		mApplication = (MoaApplication) getApplication();
		// Registers this screen with the application's activity manager.
		mApplication.getActivityManager().pushActivity(this);
		SharedPreferences preference = getSharedPreferences("UserInfo", 0);
		// An empty host is used when none has been saved. loginUrl and appPath fall back to the
		// defaults shown.
		service = new OaService(mApplication, preference.getString("host", ""),
				preference.getString("loginUrl", "domcfg.nsf/AgWapoaLogin?OpenAgent&Action="),
				preference.getString("appPath", ""));
		Intent intent = getIntent();
		// getStringExtra returns null for an extra that was not sent, and null is passed on as is.
		docId = intent.getStringExtra("docId");
		dbName = intent.getStringExtra("dbname");
		toActivityType = intent.getStringExtra("toActivityType");
		_start2 = intent.getStringExtra("_start2");
		fullName = ContentHttpParams.account;
		// initView must run first, because getInfo calls showPage, which touches the views found
		// there.
		initView();
		getInfo();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_center);
		pageJbxx = findViewById(R.id.scroll_blwj_jbxx);
		pageFjxx = findViewById(R.id.ll_blwj_fjxx);
		pageLsyj = findViewById(R.id.ll_blwj_lsyj);
		pageLcrz = findViewById(R.id.lv_lcrz_ll);
		wuzhengwen = findViewById(R.id.wuzhengwen);
		ivJbxx = (ImageView) findViewById(R.id.iv_wj_jbxx);
		ivCkzw = (ImageView) findViewById(R.id.iv_wj_ckzw);
		ivLsyj = (ImageView) findViewById(R.id.iv_wj_lsyj);
		ivFjxx = (ImageView) findViewById(R.id.iv_wj_fjxx);
		ivLcrz = (ImageView) findViewById(R.id.iv_blwj_lcrz);
		ivNofile = (ImageView) findViewById(R.id.iv_nofile);
		tvBuzhichi = (TextView) findViewById(R.id.buzhichibanli);
		bottom = (LinearLayout) findViewById(R.id.llayout_blwj_bottom);
		mEdittext = (EditText) findViewById(R.id.et_writeIdea);
		lvJbxx = (ListView) findViewById(R.id.lv_jbxx);
		lvFjxx = (ListView) findViewById(R.id.lv_fjxx);
		lvLsyj = (ListView) findViewById(R.id.lv_lsyj);
		lvLcrz = (ListView) findViewById(R.id.lv_lcrz);
		int[] clickable = { R.id.top_left_img, R.id.top_right_img, R.id.rl_blwj_jbxx,
				R.id.rl_blwj_ckzw, R.id.rl_blwj_lsyj, R.id.rl_blwj_fjxx, R.id.rl_blwj_lcrz,
				R.id.iv_writeIdea, R.id.iv_blwj_blwj };
		// All nine clickable views share onClick, which dispatches on the view id.
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Compares view ids with an if chain.
		if (id == R.id.top_left_img) {
			finish();
		} else if (id == R.id.top_right_img) {
			reloadActivity();
		} else if (id == R.id.rl_blwj_jbxx) {
			showPage(pageJbxx, ivJbxx);
		} else if (id == R.id.rl_blwj_ckzw) {
			// Without a body (havedoc other than "1") the page only says so.
			if (!"1".equals(havedoc)) {
				showPage(wuzhengwen, ivCkzw);
			} else if (xmlBody == null) {
				// The body is fetched once, on first use. Later clicks reuse xmlBody and only show
				// the popup again.
				load(SetBody);
			} else {
				setBodyView();
			}
		} else if (id == R.id.rl_blwj_lsyj) {
			showPage(pageLsyj, ivLsyj);
			// History ideas are requested on the first visit to the tab, and again on a later
			// visit if the earlier request failed and left xmlStri null.
			if (xmlStri == null) {
				load(SetIdea);
			}
		} else if (id == R.id.rl_blwj_fjxx) {
			showPage(pageFjxx, ivFjxx);
		} else if (id == R.id.rl_blwj_lcrz) {
			showPage(pageLcrz, ivLcrz);
			if (xmlStrLcrz == null) {
				load(SetLog);
			}
		} else if (id == R.id.iv_writeIdea) {
			showCommonIdeas();
		} else if (id == R.id.iv_blwj_blwj) {
			// An opinion is required unless ideatype is 0.
			if (ideaType != 0 && mEdittext.getText().toString().trim().length() == 0) {
				Toast.makeText(context, "意见为空，请填写意见再提交", Toast.LENGTH_SHORT).show();
			} else {
				// The submit dialog opens only after the getFlow reply reaches the handler.
				load(SET_BLWJ_DIALOG);
			}
		}
	}

	/** Shows one page below the tabs and marks its tab; the opinion bar belongs to the basic-info page. */
	private void showPage(View page, ImageView marker) {
		// Exactly one of the five pages is visible afterwards, and only the matching tab marker
		// uses the focus background.
		View[] pages = { pageJbxx, pageFjxx, pageLsyj, pageLcrz, wuzhengwen };
		for (View p : pages) {
			p.setVisibility(p == page ? View.VISIBLE : View.GONE);
		}
		ImageView[] markers = { ivJbxx, ivCkzw, ivLsyj, ivFjxx, ivLcrz };
		for (ImageView m : markers) {
			m.setBackgroundResource(m == marker ? R.drawable.bg_ckblwj_tab_focus
					: R.drawable.bg_ckblwj_tab_normal);
		}
		// Before the info reply arrives, canSubmit is still false, so the bar stays hidden even on
		// the basic page.
		bottom.setVisibility(page == pageJbxx && canSubmit ? View.VISIBLE : View.GONE);
	}

	/** Menu "refresh": drops every cached reply and loads the document again. */
	public void reloadActivity() {
		xmlStr = null;
		xmlStri = null;
		xmlStrLcrz = null;
		xmlBody = null;
		// The history, log and body tabs are fetched again on their next click, because their
		// caches are now null.
		getInfo();
	}

	private void getInfo() {
		// Shows the basic page at once, so it is visible while the info request runs.
		showPage(pageJbxx, ivJbxx);
		load(SETLIST);
	}

	/**
	 * Fetches one reply on a worker thread and hands it to the handler under what. The document
	 * information comes from the request that matches the list it was opened from; opening a
	 * to-read document (readFile) also marks it read.
	 */
	private void load(final int what) {
		// Common opinions load silently after the info view. The handler likewise skips
		// clearEcDialog only for SetComIdea, so every shown progress dialog gets cleared.
		if (what != SetComIdea) {
			mApplication.showDialog(context, self);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String xml = null;
				try {
					// Only one request runs per message code. An unknown code leaves xml null.
					if (what == SETLIST) {
						if ("dywj".equalsIgnoreCase(toActivityType)) {
							xml = service.readFile(docId);
						} else if ("ybwj".equalsIgnoreCase(toActivityType)) {
							xml = service.GetWorkedFileInfo(dbName, docId, context);
						} else if ("yywj".equalsIgnoreCase(toActivityType)) {
							xml = service.GetReadFileInfo(fullName, dbName, docId, context);
						} else if ("carewj".equalsIgnoreCase(toActivityType)) {
							xml = service.GetCareFileInfo(fullName, dbName, docId, context);
						} else {
							xml = service.GetFileInfo(fullName, dbName, docId, context);
						}
					} else if (what == SetIdea) {
						xml = service.getIdeas(dbName, docId, context);
					} else if (what == SetLog) {
						xml = service.getWflogs(dbName, docId, context);
					} else if (what == SetComIdea) {
						xml = service.getCommonIdeas(dbName, docId, fullName, context);
					} else if (what == SetBody) {
						xml = service.GetFileContent(dbName, docId, context);
					} else if (what == SET_BLWJ_DIALOG) {
						xml = service.getFlow(dbName, docId, fullName, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = what;
				msg.obj = xml;
				// handler is created during construction on the main thread, so handleMessage runs
				// there and can update the views.
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// null when the request failed or threw.
			String xml = (String) message.obj;
			if (message.what != SetComIdea) {
				mApplication.clearEcDialog();
			}
			switch (message.what) {
			case SETLIST:
				xmlStr = xml;
				setInfoView();
				break;
			case SetIdea:
				xmlStri = xml;
				setIdeaView();
				break;
			case SetLog:
				xmlStrLcrz = xml;
				setLcrzView();
				break;
			case SetComIdea:
				setComIdeas(xml);
				break;
			case SetBody:
				xmlBody = xml;
				setBodyView();
				break;
			case SET_BLWJ_DIALOG:
				blwjGetFlow = xml;
				setBlwjDialog();
				break;
			case SUBMIT_ACTION:
				// A null status means submitWork failed or threw. The dialog is already gone, so
				// the user has to choose the route and handlers again.
				if (xml == null) {
					Toast.makeText(self, "您选择的 路径不可用，不能继续处理", Toast.LENGTH_SHORT).show();
					break;
				}
				// The reply is checked for a server error before the screen moves on.
				EcExceptionManager.oaException(context, xml);
				// Back to the dashboard, which reloads the counts and the to-do list.
				OaMainActivity.isReturn = true;
				ListActivity.isSubmit = true;
				SharedPreferences sp = getSharedPreferences("STATUS", 0);
				// Removes this document's entry from the "STATUS" preferences.
				sp.edit().remove(docId).commit();
				Intent intent = new Intent(getApplicationContext(), OaMainActivity.class);
				intent.putExtra("ts", true);
				intent.putExtra("stauts", "Y");
				intent.putExtra("_start2", _start2);
				startActivity(intent);
				finish();
				break;
			case OPEN_ATTACHMENT:
				openAttachment();
				break;
			case Server_Err:
				Toast.makeText(self, "下载附件失败。", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/** Text of the first property with this name, or null. */
	private static String property(DomParser domParser, String xml, String name) {
		// getNodeValueEx picks the property node whose name attribute matches, and getNodeValue
		// reads its text.
		return domParser.getNodeValue(domParser.getNodeValueEx(xml, "property", name));
	}

	private void setInfoView() {
		dblist.clear();
		attachList.clear();
		// Without a reply, the lists stay empty and the default GetFileInfo message is shown.
		if (xmlStr == null) {
			Toast.makeText(self, "此文件暂不支持在手机客户端办理", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both error checks run on the reply before it is parsed.
		EcExceptionManager.oaException(context, xmlStr);
		EcExceptionManager.zjExcption(context, xmlStr);
		DomParser domParser = new DomParser(context);
		// Only canSubmint "1" lets this user handle the document; otherwise it is shown read-only
		// with canNotInfo (or a default) in place of the opinion bar.
		canSubmit = "1".equals(property(domParser, xmlStr, "canSubmint"));
		String canNotInfo = property(domParser, xmlStr, "canNotInfo");
		tvBuzhichi.setText(canNotInfo != null ? canNotInfo : "此文件不能在客户端办理！");
		tvBuzhichi.setVisibility(canSubmit ? View.GONE : View.VISIBLE);
		String ideatype = property(domParser, xmlStr, "ideatype");
		// The value is trimmed and then parsed, so " 1 " gives 1. A missing property gives 0.
		ideaType = ideatype != null ? Integer.parseInt(ideatype.trim()) : 0;
		havedoc = property(domParser, xmlStr, "havedoc");
		tvTitle.setText(canSubmit ? "办理文件" : "查看文件");
		// 基本信息: every child of the "field" object is one label/value row.
		List<NodeList> fields = domParser.getNodeList(xmlStr, "object", "field");
		if (!fields.isEmpty()) {
			NodeList nodeList = fields.get(0);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String name = domParser.getAttrValue(node, "name");
				// Rows without a name attribute are skipped, as are those whose name contains
				// FlFormTitle or 文件类型.
				if (name != null && name.indexOf("FlFormTitle") < 0 && name.indexOf("文件类型") < 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("content", domParser.getNodeValue(node));
					dblist.add(map);
				}
			}
		}
		lvJbxx.setAdapter(new BasicInfoAdapter(context, dblist, R.layout.blwj_jbxx,
				new String[] { "name", "content" }, new int[] { R.id.tv_jbxx_left, R.id.tv_jbxx_right }));
		// 附件: property attachments → list → one object per attachment.
		List<NodeList> attachNodes = domParser.getNodeList(xmlStr, "property", "attachments");
		if (!attachNodes.isEmpty() && attachNodes.get(0).item(0) != null) {
			NodeList objects = attachNodes.get(0).item(0).getChildNodes();
			for (int i = 0; i < objects.getLength(); i++) {
				NodeList props = objects.item(i).getChildNodes();
				Map<String, Object> atMap = new HashMap<String, Object>();
				for (int j = 0; j < props.getLength(); j++) {
					String name = domParser.getAttrValue(props.item(j), "name");
					// "Id" is stored as "id" because DownloadLogic looks the attachment up by that
					// key. Other names, such as name, size and updateTime, keep their spelling.
					atMap.put("Id".equals(name) ? "id" : name, domParser.getNodeValue(props.item(j)));
				}
				attachList.add(atMap);
			}
		}
		// The no-file image appears only when no attachment object was found.
		ivNofile.setVisibility(attachList.isEmpty() ? View.VISIBLE : View.GONE);
		lvFjxx.setAdapter(new AttachAdapterOld(context, attachList, R.layout.attach_item_old,
				new String[] { "name", "location", "size" },
				new int[] { R.id.tv_attach_right, R.id.iv_attach_left }, this));
		// Called again because canSubmit is only known now, so the opinion bar can appear.
		showPage(pageJbxx, ivJbxx);
		// Common opinions are only fetched when the user may submit and an opinion is required.
		if (canSubmit && ideaType != 0) {
			load(SetComIdea);
		}
	}

	/** 历史意见: idealist → groups (name, ideaitems → opinion/taster/date). */
	private void setIdeaView() {
		historyIdeas.clear();
		DomParser domParser = new DomParser(context);
		List<NodeList> idealist = domParser.getNodeList(xmlStri, "property", "idealist");
		if (!idealist.isEmpty() && idealist.get(0).item(0) != null) {
			NodeList groups = idealist.get(0).item(0).getChildNodes();
			for (int i = 0; i < groups.getLength(); i++) {
				NodeList props = groups.item(i).getChildNodes();
				Map<String, Object> group = new HashMap<String, Object>();
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < props.getLength(); j++) {
					String name = domParser.getAttrValue(props.item(j), "name");
					// The group's "name" property becomes the header text under the key
					// "ideatype".
					if ("name".equalsIgnoreCase(name)) {
						group.put("ideatype", domParser.getNodeValue(props.item(j)));
					} else if ("ideaitems".equalsIgnoreCase(name)) {
						// The first child of ideaitems is a list whose children are the individual
						// opinion objects.
						NodeList objects = props.item(j).getFirstChild().getChildNodes();
						for (int k = 0; k < objects.getLength(); k++) {
							NodeList values = objects.item(k).getChildNodes();
							Map<String, Object> item = new HashMap<String, Object>();
							// Each value is stored under its name attribute, for example opinion,
							// taster or date.
							for (int l = 0; l < values.getLength(); l++) {
								item.put(domParser.getAttrValue(values.item(l), "name"),
										domParser.getNodeValue(values.item(l)));
							}
							items.add(item);
						}
					}
				}
				// Groups without any opinion item are dropped, so an empty header never appears.
				if (!items.isEmpty()) {
					group.put("ideaList", items);
					historyIdeas.add(group);
				}
			}
		}
		lvLsyj.setAdapter(new HistoryIdeasAdapter(context, historyIdeas, R.layout.history_ideas_list_item,
				new String[] { "ideatype", "ideaList" },
				new int[] { R.id.tv_history_ideas_ideastype, R.id.lv_history_ideas_ideastype }));
	}

	/** 流程日志: every anonymous object after the first is one step. */
	private void setLcrzView() {
		lcrzList.clear();
		DomParser domParser = new DomParser(context);
		// An empty name selects every object regardless of its name attribute.
		List<NodeList> objects = domParser.getNodeList(xmlStrLcrz, "object", "");
		for (int j = 1; j < objects.size(); j++) {
			NodeList nodeList = objects.get(j);
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				String name = domParser.getAttrValue(nodeList.item(i), "name");
				String value = domParser.getNodeValue(nodeList.item(i));
				// TNName and TNUser are renamed to the lower-case keys the adapter reads.
				// StartDate, EndDate and idea keep their names.
				if ("TNName".equals(name)) {
					map.put("tnname", value);
				} else if ("TNUser".equals(name)) {
					map.put("tnuser", value);
				} else if (name != null) {
					map.put(name, value);
				}
			}
			lcrzList.add(map);
		}
		lvLcrz.setAdapter(new LcrzAdapter(context, lcrzList, R.layout.flow_log_item,
				new String[] { "tnname", "tnuser", "StartDate", "EndDate", "idea" },
				new int[] { R.id.tv_lcrz_1, R.id.tv_lcrz_2, R.id.tv_lcrz_3, R.id.tv_lcrz_4, R.id.tv_lcrz_5 }));
	}

	/** 正文: the body's content property shown in the ckzw_dialog popup. */
	private void setBodyView() {
		// With no reply, or no content property, the body tab falls back to the wuzhengwen page.
		String content = xmlBody == null ? null : property(new DomParser(context), xmlBody, "content");
		if (content == null) {
			showPage(wuzhengwen, ivCkzw);
			return;
		}
		View bodyView = LayoutInflater.from(context).inflate(R.layout.ckzw_dialog, null);
		((TextView) bodyView.findViewById(R.id.tv_top_center)).setText("正文");
		bodyView.findViewById(R.id.top_left_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});
		WebView webView = (WebView) bodyView.findViewById(R.id.ckzw_webview);
		// The content is rendered as HTML in UTF-8 with a null base URL, so relative links have
		// nothing to resolve against.
		webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		createDialog(bodyView);
	}

	/** The server's common opinions replace the built-in ones when there are any. */
	private void setComIdeas(String xml) {
		if (xml == null) {
			return;
		}
		// Collects the text of every property named "opinion".
		List<String> opinions = new ParseXml(context).getChildValueWithSameAttr(xml, "property",
				"opinion", "name");
		// The list is replaced only when the reply has opinions. Otherwise the current entries,
		// such as the built-in ones, stay.
		if (!opinions.isEmpty()) {
			ideasList.clear();
		}
		for (String s : opinions) {
			if (s != null && !s.equals("")) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Line breaks are removed, so "同意\r\n" becomes "同意". Null and empty opinions are
				// skipped.
				map.put("content", s.replaceAll("[\r\n]", ""));
				ideasList.add(map);
			}
		}
	}

	private void showCommonIdeas() {
		View view = LayoutInflater.from(context).inflate(R.layout.common_ideas_dialog, null);
		// The three built-in opinions are added only when the list is empty, so server opinions
		// already loaded are kept.
		if (ideasList.isEmpty()) {
			for (String s : new String[] { "同意", "不同意", "已办理" }) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("content", s);
				ideasList.add(map);
			}
		}
		smp = new IdeasAdapter(context, ideasList, R.layout.common_ideas_item, new String[] { "content" },
				new int[] { R.id.tv_common_ideas_item, R.id.rb_common_ideas_item });
		((ListView) view.findViewById(R.id.lv_common_ideas)).setAdapter(smp);
		view.findViewById(R.id.rl_blwj_bottom_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no choice made, getText returns null and the typed opinion stays unchanged.
				if (smp.getText() != null) {
					mEdittext.setText(smp.getText());
				}
				dismissPop();
			}
		});
		view.findViewById(R.id.rl_blwj_bottom_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});
		createDialog(view);
	}

	/** Full-screen popup at the bottom of the window, as UseCarAction shows its dialogs. */
	private void createDialog(View view) {
		// Any popup already open is closed first, so the new one replaces it.
		dismissPop();
		DisplayMetrics dispMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		int height = dispMetrics.heightPixels;
		// Outside full-screen mode, the top inset (rect.top) is subtracted. For example, 1920 px
		// with a top of 72 gives a popup 1848 px high.
		if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			height -= rect.top;
		}
		blwjPop = new PopupWindow(view, dispMetrics.widthPixels, height, true);
		// A background drawable is set, which a PopupWindow needs so that outside touches and the
		// back key can dismiss it.
		blwjPop.setBackgroundDrawable(new BitmapDrawable());
		blwjPop.setOutsideTouchable(true);
		// The popup is anchored to the root view blckwj at the bottom with no offset.
		blwjPop.showAtLocation((View) findViewById(R.id.blckwj), Gravity.BOTTOM, 0, 0);
	}

	private void dismissPop() {
		if (blwjPop != null && blwjPop.isShowing()) {
			blwjPop.dismiss();
		}
	}

	/**
	 * Reads the getFlow JSON: routes, each with mustNextTN and task nodes; a node's users are
	 * direct users (department "") and org trees, flattened into one entry per department path.
	 */
	private void getJsonDatasToList() {
		// Resets the route choice and the shared pick lists, so picks from an earlier dialog do
		// not carry over.
		routeSubmit = null;
		firstList.clear();
		routeNames.clear();
		mustNextTNs.clear();
		MoaApplication.mlist.clear();
		MoaApplication.banlilist.clear();
		// A malformed reply stops parsing where it fails. The error is only logged, and the routes
		// read before it stay.
		try {
			JSONArray routes = new JSONObject(blwjGetFlow).getJSONArray("routes");
			for (int i = 0; i < routes.length(); i++) {
				JSONObject route = routes.getJSONObject(i);
				routeNames.add(route.getString("name"));
				mustNextTNs.add(route.getString("mustNextTN"));
				List<Map<String, Object>> taskNodeList = new ArrayList<Map<String, Object>>();
				JSONArray taskNodes = route.getJSONArray("taskNodes");
				for (int k = 0; k < taskNodes.length(); k++) {
					JSONObject taskNode = taskNodes.getJSONObject(k);
					Map<String, Object> taskNodeMap = new HashMap<String, Object>();
					taskNodeMap.put("nodeName", taskNode.getString("name"));
					// The five node options are copied as strings. getString throws when one is
					// missing, which ends parsing.
					for (String key : new String[] { "todoMode", "oneByOne", "type", "tmLmtCanEdit", "timeLimit" }) {
						taskNodeMap.put(key, taskNode.getString(key));
					}
					List<Map<String, Object>> nodesList = new ArrayList<Map<String, Object>>();
					// Top-level users start with the department "", which is the root of every
					// path built below.
					addDepAndUsers(taskNode.getJSONArray("users"), "", nodesList);
					taskNodeMap.put("depAndUerObj", nodesList);
					taskNodeList.add(taskNodeMap);
				}
				firstList.add(taskNodeList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Adds the department dep with its direct users, then its sub-departments as "dep/sub". */
	private void addDepAndUsers(JSONArray users, String dep, List<Map<String, Object>> nodesList)
			throws Exception {
		List<Map<String, Object>> usersList = new ArrayList<Map<String, Object>>();
		Map<String, Object> depMap = new HashMap<String, Object>();
		depMap.put("dep", dep);
		depMap.put("usersList", usersList);
		// The department is added before its sub-departments are visited, so a parent always
		// precedes its children in nodesList.
		nodesList.add(depMap);
		for (int j = 0; j < users.length(); j++) {
			JSONObject user = users.getJSONObject(j);
			if (user.getString("type").equalsIgnoreCase("user")) {
				String value = user.getString("value");
				Map<String, Object> userMap = new HashMap<String, Object>();
				userMap.put("userName", user.getString("name"));
				// Keeps the text after the last backslash, so "a\\b\\c" gives "c". A value without
				// a backslash is kept whole, because lastIndexOf returns -1.
				userMap.put("nextU", value.substring(value.lastIndexOf("\\") + 1));
				usersList.add(userMap);
			} else if (user.getString("type").equalsIgnoreCase("org")) {
				String org = user.getString("value");
				// Builds paths as "X" at the top level and "X/Y" below, where X is the parent org
				// and Y the child.
				addDepAndUsers(user.getJSONArray("childs"), dep.equals("") ? org : dep + "/" + org, nodesList);
			}
		}
		// Only the top-level entry is dropped when it has no direct users. Named departments stay
		// even when they are empty.
		if (dep.equals("") && usersList.isEmpty()) {
			nodesList.remove(depMap);
		}
	}

	/** 办理文件 dialog: route spinner, one tab per task node of the route, the node's handlers. */
	private void setBlwjDialog() {
		// Parsing runs first, because the spinner adapter and selectRoute read routeNames and
		// firstList.
		getJsonDatasToList();
		View blwjDialog = LayoutInflater.from(context).inflate(R.layout.blwj_dialog, null);
		((TextView) blwjDialog.findViewById(R.id.tv_top_center)).setText("办理文件");
		lvFirstLayer = (ListView) blwjDialog.findViewById(R.id.lv_blwj_first_layer);
		topLayout = (LinearLayout) blwjDialog.findViewById(R.id.ll_blwj_first_top_v);
		checkbox = (CheckBox) blwjDialog.findViewById(R.id.checkdx);
		Spinner spinner = (Spinner) blwjDialog.findViewById(R.id.tv_blwj_dialog_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				routeNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if (!routeNames.isEmpty()) {
			// Route 0 is selected before the listener is attached. With no routes, routeSubmit
			// stays null and submit() rejects the dialog.
			selectRoute(0);
		}
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner's own first selection of position 0 matches routeSubmit and is
				// ignored, so the picks are not cleared twice.
				if (!routeNames.get(position).equals(routeSubmit)) {
					// Switching routes drops the picks made for the old route.
					MoaApplication.mlist.clear();
					MoaApplication.banlilist.clear();
					selectRoute(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Closing without submitting also discards the picks, so a reopened dialog starts empty.
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoaApplication.mlist.clear();
				MoaApplication.banlilist.clear();
				dismissPop();
			}
		};
		blwjDialog.findViewById(R.id.top_left_img).setOnClickListener(close);
		blwjDialog.findViewById(R.id.rl_blwj_bottom_no).setOnClickListener(close);
		blwjDialog.findViewById(R.id.rl_blwj_bottom_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		createDialog(blwjDialog);
	}

	/** Shows the task nodes of route position as tabs; a tab shows its node's handlers. */
	private void selectRoute(int position) {
		routeSubmit = routeNames.get(position);
		// Tabs are rebuilt from the chosen route's nodes, replacing those of the previous route.
		dynamicNolist = firstList.get(position);
		topLayout.removeAllViews();
		for (int i = 0; i < dynamicNolist.size(); i++) {
			TextView te = new TextView(context);
			te.setText(dynamicNolist.get(i).get("nodeName").toString() + " ");
			te.setTextSize(17);
			te.setTextColor(Color.BLACK);
			te.setGravity(Gravity.CENTER);
			te.setSingleLine(true);
			te.setPadding(20, 0, 20, 0);
			// Final copy of the index for the click listener.
			final int node = i;
			te.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showNode(node);
				}
			});
			topLayout.addView(te, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// The first node is shown on every route change.
		showNode(0);
	}

	private void showNode(int node) {
		for (int i = 0; i < topLayout.getChildCount(); i++) {
			// Only the chosen node's tab uses the anniu_03 background.
			topLayout.getChildAt(i).setBackgroundResource(i == node ? R.drawable.anniu_03 : R.drawable.anniu_04);
		}
		// The static curPostion is set before the adapter is built, and every tab click builds a
		// new adapter over the same node list.
		BlwjDialogFirstAdapter.curPostion = node;
		lvFirstLayer.setAdapter(new BlwjDialogFirstAdapter(context, dynamicNolist, R.layout.blwj_tasknode,
				new String[] { "nodeName", "depAndUerObj" },
				new int[] { R.id.tv_tasknode_name, R.id.lv_dep_and_user }, routeSubmit));
	}

	/**
	 * Builds the next nodes ("node~timeLimit", ";"-separated) and their handlers ("*" within a
	 * node, ";" between nodes) from the picks in MoaApplication.mlist, checks them against the
	 * route, then submits.
	 */
	private void submit() {
		if (routeSubmit == null) {
			Toast.makeText(self, "您选择的 路径不可用，不能继续处理", Toast.LENGTH_SHORT).show();
			return;
		}
		// LinkedHashMap keeps the nodes in the order they were first picked. Picks for other
		// routes and repeated users are skipped. For example, (R,A,u1), (R,B,u2), (R,A,u3),
		// (R,A,u1) give A:[u1,u3] and B:[u2].
		Map<String, List<String>> picks = new LinkedHashMap<String, List<String>>();
		for (Map<String, String> map : MoaApplication.mlist) {
			if (routeSubmit.equals(map.get("route"))) {
				if (!picks.containsKey(map.get("node"))) {
					picks.put(map.get("node"), new ArrayList<String>());
				}
				if (!picks.get(map.get("node")).contains(map.get("user"))) {
					picks.get(map.get("node")).add(map.get("user"));
				}
			}
		}
		StringBuilder nextP = new StringBuilder();
		StringBuilder nextU = new StringBuilder();
		for (Map.Entry<String, List<String>> e : picks.entrySet()) {
			// The text "null" is used when no node of the route carries this name. There is no
			// break, so the last matching node wins.
			String timeLimit = "null";
			for (Map<String, Object> node : dynamicNolist) {
				if (e.getKey().equals(node.get("nodeName"))) {
					timeLimit = node.get("timeLimit").toString();
				}
			}
			// A time limit edited in the dialog (BlwjDialogFirstAdapter) wins; the latest entry is first.
			for (Map<String, Object> banli : MoaApplication.banlilist) {
				if (e.getKey().equals(banli.get("node"))) {
					timeLimit = banli.get("timeLimit").toString();
					break;
				}
			}
			// The example above gives nextP "A~tA;B~tB" and nextU "u1*u3;u2", where tA and tB are
			// the nodes' time limits.
			nextP.append(nextP.length() > 0 ? ";" : "").append(e.getKey()).append("~").append(timeLimit);
			nextU.append(nextU.length() > 0 ? ";" : "");
			for (int i = 0; i < e.getValue().size(); i++) {
				nextU.append(i > 0 ? "*" : "").append(e.getValue().get(i));
			}
		}
		// mustNextTN "$", "[]" or "" needs at least one handler when the route has nodes; a list
		// such as "[A, B]" needs a handler for each node named.
		String mustNextTN = mustNextTNs.get(routeNames.indexOf(routeSubmit));
		if (mustNextTN.equals("$") || mustNextTN.equals("[]") || mustNextTN.equals("")) {
			if (picks.isEmpty() && !dynamicNolist.isEmpty()) {
				Toast.makeText(context, "请至少选择一个环节处理人", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			String missing = null;
			// The outer brackets are stripped and the rest is split on ", ", so "[A, B]" with only
			// A picked reports "请选择(B)环节处理人". Several missing nodes are joined with 、.
			for (String node : mustNextTN.replaceAll("^\\[|\\]$", "").split(", ")) {
				if (!picks.containsKey(node)) {
					missing = missing == null ? node : missing + "、" + node;
				}
			}
			if (missing != null) {
				Toast.makeText(context, "请选择(" + missing + ")环节处理人", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		submitFinal(nextP.toString(), nextU.toString());
	}

	private void submitFinal(final String nextP, final String nextU) {
		// The opinion, checkbox and route are read before the dialog closes, because the worker
		// thread uses them later.
		final String idea = mEdittext.getText().toString();
		final String dx = checkbox.isChecked() ? "1" : "0";
		final String route = routeSubmit;
		dismissPop();
		// The picks are cleared before the request is sent, so after a failure they have to be
		// made again.
		MoaApplication.mlist.clear();
		MoaApplication.banlilist.clear();
		mApplication.showChuliDialog(context, self);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String returnStatus = null;
				try {
					// The two empty strings are sent in the parameter positions between idea and
					// nextP.
					returnStatus = service.submitWork(dbName, docId, fullName, idea, "", "", nextP,
							nextU, route, context, dx);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = SUBMIT_ACTION;
				msg.obj = returnStatus;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Opens attachment position (the AttachAdapterOld download button). PDF and Office files are
	 * converted page by page by the server in PDFViewerActivity; other files are fetched once with
	 * getAttachment into ecmoa/attachment/updateTime/ and opened with a viewer app. The adapter
	 * passes "" as s, which is not used.
	 */
	public void DownloadLogic(int position, String s) {
		Map<String, Object> map = attachList.get(position);
		// String.valueOf gives "null" when a key is missing from the attachment map.
		downAttachName = String.valueOf(map.get("name"));
		final String attachId = String.valueOf(map.get("id"));
		// Spaces and colons become dashes, so "a b:c" gives "a-b-c". The result is used as a
		// folder name.
		final String updateTime = (map.get("updateTime") != null ? map.get("updateTime").toString()
				: "2012-08-28-09-08-35").replaceAll(" ", "-").replaceAll(":", "-");
		// The extension is the text after the last dot. A name without a dot is taken whole.
		String fileType = downAttachName.substring(downAttachName.lastIndexOf(".") + 1);
		// The extension is lower-cased before the lookup. An unknown extension gives a null MIME
		// type.
		mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType.toLowerCase());
		// 下载管理 lists what is opened here: one downloadmanage row per file name, as UseCarAction records it.
		try {
			Cursor cursor = DataBaseManager.getInstance(context).queryData2Cursor("select * from downloadmanage where appcode=? and user=? and filename=?",
					new String[] { ContentHttpParams.qydm, LoginActivity.userNameInfo, downAttachName });
			int count = cursor.getCount();
			cursor.close();
			// A row is inserted only for a file name not yet recorded for this company and user,
			// so repeated opens add no duplicate.
			if (count == 0) {
				ContentValues values = new ContentValues();
				values.put("appcode", ContentHttpParams.qydm);
				values.put("user", LoginActivity.userNameInfo);
				values.put("filepath1", "ecmoa");
				values.put("filepath2", "attachment" + File.separator + updateTime);
				values.put("filename", downAttachName);
				values.put("updatetime", updateTime);
				values.put("filesize", String.valueOf(map.get("size")));
				DataBaseManager.getInstance(context).insertData("downloadmanage", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The extension is compared case-insensitively, so "PDF" also goes to the converter
		// viewer.
		for (String office : new String[] { "pdf", "docx", "doc", "ppt", "pptx", "xls", "xlsx" }) {
			if (office.equalsIgnoreCase(fileType)) {
				toSelfOpenAttach(self, dbName, docId, downAttachName, fileType, updateTime, attachId);
				return;
			}
		}
		downAttachPath = Environment.getExternalStorageDirectory() + File.separator + "ecmoa"
				+ File.separator + "attachment" + File.separator + updateTime + File.separator + downAttachName;
		// A file already downloaded to this path opens without any network request.
		if (new File(downAttachPath).exists()) {
			openAttachment();
			return;
		}
		mApplication.showDialog(context, self);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String attContent = null;
				try {
					attContent = service.getAttachment(dbName, docId, downAttachName, attachId, updateTime,
							context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// getAttachment answers "" once the file is written, null when it failed.
				Message msg = new Message();
				msg.what = "".equals(attContent) ? OPEN_ATTACHMENT : Server_Err;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void openAttachment() {
		Intent intent = UlitHelp.opentAttatchmentFile(downAttachPath, mimeType);
		// The intent is only started when some activity can handle it. Otherwise a toast reports
		// the failure.
		if (UlitHelp.isIntentAvailable(context, intent)) {
			startActivity(intent);
		} else {
			Toast.makeText(self, "附件打开失败。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The DocToPDFConverter address of the attachment, opened in PDFViewerActivity; the bulletin
	 * detail screen opens its attachments the same way.
	 */
	static void toSelfOpenAttach(Activity a, String dbName, String docId, String attachName,
			String fileType, String updateTime, String attachId) {
		SharedPreferences prfs = a.getSharedPreferences("UserInfo", 0);
		// The query names the database, document and attachment for the converter.
		String midStr = "AppDB=" + dbName + "&DocUNID=" + docId + "&AttachName=" + attachName;
		try {
			// Encoded twice, so "=" becomes "%3D" and then "%253D".
			midStr = URLEncoder.encode(URLEncoder.encode(midStr, "UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The file type is also stored in the static ContentHttpParams.fileType.
		ContentHttpParams.fileType = fileType;
		Intent intent = new Intent(a, PDFViewerActivity.class);
		intent.putExtra("attachid", attachId);
		intent.putExtra("docid", docId);
		// The address ends with an empty page parameter.
		intent.putExtra("path", prfs.getString("host", "") + "/servlet/DocToPDFConverter?downUrl=" + midStr
				+ "&fileType=" + fileType + "&sysId=" + prfs.getString("appPath", "") + "&page=");
		// The attachment name is passed without its extension.
		intent.putExtra("attachname", attachName.substring(0, attachName.lastIndexOf(".")));
		intent.putExtra("downAttachId", attachId);
		intent.putExtra("updateTime", updateTime);
		a.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item is added, so the menu can be opened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The custom menu is created once and reused.
		if (mCustomMenu == null) {
			mCustomMenu = new CustomedMenu(this, this, "blckwj");
		}
		mCustomMenu.getPopmenu().showAtLocation((View) findViewById(R.id.blckwj), Gravity.BOTTOM, 0, 0);
		// Returning false keeps the system menu closed, so only the custom popup appears.
		return false;
	}
}
