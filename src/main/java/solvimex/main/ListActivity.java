/*
 * Shows one of several server-backed or local lists, chosen by the "viewName" intent extra held in
 * activityType, and opens the matching detail or edit screen when a row is tapped. Loading runs in
 * run() on a background thread started from onCreate or getdata(). It fetches XML through
 * OaService, or local mails through LSHander, and posts the result to handler. Handler case 0 then
 * parses it on the UI thread into row maps, fills dblist or contactDeplist, binds the XListView
 * adapter and sets the footer text. Paging lives in start and end, and the one-shot flags
 * isRefresh and isLoadingMore must be set before getdata() so that run() and the handler agree on
 * whether new rows replace or extend the list. Pull-to-refresh, load-more, the refresh icons and
 * the user-log search all go through getdata().
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DomParser;
import solvimex.Ulit.EcExceptionManager;
import solvimex.Ulit.SolvimexDatetimePickerDialog;
import solvimex.Ulit.ParseXml;
import solvimex.adapter.ContactsAdapter;
import solvimex.adapter.ListAdapter;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.OaService;
import solvimex.sql.LSHander;
import solvimex.sql.MailTableElement;
import solvimex.view.EcDialog;
import solvimex.view.XListView;
import solvimex.view.XListView.IXListViewListener;
import solvimex.view.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The activity is its own click, item-click, focus-change and XListView listener, and the Runnable
 * for each loader thread started here. The fields below are therefore read and written both on the
 * UI thread and on loader threads, with no synchronization.
 */
public class ListActivity extends Activity implements OnClickListener,
		OnItemClickListener, Runnable, OnFocusChangeListener,
		IXListViewListener {
	/**
	 * False makes run() first post message 1, which shows the application's progress dialog.
	 * onRefresh, onLoadMore and shuaxin set it true, so pulls and the mail refresh icons skip that
	 * dialog; onRightRefresh sets it back to false.
	 */
	private boolean inListRefresh;
	private CustomedMenu mCustomMenu;
	private OaService service;
	private String xmlStr;
	private String xmlAtrStr;
	/**
	 * Total row count as text. It comes from the server's "total" property on a first page, from
	 * the number of menu rows for newstores, or from the "totalNum" extra when opened from a
	 * detail screen. Integer.parseInt reads it in the footer and load-more checks, so it must hold
	 * digits whenever it is set.
	 */
	private String toalNum = null;
	private String hasShownNum = null;
	private String keyword = "";

	private XListView mListView;
	private OaMainActivity oamainActivity;
	private ImageView returnImg;
	private TextView tvTopCenter;
	private ListAdapter dbAdapter;
	private ContactsAdapter contactAdapter;
	/**
	 * Paging window sent with each request: start is the 1-based page number and end the upper
	 * bound. getdata() resets them to 1 and 10 and advances them on load-more.
	 */
	int start = 1;
	int end = 10;
	/**
	 * One-shot requests read by getdata(): isRefresh restarts from page one, isLoadingMore fetches
	 * the next page. Each is cleared before the loader thread starts.
	 */
	private boolean isRefresh = false;
	private boolean isLoadingMore = false;
	/**
	 * True makes handler case 0 replace dblist and build a fresh adapter. False makes it append
	 * the new rows to the lists already shown.
	 */
	private boolean isLoadFirstPage = true;
	private ParseXml parser;
	private String[] deptListView = null;
	private int mSelectedItem = 0;
	private String deptName;
	private String activityType;
	private String stauts, fullName, _start2;
	private AlertDialog mDialog_dept = null;
	private String n = "10";
	/**
	 * When false, the next run() skips the network and replays the rows stored under "maplist" in
	 * the intent's "bundle" extra, then sets it back to true. onCreate reads it from the
	 * "indexlist" extra, which defaults to true.
	 */
	public static boolean indexToList;
	private MoaApplication mApplication;
	private EcActivityManager activityManager;
	private ListActivity self;
	private Context context;
	private EcDialog dialog;
	protected static final int TIME_OUT = 2;
	private RelativeLayout btnSearch;

	RelativeLayout rlNofile;
	private ImageView refreshImg;

	private SharedPreferences preference;
	private RelativeLayout contact_keybord;
	private LinearLayout contactRight;
	RelativeLayout searchBar;

	private EditText etSearch;
	private EditText etUserlogBeginTime;
	private EditText etUserlogEndTime;
	private ImageView newAuthorize;
	private ImageView newUserLog;

	private Button[] keybord_buttons;

	private ImageView top_right_img;
	private ImageView top_left_img;

	private TextView tv_top_center;
	private ImageView new_top_right_img;
	private ImageView newWriteMail;
	private ProgressDialog shuaxinProDialog;

	private TimePickerDialog timeDialog = null;
	private DatePickerDialog dateDialog = null;
	private String tmpDate = null;
	/**
	 * Empty until the user-log search button is pressed. After that, handler case 0 refills the
	 * search fields with the values that were sent instead of the default seven-day window.
	 */
	private String onclickStatus = "";
	private String showbeginTime;
	private String showEndTime;
	public static boolean isSubmit = false;
	/**
	 * Set false when a load is requested, and back to true by onLoad() once the handler has shown
	 * the result. onCreate also sets it true.
	 */
	public static boolean isRefreshed = false;
	public SolvimexDatetimePickerDialog datatimeDialog;// Calendar的wheel类
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private EditText et;
	LSHander lsHander;
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there even
	 * though run() posts from loader threads. Message 0 carries the loaded reply under "xmlstr", 1
	 * shows the progress dialog, and TIME_OUT reports a failed load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Result of run(): parses the reply for activityType into tmpDblist (and
			// tmpContactDeplist for contact), then replaces or extends the shown lists. It then
			// updates the counts, the view visibility, the footer text and the dialogs.
			case 0:
				// A new ParseXml is made for each result; both the fallback branch and the total
				// lookup below use it.
				parser = new ParseXml(context);
				Bundle bundle = msg.getData();
				xmlStr = bundle.getString("xmlstr");
				// Local mail types pass this check even with a null reply, because their rows come
				// from maillist, which run() filled from the database.
				if (xmlStr != null || "caogao".equalsIgnoreCase(activityType)
						|| "fajian".equalsIgnoreCase(activityType)) {
					DomParser domParser = new DomParser(context);
					// 检查返回信息里时候有异常信息
					EcExceptionManager.zjExcption(context, xmlStr);
					// The marker sent by run() when indexToList was false. Rows come back from the
					// MapListParcelable under "maplist" instead of from XML; if it is absent,
					// tmpDblist keeps its earlier contents.
					if ("returnTolist".equals(xmlStr)) {
						Intent intent = getIntent();
						Bundle bundl = intent.getBundleExtra("bundle");
						MapListParcelable mlp = bundl
								.getParcelable("maplist");
						if (mlp != null) {
							tmpDblist = mlp.getList();
						}
					} else {
						if (activityType.compareTo("authorize") == 0) {
							tmpDblist = new ArrayList<Map<String, Object>>();
							// Each element child of the first "childDoc" node becomes one row map.
							// Text and whitespace nodes fail the ELEMENT_NODE check, and elements
							// without children add no row.
							List<NodeList> childDocLists = domParser
									.getNodeList(xmlStr, "property", "childDoc");
							if (childDocLists != null
									&& childDocLists.size() > 0) {
								NodeList objNodelist = childDocLists
										.get(0)
										.item(0)
										.getChildNodes();
								Map<String, Object> childDocMap;
								for (int i = 0; i < objNodelist.getLength(); i++) {
									childDocMap = new HashMap<String, Object>();
									Node objNode = objNodelist.item(i);
									if (objNode.getNodeType() == Node.ELEMENT_NODE) {
										NodeList objChildNodes = objNode
												.getChildNodes();
										if (objChildNodes != null
												&& objChildNodes.getLength() > 0) {
											Node tmpNode1 = domParser
													.getSpecNode(objChildNodes,
															"docid");
											String docid = domParser
													.getNodeValue(tmpNode1);
											childDocMap.put("docid", docid);
											Node tmpNode2 = domParser
													.getSpecNode(objChildNodes,
															"OutUser");
											String OutUser = domParser
													.getNodeValue(tmpNode2);
											childDocMap.put("OutUser", OutUser);

											Node tmpNode3 = domParser
													.getSpecNode(objChildNodes,
															"Deputy");
											String Deputy = domParser
													.getNodeValue(tmpNode3);
											childDocMap.put("Deputy", Deputy);

											Node tmpNode4 = domParser
													.getSpecNode(objChildNodes,
															"StartDate");
											String StartDate = domParser
													.getNodeValue(tmpNode4);
											childDocMap
													.put("StartDate", StartDate);

											Node tmpNode5 = domParser
													.getSpecNode(objChildNodes,
															"EndDate");
											String EndDate = domParser
													.getNodeValue(tmpNode5);
											childDocMap.put("EndDate", EndDate);
											Node tmpNode6 = domParser
													.getSpecNode(objChildNodes,
															"Memo");
											String Memo = domParser
													.getNodeValue(tmpNode6);
											childDocMap.put("Memo", Memo);
											Node tmpNode7 = domParser
													.getSpecNode(objChildNodes,
															"DocStatus");
											String DocStatus = domParser
													.getNodeValue(tmpNode7);
											childDocMap.put("DocStatus",
													DocStatus);
											// Every authorize row gets the same icon, decoded
											// again for each row.
											Bitmap bitmap = BitmapFactory
													.decodeResource(
															context.getResources(),
															R.drawable.waichu);
											childDocMap.put("leftimg", bitmap);
											tmpDblist.add(childDocMap);
										}
									}
								}
							}
						} else if (activityType.compareTo("userlog") == 0) {
							// On the first load, the search fields show the default window (seven
							// days ago to today) and the signed-in user's name, matching what
							// run() requested. After a search, they show the dates and keyword
							// that were sent.
							if (onclickStatus.equals("")) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								etUserlogEndTime.setText(sdf
										.format(new Date()));
								etUserlogBeginTime.setText(getStatetime());
								etSearch.setText(ContentHttpParams.userName);
							} else {
								etUserlogEndTime.setText(showEndTime);
								etUserlogBeginTime.setText(showbeginTime);
								etSearch.setText(keyword);
							}

							List<NodeList> childDocLists = domParser
									.getNodeList(xmlStr, "property", "childDoc");
							if (childDocLists != null
									&& childDocLists.size() > 0) {
								NodeList objNodelist = childDocLists
										.get(0)
										.item(0)
										.getChildNodes();
								Map<String, Object> childDocMap;
								for (int i = 0; i < objNodelist.getLength(); i++) {
									childDocMap = new HashMap<String, Object>();
									Node objNode = objNodelist.item(i);
									if (objNode.getNodeType() == Node.ELEMENT_NODE) {
										NodeList objChildNodes = objNode
												.getChildNodes();
										if (objChildNodes != null
												&& objChildNodes.getLength() > 0) {
											Node tmpNode_id = domParser
													.getSpecNode(objChildNodes,
															"id");
											String id = domParser
													.getNodeValue(tmpNode_id);
											// The log's id is stored under "docid", so onItemClick
											// and the STATUS preference use the same key as the
											// other lists.
											childDocMap.put("docid", id);
											Node tmpNode_flCreator = domParser
													.getSpecNode(objChildNodes,
															"flCreator");
											String flCreator = domParser
													.getNodeValue(tmpNode_flCreator);
											childDocMap.put("flCreator",
													flCreator);
											Node tmpNode_flDepartment = domParser
													.getSpecNode(objChildNodes,
															"flDepartment");
											String flDepartment = domParser
													.getNodeValue(tmpNode_flDepartment);
											childDocMap.put("flDepartment",
													flDepartment);
											Node tmpNode_logContent = domParser
													.getSpecNode(objChildNodes,
															"logContent");
											String logContent = domParser
													.getNodeValue(tmpNode_logContent);
											childDocMap.put("logContent",
													logContent);
											Node tmpNode_flDate = domParser
													.getSpecNode(objChildNodes,
															"flDate");
											String flDate = domParser
													.getNodeValue(tmpNode_flDate);
											childDocMap.put("flDate", flDate);
											Node tmpNode_flPhone = domParser
													.getSpecNode(objChildNodes,
															"flPhone");
											String flPhone = domParser
													.getNodeValue(tmpNode_flPhone);
											childDocMap.put("flPhone", flPhone);
											Node tmpNode_demo1 = domParser
													.getSpecNode(objChildNodes,
															"demo1");
											String demo1 = domParser
													.getNodeValue(tmpNode_demo1);
											childDocMap.put("demo1", demo1);
											Node tmpNode_isCanEdit = domParser
													.getSpecNode(objChildNodes,
															"isCanEdit");
											String isCanEdit = domParser
													.getNodeValue(tmpNode_isCanEdit);
											childDocMap.put("isCanEdit",
													isCanEdit);
											Bitmap bitmap = BitmapFactory
													.decodeResource(
															context.getResources(),
															R.drawable.icon_log);
											childDocMap.put("leftimg", bitmap);
											tmpDblist.add(childDocMap);
										}
									}
								}
							}
						} else if (activityType.compareTo("newstores") == 0) {
							// No XML is parsed here. The rows are menu entries built from the
							// modules named in ContentHttpParams.module, and toalNum becomes their
							// count. Example: a module string containing "userLog" and "ordering"
							// gives two rows and toalNum "2".
							tmpDblist = new ArrayList<Map<String, Object>>();
							int a = 0;

							Map<String, Object> childDocMap;
							if (ContentHttpParams.module.indexOf("userLog") != -1) {
								childDocMap = new HashMap<String, Object>();
								childDocMap.put("docid", "userlog");
								childDocMap.put("logContent", "个人日志");
								childDocMap.put("flCreator", " ");
								a++;
								toalNum = a + "";
								childDocMap.put("flDate", "");
								Bitmap bitmap = BitmapFactory
										.decodeResource(context.getResources(),
												R.drawable.icon_log);
								childDocMap.put("leftimg", bitmap);
								tmpDblist.add(childDocMap);
							}
							if (ContentHttpParams.module.indexOf("ycApply") != -1) {
								childDocMap = new HashMap<String, Object>();
								childDocMap.put("docid", "useCar");
								childDocMap.put("logContent", "用车申请");
								childDocMap.put("flCreator", " ");
								a++;
								toalNum = a + "";
								childDocMap.put("flDate", "");
								Bitmap bitmap_usecar = BitmapFactory
										.decodeResource(context.getResources(),
												R.drawable.usecar);
								childDocMap.put("leftimg", bitmap_usecar);
				
								tmpDblist.add(childDocMap);
							}
							if (ContentHttpParams.module.indexOf("ordering") != -1) {
								childDocMap = new HashMap<String, Object>();
								childDocMap.put("docid", "Ordering");
								childDocMap.put("logContent", "订餐管理");
								childDocMap.put("flCreator", " ");
								a++;
								toalNum = a + "";
								childDocMap.put("flDate", "");
								Bitmap bitmap_usecar = BitmapFactory
										.decodeResource(context.getResources(),
												R.drawable.icon_dc);
								childDocMap.put("leftimg", bitmap_usecar);
				
								tmpDblist.add(childDocMap);
							}
							tmpDblist.size();
						} else if (activityType.compareTo("inbox") == 0) {
							// Inbox rows also copy mailid into "docid", so the read-status
							// bookkeeping at the end of onItemClick has a key.
							List<NodeList> childDocLists = domParser
									.getNodeList(xmlStr, "property", "childDoc");
							if (childDocLists != null
									&& childDocLists.size() > 0) {
								NodeList objNodelist = childDocLists
										.get(0)
										.item(0)
										.getChildNodes();
								Map<String, Object> childDocMap;
								for (int i = 0; i < objNodelist.getLength(); i++) {
									childDocMap = new HashMap<String, Object>();
									Node objNode = objNodelist.item(i);
									if (objNode.getNodeType() == Node.ELEMENT_NODE) {
										NodeList objChildNodes = objNode
												.getChildNodes();
										if (objChildNodes != null
												&& objChildNodes.getLength() > 0) {
											Node tmpNode1 = domParser
													.getSpecNode(objChildNodes,
															"title");
											String title = domParser
													.getNodeValue(tmpNode1);
											childDocMap.put("title", title);
											Node tmpNode2 = domParser
													.getSpecNode(objChildNodes,
															"senduser");
											String senduser = domParser
													.getNodeValue(tmpNode2);
											childDocMap.put("sender", senduser);

											Node tmpNode3 = domParser
													.getSpecNode(objChildNodes,
															"senddate");
											String senddate = domParser
													.getNodeValue(tmpNode3);
											childDocMap.put("sendtime", senddate);

											Node tmpNode4 = domParser
													.getSpecNode(objChildNodes,
															"mailsize");
											String mailsize = domParser
													.getNodeValue(tmpNode4);
											childDocMap.put("mailsize", mailsize);

											tmpNode4 = domParser.getSpecNode(
													objChildNodes, "isnew");
											String isnew = domParser
													.getNodeValue(tmpNode4);
											childDocMap.put("isnew", isnew);

											Node tmpNode5 = domParser
													.getSpecNode(objChildNodes,
															"mailid");
											String mailid = domParser
													.getNodeValue(tmpNode5);
											childDocMap.put("mailid", mailid);
											childDocMap.put("docid", mailid);

											Bitmap bitmap = BitmapFactory
													.decodeResource(
															context.getResources(),
															R.drawable.anan_34);
											childDocMap.put("leftimg", bitmap);
											tmpDblist.add(childDocMap);
										}
									}
								}
							}
						} else if ("caogao".equalsIgnoreCase(activityType)
								|| "fajian".equalsIgnoreCase(activityType)) {
							// When start is past mailNum, no rows are added, so load-more beyond
							// the last local mail adds nothing. Example: with 15 mails, page 2
							// adds maillist indices 10 to 14.
							if (maillist != null && start <= mailNum) {
								// Only the mails of page start are new rows.
								for (int i = (start - 1) * 10; i < maillist.size(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									Bitmap bitmap = BitmapFactory
											.decodeResource(
													context.getResources(),
													R.drawable.listitem_img);

									map.put("leftimg", bitmap);
									map.put("title", maillist.get(i)
											.getZhuti());
									map.put("sender", maillist.get(i)
											.getFasongren());
									map.put("sendtime", maillist.get(i)
											.getChuangjianshijian());

									// Local mails have no server document, so docid and dbname are
									// blank; onItemClick finds the mail through maillist instead.
									map.put("docid", "");
									map.put("dbname", "");
									tmpDblist.add(map);
								}
							}
						} else if (activityType.compareTo("contact") == 0) {
							// Contact rows are read for every element child, and each is tagged
							// type "people". ContactsAdapter and onItemClick use that tag to tell
							// a person from a department header.
							List<NodeList> childDocLists = domParser
									.getNodeList(xmlStr, "property", "childDoc");
							if (childDocLists != null
									&& childDocLists.size() > 0) {
								NodeList objNodelist = childDocLists
										.get(0)
										.item(0)
										.getChildNodes();
								Map<String, Object> childDocMap;
								for (int i = 0; i < objNodelist.getLength(); i++) {
									childDocMap = new HashMap<String, Object>();

									Node objNode = objNodelist.item(i);
									if (objNode.getNodeType() == Node.ELEMENT_NODE) {
										NodeList objChildNodes = objNode
												.getChildNodes();

										// 获取部门名称.
										Node tmpNode1 = domParser.getSpecNode(
												objChildNodes, "department");
										String department = domParser
												.getNodeValue(tmpNode1);
										childDocMap.put("department", department);
										// 获取人名.

										Node tmpNode2 = domParser.getSpecNode(
												objChildNodes, "people");
										String people = domParser
												.getNodeValue(tmpNode2);
										childDocMap.put("people", people);

										// 获取手机号码.
										Node tmpNode3 = domParser.getSpecNode(
												objChildNodes, "mobilephone");
										String mobilephone = domParser
												.getNodeValue(tmpNode3);
										childDocMap.put("mobilephone",
												mobilephone);

										// 获取邮件.
										Node tmpNode4 = domParser.getSpecNode(
												objChildNodes, "email");
										String email = domParser
												.getNodeValue(tmpNode4);
										childDocMap.put("email", email);

										Node tmpNode5 = domParser.getSpecNode(
												objChildNodes, "phone");
										String phone = domParser
												.getNodeValue(tmpNode5);
										childDocMap.put("phone",
												phone);
										Bitmap bitmap = BitmapFactory
												.decodeResource(
														context.getResources(),
														R.drawable.listitem_img);
										childDocMap.put("leftimg", bitmap);
										childDocMap.put("type", "people");
										tmpDblist.add(childDocMap);
									}
								}

							}
							String tmpDept = "";
							if (tmpDblist != null && tmpDblist.size() > 0) {
								tmpDept = "";
							}
							if (!tmpContactDeplist.isEmpty()) {
								tmpContactDeplist.clear();
							}
							// Regroups the flat contact rows into tmpContactDeplist. A header map
							// of type "dept" is inserted whenever a row's department differs from
							// the previous row's. Example: departments A, A, B give header A, row,
							// row, header B, row. Because tmpDept starts empty, a first row with
							// an empty department gets no header.
							for (int i = 0; i < tmpDblist.size(); i++) {
								String dept = "";
								Map<String, Object> map = new HashMap<String, Object>();
								Map<String, Object> staffmap = new HashMap<String, Object>();
								map = (Map<String, Object>) tmpDblist.get(i);
								dept = map.get("department").toString();
								if (dept.compareTo(tmpDept) != 0) {
									staffmap.put("leftimg", null);
									String people = dept;
									String emial = "";
									String mphone = "apple";
									staffmap.put("people", people);
									staffmap.put("mphone", mphone);
									staffmap.put("email", emial);
									staffmap.put("type", "dept");
									tmpContactDeplist.add(staffmap);
									tmpContactDeplist.add(map);
									tmpDept = dept;
								} else {
									tmpContactDeplist.add(map);
									tmpDept = dept;
								}
							}
						} else {
							parser.readXML(xmlStr);
							tmpDblist = parser.getList();
						}

						// Load-more: the new rows extend the existing lists instead of replacing
						// them, and the code below builds no new adapter for them.
						if (!isLoadFirstPage) {
							if (activityType.compareTo("contact") == 0
									&& tmpContactDeplist != null
									&& tmpContactDeplist.size() > 0) {
								Map<String, Object> map = new HashMap<String, Object>();
								map = contactDeplist.get(contactDeplist.size() - 1);
								String dept = map.get("department").toString();
								Map<String, Object> _map = new HashMap<String, Object>();
								_map = tmpContactDeplist.get(0);

								String type = _map.get("type").toString();
								String firstDept = "";
								if (type.equalsIgnoreCase("dept")) {
									firstDept = _map.get("people").toString();
								} else {
									firstDept = _map.get("department")
											.toString();
								}
								boolean isDeptEquare = true;
								// If the new page continues the department that ended the shown
								// list, the header at index 0 is skipped so that department is not
								// listed twice. Otherwise every new entry, header included, is
								// appended.
								if (dept.equalsIgnoreCase(firstDept)) {
									isDeptEquare = true;
								} else {
									isDeptEquare = false;
								}
								Map<String, Object> tmpMap;
								for (int i = 0; i < tmpContactDeplist.size(); i++) {
									tmpMap = new HashMap<String, Object>();
									tmpMap = tmpContactDeplist.get(i);
									if (isDeptEquare == true) {
										if (i > 0) {
											contactDeplist.add(tmpMap);
										}
									} else {
										contactDeplist.add(tmpMap);
									}
								}
							}
							// dblist is extended in place for every type. For contact it supplies
							// the counts used by the footer, while contactDeplist supplies what is
							// drawn.
							for (Map<String, Object> map : tmpDblist) {
								dblist.add(map);
							}
						}
					}

					// 返回的总数据
					List<String> numbers = new ArrayList<String>();
					// Local mail replies carry no total, so numbers stays empty for them and
					// toalNum keeps its earlier value.
					if ("caogao".equalsIgnoreCase(activityType)
							|| "fajian".equalsIgnoreCase(activityType)) {
					} else {
						numbers = parser.getChildValueWithSameAttr(xmlStr,
								"property", "total", "name");
					}
					// Only a first page sets the total; later pages keep the value read from page
					// one.
					if (isLoadFirstPage) {
						if (numbers != null && numbers.size() > 0) {
							toalNum = numbers.get(0);
						}
					}

					// When the screen is opened with isFromDetail and the reply holds no total,
					// the count passed in "totalNum" is used instead.
					boolean ifd = getIntent().getBooleanExtra("isFromDetail",
							false);
					if ((numbers == null || numbers.size() == 0) && ifd) {
						toalNum = getIntent().getStringExtra("totalNum");
					}

				}
				// First page, including every refresh: the freshly parsed list becomes dblist and
				// a new adapter is bound, which drops any rows kept from earlier pages.
				if (tmpDblist != null && isLoadFirstPage) {
					dblist = tmpDblist;

					// A first page shorter than ten rows has nothing more to load, so the footer
					// prompt is blanked.
					if (start == 1 && end == 10 && dblist.size() < 10) {
						XListViewFooter.more_txt_msg = "";
					}
					// Each branch chooses which row keys feed the list-item views. Only contact
					// uses ContactsAdapter, which works over the grouped list with its headers.
					if (activityType.compareTo("authorize") == 0) {
						dbAdapter = new ListAdapter(
								context,
								dblist,
								R.layout.listitem,
								new String[] { "leftimg", "Deputy",
										"StartDate", "EndDate", "DocStatus" },
								new int[] { R.id.iv_listitem_left,
										R.id.tv_listitem_top,
										R.id.tv_listitem_bottom,
										R.id.tv_listitem_datetime,
										R.id.tv_listitem_docstatus },
								activityType, "", self);
					} else if (activityType.compareTo("userlog") == 0) {
						dbAdapter = new ListAdapter(context, dblist,
								R.layout.listitem, new String[] { "leftimg",
										"logContent", "flCreator", "flDate",
										"docid" }, new int[] {
										R.id.iv_listitem_left,
										R.id.tv_listitem_top,
										R.id.tv_listitem_bottom,
										R.id.tv_listitem_datetime,
										R.id.tv_listitem_docstatus },
								activityType, "", self);
					} else if (activityType.compareTo("newstores") == 0) {
						dbAdapter = new ListAdapter(context, dblist,
								R.layout.listitem, new String[] { "leftimg",
										"logContent", "flCreator", "flDate",
										"docid" }, new int[] {
										R.id.iv_listitem_left,
										R.id.tv_listitem_top,
										R.id.tv_listitem_bottom,
										R.id.tv_listitem_datetime,
										R.id.tv_listitem_docstatus },
								activityType, "", self);
					} else if (activityType.compareTo("inbox") == 0) {
						dbAdapter = new ListAdapter(context, dblist,
								R.layout.listitem, new String[] { "leftimg",
										"title", "sender", "sendtime" },
								new int[] { R.id.iv_listitem_left,
										R.id.tv_listitem_top,
										R.id.tv_listitem_bottom,
										R.id.tv_listitem_datetime, R.id.tv_listitem_docstatus }, activityType, "", self);
					} else if (activityType.compareTo("contact") == 0) {
						// contactDeplist takes the grouped list, headers included, as the data the
						// contact adapter shows.
						contactDeplist = tmpContactDeplist;
						contactAdapter = new ContactsAdapter(context,
								contactDeplist, self);
					} else if (activityType.compareTo("bulletin") == 0) {
						dbAdapter = new ListAdapter(context, dblist,
								R.layout.listitem, new String[] { "leftimg",
										"title", "type", "sendtime", "docid",
										"dbname", "" }, new int[] {
										R.id.iv_listitem_left,
										R.id.tv_listitem_top,
										R.id.tv_listitem_bottom,
										R.id.tv_listitem_datetime,
										R.id.tv_listitem_docstatus },
								activityType, "", self);
					} else {
						dbAdapter = new ListAdapter(context, dblist,
								R.layout.listitem, new String[] { "leftimg",
										"title", "sender", "sendtime",
										"docid", "dbname", "" }, new int[] {
										R.id.iv_listitem_left,
										R.id.tv_listitem_top,
										R.id.tv_listitem_bottom,
										R.id.tv_listitem_datetime,
										R.id.tv_listitem_docstatus },
								activityType, "", self);
					}

					if (activityType.compareTo("contact") == 0) {
						mListView.setAdapter(contactAdapter);
					} else {
						mListView.setAdapter(dbAdapter);
					}
				}
				// The shown count is set twice: first to the total (or "0"), then overwritten with
				// dblist's size. That size is also what the footer receives, together with
				// toalNum.
				if (toalNum != null) {
					mListView.setHasShownNum(toalNum);
				} else {
					mListView.setHasShownNum("0");
				}

				hasShownNum = String.valueOf(dblist.size());
				if (hasShownNum != null) {
					mListView.setHasShownNum(hasShownNum);
				}
				mListView.initFootViewAgain(hasShownNum, toalNum);
				// For contact, contactAdapter is notified because it draws contactDeplist rather
				// than dblist.
				if (dblist != null) {
					if (activityType.compareTo("contact") == 0
							&& contactDeplist != null) {
						contactAdapter.notifyDataSetChanged();
					} else {
						dbAdapter.notifyDataSetChanged();
					}
				}
				// With no rows, contact hides its search bar and side panel, and userlog keeps its
				// search bar so another range can be tried. Every other type swaps the list for
				// the rl_nofile placeholder.
				if (dblist.isEmpty()) {
					if (activityType.compareTo("contact") == 0) {
						searchBar.setVisibility(View.GONE);
						contactRight.setVisibility(View.GONE);
					} else if (activityType.equals("userlog")) {
						searchBar.setVisibility(View.VISIBLE);
					} else {
						searchBar.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						contactRight.setVisibility(View.GONE);
						rlNofile.setVisibility(View.VISIBLE);
					}

				} else {
					// With rows present, the types listed below hide the search bar, and the
					// contact side panel is shown only for contact.
					mListView.setVisibility(View.VISIBLE);
					rlNofile.setVisibility(View.GONE);
					if (activityType.compareTo("ybwj") == 0
							|| activityType.compareTo("yywj") == 0
							|| activityType.compareTo("carewj") == 0
							|| activityType.compareTo("bulletin") == 0
							|| activityType.compareTo("contact") == 0
							|| activityType.compareTo("wcjd") == 0) {
						searchBar.setVisibility(View.GONE);
					}

					if (activityType.compareTo("contact") != 0) {
						contactRight.setVisibility(View.GONE);
					} else if (activityType.compareTo("contact") == 0) {
						contactRight.setVisibility(View.VISIBLE);
					}
					if (activityType.equals("userlog")) {
						searchBar.setVisibility(View.VISIBLE);
					}
				}

				// The progress dialog from message 1 is dismissed once results are on screen, and
				// the application's reference to it is cleared.
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				// The footer text compares the row count with the total. Example: 10 rows of 25
				// gives the more prompt, 7 rows gives a blank prompt, and 25 of 25 gives the
				// last-row notice.
				if (toalNum != null && dblist.size() >= 10
						&& dblist.size() < Integer.parseInt(toalNum)) {
					XListViewFooter.more_txt_msg = "更多";
				} else if (dblist.size() < 10) {
					XListViewFooter.more_txt_msg = "";

				} else if (toalNum != null && dblist.size() == Integer.parseInt(toalNum)) {
					XListViewFooter.more_txt_msg = "已是最后一条";
				}
				// onLoad() ends the pull and loading animations; the separate progress dialog from
				// shuaxin() is closed here too.
				onLoad();
				if (shuaxinProDialog.isShowing()) {
					shuaxinProDialog.cancel();
				}
				break;
			// Sent at the start of a load whose inListRefresh is false, and again on any failed
			// load before TIME_OUT.
			case 1:
				mApplication.clearEcDialog();
				mApplication.showDialog(self, self);
				Log.v("self", self.toString());
				break;
			// Shows the connection timeout notice and dismisses the progress dialog.
			case TIME_OUT:
				Toast.makeText(context, "对不起，连接服务器超时！你是否连接网络？",
						Toast.LENGTH_LONG).show();
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}

				break;
			case 10:
				dbAdapter.notifyAll();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set by onCreate from activityType: isWJ for the document types that use the oalist layout,
	 * and isMail for the mail types that use the maillist layout.
	 */
	private boolean isWJ = false;
	private boolean isMail = false;
	/**
	 * Local mails loaded by run() for caogao and fajian. It holds every mail up to end, so
	 * onItemClick can open a row by its position.
	 */
	List<MailTableElement> maillist = new ArrayList<MailTableElement>();
	/**
	 * Number of local mails stored under the current type, recounted on each run().
	 */
	private int mailNum = 0;

	/**
	 * tmpDblist and tmpContactDeplist receive one load's rows, while dblist and contactDeplist are
	 * what the adapters show. run() replaces the temp lists with new ones before each fetch.
	 */
	private List<Map<String, Object>> tmpDblist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> dblist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> tmpContactDeplist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> contactDeplist = new ArrayList<Map<String, Object>>();
	private String mailid;

	/**
	 * Clears the static isFromBulletinDetail for each new instance; onCreate then sets it from the
	 * intent.
	 */
	public ListActivity() {
		isFromBulletinDetail = false;
	}

	public static boolean isFromBulletinDetail;

	/**
	 * Layout, listeners and title all depend on activityType, so the "viewName" extra must be
	 * present. The first load starts on a background thread once OaService is built, and its
	 * result reaches handler only after onCreate returns, when the views below are bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取传入的参数.
		activityType = getIntent().getStringExtra("viewName");
		stauts = getIntent().getStringExtra("stauts");
		_start2 = getIntent().getStringExtra("_start2");

		// Document types get oalist. Mail types get oalist and then maillist, which replaces it.
		// Any other type gets bottom_oalist.
		String[] types = { "carewj", "dbwj", "ybwj", "yywj", "dywj", "wcjd" };
		String[] mailtypes = { "inbox", "caogao", "fajian" };
		for (String string : types) {
			if (string.equalsIgnoreCase(activityType)) {
				setContentView(R.layout.oalist);
				isWJ = true;
				break;
			}
		}
		for (String str : mailtypes) {
			if (str.equalsIgnoreCase(activityType)) {
				setContentView(R.layout.oalist);
				isMail = true;
				break;
			}
		}
		// Mail screens have their own header: back finishes the activity, the compose icon opens
		// WriteMail, and both refresh icons go through shuaxin().
		if (isMail) {
			setContentView(R.layout.maillist);
			top_left_img = (ImageView) findViewById(R.id.top_left_img);
			tv_top_center = (TextView) findViewById(R.id.tv_top_center);
			top_right_img = (ImageView) findViewById(R.id.top_right_img);
			new_top_right_img = (ImageView) findViewById(R.id.inbox_top_right_img);
			newWriteMail = (ImageView) findViewById(R.id.new_write_mail);

			top_left_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			newWriteMail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(self, WriteMail.class);
					startActivity(intent);
				}
			});
			top_right_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shuaxin();
				}
			});

			new_top_right_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shuaxin();
				}
			});

		} else {
			if (!isWJ) {
				setContentView(R.layout.bottom_oalist);
			}
		}
		// The default, true, means a normal fetch. A caller passing false makes the first run()
		// replay its parcelled rows.
		indexToList = getIntent().getBooleanExtra("indexlist", true);
		lsHander = new LSHander(this);
		contactRight = (LinearLayout) findViewById(R.id.contact_right);
		self = this;
		inListRefresh = false;
		mApplication = (MoaApplication) getApplication();
		activityManager = mApplication.getActivityManager();
		shuaxinProDialog = new ProgressDialog(this);
		oamainActivity = mApplication.getOaMainActivity();
		mApplication.setListActivity(this);

		context = this;
		TextView tvTopCenter = (TextView) findViewById(R.id.tv_top_center);
		mListView = (XListView) findViewById(R.id.xListView);
		isRefreshed = true;
		// Enables pull-up loading and routes the list's refresh and load-more callbacks to this
		// activity.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		// These types hide the back icon but still wire it, so onClick handles it if it is shown
		// later.
		if ("contact".equalsIgnoreCase(activityType)
				|| "bulletin".equalsIgnoreCase(activityType)
				|| "authorize".equalsIgnoreCase(activityType)
				|| "userlog".equalsIgnoreCase(activityType)
				|| "newstores".equalsIgnoreCase(activityType)) {
			returnImg = (ImageView) findViewById(R.id.top_left_img);
			returnImg.setVisibility(View.GONE);
			returnImg.setOnClickListener(this);
		}

		rlNofile = (RelativeLayout) findViewById(R.id.rl_nofile);
		searchBar = (RelativeLayout) findViewById(R.id.rl_search_bar);
		if ("userlog".equalsIgnoreCase(activityType)) {
			searchBar.setVisibility(View.VISIBLE);
		}

		btnSearch = (RelativeLayout) findViewById(R.id.rlayout_btn_search);

		// The date fields are bound for newstores too, because tapping its log entry turns this
		// same screen into the userlog list without recreating it.
		if (activityType.equals("userlog") || activityType.equals("newstores")) {
			etUserlogBeginTime = (EditText) findViewById(R.id.et_userlog_beginTime);
			etUserlogEndTime = (EditText) findViewById(R.id.et_userlog_endTime);

			etUserlogBeginTime.setOnClickListener(this);
			etUserlogEndTime.setOnClickListener(this);
		}

		etSearch = (EditText) findViewById(R.id.et_search);
		if (etSearch != null) {
			etSearch.setOnFocusChangeListener(this);
		}
		// btnSearch is shown only while the search field has focus (see onFocusChange).
		btnSearch.setOnClickListener(this);

		// Each type marks its own tab in OaMainActivity, except userlog, which marks the newstores
		// tab.
		if ("dbwj".equalsIgnoreCase(activityType)) {
			oamainActivity.setFocus(activityType);

		} else if ("dywj".equalsIgnoreCase(activityType)) {
			oamainActivity.setFocus(activityType);

		} else if ("ybwj".equalsIgnoreCase(activityType)) {
			oamainActivity.setFocus(activityType);

		} else if ("yywj".equalsIgnoreCase(activityType)) {
			oamainActivity.setFocus(activityType);

		} else if ("carewj".equalsIgnoreCase(activityType)) {
			oamainActivity.setFocus(activityType);

		} else if ("wcjd".equalsIgnoreCase(activityType)) {
			oamainActivity.setFocus(activityType);

		} else if ("bulletin".equalsIgnoreCase(activityType)) {
			tvTopCenter.setText("公告通知");
			oamainActivity.setFocus(activityType);
		} else if ("authorize".equalsIgnoreCase(activityType)) {
			tvTopCenter.setText("授权");
			newAuthorize = (ImageView) findViewById(R.id.top_right_img);
			newAuthorize.setImageResource(R.drawable.new_authorize);
			newAuthorize.setOnClickListener(this);
			oamainActivity.setFocus(activityType);
		} else if ("userlog".equalsIgnoreCase(activityType)) {
			tvTopCenter.setText("个人日志");
			newUserLog = (ImageView) findViewById(R.id.top_right_img);
			newUserLog.setImageResource(R.drawable.new_authorize);
			newUserLog.setOnClickListener(this);
			oamainActivity.setFocus("newstores");
		} else if ("newstores".equalsIgnoreCase(activityType)) {
			tvTopCenter.setText("更多");
			oamainActivity.setFocus(activityType);
			top_right_img = (ImageView) findViewById(R.id.top_right_img);
			top_right_img.setVisibility(View.GONE);
		} else if ("contact".equalsIgnoreCase(activityType)) {
			tvTopCenter.setText("通讯录");
			oamainActivity.setFocus(activityType);
			contact_keybord = (RelativeLayout) findViewById(R.id.contact_keybord);
			contact_keybord.getViewTreeObserver().addOnGlobalLayoutListener(
					new KeybordDrawOnGlobal(contact_keybord));
		} else if ("inbox".equalsIgnoreCase(activityType)) {
			tvTopCenter.setText("收件箱");
			newWriteMail.setVisibility(View.VISIBLE);
			new_top_right_img.setVisibility(View.VISIBLE);
			top_right_img.setVisibility(View.GONE);

			oamainActivity.setFocus(activityType);
		} else if ("caogao".equalsIgnoreCase(activityType)) {
			tvTopCenter.setText("草稿箱");
		} else if ("fajian".equalsIgnoreCase(activityType)) {
			tvTopCenter.setText("发件箱");
		}

		try {

			// The server address parts come from the "UserInfo" preferences; a missing loginUrl
			// falls back to the default agent path.
			preference = getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			String host = preference.getString("host", "");
			String appPath = preference.getString("appPath", "");
			String loginUrl = preference.getString("loginUrl",
					"domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");

			service = new OaService(mApplication, host, loginUrl, appPath);
			
			fullName = ContentHttpParams.account;
			// The first load starts here with start 1, end 10 and isLoadFirstPage true from the
			// field initializers. If building the service throws, the exception is swallowed and
			// no load starts.
			new Thread(this).start();

		} catch (Exception e) {

		}
		if ("contact".equalsIgnoreCase(activityType)
				|| "bulletin".equalsIgnoreCase(activityType)) {
			refreshImg = (ImageView) findViewById(R.id.top_right_img);
			refreshImg.setOnClickListener(this);
		}

		isFromBulletinDetail = getIntent().getBooleanExtra("isFromDetail",
				false);
		// Only screens not opened with "isFromDetail" are pushed onto the activity manager's
		// stacks.
		if (!isFromBulletinDetail) {
			activityManager.pushActivity(this);
			// 将当前窗口大类型入栈
			activityManager.pushActivityInGroup(this);
			isFromBulletinDetail = false;
		}
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Back icon: pops this screen and its type from the group stacks, then asks OaMainActivity
		// to show the type that is now on top.
		if (v == returnImg) {
			activityManager.popLastActivityfromGroup();
			activityManager.popStringfromGroup(activityType);
			String strCur = activityManager.getCurrentStringFromGroup();
			oamainActivity.returnToPre(strCur, context);

		} else if (v == refreshImg) {
			onRightRefresh();

		} 
		else if (v == newAuthorize) {
			Intent intent = new Intent();
			intent.putExtra("docId", "");
			intent.putExtra("dbname", "");
			intent.setClass(context, AuthorizeAction.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} 
		else if (v == newUserLog) {
			// With a single department, selectDept() stores it in the deptName field and returns
			// true, and the new log opens here. With several departments, it shows a chooser that
			// opens the log itself and returns false.
			String deptName = ContentHttpParams.deptName;
			if (selectDept()) {
				Intent intent = new Intent();
				intent.putExtra("status", "N");
				intent.putExtra("flDepartment", this.deptName);
				intent.setClass(context, UserLogActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			
		} else if (v == btnSearch) {
			// Search applies only to userlog. The keyword is captured and onclickStatus is set, so
			// later loads use the search fields instead of the default window.
			if (activityType.equals("userlog")) {
				keyword = etSearch.getText().toString();
				onclickStatus = "yes";
				onRightRefresh();
			}
		} else if (v == etUserlogEndTime) {
			createDTDialog(etUserlogEndTime);
		} else if (v == etUserlogBeginTime) {
			createDTDialog(etUserlogBeginTime);
		}
	}

	/**
	 * Starts over from page one: clears the shown rows and sets inListRefresh false so run() shows
	 * the progress dialog. The refresh icon, the search button, reloadActivity() and the switch to
	 * userlog all use it.
	 */
	public void onRightRefresh() {
		isRefreshed = false;
		dblist.clear();
		if (activityType.compareTo("contact") == 0) {
			contactDeplist.clear();
		}
		isRefresh = true;
		inListRefresh = false;
		getdata();
	}

	/**
	 * Rows are the HashMaps built in handler case 0, or contact headers. The destination depends
	 * on activityType, and afterwards the row's docid is recorded as clicked in the "STATUS"
	 * preferences.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		HashMap<String, Object> map = (HashMap<String, Object>) parent
				.getItemAtPosition(position);
		if (map != null) {
			String docId = null;
			if (map.get("docid") != null) {
				docId = map.get("docid").toString();
			}

			if (activityType.equalsIgnoreCase("dywj")) {
				;
			}

			String filetype = null;
			if (map.get("filetype") != null) {
				filetype = map.get("filetype").toString();
			}
			String dbname = null;
			if (map.get("dbname") != null) {
				dbname = map.get("dbname").toString();
			}
			Intent intent = new Intent();
			intent.putExtra("docId", docId);

			intent.putExtra("dbname", dbname);
			if (activityType.equalsIgnoreCase("dbwj")) {
				intent.putExtra("_start2", _start2);
			}
			intent.putExtra("toActivityType", activityType);
			// Each detail intent carries the list type and the total, which onCreate reads back as
			// "totalNum" when opened with isFromDetail.
			intent.putExtra("totalNum", toalNum);
			if ("bulletin".equals(activityType)) {
				// 公告通知
				intent.setClass(context, BulletinDetail.class);
				startActivity(intent);

			} else if ("authorize".equals(activityType)) {
				String DocStatus = map.get("DocStatus").toString();
				String OutUser = map.get("OutUser").toString();
				String Deputy = map.get("Deputy").toString();
				String StartDate = map.get("StartDate").toString();
				String EndDate = map.get("EndDate").toString();
				String Memo = null;
				if (map.get("Memo") != null) {
					Memo = map.get("Memo").toString();
				}

				intent.putExtra("DocStatus", DocStatus);
				intent.putExtra("OutUser", OutUser);
				intent.putExtra("Deputy", Deputy);
				intent.putExtra("StartDate", StartDate);
				intent.putExtra("EndDate", EndDate);
				intent.putExtra("Memo", Memo);
				intent.putExtra("isShow", 0);
				intent.setClass(context, AuthorizeAction.class);
				startActivity(intent);

			} else if ("newstores".equals(activityType)) {

				// The newstores menu: the log entry turns this screen into the userlog list in
				// place by changing activityType and reloading, while the other entries start
				// their own activities.
				if (docId != null && docId.equals("userlog")) {
					// 个人日志
					activityType = "userlog";
					((TextView) findViewById(R.id.tv_top_center)).setText("个人日志");
					newUserLog = (ImageView) findViewById(R.id.top_right_img);
					newUserLog.setImageResource(R.drawable.new_authorize);
					newUserLog.setVisibility(View.VISIBLE);
					newUserLog.setOnClickListener(this);
					onRightRefresh();
				} else if (docId != null && docId.equals("useCar")) {

					// 用车申请
					String isCar = "F";
					Intent intent_car = new Intent(this, UseCarAction.class);
					intent_car.putExtra("isCar", isCar);
					startActivity(intent_car);

				}else if(docId!=null&&docId.equals("Ordering")){
					Intent intent_car=new Intent(this,Ordering.class);
					startActivity(intent_car);
					
				}

			} else if ("userlog".equals(activityType)) {
				// 个人日志
				if (map.get("docid") != null) {
					intent.putExtra("docid", map.get("docid").toString());
				} else {
					intent.putExtra("docid", "");
				}
				if (map.get("flCreator") != null) {
					intent.putExtra("flCreator", map.get("flCreator").toString());
				} else {
					intent.putExtra("flCreator", "");
				}
				if (map.get("flDate") != null) {
					intent.putExtra("flDate", map.get("flDate").toString());
				} else {
					intent.putExtra("flDate", "");
				}
				if (map.get("logContent") != null) {
					intent.putExtra("logContent", map.get("logContent").toString());
				} else {
					intent.putExtra("logContent", "");
				}
				if (map.get("flDepartment") != null) {
					intent.putExtra("flDepartment", map.get("flDepartment").toString());
				} else {
					intent.putExtra("flDepartment", "");
				}

				if (map.get("flPhone") != null) {
					intent.putExtra("flPhone", map.get("flPhone").toString());
				} else {
					intent.putExtra("flPhone", "");
				}

				if (map.get("isCanEdit") != null) {
					intent.putExtra("isCanEdit", map.get("isCanEdit").toString());
				} else {
					intent.putExtra("isCanEdit", "");
				}

				if (map.get("demo1") != null) {
					intent.putExtra("demo1", map.get("demo1").toString());
				} else {
					intent.putExtra("demo1", "");
				}

				intent.putExtra("status", "Y");
				intent.setClass(context, UserLogActivity.class);
				startActivity(intent);
			} else if ("contact".equals(activityType)) {
				Map<String, Object> conMap = new HashMap<String, Object>();
				conMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// Department header rows (type "dept") do nothing. A person row opens a bottom
				// popup with name, department and mobile number, each defaulting to an empty
				// string.
				if (conMap.get("type").toString().equalsIgnoreCase("people")) {
					boolean isShowPhone = false;
					List<String> pepDetail;
					ContactPopWindow cpw = null;
					Object obj = conMap.get("mobilephone");
					Object objP = conMap.get("people");
					Object objDept = conMap.get("department");

					if (obj == null) {
						obj = "";
					}
					if (objDept == null) {
						objDept = "";
					}
					if (objP == null) {
						objP = "";
					}
					String phoneNum = obj.toString();
					String name = objP.toString();
					String dept = objDept.toString();

					pepDetail = new ArrayList<String>();
					pepDetail.add(name);
					pepDetail.add(dept);
					pepDetail.add(phoneNum);

					if (isShowPhone == false) {
						cpw = new ContactPopWindow(
								context,
								self,
								"contact",
								pepDetail);
					}

					PopupWindow pop = cpw.getPopmenu();
					pop.showAtLocation((View) self.findViewById(R.id.list),
							Gravity.BOTTOM, 0, 0);

				}
			} else if ("inbox".equals(activityType)) {
				try {
					String titel = map.get("title").toString();
					String time = map.get("sendtime").toString();
					String sender = map.get("sender").toString();
				} catch (Exception e) {
				}

				mailid = map.get("mailid").toString();
				intent.putExtra("mailId", mailid);
				intent.setClass(context, MailInfoActivity.class);
				startActivity(intent);

			}
			else if ("caogao".equalsIgnoreCase(activityType)) {
				intent.setClass(context, WriteMail.class);
				// The list position is one ahead of the maillist index, and rows follow maillist's
				// order, so position 1 opens the first mail; the fajian branch uses the same
				// mapping.
				MailTableElement element = maillist.get(position - 1);
				intent.putExtra("shoujianren", element.getShoujianren());
				intent.putExtra("chaosong", element.getChaosong());
				intent.putExtra("zhuti", element.getZhuti());
				intent.putExtra("zhengwen", element.getZhengwen());
				intent.putExtra("zhuangtai", activityType);
				startActivity(intent);
			} else if ("fajian".equalsIgnoreCase(activityType)) {
				intent.setClass(context, FajianMailInfoActivity.class);
				MailTableElement element = maillist.get(position - 1);
				intent.putExtra("shoujianren", element.getShoujianren());
				intent.putExtra("chaosong", element.getChaosong());
				intent.putExtra("zhuti", element.getZhuti());
				intent.putExtra("zhengwen", element.getZhengwen());
				intent.putExtra("chuangjianshijian",
						element.getChuangjianshijian());
				intent.putExtra("zhuangtai", activityType);
				startActivity(intent);

			} else if ("用车申请".equals(filetype)) {

				// 点击的时候将doc的docid和databasename传给本地
				String isCar = "T";
				// Rows whose filetype matches this label open UseCarAction for that document with
				// isCar "T"; the newstores entry passes "F" instead.
				Intent intent_car = new Intent(this, UseCarAction.class);
				intent_car.putExtra("docId", docId);
				intent_car.putExtra("dbname", dbname);
				intent_car.putExtra("isCar", isCar);
				startActivity(intent_car);
			
			} 
			else {
				intent.setClass(context, Blckwj.class);
				startActivity(intent);

			}

			// After opening, the docid is stored as true in "STATUS": an existing false is
			// flipped, an absent key is added, and an existing true is left alone.
			boolean hasClicked = true;
			SharedPreferences prefs = getSharedPreferences("STATUS",
					Context.MODE_PRIVATE);

			if (prefs.contains(docId)) {
				boolean tmpHasClicked = prefs.getBoolean(docId, true);
				if (tmpHasClicked == false) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(docId, hasClicked);
					editor.commit();
				}
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(docId, hasClicked);
				editor.commit();
			}
		}

	}

	/**
	 * Runs on a loader thread: it performs the blocking fetch for the current activityType and
	 * page and sends the reply to handler as message 0. On any exception it sends no result, only
	 * the progress and TIME_OUT messages.
	 */
	@Override
	public void run() {
		Message msg = null;
		Bundle data = null;

		if (indexToList) {
			// 当用户主动请求数据才显示进度栏。页面恢复的时候不显示进度栏
			if (inListRefresh == false && mApplication != null) {
				msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			// Fresh temp lists for this load; handler case 0 fills them and may keep them as
			// dblist on a first page.
			tmpContactDeplist = new ArrayList<Map<String, Object>>();
			tmpDblist = new ArrayList<Map<String, Object>>();
			// For pages after the first, _start2 is overwritten with the current page number and
			// sent with dbwj requests. Example: the second page sets _start2 to "2".
			String _start = String.valueOf(start);
			if (_start != null) {
				if (!_start.equals("1")) {
					_start2 = _start;
				}
			}
			String _end = String.valueOf(end);

			try {
				if ("dbwj".equalsIgnoreCase(activityType)) {
					xmlStr = service.getWorkList(fullName, _start,
							_end, stauts, _start2, context);
				} else if ("contact".equalsIgnoreCase(activityType)) {
					xmlStr = service
							.getCompanyStaff(fullName, _start, _end,
									keyword, MoaApplication.ORG_ID);
				} else if ("dywj".equalsIgnoreCase(activityType)) {
					xmlStr = service.GetToReadList(fullName, _start, _end,
							context);
				} else if ("ybwj".equalsIgnoreCase(activityType)) {
					xmlStr = service.GetDoneList(fullName,
							_start, _end, context, keyword);
					System.out.println("");
				} else if ("yywj".equalsIgnoreCase(activityType)) {
					xmlStr = service.GetReadWorkedList(fullName, _start, _end,
							keyword);
				} else if ("carewj".equalsIgnoreCase(activityType)) {
					xmlStr = service.getKeepConcernList(fullName,
							_start, _end, keyword);
				} else if ("wcjd".equalsIgnoreCase(activityType)) {
					xmlStr = service.getWgcjConcernList(fullName,
							_start, _end, keyword);
				} else if ("bulletin".equalsIgnoreCase(activityType)) {
					xmlStr = service.GetBulletinList(fullName,
							_start, _end, keyword);
				} else if ("authorize".equalsIgnoreCase(activityType)) {
					isLoadFirstPage = true;
					xmlStr = service.getAuthorizationList(fullName, _start,
							_end);
				} else if ("userlog".equalsIgnoreCase(activityType)) {

					// 执行带查询条件的方法
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// An empty onclickStatus means no search has been run: the last seven days up
					// to today for the signed-in user's name, paged by _start. After a search, the
					// fields' dates and the keyword are sent with the same _start.
					if (onclickStatus.equals("")) {
						xmlStr = service.GetUserLogList(getStatetime(),
								sdf.format(new Date()), _start, ContentHttpParams.userName);
						onclickStatus = "";
					} else {
						showbeginTime = etUserlogBeginTime.getText().toString();
						showEndTime = etUserlogEndTime.getText().toString();
						xmlStr = service.GetUserLogList(showbeginTime,
								showEndTime, _start, keyword);
					}
				} else if ("newstores".equalsIgnoreCase(activityType)) {
					// newstores sends no request; handler case 0 builds its rows from the module
					// list.
					xmlStr = "";

				} else if ("inbox".equalsIgnoreCase(activityType)) {
					xmlStr = service.GetMailList(_start, _end, "INBOX");

				} else if ("caogao".equalsIgnoreCase(activityType)
						|| "fajian".equalsIgnoreCase(activityType)) {
					String cao_start = String.valueOf(start - 1);
					String cao_end = String.valueOf(end - 1);
					List<MailTableElement> localmaillist = new ArrayList<MailTableElement>();

					// Without a keyword, all local mails stored under this type are read, newest
					// first.
					if (keyword.equals("")) {
						localmaillist = lsHander.queryMail(null,
								" zhuangtai=? ",
								new String[] { activityType },
								"chuangjianshijian desc"

						);
					} else {
						localmaillist = lsHander
								.queryMail(
										null,
										"zhuti=? and zhuangtai=? ",
										new String[] { keyword, cao_start,
												cao_end, activityType },
										"chuangjianshijian desc"

								);
					}
					// mailNum counts every mail of this type, whatever the keyword.
					mailNum = lsHander.queryMail(null, "zhuangtai=? ",
							new String[] { activityType }, null).size();
					if (start <= mailNum) {
						if (end >= mailNum) {
							end = mailNum;
						}
						maillist.clear();
						// start is the 1-based page number and end the exclusive end index into
						// the local mail list; maillist keeps every loaded mail, so a tapped row
						// finds its mail by position. Example: start=1, end=10, mailNum=4 clamps
						// end to 4 and copies indices 0..3.
						for (int i = 0; i < end; i++) {
							maillist.add(localmaillist.get(i));
						}
					}
					System.out.println(maillist.size());
				}

				msg = new Message();
				msg.what = 0;
				data = new Bundle();
				data.putString("xmlstr", xmlStr);

			} catch (Exception e) {
				if (mApplication != null) {
					msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
				// After a failure, the progress message is followed 2000 ms later by the TIME_OUT
				// message from this background thread.
				try {
					Thread.sleep(2000);
					Message msgOut = new Message();
					msgOut.what = TIME_OUT;
					handler.sendMessage(msgOut);

					e.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Clearing msg stops the end of run() from sending a result for a failed load.
				msg = null;

			}
		} else {
			// Replay path: nothing is fetched; handler case 0 sees "returnTolist" and restores the
			// parcelled rows. indexToList is reset so the next load fetches normally.
			msg = new Message();
			msg.what = 0;
			data = new Bundle();
			data.putString("xmlstr", "returnTolist");
			indexToList = true;
		}

		// 回传参数
		if (msg != null) {
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only etSearch registers this listener, so the search button follows that field's focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			btnSearch.setVisibility(View.VISIBLE);
		} else {
			btnSearch.setVisibility(View.GONE);
		}

	}

	/**
	 * Ends the list's refresh and load-more animations, updates the footer, stamps the refresh
	 * time as yyyy-MM-dd HH:mm:ss in Locale.CHINA, and marks the load finished through
	 * isRefreshed.
	 */
	private void onLoad() {

		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.foterttomTxt();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		String date = df.format(new Date());
		mListView.setRefreshTime(date);
		isRefreshed = true;
	}

	/**
	 * Mail refresh: shows a progress dialog, then after 2000 ms restarts from page one with
	 * inListRefresh true, so the application dialog is not shown as well. Handler case 0 cancels
	 * this dialog.
	 */
	public void shuaxin() {
		shuaxinProDialog.setMessage("加载中...");
		shuaxinProDialog.show();

		isRefreshed = false;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				inListRefresh = true;
				getdata();
			}
		}, 2000);

	}

	/**
	 * Pull-down: after 2000 ms, reloads page one without the application progress dialog.
	 */
	@Override
	public void onRefresh() {
		isRefreshed = false;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				inListRefresh = true;
				getdata();
			}
		}, 2000);
	}

	/**
	 * Pull-up: when every row is already shown, it only stops the animation; otherwise getdata()
	 * fetches the next page after 2000 ms. Example: 10 rows of a total of 10 stop at once.
	 */
	@Override
	public void onLoadMore() {
		isRefreshed = false;
		if (toalNum != null && dblist.size() == Integer.parseInt(toalNum)) {
			onLoad();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isLoadingMore = true;
					inListRefresh = true;
					getdata();
				}
			}, 2000);
		}
	}

	/**
	 * 获取更新上拉下拉的数据库
	 */
	public void getdata() {
		// Acts only if one of the one-shot flags is set; with neither set, no thread starts.
		// Load-more advances start by one and end by ten (2 and 20 after the first page), except
		// inbox, whose end stays 10. For caogao and fajian, run() then clamps end to the mail
		// count: with 15 mails, page 2 copies mails 0 to 14 and the handler adds rows 10 to 14.
		if (isRefresh) {
			start = 1;
			end = 10;
			isRefresh = false;
			isLoadFirstPage = true;
			new Thread(this).start();
		} else if (isLoadingMore) {
			if("inbox".equalsIgnoreCase(activityType)){
				start++;
				end = 10;
			}else {
				start++;
				end += 10;
			}
			isLoadingMore = false;
			isLoadFirstPage = false;
			new Thread(this).start();
		}
	}

	/**
	 * Gives the options menu an item, so onMenuOpened is reached when the menu key is pressed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the CustomedMenu popup, created once and reused, and returns false so the system menu
	 * does not open.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		if (mCustomMenu == null) {
			mCustomMenu = new CustomedMenu(this, this, "listActivity");
		}
		PopupWindow pop = mCustomMenu.getPopmenu();

		pop.showAtLocation((View) findViewById(R.id.list), Gravity.BOTTOM, 0, 0);
		return false;
	}

	/**
	 * Public hook that reloads the list from page one.
	 */
	public void reloadActivity() {

		onRightRefresh();
	}

	@Override
	protected void onPause() {
		dialog = mApplication.getEcDlg();
		if (dialog != null) {
			dialog.dismiss();
			mApplication.setEcDlg(null);
		}

		super.onPause();
	}

	/**
	 * On mail screens, back just finishes the activity. Elsewhere, if the group's current type is
	 * contact, bulletin or authorize, back returns to the previous group screen. On other types it
	 * asks to log out, and confirming finishes the screen, opens LoginActivity and pops this type.
	 * The back key is consumed in every case, and other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rlt = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ("caogao".equalsIgnoreCase(activityType)
					|| "fajian".equalsIgnoreCase(activityType)
					|| "inbox".equalsIgnoreCase(activityType)) {
				finish();
				rlt = true;
			} else {
				activityManager.getCurrentNextActivityFromGroup();
				String tmpStr = activityManager.getCurrentStringFromGroup();

				if ("contact".equalsIgnoreCase(tmpStr)
						|| "bulletin".equalsIgnoreCase(tmpStr)
						|| "authorize".equalsIgnoreCase(tmpStr)) {

					activityManager.popLastActivityfromGroup();
					activityManager.popStringfromGroup(activityType);
					String strCur = activityManager.getCurrentStringFromGroup();
					oamainActivity.returnToPre(strCur, context);
					rlt = true;

				} else {
					AlertDialog dialog = new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("你真的要注销么？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
											startActivity(new Intent(context,
													LoginActivity.class));
											activityManager
													.popStringfromGroup(activityType);
										}
									})
							.setNegativeButton(" 取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).create();
					dialog.show();
					rlt = true;
				}

			}

			break;
		default:
			rlt = super.onKeyDown(keyCode, event);
			break;
		}
		return rlt;

	}

	@Override
	protected void onRestart() {
		System.out.println(" onRestart()");
		super.onRestart();
	}

	/**
	 * Redraws the non-contact rows from dblist on each resume.
	 */
	@Override
	protected void onResume() {
		if (dbAdapter != null) {
			dbAdapter.notifyDataSetChanged();
		}
		System.out.println("onResume()");
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		System.out.println("onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	/**
	 * 记录键盘布局的测量宽高
	 * */
	class KeybordDrawOnGlobal implements ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * The listener removes itself on the first global layout, so the stored width and height
		 * are the first measured size of this layout.
		 */
		RelativeLayout reLayout;

		public KeybordDrawOnGlobal(RelativeLayout re) {
			reLayout = re;
		}

		private int keybord_width = 0;
		private int keybord_height = 0;

		@Override
		public void onGlobalLayout() {
			reLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			keybord_width = reLayout.getMeasuredWidth();
			keybord_height = reLayout.getMeasuredHeight();
		}
	}

	/**
	 * 获取七天前的日期.
	 * 
	 * @return
	 * @throws ParseException
	 */
	public String getStatetime() throws ParseException {
		// Start of the default user-log window: today moved back seven days by Calendar.add, which
		// rolls across month and year boundaries, formatted yyyy-MM-dd in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();

		c.add(Calendar.DATE, -7);
		Date monday = c.getTime();

		String preMonday = sdf.format(monday); // 得到时间的字符串型
		return preMonday;

	}

	/**
	 * 选择部门.
	 * 
	 * @return
	 */
	private Boolean selectDept() {
		// ContentHttpParams.deptName is a comma-separated list, and each entry is cut at its first
		// underscore. Example: "Sales_01,Finance" offers Sales and Finance. Returns false when the
		// name is null or empty, in which case nothing opens, and also when the chooser is shown.
		Boolean returnObj = false;
		String deptNameObj = ContentHttpParams.deptName;
		if (deptNameObj != null && !deptNameObj.equals("")) {
			if (deptNameObj.indexOf(",") != -1) {
				String str;
				String deptNameList[] = deptNameObj.split(",");
				deptListView = new String[deptNameList.length];
				for (int i = 0; i < deptNameList.length; i++) {
					str = deptNameList[i];
					if (str.indexOf("_") != -1) {
						String dept[] = str.split("_");
						if (dept.length > 0) {
							deptListView[i] = dept[0];
						}
					} else {
						deptListView[i] = deptNameList[i];
					}
				}
				mDialog_dept = new AlertDialog.Builder(this)
						.setTitle("选择部门")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setSingleChoiceItems(deptListView, mSelectedItem,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// mSelectedItem is a field, so the next chooser preselects
										// the last choice made.
										mSelectedItem = which;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Intent intent = new Intent();
										intent.putExtra("status", "N");
										intent.putExtra("flDepartment",
												deptListView[mSelectedItem]
														.toString());
										intent.setClass(context,
												UserLogActivity.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.zoomin, R.anim.zoomout);
										dialog.dismiss();

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();

									}
								}).create();
				mDialog_dept.show();
			} else {
				deptName = ContentHttpParams.deptName;
				returnObj = true;
			}
		}
		return returnObj;
	}

	/**
	 * The picker opens at the current date and time. et remembers which field gets the result, so
	 * the begin and end fields share one flow. Choosing a value writes yyyy-MM-dd into that field
	 * and retitles the dialog with the chosen day.
	 */
	public void createDTDialog(EditText tmpEt) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		et = tmpEt;
		final SolvimexDatetimePickerDialog.OnDateTimeSetListener datetimeListener = new SolvimexDatetimePickerDialog.OnDateTimeSetListener() {

			public void onDateSet(int start_year, int start_monthOfYear,
					int start_dayOfMonth, int start_hour, int start_minute) {
				mYear = start_year;
				mMonth = start_monthOfYear;
				mDay = start_dayOfMonth;
				mHour = start_hour;
				mMinute = start_minute;
				SimpleDateFormat Ecformat = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				// mMonth goes unchanged into Calendar.set, which is the same zero-based MONTH
				// value the dialog was opened with.
				calendar.set(mYear, mMonth, mDay, mHour, mMinute);
				tmpDate = Ecformat.format(calendar.getTime());
				et.setText(tmpDate);
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
				Calendar titleCalendar = Calendar.getInstance(Locale.CHINA);
				titleCalendar.set(mYear, mMonth, mDay);
				datatimeDialog.setTitle(format.format(titleCalendar.getTime()));
			}

		};
		Date myDate = new Date();
		calendar.setTime(myDate);

		datatimeDialog = new SolvimexDatetimePickerDialog(context,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		System.out.println(calendar.toString());
		System.out.println(12);

		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		datatimeDialog.setTitle(format.format(calendar.getTime()));
		datatimeDialog.setonDateTimeSetListener(datetimeListener);
		datatimeDialog.show();
	}

}
