/*
 * Lists one mail folder (inbox, sent, drafts or trash, chosen by the "boxType" extra) read over
 * IMAP, in pages of at most ten messages with the newest first, inside a pull-to-refresh
 * XListView. The activity is its own Runnable. run works on a worker thread: it may post SETDIALOG
 * to show the loading dialog, calls getMailContent to fill the list for that box, points
 * mTempBoxList at it and posts SETLIST. SETLIST, on the UI thread, either replaces the shown list
 * or appends to it, updates the empty view and footer counts, and stops the indicators. Pull
 * refresh, load more and menu refresh set the flags isRefresh, isLoadingMore and inListRefresh,
 * then call getdata to start another worker.
 */
package solvimex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.mail.imap.IMAPStore;

import solvimex.adapter.MailListAdapter;
import solvimex.emoa.main.R;
import solvimex.view.EcDialog;
import solvimex.view.XListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

@SuppressLint("WrongViewCast") public class Box extends Activity implements View.OnClickListener, Runnable,View.OnFocusChangeListener,XListView.IXListViewListener{

	/**
	 * Message codes handled by handler: SETDIALOG shows the loading dialog, SETLIST publishes the
	 * page just read.
	 */
	private static final int SETDIALOG = 0;
	private static final int SETLIST = 1;
	public static String emailName = "mailuser@mail.example";
	public static String emailPassword = "YOUR_PASSWORD";
	public static String emailHostPop = "imap.163.com";
	public static String emailHostSMTP = "smtp.163.com";
	private Box self;
	/**
	 * One result list per box type; getMailContent replaces the matching one with a fresh page,
	 * and mBoxList is the list the adapter displays.
	 */
	private List<Map<String,String>> inBoxList = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> mBoxList = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> sendBoxList = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> draftBoxList = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> gabageBoxList = new ArrayList<Map<String,String>>();
	/**
	 * Set by run to whichever box list was just loaded; SETLIST reads it.
	 */
	private List<Map<String,String>> mTempBoxList = new ArrayList<Map<String,String>>();
	
	int start = 1;
	int end = 10;

	private CustomedMenu mCustomMenu;

	private ImageView mIvTopLeft;
	
	private ImageView mIvTopRight;

	private LinearLayout mOalist;

	private TextView mTvTopCenter;
	
	private EcActivityManager activityManager;

	RelativeLayout rlNofile;
	
	RelativeLayout searchBar;
	
	private ImageView btnSearch ;
	
	private LinearLayout mMailBottom;
	
	private RelativeLayout mRlayoutDelete;
	
	private RelativeLayout mRlayoutReply;
	
	private EditText etSearch;
	
	private EcDialog dialog;
	
	private MoaApplication mApplication;
	
	//下拉列表
	MailListAdapter adapter;
	
	private XListView xlistview;
	
	private boolean isRefresh = false;
	
	private boolean isLoadingMore = false;
	
	/**
	 * Set false when a load is requested and true 500 ms after onLoad finishes.
	 */
	public static boolean isRefreshed = false;
	
	/**
	 * Chooses in SETLIST between replacing mBoxList (true) and appending to it (false).
	 */
	private boolean isLoadFirstPage = true;
	
	private String hasShownNum = null;
	
	/**
	 * Message count of the matched folder as text, written by the worker and read by SETLIST for
	 * the footer.
	 */
	private String toalNum = null;
	
	/**
	 * 1-based number of the newest message in the next page; refresh sets it to the folder total,
	 * and load more moves it ten lower.
	 */
	private int endNum = 0;
	
	private Boolean indexToList ;
	
	/**
	 * True for pull refresh and load more, so run skips the loading dialog; false for the first
	 * load and menu refresh.
	 */
	private boolean inListRefresh ;
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case SETDIALOG:
				mApplication.clearEcDialog();
				mApplication.showDialog(self, self);
				Log.v("self", self.toString());
				break; 
			case SETLIST:
				// On a load-more page the new maps are copied into the displayed list; the
				// identity check stops the list from being appended to itself.
				if (!isLoadFirstPage && mTempBoxList != mBoxList) {
					for(Map<String, String> map : mTempBoxList){
						mBoxList.add(map);
					}
				}
				if (mTempBoxList != null && mTempBoxList.size() > 0){
					if (isLoadFirstPage) {
						// mBoxList now aliases the per-box list itself, so later appends and
						// clears also change that list.
						mBoxList = mTempBoxList;
						adapter = new MailListAdapter(self, mBoxList, R.layout.mail_item, new String[] { "sendPep", "sendDate", "title", "isConAttach", "isNew" }, new int[] { R.id.tv_mail_fromto, R.id.tv_mail_date, R.id.tv_mail_title, R.id.iv_mail_attach});
						xlistview.setAdapter(adapter);
					}
				}
				// An empty result hides the search bar and list and shows the no-file layout.
				if (mBoxList.isEmpty()) {
					searchBar.setVisibility(View.GONE);
					xlistview.setVisibility(View.GONE);
					rlNofile.setVisibility(View.VISIBLE);
				}else{
					searchBar.setVisibility(View.VISIBLE);
					xlistview.setVisibility(View.VISIBLE);
					rlNofile.setVisibility(View.GONE);
				}
				if (toalNum != null) {
					xlistview.setHasShownNum(toalNum);
				}else{
					xlistview.setHasShownNum("0");
				}
				// The footer ends up with the number of rows shown, not the folder total; with 25
				// messages and one page loaded this passes "10" and "25" to initFootViewAgain.
				hasShownNum = String.valueOf(mBoxList.size());
				
				if (hasShownNum != null) {
					xlistview.setHasShownNum(hasShownNum);
				}
				xlistview.initFootViewAgain(hasShownNum,toalNum);
				if (mBoxList != null && adapter != null) {
					adapter.notifyDataSetChanged();
				}
				dialog = mApplication.getEcDlg();
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
				}
				// Whatever the outcome, both pull indicators are stopped here once the page is
				// handled.
				onLoad();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_inbox);
		mOalist = (LinearLayout) findViewById(R.id.list);
		self = this;
		mMailBottom = (LinearLayout) findViewById(R.id.mail_bottom);
		// The list area is sized to the screen height minus the bottom bar and the status bar; for
		// example 1920 - 144 - 72 gives 1704 pixels.
		int _mailHeight = (int)this.getResources().getDimension(R.dimen.bottom_bar_height);
		inListRefresh = false;
		 DisplayMetrics metric = new DisplayMetrics(); 
	     getWindowManager().getDefaultDisplay().getMetrics(metric); 
	     int mScreenHeight = metric.heightPixels; 

	     Rect rect = new Rect();
	     View v = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
	     v.getWindowVisibleDisplayFrame(rect); //状态栏以下到底部屏幕的高度
	     int sbar = 0; 
	     try{
	         // The status bar height is read by reflection from the platform's internal dimension
	         // table; if that fails, sbar stays 0 and only the bottom bar is subtracted.
	         Class<?> c = Class.forName("com.android.internal.R$dimen"); 
	         Object obj = c.newInstance(); 
	         Field field = c.getField("status_bar_height"); 
	         int x = Integer.parseInt(field.get(obj).toString()); 
	         sbar = getResources().getDimensionPixelSize(x); 
	     }catch(Exception e1){ 
	    	 Log.e("failed", "get status bar height fail");
	         e1.printStackTrace(); 
	     } 
	     int mOalistHeight = mScreenHeight -_mailHeight -sbar;
	     int mScreenWidth = metric.widthPixels;
	     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth , mOalistHeight);
	     mOalist.setLayoutParams(params);
		String boxType = getIntent().getStringExtra("boxType");
		// boxType must be present, since compareTo on a null extra throws; only the inbox gets the
		// send-mail icon, and an unknown type keeps the layout's title.
		if (boxType.compareTo("inbox") == 0) {
			mTvTopCenter = (TextView) findViewById(R.id.tv_top_center) ;
			mTvTopCenter.setText("收件箱");
			mIvTopRight = (ImageView) findViewById(R.id.top_right_img);
			mIvTopRight.setImageDrawable(getResources().getDrawable(R.drawable.send_mail_icon));
		}else if(boxType.compareTo("sendbox") == 0){
			mTvTopCenter = (TextView) findViewById(R.id.tv_top_center) ;
			mTvTopCenter.setText("发件箱");
		}else if(boxType.compareTo("draftbox") == 0){
			mTvTopCenter = (TextView) findViewById(R.id.tv_top_center) ;
			mTvTopCenter.setText("草稿箱");
		}else if(boxType.compareTo("rubbishbox") == 0){
			mTvTopCenter = (TextView) findViewById(R.id.tv_top_center) ;
			mTvTopCenter.setText("垃圾箱");
		}
		mRlayoutReply = (RelativeLayout) findViewById(R.id.rlayout_mail_reply);
		mRlayoutReply.setOnClickListener(this);
		
		rlNofile = (RelativeLayout) findViewById(R.id.rl_nofile);
		searchBar = (RelativeLayout) findViewById(R.id.rl_search_bar);
		btnSearch=(ImageView) findViewById(R.id.btn_search);
		etSearch = (EditText) findViewById(R.id.et_search);
		if (etSearch != null) {
			etSearch.setOnFocusChangeListener(this);
		}
		btnSearch.setOnClickListener(this);
		searchBar.setVisibility(View.VISIBLE);
		mIvTopLeft = (ImageView) findViewById(R.id.top_left_img) ;
		mIvTopLeft.setOnClickListener(this);
		mApplication = (MoaApplication)getApplication();
		//获取activity管理者的实例
		activityManager = mApplication.getActivityManager();
		activityManager.pushActivity(this);
		xlistview = (XListView)findViewById(R.id.xListView);
		xlistview.setXListViewListener(this);
		xlistview.setPullLoadEnable(true);
			// The first load reads the newest page, and the loading dialog is shown because
			// inListRefresh is false.
			isRefresh = true;
		new Thread(this).start();
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v == mIvTopLeft) {
			activityManager.popActivity(this);
		} else if(v == mRlayoutReply){
			Intent intent = new Intent();
			intent.setClass(self, WriteMail.class);
			startActivity(intent);
		}
	}
	/**
	 * Runs on a worker thread, and the two messages are always posted in order: the dialog first
	 * (when wanted), then the list.
	 */
	@Override
	public void run() {
		if (!inListRefresh) {
			if (mApplication != null) {
				Message msg = new Message();
				msg.what = SETDIALOG;
				handler.sendMessage(msg);
			}
		}
		String boxType = getIntent().getStringExtra("boxType");
		// Each branch calls the same loader, which picks the folder itself; an unknown type loads
		// nothing but still posts SETLIST with the previous mTempBoxList.
		if (boxType.equalsIgnoreCase("inbox")) {
			getMailContent();
			mTempBoxList = inBoxList;
		}else if(boxType.equalsIgnoreCase("sendbox")){
			getMailContent();
			mTempBoxList = sendBoxList;
		}else if(boxType.equalsIgnoreCase("draftbox")){
			getMailContent();
			mTempBoxList = draftBoxList;
		}else if(boxType.equalsIgnoreCase("rubbishbox")){
			getMailContent();
			mTempBoxList = gabageBoxList;
		}
		Message _msg = new Message();
		_msg.what = SETLIST;
		handler.sendMessage(_msg);
	}
	
	public void getMailContent() {
		// 链接邮箱
		Properties props = new Properties();
		// STARTTLS is both enabled and required, and the server's certificate host name is
		// checked.
		props.setProperty("mail.imap.starttls.enable", "true");
		props.setProperty("mail.imap.starttls.required", "true");
		props.setProperty("mail.imap.ssl.checkserveridentity", "true");
		// getDefaultInstance returns one Session shared by the whole process, so these properties
		// take effect only on the first call.
		Session session = Session.getDefaultInstance(props, null);
		Store store = null;
		try {
			store = (IMAPStore) session.getStore("imap");
			store.connect(emailHostPop, emailName, emailPassword);
			Folder folders = store.getDefaultFolder();
			Folder[] _folders = folders.list();
			String boxType = getIntent().getStringExtra("boxType");
			// Folders are walked in server order. Folders that don't match the requested box are
			// skipped unopened. The first one that matches stores its page and ends the loop while
			// still open.
			for (Folder folder : _folders) {
				String folderName = folder.getName();
				Log.v("name", folderName);
				if (!isWantedFolder(folderName, boxType))
					continue;
				if (!folder.isOpen())
					folder.open(Folder.READ_ONLY);
				// The count is updated from each wanted folder before any page is read, so SETLIST
				// sees the current total.
				toalNum = String.valueOf(folder.getMessageCount());
				int totalNum = Integer.parseInt(toalNum);
				//第一次加载前一页
				if ( isRefresh) {
					endNum = totalNum;
					isRefresh = false;
				} else if(isLoadingMore){
					endNum = Math.max(endNum - 10, 0);
					isLoadingMore = false;
				}
				javax.mail.Message[] msg;
				int msgCount;
				// The window is at most 10 messages, inclusive. For example, endNum 25 reads
				// 16..25, endNum 7 reads 1..7, and endNum 0 (past the first message) reads none.
				if (endNum < 10) {
					msg = folder.getMessages(1, endNum);
					msgCount =endNum;
				}else{
					msg = folder.getMessages(endNum - 9, endNum);
					msgCount = 10;
				}
				List<Map<String,String>> tmpBoxlist = new ArrayList<Map<String,String>>();
				// The server returns messages oldest first, so walking the array backwards puts
				// the newest at the top.
				for (int i = msgCount - 1; i > -1; i--) {
					MimeMessage mimeMessage = (MimeMessage) msg[i];
					ReceiveMail receiveMail = new ReceiveMail(mimeMessage);
					String title = receiveMail.getSubject();
					String sendDate = receiveMail.getSentDate();
					String sendPep = receiveMail.getFrom();
					// The attachment flag stays true when the check throws, so the row still shows
					// the attachment marker.
					boolean isConAttatach = true;
					try {
						isConAttatach = receiveMail.isContainAttach(msg[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					boolean isNew = receiveMail.isNew();
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", title);
					map.put("sendDate", sendDate);
					map.put("sendPep", sendPep);
					map.put("isConAttach", isConAttatach + "");
					map.put("isNew", isNew + "");
					tmpBoxlist.add(map);
				}
				// A folder that passed isWantedFolder always matches one of these tests, so its
				// page replaces that box's list and the loop ends.
				if (folderName.contains("发")||folderName.contains("Sent")) {
					sendBoxList = tmpBoxlist;
					break;
				}else if(folderName.contains("草")||folderName.contains("Draft")){
					draftBoxList = tmpBoxlist;
					break;
				}else if(folderName.contains("垃圾")||folderName.contains("Deleted")){
					gabageBoxList = tmpBoxlist;
					break;
				}else if (folderName.contains("INBOX")) {
					inBoxList = tmpBoxlist;
					break;
				}
				folder.close(false);
			}
			// On any exception the box lists keep their previous contents, and the finally block
			// closes the store only if it is still connected.
			store.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null && store.isConnected()) {
				try {
					store.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Matching is by case-sensitive substring on the folder name; any box type other than the
	 * three named falls back to folders containing "INBOX".
	 */
	private boolean isWantedFolder(String folderName, String boxType) {
		if (boxType.equalsIgnoreCase("sendbox")) {
			return folderName.contains("发")||folderName.contains("Sent");
		} else if (boxType.equalsIgnoreCase("draftbox")) {
			return folderName.contains("草")||folderName.contains("Draft");
		} else if (boxType.equalsIgnoreCase("rubbishbox")) {
			return folderName.contains("垃圾")||folderName.contains("Deleted");
		}
		return folderName.contains("INBOX");
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The search button is shown only while the search field has focus.
		if (hasFocus) {
			btnSearch.setVisibility(View.VISIBLE);
		}else{
			btnSearch.setVisibility(View.GONE);
		}
	}


	@Override
	public void onRefresh() {
		isRefreshed = false;
		// The flags are set on the main thread after 2000 ms, and getMailContent consumes them.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// With isRefresh set, getdata replaces the list and getMailContent restarts at the
				// newest message.
				isRefresh = true;
				inListRefresh = true;
				getdata();
			}
			
		}, 2000);
	}
	
	
	@Override
	public void onLoadMore() {
		isRefreshed = false;
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// With isLoadingMore set, getdata appends, and getMailContent moves the window ten
				// messages older.
				isLoadingMore = true;
				inListRefresh = true;
				getdata();
			}
			
		}, 2000);
	}
	
	private void onLoad() {
		// Stops both indicators and stamps the refresh time; isRefreshed then becomes true from a
		// separate thread after 500 ms.
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		String date = df.format(new Date());
		xlistview.setRefreshTime(date);
		
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isRefreshed = true;
			}
			
		}).start();
	}

	/**
	 * Only one pending flag is honoured; isRefresh wins. isLoadFirstPage is set before the worker
	 * starts, so SETLIST knows whether to replace or append; getMailContent clears the flag.
	 */
	public void getdata(){
		if (isRefresh) {
			isLoadFirstPage = true;
			new Thread(this).start();
		}else if(isLoadingMore){
			isLoadFirstPage = false;
			new Thread(this).start();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		//请勿删除
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, android.view.Menu menu) {
		// The popup is built once and reused, and returning false keeps the system menu from
		// opening.
		if (mCustomMenu == null) {
			mCustomMenu = new CustomedMenu(this, this, "box");
		}
		PopupWindow pop = mCustomMenu.getPopmenu();
		pop.showAtLocation((View) findViewById(R.id.list), Gravity.BOTTOM, 0, 0);
		return false;
	}

	public void reloadActivity() {
		onRightRefresh();
	}
	
	public void onRightRefresh() {
		isRefreshed = false;
		// Clears the displayed list, which may be the same object as the current box's list, then
		// reloads the first page with the loading dialog shown.
		mBoxList.clear();
		isRefresh = true;
		inListRefresh = false;
		getdata();
	}
	
	@Override
	protected void onPause() {
		// The application-held loading dialog is dismissed and cleared whether or not it is still
		// showing.
		dialog = mApplication.getEcDlg();
		if (dialog != null) {
			dialog.dismiss();
			mApplication.setEcDlg(null);
		}
		super.onPause();
	}
	
}
