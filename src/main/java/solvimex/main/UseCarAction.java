/*
 * Drives one vehicle-use application screen in two modes chosen by the "isCar" intent extra: "F"
 * builds a blank form prefilled with the signed-in user's name, phone and department, and "T"
 * loads an existing document by docId and dbname. Most server calls run through OaService on plain
 * worker threads, which hand their XML or JSON replies to the main-thread handler as Message
 * codes; the handler parses them with DomParser and fills the views, tabs and attachment list.
 * Saving runs succeed(), then savaCar, then banli and getBlwjContent, whose flow JSON feeds
 * setBlwjDialog; the route and handler choices made there are joined into strings and sent by
 * submitFinal. Several fields (xmlStr, xmlStri, xmlStrLcrz, carXml) cache server replies until a
 * refresh clears them.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DataBaseManager;
import solvimex.Ulit.DomParser;
import solvimex.Ulit.EcExceptionManager;
import solvimex.Ulit.SolvimexDatetimePickerDialog;
import solvimex.Ulit.ParseXml;
import solvimex.Ulit.RoundProgressBar;
import solvimex.Ulit.UlitHelp;
import solvimex.adapter.AttachAdapter;
import solvimex.adapter.BlwjDialogFirstAdapter;
import solvimex.adapter.HistoryIdeasAdapter;
import solvimex.adapter.IdeasAdapter;
import solvimex.adapter.LcrzAdapter;
import solvimex.bean.DownloadInfo;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.Hex;
import solvimex.http.OaService;
import solvimex.http.download.DownloadProgressListener;
import solvimex.view.EcDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements OnClickListener so one onClick serves every tappable view, Runnable so run() can
 * re-fetch an opened document, and DownloadProgressListener so attachment download progress,
 * completion and errors arrive through the callbacks at the end of the class.
 */
public class UseCarAction extends Activity implements OnClickListener,
		Runnable, OnItemClickListener, DownloadProgressListener {
	/**
	 * Message.what codes for handler; handleMessage switches on these values, so each must stay
	 * distinct from the others (they currently cover 0 to 13 plus 15).
	 */
	protected static final int SETDIALOG = 0x01;
	private static final int DELUERINFO = 0;
	private static final int IS_SUBMIT = 2;
	private static final int SETLIST=3;
	private static final int SUBMIT_ACTION = 6;
	private static final int OPEN_ATTACHMENT_CUR = 8;
	private static final int FAILUE = 4;
	private static final int SetIdea = 9;
	private static final int SetComIdea = 12;
	private static final int SetLog = 10;
	private static final int Server_Err = 7;
	protected static final int OPEN_ATTACHMENT = 11;
	protected static final int SET_BLWJ_DIALOG = 5;
	private static final int FINISHDOWNLOAD = 13;
	private static final int UpdateProcess = 15;
	private RelativeLayout bottom_01;
	private RelativeLayout ll_blwj_writeIdea;
	private EditText mEdittext;
	private OaService service;
	private boolean ts;
	private GridView gridView;
	private Context context;
	private ListView atListview,lvFirstLayer,lvDepAndUser;
	private TextView tvTopCenter;
	private SharedPreferences preference;
	String host;
	private MoaApplication mApplication;
	private EcActivityManager activityManager;
	/**
	 * Server id of the document on screen: empty for a new form, taken from the intent in mode
	 * "T", and read from the save reply in banli for mode "F".
	 */
	private String docId;
	/**
	 * Set by the refresh button so the next getInfo call drops every cached reply before fetching;
	 * getInfo resets it as soon as the fetch thread has started.
	 */
	private boolean refresh_boolean = false;
	private ImageView save, back;
	private ImageView	mIvDefinedIdeas,iv_writeIdea, ivNofile;
	private PopupWindow blwjPop;
	private EditText deptName, useCarReason, reachPlace, peopleNumbers,
			distance, remark, useCarStartTime, useCarEndTime;
	private TextView applyTime, userName, userPhone;
	public SolvimexDatetimePickerDialog datatimeDialog;
	private AttachAdapter atAdapter;
	private CheckBox checkbox;
	/**
	 * Row index last tapped in whichever single-choice dialog is open; the department, vehicle and
	 * driver pickers all share this one field.
	 */
	private int mSelectedItem = 0;
	private String attContent = null;
	private String UpdateTime;
	/**
	 * Static and public, set each time DownloadLogic or openLocalFile picks an attachment; the
	 * handler's open cases build the local file path from this name.
	 */
	public static String downAttachName = null;
	public static String downAttachId="";
	private String fileSize;
	private AlertDialog mDialog_dept = null;
	private String[] deptListView = null;
	private String xml = "";
	private EcDialog dialog;
	private UseCarAction self;
	private String _start2 = null;
	private String tmpDate = null;
	private TextView mTmpTv;
	private ImageView topLfImg,topRtImg;
	/**
	 * Mode flag from the intent: "F" for a new application, "T" for an existing one. onClick,
	 * banli and run branch on it and do nothing for any other value.
	 */
	private String isCar;
	private ImageView refreshImg;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mMinute;
	private int mHour;
	private String States;
	private TextView state;
	HashMap<String, Object> map = null;
	private String path = null;
	String appPath;
	private String tmpStr = null;
	private String mimeType = null;
	/**
	 * One entry per route in the flow JSON, each the list of task-node maps for that route; index
	 * i matches routeNames index i and the spinner position.
	 */
	private List<List<Map<String, Object>>> firstList = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Task nodes of the route currently chosen in the spinner; the submit check treats an empty
	 * list as a route that needs no handler selection.
	 */
	private List<Map<String, Object>> dynamicNolist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> taskNodeList;
	private String blwjGetFlow;
	List<String> routeNames = new ArrayList<String>();
	List<String> taskNodeNames = new ArrayList<String>();
	private BlwjDialogFirstAdapter blwjDialogFirstAdapter;
	private int curPos = 0;
	private LinearLayout liucheng, lsyj, fujian;
	/**
	 * Submission state built in the submit click: the chosen route, the idea text and time, and
	 * the nextP/nextU strings listing target nodes and their users. nextP and nextU are appended
	 * to, and are reset to empty only on the must-select failure path and on the empty-idea path
	 * in submitFinal.
	 */
	private String routeSubmitideaContent, idea, routeSubmitideaDate,
			routeSubmit, routeSubmitideanextP = "", routeSubmitideanextU = "";
	/**
	 * Cached server replies: xmlStr the document, xmlStrLcrz the flow log, xmlStri the history
	 * ideas, xmlComIdeas the common phrases, carXml the vehicle list. A null cache means not
	 * fetched yet; the tab clicks fetch only when their cache is null.
	 */
	private String dbName, docid, xmlStr,xmlStrLcrz,xmlStri,xmlComIdeas,havedoc = "",carXml;
	private String IsSelDriver;
	private String fullName;
	private EditText carList,carName,FlInstKMRea,FlThings,FlMemo2;
	private TextView carType,carName_check;
	private IdeasAdapter smp;
	private HistoryIdeasAdapter hisAdapter;
	private LcrzAdapter lcrzAdapter;
	private RelativeLayout edit_idea, edit_liucheng, car_jbxx,fjxx;
	private LinearLayout pcxx;
	private ScrollView carItme;
	private ListView lcrzListview;
	private ListView hisListview;
	private LinearLayout write_idea;
	private LinearLayout top_01,top_02,top_03;
	private TextView deptName_02,userName_02,userPhone_02,useCarReason_02,reachPlace_02,peopleNumbers_02,distance_02,remark_02,useCarStartTime_02,useCarEndTime_02,carList_02,carName_02,FlInstKMRea_02,FlThings_02,FlMemo2_02;
	List<Map<String, Object>> historyIdeas;
	private String workid;
	private ImageView mIvHistorySug,mIvAttachment,mIvBasicInfo,mIvCkzw;
	private DataBaseManager dataBaseManager;
	/** 下载时的文件名称 */
	private String DownFilename;
	/**进度条效果*/
	private RoundProgressBar Bar= null;
	private RoundProgressBar downloadbar;
	/**点击下载转为对号*/
	private ImageView Image;
	/**标题栏*/
	LinearLayout topLayout;
	private boolean isBlwjReresh,isBlwjDialog;
	/*处理默认意见 */
	private List<Map<String, Object>> ideasList = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> attachList = new ArrayList<Map<String,Object>>();
 	/**
 	 * Per-route list of nodes that must receive a handler, keyed by routeName and mustNextTN,
 	 * filled by getJsonDatasToList and read by the submit click.
 	 */
 	private List<Map<String, String>> mustLists = new ArrayList<Map<String,String>>();
	private List<Map<String, Object>> dblist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> lcrzList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> historyIdeasList = new ArrayList<Map<String, Object>>();
	private String workName="";
	private DomParser domParser;
	/**
	 * Whether an idea must be written: 0 hides the idea row and lets submission go ahead without
	 * text, 1 shows the row and requires text. getIdeaType stores 5 when the document carries no
	 * ideatype value.
	 */
	private int ideaType = 0;
	/**
	 * 0 shows the form read-only through the _02 text views, 1 shows the editable inputs; the save
	 * in mode "T" reads its application fields from whichever set this selects.
	 */
	private int canEditType = 0;
	/**
	 * Index of the chosen vehicle in the vehicle XML, or -1 when none is chosen or a typed plate
	 * matched nothing; the driver picker reads the drivers for this index.
	 */
	private int car_Number = -1;
	public List<Map<String, RoundProgressBar>> roundProgressBarList = new ArrayList<Map<String, RoundProgressBar>>();
	
	/**
	 * Builds the screen, registers it with the application's activity manager and reads host,
	 * login URL and app path from the "UserInfo" preferences to create OaService. The "isCar"
	 * extra must be present, since toString is called on it. Mode "F" shows the editable inputs
	 * and hides the other tab buttons and top rows; mode "T" shows the read-only views, needs the
	 * "docId" and "dbname" extras, starts the document fetch through getInfo and then wires the
	 * vehicle, driver, tab and attachment listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardialog);
		initView();
		mApplication = (MoaApplication) getApplication();
		activityManager = mApplication.getActivityManager();
		activityManager.pushActivity(UseCarAction.this);
		context = this;
		self = this;
		deptName.setOnClickListener(this);
		useCarStartTime.setOnClickListener(this);
		useCarEndTime.setOnClickListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		mIvDefinedIdeas.setOnClickListener(this);
		refreshImg = (ImageView) findViewById(R.id.top_right_img);
		refreshImg.setOnClickListener(this);
		// Mode 0 is private access; the same "UserInfo" file also carries the attachment redraw
		// flag read in onResume.
		preference = getSharedPreferences("UserInfo", 0);
		host = preference.getString("host", "");
		String loginUrl = preference.getString("loginUrl",
				"domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		appPath = preference.getString("appPath", "");
		service = new OaService(mApplication, host, loginUrl, appPath);
		Intent intent = getIntent();
		isCar = intent.getStringExtra("isCar").toString();
		if (isCar.equals("F")) {// 新建t时候隐藏列表，显示空的列表，否则显示内容
			refreshImg.setVisibility(View.GONE);
			// Mode "F" starts with an empty docId, which banli later replaces from the save reply;
			// ideaType 0 lets banli go on to the flow step without idea text.
			docId = "";
			workid = "";
			ideaType = 0;
			Fvisible();
			setView();
			edit_idea.setVisibility(View.GONE);
			edit_liucheng.setVisibility(View.GONE);
			fjxx.setVisibility(View.GONE);
			ll_blwj_writeIdea.setVisibility(View.GONE);
			iv_writeIdea.setVisibility(View.GONE);
			top_01.setVisibility(View.GONE);
			top_02.setVisibility(View.GONE);
			top_03.setVisibility(View.GONE);
		} if(isCar.equals("T")) {// 从列表跳转后执行的
			refreshImg.setVisibility(View.VISIBLE);
			docId = intent.getStringExtra("docId").toString();
			dbName = intent.getStringExtra("dbname").toString();
			Tvisible();
			edit_idea.setVisibility(View.VISIBLE);
			edit_liucheng.setVisibility(View.VISIBLE);
			car_jbxx.setVisibility(View.VISIBLE);
			top_01.setVisibility(View.VISIBLE);
			top_02.setVisibility(View.VISIBLE);
			top_03.setVisibility(View.VISIBLE);
			getInfo(); 
			carList.setOnClickListener(this);
			carName_check.setOnClickListener(this);
			edit_liucheng.setOnClickListener(this);
			edit_idea.setOnClickListener(this);
			car_jbxx.setOnClickListener(this);
			fjxx.setOnClickListener(this);
			atListview.setOnItemClickListener(this);
		}
	}
	//重写 OnResume（）方法，判断是否有数据返回给适配器，让其刷新
	@Override
	protected void onResume() {
		// When the stored "attachlist" value is "1" the attachment list redraws and the flag is
		// written back to "0", so the redraw happens once per flag; any other value, including the
		// default used when nothing is stored, leaves the list alone.
		preference = getSharedPreferences("UserInfo", 0);
		String attachStr=preference.getString("attachlist", "attachlist");
		//判断条件
		if(attachStr.equals("1")){
			//是否有数据
			if(atAdapter != null){
				atAdapter.notifyDataSetChanged();
			}
			//edit保存
			SharedPreferences.Editor edit = preference.edit();
			edit.putString("attachlist", "0");
			edit.commit();
		}
		//调用父类的onResume()方法
		super.onResume();
	}
	/** 初始化界面控件 */
	private void initView() {
		// Looks up every view once; each form field has an editable input and a read-only "_02"
		// TextView copy, and Fvisible, Tvisible and getEditType decide which copy is shown.
		state = (TextView) findViewById(R.id.tv_biaog_state);
		deptName = (EditText) findViewById(R.id.tv_deptName);
		applyTime = (TextView) findViewById(R.id.tv_time);
		userName = (TextView) findViewById(R.id.tv_user);
		userPhone = (TextView) findViewById(R.id.tv_phone);
		useCarReason = (EditText) findViewById(R.id.ed_reason);
		reachPlace = (EditText) findViewById(R.id.ed_reachPlace);
		peopleNumbers = (EditText) findViewById(R.id.ed_peopleNumbers);
		distance = (EditText) findViewById(R.id.ed_distance);
		remark = (EditText) findViewById(R.id.ed_remark);
		useCarStartTime = (EditText) findViewById(R.id.ed_useCarStartTime);
		useCarEndTime = (EditText) findViewById(R.id.ed_useCarEndTime);
		
		deptName_02= (TextView) findViewById(R.id.tv_deptName_tx);
		userName_02= (TextView) findViewById(R.id.tv_user_tx);
		userPhone_02= (TextView) findViewById(R.id.tv_phone_tx);
		useCarReason_02= (TextView) findViewById(R.id.ed_reason_tx);
		reachPlace_02= (TextView) findViewById(R.id.ed_reachPlace_tx);
		peopleNumbers_02= (TextView) findViewById(R.id.ed_peopleNumbers_tx);
		distance_02= (TextView) findViewById(R.id.ed_distance_tx);
		remark_02= (TextView) findViewById(R.id.ed_remark_tx);
		useCarStartTime_02= (TextView) findViewById(R.id.ed_useCarStartTime_tx);
		useCarEndTime_02= (TextView) findViewById(R.id.ed_useCarEndTime_tx);
		carList = (EditText) findViewById(R.id.tv_carLis);
		carType = (TextView) findViewById(R.id.tv_carType);
		carName = (EditText) findViewById(R.id.tv_carName);
		carName_check = (TextView) findViewById(R.id.iv_carNames);
		FlInstKMRea = (EditText) findViewById(R.id.tv_flInstKMRea);
		FlThings = (EditText) findViewById(R.id.tv_flThings);
		FlMemo2 = (EditText) findViewById(R.id.tv_flMemo2);
		mEdittext = (EditText) findViewById(R.id.et_writeIdea);
		// mIvDefinedIdeas and iv_writeIdea below resolve the same view id, as do bottom_01 and
		// ll_blwj_writeIdea, so hiding the view through one field hides it for the other as well.
		mIvDefinedIdeas = (ImageView) findViewById(R.id.iv_writeIdea);
		
		carList_02= (TextView) findViewById(R.id.tv_carLis_tx);
		carName_02= (TextView) findViewById(R.id.tv_carName_tx);
		FlInstKMRea_02= (TextView) findViewById(R.id.tv_flInstKMRea_tx);
		FlThings_02= (TextView) findViewById(R.id.tv_flThings_tx);
		FlMemo2_02= (TextView) findViewById(R.id.tv_flMemo2_tx);
		
		fjxx = (RelativeLayout) findViewById(R.id.rl_blwj_fjxx);
		edit_idea = (RelativeLayout) findViewById(R.id.rl_blwj_lsyj);
		edit_liucheng = (RelativeLayout) findViewById(R.id.rl_blwj_ckzw);
		car_jbxx = (RelativeLayout) findViewById(R.id.rl_blwj_jbxx);
		save = (ImageView) findViewById(R.id.iv_blwj_blwj);
		back = (ImageView) findViewById(R.id.top_left_img);
		
		write_idea = (LinearLayout) findViewById(R.id.llayout_blwj_bottom);
		pcxx = (LinearLayout) findViewById(R.id.ll_pcxx);
		bottom_01 = (RelativeLayout) findViewById(R.id.ll_blwj_writeIdea);
		ll_blwj_writeIdea = (RelativeLayout) findViewById(R.id.ll_blwj_writeIdea);
		iv_writeIdea = (ImageView) findViewById(R.id.iv_writeIdea);
		
		carItme = (ScrollView) findViewById(R.id.scroll_blwj_jbxx);
		liucheng = (LinearLayout) findViewById(R.id.lv_lcrz_ll);// 流程日志界面
		lsyj = (LinearLayout) findViewById(R.id.ll_blwj_lsyj);// 历史意见界面
		fujian = (LinearLayout) findViewById(R.id.ll_blwj_fjxx);// 附件信息界面

		mIvHistorySug = (ImageView) findViewById(R.id.iv_wj_lsyj);
		mIvAttachment = (ImageView) findViewById(R.id.iv_wj_fjxx);
		mIvBasicInfo = (ImageView) findViewById(R.id.iv_wj_jbxx);
		mIvCkzw = (ImageView) findViewById(R.id.iv_wj_ckzw);
		
		/*
		 * 附件列表
		 */
		atListview = (ListView) findViewById(R.id.lv_fjxx);
		ivNofile = (ImageView) findViewById(R.id.iv_nofile);

		top_01 = (LinearLayout) findViewById(R.id.new_useCar_01);
		top_02 = (LinearLayout) findViewById(R.id.new_useCar_02);
		top_03 = (LinearLayout) findViewById(R.id.new_useCar_03);
		/*
		 * 判断是否有附件下载记录表
		 */
		dataBaseManager = DataBaseManager.getInstance(this);
		if (!dataBaseManager.isTableExist("downloadmanages")) {
			String sql = "CREATE TABLE if not exists downloadmanages(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "fileName TEXT,fileSize TEXT, alreadyFileSize TEXT, account TEXT,"
					+ "downloadTime TEXT,workId TEXT,workName TEXT,attachmentId TEXT,lastUpdateTime TEXT,"
					+ "requesUrl TEXT,status TEXT);";
			dataBaseManager.execSQL(sql);
		}
	}

	/**
	 * Layout for a new application: editable inputs shown, read-only copies hidden, and the
	 * vehicle panel pcxx hidden, so the save in mode "F" sends empty vehicle fields.
	 */
	private void Fvisible(){
		deptName.setVisibility(View.VISIBLE);
		userName.setVisibility(View.VISIBLE);
		userPhone.setVisibility(View.VISIBLE);
		useCarReason.setVisibility(View.VISIBLE);
		reachPlace.setVisibility(View.VISIBLE);
		peopleNumbers.setVisibility(View.VISIBLE);
		distance.setVisibility(View.VISIBLE);
		remark.setVisibility(View.VISIBLE);
		useCarStartTime.setVisibility(View.VISIBLE);
		useCarEndTime.setVisibility(View.VISIBLE);
		deptName_02.setVisibility(View.GONE);
		userName_02.setVisibility(View.GONE);
		userPhone_02.setVisibility(View.GONE);
		useCarReason_02.setVisibility(View.GONE);
		reachPlace_02.setVisibility(View.GONE);
		peopleNumbers_02.setVisibility(View.GONE);
		distance_02.setVisibility(View.GONE);
		remark_02.setVisibility(View.GONE);
		useCarStartTime_02.setVisibility(View.GONE);
		useCarEndTime_02.setVisibility(View.GONE);
		
		pcxx.setVisibility(View.GONE);
	}
	
	/**
	 * Mirror of Fvisible for an existing document: read-only copies and the vehicle panel are
	 * shown; getEditType may switch fields back to editable once the server's canEdit value is
	 * known.
	 */
	private void Tvisible(){
		deptName.setVisibility(View.GONE);
		userName.setVisibility(View.GONE);
		userPhone.setVisibility(View.GONE);
		useCarReason.setVisibility(View.GONE);
		reachPlace.setVisibility(View.GONE);
		peopleNumbers.setVisibility(View.GONE);
		distance.setVisibility(View.GONE);
		remark.setVisibility(View.GONE);
		useCarStartTime.setVisibility(View.GONE);
		useCarEndTime.setVisibility(View.GONE);
		deptName_02.setVisibility(View.VISIBLE);
		userName_02.setVisibility(View.VISIBLE);
		userPhone_02.setVisibility(View.VISIBLE);
		useCarReason_02.setVisibility(View.VISIBLE);
		reachPlace_02.setVisibility(View.VISIBLE);
		peopleNumbers_02.setVisibility(View.VISIBLE);
		distance_02.setVisibility(View.VISIBLE);
		remark_02.setVisibility(View.VISIBLE);
		useCarStartTime_02.setVisibility(View.VISIBLE);
		useCarEndTime_02.setVisibility(View.VISIBLE);
		
		pcxx.setVisibility(View.VISIBLE);
   		
	}
	
	/**
	 * Prefills a new form from the static login values in ContentHttpParams. deptName may hold
	 * several departments separated by commas, e.g. "A,B" gives deptListView ["A","B"] and shows
	 * "A"; when it is null or empty, deptListView keeps its earlier value and the field is left
	 * untouched.
	 */
	private void setView() {
		userName.setText(ContentHttpParams.userName);
		userPhone.setText(ContentHttpParams.PhoneNumber);
		applyTime.setText(getStatetime_now());
		String deptNameObj = ContentHttpParams.deptName;
		if (deptNameObj == null || deptNameObj.equals("")) {
		} else {
			if (deptNameObj.indexOf(",") != -1) {
				String[] deptNameList = deptNameObj.split(",");
				deptListView = new String[deptNameList.length];
				for (int i = 0; i < deptNameList.length; i++)
					deptListView[i] = deptNameList[i];
			} else {
				deptListView = new String[1];
				deptListView[0] = ContentHttpParams.deptName;
			}
		}
		if (deptListView != null) {
			deptName.setText(deptListView[0]);
		}
	}

	/**
	 * 处理界面点击事件，切换选中和非选中的图片的tab 
	 */
	@Override
	public void onClick(View v) {
		// Single dispatcher comparing the clicked view with fields by reference; the vehicle,
		// driver and tab branches only fire in mode "T", because onCreate registers those views
		// only there.
		if (v == deptName) {
			selectDept();
		} else if (v == useCarStartTime) {
			createDTDialog(useCarStartTime);
		} else if (v == useCarEndTime) {
			createDTDialog(useCarEndTime);
		} else if (v == back) {
			finish();
		} else if (v == save) {
			// Save for a new form: succeed() validates on the UI thread, then savaCar runs on a
			// worker thread with id "" and empty vehicle fields, and its reply reaches the handler
			// as DELUERINFO. Free-text values are wrapped in CDATA sections, which keep characters
			// such as < and & literal when the value sits inside XML.
			if (isCar.equals("F")) {
				if (succeed())
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String id = "";
									String deptId = getDeptId();
									String deptname = deptName.getText()
											.toString();
									String creator = userName.getText()
											.toString();
									String phone = userPhone.getText()
											.toString();
									String flSubject = useCarReason.getText()
											.toString();
									flSubject = "<![CDATA[" +  flSubject + "]]>";
									String flDst = "";
									if (reachPlace.getText().toString() != null) {
										flDst = reachPlace.getText().toString();
										flDst = "<![CDATA[" +  flDst + "]]>";
									}
									String flSum = "";
									if (peopleNumbers.getText().toString() != null) {
										flSum = peopleNumbers.getText().toString();
									}
									String flStartTime = useCarStartTime
											.getText().toString();
									String flEndTime = useCarEndTime.getText()
											.toString();
									String flInstKMPre = "";
									if (distance.getText().toString() != null) {
										flInstKMPre = distance.getText()
												.toString();
									}
									String flMemo1 = "";
									if (remark.getText().toString() != null) {
										flMemo1 = remark.getText().toString();
										// Line breaks become <br> before sending, e.g. "a\r\nb"
										// gives "a<br>b"; \r\n is tried first in the alternation,
										// so a \r\n pair yields a single <br>. setGridContent
										// turns <br> back into line breaks when the form loads.
										flMemo1 = "<![CDATA[" +  flMemo1.replaceAll("(\r\n|\r|\n|\n\r)", "<br>") + "]]>";
									}
									String flVhlLis = "";
									String flVhlType = "";
									String flName = "";
									String flInstKMRea = "";
									String flThings = "";
									String flMemo2 = "";
									xml = service.savaCar(id, deptId, deptname,
											creator, phone, flSubject, flDst,
											flSum, flStartTime, flEndTime,
											flInstKMPre, flMemo1, flVhlLis, flVhlType, flName, flInstKMRea, flThings, flMemo2);
									Message msg = new Message();
									msg.what = DELUERINFO;
									Bundle data = new Bundle();
									data.putString("xml", xml);
									msg.setData(data);
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else if(isCar.equals("T")) {
				// Save for an existing document: id is docId, department, applicant and phone come
				// from the read-only copies, and canEditType decides whether the application
				// fields are read from the read-only copies (0) or the editable inputs (1); any
				// other value sends them empty. Vehicle, driver, mileage and condition fields are
				// always read from the editable vehicle inputs.
				if (succeed())
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String id = docId;
									String deptId = getDeptId();
									String deptname = deptName_02.getText()
											.toString();
									String creator = userName_02.getText()
											.toString();
									String phone = userPhone_02.getText()
											.toString();
									String flSubject = "";
									String flDst = "";
									String flSum = "";
									String flStartTime = "";
									String flEndTime = "";
									String flInstKMPre = "";
									String flMemo1 = "";
									if(canEditType == 0) {
										if(useCarReason_02.getText().toString() != null) {
											 flSubject = useCarReason_02.getText().toString();
											 flSubject = "<![CDATA[" +  flSubject + "]]>";
										}
									
										if(reachPlace_02.getText().toString() != null) {
									   	   flDst = reachPlace_02.getText().toString();
									   	   flDst = "<![CDATA[" +  flDst + "]]>";
										}
									
										if(peopleNumbers_02.getText().toString() != null) {
									   	   flSum = peopleNumbers_02.getText().toString();
										}
									
										if(useCarStartTime_02.getText().toString() != null) {
											flStartTime = useCarStartTime_02.getText().toString();
										}

										if(useCarEndTime_02.getText().toString() != null) {
											
											flEndTime = useCarEndTime_02.getText().toString();
										}
									
										if(distance_02.getText().toString() != null) {
											 flInstKMPre = distance_02.getText()
													.toString();
										}
										if(remark_02.getText().toString() != null) {
											flMemo1 = remark_02.getText().toString();
											flMemo1 = "<![CDATA[" +  flMemo1.replaceAll("(\r\n|\r|\n|\n\r)", "<br>") + "]]>";
									
										}
									
										
									} else if(canEditType == 1) {
										if (useCarReason.getText().toString() != null) {
											flSubject = useCarReason.getText().toString();
											flSubject = "<![CDATA[" +  flSubject + "]]>";		
										}
										if (reachPlace.getText().toString() != null) {
											flDst = reachPlace.getText().toString();
											flDst = "<![CDATA[" +  flDst + "]]>";
										}
										if (peopleNumbers.getText().toString() != null) {
											flSum = peopleNumbers.getText().toString();
										}
										if (useCarStartTime.getText().toString() != null) {
									 		flStartTime = useCarStartTime.getText().toString();						
										}
										if (useCarEndTime.getText().toString() != null) {
											flEndTime = useCarEndTime.getText().toString();
										}
										if (distance.getText().toString() != null) {
											flInstKMPre = distance.getText().toString();
										}
										if (remark.getText().toString() != null) {
											flMemo1 = remark.getText().toString();
											flMemo1 = "<![CDATA[" +  flMemo1.replaceAll("(\r\n|\r|\n|\n\r)", "<br>") + "]]>";
										}
									}
									String flVhlLis = "";
									String flVhlType = "";
									String flName = "";
									String flInstKMRea = "";
									String flThings = "";
									String flMemo2 = "";
									if (carList.getText().toString() != null) {
										flVhlLis = carList.getText().toString();
									}
									if (carType.getText().toString() != null) {
										flVhlType = carType.getText().toString();
									}
									if (carName.getText().toString() != null) {
										flName = carName.getText().toString();
										flName = "<![CDATA[" +  flName + "]]>";
									}
									if (FlInstKMRea.getText().toString() != null) {
										flInstKMRea = FlInstKMRea.getText().toString();
									}
									if (FlThings.getText().toString() != null) {
										flThings = FlThings.getText().toString();
										flThings = "<![CDATA[" +  flThings + "]]>";
									}
									if (FlMemo2.getText().toString() != null) {
										flMemo2 = FlMemo2.getText().toString();
										flMemo2 = "<![CDATA[" +  flMemo2.replaceAll("(\r\n|\r|\n|\n\r)", "<br>") + "]]>";
									}
									xml = service.savaCar(id, deptId, deptname,
											creator, phone, flSubject, flDst,
											flSum, flStartTime, flEndTime,
											flInstKMPre, flMemo1, flVhlLis, flVhlType, flName, flInstKMRea, flThings, flMemo2);
									Message msg = new Message();
									msg.what = DELUERINFO;
									Bundle data = new Bundle();
									data.putString("xml", xml);
									msg.setData(data);
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}

			} 
		} else if (v == mIvDefinedIdeas) {
			// Opens the common-phrase picker in the popup built by createDialog; the confirm
			// button copies the adapter's chosen text into the idea box and dismisses the popup,
			// cancel only dismisses.
			View writeIdeas = LayoutInflater.from(context).inflate(
					R.layout.common_ideas_dialog, null);
			ListView lvIdeas = (ListView) writeIdeas
					.findViewById(R.id.lv_common_ideas);
			createDialog(writeIdeas);
			// With at most one entry present, the three built-in phrases (agree, disagree,
			// handled) are appended, so one server phrase plus the defaults gives four rows.
			// SetComIdea clears the list before adding server phrases, and only when the server
			// sent at least one.
			if(ideasList.size() <=1){
				String[] con = {"同意",
						"不同意","已办理"};
				for (int i = 0; i < con.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("content", con[i]);
					ideasList.add(map);
				}
			}
			smp = new IdeasAdapter(context,ideasList, R.layout.common_ideas_item, new String[]{
					"content"}, new int[] {R.id.tv_common_ideas_item,R.id.rb_common_ideas_item });

			lvIdeas.setAdapter(smp);
			RelativeLayout rlCancel = (RelativeLayout) writeIdeas
					.findViewById(R.id.rl_blwj_bottom_no);
			RelativeLayout rlyes = (RelativeLayout) writeIdeas
					.findViewById(R.id.rl_blwj_bottom_yes);
			rlyes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					idea = smp.getText();
					if (blwjPop != null && blwjPop.isShowing()) {
						blwjPop.dismiss();
					}
					mEdittext.setText(idea);
				}
			});

			rlCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (blwjPop != null && blwjPop.isShowing()) {
						blwjPop.dismiss();
					}
				}
			});
		} else if (v == carList) {
			try {
				// The vehicle list is fetched on the first tap and kept in carXml for later taps,
				// including those of the driver picker.
				if(carXml == null){
					carXml = service.getCarInformation();	
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			getcarList(carXml);
		} else if (v == carName_check) {
			// The driver picker needs plate text. car_Number -1 means the plate was typed by hand,
			// so its index is looked up in the plate list; a match opens the drivers for it, no
			// match asks for the driver name to be typed. The "nofilemessage" marker in the
			// vehicle XML means no drivers were entered, and only a toast is shown.
			if(carList.getText().toString() != null && !carList.getText().toString().equals("")) {
				if(carXml == null){
					try {
						carXml = service.getCarInformation();
					} catch (IOException e) {
							e.printStackTrace();
					}
				}
				if(car_Number == -1) { 
					String carName = carList.getText().toString();
					if(carXml.indexOf("nofilemessage") == -1) {
						 DomParser domParser = new DomParser(context);
						 String[] car_list = domParser.get_carListNum(carXml);
						// The loop stops at the first plate equal to the typed text; e.g. typed
						// "B" with plates ["A","B"] gives car_Number 1, while no match leaves it
						// at -1.
						for(int i = 0; i< car_list.length; i++) {
							if(carName.equals(car_list[i].toString())) {
								car_Number = i;
								break;
							} else {
								car_Number = -1;
							}
						}
						if(car_Number == -1) {
							Toast.makeText(this, "没有找到相应的驾驶员，请手动输入驾驶员名称",
									Toast.LENGTH_SHORT).show();
						} else if(car_Number >= 0) {
							getCarName(carXml);
						}
					} else {
						Toast.makeText(this, "车辆管理员没有输入司机名称可供选择，请手动输入司机名称。",
								Toast.LENGTH_SHORT).show();
					}
				} else if (car_Number >= 0) {
						if(carXml.indexOf("nofilemessage") != -1) {
							Toast.makeText(this, "车辆管理员没有输入司机名称可供选择，请手动输入司机名称。",
									Toast.LENGTH_SHORT).show();
						} else {
							getCarName(carXml);
						}
						
				}
			} else if(car_Number == -1) {
				// With empty plate text only car_Number -1 prompts the user; an empty plate with a
				// previously chosen vehicle does nothing.
				Toast.makeText(this, "请先选择车辆牌照或者手动输入驾驶员名字。", Toast.LENGTH_SHORT)
				.show();
			}
			
		}  else if (v == edit_liucheng) {
			// Each tab button shows one content pane, hides the others and swaps the tab
			// backgrounds; the idea-writing bar write_idea is visible only on the basic-info tab.
			write_idea.setVisibility(View.GONE);
			carItme.setVisibility(View.GONE);// 基本信息
			liucheng.setVisibility(View.VISIBLE);// 流程日志
			lsyj.setVisibility(View.GONE);
			fujian.setVisibility(View.GONE);
			mIvHistorySug.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
			mIvAttachment.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
			mIvBasicInfo.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
			mIvCkzw.setBackgroundResource(R.drawable.bg_ckblwj_tab_focus);

			// The flow log is fetched only on the first visit or after a refresh has nulled
			// xmlStrLcrz; the worker stores the reply in the field and also passes it in the
			// SetLog message, whose case stores it again.
			if (xmlStrLcrz == null) {
				mApplication.showDialog(context, self);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							xmlStrLcrz = service.getWflogs(dbName,docId,context);
							Message message = new Message();
							message.what = SetLog;
							Bundle bundle = new Bundle();
							bundle.putString("xmlstrlc", xmlStrLcrz);
							message.setData(bundle);
							handler.sendMessage(message);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
					}
				}
			}).start();
			}
		} else if (v == edit_idea) {
			write_idea.setVisibility(View.GONE);
			carItme.setVisibility(View.GONE);
			liucheng.setVisibility(View.GONE);
			lsyj.setVisibility(View.VISIBLE);
			fujian.setVisibility(View.GONE);
			mIvHistorySug.setBackgroundResource(R.drawable.bg_ckblwj_tab_focus);
			mIvAttachment.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
			mIvBasicInfo.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
			mIvCkzw.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);

			// Same lazy pattern for history ideas: fetched once into xmlStri and parsed in the
			// SetIdea case, with the loading dialog shown until that case dismisses it.
			if (xmlStri == null) {
				mApplication.showDialog(context, self);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							xmlStri = service.getIdeas(dbName,docId,context);
							Message message = new Message();
							message.what = SetIdea;
							Bundle bundle = new Bundle();
							bundle.putString("xmlstri", xmlStri);
							message.setData(bundle);
							handler.sendMessage(message);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else if (v == car_jbxx) {
			write_idea.setVisibility(View.VISIBLE);
			carItme.setVisibility(View.VISIBLE);
			liucheng.setVisibility(View.GONE);
			lsyj.setVisibility(View.GONE);
			fujian.setVisibility(View.GONE);
			mIvHistorySug.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
			mIvAttachment.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
			mIvBasicInfo.setBackgroundResource(R.drawable.bg_ckblwj_tab_focus);
			mIvCkzw.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
		} else if(v == refreshImg) {
			// Refresh works only in mode "T": it returns to the basic-info tab, empties the parsed
			// lists through clearData and sets refresh_boolean so getInfo discards every cached
			// reply and reloads the document.
			if (isCar.equals("T")) {//从列表跳转过来的刷新，刷新检查设置下
				write_idea.setVisibility(View.VISIBLE);
				carItme.setVisibility(View.VISIBLE);
				liucheng.setVisibility(View.GONE);
				lsyj.setVisibility(View.GONE);
				fujian.setVisibility(View.GONE);
				mIvHistorySug.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
				mIvAttachment.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
				mIvBasicInfo.setBackgroundResource(R.drawable.bg_ckblwj_tab_focus);
				mIvCkzw.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
				clearData();
				refresh_boolean = true;
				getInfo();
			}
		} else if(v == fjxx) {
			// The attachment tab needs no fetch; its list was filled from the document reply in
			// the SETLIST case.
			write_idea.setVisibility(View.GONE);
			carItme.setVisibility(View.GONE);
			liucheng.setVisibility(View.GONE);
			lsyj.setVisibility(View.GONE);
			fujian.setVisibility(View.VISIBLE);
			mIvHistorySug.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
			mIvAttachment.setBackgroundResource(R.drawable.bg_ckblwj_tab_focus);
			mIvBasicInfo.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
			mIvCkzw.setBackgroundResource(R.drawable.bg_ckblwj_tab_normal);
	}
}

	/** 弹出日期时间选择框，选择结果写入传入的控件 */
	public void createDTDialog(TextView mTv) {
		// Opens the date-time picker preset to now and writes the pick into mTv; mTmpTv holds that
		// target so the shared listener knows which field to fill. Only year, month and day reach
		// the field, in the year年month月day日 pattern that succeed() parses back; hour and minute
		// are kept in mHour and mMinute. Months are 0-based as in Calendar, matching the
		// Calendar.MONTH value used for the initial date.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		mTmpTv = mTv;
		SolvimexDatetimePickerDialog.OnDateTimeSetListener datetimeListener = new SolvimexDatetimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void onDateSet(int start_year, int start_monthOfYear,
					int start_dayOfMonth, int start_hour, int start_minute) {
				mYear = start_year;
				mMonth = start_monthOfYear;
				mDay = start_dayOfMonth;
				mHour = start_hour;
				mMinute = start_minute;
				SimpleDateFormat Ecformat = new SimpleDateFormat("yyyy年MM月dd日");
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				calendar.set(mYear, mMonth, mDay, mHour, mMinute);
				tmpDate = Ecformat.format(calendar.getTime());
				mTmpTv.setText(tmpDate);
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

	/** 获取当前日期 */
	public String getStatetime_now() throws ParseException {
		// Returns today's date in the form's pattern; adding 0 days leaves the calendar at the
		// current instant.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0);
		Date monday = c.getTime();
		String preMonday = sdf.format(monday);
		return preMonday;
	}

	/** 选择申请部门 */
	private void selectDept() {
		// Rebuilds deptListView from the comma-separated department names on each open, which
		// matters because getDeptId reuses the same array for ids. Nothing opens when no
		// department is known. Confirm keeps the text before the first underscore, e.g. "X_Y"
		// becomes "X".
		String deptNameObj = ContentHttpParams.deptName;
		if (deptNameObj == null || deptNameObj.equals("")) {
		} else {
			if (deptNameObj.indexOf(",") != -1) {
				String[] deptNameList = deptNameObj.split(",");
				deptListView = new String[deptNameList.length];
				for (int i = 0; i < deptNameList.length; i++)
					deptListView[i] = deptNameList[i];
			} else {
				deptListView = new String[1];
				deptListView[0] = ContentHttpParams.deptName;
			}
			mDialog_dept = new AlertDialog.Builder(this)
			.setTitle("选择部门")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setSingleChoiceItems(deptListView, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mSelectedItem = which;
						}
					})
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							String[] s1 = deptListView[mSelectedItem].toString().split("_");
							deptName.setText(s1[0]);
							overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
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
		}
	}

	/** 获取部门id，多个部门时取最后一个 */
	private String getDeptId() {
		// Returns the last entry of the comma-separated ContentHttpParams.deptId, e.g. "d1,d2,d3"
		// gives "d3", or null when no id is stored. It runs on the save worker thread and leaves
		// deptListView holding ids rather than names.
		String DeptId = null;
		String deptNameObj = ContentHttpParams.deptId;
		if (deptNameObj == null || deptNameObj.equals("")) {
		} else {
			if (deptNameObj.indexOf(",") != -1) {
				String[] deptNameList = deptNameObj.split(",");
				deptListView = new String[deptNameList.length];
				for (int i = 0; i < deptNameList.length; i++)
					deptListView[i] = deptNameList[i];
			} else {
				deptListView = new String[1];
				deptListView[0] = ContentHttpParams.deptId;
			}
			DeptId = deptListView[deptListView.length - 1];
		}
		return DeptId;
	}

	/** 校验填写的用车申请内容 */
	private boolean succeed() {
		// Checks run in order and the first failure shows its toast and returns false: department,
		// reason, start and end must be non-empty; companions, estimated and actual mileage may be
		// empty but must not start with "0", so "0" and "05" are both rejected; last, the end date
		// must not fall before the start, and equal dates pass since Date.after is false for them.
		// In mode "T" the editable inputs checked here hold the values setGridContent copied from
		// the document.
		boolean result = false;
		if (deptName.getText().toString().compareTo("") == 0) {
			Toast.makeText(this, "请选择申请部门", Toast.LENGTH_SHORT).show();
		} else if (useCarReason.getText().toString().compareTo("") == 0) {
			Toast.makeText(this, "请填写用车事由", Toast.LENGTH_SHORT).show();
		} else if (useCarStartTime.getText().toString().compareTo("") == 0) {
			Toast.makeText(this, "请选用车开始时间", Toast.LENGTH_SHORT).show();
		} else if (useCarEndTime.getText().toString().compareTo("") == 0) {
			Toast.makeText(this, "请选用车结束时间", Toast.LENGTH_SHORT).show();
		} else if (peopleNumbers.getText().toString().compareTo("") != 0
				&& peopleNumbers.getText().toString().substring(0, 1).equals("0")) {
			Toast.makeText(this, "随行人数第一位是“0”，不符合条件，请重新填写",
					Toast.LENGTH_SHORT).show();
		} else if (distance.getText().toString().compareTo("") != 0
				&& distance.getText().toString().substring(0, 1).equals("0")) {
			Toast.makeText(this, "预计公里第一位是“0”，不符合条件，请重新填写",
					Toast.LENGTH_SHORT).show();
		} else if (FlInstKMRea.getText().toString().compareTo("") != 0
				&& FlInstKMRea.getText().toString().substring(0, 1).equals("0")) {
			Toast.makeText(this, "实际里程第一位是“0”，不符合条件，请重新填写",
					Toast.LENGTH_SHORT).show();
		} else {
			String sStr = useCarStartTime.getText().toString();
			String eStr = useCarEndTime.getText().toString();
			// Parses with the same pattern createDTDialog writes, so only the date parts are
			// compared.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
			Date d = null;
			Date d2 = null;
			try {
				d = sdf.parse(sStr);
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			try {
				d2 = sdf.parse(eStr);
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			boolean flag = d.after(d2);
			if (flag) {
				Toast.makeText(this, "用车结束时间必须晚于开始时间", Toast.LENGTH_SHORT)
						.show();
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Main-thread handler receiving every worker result; workers send a Message with the reply in
	 * its Bundle, and the cases below parse it and update the screen. Most cases finish by
	 * dismissing the application's loading dialog obtained from getEcDlg.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("deprecation")
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// Replaces any current dialog with the processing dialog before a submit or an
			// attachment fetch.
			case SETDIALOG:
				mApplication.clearEcDialog();
				mApplication.showChuliDialog(UseCarAction.this, self);
				Log.v("context", context.toString());
				break;
			case DELUERINFO:// 提交后xml返回
				Bundle bundle = message.getData();
				xml=bundle.getString("xml");
				// Any reply containing the character 0 moves on to banli, which then looks for the
				// success texts; a null reply or one without 0 ends here with no message.
				if (xml != null && xml.indexOf("0") != -1)
					banli();
				break;
			// Closes the screen and asks the list activity to reload before dismissing the loading
			// dialog.
			case IS_SUBMIT:
				self.finish();
				mApplication.getListActivity().onRightRefresh();
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				break;
			// Document reply from getInfo. Server error texts go to EcExceptionManager first. The
			// document must carry a canSubmint property equal to "1"; otherwise a canNotInfo
			// property, when present, is shown with a fixed fallback text when empty, confirming
			// closes the screen, and the early return skips the rest of this case. On success the
			// basic fields, attachments, idea mode and edit mode are read in the order below.
			case SETLIST: {
				domParser = new DomParser(context);
				Bundle xmlBundle = message.getData();
				xmlStr = xmlBundle.getString("xmlstr");
				
				if(xmlStr != null) {
					EcExceptionManager.oaException(context, xmlStr);
					EcExceptionManager.zjExcption(context, xmlStr);
					DomParser domParser = new DomParser(context);
					Boolean canSubmit = true;
					Node nodecanSubmint = domParser.getNodeValueEx(xmlStr, "property", "canSubmint");
					if (nodecanSubmint!=null) {
						if(!"1".equals(domParser.getNodeValue(nodecanSubmint))){
							
							canSubmit = false;
						}
					}else{
						canSubmit = false;
					}
					
					if(!canSubmit){
						Node nodeCanNotInfo = domParser.getNodeValueEx(xmlStr, "property", "canNotInfo");
						if(nodeCanNotInfo!=null){
							String message1;
							if(domParser.getNodeValue(nodeCanNotInfo)!=null){
								message1 = domParser.getNodeValue(nodeCanNotInfo);
							} else{
								message1 = "此文件不能在客户端办理！";
							}
							new AlertDialog.Builder(self).setTitle("提示：")
							.setMessage(message1)
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									self.finish();
								}
								}).show();
						}
						return;
					}
					
					
					List<NodeList> docNumLists = domParser.getNodeList(xmlStr, "object", "DocInfo");
					NodeList docNumList = null;
					if (!docNumLists.isEmpty()) {
						docNumList = docNumLists.get(0);
					}
					if (docNumList != null) {
						for (int i = 0; i < docNumList.getLength(); i++) {
							new HashMap<String, Object>();
							Node node = docNumList.item(i);
							String name = domParser.getAttrValue(node, "name");
							if ("isHtml5".equalsIgnoreCase(name)) {
								domParser.getNodeValue(node);
							} else if ("formHtml".equalsIgnoreCase(name)) {
								String webdate = domParser.getNodeValue(node);
								if (webdate != null && webdate.compareTo("") != 0) {
								}
							}
						}
					}
					// getBasicInfo must run before setGridContent further down, since
					// setGridContent only reads the dblist filled here.
					getBasicInfo();
					// 正文区域
					List<NodeList> zhengwenlist = domParser.getNodeList(xmlStr, "property", "havedoc");
					NodeList nodelist1 = null;
					if (zhengwenlist != null && zhengwenlist.size() > 0) {
						nodelist1 = zhengwenlist.get(0);
					}
					if (nodelist1 != null && nodelist1.getLength() > 0) {
						Node node1 = nodelist1.item(0);
						havedoc = node1.getNodeValue();
					}
					/*
					 * 附件信息处理
					 */
					List<NodeList> attachNodeListlist = domParser.getNodeList(xmlStr, "property", "attachments");
					if (attachNodeListlist != null&& attachNodeListlist.size() > 0) {
						Node  attachNode = attachNodeListlist.get(0).item(0);
						if (attachNode != null) {
							NodeList objNodelist =
							attachNode.getChildNodes();
							if (objNodelist.getLength() == 0) {
								fjxx.setVisibility(View.GONE);
								top_03.setVisibility(View.GONE);
							}
							else if (objNodelist.getLength() >0) {
								//获取每个附件的各项属性，每个附件占listview里的一行
								for (int i = 0;i<objNodelist.getLength();i++) {
									NodeList nodeelist = objNodelist.item(i).getChildNodes();
									Map<String, Object> atMap = new HashMap<String, Object>();
									DownloadInfo downloadInfo = new DownloadInfo();
									downloadInfo.setWorkName(workName);
									for(int j  = 0;j<nodeelist.getLength();j++){
										Node node = nodeelist.item(j);
										String name = domParser.getAttrValue(node, "name");
										if ("Id".equals(name)) {
											String content = domParser.getNodeValue(node);
											atMap.put("id", content);
											downloadInfo.setAttachmentId(content);
										}
										if("name".equals(name)){
											String content = domParser.getNodeValue(node);
											atMap.put("name", content);
											downloadInfo.setFileName(content);
										}else if("location".equals(name)){
											String content = domParser.getNodeValue(node);
											atMap.put("location", content);
											downloadInfo.setRequesUrl(content);
										}else if("updateTime".equals(name)){
											String content = domParser.getNodeValue(node);
											atMap.put("updateTime", content);
											downloadInfo.setLastUpdateTime(content);
										} else if("size".equals(name)) {
											String size = domParser.getNodeValue(node);
											atMap.put("size", size);
											downloadInfo.setFileSize(size);	
										}
									}
									// attachList is appended to, not replaced, so clearData must
									// run before a reload to avoid duplicate rows; the refresh
									// button does this.
									attachList.add(atMap);
								}
							}
						} else {
							ivNofile.setVisibility(View.VISIBLE);
						}
					} else {
						ivNofile.setVisibility(View.VISIBLE);
					}
				} else {
					// A null reply only shows this toast; the steps below still run against the
					// earlier field values.
					Toast.makeText(self,"此文件暂不支持在手机客户端办理",Toast.LENGTH_SHORT).show();
				}
			
				// Order matters: setGridContent sets IsSelDriver, which getEditType reads, and
				// getIdeaType overwrites the ideaType that hideOrShowWriteIdea just parsed. Only
				// ideaType 0 or 1 changes the idea row; the fallback 5 leaves it as it was.
				hideOrShowWriteIdea();
				setGridContent();	
				getIdeaType();
				
				if (ideaType == 0) {
					ll_blwj_writeIdea.setVisibility(View.GONE);
					iv_writeIdea.setVisibility(View.GONE);
				} else if (ideaType == 1) {
					ll_blwj_writeIdea.setVisibility(View.VISIBLE);
					iv_writeIdea.setVisibility(View.VISIBLE);
				}
				
				getEditType();
				
				// A new adapter is built over attachList on every document load; its keys match
				// the attachment map keys, with "image" and "downloadbar" paired to the
				// iv_attach_down and downloadbar ids.
				atAdapter = new AttachAdapter(context,attachList,R.layout.attach_item,
						new String[] { "name", "location", "size","image", "downloadbar"},
						new int[] { R.id.tv_attach_right,R.id.iv_attach_left, 
							        R.id.tv_attach_size,
									R.id.iv_attach_down,R.id.downloadbar},atListview);
				atListview.setAdapter(atAdapter);
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				break;
			}
			case FAILUE: {
				Toast.makeText(context, "数据提交失败", Toast.LENGTH_SHORT)
				.show();
			}
			break;
			// History ideas reply. Expected shape: the idealist property's first child holds one
			// object per idea group; in each, a property named "name" gives the group title and
			// "ideaitems" holds objects whose opinion, taster and date properties become one row.
			case SetIdea: {
				domParser = new DomParser(context);
				Bundle bundle1 = message.getData();
				xmlStri=bundle1.getString("xmlstri");
				historyIdeas = new ArrayList<Map<String, Object>>();
				if(xmlStri != null) {
					List<NodeList> idealistNodeList = domParser.getNodeList(xmlStri, "property", "idealist");
					if (idealistNodeList != null && idealistNodeList.size() > 0) {
						if (idealistNodeList.get(0) != null&&idealistNodeList.get(0).getLength() > 0) {
							NodeList objNodes = idealistNodeList.get(0).item(0).getChildNodes();
							for (int i = 0;i< objNodes.getLength();i++) {
								NodeList propertyNodes = objNodes.item(i).getChildNodes();
								String ideatype = "";
								Map<String, Object> listMap = new HashMap<String, Object>();
								for(int j = 0;j<propertyNodes.getLength();j++){
									Node propertyNode = propertyNodes.item(j);
									String attrNodeValue = propertyNode.getAttributes().getNamedItem("name").getNodeValue();
									if(attrNodeValue.equalsIgnoreCase("name")){
										ideatype = domParser.getNodeValue(propertyNode);
									}else if(attrNodeValue.equalsIgnoreCase("ideaitems")){
										NodeList lists1  = propertyNode.getChildNodes();
										NodeList objChildNods = lists1.item(0).getChildNodes();
										for(int l = 0;l<objChildNods.getLength();l++){
											Map<String, Object> map = new HashMap<String, Object>();
											Node objNode1 = objChildNods.item(l);
											if(objNode1 != null){
												NodeList nodeList = objNode1.getChildNodes();
												for(int k  = 0;k<nodeList.getLength();k++){
													Node node = nodeList.item(k);
													String name = domParser.getAttrValue(node, "name");
													if ("opinion".equals(name)) {
														String content = domParser.getNodeValue(node);
														map.put("opinion", content);
													}else if ("taster".equals(name)) {
														String content = domParser.getNodeValue(node);
														map.put("taster", content);
													}else if ("date".equals(name)) {
														String content = domParser.getNodeValue(node);
														map.put("date", content);
													}
												}
											}
											// A map is added for every item object, even one
											// carrying none of the three properties, so such an
											// item shows as a blank row.
											historyIdeasList.add(map);
										}
									}
								}
								// historyIdeasList collects one group's items and is replaced by a
								// fresh list after each group, so every group map keeps its own
								// list; groups with no items are left out.
								if(!historyIdeasList.isEmpty()){
									listMap.put("ideatype",ideatype);
									listMap.put("ideaList", historyIdeasList);
									historyIdeas.add(listMap);
								
								}
								historyIdeasList = new ArrayList<Map<String,Object>>();
							}
						}
					}
					// The list view is looked up here rather than in initView, and an adapter is
					// set only when the reply is non-null.
					hisAdapter = new HistoryIdeasAdapter(context, historyIdeas,
							R.layout.history_ideas_list_item,
							new String[] { "ideatype" ,"ideaList"},
							new int[] {R.id.tv_history_ideas_ideastype,R.id.lv_history_ideas_ideastype });
					hisListview = (ListView) findViewById(R.id.lv_lsyj);
					hisListview.setAdapter(hisAdapter);// 更新listview
				}
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
			}
			break;
			// Marks a finished download on the Bar and Image views and names DownFilename in a
			// toast.
			case FINISHDOWNLOAD:
				if(atAdapter!=null){
						Bar.setVisibility(View.GONE);
						Image.setVisibility(View.VISIBLE);
						Image.setImageDrawable(context.getResources()
									.getDrawable(
                                            R.drawable.attach_item_finish));
							Toast.makeText(self, DownFilename + "下载成功",
							30).show();
						}
				break;
			// Flow log reply: setLcrzView appends the parsed rows to lcrzList and reviewFlowLog
			// binds a new adapter over it.
			case SetLog: {
				domParser = new DomParser(context);
				Bundle bundle2 = message.getData();
				xmlStrLcrz =bundle2.getString("xmlstrlc");
				setLcrzView();
				// 流程日志
				reviewFlowLog();
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
			}
			break;
			case Server_Err:
				Toast.makeText(self, "下载附件失败。", Toast.LENGTH_SHORT)
				.show();
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				break;
			// Flow JSON from getBlwjContent; exceptions thrown while building the popup are caught
			// and logged here.
			case SET_BLWJ_DIALOG:
				Bundle blwjBundle = message.getData();
				blwjGetFlow=blwjBundle.getString("blwjGetFlow");
				try {
					setBlwjDialog(blwjGetFlow);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent after every submit attempt, whatever the server returned. It sets static flags
			// on the main and list activities, removes this document's id from the "STATUS"
			// preferences, opens OaMainActivity with the ts, stauts and _start2 extras and closes
			// this screen.
			case SUBMIT_ACTION: {
				// 办理文件成功后清除掉STATUS文件中存储的此文件当前文件id
				OaMainActivity.isReturn = true;
				ListActivity.isSubmit=true;
				SharedPreferences sp = context.getSharedPreferences("STATUS",0);
				if (sp.contains(docId)) {
					Editor edit = sp.edit();
					edit.remove(docId);
					edit.commit();
				}
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(), OaMainActivity.class);
				intent1.putExtra("ts", true);
				intent1.putExtra("stauts", "Y");
				intent1.putExtra("_start2", _start2);
				startActivity(intent1);
				self.finish();
				ts=false;
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				break;
			}
			// The server returned an empty attachment body, so the file is opened from the path
			// DownloadLogic prepared; a toast reports failure when no installed app handles the
			// intent.
			case OPEN_ATTACHMENT_CUR:
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				Intent intent = UlitHelp.opentAttatchmentFile(path + UpdateTime
						+ File.separator + downAttachName, mimeType);
				if (UlitHelp.isIntentAvailable(context, intent)) {
					startActivity(intent);
				} else {
					Toast.makeText(self, "附件打开失败。", Toast.LENGTH_SHORT).show();
				}
				break;
			// Writes a fetched attachment under path/UpdateTime/ and opens it. The target is
			// checked against the attachment folder first: a name whose canonical path leaves that
			// folder, for example one with ../ segments, is refused with a failure toast and
			// nothing is written.
			case OPEN_ATTACHMENT:
				String attachFilePath = path + UpdateTime + File.separator + downAttachName;
				if (!isInsideFolder(path, attachFilePath)) {
					dialog = mApplication.getEcDlg();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
					Toast.makeText(self, "附件打开失败。", Toast.LENGTH_SHORT).show();
					break;
				}
				// The content property holds the file as hex text, which Hex.Decode turns into
				// bytes; for txt files a fixed hex prefix is put in front before decoding. The
				// folder is created when missing and UlitHelp.createFile makes the file.
				List<NodeList> contentNodeLists = domParser.getNodeList(attContent, "property", "content");
				if (contentNodeLists != null	&& contentNodeLists.size() > 0) {
					NodeList contentNodelist = contentNodeLists.get(0);
					String tmpContent = contentNodelist.item(0).getNodeValue();
					String content;
					if(tmpStr!=null&&"txt".equals(tmpStr)){
						content = "EFBBBF"+tmpContent;
					}else{
						content = tmpContent;
					}
					byte[] attbytes = Hex.Decode(content);
					File filedir = new File(path);
					if (!filedir.exists()) {
						filedir.mkdirs();
					}
					OutputStream out = null;
					try {
						File file = UlitHelp.createFile(attachFilePath);
						out = new FileOutputStream(file);
						String tmr = new String(attbytes, "GB2312");
						Log.v("tmr", tmr);
						if(tmpStr!=null&&"txt".equals(tmpStr)){
							out.write(attbytes);
						}else{
							out.write(attbytes);
						}
						out.flush();
					} catch (IOException e) {
						// A write failure clears the dialog, shows a toast and leaves the case
						// without opening the file.
						e.printStackTrace();
						mApplication.clearEcDialog();
						Toast.makeText(self, "附件打开失败。", Toast.LENGTH_SHORT).show();
						break;
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				dialog = mApplication.getEcDlg();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				// The file opens with the MIME type DownloadLogic guessed from its extension.
				Intent intent2 = UlitHelp.opentAttatchmentFile(attachFilePath, mimeType);
				startActivity(intent2);
				break;
			// Common-phrase reply: each opinion property value becomes one phrase with all line
			// breaks removed, and empty values are skipped. An empty server list leaves ideasList
			// untouched.
			case SetComIdea:{
				domParser = new DomParser(context);
				Bundle comIdeasBundle = message.getData();
				xmlComIdeas=comIdeasBundle.getString("xmlComIdeas");
				if(xmlComIdeas != null){
					ParseXml parser=new ParseXml(context);
					final List<String> tmpideasList = parser.
							getChildValueWithSameAttr(xmlComIdeas, "property", "opinion",
									  "name");
					if(tmpideasList.size() != 0){
						/*ideasList被初始化一个空间，若服务器中为空值，则不需要创建*/
						ideasList.clear();
					}
					for (String string : tmpideasList) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("content", string.replaceAll("\r\n", "").replaceAll("\n", "").
								replaceAll("\r", ""));
						if(string != null && !string.equals("")){
							ideasList.add(map);
						}
					}
				}
				break;
			}
			// Refreshes one attachment row after a download event. errorInfo, when present, is
			// toasted whether it reports success or failure. The row is found through the tag
			// "rlOper"+position, whose parent holds the ViewHolder, so only rows currently on
			// screen are updated.
			case UpdateProcess: {
				int position = message.getData().getInt("position");
				String errorInfo = message.getData().getString("errorInfo");
				if (errorInfo != null)
					Toast.makeText(UseCarAction.this, errorInfo,Toast.LENGTH_LONG).show();
				if (position >= atListview.getFirstVisiblePosition()
						&& position <= atListview.getLastVisiblePosition()) {
					// 获取当前Item视图
					try {
						LinearLayout tempRlOperation = (LinearLayout) atListview
								.findViewWithTag("rlOper" + position);
						if (tempRlOperation != null) {
							View tempParent = (View) tempRlOperation.getParent();
							if (tempParent != null) {
								AttachAdapter.ViewHolder viewHolder = (AttachAdapter.ViewHolder) tempParent.getTag();
								if (viewHolder != null) {
									atAdapter.UpdateItemStatus(
											attachList.get(position).get("id").toString(),
											viewHolder);
								}
							}
						}
					} catch (Exception e) {
						Log.e("onDownloadError error", "---333");
					}
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(message);
		}
	};
	/**
	 * 用车申请提交后处理返回结果
	 */
	private void banli() {
		
			// Second step of saving, after DELUERINFO. getDocId looks for a success text in the
			// reply; in mode "F" the new document's docid and workid are then read from it into
			// docId and dbName. The flow step getBlwjContent starts at once when ideaType is 0 and
			// otherwise only when the idea box is non-empty; a reply without a success text shows
			// a failure toast.
			if (isCar.equals("F")) {
				 
					boolean flag = getDocId();
					if (flag) {
						DomParser domParser = new DomParser(context);
						docId = domParser.readDocid(xml, "docid");
						dbName = domParser.readDocid(xml,"workid");
						if(ideaType == 0) {
							getBlwjContent();
						} else if (mEdittext.getText().toString() == null
								|| mEdittext.getText().toString().compareTo("") == 0) {
							Toast.makeText(context, "意见为空，请填写意见再提交", Toast.LENGTH_SHORT).show();
						} else {
							getBlwjContent();
						}
					} else {
						if(flag == false)
							Toast.makeText(context, "数据提交失败", Toast.LENGTH_SHORT)
									.show();
					}
			} else if (isCar.equals("T")) {
				boolean flag = getDocId();
				if (flag) {
					if(ideaType == 0) {
						getBlwjContent();
					} else if (mEdittext.getText().toString() == null
							|| mEdittext.getText().toString().compareTo("") == 0) {
						Toast.makeText(context, "意见为空，请填写意见再提交", Toast.LENGTH_SHORT).show();
					} else {
						getBlwjContent();
					}
				} else {
					if(flag == false) {
						Toast.makeText(context, "数据提交失败", Toast.LENGTH_SHORT)
						.show();
					}
				}
			}
		}
	
	/**
	 * True only when target's canonical path lies strictly below base's canonical path. The
	 * separator is appended before the prefix test, so base "/a/b" accepts "/a/b/c/f" but rejects
	 * "/a/bc/f"; ".." segments are resolved first, so "/a/b/../x" is rejected. An IOException
	 * during canonicalisation gives false.
	 */
	private static boolean isInsideFolder(String base, String target) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(target).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Lets worker threads clear the loading dialog by posting the call to the main-thread handler.
	 */
	private void postDismissDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mApplication.clearEcDialog();
			}
		});
	}

	/**
	 * Same for toasts, which need the main thread.
	 */
	private void postToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(self, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Treats the save reply as successful when it contains the text for "saved successfully" or
	 * "operation succeeded"; anything else counts as failure. xml is non-null here because
	 * DELUERINFO only calls banli for a non-null reply.
	 */
	private boolean getDocId() {
		Boolean flag = false;
		if (xml.indexOf("保存成功") != -1)
			flag = true;
		else if (xml.indexOf("操作成功") != -1) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Shows the given view as a focusable popup filling the screen width. In a full-screen window
	 * it takes the whole display height; otherwise the visible frame's top offset is subtracted,
	 * e.g. a 1920-pixel display with the frame starting at 75 gives 1845. The popup is anchored to
	 * the bottom of the blckwj view and kept in blwjPop, which the confirm and cancel handlers
	 * dismiss.
	 */
	private void createDialog(View blwjDialog) {
		DisplayMetrics dispMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			blwjPop = new PopupWindow(blwjDialog, dispMetrics.widthPixels,
					dispMetrics.heightPixels, true);
		} else {
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			int viewHeight = (dispMetrics.heightPixels - rect.top);
			blwjPop = new PopupWindow(blwjDialog, dispMetrics.widthPixels,
					viewHeight, true);
		}
		// A background drawable together with outside-touchable lets touches outside the popup
		// dismiss it.
		blwjPop.setBackgroundDrawable(new BitmapDrawable());
		blwjPop.setOutsideTouchable(true);
		blwjPop.update();
		blwjPop.setTouchable(true);
		blwjPop.setFocusable(true);
		// 显示在窗口底部
	    blwjPop.showAtLocation((View) findViewById(R.id.blckwj),Gravity.BOTTOM
	    , 0, 0);
	    }
	
	/**
	 * Runnable entry point: in mode "T" it drops the cached document so getInfo fetches it again;
	 * in mode "F" it does nothing.
	 */
	@Override
	public void run() {
		if (isCar.equals("T")) {
			xmlStr = null;
			getInfo();
		}
	}
	
	/**
	 * Fetches the document XML on a worker thread when xmlStr is null and delivers it as SETLIST.
	 * A refresh first nulls the document, log and idea caches, so the log and idea tabs refetch on
	 * their next visit. Network exceptions dismiss the loading dialog through postDismissDialog
	 * and send no message. refresh_boolean is reset right after the thread starts, not when it
	 * finishes.
	 */
	private void getInfo() {
		if(refresh_boolean){
			xmlStr = null;
			xmlStrLcrz = null;
			xmlStri = null;
		}
		if (xmlStr == null) {
			mApplication.showDialog(context, self);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						xmlStr = service.GetFileInfo(fullName, dbName, docId,context);
						Message msg = new Message();
						msg.what = SETLIST;
						Bundle data = new Bundle();
						data.putString("xmlstr", xmlStr);
						// xmlComIdeas travels along when already known, though the SETLIST case
						// reads only "xmlstr".
						if (xmlComIdeas != null) {
							data.putString("xmlComIdeas", xmlComIdeas);
						}
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						postDismissDialog();
					} catch (IOException e) {
						e.printStackTrace();
						postDismissDialog();
					}
				}
			}).start();
			refresh_boolean=false;
		}
	}
	
	/**
	 * Turns every node of the first object/field match into a {name, content} map appended to
	 * dblist, skipping names that contain FlFormTitle or the text for "file type". The
	 * application-reason value is also kept in workName, which is copied into each attachment's
	 * DownloadInfo. dblist is emptied only by clearData.
	 */
	private void getBasicInfo() {
		// 基本信息（对应字段中的内容）
		List<NodeList> nodelists = domParser.getNodeList(xmlStr, "object",
				"field");
		if (nodelists != null && nodelists.size() > 0) {
			NodeList nodeList = nodelists.get(0);
			nodeList.getLength();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Node node = nodeList.item(i);
				String name = domParser.getAttrValue(node, "name");
				String content = domParser.getNodeValue(node);
				if (name.indexOf("FlFormTitle") < 0
						&& name.indexOf("文件类型") < 0) {
					if (name != null) {
						map.put("name", name);
						if(name.equals("申请事由")) {
							workName = content;
						}
					} else {
						map.put("name", " ");
					}
					if (name != null) {
						map.put("content", content);
					} else {
						map.put("content", " ");
					}
					dblist.add(map);
				}
				Log.v("dblist", "" + dblist);
			}
		}
	}
	
/**
 * Parses the first ideatype property into ideaType, keeping the old value when the property is
 * missing; getIdeaType, called after it in SETLIST, parses the same value again and sets the final
 * result.
 */
private void hideOrShowWriteIdea() {
	if (xmlStr != null) {
		List<NodeList> ideaTypeNodelist = domParser.getNodeList(xmlStr,
				"property", "ideatype");
		NodeList nodelist = null;
		if (ideaTypeNodelist != null && ideaTypeNodelist.size() > 0) {
			nodelist = ideaTypeNodelist.get(0);
		}
		if (nodelist != null) {
			ideaType=Integer.parseInt(nodelist.item(0)
					.getNodeValue());
		}
	}
}

/**
 * Copies dblist into the views by matching each field label exactly, including the full-width
 * parentheses in the companion and mileage labels; most values go to both the editable input and
 * its read-only copy. The labels are processing state, department, application time, applicant,
 * phone, reason, destination, companions, start and end time, estimated mileage, remark, plate,
 * vehicle model, driver, actual mileage, vehicle condition and driving remark.
 */
public void setGridContent() {
	for (Map<String, Object> map : dblist) {
		String key = map.get("name").toString();
		String value = "";
		// A null content throws in toString and is printed, leaving value empty for that field.
		try {
			value = map.get("content").toString();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		if (key.compareTo("处理状态") == 0) {
			state.setText("处理状态：" + value);
			// States keeps the raw processing state beside the labelled text shown in state.
			States = value;
		} else if (key.compareTo("申请部门") == 0) {
			deptName.setText(value);
			deptName_02.setText(value);
		} else if (key.compareTo("申请时间") == 0) {
			applyTime.setText(value);
		} else if (key.compareTo("申请人") == 0) {
			userName_02.setText(value);
		} else if (key.compareTo("联系电话") == 0) {
			userPhone_02.setText(value);
		} else if (key.compareTo("申请事由") == 0) {
			useCarReason.setText(value);
			useCarReason_02.setText(value);
		} else if (key.compareTo("抵达地点") == 0) {
			reachPlace.setText(value);
			reachPlace_02.setText(value);
		} else if (key.compareTo("随行人数（人）") == 0) {
			peopleNumbers.setText(value);
			peopleNumbers_02.setText(value);
		} else if (key.compareTo("用车开始时间") == 0) {
			useCarStartTime.setText(value);
			useCarStartTime_02.setText(value);
		} else if (key.compareTo("用车结束时间") == 0) {
			useCarEndTime.setText(value);
			useCarEndTime_02.setText(value);
		} else if (key.compareTo("预计里程（KM）") == 0) {
			distance.setText(value);
			distance_02.setText(value);
		} else if (key.compareTo("备注") == 0) {
			remark.setText(value.replaceAll("<br>", "\r\n"));
			remark_02.setText(value.replaceAll("<br>", "\r\n"));
		} else if (key.compareTo("车辆牌照") == 0) {
			carList.setText(value);
			carList_02.setText(value);
		} else if (key.compareTo("车辆型号") == 0) {
			carType.setText(value);
		} else if (key.compareTo("车辆驾驶员") == 0) {
			carName.setText(value);
			carName_02.setText(value);
		} else if (key.compareTo("实际里程（KM）") == 0) {
			FlInstKMRea.setText(value);
			FlInstKMRea_02.setText(value);
		} else if (key.compareTo("车况") == 0) {
			FlThings.setText(value);
			FlThings_02.setText(value);
		} else if (key.compareTo("行驶情况备注") == 0) {
			FlMemo2.setText(value.replaceAll("<br>", "\r\n"));
			FlMemo2_02.setText(value.replaceAll("<br>", "\r\n"));
		} else if(key.compareTo("IsSelDriver") == 0){
			IsSelDriver = value;
		}
	}
	// IsSelDriver becomes "0" when the reply never mentions it, so getEditType has a value to
	// compare; a value found in dblist above is otherwise kept.
	if(xmlStr == null || xmlStr.indexOf("IsSelDriver") == -1) {
		IsSelDriver = "0";
	} 
}

/**
 * Sets the final ideaType: the parsed ideatype value, or 5 when the document has none. Any
 * non-zero value starts a worker that fetches the common phrases and delivers them as SetComIdea;
 * e.g. a missing ideatype gives 5, which fetches phrases but neither shows nor hides the idea row
 * in SETLIST.
 */
private void getIdeaType() {
	if(xmlStr != null) {
		List<NodeList> ideaTypeNodelist = domParser.getNodeList(xmlStr,"property", "ideatype");
		NodeList nodelist = null;
		if(ideaTypeNodelist != null && ideaTypeNodelist.size() > 0) {
			nodelist = ideaTypeNodelist.get(0);
		} 
		ideaType = 5;
		if(nodelist != null) {
			ideaType = Integer.parseInt(nodelist.item(0).getNodeValue());
	 }
		if(ideaType != 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						xmlComIdeas = service.getCommonIdeas(dbName, docId, fullName,context);
						Message msg = new Message();
						msg.what = SetComIdea;
						Bundle data= new Bundle();
						data.putString("xmlComIdeas", xmlComIdeas);
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}).start();
		}
	}
}

/**
 * Reads canEdit into canEditType, keeping the previous value when absent (0 at start). 0 hides
 * every editable input, the driver picker included, and shows the read-only copies; 1 does the
 * reverse and then shows the driver picker only when IsSelDriver is "1". Other values change
 * nothing.
 */
private void getEditType() {
	if(xmlStr != null) {
		List<NodeList> ideaTypeNodelist = domParser.getNodeList(xmlStr,"property", "canEdit");
		NodeList nodelist = null;
		if(ideaTypeNodelist != null && ideaTypeNodelist.size() > 0) {
			nodelist = ideaTypeNodelist.get(0);
		}
		if(nodelist != null) {
			canEditType = Integer.parseInt(nodelist.item(0).getNodeValue());
		}
	}
	if(canEditType == 0) {
		useCarReason.setVisibility(View.GONE);
		reachPlace.setVisibility(View.GONE);
		peopleNumbers.setVisibility(View.GONE);
		distance.setVisibility(View.GONE);
		remark.setVisibility(View.GONE);
		useCarStartTime.setVisibility(View.GONE);
		useCarEndTime.setVisibility(View.GONE);
		carName_check.setVisibility(View.GONE);
		carList.setVisibility(View.GONE);
		carName.setVisibility(View.GONE);
		FlInstKMRea.setVisibility(View.GONE);
		FlThings.setVisibility(View.GONE);
		FlMemo2.setVisibility(View.GONE);
		
		useCarReason_02.setVisibility(View.VISIBLE);
		reachPlace_02.setVisibility(View.VISIBLE);
		peopleNumbers_02.setVisibility(View.VISIBLE);
		distance_02.setVisibility(View.VISIBLE);
		remark_02.setVisibility(View.VISIBLE);
		useCarStartTime_02.setVisibility(View.VISIBLE);
		useCarEndTime_02.setVisibility(View.VISIBLE);
		carList_02.setVisibility(View.VISIBLE);
		carName_02.setVisibility(View.VISIBLE);
		FlInstKMRea_02.setVisibility(View.VISIBLE);
		FlThings_02.setVisibility(View.VISIBLE);
		FlMemo2_02.setVisibility(View.VISIBLE);
	} else if(canEditType == 1) {
		useCarReason.setVisibility(View.VISIBLE);
		reachPlace.setVisibility(View.VISIBLE);
		peopleNumbers.setVisibility(View.VISIBLE);
		distance.setVisibility(View.VISIBLE);
		remark.setVisibility(View.VISIBLE);
		useCarStartTime.setVisibility(View.VISIBLE);
		useCarEndTime.setVisibility(View.VISIBLE);
		carName_check.setVisibility(View.VISIBLE);
		carList.setVisibility(View.VISIBLE);
		carName.setVisibility(View.VISIBLE);
		FlInstKMRea.setVisibility(View.VISIBLE);
		FlThings.setVisibility(View.VISIBLE);
		FlMemo2.setVisibility(View.VISIBLE);
		
		useCarReason_02.setVisibility(View.GONE);
		reachPlace_02.setVisibility(View.GONE);
		peopleNumbers_02.setVisibility(View.GONE);
		distance_02.setVisibility(View.GONE);
		remark_02.setVisibility(View.GONE);
		useCarStartTime_02.setVisibility(View.GONE);
		useCarEndTime_02.setVisibility(View.GONE);
		carList_02.setVisibility(View.GONE);
		carName_02.setVisibility(View.GONE);
		FlInstKMRea_02.setVisibility(View.GONE);
		FlThings_02.setVisibility(View.GONE);
		FlMemo2_02.setVisibility(View.GONE);
		if(IsSelDriver.equals("1")) {
			carName_check.setVisibility(View.VISIBLE);
		} else {
			carName_check.setVisibility(View.GONE);
		}
	}
}

/**
 * Shows the vehicles from the vehicle XML as a single-choice dialog, or a toast when there are
 * none. Confirm stores the chosen index in car_Number and fills plate and model from get_carNum
 * and get_carType at that index, so the driver picker later opens the drivers of that vehicle.
 */
private void getcarList(final String carlist){
	final DomParser domParser = new DomParser(context);
	 final String[] car_list = domParser.get_carList(carlist);	
	 if(car_list.length == 0) {
		 Toast.makeText(this, "车辆管理员没有输入车辆可供选择。", Toast.LENGTH_SHORT)
			.show();
	 }  else {
		mDialog_dept = new AlertDialog.Builder(this)
		.setTitle("选择车牌")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setSingleChoiceItems(car_list, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectedItem = which;
					}
				})
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
							car_Number = mSelectedItem;
						String s = car_list[mSelectedItem];
						String s1 = domParser.get_carNum(carlist, car_Number);
						String s2 = domParser.get_carType(carlist, car_Number);
						carList.setText(s1);
						carType.setText(s2);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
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

	 }
}

/**
 * Shows the drivers listed for car_Number and writes the chosen name into the driver field.
 * mSelectedItem is reset to 0 first, so confirming without a tap takes the preselected first row.
 */
private void getCarName(String carList) {
	DomParser domParser = new DomParser(context);
	 final String[] car_name = domParser.get_carName(carList, car_Number);
	 if(car_name.length == 0) {
		 Toast.makeText(this, "车辆管理员没有输入司机名称可供选择，请手动输入司机名称。",
					Toast.LENGTH_SHORT).show();
	} else {
		mSelectedItem = 0;
		mDialog_dept = new AlertDialog.Builder(this)
		.setTitle("选择司机")
		.setIcon(
					android.R.drawable.ic_dialog_alert)
		.setSingleChoiceItems(car_name, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectedItem = which;
					}
				})
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						String s = car_name[mSelectedItem];
						carName.setText(s);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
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
	
	}
}	

/**
 * Third step of saving: fetches the flow JSON for dbName and docId on a worker thread and hands it
 * to SET_BLWJ_DIALOG. Exceptions are swallowed and the message is still sent, carrying whatever
 * blwjGetFlow held before. The popup's refresh button calls this again.
 */
private void getBlwjContent() {
	mApplication.showDialog(context, self);
	new Thread(new Runnable() {
	@Override
	public void run() {
	  try {
		 blwjGetFlow = service.getFlow(dbName, docId,
				fullName, context);
		  	Log.v("tag","blwjGetFlow = " + blwjGetFlow);
		
	    } catch (Exception e) { 
		  }
		Message msg = new Message();
		msg.what = SET_BLWJ_DIALOG;
		Bundle data = new Bundle();
		data.putString("blwjGetFlow", blwjGetFlow);
		msg.setData(data);
		handler.sendMessage(msg);
	  }
	}).start();
	}

/**
 * Builds the handling popup from the flow JSON. getJsonDatasToList first fills routeNames,
 * firstList and mustLists; the spinner lists the routes and the first route's task nodes fill
 * lvFirstLayer, with one header label per node above it. The submit button reads the selections
 * from MoaApplication.mlist and the time limits from banlilist; back, cancel and route changes
 * clear both.
 */
public void setBlwjDialog(String blwjGetFlow) throws Exception{
	View blwjDialog = LayoutInflater.from(context).inflate(
			R.layout.blwj_dialog, null);
	RelativeLayout rlCancel = (RelativeLayout) blwjDialog
			.findViewById(R.id.rl_blwj_bottom_no);
	lvFirstLayer = (ListView) blwjDialog.findViewById(R.id.lv_blwj_first_layer);
	View depAndUser = LayoutInflater.from(context).inflate(
			R.layout.blwj_department_and_users, null);
	lvDepAndUser = (ListView) depAndUser.findViewById(R.id.lv_dep_and_user);
	gridView = (GridView) depAndUser.findViewById(R.id.gv_blwj_users);
	RelativeLayout rlyes_02 = (RelativeLayout) blwjDialog
			.findViewById(R.id.rl_blwj_bottom_yes);
	Spinner spinner = (Spinner) blwjDialog.findViewById(R.id.tv_blwj_dialog_spinner);
	tvTopCenter=(TextView) blwjDialog.findViewById(R.id.tv_top_center);
	tvTopCenter.setText("办理文件");
	/** 同时发送短信 */
	checkbox = (CheckBox) blwjDialog.findViewById(R.id.checkdx);
	// 返回按钮
	ImageView topLfImg=(ImageView) blwjDialog.findViewById(R.id.top_left_img);
	topLfImg.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back and cancel reset every route and selection list, so the next open starts empty.
			firstList.clear();
			dynamicNolist.clear();
			routeNames.clear();
			MoaApplication.mlist.clear();
			MoaApplication.banlilist.clear();
			if (blwjPop != null && blwjPop.isShowing()){
				blwjPop.dismiss();
			}
		}
	});
	//刷新
	topRtImg=(ImageView) blwjDialog.findViewById(R.id.top_right_img);
	topRtImg.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// isBlwjReresh makes the next setBlwjDialog skip creating a new popup.
			isBlwjReresh=true;
			getBlwjContent();
			}
	});
	getJsonDatasToList();
	ArrayAdapter <String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	for (String s : routeNames) {
		adapter.add(s);
	}
	spinner.setAdapter(adapter);
	spinner.setSelection(0,true);
	//默认显示第一条线路
	if (routeNames !=null && routeNames.size() >0){
		routeSubmit =routeNames.get(0);//需要提交的下一环节
		dynamicNolist=firstList.get(0);
		//查找overflow级别的布局方式的ID
		topLayout = (LinearLayout) blwjDialog.findViewById(R.id.ll_blwj_first_top_v);
		blwjDialogFirstAdapter=new BlwjDialogFirstAdapter(context, dynamicNolist, R.layout.blwj_tasknode, new String[]{"nodeName","depAndUerObj"},
				new int[]{R.id.tv_tasknode_name,R.id.lv_dep_and_user},routeSubmit);
		lvFirstLayer.setAdapter(blwjDialogFirstAdapter);
		// Header labels are rebuilt for the route: a single node gets no margins, otherwise the
		// first label takes the highlighted anniu_03 background and the rest anniu_04, and
		// TxtTopClick moves the highlight and scrolls the node list.
		topLayout.removeAllViews();
		LayoutParams params=new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity=Gravity.CENTER;
	    for (int i=0;i<dynamicNolist.size();i++) {
			//根据环节的个数创建对应的按钮
	    	TextView te1 = new TextView(context);
			te1.setVisibility(View.VISIBLE);
			String text=dynamicNolist.get(i).get("nodeName").toString()+" ";
			te1.setText(text);
			te1.setTextSize(17);
			te1.setOnClickListener(new TxtTopClick(i,dynamicNolist.size()));
			te1.setWidth(500);
			te1.setSingleLine(true);
			if (dynamicNolist.size()==1) {
				params.setMargins(0, 0, 0, 0);
				te1.setGravity(Gravity.CENTER);
			}
			else{
				te1.setGravity(Gravity.CENTER);
				if (i==0) {
					te1.setLayoutParams(params);
					te1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anniu_03));
				}else {
					te1.setLayoutParams(params);
					te1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anniu_04));				}
			}
			te1.setTextColor(Color.BLACK);
			topLayout.addView(te1);
			
		}
		
	}
	// On a refresh the popup already exists, so only a first call opens it; the flag is then
	// cleared.
	if(!isBlwjReresh)
		createDialog(blwjDialog);
	isBlwjReresh=false;
	dialog = mApplication.getEcDlg();
	if (dialog != null && dialog.isShowing()) {
		dialog.dismiss();
		mApplication.setEcDlg(null);
	}
	//----添加关闭监听事件
	rlCancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			firstList.clear();
			dynamicNolist.clear();
			routeNames.clear();
			MoaApplication.mlist.clear();
			MoaApplication.banlilist.clear();
			if (blwjPop != null && blwjPop.isShowing()) {
				blwjPop.dismiss();
			}
		}
	});
	
	spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Switching routes makes that route the submit route and its nodes the current list,
			// rebuilds the header labels and clears the selections made for the previous route.
			curPos=position;
			routeSubmit =routeNames.get(position);
			dynamicNolist=firstList.get(position);
			LayoutInflater.from(context).inflate(
					R.layout.blwj_dialog, null);
			blwjDialogFirstAdapter=new BlwjDialogFirstAdapter(context, dynamicNolist, R.layout.blwj_tasknode, new String[]{"nodeName","depAndUerObj"},
					new int[]{R.id.tv_tasknode_name,R.id.lv_dep_and_user},routeSubmit);
			topLayout.removeAllViews();
			LayoutParams params=new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			params.gravity=Gravity.CENTER;
		    for (int i=0;i<dynamicNolist.size();i++) {
				//根据环节的个数创建对应的按钮
		    	TextView te = new TextView(context);
				te.setVisibility(View.VISIBLE);
				String text=dynamicNolist.get(i).get("nodeName").toString()+" ";
				te.setText(text);
				te.setTextSize(17);
				te.setOnClickListener(new TxtTopClick(i,dynamicNolist.size()));
				te.setWidth(500);
				te.setSingleLine(true);
				te.setGravity(Gravity.CENTER);
				if (dynamicNolist.size()==1) {
					params.setMargins(0, 0, 0, 0);
					te.setGravity(Gravity.CENTER);
				}
				else{
					if (i==0) {
						te.setLayoutParams(params);
						te.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anniu_03));
					}else {
						te.setLayoutParams(params);
						te.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anniu_04));				}
				}
				topLayout.addView(te);
			}
		    MoaApplication.mlist.clear();
			MoaApplication.banlilist.clear();
			lvFirstLayer.setAdapter(blwjDialogFirstAdapter);
			lvFirstLayer.setVisibility(View.VISIBLE);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	});
	
	
	//提交事件====
	rlyes_02.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v("Lists", "" + MoaApplication.mlist);
			// Submission stamps the time as year-month-day hour:minute:second; the space is later
			// replaced with + before sending.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);// 设置日期格式
			 routeSubmitideaDate = df.format(new Date());// new Date()为获取当前系统时间
			 routeSubmitideaContent = mEdittext.getText().toString();
			List<Map<String, String>> list = MoaApplication.mlist;
			//根据提交选中时限对列表进行遍历，符合条件的添加的需要传递的时限
            try{
			// Copies each node's time limit from banlilist onto every selection for the same node;
			// an error is printed and ends the copy.
			if (list != null && list.size() > 0) {
				for (int j = 0; j < list.size(); j++) {
					for (int i = 0; i < MoaApplication.banlilist.size(); i++) {
						//循环判断那个提交的选中的节点
						if (list.get(j).get("node").equals(MoaApplication.banlilist.get(i).get("node"))) {
							Integer postion=(Integer) MoaApplication.banlilist.get(i).get("position");
							String limit=MoaApplication.banlilist.get(i).get("timeLimit").toString();
							list.get(j).put("timeLimit", limit);
						}
					}
				}
			}
            }catch(Exception e){
            	System.out.println(e.toString());
            }
			Log.v("submitlist", list+"");
			String tmpNode=null;
			String tmpLimit=null;
			// The first selection decides the submit route, overriding the spinner's route.
			if (list != null && list.size() > 0) {
				routeSubmit = list.get(0).get("route");
				tmpNode = list.get(0).get("node");
				tmpLimit = list.get(0).get("timeLimit");
			}
			List<String> nodes = new ArrayList<String>();
			List<String> users = new ArrayList<String>();
			List<Map<String, List<String>>> userslist = new ArrayList<Map<String, List<String>>>();
			for (Map<String, String> map : list) {
				String node = map.get("node");
				String user = map.get("user");
				String timelimit =map.get("timeLimit");
				int index=list.indexOf(map);
				if (tmpNode == node) {
					users.add(user);
				} else {
					if (index < list.size() - 1) {
						nodes.add(tmpNode+"~"+tmpLimit);
						Map<String, List<String>> nodeMap = new HashMap<String, List<String>>();
						nodeMap.put("users", users);
						userslist.add(nodeMap);
					}
					if (index == list.size() - 1){
						nodes.add(tmpNode+"~"+tmpLimit);
						Map<String, List<String>> nodeMap = new HashMap<String, List<String>>();
						nodeMap.put("users", users);
						userslist.add(nodeMap);
					}
					users = new ArrayList<String>();
					users.add(user);
				}
				if (index == list.size() - 1) { 
					nodes.add(node+"~"+timelimit);
					Map<String, List<String>> nodeMap = new HashMap<String, List<String>>();
					nodeMap.put("users", users);
					userslist.add(nodeMap);
				}
				tmpNode =node;
				tmpLimit = timelimit;
			}
			//添加提交环节（nextP）
			for (String node : nodes) {
				// nextP joins the node entries with ";", e.g. ["A~3","B~2"] gives "A~3;B~2"; an
				// entry whose text equals the last entry gets no separator.
				String tempNode;
				if(nodes.size() == 1 || nodes.get(nodes.size()-1).equalsIgnoreCase(node))
					tempNode = node;
				else
					tempNode = node + ";";
				routeSubmitideanextP += tempNode;
			}
			// nextU joins the users of one node with "*" and separates nodes with ";", e.g. groups
			// [u1,u2] and [u3] give "u1*u2;u3"; a user equal to the last user of its group counts
			// as last.
			String tempUser;
			//添加提交环节处理人（nextU）
			for (Map<String, List<String>> userMap : userslist) {
				List<String> userlist = userMap.get("users");
				for (String user : userlist) {
					if(userlist.size() != 1 && !userlist.get(userlist.size()-1).equalsIgnoreCase(user))
						tempUser = user + "*";
					else {
						if (userslist.size() > 1
								&& userslist.lastIndexOf(userMap) != userslist
										.size() - 1)
							tempUser = user + ";";
						else
							tempUser = user;
					}
					routeSubmitideanextU += tempUser;
				}
			}
			routeSubmitideaDate = routeSubmitideaDate.replace(" ", "+");
			// mustNextTN is looked up for the submit route; the last matching entry in mustLists
			// wins, and no match leaves it null.
			String mustNextTN = null;
			for (Map<String, String> map :  mustLists){
				String routeString = map.get("routeName");
				if (routeString.compareTo(routeSubmit) == 0){
					mustNextTN = map.get("mustNextTN");
				}
			}
			
			// The values "$", "[]" and "" mean no node is mandatory. Then an empty nextP or nextU
			// submits only when the route has no task nodes, and otherwise asks for at least one
			// handler.
			if(mustNextTN!=null&&mustNextTN.compareTo("$") == 0 || 
					mustNextTN!=null&&mustNextTN.compareTo("[]") == 0
					||mustNextTN!=null&&mustNextTN.compareTo("") == 0){
				if (routeSubmitideanextP == null || routeSubmitideanextP.compareTo("") == 0
						|| routeSubmitideanextU == null
						|| routeSubmitideanextU.compareTo("") == 0) {
					if(dynamicNolist.size() == 0){
						submitFinal();
					} else {
						Toast.makeText(context, "请至少选择一个环节处理人", Toast.LENGTH_SHORT).show();
						return;
					}
				}else {
					submitFinal();
				}
			}else{
				// Otherwise every mandatory node must appear in nextP: "[X, Y]" becomes "X#Y", is
				// split, and each name not contained in nextP is listed with "、" in the toast;
				// e.g. nextP "X~3" leaves "Y" missing. A failed check empties nextP and nextU for
				// the next attempt, and a null mustNextTN submits directly.
				String textNoAdd="";
				String tmpStr=null;
				if(mustNextTN != null && mustNextTN.compareTo("") != 0) {
					mustNextTN = mustNextTN.replaceAll(", ", "#");
					if(mustNextTN.startsWith("[")){
						mustNextTN = mustNextTN.substring(1);
					}
					if(mustNextTN.endsWith("]")){
						mustNextTN = mustNextTN.substring(0, mustNextTN.length()-1);
					}
					String[] mnt = mustNextTN.split("#");
					if(mnt!=null){
						for (String string : mnt) {
							if(!routeSubmitideanextP.contains(string)){
								if(tmpStr == null){
									tmpStr = string;
								}else {
									tmpStr += "、"+string; 
								}
							}
						}
						textNoAdd = tmpStr;
					}
				}
				if(textNoAdd != null && textNoAdd.compareTo("") != 0){
					Toast.makeText(context, "请选择(" + textNoAdd + ")环节处理人", Toast.LENGTH_SHORT)
					.show();
					routeSubmitideanextP = "";
					routeSubmitideanextU = "";
				}else{
					submitFinal();
				}
			}
		}
	});
}

public void getJsonDatasToList() {
	try {
		// JSON数据
		 firstList.clear();
		dynamicNolist.clear();
		routeNames.clear();
		MoaApplication.mlist.clear();
		MoaApplication.banlilist.clear();
		JSONObject jA = new JSONObject(blwjGetFlow);
		JSONArray routes=jA.getJSONArray("routes");
		for (int i=0;i<routes.length();i++) {
			JSONArray taskNodes = routes.getJSONObject(i).getJSONArray("taskNodes");
			String routeName= routes.getJSONObject(i).getString("name");
			String mustNextTN= routes.getJSONObject(i).getString("mustNextTN");
			Map<String,String> mustMap = new HashMap<String, String>();
			mustMap.put("mustNextTN", mustNextTN);
			mustMap.put("routeName", routeName);
			mustLists.add(mustMap);
			//获取route节点对象的name属性的值，存入线路名称数组
			routeNames.add(routeName);
			System.out.println(taskNodes);
			taskNodeList = new ArrayList<Map<String, Object>>();
			if ( taskNodes.length() >0) {
				for (int k = 0;k<taskNodes.length();k++) {
					Map<String, Object> taskNodeMap = new HashMap<String, Object>();
					//获取节点名称
					String taskNodeName = taskNodes.getJSONObject(k).getString("name");
					String todoMode = taskNodes.getJSONObject(k).getString("todoMode");
					String oneByOne = taskNodes.getJSONObject(k).getString("oneByOne");
					String type = taskNodes.getJSONObject(k).getString("type");
					String tmlmtCanEdit = taskNodes.getJSONObject(k).getString("tmLmtCanEdit");
					String timeLimit = taskNodes.getJSONObject(k).getString("timeLimit");
					taskNodeMap.put("nodeName", taskNodeName);
					taskNodeMap.put("todoMode", todoMode);
					taskNodeMap.put("oneByOne", oneByOne);
					taskNodeMap.put("type", type);
					taskNodeMap.put("tmLmtCanEdit", tmlmtCanEdit);
					taskNodeMap.put("timeLimit", timeLimit);
					JSONArray users = taskNodes.getJSONObject(k).getJSONArray("users");
					
					List<Map<String, Object>> nodesList = new ArrayList<Map<String, Object>>();
					int lengUsers = users.length();
					List<Map<String, Object>> userslist = new ArrayList<Map<String, Object>>();
					// Each node's nodesList starts with a department-less bucket for users listed
					// directly on the node; org entries add one bucket per organisation through
					// getjsonChilds.
					Map<String, Object> map = new HashMap<String,Object>();
					// 每个节点先加一个组织为空的对象，存放直属用户
					map.put("usersList",userslist);// 用户
					map.put("dep", "");// 组织
					nodesList.add(map);
					for(int j=0;j<lengUsers;j++){
						//递归执行，一个组织中嵌套一个组织的
						JSONObject userJObj = users.getJSONObject(j);
						String userType = userJObj.getString("type");
						if(userType.equalsIgnoreCase("user")){
							String name = userJObj.getString("name");
							String value = userJObj.getString("value");
							String nextU = null;
							if(value != null){
								value.replace("$","\\").replace(":","\\");
								// nextU is the part after the last backslash of value, e.g.
								// "p\q\r" gives "r"; with no backslash lastIndexOf is -1 and the
								// whole value is kept.
								int start = value.lastIndexOf("\\")+1;
								nextU = value.substring(start,value.length());
							}
							Map<String, Object> map1 = new HashMap<String,Object>();
							map1.put("userName", name);
							map1.put("nextU", nextU);
							userslist.add(map1);
						}else if(userType.equalsIgnoreCase("org")){
							getjsonChilds(userJObj, nodesList,"");
						}
					}
					if(userslist.isEmpty() && nodesList.get(0).isEmpty())
						nodesList.remove(0);
					taskNodeMap.put("depAndUerObj", nodesList);
					taskNodeList.add(taskNodeMap);
				}
				
			}
			firstList.add(taskNodeList);
		}
	} catch (Exception e) {
		e.printStackTrace();}
	}

/*办理文件提交*/
public void submitFinal(){
	// 办理文件提交节点
	if ((routeSubmitideaContent != null && (routeSubmitideaContent.compareTo("") != 0)) || ideaType == 0) {
		// Sends the handling choice when an idea was written or ideaType is 0. The worker shows
		// the processing dialog, sets the SMS flag dx to "1" when the checkbox is ticked, calls
		// submitWork with route, idea, time, nextP and nextU, toasts through postToast on an
		// exception or a null reply, and always ends with SUBMIT_ACTION.
		new Thread(new Runnable() {
			public void run() {
				// 显示加载条
				Message msg = new Message();
				msg.what = SETDIALOG;
				handler.sendMessage(msg);
				String returnStatus = null;
				String dx = "0";
				if(checkbox.isChecked())
					dx="1";
				try {
					returnStatus = service.submitWork(dbName, docId,
							fullName, routeSubmitideaContent, routeSubmitideaDate,
							"", routeSubmitideanextP, routeSubmitideanextU,
							routeSubmit,context,dx);
				} catch (ClientProtocolException e) {
					postToast("您选择的 路径不可用，不能继续处理");
					e.printStackTrace();
			} catch (IOException e) {
					postToast("您选择的 路径不可用，不能继续处理");
					e.printStackTrace();
			}catch (Exception e) {
					postToast("上传办理时限天数失败");
					e.printStackTrace();
			}
				if(returnStatus == null){
				postToast("您选择的 路径不可用，不能继续处理");
				}else {
					EcExceptionManager.oaException(context, returnStatus);
				}
				Message msg1 = new Message();
				msg1.what = SUBMIT_ACTION;
				msg1.obj = returnStatus;
				handler.sendMessage(msg1);
			}
		}).start();
		} else{
			// Without idea text the toast asks for one and, when the popup is showing, it closes
			// and the selections and nextP/nextU are cleared, so the user starts over after
			// writing an idea.
			Toast.makeText(context, "意见为空，请填写意见再提交", Toast.LENGTH_SHORT).show();
			isBlwjDialog = false;
			
			if (blwjPop != null && blwjPop.isShowing()){
				blwjPop.dismiss();
				MoaApplication.mlist.clear();
				MoaApplication.banlilist.clear();
				routeSubmitideanextP = "";
				routeSubmitideanextU = "";
			}
		}

}

/**
 * Flattens one org entry and its nested orgs into nodesList depth first, each org's bucket added
 * before its children. Paths are joined with "/", e.g. org "Dept" holding org "Team" yields
 * buckets "Dept" and "Dept/Team". User children get the same nextU derivation as direct users.
 */
public void getjsonChilds(JSONObject childsObj,List<Map<String, Object>> nodesList,String bumen) throws Exception{
		List<Map<String, Object>> userlist2 = new ArrayList<Map<String, Object>>();
		String orgValue2 = childsObj.getString("value");
		if(bumen != null && !bumen.equals("")) {
			orgValue2 = bumen+"/"+ orgValue2; 
		}
		JSONArray childsArray2 = childsObj.getJSONArray("childs");
		int childsLength2 = childsArray2.length();
				Map<String, Object> map2 = new HashMap<String,Object>();
				map2.put("usersList",userlist2);// 用户
				map2.put("dep", orgValue2);// 组织
				nodesList.add(map2);
				for (int l1=0;l1<childsLength2;l1++) {
						JSONObject childsObj2 =childsArray2.getJSONObject(l1);
						// 获取类型
						String childsObjType2 = childsObj2.getString("type");
						if (childsObjType2.equalsIgnoreCase("user")) {
							String name = childsObj2.getString("name");
							String value = childsObj2.getString("value");
							String nextU = null;
							if(value != null){
								value.replace("$","\\").replace(":","\\");
								int start = value.lastIndexOf("\\")+1;
								nextU = value.substring(start,value.length());
							}
							Map<String, Object> map1 = new HashMap<String,Object>();
							map1.put("userName", name);
							map1.put("nextU", nextU);
							userlist2.add(map1);
						} else if (childsObjType2.equalsIgnoreCase("org")) {
							getjsonChilds(childsObj2,nodesList,orgValue2);
						}
					}  
}
/** 流程日志 解析xml */
public void setLcrzView(){
		// Reads every object in the flow-log reply into a map keyed tnname, tnuser, StartDate,
		// EndDate, Status and idea, skipping the first object (j 0). Rows are appended to
		// lcrzList, which only clearData empties.
		if(xmlStrLcrz != null) {
		List<NodeList> nodeListList = domParser.getNodeList(xmlStrLcrz,"object", "");
		if (nodeListList != null && nodeListList.size() > 0) {
			for (int j = 0;j<nodeListList.size();j++ ) {
				NodeList nodeList = nodeListList.get(j);
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0;i<nodeList.getLength();i++) {
					Node node = nodeList.item(i);
					String name = domParser.getAttrValue(node, "name");
					if("TNName".equals(name)){
						String mTNName=domParser.getNodeValue(node);
						map.put("tnname", mTNName);
					}else if("TNUser".equals(name)){ 
						String mTNUser=domParser.getNodeValue(node);
						map.put("tnuser",mTNUser);
					}else if("StartDate".equals(name)){
						String mStartDate=domParser.getNodeValue(node);
						map.put("StartDate", mStartDate);
					}else if("EndDate".equals(name)){
						String mEndDate=domParser.getNodeValue(node);
						map.put("EndDate", mEndDate);
					}else if("Status".equals(name)){
						String mStatus =domParser.getNodeValue(node);
						map.put("Status", mStatus);
					}else if("idea".equals(name)){
						String mIdea =domParser.getNodeValue(node);
						map.put("idea", mIdea);
					}
				}
				if(j!=0){
					lcrzList.add(map);
				}
				Log.v("lcrzList", "" + lcrzList);
			}
		}
	}
}

/**　流程日志　*/
private void reviewFlowLog() {
	// Binds a new LcrzAdapter over lcrzList showing node, user, start, end and idea; Status is
	// parsed but has no column here.
	lcrzListview = (ListView) findViewById(R.id.lv_lcrz);
	lcrzAdapter = new LcrzAdapter(context, lcrzList , R.layout.flow_log_item,
			new String[] { "tnname", "tnuser", "StartDate", "EndDate", "idea" },
			new int[] { R.id.tv_lcrz_1, R.id.tv_lcrz_2, R.id.tv_lcrz_3,
					R.id.tv_lcrz_4, R.id.tv_lcrz_5 });
	lcrzListview.setAdapter(lcrzAdapter);
}
/**
 * 清除缓存
 */
public void clearData() {
	// Empties the lists that document parsing appends to, so a refresh rebuilds them instead of
	// adding duplicates, and redraws the attachment list when it has an adapter.
	dblist.clear();
	historyIdeasList.clear();
	lcrzList.clear();
	ideasList.clear();
	attachList.clear();
	if (atAdapter != null) {
		atAdapter.notifyDataSetChanged();
	}
}
/**
 * Click handler for one header label: highlights it, scrolls the node list to the same position
 * and resets the other labels to the normal background.
 */
public class TxtTopClick  implements OnClickListener{
	int position = 0;
	int size = 0;
	
	public TxtTopClick(int position,int size){
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anniu_03));
		lvFirstLayer.setSelection(position);
		for (int i = 0; i < topLayout.getChildCount(); i++) {
			//当前点击的位置
			if(i!=position){
				topLayout.getChildAt(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anniu_04));	
			}
		}
	}
}

/**
 * Registered on the attachment list in mode "T" but has an empty body, so a row tap by itself does
 * nothing here.
 */
@Override
public void onItemClick(AdapterView<?> parent, View view, final int position,
		long id) {
		}

/**
 * Opens the attachment at position. It records name and id and a folder-safe update stamp (spaces
 * and colons become dashes, with a fixed stamp when none is given), takes the extension after the
 * last dot, e.g. "report.pdf" gives "pdf" and "report", and guesses the MIME type from it. pdf,
 * doc, docx, ppt, pptx, xls and xlsx go to the in-app viewer; other types are fetched when missing
 * from path/stamp/name and opened directly when present.
 */
public void DownloadLogic(int position) {
	HashMap<String, Object> map = (HashMap<String, Object>) attachList.get(position);
	String  tmpLocation= map.get("location").toString();
	tmpLocation.replace("\\", "/");
	downAttachName = map.get("name").toString();
	downAttachId = map.get("id").toString();
	String updateTime;
	if (map.get("updateTime") != null)
		updateTime = map
				.get("updateTime").toString();
	else
		updateTime = "2012-08-28-09-08-35";
	updateTime = updateTime.replaceAll(" ", "-").replaceAll(":", "-");
    UpdateTime = updateTime;
	path = Environment.getExternalStorageDirectory() + File.separator
	+ "ecmoa" + File.separator + "attachment"
	+ File.separator;
	File exitsfile = new File(path + updateTime + File.separator
	+ downAttachName);
	int start = downAttachName.lastIndexOf(".");
	tmpStr = downAttachName.substring(start+1,downAttachName.length());
	String attachNameNoExtend = downAttachName.substring(0,start);
	mimeType = MimeTypeMap.getSingleton()
	.getMimeTypeFromExtension(tmpStr);
	Boolean isIn;
	isIn=false;
	String[] ftype={"pdf","docx","doc","ppt","pptx","xls","xlsx"};
	for(String  s:ftype){
		if(s.equalsIgnoreCase(tmpStr)){
			isIn=true;
			break;
			}
	}
	String path1 = "ecmoa";
	String path2 = "attachment" + File.separator + updateTime;
	try {
		// A download record is inserted when this user and app code have none at all; the second
		// query then finds it, so a first download writes one row, and each later new file name
		// adds one.
		Cursor cursor1 = DataBaseManager.getInstance(context).queryData2Cursor("select * from downloadmanage where appcode=? and user=? ",new String[] {ContentHttpParams.qydm, LoginActivity.userNameInfo});
		// 检查是否已经有附件下载成功的数据，没有则新建数据，有则追加下载数据
		if (cursor1.getCount() == 0) {
			getFileInfo(ContentHttpParams.qydm, LoginActivity.userNameInfo, path1, path2,downAttachName, updateTime, fileSize);
		}
		cursor1.close();
		Cursor cursor = DataBaseManager.getInstance(context).queryData2Cursor("select * from downloadmanage where appcode=? and user=? and filename=? ",new String[] { ContentHttpParams.qydm, LoginActivity.userNameInfo, downAttachName});
		// 检查是否已经有附件下载成功的数据，没有则新建数据，有则追加下载数据
		if (cursor != null && cursor.getCount() < 1) {
			getFileInfo(ContentHttpParams.qydm, LoginActivity.userNameInfo, path1, path2,downAttachName, updateTime, fileSize);
		}
		if (cursor != null) {
			cursor.close();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	if(isIn){
		toSelfOpenAttach(attachNameNoExtend,updateTime,downAttachId);
	}else if (exitsfile.exists() == false) {
		// The worker sends Server_Err on a null reply or a network error, OPEN_ATTACHMENT_CUR on
		// an empty reply, and OPEN_ATTACHMENT with the hex body kept in attContent otherwise.
		new Thread(new Runnable() {
			@Override
			  public void run() {
				//显示等待框
				Message msg = new Message();
				msg.what = SETDIALOG;
				handler.sendMessage(msg);
				try {
					attContent = service.getAttachment(dbName, docId,
							downAttachName, downAttachId,
							UpdateTime, context);
					if (attContent == null) {
						Message msg1 = new Message();
						msg1.what = Server_Err;
						handler.sendMessage(msg1);
					} else if (attContent.compareTo("") == 0) {
						Message msg1 = new Message();
						msg1.what = OPEN_ATTACHMENT_CUR;
						handler.sendMessage(msg1);
					} else {
						Message msg1 = new Message();
						msg1.what = OPEN_ATTACHMENT;
						handler.sendMessage(msg1);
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
		// 获取浏览器打开的intent
	Intent intent = UlitHelp.opentAttatchmentFile(path + updateTime
	+ File.separator + downAttachName, mimeType);
	// 检查是否能成功的加载这个intent
	if (UlitHelp.isIntentAvailable(context, intent)) {
		startActivity(intent);
	} else
		Toast.makeText(self, "附件打开失败。", Toast.LENGTH_SHORT)
		.show();
	}
	
}
/**
 * Inserts one downloadmanage row with app code, user, the two path parts, file name, update stamp
 * and size; fileSize is passed as the field currently holds it.
 */
private void getFileInfo(String appcode, String user, String path1,
			String path2, String fileName, String updateTime,
			String fileSize) {
		ContentValues values = new ContentValues();
		values.put("appcode", appcode);
		values.put("user", user);
		values.put("filepath1", path1);
		values.put("filepath2", path2);
		values.put("filename", fileName);
		values.put("updatetime", updateTime);
		values.put("filesize", fileSize);
		DataBaseManager.getInstance(context).insertData("downloadmanage", values);
	}

//跳转到自己写的activity上进行打开附件访问
public void toSelfOpenAttach(String attachNameNoExtend,String updateTime,String downAttachId) {
	// Opens office and PDF attachments in PDFViewerActivity with a conversion URL: host,
	// "/servlet/DocToPDFConverter?downUrl=", the encoded document parameters, then fileType, sysId
	// and an empty page value. The document parameters are URL-encoded twice, so "&" becomes
	// "%2526" and "=" becomes "%253D", keeping them one downUrl value. fileType is also written to
	// the static ContentHttpParams.fileType.
	SharedPreferences prfs = getSharedPreferences("UserInfo", 0);
	String sysid = prfs.getString("appPath", "");
	String host = prfs.getString("host", "");
	String AppDB = dbName;
	String DocUUID = docId;
	String AttachName = downAttachName;
	String fileType = tmpStr;
	String midStr = "AppDB=" + AppDB + "&DocUNID=" + DocUUID
			+ "&AttachName=" + AttachName;
	String headStr = host + "/servlet/DocToPDFConverter?downUrl=";
	String lastStr = "&fileType=" + fileType + "&sysId=" + sysid
			+ "&page=";
	try {
		midStr = URLEncoder.encode(URLEncoder.encode(midStr, "UTF-8"),
				"UTF-8");
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	// 在这里将库jar包中的属性进行传递值
	ContentHttpParams.fileType = fileType;
	String path = headStr + midStr + lastStr;
	// 跳到自己特殊处理的activity上
	Intent intent = new Intent();
	intent.putExtra("attachid", downAttachId);
	intent.putExtra("docid", DocUUID);
	intent.putExtra("path", path);
	intent.putExtra("attachname", attachNameNoExtend);
	intent.putExtra("downAttachId", downAttachId);
	intent.putExtra("updateTime", updateTime);
	intent.setClass(context, PDFViewerActivity.class);
	startActivity(intent);
	
}

/**
 * Confirmation builder whose download button runs DownloadLogic for the stored position; cancel
 * just closes it.
 */
public class DownloadDialogClass extends AlertDialog.Builder {
		public int positiona;

		public DownloadDialogClass(Context arg0, int position, String title,String meesage) {
			super(arg0);
			positiona = position;
			this.setTitle(title);
			this.setMessage(meesage);
			this.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DownloadLogic(positiona);
					}
				});
			this.setNegativeButton("取消", null);
			this.create();
		}
	}

/**
 * Same bookkeeping as DownloadLogic (name, id, stamp, path, extension, MIME type and download
 * record) but always opens path/stamp/name directly, with a failure toast when no app can handle
 * it.
 */
public void openLocalFile(int position) {
	HashMap<String, Object> map = (HashMap<String, Object>) attachList.get(position);
	String  tmpLocation= map.get("location").toString();
	tmpLocation.replace("\\", "/");
	downAttachName = map.get("name").toString();
	downAttachId = map.get("id").toString();
	String updateTime;
	if (map.get("updateTime") != null)
		updateTime = map
				.get("updateTime").toString();
	else
		updateTime = "2012-08-28-09-08-35";
	updateTime = updateTime.replaceAll(" ", "-").replaceAll(":", "-");
    UpdateTime = updateTime;
	path = Environment.getExternalStorageDirectory() + File.separator
	+ "ecmoa" + File.separator + "attachment"
	+ File.separator;
	new File(path + updateTime + File.separator
	+ downAttachName);
	int start = downAttachName.lastIndexOf(".");
	tmpStr = downAttachName.substring(start+1,downAttachName.length());
	downAttachName.substring(0,start);
	mimeType = MimeTypeMap.getSingleton()
	.getMimeTypeFromExtension(tmpStr);
	String path1 = "ecmoa";
	String path2 = "attachment" + File.separator + updateTime;
	try {
		Cursor cursor1 = DataBaseManager.getInstance(context).queryData2Cursor("select * from downloadmanage where appcode=? and user=? ",new String[] {ContentHttpParams.qydm, LoginActivity.userNameInfo});
		// 检查是否已经有附件下载成功的数据，没有则新建数据，有则追加下载数据
		if (cursor1.getCount() == 0) {
			getFileInfo(ContentHttpParams.qydm, LoginActivity.userNameInfo, path1, path2,downAttachName, updateTime, fileSize);
		}
		cursor1.close();
		Cursor cursor = DataBaseManager.getInstance(context).queryData2Cursor("select * from downloadmanage where appcode=? and user=? and filename=? ",new String[] { ContentHttpParams.qydm, LoginActivity.userNameInfo, downAttachName});
		// 检查是否已经有附件下载成功的数据，没有则新建数据，有则追加下载数据
		if (cursor != null && cursor.getCount() < 1) {
			getFileInfo(ContentHttpParams.qydm, LoginActivity.userNameInfo, path1, path2,downAttachName, updateTime, fileSize);
		}
		if (cursor != null) {
			cursor.close();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	// 获取浏览器打开的intent
	Intent intent = UlitHelp.opentAttatchmentFile(path + updateTime
	+ File.separator + downAttachName, mimeType);
	// 检查是否能成功的加载这个intent
	if (UlitHelp.isIntentAvailable(context, intent)) {
		startActivity(intent);
	} else
	Toast.makeText(self, "附件打开失败。", Toast.LENGTH_SHORT)
	.show();
	}
	
	//===============Handler更新附件区进度条，以及UI界面的状态提示====================
	@Override
	public void onDownloadSize(int position,int size,int max) {
		//判断人在原来操作的位置
		if (position >= atListview.getFirstVisiblePosition()
				&& position <= atListview.getLastVisiblePosition()) {
			// 获取当前Item视图
			try {
				// Progress for one attachment: only rows currently on screen are touched; the row
				// is found through its "rlOper"+position tag, and its ViewHolder's progress bar
				// gets max and current size and replaces the download icon.
				LinearLayout tempRlOperation = (LinearLayout) atListview
						.findViewWithTag("rlOper" + position);
				if (tempRlOperation != null) {
					View tempParent = (View) tempRlOperation.getParent();
					if (tempParent != null) {
						AttachAdapter.ViewHolder viewHolder = (AttachAdapter.ViewHolder) tempParent
								.getTag();
						if (viewHolder != null) {
							viewHolder.downloadbar.setVisibility(View.VISIBLE);
							viewHolder.downloadbar.setStuats(0);
							viewHolder.downloadbar.setMax(max);
							viewHolder.downloadbar.setProgress(size);
							viewHolder.imageDown.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				Log.e("onDownloadSize error", "---333");
			}
		}
	}
	@Override
	public void onOpenLocalFile(int position) {
	}
	
	@Override
	public void SelfOpenAttach(int position) {
	// Delegates to DownloadLogic, which picks the viewer, a fetch or a direct open.
	DownloadLogic(position);
	}
	
	@Override
	public void onDownloadFinish(final int position) {
		// Sends UpdateProcess with a completion text in the errorInfo key, so the handler both
		// toasts it and refreshes the row.
		HashMap<String, Object> map = (HashMap<String, Object>) attachList.get(position);
		String attachName = "";
		if(map != null){
			attachName = map.get("name").toString();
		}
				Message msg = new Message();
				msg.what = UpdateProcess;
				Bundle data = new Bundle();
				data.putInt("position", position);
				data.putString("errorInfo", "文件:" +attachName+ "下载完成！");
				msg.setData(data);
				handler.sendMessage(msg);
	}
	
	@Override
	public void onDownloadError(final int position) {
		// Reads the row's DownloadInfo under "downDataInfo"; when present it is marked status "2"
		// and saved through the adapter's downloader before the failure text is sent.
		DownloadInfo downinfo = (DownloadInfo)attachList.get(position).get("downDataInfo");
		String attachName = "";
		if(downinfo!=null){
			attachName = downinfo.getFileName();
			downinfo.setStatus("2");
			atAdapter.getFileDownloader().getFileService().save(downinfo);
		}
			Message msg = new Message();
			msg.what = UpdateProcess;
			Bundle data = new Bundle();
			data.putInt("position", position);
			data.putString("errorInfo", "文件："+attachName+"下载失败，请重试！");
			msg.setData(data);
			handler.sendMessage(msg);
			}

	@Override
	public void onRefresh(final int position) {
				// Row refresh without errorInfo, so UpdateProcess redraws the row without a toast.
				Message msg = new Message();
				msg.what = UpdateProcess;
				Bundle data = new Bundle();
				data.putInt("position", position);
				msg.setData(data);
				handler.sendMessage(msg);
	
	}
}
