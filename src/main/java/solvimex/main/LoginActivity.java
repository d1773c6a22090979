/*
 * Login screen for an OA client. It restores saved credentials, fetches the list of registered
 * company codes on a background thread and checks the typed company code against that list. It
 * then logs in on a worker thread. Worker threads report back by posting message codes to
 * `handler`, which runs on the main thread and updates the UI. A successful login copies the
 * returned user data into static `ContentHttpParams` fields and opens `OaMainActivity`. When a
 * registered company code is entered, four branding images are downloaded one after another,
 * driven by the shared `size` counter in steps of 25.
 */
package solvimex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Pair;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DataBaseManager;
import solvimex.Ulit.DingweiService;
import solvimex.Ulit.DomParser;
import solvimex.Ulit.EcImgLoader;
import solvimex.Ulit.EcPicManager;
import solvimex.Ulit.InitSysDialog;
import solvimex.Ulit.LoadOaImage;
import solvimex.Ulit.PinyinToolkit;
import solvimex.Ulit.UpdateInfo;
import solvimex.Ulit.XmlUtils;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.InterfaceXmlDate;
import solvimex.http.OaService;
import solvimex.main.push.ServiceManager;
import solvimex.view.EcDialog;
import solvimex.view.UserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends Activity implements Runnable,View.OnClickListener{
	/**
	 * Message codes for the image download chain, handled by `handler`: `DOWNFILE` reports one
	 * finished image and `INITIMAGEXML` reports that the image state XML was read.
	 */
	public static final int DOWNFILE=4;
	public static final int INITIMAGEXML=5;
	/**
	 * Root folder for app files on external storage; the image path built in the `INITIMAGEXML`
	 * case uses the same "ecmoa" folder.
	 */
	public static final String storefiles = Environment.getExternalStorageDirectory()+File.separator+"ecmoa";//SD卡目录
	/**
	 * Message codes sent to `handler` by worker threads for login results, showing the progress
	 * dialog, timeouts and errors.
	 */
	public static final int LOGIN = 0;
	public static final int SET_DIALOG = 1;
	public static final int TIME_OUT = 2;
	public static final int Error = 3;
	/**
	 * Filled from the login response only when resultcode is "0", and also saved to preferences as
	 * "fullname" and "userid".
	 */
	public static String fullName;
	public static String userId;
	private ImageView login_logo;//LOGO
	private ImageView login_who_make;//版权
	private ImageView login_danwei;  //单位名称
	private ImageView login_imageViewzhu;//主界面logo
	public ProgressBar progressBarHandle;
	private TextView myProssBarhandleText;
	private TextView sysHelp;
	private RelativeLayout mainLayout;
	private EditText userName;
	private EditText password;
	private EditText company;
	private CheckBox checkbox;  
	private ImageButton submitBtn;
	private OaService oa_servic;
	private Context context;
	private String rstLogin = null;
	private String docCount = null;
	private UpdateInfo info;
	private InitSysDialog initSysDialog;
	/**
	 * Static so the login thread in `run()` can read the values that `submit()` took from the
	 * fields on the UI thread.
	 */
	public static String userNameInfo;
	public static String passwordInfo;
	private String companyInfo;
	private LoginActivity self;
	private SharedPreferences preference;
	private EcDialog dialog;
	/**
	 * Result of the company-code check in `submit()`; false when `sys_List` is missing or has no
	 * matching sysid, which blocks the login thread from starting.
	 */
	private boolean COMPANY_CODE=true;
	private MoaApplication application = null;
	/** 自定义Menu的视图 */
	private CustomedMenu mCustomMenu;
	/**
	 * Image download progress, 0 to 100 in steps of 25 (four images); the `DOWNFILE` case uses 25,
	 * 50 and 75 to pick the next image and 100 to finish.
	 */
	private int size=0;
	
	String appPath = null;
	/**
	 * Set to true when the company field is touched and false for the user name or password
	 * fields; the layout listener reacts to the keyboard closing only while this is true.
	 */
	private boolean keystate=true;//判断editext内是否有键盘输入
	private InterfaceXmlDate mXmlDate=new InterfaceXmlDate();
	/**
	 * Soft-referenced bitmap cache handed to each `EcPicManager` in `initSysThead`, so bitmaps can
	 * be reclaimed under memory pressure.
	 */
	private Map<String,SoftReference<Bitmap>> imgCache= new HashMap<String,SoftReference<Bitmap>>();
	/**
	 * Maps with "sysid" and "sysname" keys from `parseSysListXml`; null until the fetch succeeds,
	 * and null again if the server returned nothing.
	 */
	private List<Map<String,Object>> sys_List=null;//系统列表
	List<Map<String, Object>> objlist = new ArrayList<Map<String,Object>>();
	/**
	 * Builds the screen, restores saved fields, wires listeners, creates the download table and
	 * starts the system-list fetch unless it is already cached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        findViews();
        // Registering here lets `onBackPressed` close every tracked activity through
        // `EcActivityManager.exit()`.
        EcActivityManager.getEcActivityManager().pushActivity(this);
        self=this;
        String activityType = getIntent().getStringExtra("activityType");
        this.context = this;
        sysHelp.setOnClickListener(this);
        preference = getSharedPreferences("UserInfo", 0);
        application = (MoaApplication)getApplication();
        
        // 初始化界面显示用户名与密码、公司代码
        userName.setText(preference.getString("userName", ""));
        password.setText(preference.getString("password", ""));
        company.setText(preference.getString("appPath", ""));
        // The box starts checked only when a non-empty password was saved; `submit()` saves an
        // empty password when the box is unchecked, so the state carries over between launches.
        if(password.getText().toString().compareTo("")!=0)//如果存在密码保存操作，则选中复选框
        {
        	checkbox.setChecked(true);
        }
        submitBtn.setOnClickListener(new View.OnClickListener() {//登录事件
			@Override
			public void onClick(View v) {			
				// All validation, saving and login start happen in `submit()`.
				submit();
			}
		});
        company.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Marks the company field as the one being edited, so the keyboard-close check
				// below validates it.
				keystate=true;
				return false;
			}
		});
        // Validates the company code when the field loses focus, as a second trigger next to the
        // keyboard-close check.
        company.setOnFocusChangeListener(new OnFocusChangeListenerimp());
        userName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Editing the user name must not trigger company-code loading when the keyboard
				// closes.
				keystate=false;
				return false;
			}
		});
		password.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keystate=false;
				return false;
			}
		});
		//监听公司代码输入框状体
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Last height difference seen; `onGlobalLayout` fires on every layout pass, so the
			// code acts only when the difference changes.
			private int preHeight = 0;
			@Override
			public void onGlobalLayout() {
				// The difference grows while the soft keyboard is open because of `ADJUST_RESIZE`.
				// Example: root 1920 px, layout 1200 px gives 720, read as keyboard shown; after
				// it closes a difference of, say, 75 is ≤100 and is read as hidden.
				int heightDiff = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
				if (preHeight != heightDiff) {
					preHeight = heightDiff;
					if (heightDiff <= 100 && keystate) { //软键盘隐藏
						companyInfo = company.getText().toString();
						// Only a non-blank code found in `sys_List` is saved and used to load that
						// company's images; unknown codes are ignored silently here.
						if (companyInfo != null && !companyInfo.trim().equals("") && sys_List != null && isNeedCreateDialog(companyInfo, sys_List)) {
							//初始化
							SharedPreferences.Editor __edit = preference.edit();
				            // Persisting the code before loading images matters because
				            // `initSysThead` and `setImage` read "appPath" back from preferences.
				            __edit.putString("appPath", companyInfo);
				            __edit.commit();
					        MoaApplication.ORG_ID = companyInfo;
					        appPath = companyInfo;
					        ContentHttpParams.qydm=appPath;
					        // Starts the image state fetch, which ends in an `INITIMAGEXML`
					        // message.
					        getImageXMLThead();
						}
					}
				}
			}
		});
        //Check for update
        if (activityType!= null && activityType.equalsIgnoreCase("Logo")) {
        	// The update prompt appears only when the launching intent's "activityType" extra is
        	// "Logo".
        	update();
        }
        // 初始化下载文件表
        String	sql ="CREATE TABLE if not exists downloadmanages(" +
		 		"id INTEGER PRIMARY KEY AUTOINCREMENT," +
		 		"fileName TEXT," +
		 		"fileSize TEXT, " +
		 		"alreadyFileSize TEXT, " +
		 		"account TEXT," +
		 		"downloadTime TEXT," +
		 		"workId TEXT," +
		 		"workName TEXT," +
		 		"attachmentId TEXT," +
		 		"lastUpdateTime TEXT," +
		 		"requesUrl TEXT," +
		 		"status TEXT" +
		 		");";
        // "if not exists" makes this a no-op on later launches, so existing download records are
        // kept.
        DataBaseManager.getInstance(this).execSQL(sql);
        
        // The keyboard starts hidden, and `ADJUST_RESIZE` shrinks the layout when it opens, which
        // the height-difference check above depends on.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
        // The host value is written back to preferences below, so later readers find it even when
        // only the default was used.
        String host =preference.getString("host", "http://emoaserver.example/");
        //先写host提交，后面写入Preference
        if  (host.equalsIgnoreCase("")) {
			Toast.makeText(context, "服务器地址为空，请在设置界面设置",Toast.LENGTH_SHORT).show();
		}else{
			preference = getSharedPreferences("UserInfo", 0);
	        appPath = preference.getString("appPath", Constants.APP_PATH);
	        //先写入host信息到文件，下次启动优先使用Preference中host的值
	        SharedPreferences.Editor edit = preference.edit();
	        edit.putString("host", host); 
    		edit.commit();
	       
	        String loginUrl = preference.getString("loginUrl", "domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
	        // A return of -1 from `checkNetInfo` skips creating `oa_servic` and fetching the
	        // system list, so `sys_List` stays null on this path.
	        if (application.checkNetInfo() == -1) {
		          Toast.makeText(context, "网络连接错误，请检查手机网络设置",Toast.LENGTH_LONG).show();
			}else{
	       
		        oa_servic = new OaService(application,host,loginUrl,appPath);
		        // Runs on the calling thread, here the UI thread during `onCreate`, and uses the
		        // `oa_servic` created just above.
		        CheckSDCard();//上传手机崩溃日志

		       // `ContentHttpParams.syslist` is a static cache, so the list is fetched once per
		       // process and later instances reuse it.
		       if(ContentHttpParams.syslist==null)
		      {
		    	   // Shows the progress dialog before the fetch starts; `disdialog()` at the end
		    	   // of the thread closes it.
		    	   Message msgd = new Message();
					msgd.what = SET_DIALOG;
				   handler.sendMessage(msgd);
					 new Thread(new Runnable(){
						    @Override
						    public void run() {
						    	String syslist = "";
						    try{
						        // On either exception `syslist` stays "", a `TIME_OUT` message is
						        // posted, and the check below sets `sys_List` to null.
						        syslist = 	oa_servic.GetSysList();
						    } catch (ClientProtocolException e2) {
						    	Message msg = new Message();
								msg.what = TIME_OUT;
								handler.sendMessage(msg);
								e2.printStackTrace();
						    } catch (IOException e2) {
						    	Message msg = new Message();
								msg.what = TIME_OUT;
								handler.sendMessage(msg);
								e2.printStackTrace();
						    } 
						    if(syslist!=null&&syslist.compareTo("")!=0)
						    {
						    	// `pair.second` is null for "noxml" or "error" responses, which
						    	// leaves `sys_List` and the static cache null.
						    	Pair<String,List<Map<String, Object>>> pair = parseSysListXml(syslist);
						    	self.sys_List=pair.second;
						    	ContentHttpParams.syslist=self.sys_List;
						    }else
						    	self.sys_List=null;
						    disdialog();
						    }
						 }).start();
		      }else{
		    	  self.sys_List = ContentHttpParams.syslist;
		      }
			}
		}
	}
	
	public void findViews(){
		login_logo = (ImageView) findViewById(R.id.imageView3);
		login_danwei = (ImageView) findViewById(R.id.imageView1);
		login_who_make = (ImageView) findViewById(R.id.login_who_make);
		login_imageViewzhu = (ImageView) findViewById(R.id.imageViewzhu);
		submitBtn = (ImageButton) findViewById(R.id.login_submit);
		mainLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		company = (EditText) findViewById(R.id.company_code);
		userName = (EditText) findViewById(R.id.userName);
		password = (EditText) findViewById(R.id.password);
		checkbox = (CheckBox) findViewById(R.id.checkBox1);
		sysHelp = (TextView) findViewById(R.id.sys_help);
	}
	/**
	 * 版本对比
	 */
	private void comparisonVersion(String serviceVersion){
		// Compares only the element at index 1 of each dot-split version. Example: phone "2.5.0"
		// against server "V2.3" gives 5 > 3, so the status becomes "New"; otherwise
		// `showInfoStatus` keeps its earlier value.
		String phoneVersion=this.getString(R.string.versionName);
		if(getNumber(phoneVersion,1)>getNumber(serviceVersion,1)){
			ContentHttpParams.showInfoStatus="New";//表示有新版本，可供个人信息里面显示版本号
		}
	}
	/**
	 * 获取版本号中指定下标位的数字.
	 * @method :getNumber
	 * @param    :obj
	 * @param    :position
	 * @return  : Integer
	 */
	private Integer getNumber(String obj,int position){
		// Returns 0 when the string has no element at `position`, e.g. "V2" at index 1.
		// `Integer.valueOf` throws `NumberFormatException` when that element isn't a plain
		// integer. Example: "2.5.1" at index 1 gives 5.
		Integer returnNumber = 0;
		String[] objList = obj.toString().split("\\.");
		if (objList != null && objList.length >position ) {
			     String number = objList[position];
			     returnNumber = Integer.valueOf(number);
		}
		return returnNumber;
	}
	/**
	 * 隐藏进度条
	 */
	public void disdialog(){
		// The dialog belongs to the application object; clearing the reference lets the next
		// `SET_DIALOG` create a fresh one.
		dialog = application.getEcDlg();
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			application.setEcDlg(null);
		}
	}
	/**
	 * 读取SD卡carsh目录下的崩溃日志
	 */
	private void CheckSDCard() {
		// Only the first file in `listFiles()` order is read. Its lines are joined without
		// separators and passed to `getUploadlog`.
		String path =  Environment.getExternalStorageDirectory()+File.separator+"carsh";
		// "mounted" is the value of `Environment.MEDIA_MOUNTED`, so the folder is read only when
		// external storage is available.
		if(Environment.getExternalStorageState().equals("mounted")){
			File file = new File(path);
    	    File[] f = file.listFiles();
    	    if (f != null && f.length > 0) {
    	    	StringBuffer sb = new StringBuffer();
    	    	BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(f[0]));
					String readline = "";
					while ((readline = br.readLine())!= null) {
						sb.append(readline);			
			    	}
					//发送至服务器
					oa_servic.getUploadlog(sb.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}	
			} 
		}
	}
	
	/**
	 * Note: UpdateDialogInfoTv mean version information ,if found new version
	 * if single click on the button which is named "立即下载" will start the service to download the APK
	 */
	public void update() {
		// `info` comes from the launching intent; when it is absent no dialog is shown. The
		// positive button starts `UpdateService` with the same `info`.
		info = (UpdateInfo) getIntent().getSerializableExtra("info");
		if(info != null) {
     	   LayoutInflater inflater = LayoutInflater.from(context);
     	   View view = inflater.inflate(R.layout.update_dialog_description, null);
     	   TextView tv = (TextView) view.findViewById(R.id.updateDialogInfoTv);
			//Notify message by user
			String notify = info.getDescription();
			// The server's description is inserted as HTML between a heading with the new version
			// name and the upgrade question, then rendered by `Html.fromHtml`.
			String discript = "<h3>&nbsp;&nbsp;检测到新版本："+info.getVersion_name()+"</h2>"+notify+"<h3>是否升级最新版?</h3>";
			tv.setText(Html.fromHtml(discript));
			//Produce the information of system upgrade dialog
			String title = "<h1>检查更新</h1>";
			new AlertDialog.Builder(this)
			  .setTitle(Html.fromHtml(title))
			  .setView(view)	
			  .setPositiveButton("立即下载", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, UpdateService.class);
					String titleId = LoginActivity.this.getResources().getString(R.string.app_name);
					intent.putExtra("titleId", titleId);
					intent.putExtra("info", info);
					intent.putExtra("whoUse", "solvimex");
					LoginActivity.this.startService(intent);
				}
			  })
			  .setNegativeButton("下次再说", null)
			  .create()
			  .show();			
		}	
	}
	/**
	 * 根据用户详情进行登录操作
	 */
	public void submit() {
		// Checks the fields in the order company, user name, password; the first empty one is
		// shaken, and only the user name and password get a toast.
		userNameInfo = userName.getText().toString();
	    // Shakes the field horizontally from -20 to 20 px for 50 ms, repeated 5 times in reverse,
	    // about 300 ms in total.
	    TranslateAnimation alphaAnimation = new TranslateAnimation(-20,20,0,0);
		alphaAnimation.setDuration(50);
		alphaAnimation.setRepeatCount(5);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		companyInfo = company.getText().toString();
		// `compareTo("")!=0` only tests for non-empty, so a value of spaces passes here.
		if (companyInfo != null && (companyInfo != null && companyInfo.compareTo("")!=0)) {
			if(userNameInfo != null && (userNameInfo != null && userNameInfo.compareTo("")!=0)){
				passwordInfo = password.getText().toString();
				if(passwordInfo != null && (passwordInfo != null && passwordInfo.compareTo("")!=0)){
					// Both branches save the company and user name; only a checked box keeps the
					// password, so an unchecked box clears any saved one.
					if (checkbox.isChecked()) { //存储编辑框信息
						SharedPreferences.Editor __edit = preference.edit();
			            __edit.putString("appPath", companyInfo);
			            __edit.putString("userName", userNameInfo);
			            __edit.putString("password", passwordInfo);
			            __edit.commit();
					} else { 
						SharedPreferences.Editor edit = preference.edit();
						edit.putString("appPath", companyInfo);
						edit.putString("userName", userNameInfo);
			            edit.putString("password", "");
			            edit.commit();
					}
					String host =preference.getString("host", "http://emoaserver.example/");
					//先写host提交，后面写入Preference
					if  (host.equalsIgnoreCase("")) {
						Toast.makeText(context, "服务器地址为空，请在设置界面设置",Toast.LENGTH_SHORT).show();
					}else{
						preference = getSharedPreferences("UserInfo", 0);
				        appPath = preference.getString("appPath", Constants.APP_PATH);
				        //先写入host信息到文件，下次启动优先使用Preference中host的值
				        SharedPreferences.Editor edit = preference.edit();
				        edit.putString("host", host); 
			    		edit.commit();
				        
				        String loginUrl = preference.getString("loginUrl", "domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
				        if (application.checkNetInfo() == -1) {
					          Toast.makeText(context, "网络连接错误，请检查手机网络设置",Toast.LENGTH_LONG).show();
						}
				        
				        // A new service is built on each submit so it carries the company code
				        // just saved as `appPath`.
				        oa_servic = new OaService(application,host,loginUrl,appPath);
				        // A missing system list is treated like an unknown code, so login can't
				        // proceed until the list has loaded.
				        if(sys_List==null){
				        	COMPANY_CODE = false;
				        }else{
				        	COMPANY_CODE = isNeedCreateDialog(companyInfo, sys_List);
				        }
						if(COMPANY_CODE){
							MoaApplication.ORG_ID=companyInfo;
							// Runs this activity's `run()` on a new thread, which performs the
							// network login.
							new Thread(self).start();
						}else{
							Toast.makeText(self, "企业代码未注册，请重新输入", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					password.invalidate();
					password.setAnimation(alphaAnimation);
					alphaAnimation.start();
					Toast.makeText(this, "请填写登录密码", Toast.LENGTH_SHORT).show();
				}															 
			}else{
				userName.invalidate();
				userName.setAnimation(alphaAnimation);
				alphaAnimation.start();
				Toast.makeText(this, "请填写登录帐号", Toast.LENGTH_SHORT).show();
			}
		}else {
			company.invalidate();
			company.setAnimation(alphaAnimation);
			alphaAnimation.start();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Reloads only the user name and password from preferences on every resume; the company field
	 * keeps its current text.
	 */
	@Override
	protected void onResume() {
		// 初始化界面显示用户名与密码
        preference = getSharedPreferences("UserInfo", 0);
        application = (MoaApplication)getApplication();
        userName.setText(preference.getString("userName", ""));
        password.setText(preference.getString("password", ""));
		super.onResume();
	}
	// 在imageView上显示output中的图片
	public void setImage(View v,String filename) {
		// Fetches the image state XML from the server on a worker thread, picks the request XML
		// for `filename`, then loads the image into `v` on the UI thread.
		EcImgLoader loader=new EcImgLoader(self);
		SharedPreferences preference = self.getSharedPreferences("UserInfo", 0);
		String host =preference.getString("host", "http://emoaserver.example/");
		if  (host.equalsIgnoreCase("")) {
			Toast.makeText(self, "服务器地址为空，请在设置界面设置服务器地址",Toast.LENGTH_SHORT).show();
		}else{ 
			OaService service = new OaService(application,host,null,null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences preference = self.getSharedPreferences("UserInfo", 0);
					String appPath = preference.getString("appPath", Constants.APP_PATH);
					try {
						// Resolution string such as "1080X1920", taken from the display metrics
						// stored in `Logo.dm`.
						final String resolution=Logo.dm.widthPixels + "X" + Logo.dm.heightPixels;
						String imgXml=service.getImgStateV(resolution);
						final String downXml;
						// Each known image name maps to its own type argument; any other name,
						// including "主界面LOGO", gives a null `downXml`.
						if(filename.equals("LOGO图片")){
							downXml=mXmlDate.getImgInfoXml(
							resolution,"2","1");//获取图片信息
						}else if(filename.equals("单位名称图片")){
							downXml=mXmlDate.getImgInfoXml(
							resolution,"3","1");//获取图片信息
						}else if(filename.equals("版权图片")){
							downXml=mXmlDate.getImgInfoXml(
							resolution,"4","1");//获取图片信息
						}else{
							downXml=null;
						} 
						self.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadOaImage loi= new LoadOaImage(self,self);
								// `getImageBean` filters the state XML by resolution for this
								// image before `loadOaImage` runs.
								GetOaImage goi= new GetOaImage(self,imgXml);
								goi.getImageBean(filename);//根据精度筛选
								loi.loadOaImage(v,loader,filename,downXml);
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
	/**
	 * Login worker: shows the dialog, sets the company code and clears the cookie, then calls
	 * `login` and `getDocCount` in sequence and posts both results as a `LOGIN` message.
	 */
	@Override
	public void run() {
		Message msgd = new Message();
		msgd.what = SET_DIALOG;
		handler.sendMessage(msgd);
		try {
			appPath =companyInfo;
			ContentHttpParams.qydm=appPath;
			// The cookie is emptied before the request; a successful login later sets it to the
			// returned token in the `LOGIN` case.
			ContentHttpParams.cookie="";
			 rstLogin = oa_servic.login(appPath, userNameInfo, passwordInfo,null);
			 docCount = oa_servic.getDocCount(appPath, userNameInfo, passwordInfo,"");
			 Message msg = new Message();
			 msg.what = LOGIN;
			 //使用Bundle回调OA数据
			 Bundle bundle = new Bundle();
			 bundle.putString("rstLogin", rstLogin);
			 bundle.putString("docCount", docCount);
			 msg.setData(bundle);
			 handler.sendMessage(msg);
		 } catch (ClientProtocolException e) {
			 Message msg = new Message();
			 msg.what = TIME_OUT;
			 handler.sendMessage(msg);
			 e.printStackTrace();
		 } catch (IOException e) {
			 Message msg = new Message();
			 msg.what = Error;
			 //使用Bundle回调错误信息
			 Bundle bundle = new Bundle();
			 bundle.putString("error", e.getMessage());
			 msg.setData(bundle);
			 handler.sendMessage(msg);
			 e.printStackTrace();
		 } 			
	}
	
	/**
	 * Always returns null.
	 */
	public String getUri() {
		return null;
	}
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * `handleMessage` runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				// `LOGIN` parses the server XML and acts on the result; `SET_DIALOG`, `TIME_OUT`
				// and `Error` manage the dialog and toasts; `DOWNFILE` and `INITIMAGEXML` drive
				// the image chain.
				switch (msg.what) {
				case LOGIN:
					DomParser parser = new DomParser(context);
					rstLogin = msg.getData().getString("rstLogin");
					docCount = msg.getData().getString("docCount");
					//解析OA服务器返回的XML数据
					Map<String, String> LoginMap = null;
					if (rstLogin != null) {
						try {
							// `XmlUtils.parse` yields a map keyed by slash-joined element paths,
							// such as "response/body/resultcode".
							LoginMap = XmlUtils.parse(rstLogin);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "登录失败，" + e.getMessage(),Toast.LENGTH_LONG).show();
							disdialog();
							// Returns before `super.handleMessage`, after closing the dialog
							// itself.
							return;
						}
					}
					// Three response forms are handled: a resultcode, an error under
					// "return/object/property", or neither, which is reported as no answer from
					// the authentication server.
					if(LoginMap!=null&&rstLogin != null&&rstLogin.compareTo("")!=0){
						if ((LoginMap != null) && (LoginMap.containsKey("response/body/resultcode"))) {
							String resultcode = LoginMap.get("response/body/resultcode");
							String resultmsg = LoginMap.get("response/body/resultmsg");
							//resultcode为0是登录成功
							if (resultcode != null && resultcode.equals("0")) {
								// Copies user data into static `ContentHttpParams` fields that
								// other screens read for the session.
								fullName = LoginMap.get("response/body/userinfo/username");
								userId = LoginMap.get("response/body/userinfo/account");
								String token=LoginMap.get("response/body/token");
								ContentHttpParams.cookie=token;
								ContentHttpParams.company=LoginMap.get("response/body/userinfo/company");
								ContentHttpParams.account=userId;
								ContentHttpParams.userName=fullName;
								if(LoginMap.get("response/body/userinfo/deptName")!=null){
									ContentHttpParams.deptName=LoginMap.get("response/body/userinfo/deptName");//当前登录人部门名称
								}
								if(LoginMap.get("response/body/userinfo/deptId")!=null){
									ContentHttpParams.deptId=LoginMap.get("response/body/userinfo/deptId");//部门ID
								}
								if(LoginMap.get("response/body/userinfo/telphone")!=null){
									ContentHttpParams.PhoneNumber=LoginMap.get("response/body/userinfo/telphone");//当前登录人手机号码
								}
								// Reset before the lookup so a module from an earlier login
								// doesn't carry over.
								ContentHttpParams.module="";//an empty <module/> gives no entry
								if(LoginMap.get("response/body/userinfo/module")!=null){
									ContentHttpParams.module=LoginMap.get("response/body/userinfo/module");//模式名称
								}
								if(LoginMap.get("response/body/userinfo/version")!=null){
									//比较OA提供的版本号和当前手机上的版本号
									String version  = LoginMap.get("response/body/userinfo/version");
									// Only versions containing "V2" are compared; any other value,
									// or none, marks the status "Old".
									if (version != null && !version.equals("") && version.indexOf("V2")!= -1) {
										comparisonVersion(version);
									} else{
										ContentHttpParams.showInfoStatus="Old";//表示是最新版本
									}
								}else{
									ContentHttpParams.showInfoStatus="Old";//表示是最新版本
								}
								SharedPreferences.Editor edit = preference.edit();
								edit.putString("fullname", fullName);
								edit.putString("userid", userId);
								edit.commit();
								//启动推送服务
								ServiceManager serviceManager = new ServiceManager(self);
								serviceManager.setNotificationIcon(R.drawable.notification);
								serviceManager.startService();
								startService(new Intent(self, DingweiService.class));
								Intent intent = new Intent();
								intent.putExtra("docCount", docCount);
								intent.putExtra("isfirst", true);
								intent.setClass(context, OaMainActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
								Toast.makeText(context, "登录成功！",Toast.LENGTH_SHORT).show();															
							}else if(resultcode.equals("999")){
								Toast.makeText(context, "中间件层返回失败！请联系客服人员.",Toast.LENGTH_LONG).show();
							}else{
								// Shows the server's `resultmsg` when it has one, otherwise a
								// generic "no response" message.
								if (resultmsg != null) {
									Toast.makeText(context, "登录失败,"+ resultmsg + "！", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context, "OA系统无响应，请稍后再尝试登录!",Toast.LENGTH_LONG).show();
								}
							}
						} else if((LoginMap != null) && (LoginMap.containsKey("return/object/property"))){
							String resultmsg = LoginMap.get("return/object/property");
							Toast.makeText(context, "登录失败,"+ resultmsg + "！",Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(context, "登录失败,原因：认证服务器未响应！",Toast.LENGTH_LONG).show();
						}
					}else {
						Toast.makeText(context, "登录失败，请稍后重试！ ",Toast.LENGTH_LONG).show();
					}
					// Every branch that reaches here closes the progress dialog, whether login
					// succeeded or not.
					dialog = application.getEcDlg();
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
						application.setEcDlg(null);
					}
					break;
				case SET_DIALOG:
					//这里需要先除去以前的dialog
					application.clearEcDialog();
					application.showDialog(context, self);
					break;
				case TIME_OUT:
					Toast.makeText(context, "对不起，连接服务器超时！",Toast.LENGTH_LONG).show();
					dialog = application.getEcDlg();
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
						application.setEcDlg(null);
					}
					break;
				case Error:
					String error = msg.getData().getString("error");
					if (error != null) {
						Toast.makeText(context, "登录失败，原因：" + error,Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "登录失败，请稍后重试！ ",Toast.LENGTH_LONG).show();
					}
					disdialog();
					break;
				// Each message means one image finished, successfully or not. The chain is 版权图片
				// (from `initSys`), then 单位名称图片 at 25, LOGO图片 at 50 and 主界面LOGO at 75; each starts
				// only after the previous one reports.
				case LoginActivity.DOWNFILE:
					//当前进度信息,progressBarHandle进度条(总长度100%，每下载一张图片后增加25)
					progressBarHandle.setProgress(size);
					// Example: progress 50 of max 100 gives 0.5 and text "50%"; the text view is
					// hidden right after being set.
					float num = (float) progressBarHandle.getProgress() / (float) progressBarHandle.getMax();
					int result = (int) (num * 100);
					myProssBarhandleText.setText(String.valueOf(result) + "%");
					myProssBarhandleText.setVisibility(View.GONE);
					//当size==25，下载单位名称图片，当size==50，下载logo，当size==75，下载主界面logo
					if(size!=0&&size==25){
						initSysThead("单位名称图片");
					}else if(size!=0&&size==50){
						initSysThead("LOGO图片");//login_logo
					}else if(size!=0&&size==75){
						initSysThead("主界面LOGO");//主界面logo
					}
					// At 100 the counter and bar reset, the `InitSysDialog` is made cancelable and
					// hidden, `UpdateImgesBean` is destroyed, and all four images are shown
					// through `setImage`.
					if (progressBarHandle.getProgress() == progressBarHandle.getMax()) {//当进度条走完之后，所有图片操作完成
						progressBarHandle.setProgress(0);//重置
						size=0;//图片处理标志重置
						if(initSysDialog!=null){
							initSysDialog.setCancelable(true);//设置Dialog可以被关闭
							initSysDialog.hideInitDialog();//隐藏Dialog
							UpdateImgesBean.dstroyInstance();
						}
						progressBarHandle.setVisibility(View.GONE);//隐藏滚动条
						myProssBarhandleText.setVisibility(View.GONE);//隐藏百分比
						setImage(login_logo,"LOGO图片");//这里显示界面需要重新赋值
						setImage(login_danwei,"单位名称图片");//这里显示界面需要重新赋值
						setImage(login_who_make,"版权图片");//这里显示界面需要重新赋值
						setImage(login_imageViewzhu,"主界面LOGO");
					}
					break;
				case LoginActivity.INITIMAGEXML:
					//图片初始化完成，进行下载图片操作
					String path = Environment.getExternalStorageDirectory()+File.separator+"ecmoa"+File.separator+"pics"+File.separator+ContentHttpParams.qydm+File.separator+"单位名称图片"+UpdateImgesBean.getInstance().getLogin_danwei_time()+".png";
					File file = new File(path);
					BitmapFactory.Options options = new BitmapFactory.Options();
	    			options.inJustDecodeBounds = false;
	    			// `decodeFile` returns null when the file is missing or can't be decoded, and
	    			// either case starts a full download.
	    			Bitmap bmp = BitmapFactory.decodeFile(path,options);
	    			//判断图片是否已存在，如果不存在则重新下载图片，如果存在则直接显示
					if(bmp==null){//重新初始化
						// A null timestamp means the image state wasn't available, so both
						// branches report failure instead of loading.
						if(UpdateImgesBean.getInstance().getLogin_danwei_time()==null){
							Toast.makeText(self, "图片资源初始化失败！请联系管理员", Toast.LENGTH_SHORT).show();
						}else{
							// The init dialog is created once and reused; `isShowStatus` prevents
							// showing it twice.
							if(initSysDialog==null){
								initSysDialog = new InitSysDialog(self);
								initSysDialog.setCancelable(false);
							}
							if(!initSysDialog.isShowStatus){
								initSysDialog.showInitDialog();
							}
							initSys();//重新进行下载
						}
						
					}else{
						if(UpdateImgesBean.getInstance().getLogin_danwei_time()==null){
							Toast.makeText(self, "图片资源初始化失败！请联系管理员", Toast.LENGTH_SHORT).show();
						}else{
							setImage(login_who_make,"版权图片");//立即显示界面需要重新赋值
							setImage(login_danwei,"单位名称图片");//这里显示界面需要重新赋值
							setImage(login_logo,"LOGO图片");//这里显示界面需要重新赋值
							setImage(login_imageViewzhu,"主界面LOGO");//这里显示界面需要重新赋值
						}
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 创建menu菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a placeholder item so the menu key reaches `onMenuOpened`, where the custom popup
		// replaces it.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * 调用自定义的menu菜单
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The custom menu is built once and reused; returning false keeps the system menu from
		// opening, so only the popup at the bottom appears.
		if (mCustomMenu == null) {
			mCustomMenu = new CustomedMenu(LoginActivity.this, LoginActivity.this,"loginActivity");
		}
		PopupWindow pop = mCustomMenu.getPopmenu();
		pop.showAtLocation((View) findViewById(R.id.relativeLayout1),Gravity.BOTTOM, 0, 0);
		return false;
	}
	/**
	 * 重新创建LoginActivity实例
	 */
	public void reloadActivity(){
		// Shows the progress dialog, waits 2 s on a background thread, then starts a new
		// `LoginActivity`.
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msgd = new Message();
				msgd.what = SET_DIALOG;
				handler.sendMessage(msgd);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(context, LoginActivity.class));
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		}).start();
	}
	/**
	 * Deletes depth-first: children first, then the folder, because `File.delete` won't remove a
	 * non-empty directory.
	 */
	public void deletefiles(File dir){//递归删除文件
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if(files.length>0){
				for (File file : files) {
					if(file.exists()&&file.isDirectory()){
						deletefiles(file);
					  }else
					  file.delete();
				}
			}
           dir.delete();
		} else {
			dir.delete();
		}
	} 
	
	/**
	 * Closes all activities tracked by `EcActivityManager` before the default back handling.
	 */
	public void onBackPressed() {
		EcActivityManager.getEcActivityManager().exit();
		super.onBackPressed();
	};
	/**
	 * Clears the "STATUS" preferences only; the saved login fields in "UserInfo" stay.
	 */
	public void removePrefs() {
		SharedPreferences sp = context.getSharedPreferences("STATUS", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
	}
	//启动下载图片所有操作
	private void initSys(){
		// Starts the image chain at 0% with 版权图片; later images are started by the `DOWNFILE` case
		// as `size` grows.
		progressBarHandle=(ProgressBar)findViewById(R.id.myProssBarhandle);
		myProssBarhandleText=(TextView)findViewById(R.id.myProssBarhandleText);
		progressBarHandle.setMax(100);
		progressBarHandle.setVisibility(View.VISIBLE);
		initSysThead("版权图片");
	}
	/**
	 * 获取图片xml文件，并且解析
	 */
	private void getImageXMLThead(){
		// Changing the company code empties the module so the next login sets it fresh.
		ContentHttpParams.module="";//选择企业号，将模式置空
		new Thread(new Runnable(){
			@Override
			public void run() {
				// `getInstance` followed by `dstroyInstance` drops any image data held from an
				// earlier company before the new XML is read.
				UpdateImgesBean.getInstance();
				UpdateImgesBean.dstroyInstance();
				try {
					final String resolution=Logo.dm.widthPixels + "X" + Logo.dm.heightPixels;
					OaService service = new OaService(application,preference.getString("host", "http://emoaserver.example/"),null,null);
					String imgXml=service.getImgStateV(resolution);//获得图片类型
					GetOaImage goi= new GetOaImage(self,imgXml);
					goi.readXML(imgXml);//读取图片精度xml
					Message msg = new Message();
					// On success the handler gets `INITIMAGEXML`; a `ClientProtocolException`
					// becomes `TIME_OUT`, and other `IOException`s are only printed.
					msg.what = LoginActivity.INITIMAGEXML;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					Message msg = new Message();
					msg.what = LoginActivity.TIME_OUT;
					handler.sendMessage(msg);
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	/**
	 * 开启线程下载指定类型的图片文件，下载完成后增加进度并通知界面<br>
	 * sysid参数为用户注册时所填的系统号；imgtype参数为初始化系统获取的图片类型
	 */
	private void initSysThead(String filename){
		// Downloads one image on a worker thread and always moves `size` on by 25 and posts
		// `DOWNFILE`, so the chain continues even when a download fails.
		SharedPreferences preference = self.getSharedPreferences("UserInfo", 0);
		final String tmphost =preference.getString("host", "http://emoaserver.example/");
		// `tunny` holds the host's last character and is used below to add "/" only when missing;
		// a host ending in "x" gets "x/", one ending in "/" is kept.
		String tunny=tmphost.equalsIgnoreCase("")?"":tmphost.substring(tmphost.length()-1);
		final CharSequence chars = tunny;
		if  (tmphost.equalsIgnoreCase("")) {
			Toast.makeText(self, "服务器地址为空，请在设置界面设置服务器地址",Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String resolution=Logo.dm.widthPixels + "X" + Logo.dm.heightPixels;
					SharedPreferences preference = self.getSharedPreferences("UserInfo", 0);
					Message msg;
					//根据图片类型获取图片类型参数......：
					try {
						String downxmlparams = null;
						// Each image name selects a different type argument for the request XML;
						// an unknown name leaves it null.
						if(filename.equals("LOGO图片")){
							downxmlparams=mXmlDate.getImgInfoXml(resolution,"2","1");//获取图片信息
						}else if(filename.equals("单位名称图片")){
							downxmlparams=mXmlDate.getImgInfoXml(resolution,"3","1");
						}else if(filename.equals("版权图片")){
							downxmlparams=mXmlDate.getImgInfoXml(resolution,"4","1");
						}else if(filename.equals("主界面LOGO")){
							downxmlparams=mXmlDate.getImgInfoXml(resolution,"5","1");
						}
						String appPath = preference.getString("appPath", Constants.APP_PATH);
						final String hosts=(chars.toString().equalsIgnoreCase("/"))?tmphost:tmphost+"/";
						final String preferencePath = hosts+"servlet/OaService.servlet?Action=SolvimexGetPng&sysid="+appPath+"&mobiletype=android&imgtype="+filename+".png";
						String downtime=null;
						// Picks the server timestamp for this image from `UpdateImgesBean`;
						// `imagefolderIsExists` uses it to produce the local file path.
						if(filename.equalsIgnoreCase("欢迎图片")){
							downtime = UpdateImgesBean.getInstance().getIndex_bg_time();
						}else if(filename.equalsIgnoreCase("单位名称图片")){
							downtime = UpdateImgesBean.getInstance().getLogin_danwei_time();
						}else if(filename.equalsIgnoreCase("LOGO图片")){
							downtime = UpdateImgesBean.getInstance().getLogin_logo_time();
						}else if(filename.equalsIgnoreCase("版权图片")){
							downtime = UpdateImgesBean.getInstance().getLogin_who_make_time();
						}else if(filename.equalsIgnoreCase("主界面LOGO")){
							downtime = UpdateImgesBean.getInstance().getTop_content_img_time();
						}
						LoadOaImage loi= new LoadOaImage(self,self);
						Pair<String, Boolean> pair = loi.imagefolderIsExists(self, filename, downtime);
						String picfilepath=pair.first;
						EcPicManager manager=new EcPicManager(imgCache,self);
						// `EcPicManager` fetches the bitmap with the request XML and stores it at
						// `picfilepath`, using `imgCache`.
						Bitmap bitmap = manager.getBitMapFromUrl(tmphost, downxmlparams,picfilepath);
						if(bitmap!=null){//下载成功
							// Both branches give the same value, since 0+25 is 25.
							if(size==0){
								size=25;//共4张图片，每张下载之后size增加25
							}else{
								size=size+25;
							}
							 msg = new Message();
							msg.what = LoginActivity.DOWNFILE;
							//使用Bundle回调OA数据
							Bundle bundle = new Bundle();
							bundle.putString("name", filename);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}else{
							//图片获取失败，循环继续进行
							size=size+25;
							 msg = new Message();
							msg.what = LoginActivity.DOWNFILE;
							//使用Bundle回调OA数据
							Bundle bundle = new Bundle();
							bundle.putString("name", filename);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// On any exception the counter resets and the init dialog becomes closable
						// on the UI thread; the `Error` message then shows the reason.
						self.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								size=0;//图片处理标志重置
								if(initSysDialog!=null){
									initSysDialog.setCancelable(true);//设置Dialog可以被关闭
									initSysDialog.hideInitDialog();//隐藏Dialog
								}
							}
						});
						msg = new Message();
						msg.what = Error;
						//使用Bundle回调错误信息
						Bundle bundle = new Bundle();
						bundle.putString("error", e.getMessage());
						msg.setData(bundle);
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				
				}
			}).start();
		}
	}
	/**
	 * 同步软件初始化的员工信息.方法暂时不用
	 * @method :initUserThead
	 * @return  : void
	 */
	private void initUserThead(){
		// Syncs the company staff list into the local "userinfo" table: one row per (appcode,
		// name, dept), updated if present, inserted otherwise.
		final String tmphost =preference.getString("host", "http://emoaserver.example/");
		OaService service = new OaService(application,tmphost,null,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//获取通讯录数据
					String xmlStr = service.getCompanyStaff(ContentHttpParams.account,"0","10","",MoaApplication.ORG_ID);
					boolean hasAdd = false;
					if(xmlStr!=null){
						//解析XML组织结构结果
						DomParser domParser = new DomParser(context);
						List<NodeList> childDocLists = domParser.getNodeList(xmlStr,"property", "childDoc");
						if(childDocLists!=null && childDocLists.size()>0){
							// Walks the children of the first "childDoc" node; only element nodes
							// are read as staff entries.
							Node childDocList = childDocLists.get(0).item(0);
							NodeList objNodelist = childDocList.getChildNodes();
							for(int i=0;i<objNodelist.getLength();i++){
								//获取遍历到的节点
								Node objNode = objNodelist.item(i);
								if(objNode.getNodeType()==Node.ELEMENT_NODE ){
									//获取项目的属性节点集合
									NodeList objChildNodes = objNode.getChildNodes();
									Node tmpNode1 = domParser.getSpecNode(objChildNodes, "department");//部门
									String department = domParser.getNodeValue(tmpNode1);
									Node tmpNode2 = domParser.getSpecNode(objChildNodes, "people");//人员名称
									String people = domParser.getNodeValue(tmpNode2);
									Node tmpNode3 = domParser.getSpecNode(objChildNodes, "mobilephone");//手机号码
									String mobilephone = domParser.getNodeValue(tmpNode3);
									// A failure on one entry is caught here so the rest of the
									// list is still processed; this includes `substring(0,1)` on
									// an empty pinyin.
									try {
										List tempList=DataBaseManager.getInstance(context).queryData2Object("select * from userinfo where appcode=? and name=? and dept=? ", new String[]{ContentHttpParams.qydm,people,department},new UserInfo());
										ContentValues values=new ContentValues();
										values.put("appcode", ContentHttpParams.qydm);
										values.put("dept", department);
										values.put("name", people);
										values.put("telphone", mobilephone);
										if(tempList.size()<=0){
											// New rows get the full pinyin and its first letter in
											// `sortLetters` for alphabetical grouping.
											String pinyin = PinyinToolkit.cn2Spell(people);
											values.put("pinyin", pinyin);
											values.put("sortLetters", pinyin.substring(0,1));
											hasAdd = true;
											DataBaseManager.getInstance(context).insertData("userinfo", values);
										}else{
											DataBaseManager.getInstance(context).updataData("userinfo", values, " appcode=? and name=? and dept=?", new String[]{ContentHttpParams.qydm,people,department});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						if(hasAdd){
						      Message msgEx = new Message();
						      msgEx.what = LoginActivity.DOWNFILE;
						      Bundle bundle = new Bundle();
						      // Sets the progress straight to 80 after new staff rows were
						      // inserted, then posts `DOWNFILE`.
						      size=80;//人员数据同步后直接设置进度
						      bundle.putString("name", "inseruser");
						      msgEx.setData(bundle);
						      handler.sendMessage(msgEx);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 判断输入的企业号是否在系统列表中
	 * @method :isNeedCreateDialog
	 * @param    :appPath
	 * @param    :list
	 * @return  : boolean
	 */
	public boolean isNeedCreateDialog(String appPath ,List<Map<String,Object>> list){
		// Scans the whole list and returns true if any sysid equals `appPath` exactly,
		// case-sensitive. Example: with sysids "A1" and "B2", "B2" gives true and "b2" false. An
		// empty code gives false. Callers check the list for null first.
		Object obj  ;
		Boolean returnObj = false;
		if (!appPath.equalsIgnoreCase("")) {
			for (Map<String,Object> map : list) {
				 obj = map.get("sysid");
				if(obj!=null){
					String sysid = obj.toString();
					//将列表中的系统号与用户输入的系统号进行比较
					if (sysid.equals(appPath)) {
						returnObj = true;
					}
				}
			}
		}
		return returnObj;
	}
	/**
	 * 解析OA返回的<获取系统列表>  数据xml
	 * @method :parseSysListXml
	 * @param    :xmlStr
	 * @return  : <应答状态,列表数据>
	 */
	public Pair<String, List<Map<String,Object>>>  parseSysListXml(String xmlStr){
		// Builds one map per system: a "sysid" property starts a map and the next "sysname"
		// property completes it and adds it to the list. The first value is "noxml", "error",
		// "succeed" or null; the list is null for the first two.
		XmlPullParser parser = Xml.newPullParser();
		List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		String loginStatus = null;
        try {  
          //将返回的字符串转换成inputstream，否则解析工具不支持
          ByteArrayInputStream in = new  ByteArrayInputStream(xmlStr.getBytes());
		  // The bytes come from Android's default charset, UTF-8, which matches the encoding given
		  // to `setInput`.
		  parser.setInput(in,"UTF-8"); 
          int eventType = parser.getEventType(); 
          while(eventType!=XmlPullParser.END_DOCUMENT) { 
            switch(eventType) { 
                case XmlPullParser.START_DOCUMENT:
                	// `START_DOCUMENT` is the first event, so a non-XML reply is rejected before
                	// any tag is read.
                	if (!xmlStr.startsWith("<?xml")) {
                		return new Pair<String, List<Map<String,Object>>>("noxml", null);
                    }
                    break; 
                case XmlPullParser.START_TAG:  
                    String name=parser.getName(); 
                    if(name.equalsIgnoreCase("object")){
                    	int attrs = parser.getAttributeCount();
        			    for(int i=0 ;i < attrs; i++) {
        			    	String attrName = parser.getAttributeName(i);
        			    	if ("name".equals(attrName)) {
        			    		String tmpValue  = parser.getAttributeValue(i);
        			    		// Every "object" except one named "extend" starts a new map.
        			    		if(tmpValue!=null&&!"extend".equals(tmpValue)){
        			    			map = new HashMap<String, Object>();
        			    		}
        			    		if (tmpValue !=null && "error".equals(tmpValue)) {
        			    			return new Pair<String, List<Map<String,Object>>>("error", null);
        			    		}
        			    		if (tmpValue !=null && "succeed".equals(tmpValue)) {
        			    			loginStatus = "succeed";
        			    		}
        			    	}
        			    }
                    }
                    if(name.equalsIgnoreCase("property")){
                    	int attrs = parser.getAttributeCount();
        			    for(int i=0 ;i < attrs; i++) {
        			    	String attrName = parser.getAttributeName(i);
        			    	if ("name".equals(attrName)) {
        			    		String tmpFullName  = parser.getAttributeValue(i);
        			    		if("sysid".equals(tmpFullName)){
        			    			map = new HashMap<String, Object>();
        			    			String sysid = parser.nextText();
        			    			map.put("sysid", sysid);
        			    		}else if ("sysname".equals(tmpFullName)) {
        			    			String sysname = parser.nextText();
        			    			map.put("sysname", sysname);
        			    			list.add(map);
        			    		}
        			    		// Stops at the first "name" attribute, so other attributes on the
        			    		// same property are not examined.
        			    		break;
        			    	}
        			    }
                     }
                    break;
                case XmlPullParser.END_TAG: 
                    break;
            }
            eventType = parser.next(); 
          }
          in.close();
        } catch (XmlPullParserException e) {
	       e.printStackTrace();
        } catch (IOException e) {
	       e.printStackTrace();
        } 
        // A parse error ends the loop early and returns whatever systems were collected before it.
        return new Pair<String, List<Map<String,Object>>>(loginStatus, list);
	}

	/**
	 * Only the help text view is wired to this listener; tapping it opens `SysHelp`.
	 */
	@Override
	public void onClick(View v) {
		if (v == sysHelp) {
			Intent intent = new Intent(this, SysHelp.class);
			startActivity(intent);
		}
		
	}
	/**
	 * Validates the company code when its field loses focus and, if it is registered, saves it and
	 * loads that company's images.
	 */
	private class OnFocusChangeListenerimp implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				String companyInfo = company.getText().toString();
				// Skips codes equal to the current `ContentHttpParams.qydm`, so leaving the field
				// without a change doesn't reload the images.
				if (companyInfo != null && !companyInfo.trim().equals("") && !companyInfo.equals(ContentHttpParams.qydm)) {
					boolean isRight;
					if(sys_List==null){
						Toast.makeText(self, "系统初始化失败，请检查网络！", Toast.LENGTH_SHORT).show();
					}else{
					   isRight=isNeedCreateDialog(companyInfo, sys_List);
					   if(isRight){
							//初始化
						   //再一次获取
						   companyInfo = company.getText().toString();
						   // The same persistence steps as the keyboard-close check in `onCreate`,
						   // ending in `getImageXMLThead()`.
						   SharedPreferences.Editor __edit = preference.edit();
				           __edit.putString("appPath", companyInfo);
				           __edit.commit();
					       MoaApplication.ORG_ID = companyInfo;
					       appPath = companyInfo;
					       ContentHttpParams.qydm=appPath;
					       getImageXMLThead();
						}else{
							Toast.makeText(self, "企业代码未注册，请重新输入", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
		
	}
}
