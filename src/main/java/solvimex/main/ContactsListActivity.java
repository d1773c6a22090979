/*
 * Shows an organization contact directory stored in a local SQLite table named contactsinfo,
 * filled from an OA server. onCreate creates the table, builds an OaService from the saved host
 * and path, and starts this activity as a Runnable on a worker thread. run() finds the root node
 * (parentid "-1") in the cache, downloads and upserts the staff XML when nothing is cached or a
 * refresh was asked for, then passes the root's children to queryData. queryData turns a cursor
 * into DepartmentBea rows and hands them to the UI thread through the handler, which also shows
 * and dismisses the progress dialog and shows error toasts. markId, departmentName and
 * departmentList are shared between the worker thread and the UI thread.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DataBaseManager;
import solvimex.Ulit.DomParser;
import solvimex.adapter.OrganizeGridAdapter;
import solvimex.adapter.PersonAdapter;
import solvimex.bean.DepartmentBea;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.OaService;
import solvimex.view.EcDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContactsListActivity extends Activity implements Runnable,
		View.OnClickListener {
	private ListView contactsList;
	private Context context;
	public static final String TAG = "ContactsListActivity";
	protected static final int TIME_OUT = 2;
	protected static final int ANALYSIS = 3;
	protected static final int INIT_LIST = 10;
	private static final int SETDIALOG = 1;
	private static final int SETLIST = 0;
	private static final int DEPARTMENT = 11;
	private static final int CHANGEADAPTER = 12;
	public RelativeLayout contactsButton;
	public LinearLayout navigationMenuLayout;
	private List<DepartmentBea> departmentList = null;
	private OaMainActivity oamainActivity;
	private EcDialog ecdialog;
	private GridView organizeGrid;
	private PersonAdapter personAdapter;
	private OaService service;
	private String markId;
	private SharedPreferences preferences;
	private boolean isUpdate;
	private EditText contactsSearch;
	private ImageView topright;
	private String contactsfullName;
	private String departmentName;
	private MoaApplication mApplication;
	private CustomedMenu mCustomMenu;
	private List<DepartmentBea> gridMenuList;
	private OrganizeGridAdapter gridAdapter;
	private ContactsListActivity self;
	private EcActivityManager activityManager;
	private String activityType ="contact";
	private TextView textiew;
	/**
	 * Runs on the UI thread. DEPARTMENT creates the PersonAdapter and the first breadcrumb button
	 * the first time and only refreshes it after that. Every error or final case calls disdialog
	 * so the dialog shown by SETDIALOG is closed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETDIALOG:
				mApplication.clearEcDialog();
				mApplication.showDialog(self, self);
				break;
			case TIME_OUT:
				Toast.makeText(context, "对不起，连接服务器超时！你是否连接网络？", Toast.LENGTH_LONG)
						.show();
				disdialog();
				break;
			case ANALYSIS:
				String errorMsg = msg.getData().getString("error");
				if (errorMsg != null) {
					Toast.makeText(
							context,
							"请求服务器失败，原因：" + errorMsg, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(context,
							"请求服务器失败，请稍后重试！ ", Toast.LENGTH_LONG)
							.show();
				}
				disdialog();
				break;
			case INIT_LIST:
				disdialog();
				break;
			// A null personAdapter marks the first load: the breadcrumb bar is shown and seeded
			// with the root button before the adapter is attached to the list.
			case DEPARTMENT:
				if (personAdapter == null) {
					navigationMenuLayout.setVisibility(View.VISIBLE);
					addButton();
					personAdapter = new PersonAdapter(self, departmentList,
							organizeGrid, self, gridMenuList);
					contactsList.setAdapter(personAdapter);

				} else {
					personAdapter.notifyDataSetChanged();
				}
				disdialog();
				break;
			case CHANGEADAPTER:
				personAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** Called when the activity is first created. */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list);
		context = this;
		self = this;
		// These lookups must come before initViews, which pushes this activity into the manager,
		// and before setFocus on the main activity.
		mApplication = (MoaApplication) getApplication();
		activityManager = mApplication.getActivityManager();
		oamainActivity = mApplication.getOaMainActivity();

		initViews();
		oamainActivity.setFocus(activityType);
		String table = "CREATE TABLE if not exists contactsinfo"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, appcode TEXT,"
				+ "dept TEXT, name TEXT, telphone TEXT, pinyin TEXT,"
				+ "sortLetters TEXT," + "parentid TEXT,orderno TEXT,"
				+ "type TEXT,email TEXT,contactsid TEXT,orgfullname TEXT);";
		// The table must exist before the worker thread starts, because run() queries it right
		// away.
		DataBaseManager.getInstance(this).execSQL(table);
		SharedPreferences preference = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The host and application path come from the UserInfo preferences, with fallbacks when
		// they were never saved.
		String host = preference.getString("host", "http://oaserver.example/");
		String appPath = preference.getString("appPath", Constants.APP_PATH);
		service = new OaService(mApplication, host, "",appPath);
		preferences = getSharedPreferences("Mark", Context.MODE_PRIVATE);
		contactsfullName = preferences.getString("orgfullname", null);

		// Created here before the thread starts, because queryData's posted runnable clears and
		// refills this same list instance, which the adapter keeps.
		departmentList = new ArrayList<DepartmentBea>();
		new Thread(this).start();

	}

	/**
	 * Appends one clickable label for the root department to the breadcrumb bar. It relies on
	 * departmentName having been set by an earlier run(). Names longer than 4 characters are cut:
	 * "ABCDEFG" becomes "ABCD" and shows "ABCD...". The field itself keeps the cut value, so later
	 * calls see 4 characters and add no ellipsis.
	 */
	private void addButton() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView button = new TextView(self);
		button.setTextSize(15);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicking the root label jumps back to the top level. It lists the root's
				// children, resets the adapter's current department to the root with an empty
				// name, clears the search box, rebuilds the bar with only the root label and
				// empties the shared parent-id trail.
				try {
					Cursor cursor = DataBaseManager
							.getInstance(context)
							.queryData2Cursor(
									"select * from contactsinfo where appcode=?  and parentid=? order by type desc,orderno",
									new String[] { ContentHttpParams.qydm,
											markId });
					personAdapter.setCurDeptId(markId);
					personAdapter.setCurDeptName("");
					clearSearchData();
					queryData(cursor);
					navigationMenuLayout.removeAllViews();
					addButton();
					Variable.parentid.clear();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		button.setSingleLine(true);

		if (departmentName.length() > 4) {
			departmentName = departmentName.substring(0, 4);
			button.setText(departmentName + "...");

		} else {
			button.setText(departmentName);
		}

		params.leftMargin = 5;
		params.gravity = Gravity.CENTER_VERTICAL;
		navigationMenuLayout.addView(button, params);
	}

	private void initViews() {

		contactsList = (ListView) findViewById(R.id.country_lvcountry);
		organizeGrid = (GridView) findViewById(R.id.organizeGrid);
		contactsButton = (RelativeLayout) findViewById(R.id.contactsButton);

		TextView tvTopCnter = (TextView) findViewById(R.id.tv_top_center);
		ImageView topleft = (ImageView) findViewById(R.id.top_left_img);
		topright = (ImageView) findViewById(R.id.top_right_img);
		contactsSearch = (EditText) findViewById(R.id.contactsSearch);
		navigationMenuLayout = (LinearLayout) findViewById(R.id.navigationMenuLayout);
		topleft.setVisibility(View.GONE);
		topright.setVisibility(View.VISIBLE);
		contactsButton.setVisibility(View.GONE);
		tvTopCnter.setText("通讯录");
		activityManager.pushActivity(this);
		activityManager.pushActivityInGroup(this);
		contactsSearch.setOnClickListener(self);
		contactsButton.setOnClickListener(self);	
		Variable.parentid = new ArrayList<String>();
		Variable.departmentName = new ArrayList<String>();
		topright.setOnClickListener(self);
		// On the search action, an empty query lists the children of the adapter's current
		// department. Any other text matches only type "2" rows whose dept contains the text and
		// whose orgfullname contains the current department name. For example, "li" under
		// department "Sales" matches dept LIKE %li% and orgfullname LIKE %Sales%.
		contactsSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						String id = preferences.getString("contactsId", null);
						if (id == null || id.compareTo("") == 0) {
							id = markId;
						}
						// 3 is the value of EditorInfo.IME_ACTION_SEARCH. Other editor actions
						// return false, so the default handling still applies.
						if (actionId == 3) {
							flag = true;
							String data = contactsSearch.getText()
									.toString();
							Cursor cursor;
							try {
								if (data != null && data.equals("")) {
									cursor = DataBaseManager
											.getInstance(context)
											.queryData2Cursor(
													"select * from contactsinfo where appcode=? and parentid= ? order by type desc,orderno",
													new String[] {
															ContentHttpParams.qydm,
															personAdapter
																	.getCurDeptId() });
								} else {
									cursor = DataBaseManager
											.getInstance(context)
											.queryData2Cursor(
													"select * from contactsinfo where appcode=? and orgfullname like ? and dept like ? and type=2 order by type desc,orderno",
													new String[] {
															ContentHttpParams.qydm,
															"%"
																	+ personAdapter
																			.getCurDeptName()
																	+ "%",
															"%" + data + "%" });
								}
								Log.e(TAG, "搜索结果" + cursor.getCount());
								// An empty result keeps the current list and only shows a toast.
								if (cursor.getCount() != 0) {
									queryData(cursor);
								} else {

									Toast.makeText(self, "没有符合条件的结果",
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						return flag;
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// When the group's current key is one of the three section keys, this page and its key are
		// popped and the main activity switches back to the previous key. Otherwise the user is
		// asked to confirm logout. In both cases the back key is consumed.
		case KeyEvent.KEYCODE_BACK:  // 按下后退键
			activityManager.getCurrentNextActivityFromGroup();
			String tmpStr=activityManager.getCurrentStringFromGroup();
			if ("contact".equalsIgnoreCase(tmpStr)||"bulletin".equalsIgnoreCase(tmpStr)||"authorize".equalsIgnoreCase(tmpStr)){
				activityManager.popLastActivityfromGroup();
				activityManager.popStringfromGroup(activityType);
				String strCur=activityManager.getCurrentStringFromGroup();
				// 返回到上一个页面
				oamainActivity.returnToPre(strCur,context);
			}else{
				// 其他情况询问是否注销
				AlertDialog ver = new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("你真的要注销么？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// Confirming logout finishes this activity, opens the
										// login screen and removes this activity's key from the
										// group.
										finish();
										startActivity(new Intent(
												context,
												LoginActivity.class));
										activityManager.popStringfromGroup(activityType);
									}
								})
						.setNegativeButton(" 取消",  // 设置"取消"按钮
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								}).create();
				ver.show();
			}
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;

	}

	/**
	 * Worker-thread body, started from onCreate, the refresh button and reloadActivity. isUpdate
	 * decides whether the server is contacted even when cached rows exist. Results reach the UI
	 * only through handler messages or queryData.
	 */
	public void run() {
		String staffOrgCode = null;
		if (mApplication != null) {
			Message msg = new Message();
			msg.what = SETDIALOG;
			handler.sendMessage(msg);
		}
		try {
			Cursor cursorAppCode = DataBaseManager.getInstance(context)
					.queryData2Cursor(
							"select * from contactsinfo where appcode=?",
							new String[] { ContentHttpParams.qydm });
			try {
			cursorAppCode.moveToFirst();
			// staffOrgCode ends up as the appcode of the last cached row, so any cached row for
			// this appcode counts as cached data. The row with parentid "-1" supplies the root's
			// id and name.
			while (!cursorAppCode.isAfterLast()) {

				staffOrgCode = cursorAppCode.getString(cursorAppCode
						.getColumnIndex("appcode"));
				String parentid = cursorAppCode.getString(cursorAppCode
						.getColumnIndex("parentid"));
				if (parentid.compareTo("-1") == 0) {

					markId = cursorAppCode.getString(cursorAppCode
							.getColumnIndex("contactsid"));
					departmentName = cursorAppCode.getString(cursorAppCode
							.getColumnIndex("dept"));
				}
				cursorAppCode.moveToNext();
			}
			} finally {
				cursorAppCode.close();
			}
			// isUpdate is never reset, so after the first refresh every later run() downloads
			// again.
			if (staffOrgCode == null || isUpdate == true) {
				
				String urlStr = service.getCompanyStaff(
						ContentHttpParams.account, "0",
						"10", "", MoaApplication.ORG_ID);
				DomParser domParser = new DomParser(context);
				List<NodeList> childDocLists = domParser.getNodeList(
						urlStr, "property", "childDoc");
				// Only the first childDoc list is read. Each element child of its first node is
				// one department or person record.
				if (childDocLists != null && childDocLists.size() > 0) {
					NodeList childDocList = childDocLists.get(0)
							.item(0).getChildNodes();
					Node objNode;
					for (int i = 0; i < childDocList.getLength(); i++) {
						objNode = childDocList.item(i);
						if (objNode.getNodeType() == Node.ELEMENT_NODE) {
							NodeList objChildNodes = objNode.getChildNodes();

							Node tmpNode1 = domParser.getSpecNode(
									objChildNodes, "name");
							String department = domParser
									.getNodeValue(tmpNode1);

							Node tmpNode2 = domParser.getSpecNode(
									objChildNodes, "mobilephone");
							String people = domParser.getNodeValue(tmpNode2);
							Node tmpNode3 = domParser.getSpecNode(
									objChildNodes, "phone");
							String mobilephone = domParser.getNodeValue(tmpNode3);

							Node tmpNode4 = domParser.getSpecNode(
									objChildNodes, "email");
							String contactsMail = domParser.getNodeValue(tmpNode4);
							
							Node tmpNode5 = domParser.getSpecNode(
									objChildNodes, "type");
							String contactsType = domParser.getNodeValue(tmpNode5);

							Node tmpNode6 = domParser.getSpecNode(
									objChildNodes, "id");
							String contactsId = domParser.getNodeValue(tmpNode6);
							
							Node tmpNode7 = domParser.getSpecNode(
									objChildNodes, "orderno");
							String contactsOrderon = domParser.getNodeValue(tmpNode7);
							Node tmpNode8 = domParser.getSpecNode(
									objChildNodes, "parentid");
							String contactsParentid = domParser.getNodeValue(tmpNode8);
							Node tmpNode9 = domParser.getSpecNode(
									objChildNodes, "orgfullname");
							String fullname = domParser.getNodeValue(tmpNode9);
							// Upsert keyed on appcode and contactsid. A new row is inserted, and
							// an existing one is overwritten in place. Exceptions are caught per
							// record, so one bad record does not stop the loop.
							try {
								List tempList = DataBaseManager
										.getInstance(context)
										.queryData2Object(
												"select * from contactsinfo where appcode=? and contactsid=?",
												new String[] {
														ContentHttpParams.qydm,
														contactsId },
												new DepartmentBea());
								ContentValues values = new ContentValues();
								values.put("appcode", ContentHttpParams.qydm);
								values.put("dept", department);
								values.put("name", people);
								values.put("telphone", mobilephone);
								values.put("email", contactsMail);
								values.put("type", contactsType);
								values.put("contactsid", contactsId);
								values.put("orderno", contactsOrderon);
								values.put("parentid", contactsParentid);
								values.put("orgfullname", fullname);
								if (tempList.size() <= 0) {
									DataBaseManager
											.getInstance(context)
											.insertData(
													"contactsinfo", values);
									// The root record's id, name and full name are stored in the
									// Mark preferences, but only when it is first inserted.
									if (contactsParentid
											.compareTo("-1") == 0) {
										departmentName = domParser
												.getNodeValue(tmpNode1);
										markId = domParser.getNodeValue(tmpNode6);
										contactsfullName = domParser.getNodeValue(tmpNode9);
										preferences.edit().putString("markId",markId).commit();
										preferences.edit().putString("companyName",departmentName).commit();
										preferences.edit().putString("orgfullname",contactsfullName).commit();
									}
								} else {
									DataBaseManager
											.getInstance(context)
											.updataData(
													"contactsinfo",
													values,
													" appcode=? and contactsid=?",
													new String[] {
															ContentHttpParams.qydm,
															contactsId });
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
					// markId now refers to the root found in the cache or just inserted, so this
					// lists the top level.
					Cursor cursor = DataBaseManager
							.getInstance(context)
							.queryData2Cursor(
									"select * from contactsinfo where appcode=? and parentid= ? order by type desc,orderno",
									new String[] { ContentHttpParams.qydm,
											markId });
					queryData(cursor);
				}

			} else if (staffOrgCode != null) {
				Cursor cursor = DataBaseManager
						.getInstance(context)
						.queryData2Cursor(
								"select * from contactsinfo where appcode=? and parentid= ? order by type desc, orderno",
								new String[] { ContentHttpParams.qydm, markId });
				// An empty top level still sends INIT_LIST, so the progress dialog is dismissed.
				if (cursor.getCount() != 0) {
					queryData(cursor);
				} else {
					Message msg = new Message();
					msg.what = INIT_LIST;
					handler.sendMessage(msg);
				}
			}
		} catch (ClientProtocolException e) {
			Message msg = new Message();
			msg.what = TIME_OUT;
			handler.sendMessage(msg);
			e.printStackTrace();

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = ANALYSIS;
			Bundle bundle = new Bundle();
			bundle.putString("error", e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
			e.printStackTrace();
		}

	}

	public void onRightRefresh() {
	}

	/**
	 * Closes the dialog kept on the application object only when it is showing, and clears that
	 * reference so the next SETDIALOG starts from an empty state.
	 */
	public void disdialog() {
		ecdialog = mApplication.getEcDlg();
		if (ecdialog != null && ecdialog.isShowing()) {
			ecdialog.dismiss();
			mApplication.setEcDlg(null);
		}
	}

	/**
	 * The custom popup is built once and reused. Returning false keeps the system options menu
	 * from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mCustomMenu == null) {
			mCustomMenu = new CustomedMenu(ContactsListActivity.this, this,
					"listuser");
		}
		PopupWindow pop = mCustomMenu.getPopmenu();
		pop.showAtLocation((View) findViewById(R.id.userlist), Gravity.BOTTOM, 0, 0);
		return false;
	}

	/**
	 * May run on the worker thread or the UI thread. Rows are built into a local list and the
	 * cursor is always closed. departmentList is then changed only inside a runnable posted to the
	 * handler.
	 */
	public void queryData(Cursor cursor) {

		final List<DepartmentBea> rows = new ArrayList<DepartmentBea>();
		try {
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			DepartmentBea departmentBea = new DepartmentBea();
			String dept = cursor.getString(cursor.getColumnIndex("dept"));
			departmentBea.setDepartmentName(dept);
			String type = cursor.getString(cursor.getColumnIndex("type"));
			departmentBea.setContactsType(type);
			String people = cursor.getString(cursor.getColumnIndex("name"));
			departmentBea.setContactsName(people);
			String email = cursor.getString(cursor.getColumnIndex("email"));
			departmentBea.setContactsEmmail(email);
			String parentid = cursor.getString(cursor
					.getColumnIndex("parentid"));
			departmentBea.setContactsParentid(parentid);
			String contactsid = cursor.getString(cursor
					.getColumnIndex("contactsid"));
			departmentBea.setContactsId(contactsid);
			String orderno = cursor.getString(cursor.getColumnIndex("orderno"));
			departmentBea.setContactsOrderno(orderno);
			String telphone = cursor.getString(cursor
					.getColumnIndex("telphone"));
			departmentBea.setContactsPhoneNumber(telphone);
			String fullName = cursor.getString(cursor
					.getColumnIndex("orgfullname"));
			departmentBea.setContactsOrgfullName(fullName);
			rows.add(departmentBea);
			cursor.moveToNext();

		}
		} finally {
			cursor.close();
		}
		handler.post(new Runnable() {
			public void run() {
				departmentList.clear();
				departmentList.addAll(rows);
			}
		});
		// Posted runnables and messages share one queue in order, so the list is replaced before
		// DEPARTMENT refreshes the adapter.
		Message msg = new Message();
		msg.what = DEPARTMENT;
		handler.sendMessage(msg);

	}

	@Override
	public void onClick(View v) {
		// The contacts button lists the root's children without the type and orderno ordering the
		// other queries use.
		if (v == contactsButton) {
			try {
				Cursor cursor = DataBaseManager.getInstance(context)
						.queryData2Cursor(
								"select * from contactsinfo where appcode=? and parentid=?",
								new String[] { ContentHttpParams.qydm, markId });
				queryData(cursor);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (v == topright) {
			navigationMenuLayout.removeAllViews();
			addButton();
			isUpdate = true;
			new Thread(self).start();
		}
	}

	public void clearSearchData() {
		contactsSearch.setText("");
		

	}
	/**
	 * Does the same forced reload as the refresh button, for callers outside this activity.
	 */
	public void reloadActivity() {
		navigationMenuLayout.removeAllViews();
		addButton();
		isUpdate = true;
		new Thread(self).start();

	}
}
