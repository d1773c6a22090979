/*
 * Hosts the main office screen: a tab strip of document categories, a bottom bar of sections and a
 * container that shows one child activity at a time through the activity group's
 * LocalActivityManager. Background threads fetch document counts, mail login results and the logo
 * image, then post messages to the handler, which parses the replies and updates the screen on the
 * UI thread. run() and reloadActivity() both send SET_DIALOG first and RESETTEXT last, so the
 * progress dialog appears before the counts are drawn and the child view is restarted. The static
 * service field is rebuilt by each of these refreshes and read by the other worker threads and
 * click handlers.
 */
package solvimex.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DomParser;
import solvimex.Ulit.EcExceptionManager;
import solvimex.Ulit.EcImgLoader;
import solvimex.Ulit.LoadOaImage;
import solvimex.Ulit.UlitHelp;
import solvimex.adapter.PopUpWindowAdapter;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.InterfaceXmlDate;
import solvimex.http.OaService;
import solvimex.view.BadgeView;
import solvimex.view.EcDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements Runnable so that run() can be started on a new thread whenever the document counts
 * must be reloaded, for example from onCreate, returnToMain and createBitmap.
 */
public class OaMainActivity extends ActivityGroup implements OnClickListener,
		Runnable {
	/**
	 * Message codes for the handler; each worker thread sets one of these as msg.what so the
	 * handler knows which bundle key to read.
	 */
	protected static final int SET_DIALOG = 1;
	private CustomedMenu mCustomMenu;
	private LinearLayout container;// 子activity容器
	private RelativeLayout rIndexMain, rIndexMail, rIndexBulletin,
	rIndexAuthorize, rIndexLogout, rIndexMore, rIndexContact,
	lIndexNewStores;//main bar button
	private LinearLayout mainIndex;
	private ImageView mImgBottom1, mImgBottom2, mImgBottom3, mImgBottom4, mImgBottom5,mImgBottom6, mImgBottom7,mImgBottom8;
	/**
	 * Same object as this, set in onCreate and used where an inner class needs the activity as a
	 * Context.
	 */
	private OaMainActivity self;
	// wj里所有的组件
	private LinearLayout lIndexDbwj, lIndexDywj, lIndexYbwj, lIndexYywj,lIndexCarewj;
	private ImageView mImgDbwj, mImgYbwj, mImgyywj, mImgDywj, mImgFocuswj;
	private ImageView top_content_img;
	private ImageView refreshImg;
	private TextView mSystemLogin;
	private RelativeLayout rDbwj, rYbwj, rYywj, rDywj,rWcjd,rShouQuan,rCarewj, rRiZhi;
	private RelativeLayout changSysBtn;
	private static final int INBOXNUM = 3;
	private static final int MAIL_LOGIN = 2;
	private static final int RESETTEXT = 5;
	private static final int USERLOG = 4;
	private DomParser domParser;

	// 定义屏幕的宽度和高度
	public static int display_width = 0;
	public static int display_heigh = 0;
	private String docCount;
	private String stauts;
	private String _start2;
	/**
	 * Set true by returnToMain before the reload thread starts and reset to false at the end of
	 * run().
	 */
	public static boolean isReturn;
	ImageView dView1, dView2, dView3, dView4, dView5, dView6, dView7,dView8;
	Bitmap tabItemNormal, tabItemFocus;
	private Context context;
	/**
	 * Builds request XML for the logo download in setImage.
	 */
	private InterfaceXmlDate mXmlDate = new InterfaceXmlDate();
	private SharedPreferences sp;
	private boolean isRefresh = false;
	private EcActivityManager activityManager;
	private EcDialog dialog;
	TextView tvDB, tvDy, tvYb, tvYy, tvCj,tvGz, tvShouquan, tvRiZhi;
	public static OaService service;
	private LinearLayout llWjTop;
	private MoaApplication mApplication;
	/**
	 * Shared by the MAIL_LOGIN and INBOXNUM cases; entries are only ever appended, so the second
	 * case also walks the entries added by the first.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String userlog;
	private String ordering;
	private String mail_logoXml = "";
	/**
	 * Child view restarted by RESETTEXT when neither userlog nor ordering is "yes"; onClick
	 * changes it only for the dbwj and dywj tabs.
	 */
	private String curView = "dbwj";
	/**
	 * Runs on the UI thread, so the worker threads hand their network results to it instead of
	 * touching views themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Reply to the mail login request sent from onCreate, read from the "mail_logoXml"
			// key.
			case MAIL_LOGIN://main
				Bundle bundle = msg.getData();
				String mailLoginStr = bundle.getString("mail_logoXml");
				if (mailLoginStr != null) {

					// Each child of the first "succeed" node becomes a map with its name attribute
					// under "key" and its text under "valuse", with null replaced by an empty
					// string so the later toString calls cannot fail.
					List<NodeList> childDocLists = domParser.getNodeList(
							mailLoginStr, "object", "succeed");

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
					String code;
					String isResult = "0";
					String describe;
					// Looks for the code entry and reports a failed login to the user through a
					// toast.
					for (int i = 0; i < list.size(); i++) {// 解码
						Map<String, Object> map = list.get(i);
						String key = map.get("key").toString();
						String reslut = map.get("valuse").toString();
						if (key.compareTo("code") == 0) {
							// Compares as strings, not numbers: "1" sorts after "0" and shows the
							// toast, while "0" is equal and "" sorts before it, so neither shows
							// anything.
							if (isResult.compareTo(reslut) < 0) {
								code = reslut;
								Toast.makeText(self,
										"登录失败",
										Toast.LENGTH_SHORT).show();
							}
						}
						if (key.compareTo("describe") == 0) {
							describe = reslut;
						}
					}
					// Chains the mailbox request after the login reply; the request is sent only
					// when a login reply string arrived, and the result comes back as INBOXNUM.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String xmlStr;
							try {
								xmlStr = service.GetMailList("1", "1", "INBOX");
								Bundle bundle = new Bundle();
								bundle.putString("xmlStr", xmlStr);
								Message msg = new Message();
								msg.setData(bundle);
								msg.what = INBOXNUM;
								handler.sendMessage(msg);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
				break;
			// Parses the mailbox reply from the "xmlStr" key the same way as the login reply,
			// taking children of the first "List" node.
			case INBOXNUM://main
				bundle = msg.getData();
				String xmlStr = bundle.getString("xmlStr");
				DomParser domParser = new DomParser(context);
				if (xmlStr != null) {

					List<NodeList> childDocLists = domParser.getNodeList(
							xmlStr, "object", "List");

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
				}
				for (int i = 0; i < list.size(); i++) {// 解码
					Map<String, Object> map = list.get(i);
					String key = map.get("key").toString();
					String reslut = map.get("valuse").toString();
					if (key.compareTo("unread") == 0) {
						if (reslut.length() > 0) {
						}
					}

				}
				break;
			// Replaces any earlier dialog held by the application with a new one, so a refresh
			// always starts with one progress dialog.
			case SET_DIALOG:
				mApplication.clearEcDialog();
				mApplication.showDialog(context, self);

				break;
			case USERLOG:
				ChangeRiZhiToFocus();
				startActivity("userlog");
				// 继续执行RESETTEXT分支
			case RESETTEXT:
				// Reads the raw counts XML from the "docnum" key; it may be null when the count
				// request threw.
				Bundle b = msg.getData();
				docCount = b.getString("docnum");

				// Only a non-empty reply is handed to the two exception checks.
				if (docCount != null && !docCount.equals("")) {
					EcExceptionManager.oaException(context,docCount);
					EcExceptionManager.zjExcption(context,docCount);
				}
				// Clears the flag that run() and reloadActivity() set before posting this message.
				isRefresh = false;
				drawNumber();
				if (userlog != null && userlog.equals("yes")) {// 如果从设置界面点击返回到主页
					ChangeRiZhiToFocus();
					llWjTop.setVisibility(View.GONE);
					startActivity("userlog");
				} else if (ordering != null && ordering.equals("yes")) {
					llWjTop.setVisibility(View.GONE);
					startActivity("newstores");
				} else
				startActivity(curView);
				// Dialog dismissal is skipped when the activity was started with the "isfirst"
				// extra set to true.
				boolean first = getIntent().getBooleanExtra("isfirst", false);
				if (!first) {
					
					dialog = mApplication.getEcDlg();
					// The application holds the dialog created for SET_DIALOG; it is dropped only
					// after it is dismissed here, so the next SET_DIALOG starts clean.
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
							mApplication.setEcDlg(null);
						}
					}
				}

				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Holds one map per parsed count node; drawNumber appends to it on each call and keeps the
	 * last value seen for each key.
	 */
	private List<Map<String, Object>> numList = new ArrayList<Map<String, Object>>();

	public RelativeLayout getrIndexMain() {
		return rIndexMain;
	}

	public void setrIndexMain(RelativeLayout rIndexMain) {
		this.rIndexMain = rIndexMain;
	}

	public RelativeLayout getrIndexMail() {
		return rIndexMail;
	}

	public void setrIndexMail(RelativeLayout rIndexMail) {
		this.rIndexMail = rIndexMail;
	}

	public RelativeLayout getrIndexBulletin() {
		return rIndexBulletin;
	}

	public void setrIndexBulletin(RelativeLayout rIndexBulletin) {
		this.rIndexBulletin = rIndexBulletin;
	}

	public RelativeLayout getrIndexAuthorize() {
		return rIndexAuthorize;
	}

	public void setrIndexAuthorize(RelativeLayout rIndexAuthorize) {
		this.rIndexAuthorize = rIndexAuthorize;
	}

	public LinearLayout getContainer() {
		return container;
	}

	public void setContainer(LinearLayout container) {
		this.container = container;
	}

	public LinearLayout getMainIndex() {
		return mainIndex;
	}

	public void setMainIndex(LinearLayout mainIndex) {
		this.mainIndex = mainIndex;
	}

	// 绘制数字
	public void drawNumber() {
		// Parses docCount into numList, picks the latest to-do and to-read values, and shows them
		// as badges on the first two tabs. Their sum also becomes the app icon badge through
		// UlitHelp.
		domParser = new DomParser(context);
		List<NodeList> docNumLists = domParser.getNodeList(docCount, "object",
				"docCount");
		NodeList docNumList = null;
		if(!docNumLists.isEmpty()){
			docNumList =docNumLists.get(0);
		}
		if (docNumList != null) {
			for (int i = 0; i < docNumList.getLength(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Node node = docNumList.item(i);
				String nameValue = domParser.getAttrValue(node, "name");
				if ("ToDoCount".equalsIgnoreCase(nameValue)) {
					String todonum = domParser.getNodeValue(node);
					map.put("todocount", todonum);
				} else if ("toreadcount".equalsIgnoreCase(nameValue)) {
					String toreadcount = domParser.getNodeValue(node);
					map.put("toreadcount", toreadcount);
				} else if ("DoneCount".equalsIgnoreCase(nameValue)) {
					String donecount = domParser.getNodeValue(node);
					map.put("donecount", donecount);
				} else if ("ToReadedCount".equalsIgnoreCase(nameValue)) {
					String toReadedCount = domParser.getNodeValue(node);
					map.put("toReadedCount", toReadedCount);
				}

				numList.add(map);
			}
		}
		String todocount = "";
		String toreadcount = "";
		String donecount = "";
		String toReadedCount = "";
		if (numList != null) {
			// Later maps overwrite earlier ones, so after repeated refreshes the values from the
			// most recent reply win.
			for (Map<String, Object> map : numList) {
				if (map != null) {
					if (map.get("todocount") != null) {
						todocount = map.get("todocount").toString();
					}
					if (map.get("toreadcount") != null) {
						toreadcount = map.get("toreadcount").toString();
					}
					if (map.get("donecount") != null) {
						donecount = map.get("donecount").toString();
					}
					if (map.get("toReadedCount") != null) {
						toReadedCount = map.get("toReadedCount").toString();
					}
				}
			}
		}

		// Any count of three or more characters is shown as "99", for example "150" becomes "99".
		if (toreadcount != null && toreadcount.length() > 2) {
			toreadcount = "99";
		}
		if (todocount != "" && todocount.length() > 2) {
			todocount = "99";
		}
		if (toReadedCount != null && toReadedCount.length() > 2) {
		}
		if (donecount != null && donecount.length() > 2) {
		}

		BadgeView badge = new BadgeView(self, tvDB);
		badge.setText(todocount);
		badge.setTextSize(12);
		badge.setTextColor(Color.WHITE);
		badge.setBadgeBackgroundColor(Color.RED);
		badge.show();
		BadgeView badge1 = new BadgeView(self, tvDy);
		badge1.setText(toreadcount);
		badge1.setTextSize(12);
		badge1.setTextColor(Color.WHITE);
		badge1.setBadgeBackgroundColor(Color.RED);
		badge1.show();

		// Text that is not an integer is skipped by the catch blocks, so it adds nothing to the
		// total.
		int totalnums = 0;
		if (todocount != null && !todocount.equals("")) {
			try {
				totalnums += Integer.valueOf(todocount.trim());
			} catch (Exception e) {
				
					}
		}
		if (toreadcount != null && !toreadcount.equals("")) {
			try {
				totalnums += Integer.valueOf(toreadcount.trim());
			} catch (Exception e) {
				}
		}
		
		// The icon badge is capped the same way, for example 60 to-do plus 50 to-read gives 110,
		// which is shown as 99.
		if (totalnums >99){
			totalnums = 99;
		}
		UlitHelp.SetBadge(self, totalnums);
	}

	// 按控件大小创建位图，尺寸未就绪时重新加载数据
	public Bitmap createBitmap(ImageView v) {

		// Returns null while the view has not been laid out yet, after starting a fresh count
		// reload, so callers must handle a null bitmap.
		int w = v.getWidth();
		int h = v.getHeight();
		Bitmap bmp = null;
		if (w > 0 && h > 0) {
			bmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);

		} else {

			new Thread(this).start();

		}
		return bmp;
	}

	/**
	 * Binds every view, sets the tab sizes and the to-do tab highlight, then registers this
	 * activity with the application's activity manager before the first child is shown. Two
	 * threads then start: run() for the counts and the first child view, and a mail login whose
	 * reply arrives as MAIL_LOGIN.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		self = this;
		mApplication = ((MoaApplication) getApplication());
		domParser = new DomParser(context);
		isReturn = false;
		lIndexDbwj = (LinearLayout) findViewById(R.id.llayout_index_dbwj);
		lIndexDywj = (LinearLayout) findViewById(R.id.llayout_index_dywj);
		lIndexYbwj = (LinearLayout) findViewById(R.id.llayout_index_ybwj);
		lIndexYywj = (LinearLayout) findViewById(R.id.llayout_index_yywj);
		lIndexCarewj = (LinearLayout) findViewById(R.id.llayout_index_carewj);
		mImgDbwj = (ImageView) findViewById(R.id.iv_index_dbwj);
		mImgYbwj = (ImageView) findViewById(R.id.iv_index_ybwj);
		mImgyywj = (ImageView) findViewById(R.id.iv_index_yywj);
		mImgDywj = (ImageView) findViewById(R.id.iv_index_dywj);
		mImgFocuswj = (ImageView)findViewById(R.id.iv_index_focuswj);
		mImgBottom1 = (ImageView)findViewById(R.id.iv_bottom_first);
		mImgBottom3 = (ImageView)findViewById(R.id.iv_bottom_third);
		mImgBottom4 = (ImageView)findViewById(R.id.iv_bottom_fouth);
			// The four bottom images looked up inside this try are used without null checks by
			// every set...Focus method.
			try{
				mImgBottom5 = (ImageView)findViewById(R.id.iv_bottom_fifth);
				mImgBottom6 = (ImageView)findViewById(R.id.iv_bottom_sixth);
				mImgBottom7 = (ImageView)findViewById(R.id.iv_bottom_more);
				mImgBottom8 = (ImageView)findViewById(R.id.iv_newstores_fouths);
			}catch(Exception ex){
				System.out.println(ex.toString());
			}

		rIndexMain = (RelativeLayout) findViewById(R.id.rlayout_index_main);
		rIndexMail = (RelativeLayout) findViewById(R.id.rlayout_index_mail);
		rIndexBulletin = (RelativeLayout) findViewById(R.id.rlayout_index_bulletin);
		rIndexAuthorize = (RelativeLayout) findViewById(R.id.rlayout_index_authorize);
		rIndexLogout = (RelativeLayout) findViewById(R.id.rlayout_index_logout);
		rIndexMore = (RelativeLayout) findViewById(R.id.rlayout_index_more);
		rIndexContact = (RelativeLayout) findViewById(R.id.rlayout_index_contact);
		lIndexNewStores = (RelativeLayout)findViewById(R.id.rlayout_index_newstores);
		// The new stores entry stays hidden when ContentHttpParams.module is empty.
		if(ContentHttpParams.module.equals("")){
			lIndexNewStores.setVisibility(View.GONE);
		}

		// Both tab backgrounds are decoded once and shared by all eight tab indicator views.
		tabItemNormal = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_index_tab_item);
		tabItemFocus = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_index_tab_item_focus);
		dView1 = (ImageView) findViewById(R.id.view_draw_number_1);
		dView2 = (ImageView) findViewById(R.id.view_draw_number_2);
		dView3 = (ImageView) findViewById(R.id.view_draw_number_3);
		dView4 = (ImageView) findViewById(R.id.view_draw_number_4);
		dView5 = (ImageView) findViewById(R.id.view_draw_number_5);
		dView6 = (ImageView) findViewById(R.id.view_draw_number_6);
		dView7 = (ImageView) findViewById(R.id.view_draw_number_7);
		dView8 = (ImageView) findViewById(R.id.view_draw_number_8);
		tvDB = (TextView) findViewById(R.id.tv_wj_db);
		tvDy = (TextView) findViewById(R.id.tv_wj_dy);
		tvYb = (TextView) findViewById(R.id.tv_wj_yb);
		tvYy = (TextView) findViewById(R.id.tv_wj_yy);
		tvGz = (TextView) findViewById(R.id.tv_wj_gz);
		tvCj = (TextView) findViewById(R.id.tv_wj_cj);
		tvShouquan = (TextView) findViewById(R.id.tv_wj_shouquan);
		tvRiZhi = (TextView) findViewById(R.id.tv_wj_rizhi);

		rDbwj = (RelativeLayout) findViewById(R.id.rl_index_dbwj);
		rYbwj = (RelativeLayout) findViewById(R.id.rl_index_ybwj);
		rYywj = (RelativeLayout) findViewById(R.id.rl_index_yywj);
		rDywj = (RelativeLayout) findViewById(R.id.rl_index_dywj);
		rWcjd = (RelativeLayout) findViewById(R.id.rl_index_cjwj);
		rShouQuan = (RelativeLayout) findViewById(R.id.rl_index_shouquan);
		rRiZhi = (RelativeLayout) findViewById(R.id.rl_index_rizhi);
		rCarewj = (RelativeLayout) findViewById(R.id.rl_index_gzwj);
		initIndexTopWdith(); // 初始化拖动条的宽度
		// 初始化该界面为待办文件
		ChangeDBToFocus();
		
		top_content_img = (ImageView) findViewById(R.id.top_content_img);
		 setImage(top_content_img, "主界面LOGO");
		 
		rDbwj.setOnClickListener(this);
		rYbwj.setOnClickListener(this);
		rYywj.setOnClickListener(this);
		rDywj.setOnClickListener(this);
		rCarewj.setOnClickListener(this);
		rWcjd.setOnClickListener(this);
		rShouQuan.setOnClickListener(this);
		rRiZhi.setOnClickListener(this);

		lIndexDbwj.setOnClickListener(this);
		lIndexDywj.setOnClickListener(this);
		lIndexYbwj.setOnClickListener(this);
		lIndexYywj.setOnClickListener(this);
		lIndexCarewj.setOnClickListener(this);
		rIndexMain.setOnClickListener(this);
		rIndexMail.setOnClickListener(this);
		rIndexBulletin.setOnClickListener(this);
		rIndexContact.setOnClickListener(this);
		llWjTop = (LinearLayout) findViewById(R.id.llayout_wj_top);
		rIndexAuthorize.setOnClickListener(this);
		lIndexNewStores.setOnClickListener(this);
		rIndexLogout.setOnClickListener(this);
		rIndexMore.setOnClickListener(this);
		activityManager = mApplication.getActivityManager();
		container = (LinearLayout) findViewById(R.id.llayout_not_bottom_other);
		mainIndex = (LinearLayout) findViewById(R.id.llayout_not_bottom_index);
		mApplication.setOaMainActivity(this);
		activityManager.pushActivity(OaMainActivity.this);
		activityManager.pushActivityInGroup(OaMainActivity.this);
		// Records the to-do list as the first shown view.
		activityManager.pushString("dbwj");
		// When started with ordering "yes" the bottom bar highlights the new stores entry instead
		// of the main one; RESETTEXT later reads the same extra to pick the child view.
		ordering=getIntent().getStringExtra("ordering");
		if(ordering!=null&&ordering.equals("yes")){
			setFocus("newstores");
		}else
			setFocus("main");
		new Thread(this).start();
		new Thread(new Runnable() {
			Message msg = null;

			@Override
			public void run() {
				try {
					mail_logoXml = service.GetMailSubmit(LoginActivity.userNameInfo,
							LoginActivity.passwordInfo);
					Bundle bundle = new Bundle();
					bundle.putString("mail_logoXml", mail_logoXml);
					msg = new Message();
					msg.setData(bundle);
					msg.what = MAIL_LOGIN;
					handler.sendMessage(msg);
					System.out.println(mail_logoXml);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// / 初期化系统显示
	public void initialSys() {
		// Copies the "alias" intent extra into the system label when it is present.
		String value;
		value = getIntent().getStringExtra("alias");
		if (value != null) {
			mSystemLogin.setText(value.toString());
		}
	}

	// 点击切换系统，会出现下拉界面
	public void change(List<Map<String, Object>> list) {
		// Shows a drop-down list of systems built from the given maps; picking one switches the
		// whole screen to that system.
		View v = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_listview, null);
		ListView lv = (ListView) v.findViewById(R.id.pop_listview);
		PopUpWindowAdapter puw = new PopUpWindowAdapter(context, list);
		lv.setAdapter(puw);

		// 监听选中的菜单项
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, Object> map = (Map<String, Object>) arg0
						.getItemAtPosition(arg2);
				// 获得选中项
				if (map.get("id") != null) {
					// The chosen "id" becomes the global application path and is saved under
					// "appPath" below, so the reload thread, which reads that preference, uses the
					// new system.
					Constants.APP_PATH = map.get("id").toString();
				}
				
				Object orgIdObject = map.get("orgid");
				if (orgIdObject != null) {
					String orgid = map.get("orgid").toString();
					// The chosen org id is stored in both static fields of the application.
					MoaApplication.ORG_ID=orgid;
					MoaApplication.TEMP_ORG_ID = orgid;
				}
				
				SharedPreferences setPreferences = getSharedPreferences("UserInfo", 0);
				Editor _edit = setPreferences.edit();
				_edit.putString("appPath", Constants.APP_PATH);
				_edit.commit();
				Object valuse = map.get("Alias");
				if (valuse != null) {
					mSystemLogin.setText(valuse.toString());
				}
				// Reloads counts in the background, then resets the bottom bar and shows the to-do
				// list of the new system right away.
				reloadActivity();
				// 该初始化字体
				setFocus("main");
				// 切换完系统后切换到待办文件
				ChangeDBToFocus();
				startActivity("dbwj");
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		});
		createDialog(v);

	}

	PopupWindow popWindow;

	/**
	 * Opens the list popup under the top bar; its width scales from a 480-pixel design, for
	 * example a 1080-pixel screen gives 1080*280/480 = 630 pixels, while the height stays at 800.
	 */
	private void createDialog(View dialog) {
		DisplayMetrics dispMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		int screenWidth = dispMetrics.widthPixels;
		Integer x= (int)(screenWidth*280.0/480.0);
		popWindow = new PopupWindow(dialog, x,800);
		popWindow.setAnimationStyle(R.style.popus_anim);
		// 需要设置一下此参数后，才能点击外部 使其隐藏
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
		// The horizontal offset is the screen width less 210 pixels, so a 1080-pixel screen shifts
		// the popup 870 pixels right of the top bar's left edge.
		int x1 = dispMetrics.widthPixels-210;
		popWindow.showAsDropDown(findViewById(R.id.rlayout_topbar),x1,0);
	}

	/**
	 * Returns firstItem followed by the str value of each map that has one, in list order; maps
	 * without the key are skipped, so an empty list gives a one-item result.
	 */
	public List<String> getStringList(List<Map<String, Object>> list,
			String str, String firstItem) {
		List<String> mList = new ArrayList<String>();
		mList.add(firstItem);
		for (Map<String, Object> map : list) {
			if (map.get(str) != null) {
				String value = map.get(str).toString();
				mList.add(value);

			}
		}

		return mList;
	}

	/**
	 * Dispatches clicks by comparing v with the stored views: tab cells move the highlight and
	 * restart their child, while bottom bar entries hide the tab strip.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// The to-do tab also reloads the counts with the current account before redrawing the
		// badges.
		if (v == rDbwj) {
			ChangeDBToFocus();
			try {
				docCount = service.getDocCount(null, ContentHttpParams.account , null, "");
				System.out.println("+++++++++++++++++++++++++++++++++"+docCount);
				drawNumber();
			} catch (Exception e) {
				e.printStackTrace();
			}
			llWjTop.setVisibility(View.VISIBLE);
			startActivity("dbwj");
			curView = "dbwj";
		} else if (v == rIndexContact) {
			llWjTop.setVisibility(View.GONE);
			startActivity("contact");
		} else if (v == rDywj) {
			ChangeDYToFocus();
			llWjTop.setVisibility(View.VISIBLE);
			startActivity("dywj");
			curView = "dywj";
		} else if (v == rYbwj) {
			ChangeYBToFocus();
			llWjTop.setVisibility(View.VISIBLE);
			startActivity("ybwj");
		} else if (v == rYywj) {
			ChangeYYToFocus();
			llWjTop.setVisibility(View.VISIBLE);
			startActivity("yywj");
	}	else if (v == rCarewj) {
			ChangeGZToFocus();
			llWjTop.setVisibility(View.VISIBLE);
			startActivity("carewj");
		} 	else if (v == rWcjd) {
			ChangeCJToFocus();
			llWjTop.setVisibility(View.VISIBLE);
			startActivity("wcjd");
		} 	else if (v == rShouQuan) {
			ChangeShouquanToFocus();
			llWjTop.setVisibility(View.GONE);
			startActivity("authorize");
		} 	else if (v == rRiZhi) {
			ChangeRiZhiToFocus();
			llWjTop.setVisibility(View.GONE);
			startActivity("userlog");
		} else if (v == rIndexMain) {
			ChangeDBToFocus();
			llWjTop.setVisibility(View.VISIBLE);
			startActivity("dbwj");
		} else if (v == rIndexMail) {
			llWjTop.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
			mainIndex.setVisibility(View.GONE);
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity(
							"mail",
							new Intent(context, MailActivityV2.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			activityManager.pushString("mail");
		} else if (v == rIndexBulletin) {
			llWjTop.setVisibility(View.GONE);
			startActivity("bulletin");
		} else if (v == rIndexAuthorize) {
			llWjTop.setVisibility(View.GONE);
			startActivity("authorize");
		} else if(v==lIndexNewStores){
			llWjTop.setVisibility(View.GONE);
			startActivity("newstores");
		} else if (v == rIndexMore) {
			menu_press(mImgBottom7);

		} else if (v == rIndexLogout) {
			// Confirming logout finishes this activity and opens LoginActivity; cancelling only
			// closes the dialog.
			setLogoutFocus();
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("提示").setMessage("你真的要注销么？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							OaMainActivity.this.finish();
							startActivity(new Intent(context,
									LoginActivity.class));
						}
					}).setNegativeButton(" 取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		} else if (v == refreshImg) {
			container.setVisibility(View.VISIBLE);
			mainIndex.setVisibility(View.GONE);
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity(
							"current",
							new Intent(context, getCurrentActivity().getClass())
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 弹出选择框
	private void menu_press(View mImgBottom7) {
		// Opens a small popup of extra actions next to the given view; each entry starts its
		// activity and then closes the popup.
		LayoutInflater inflat = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflat.inflate(R.layout.more_item, null);

		PopupWindow window = new PopupWindow(view, 200, 310);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();
		window.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];
		mImgBottom7.getLocationOnScreen(location);

		window.showAsDropDown(mImgBottom7);
		window.showAtLocation(mImgBottom7, Gravity.NO_GRAVITY, location[0]
				+ mImgBottom7.getWidth(), location[1]);
		TextView butLeave = (TextView) view.findViewById(R.id.leave);
		TextView butdraft = (TextView) view.findViewById(R.id.draft_box);

		butLeave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, LeaveActivity.class);
				startActivity(intent);
				window.dismiss();
				
				
			}
		});

		butdraft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, DraftActivity.class);
				startActivity(intent);
				window.dismiss();
			}
		});

	}

	// / 重新加载activity
	public void reloadActivity(Class claszz) {
		// Restarts the given class as the child with id "current" and shows it in place of the
		// main index.
		container.setVisibility(View.VISIBLE);
		mainIndex.setVisibility(View.GONE);
		container.removeAllViews();
		container.addView(getLocalActivityManager()
				.startActivity("current",
						new Intent(context, claszz)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	/**
	 * Empties the child container, highlights the main bar entry and reloads the counts; run()
	 * clears isReturn again when it finishes.
	 */
	public void returnToMain() {
		container.setVisibility(View.GONE);
		container.removeAllViews();
		setFocus("main");
		isReturn = true;
		new Thread(this).start();
	}

	/**
	 * Shows again the current child of the group registered in activityManager, setting the tab
	 * strip and highlight for activType first.
	 */
	public void returnToPre(String activType, Context context) {
		mainIndex.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
		container.removeAllViews();
		// Contact, bulletin and authorize have no document tabs, so the tab strip is hidden for
		// them.
		if ("contact".equalsIgnoreCase(activType)
				|| "bulletin".equalsIgnoreCase(activType)
				|| "authorize".equalsIgnoreCase(activType)) {
			llWjTop.setVisibility(View.GONE);
		} else {
			llWjTop.setVisibility(View.VISIBLE);
			if ("dbwj".equalsIgnoreCase(activType)) {
				ChangeDBToFocus();
			} else if ("dywj".equalsIgnoreCase(activType)) {
				ChangeDYToFocus();
			} else if ("ybwj".equalsIgnoreCase(activType)) {
				ChangeYBToFocus();
			} else if ("yywj".equalsIgnoreCase(activType)) {
				ChangeYYToFocus();
			}
		}
		Activity activity = activityManager
				.getCurrentActivityFromGroup();
		View view = activity.getWindow().getDecorView();
		// addView throws when the decor view still has a parent; that case is dropped and the
		// container stays empty.
		try {
			container.addView(view);
		} catch (Exception e) {
		}
		setFocus(activType);
	}
	// 利用LocalActivityManager启动相应的activity
	public void startActivity( String str) {
		// Starts the named child inside the container, reusing the name as the
		// LocalActivityManager id and passing it as the "viewName" extra, then records the name
		// with activityManager.
		Intent intent = new Intent();
		intent.putExtra("viewName", str);
		// Only the to-do list gets the status and start values that run() read from the launch
		// intent.
		if (str.equals("dbwj")) {
			intent.putExtra("stauts", stauts);
			intent.putExtra("_start2", _start2);
		}
		// Contact opens the contacts list with the department path and name from Variable cleared;
		// every other name opens ListActivity.
		if (str.equals("contact")) {
			intent.setClass(context, ContactsListActivity.class);
			if (Variable.parentid != null) {
				Variable.parentid.clear();
			}
			if (Variable.departmentName != null) {
				Variable.departmentName = null;
			}
		} else {
			intent.setClass(context, ListActivity.class);
		}

		mainIndex.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
		container.removeAllViews();
		container.addView(getLocalActivityManager().startActivity(str,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		activityManager.pushString(str);
	}


	/**
	 * Runs on a worker thread: reads the launch extras, builds the static service from the saved
	 * server settings, fetches the counts and posts them as RESETTEXT.
	 */
	@Override
	public void run() {

		boolean isLogin = getIntent().getBooleanExtra("ts", false);
		userlog = getIntent().getStringExtra("userlog");
		ordering = getIntent().getStringExtra("ordering");
		stauts = getIntent().getStringExtra("stauts");
		_start2 = getIntent().getStringExtra("_start2");
		Message msg = new Message();
		msg.what = RESETTEXT;
		Message msgd = new Message();
		msgd.what = SET_DIALOG;
		// SET_DIALOG is posted before the network call so the dialog shows while the request runs.
		handler.sendMessage(msgd);
		// 从sp中获得用户名和密码
		sp = getSharedPreferences("UserInfo", 0);
		String userName = sp.getString("fullname", "行政部经理");
		String userId = sp.getString("userid", "xingzhengbujingli");
		String password = sp.getString("password", "");
		String host = sp.getString("host", "");
		String appPath = sp.getString("appPath", "");
		// 获得登陆地址
		String loginUrl = sp.getString("loginUrl",
				"domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		// The service is rebuilt on each run, so later calls use the current host, login URL and
		// application path.
		service = new OaService(mApplication, host, loginUrl, appPath);
		
		try {
			docCount = service.getDocCount(appPath, userId, password,"");
			if(docCount != null){
				android.util.Log.v("docc", docCount);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 将文件数封装到一个bundle对象里面
		Bundle data = new Bundle();
		data.putString("docnum", docCount);

		msg.setData(data);
		// The flag is set before the message is sent; RESETTEXT clears it again on the UI thread.
		isRefresh = true;
		handler.sendMessage(msg);
		isReturn = false;
	}

	// 重置字体方法
	public void ChangeDBToFocus() {
		// Each Change...ToFocus method gives one of the eight tab indicators the focus background
		// with the slide-in animation and white text, and resets the other seven to the normal
		// background and black text.
		dView1.setImageBitmap(tabItemFocus);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_in);
		dView1.setAnimation(anim);
		dView2.setImageBitmap(tabItemNormal);
		dView3.setImageBitmap(tabItemNormal);
		dView4.setImageBitmap(tabItemNormal);
		dView5.setImageBitmap(tabItemNormal);
		dView6.setImageBitmap(tabItemNormal);
		dView7.setImageBitmap(tabItemNormal);
		dView8.setImageBitmap(tabItemNormal);
		tvDB.setTextColor(Color.WHITE);
		tvDy.setTextColor(Color.BLACK);
		tvYb.setTextColor(Color.BLACK);
		tvYy.setTextColor(Color.BLACK);
		tvGz.setTextColor(Color.BLACK);
		tvCj.setTextColor(Color.BLACK);
		tvShouquan.setTextColor(Color.BLACK);
		tvRiZhi.setTextColor(Color.BLACK);
	}

	/**
	 * Indicator 2 and the to-read text.
	 */
	public void ChangeDYToFocus() {// 待阅
		dView1.setImageBitmap(tabItemNormal);
		dView2.setImageBitmap(tabItemFocus);

		// 待阅动画
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_in);
		dView2.setAnimation(anim);

		dView3.setImageBitmap(tabItemNormal);
		dView4.setImageBitmap(tabItemNormal);
		dView5.setImageBitmap(tabItemNormal);
		dView6.setImageBitmap(tabItemNormal);
		dView7.setImageBitmap(tabItemNormal);
		dView8.setImageBitmap(tabItemNormal);
		tvDB.setTextColor(Color.BLACK);
		tvDy.setTextColor(Color.WHITE);
		tvYb.setTextColor(Color.BLACK);
		tvYy.setTextColor(Color.BLACK);
		tvGz.setTextColor(Color.BLACK);
		tvCj.setTextColor(Color.BLACK);
		tvShouquan.setTextColor(Color.BLACK);
		tvRiZhi.setTextColor(Color.BLACK);
	}

	/**
	 * Indicator 3 and the done text.
	 */
	public void ChangeYBToFocus() {// 已办
		dView1.setImageBitmap(tabItemNormal);
		dView2.setImageBitmap(tabItemNormal);
		dView3.setImageBitmap(tabItemFocus);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_in);
		dView3.setAnimation(anim);
		dView4.setImageBitmap(tabItemNormal);
		dView5.setImageBitmap(tabItemNormal);
		dView6.setImageBitmap(tabItemNormal);
		dView7.setImageBitmap(tabItemNormal);
		dView8.setImageBitmap(tabItemNormal);
		tvDB.setTextColor(Color.BLACK);
		tvDy.setTextColor(Color.BLACK);
		tvYb.setTextColor(Color.WHITE);
		tvYy.setTextColor(Color.BLACK);
		tvGz.setTextColor(Color.BLACK);
		tvCj.setTextColor(Color.BLACK);
		tvShouquan.setTextColor(Color.BLACK);
		tvRiZhi.setTextColor(Color.BLACK);
	}

	/**
	 * Indicator 4 and the read text.
	 */
	public void ChangeYYToFocus() {// 已阅
		dView1.setImageBitmap(tabItemNormal);
		dView2.setImageBitmap(tabItemNormal);
		dView3.setImageBitmap(tabItemNormal);
		dView4.setImageBitmap(tabItemFocus);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_in);
		dView4.setAnimation(anim);
		dView5.setImageBitmap(tabItemNormal);
		dView6.setImageBitmap(tabItemNormal);
		dView7.setImageBitmap(tabItemNormal);
		dView8.setImageBitmap(tabItemNormal);
		tvDB.setTextColor(Color.BLACK);
		tvDy.setTextColor(Color.BLACK);
		tvYb.setTextColor(Color.BLACK);
		tvYy.setTextColor(Color.WHITE);
		tvGz.setTextColor(Color.BLACK);
		tvCj.setTextColor(Color.BLACK);
		tvShouquan.setTextColor(Color.BLACK);
		tvRiZhi.setTextColor(Color.BLACK);
	}
	/**
	 * Indicator 5 and the followed text.
	 */
	public void ChangeGZToFocus() {//关注
		dView1.setImageBitmap(tabItemNormal);
		dView2.setImageBitmap(tabItemNormal);
		dView3.setImageBitmap(tabItemNormal);
		dView4.setImageBitmap(tabItemNormal);
		dView5.setImageBitmap(tabItemFocus);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_in);
		dView5.setAnimation(anim);
		dView6.setImageBitmap(tabItemNormal);
		dView7.setImageBitmap(tabItemNormal);
		dView8.setImageBitmap(tabItemNormal);
		tvDB.setTextColor(Color.BLACK);
		tvDy.setTextColor(Color.BLACK);
		tvYb.setTextColor(Color.BLACK);
		tvYy.setTextColor(Color.BLACK);
		tvGz.setTextColor(Color.WHITE);
		tvCj.setTextColor(Color.BLACK);
		tvShouquan.setTextColor(Color.BLACK);
		tvRiZhi.setTextColor(Color.BLACK);
	}

	/**
	 * Indicator 6 and the cj text.
	 */
	public void ChangeCJToFocus() {
		dView1.setImageBitmap(tabItemNormal);
		dView2.setImageBitmap(tabItemNormal);
		dView3.setImageBitmap(tabItemNormal);
		dView4.setImageBitmap(tabItemNormal);
		dView5.setImageBitmap(tabItemNormal);
		dView7.setImageBitmap(tabItemNormal);
		dView8.setImageBitmap(tabItemNormal);
		dView6.setImageBitmap(tabItemFocus);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_in);
		dView6.setAnimation(anim);
		tvDB.setTextColor(Color.BLACK);
		tvDy.setTextColor(Color.BLACK);
		tvYb.setTextColor(Color.BLACK);
		tvYy.setTextColor(Color.BLACK);
		tvGz.setTextColor(Color.BLACK);
		tvShouquan.setTextColor(Color.BLACK);
		tvRiZhi.setTextColor(Color.BLACK);
		tvCj.setTextColor(Color.WHITE);
	}
	/**
	 * Indicator 7 and the authorization text.
	 */
	public void ChangeShouquanToFocus() {//授权
		dView1.setImageBitmap(tabItemNormal);
		dView2.setImageBitmap(tabItemNormal);
		dView3.setImageBitmap(tabItemNormal);
		dView4.setImageBitmap(tabItemNormal);
		dView5.setImageBitmap(tabItemNormal);
		dView6.setImageBitmap(tabItemNormal);
		dView8.setImageBitmap(tabItemNormal);
		dView7.setImageBitmap(tabItemFocus);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_in);
		dView7.setAnimation(anim);
		tvDB.setTextColor(Color.BLACK);
		tvDy.setTextColor(Color.BLACK);
		tvYb.setTextColor(Color.BLACK);
		tvYy.setTextColor(Color.BLACK);
		tvGz.setTextColor(Color.BLACK);
		tvCj.setTextColor(Color.BLACK);
		tvShouquan.setTextColor(Color.WHITE);
		tvRiZhi.setTextColor(Color.BLACK);
	}
	/**
	 * Indicator 8 and the log text.
	 */
	public void ChangeRiZhiToFocus() {//日志
		dView1.setImageBitmap(tabItemNormal);
		dView2.setImageBitmap(tabItemNormal);
		dView3.setImageBitmap(tabItemNormal);
		dView4.setImageBitmap(tabItemNormal);
		dView5.setImageBitmap(tabItemNormal);
		dView6.setImageBitmap(tabItemNormal);
		dView8.setImageBitmap(tabItemFocus);
		dView7.setImageBitmap(tabItemNormal);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_in);
		dView8.setAnimation(anim);
		tvDB.setTextColor(Color.BLACK);
		tvDy.setTextColor(Color.BLACK);
		tvYb.setTextColor(Color.BLACK);
		tvYy.setTextColor(Color.BLACK);
		tvGz.setTextColor(Color.BLACK);
		tvCj.setTextColor(Color.BLACK);
		tvRiZhi.setTextColor(Color.WHITE);
		tvShouquan.setTextColor(Color.BLACK);
	}

	// 针对不同的activity进行底部按钮的焦点的改变
	public void setContactFocus() {
		// Each set...Focus method resets the bottom bar images and gives the chosen entry its
		// focus image with the zoom animation; this one focuses the sixth image.
		mImgBottom1.setImageResource(R.drawable.main);
		mImgBottom3.setImageResource(R.drawable.ggtz);
		mImgBottom4.setImageResource(R.drawable.authorization);
		mImgBottom5.setImageResource(R.drawable.logout);
		mImgBottom6.setImageResource(R.drawable.mail_bar_focus);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
		mImgBottom6.setAnimation(anim);
		mImgBottom7.setImageResource(R.drawable.logout);
		mImgBottom8.setImageResource(R.drawable.icon_more);
		
	}

	/**
	 * Focuses the first bottom image.
	 */
	public void setMainFocus() {
		mImgBottom1.setImageResource(R.drawable.main_bar_focus);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
		mImgBottom1.setAnimation(anim);
		mImgBottom3.setImageResource(R.drawable.ggtz);
		mImgBottom4.setImageResource(R.drawable.authorization);
		mImgBottom5.setImageResource(R.drawable.logout);
		mImgBottom6.setImageResource(R.drawable.mail);
		mImgBottom7.setImageResource(R.drawable.logout);
		mImgBottom8.setImageResource(R.drawable.icon_more);
	}
	/**
	 * Focuses the eighth image with its alternate icon.
	 */
	public void setNewstoresFocus(){
		mImgBottom1.setImageResource(R.drawable.main);
		mImgBottom3.setImageResource(R.drawable.ggtz);
		mImgBottom4.setImageResource(R.drawable.authorization);
		mImgBottom5.setImageResource(R.drawable.logout);
		mImgBottom7.setImageResource(R.drawable.logout);
		mImgBottom6.setImageResource(R.drawable.mail);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
		mImgBottom8.setAnimation(anim);
		mImgBottom8.setImageResource(R.drawable.icon_more2);
	}
	/**
	 * Resets all bottom images to their normal icons without animating any of them.
	 */
	public void setMailFocus() {
		mImgBottom1.setImageResource(R.drawable.main);
		mImgBottom3.setImageResource(R.drawable.ggtz);
		mImgBottom4.setImageResource(R.drawable.authorization);
		mImgBottom5.setImageResource(R.drawable.logout);
		mImgBottom6.setImageResource(R.drawable.mail);
		mImgBottom7.setImageResource(R.drawable.logout);
		mImgBottom8.setImageResource(R.drawable.icon_more);
	}

	/**
	 * Focuses the third image.
	 */
	public void setBulletinFocus() {
		mImgBottom1.setImageResource(R.drawable.main);
		mImgBottom3.setImageResource(R.drawable.ggtz_bar_focus);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
		mImgBottom3.setAnimation(anim);
		mImgBottom4.setImageResource(R.drawable.authorization);
		mImgBottom5.setImageResource(R.drawable.logout);
		mImgBottom6.setImageResource(R.drawable.mail);
		mImgBottom7.setImageResource(R.drawable.logout);
		mImgBottom8.setImageResource(R.drawable.icon_more);
	}

	/**
	 * Focuses the fourth image.
	 */
	public void setAuthorizeFocus() {
		mImgBottom1.setImageResource(R.drawable.main);
		mImgBottom3.setImageResource(R.drawable.ggtz);
		mImgBottom4.setImageResource(R.drawable.authorize_bar_focus);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
		mImgBottom4.setAnimation(anim);
		mImgBottom5.setImageResource(R.drawable.logout);
		mImgBottom7.setImageResource(R.drawable.logout);
		mImgBottom6.setImageResource(R.drawable.mail);
		mImgBottom8.setImageResource(R.drawable.icon_more);
	}

	/**
	 * Gives the fifth and seventh images the logout focus image and animates only the fifth.
	 */
	public void setLogoutFocus() {
		mImgBottom1.setImageResource(R.drawable.main);
		mImgBottom3.setImageResource(R.drawable.ggtz);
		mImgBottom4.setImageResource(R.drawable.authorization);
			mImgBottom5.setImageResource(R.drawable.logout_bar_focus);
			mImgBottom7.setImageResource(R.drawable.logout_bar_focus);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
			mImgBottom5.setAnimation(anim);
		mImgBottom6.setImageResource(R.drawable.mail);
		mImgBottom8.setImageResource(R.drawable.icon_more);
	}

	/**
	 * Maps a view name to a bottom bar highlight: the five document lists and "main" use the main
	 * entry, "contact" and "more" share one entry, and names not listed here, such as "wcjd" or
	 * "userlog", leave the bar as it is.
	 */
	public void setFocus(String activityType) {
		if ("dbwj".equalsIgnoreCase(activityType)) {
			setMainFocus();
		} else if ("dywj".equalsIgnoreCase(activityType)) {
			setMainFocus();
		} else if ("ybwj".equalsIgnoreCase(activityType)) {
			setMainFocus();
		} else if ("yywj".equalsIgnoreCase(activityType)) {
			setMainFocus();
		} else if ("carewj".equalsIgnoreCase(activityType)) {
			setMainFocus();
		} else if ("bulletin".equalsIgnoreCase(activityType)) {
			setBulletinFocus();
		} else if ("authorize".equalsIgnoreCase(activityType)) {
			setAuthorizeFocus();
		} else if ("mail".equalsIgnoreCase(activityType)) {
			setMailFocus();
		} else if ("main".equalsIgnoreCase(activityType)) {
			setMainFocus();
		} else if ("contact".equalsIgnoreCase(activityType)) {
			setContactFocus();
		} else if ("more".equalsIgnoreCase(activityType)) {
			setContactFocus();
		} else if ("newstores".equalsIgnoreCase(activityType)) {
			setNewstoresFocus();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Creates the custom menu once and reuses it, showing its popup at the bottom of the main
	 * layout.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		if (mCustomMenu == null) {
			mCustomMenu = new CustomedMenu(this, this, "oaMainActivity");
		}
		PopupWindow pop = mCustomMenu.getPopmenu();
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);

		return false;
	}

	/**
	 * Same refresh as run() but without rereading the launch extras: it rebuilds the service from
	 * the saved settings, asks for counts with Constants.APP_PATH and posts SET_DIALOG and then
	 * RESETTEXT.
	 */
	public void reloadActivity(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgd = new Message();
				msgd.what = SET_DIALOG;
				handler.sendMessage(msgd);
		isRefresh = true;
		sp = getSharedPreferences("UserInfo", 0);
		String userName = sp.getString("fullname", "");
		String userId = sp.getString("userid", "");
		String password = sp.getString("password", "");
		String host = sp.getString("host", "http://oaserver.example/");
		// After a system switch this preference already holds the value that change() saved.
		String appPath = sp.getString("appPath", Constants.APP_PATH);
		String loginUrl = sp.getString("loginUrl", "");
		service = new OaService(mApplication, host, loginUrl, appPath);
		
			try {
				docCount = service.getDocCount(Constants.APP_PATH, userId,
						password,"");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 将文件数封装到一个bundle对象里面
			Message msg = new Message();
			msg.what = RESETTEXT;
			Bundle data = new Bundle();
			data.putString("docnum", docCount);
			msg.setData(data);
			handler.sendMessage(msg);
			
		}
		}).start();
	}

	/**
	 * 返回键交给当前子activity处理
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the group's current child; the key is always reported as handled, so the
		// group itself never closes on Back.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {

			LocalActivityManager lam = this.getLocalActivityManager();
			Activity car = lam.getCurrentActivity();

			car.onKeyDown(keyCode, event);
			result = true;
			break;
		}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;


	}
	/**
	 * Loads the named image into v in the background, using the saved host; an empty host only
	 * shows a toast.
	 */
	public void setImage(View v, String filename) {
		EcImgLoader loader = new EcImgLoader(self);
		SharedPreferences sp = self.getSharedPreferences("UserInfo", 0);
		String host = sp.getString("host", "http://oaserver.example/");
		if (host.equalsIgnoreCase("")) {
			Toast.makeText(self, "服务器地址为空，请在设置界面设置服务器地址",
					Toast.LENGTH_SHORT).show();
		} else {
			OaService service = new OaService(mApplication, host, null, null);
			new Thread(new Runnable() {
				@Override
				public void run() {

					SharedPreferences preference = self
							.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                   String appPath = preference.getString("appPath",  Constants.APP_PATH);
					String imgXml = null;
					String downXml = null;
					try {

						// The resolution string joins width and height with "X", for example 1080
						// by 1920 gives "1080X1920".
						String resolution = Logo.dm.widthPixels + "X"
								+ Logo.dm.heightPixels;
						imgXml = service.getImgStateV(resolution);
						String type = "5";
						String downStatus = "1";
						downXml = mXmlDate.getImgInfoXml(resolution, type,
								downStatus);
						final String finalDownXml = downXml;
						final String finalImgXml = imgXml;
						// The image loaders touch views, so they run on the UI thread with the two
						// XML replies captured as final copies.
						self.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadOaImage loi = new LoadOaImage(self, self);
								GetOaImage goi = new GetOaImage(self, finalImgXml);
								goi.getImageBean(filename);
								loi.loadOaImage(v, loader, filename, finalDownXml);
							}
						});
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}).start();
		}
	}
	// 设置indexTop宽度
	public void initIndexTopWdith(){
		// Gives each of the eight tab cells a quarter of the screen width, for example 1080 pixels
		// gives 270-pixel cells, and also fills the static display size fields.
		DisplayMetrics dispMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth(); 
		int item_width = width/4;
		display_width = dispMetrics.widthPixels;
		display_heigh = dispMetrics.heightPixels;
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.FILL_PARENT);
		params.gravity=Gravity.CENTER;
		rDbwj.setLayoutParams(params);
		rYbwj.setLayoutParams(params);
		rYywj.setLayoutParams(params);
		rDywj.setLayoutParams(params);
		rWcjd.setLayoutParams(params);
		rShouQuan.setLayoutParams(params);
		rRiZhi.setLayoutParams(params);
		rCarewj.setLayoutParams(params);
		
		rDbwj.setGravity(Gravity.CENTER);
		rYbwj.setGravity(Gravity.CENTER);
		rYywj.setGravity(Gravity.CENTER);
		rDywj.setGravity(Gravity.CENTER);
		rWcjd.setGravity(Gravity.CENTER);
		rCarewj.setGravity(Gravity.CENTER);
		rShouQuan.setGravity(Gravity.CENTER);
		rRiZhi.setGravity(Gravity.CENTER);
	}
	/**
	 * Returns the screen area in pixels, for example 1080 by 1920 gives 2073600.
	 */
	private int getWiHe(){
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay(); 
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		return screenWidth*screenHeight;
	}

}
