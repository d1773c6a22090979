/*
 * Shows the company contact list (titled 通讯录) and narrows it with an on-screen letter keyboard.
 * onCreate builds the views, makes sure the local userinfo table exists, builds an OaService from
 * saved preferences and starts run on a worker thread. run loads cached contacts for the current
 * company code, asks the server for staff XML, inserts or updates rows, and posts messages that
 * the UI-thread handler turns into a dialog, error toasts or a call to filterData. Key presses
 * append letters to the filter field, whose watcher calls filterData; filterData picks matching
 * contacts and has initBtn enable the keys whose letters may come next. changeMode moves the same
 * key views between the narrow and wide panels.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DataBaseManager;
import solvimex.Ulit.DomParser;
import solvimex.Ulit.PinyinComparator;
import solvimex.Ulit.PinyinToolkit;
import solvimex.Ulit.UlitHelp;
import solvimex.adapter.UserAdapter;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.OaService;
import solvimex.view.ClearEditText;
import solvimex.view.EcDialog;
import solvimex.view.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The activity is its own Runnable (run does the loading off the UI thread), its own click
 * listener for every key and header image, and the list's scroll listener.
 */
public class UserListActivity extends Activity implements View.OnClickListener,Runnable,AbsListView.OnScrollListener{
	private ListView sortListView; 
	private PinyinComparator pinyinComparator;
	
	private UserAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * Index of the first visible row, updated by onScroll.
	 */
	private int lastItem;
	private ImageView refreshImg;	
	private Context context;
	private UserListActivity self;
	private CustomedMenu mCustomMenu;
	private MoaApplication mApplication;
	private ImageView returnImg;
	private ImageButton dialog;
	
	private ImageButton changeInput;
	private Button btnA;
	private Button btnB;
	private Button btnC;
	private Button btnD;
	private Button btnE;
	private Button btnF;
	private Button btnG;
	private Button btnH;
	private Button btnI;
	private Button btnJ;
	private Button btnK;
	private Button btnL;
	private Button btnM;
	private Button btnN;
	private Button btnO;
	private Button btnP;
	private Button btnQ;
	private Button btnR;
	private Button btnS;
	private Button btnT;
	private Button btnU;
	private Button btnV;
	private Button btnW;
	private Button btnX;
	private Button btnY;
	private Button btnZ;
	private Button btnZ1;
	private Button btnShow;
	private ImageButton btnDel;
	
	private OaMainActivity oamainActivity;
	/**
	 * Group key for this screen: passed to setFocus on create and popped from the activity
	 * manager's string stack when leaving by Back, the back image or logout.
	 */
	private String activityType="contact";
	
	/**
	 * The list last handed to the adapter by filterData; when the filter is empty it is the
	 * SourceDateList object itself.
	 */
	List<UserInfo> tmpList = null;
	
	/**
	 * Message codes for handler: SETLIST closes the dialog when nothing at all was loaded,
	 * SETDIALOG opens it, TIME_OUT follows a ClientProtocolException, code 3 (used as a literal)
	 * carries any other failure, and INIT_LIST (10) refreshes the list.
	 */
	private static final int SETLIST = 0;
	private static final int SETDIALOG = 1;
	protected static final int TIME_OUT = 2;
 
	private boolean ismode=false;	//是否为宽键盘布局
	private boolean searchHidden=false;	//用户是否隐藏了窄键盘面板
	
	private OaService service;
	private EcActivityManager activityManager;

	private EcDialog ecdialog;
	
	private LinearLayout userSearch;		//窄键盘面板
	private LinearLayout userSearch2;	//宽键盘面板
	
	//窄键盘行
	private LinearLayout user1Row1;
	private LinearLayout user1Row2;
	private LinearLayout user1Row3;
	private LinearLayout user1Row4;
	private LinearLayout user1Row5;
	private LinearLayout user1Row6;
	private LinearLayout user1Row7;
	private LinearLayout user1Row8;
	
	//宽键盘行
	private LinearLayout userRow1;
	private LinearLayout userRow2;
	private LinearLayout userRow3;
	private LinearLayout userRow4;
	private LinearLayout userRow5;
	
	/**
	 * All contacts for the company code, sorted by pinyin. run replaces this reference on the
	 * worker thread and the handler reads it through filterData on the UI thread, so the adapter
	 * shows new data only after an INIT_LIST message.
	 */
	private List<UserInfo> SourceDateList =new ArrayList<UserInfo>();
		
	/**
	 * Created on the UI thread while the activity is constructed, so handleMessage runs there; the
	 * worker thread in run reaches views and toasts only by sending messages here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
            switch(msg.what){
            	case SETDIALOG:
            		// Posted first by run so the application's dialog is shown from the UI thread;
            		// the other cases close it again through disdialog.
            		mApplication.clearEcDialog();
            		mApplication.showDialog(self, self);
            		break;
            	case TIME_OUT:
            		// Sent when the server call throws ClientProtocolException; the dialog is
            		// closed so the screen does not stay blocked.
            		Toast.makeText(context, "对不起，连接服务器超时！你是否连接网络？",Toast.LENGTH_LONG).show();
            		disdialog();
            		break;
                // Sent by run when neither the cache nor the server produced a contact; this case
                // ends the wait by closing the dialog.
                case SETLIST:
                	msg.getData().getString("xmlstr");
                	disdialog();
                	break;
                case INIT_LIST:
                	try{
                		// Re-applies whatever the user has already typed, so a list arriving from
                		// the server keeps the current filter and key states. The narrow panel
                		// reappears unless wide mode is on or the user hid it with the dialog
                		// button.
                		filterData(mClearEditText.getText().toString());
                		if(ismode==false && !searchHidden){
                			userSearch.setVisibility(View.VISIBLE);
                		}
                	}catch(Exception e)
                	{
                		// Any failure while filtering or showing the panel is reported as a toast
                		// instead of escaping the handler; the dialog is still closed below.
                		Toast.makeText(context, "初始化失败，原因："+e.getMessage(), Toast.LENGTH_LONG).show();
                	}
                	disdialog();
            	break;
            	case 3:
            		// Failure from run's general catch; Exception.getMessage may be null, which is
            		// why a fallback text exists.
            		String errMsg = msg.getData().getString("error");
            		if(errMsg!=null){
            			Toast.makeText(context, "请求服务器失败，原因："+errMsg, Toast.LENGTH_LONG).show();
            		}else{
            			Toast.makeText(context, "请求服务器失败，请稍后重试！ ", Toast.LENGTH_LONG).show();
            		}
            		
                	disdialog();
            	break;
            }
            super.handleMessage(msg);
        }
	};
	
	/**
	 * Declared after the handler yet usable as a case label there because it is a compile-time
	 * constant.
	 */
	protected static final int INIT_LIST = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);
		
		// context and self both hold this activity for use inside the handler and the anonymous
		// listeners.
		context = this;
		self = this;
		mApplication = (MoaApplication) getApplication();
		activityManager=mApplication.getActivityManager();
		oamainActivity=mApplication.getOaMainActivity();
		
		// initViews reads context, activityManager and the screen metrics, so the assignments
		// above must come first.
		initViews();
		
		oamainActivity.setFocus(activityType);
	
		// The table must exist before run starts, because run queries and writes userinfo. Rows
		// are later matched by appcode, name and dept, and pinyin drives the ordering.
		String sql = "CREATE TABLE if not exists "+"userinfo(id INTEGER PRIMARY KEY AUTOINCREMENT, appcode TEXT,dept TEXT, name TEXT, telphone TEXT, pinyin TEXT,sortLetters TEXT);";
    	DataBaseManager.getInstance(this).execSQL(sql);
		
		// Host and app path come from the private UserInfo preferences, falling back to the
		// built-in default host and Constants.APP_PATH.
		SharedPreferences preference = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		String host = preference.getString("host", "http://server.example/");
		String queryFlag = "";
		String appPath = preference.getString("appPath", Constants.APP_PATH);
		
		service =new OaService(mApplication,host,queryFlag,appPath);
		
		// Started last, once service exists, since run uses service, the handler and mApplication.
		new Thread(this).start();
	}
	
	/**
	 * Sizes the keyboard panel and list frame from screen metrics, wires the header images, list
	 * clicks and every key, and finds the panel rows that changeMode later fills.
	 */
	private void initViews() {
		LinearLayout user_search = (LinearLayout) this.findViewById(R.id.user_search);
		FrameLayout.LayoutParams mHomeparams = (FrameLayout.LayoutParams) user_search.getLayoutParams();
		// Panel width is 160dp when Logo.dm.widthPixels is below 540, else 200dp; for example a
		// width of 480 selects 160dp, which dip2px turns into pixels.
		if (Logo.dm.widthPixels < 540) {
			mHomeparams.width=UlitHelp.dip2px(context, (float) 160); // 设置当前控件布局的宽度
		} else {
			mHomeparams.width=UlitHelp.dip2px(context, (float) 200); // 设置当前控件布局的宽度
		}
		Rect frame =new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// Both the panel and the frame get screen height minus 117dp; for example if dip2px turns
		// 117dp into 234 pixels on an 800-pixel-high screen, the height is 566.
		mHomeparams.height=Logo.dm.heightPixels-UlitHelp.dip2px(context, (float) 117); // 设置当前控件布局的高度
		user_search.setLayoutParams(mHomeparams);
		
		
		FrameLayout user_frame = (FrameLayout) this.findViewById(R.id.userframe);
		ViewGroup.LayoutParams lineparams = user_frame.getLayoutParams();
		lineparams.width=Logo.dm.widthPixels; // 设置当前控件布局的宽度
		Rect frame1 =new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame1);
		this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		lineparams.height= Logo.dm.heightPixels-UlitHelp.dip2px(context, (float) 117);  // 设置当前控件布局的高度
		user_frame.setLayoutParams(lineparams);
		
		TextView tvTopCenter = (TextView) this.findViewById(R.id.tv_top_center);
		refreshImg = (ImageView) this.findViewById(R.id.top_right_img);
		refreshImg.setOnClickListener(this);
		returnImg = (ImageView) this.findViewById(R.id.top_left_img);
		// The back image is hidden but keeps its listener; onClick would treat it like the Back
		// key for group screens.
		returnImg.setVisibility(View.GONE);
		returnImg.setOnClickListener(this);
		
		tvTopCenter.setText("通讯录");
		
		
		// Registers this screen with the activity manager; onKeyDown and onClick later pop it from
		// the group.
		activityManager.pushActivity(this);
		activityManager.pushActivityInGroup(this);
		
		pinyinComparator = new PinyinComparator();
		
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int i=0;
				UserInfo user = (UserInfo)adapter.getItem(position);
				ContactPopWindow cpw=null;
				String obj = user.getTelphone();
				String objP = user.getName();
				String objDept = user.getDept();
				// Null name, department or phone fields become empty strings before being handed
				// to the popup.
				if(obj==null)
					obj="";
				if(objDept==null)
					objDept="";
				if(objP==null)
					objP="";
				String phoneNum = obj.toString();
				String name = objP.toString();
				String dept = objDept.toString();
				
				// Details go to ContactPopWindow in the order name, department, phone with the
				// "contact" type, and the popup is shown at the bottom of the userlist view.
				List<String> pepDetail = new ArrayList<String>();
				pepDetail.add(name);
				pepDetail.add(dept);
				pepDetail.add(phoneNum);
				if(i==0)
				{
					cpw = new ContactPopWindow(context,self,"contact",pepDetail);
				}
				PopupWindow pop = cpw.getPopmenu();
				pop.showAtLocation((View) self.findViewById(R.id.userlist), Gravity.BOTTOM,0,0);
			}
		});
		
		btnA=(Button)findViewById(R.id.a);
		btnB=(Button)findViewById(R.id.b);
		btnC=(Button)findViewById(R.id.c);
		btnD=(Button)findViewById(R.id.d);
		btnE=(Button)findViewById(R.id.e);
		btnF=(Button)findViewById(R.id.f);
		btnG=(Button)findViewById(R.id.g);
		btnH=(Button)findViewById(R.id.h);
		btnI=(Button)findViewById(R.id.i);
		btnJ=(Button)findViewById(R.id.j);
		btnK=(Button)findViewById(R.id.k);
		btnL=(Button)findViewById(R.id.l);
		btnM=(Button)findViewById(R.id.m);
		btnN=(Button)findViewById(R.id.n);
		btnO=(Button)findViewById(R.id.o);
		btnP=(Button)findViewById(R.id.p);
		btnQ=(Button)findViewById(R.id.q);
		btnR=(Button)findViewById(R.id.r);
		btnS=(Button)findViewById(R.id.s);
		btnT=(Button)findViewById(R.id.t);
		btnU=(Button)findViewById(R.id.u);
		btnV=(Button)findViewById(R.id.v);
		btnW=(Button)findViewById(R.id.w);
		btnX=(Button)findViewById(R.id.x);
		btnY=(Button)findViewById(R.id.y);
		btnZ=(Button)findViewById(R.id.z);
		btnZ1=(Button)findViewById(R.id.z1);
		btnDel=(ImageButton)findViewById(R.id.pinyin_del);
		btnShow=(Button)findViewById(R.id.pinyin_show);
		changeInput=(ImageButton)findViewById(R.id.z2);
		
		userSearch=(LinearLayout)findViewById(R.id.user_search);
		

		btnA.setOnClickListener(this);
		// Each letter key is tagged with its lowercase letter; initBtn finds keys by this tag in
		// the active panel, so z1, which gets no tag, is never enabled or disabled by the filter.
		btnA.setTag("a");
		btnB.setOnClickListener(this);
		btnB.setTag("b");
		btnC.setOnClickListener(this);
		btnC.setTag("c");
		btnD.setOnClickListener(this);
		btnD.setTag("d");
		btnE.setOnClickListener(this);
		btnF.setOnClickListener(this);
		btnG.setOnClickListener(this);
		btnH.setOnClickListener(this);
		btnI.setOnClickListener(this);
		btnJ.setOnClickListener(this);
		btnK.setOnClickListener(this);
		btnL.setOnClickListener(this);
		btnM.setOnClickListener(this);
		btnN.setOnClickListener(this);
		btnO.setOnClickListener(this);
		btnP.setOnClickListener(this);
		btnQ.setOnClickListener(this);
		btnR.setOnClickListener(this);
		btnS.setOnClickListener(this);
		btnT.setOnClickListener(this);
		btnU.setOnClickListener(this);
		btnV.setOnClickListener(this);
		btnW.setOnClickListener(this);
		btnX.setOnClickListener(this);
		btnY.setOnClickListener(this);
		btnZ.setOnClickListener(this);
		btnE.setTag("e");
		btnF.setTag("f");
		btnG.setTag("g");
		btnH.setTag("h");
		btnI.setTag("i");
		btnJ.setTag("j");
		btnK.setTag("k");
		btnL.setTag("l");
		btnM.setTag("m");
		btnN.setTag("n");
		btnO.setTag("o");
		btnP.setTag("p");
		btnQ.setTag("q");
		btnR.setTag("r");
		btnS.setTag("s");
		btnT.setTag("t");
		btnU.setTag("u");
		btnV.setTag("v");
		btnW.setTag("w");
		btnX.setTag("x");
		btnY.setTag("y");
		btnZ.setTag("z");
		// z1, delete, mode-switch and show keys share onClick: any Button appends its label, and
		// ImageButtons are told apart by id.
		btnZ1.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		changeInput.setOnClickListener(this);
		btnShow.setOnClickListener(this);
		
		dialog=(ImageButton)findViewById(R.id.dialog);
		dialog.setOnClickListener(this);
		
		// The adapter starts with the empty SourceDateList; rows appear only after the handler's
		// INIT_LIST runs filterData.
		adapter = new UserAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		sortListView.setOnScrollListener(this);
		
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.setVisibility(View.VISIBLE);
		// TYPE_NULL keeps the soft keyboard from opening; text is entered through the letter keys
		// instead.
		mClearEditText.setInputType(InputType.TYPE_NULL);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every change, including deletions and setText(""), so the list and key
				// states track each keystroke.
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		userSearch2=(LinearLayout)findViewById(R.id.user_search2);
		
		// Narrow panel rows (user_a_row1 to 8) and wide panel rows (user_row1 to 5) are the
		// containers changeMode empties and refills.
		user1Row1=(LinearLayout)findViewById(R.id.user_a_row1);
		user1Row2=(LinearLayout)findViewById(R.id.user_a_row2);
		user1Row3=(LinearLayout)findViewById(R.id.user_a_row3);
		user1Row4=(LinearLayout)findViewById(R.id.user_a_row4);
		user1Row5=(LinearLayout)findViewById(R.id.user_a_row5);
		user1Row6=(LinearLayout)findViewById(R.id.user_a_row6);
		user1Row7=(LinearLayout)findViewById(R.id.user_a_row7);
		user1Row8=(LinearLayout)findViewById(R.id.user_a_row8);
		
		userRow1=(LinearLayout)findViewById(R.id.user_row1);
		userRow2=(LinearLayout)findViewById(R.id.user_row2);
		userRow3=(LinearLayout)findViewById(R.id.user_row3);
		userRow4=(LinearLayout)findViewById(R.id.user_row4);
		userRow5=(LinearLayout)findViewById(R.id.user_row5);
		
	}
	
	
	//在窄键盘与宽键盘之间切换，按键移到对应的行中
	private void changeMode()
	{
		 
		
		// Switching to wide: every key is first removed from the narrow rows, because a view that
		// still has a parent cannot be added to another; then the rows get the field and delete
		// key, A–G, H–N, O–U, and V–Z plus z1 and the mode key.
		if(ismode==false)
		{
			ismode=true;
			user1Row1.removeAllViews();
			user1Row2.removeAllViews();
			user1Row3.removeAllViews();
			user1Row4.removeAllViews();
			user1Row5.removeAllViews();
			user1Row6.removeAllViews();
			user1Row7.removeAllViews();
			user1Row8.removeAllViews();
			
			userRow1=(LinearLayout)findViewById(R.id.user_row1);
			//添加按键
			userRow1.addView(mClearEditText);
			userRow1.addView(btnDel);
			userRow2=(LinearLayout)findViewById(R.id.user_row2);
			userRow2.addView(btnA);
			userRow2.addView(btnB);
			userRow2.addView(btnC);
			userRow2.addView(btnD);
			userRow2.addView(btnE);
			userRow2.addView(btnF);
			userRow2.addView(btnG);
			
			userRow3=(LinearLayout)findViewById(R.id.user_row3);
			userRow3.addView(btnH);
			userRow3.addView(btnI);
			userRow3.addView(btnJ);
			userRow3.addView(btnK);
			userRow3.addView(btnL);
			userRow3.addView(btnM);
			userRow3.addView(btnN);
			
			userRow4=(LinearLayout)findViewById(R.id.user_row4);
			userRow4.addView(btnO);
			userRow4.addView(btnP);
			userRow4.addView(btnQ);
			userRow4.addView(btnR);
			userRow4.addView(btnS);
			userRow4.addView(btnT);
			userRow4.addView(btnU);
			
			userRow5=(LinearLayout)findViewById(R.id.user_row5);
			userRow5.addView(btnV);
			userRow5.addView(btnW);
			userRow5.addView(btnX);
			userRow5.addView(btnY);
			userRow5.addView(btnZ);
			userRow5.addView(btnZ1);
			userRow5.addView(changeInput);
			
			userSearch.setVisibility(View.INVISIBLE);
			
			userSearch2.setVisibility(View.VISIBLE);
		}
		else
		{
			// Back to narrow: the wide rows are emptied first, then keys go four per row (A–D
			// through Y, Z, z1 and the mode key) under the field and delete key. Enabled states
			// live on the button objects, so they carry over between layouts.
			ismode=false;
			userRow1.removeAllViews();
			userRow2.removeAllViews();
			userRow3.removeAllViews();
			userRow4.removeAllViews();
			userRow5.removeAllViews();
			user1Row1.addView(mClearEditText);
			user1Row1.addView(btnDel);
			user1Row2.addView(btnA);
			user1Row2.addView(btnB);
			user1Row2.addView(btnC);
			user1Row2.addView(btnD);
			user1Row3.addView(btnE);
			user1Row3.addView(btnF);
			user1Row3.addView(btnG);
			user1Row3.addView(btnH);
			user1Row4.addView(btnI);
			user1Row4.addView(btnJ);
			user1Row4.addView(btnK);
			user1Row4.addView(btnL);
			user1Row5.addView(btnM);
			user1Row5.addView(btnN);
			user1Row5.addView(btnO);
			user1Row5.addView(btnP);
			user1Row6.addView(btnQ);
			user1Row6.addView(btnR);
			user1Row6.addView(btnS);
			user1Row6.addView(btnT);
			user1Row7.addView(btnU);
			user1Row7.addView(btnV);
			user1Row7.addView(btnW);
			user1Row7.addView(btnX);
			user1Row8.addView(btnY);
			user1Row8.addView(btnZ);
			user1Row8.addView(btnZ1);
			user1Row8.addView(changeInput);
			// The narrow panel is made visible here even if the user had hidden it; searchHidden
			// keeps its old value.
			userSearch.setVisibility(View.VISIBLE);
			userSearch2.setVisibility(View.INVISIBLE);
		}
	}

	//按输入过滤列表，并收集下一步可输入的字母
	private void filterData(String filterStr){
		// An empty filter shows the whole SourceDateList and allows every letter found in any
		// user's getFirstA string; otherwise each user is asked through checkName which letters
		// may follow the typed text.
		List<UserInfo> filterDateList = new ArrayList<UserInfo>();
		StringBuilder check=new StringBuilder();
		if(TextUtils.isEmpty(filterStr)){
			adapter.setIsinit(true);
			filterDateList = SourceDateList;
			// Distinct lowercase letters are gathered across users, e.g. "ZS" then "LS" gives
			// "zsl"; the outer loop stops early once 26 are collected.
			for(UserInfo sortModel : SourceDateList){
				String firsta = sortModel.getFirstA();
				for(int i=0;i<firsta.length();i++){
					if(check.indexOf(""+Character.toLowerCase(firsta.charAt(i)))==-1)
					{
						check.append(Character.toLowerCase(firsta.charAt(i)));
					}
				}
				if(check.length()>=26){
					break;
				}
			}
		}else{
			adapter.setIsinit(false);
			filterDateList.clear();
			for(UserInfo sortModel : SourceDateList){
				// A non-empty result keeps the user and adds letters: its first character, plus
				// everything after the first underscore, e.g. "a_bc" adds "a" and "bc". Duplicates
				// may pile up in check, which does no harm because initBtn only tests membership.
				String nextSearch = sortModel.checkName(filterStr);
				if(nextSearch!=null && !nextSearch.equals("")){
					check.append(nextSearch.substring(0, 1));
					if(nextSearch.indexOf("_")!=-1)
					{
						check.append(nextSearch.substring(nextSearch.indexOf("_")+1));
					}
					filterDateList.add(sortModel);
				}
			}
		}
		initBtn(check);
		
		// tmpList mirrors what the adapter now shows.
		tmpList = filterDateList;
		adapter.updateListView(filterDateList);
	}
	//只启用可用字母对应的按键
	private void initBtn(StringBuilder check){
		// Walks a to z, looks up the key with that tag in whichever panel ismode selects, and
		// enables it only if that character occurs in check; letters with no key found in that
		// panel are skipped.
		for(int i=0;i<26;i++){
			char firstStr=(char)('a'+i);
			Button btn;
			if(ismode==false){
				btn=(Button) userSearch.findViewWithTag(""+firstStr);
			}else{
				btn=(Button) userSearch2.findViewWithTag(""+firstStr);
			}
			if(btn!=null){
				if(check.indexOf(""+firstStr)!=-1){
					btn.setEnabled(true);
				}else{
					btn.setEnabled(false);
				}
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (flag stays true); other keys go to the default handling.
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:{//Android 按键
				activityManager.getCurrentNextActivityFromGroup();
				// If the group's current entry is contact, bulletin or authorize, Back pops this
				// screen and its key and lets the main activity show the previous one; otherwise
				// Back asks whether to log out.
				String tmpStr = activityManager.getCurrentStringFromGroup();
				if ("contact".equalsIgnoreCase(tmpStr) || "bulletin".equalsIgnoreCase(tmpStr) || "authorize".equalsIgnoreCase(tmpStr)) {
					activityManager.popLastActivityfromGroup();
					activityManager.popStringfromGroup(activityType);
					String strCur = activityManager.getCurrentStringFromGroup();
					oamainActivity.returnToPre(strCur,context);
				}else{
					AlertDialog dialog = new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("你真的要注销么？")
							.setPositiveButton("确定", 
									new DialogInterface.OnClickListener(){ 
										public void onClick(DialogInterface dialog, int which) {  
											// Confirming finishes this screen, opens LoginActivity
											// and pops this screen's key from the group.
											UserListActivity.this.finish();
				    	    				 Intent intent = new Intent(context,LoginActivity.class);  
				    	    				 startActivity(intent);
				    	    				 activityManager.popStringfromGroup(activityType);
				    	    				}})
							.setNegativeButton(" 取消", 
									new DialogInterface.OnClickListener() {   
										public void onClick(DialogInterface dialog, int which) {   
											 dialog.dismiss();
										}
									})
							.create();
					dialog.show();
				}
				
				break;
			}
			default :{
				flag = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return flag;
	}
	
	@Override
	public void run() { 
		 // Runs on the worker thread started in onCreate; every UI effect goes through handler.
		 // The dialog request is posted first so it shows while the database and server work runs.
		 if(mApplication!=null){
				Message msg = new Message();
				msg.what=SETDIALOG;
				handler.sendMessage(msg);
		 }
		try {
			// When the cache holds rows for the current company code, they are shown through
			// INIT_LIST before the network call.
			SourceDateList = DataBaseManager.getInstance(context).queryData2Object("select * from userinfo where appcode=? order by pinyin asc ",new String[]{ContentHttpParams.qydm}, new UserInfo());
			if(SourceDateList.size()>0){
				Message msg = new Message();
				msg.what=INIT_LIST;
				handler.sendMessage(msg);
			}
			
			// A ClientProtocolException from this call ends in the TIME_OUT message, any other
			// exception in code 3; a null reply skips the parsing.
			String xmlStr= service.getCompanyStaff(ContentHttpParams.account, "0", "10","",MoaApplication.ORG_ID);
			boolean hasAdd=false;
			if(xmlStr!=null)
			{
				DomParser domParser = new DomParser(context);

		    	// Only the first childDoc list's first node is read; each element child of it is
		    	// one staff entry with department, people and mobilephone values.
		    	List<NodeList> childDocLists= domParser.getNodeList(xmlStr, "property", "childDoc");
		    	
		    	if(childDocLists!=null&&childDocLists.size()>0){
		    		Node childDocList = childDocLists.get(0).item(0);
		    		NodeList objNodelist = childDocList.getChildNodes();
		    			
		    		for(int i =0;i<objNodelist.getLength();i++){
		    			
		    			Node objNode =objNodelist.item(i);
		    			if(objNode.getNodeType()==Node.ELEMENT_NODE)
		    			{
		    				NodeList objChildNodes = objNode.getChildNodes();
		    				Node tmpNode1 = domParser.getSpecNode(objChildNodes, "department");
		    				String department = domParser.getNodeValue(tmpNode1);
		    				Node tmpNode2 = domParser.getSpecNode(objChildNodes, "people");
		    				String people = domParser.getNodeValue(tmpNode2);
		    				Node tmpNode3 = domParser.getSpecNode(objChildNodes, "mobilephone");
		    				String mobilephone = domParser.getNodeValue(tmpNode3);
		    				List tempList;
		    				try {
								// An existing row is looked up by company code, name and
								// department; that triple is the key for both insert and update.
								tempList = DataBaseManager.getInstance(context).queryData2Object("select * from userinfo where appcode=? and name=? and dept=? ",new String[]{ContentHttpParams.qydm,people,department}, new UserInfo());
			    				ContentValues values = new ContentValues();
				    			values.put("appcode", ContentHttpParams.qydm);
				    			values.put("dept", department);
				    			values.put("name", people);
				    			values.put("telphone", mobilephone);
			    				// New rows also get the pinyin and its first character as
			    				// sortLetters, e.g. if cn2Spell returns "zhangsan", sortLetters is
			    				// "z"; an empty pinyin makes substring throw, and the catch below
			    				// skips that row. Existing rows are updated with the same values,
			    				// refreshing the phone number.
			    				if(tempList.size()<=0){
			    					String pinyin = PinyinToolkit.cn2Spell(people);
			    					values.put("pinyin", pinyin);
			    					values.put("sortLetters", pinyin.substring(0, 1));
			    					hasAdd = true;
			    		    		DataBaseManager.getInstance(context).insertData("userinfo", values);
			    				}else{
			    					DataBaseManager.getInstance(context).updataData("userinfo", values, " appcode=? and name=? and dept=?",new String[]{ContentHttpParams.qydm,people,department});
			    				}
							} catch (Exception e) {
								
								// A failure on one entry is logged and the loop moves on, so one
								// bad entry does not stop the sync.
								e.printStackTrace();
							}			    			
		    			}     		
		    		}
		    	}
		    	// Only inserts set hasAdd, so the list is reloaded and re-filtered when new people
		    	// arrived; updates alone leave the shown list as loaded from the cache.
		    	if(hasAdd){
		    		SourceDateList = DataBaseManager.getInstance(context).queryData2Object("select * from userinfo where appcode=? order by pinyin ",new String[]{ContentHttpParams.qydm}, new UserInfo());
		    		Message msg = new Message();
		    		msg.what=INIT_LIST;
					handler.sendMessage(msg);
		    	}
	    	
	    	}
			
			
			
			// With no cache and nothing added, SETLIST still closes the dialog; when the cache was
			// non-empty the earlier INIT_LIST already closed it.
			if(!hasAdd && SourceDateList.size()<=0){
				handler.sendEmptyMessage(SETLIST);
			}
		}catch (ClientProtocolException e) {
			Message msg = new Message();
    		msg.what=TIME_OUT;
			handler.sendMessage(msg);
			e.printStackTrace();
		}catch(Exception e)
		{
			Message msg = new Message();
    		msg.what=3;
    		Bundle bundle = new Bundle();
    		bundle.putString("error", e.getMessage());
    		msg.setData(bundle);
			handler.sendMessage(msg);
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Same path as the Back key for group screens: pop this screen and its key, then return to
		// the previous entry.
		if(v==returnImg){
			activityManager.popLastActivityfromGroup();
			activityManager.popStringfromGroup(activityType);
			String strCur = activityManager.getCurrentStringFromGroup();
			oamainActivity.returnToPre(strCur,context);
		}else if(v==refreshImg){
			onRightRefresh();
		}else if(Button.class.isInstance(v)){
			// Appends the key's visible label; the text watcher then re-filters.
			mClearEditText.append(((Button) v).getText().toString());
		}else if(ImageButton.class.isInstance(v)){
			if(v.getId()==R.id.pinyin_del){
				Editable tmpText = mClearEditText.getText();
				int len = tmpText.length();
				// Removes the last character; at length 1 or 0 the field is cleared with setText,
				// which also fires the watcher.
				if(len>1){
					tmpText.delete(len-1,len);
				}else{
					mClearEditText.setText("");
				}
			}else if(v.getId()==R.id.dialog){
				// Toggles whichever panel matches ismode; searchHidden records only the narrow
				// panel's state, which INIT_LIST checks before showing it again.
				if(ismode==false){
					if(userSearch.getVisibility()==View.VISIBLE){
						userSearch.setVisibility(View.GONE);
						searchHidden=true;
					}else{
						userSearch.setVisibility(View.VISIBLE);
						searchHidden=false;
					}
				}else{
					if(userSearch2.getVisibility()==View.VISIBLE){
						userSearch2.setVisibility(View.GONE);
					}else{
						userSearch2.setVisibility(View.VISIBLE);
					}
				}
			}else if(v.getId()==R.id.z2){
				// z2 is the mode key (changeInput).
				changeMode();
			}
		}
		
	}

	public void disdialog()
	{
		 // Dismisses the application's shared dialog if it is showing and clears the application's
		 // reference; when no dialog is showing nothing happens.
		 ecdialog = mApplication.getEcDlg();
		 if(ecdialog!=null&&ecdialog.isShowing())
		 {
			 ecdialog.dismiss();
			 mApplication.setEcDlg(null);
		 }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item so the menu has content and opening it reaches onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The custom menu is built once and reused; its popup is shown at the bottom of the
		// userlist view.
		if(mCustomMenu == null)
        {
            //初始化menu
            mCustomMenu = new CustomedMenu(this,this,"UserListActivity"); 
        }
		PopupWindow pop = mCustomMenu.getPopmenu();
		pop.showAtLocation((View) this.findViewById(R.id.userlist), Gravity.BOTTOM,0,0);
        return false;//返回为true 则显示系统menu  
	}
	public void onRightRefresh(){
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the index of the first visible row in lastItem.
		lastItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView listview, int scrollState) {
		
	}
}
