/*
 * Shows one work log taken from intent extras, or sets up a blank form for a new log, and lets the
 * user edit, save or delete it. onCreate builds an OaService from the stored "UserInfo"
 * preferences, binds the views through initView, then fills them according to the "status" extra.
 * Delete and save each call the service on a new thread and post the reply to the handler as a
 * DELUERINFO message, which parses it on the main thread. The xml field carries the reply, and
 * docId names the log sent to the service; docId is empty for a new log.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import solvimex.Ulit.DomParser;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.OaService;
import solvimex.view.EcDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

/**
 * 查看、新建和修改日志
 */
public class UserLogActivity extends Activity implements View.OnClickListener{
	/**
	 * Message code for server replies; both the delete and the save threads send it, so both share
	 * one success path.
	 */
	private static final int DELUERINFO = 0;
	protected static final int SETDIALOG = 1;
	private static final int IS_SUBMIT = 2;
    private static final int SAVAUSERLOG = 3;
         

	/**
	 * 点击显示某条日志所用的界面
	 */
	private TextView tv_userlog_dialog_content_flCreator;
	private TextView tv_userlog_dialog_content_flDepartment;
	private TextView tv_userlog_dialog_content_flPhone;
	private TextView tv_userlog_dialog_content_logContent;
	private TextView tv_userlog_dialog_content_demo1;
	private TextView tv_userlog_dialog_content_flDate;
	private EditText editText_logContent;
	private EditText editText_demo1;
	private EditText editText_flPhone;
	private ImageView top_back;
	private EcActivityManager activityManager;
	private MoaApplication mApplication;
	private Button button_left_update;
	private LinearLayout button_layout_update;
    private Button button_left_save;
    private SharedPreferences preference;
	private OaService service;
    /**
     * Last server reply, written by the worker threads and again by the handler when it reads the
     * message bundle.
     */
    private String xml="";
    public static List<Map<String, String>> filelist;
    private EcDialog dialog;
	private Context context;
	private UserLogActivity self;
	private TextView tv_top_center;
	private Button button_left_del;
	/**
	 * Id of the log being shown, passed to delUserlog and savaUserLog; set to "" when creating a
	 * new log.
	 */
	private String docId;
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there;
	 * worker threads pass replies through it rather than handling them themselves.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case SETDIALOG:
                // The app-wide dialog is cleared before a new one is shown for this activity.
                mApplication.clearEcDialog();
                mApplication.showDialog(UserLogActivity.this, self);
                Log.v("context", context.toString());
                break;
			
			// Closes this screen, refreshes the list activity, then dismisses the shared dialog
			// and stores null so a later check does not find it again.
			case IS_SUBMIT:
				self.finish();
				
				mApplication.getListActivity().onRightRefresh();
				dialog = mApplication.getEcDlg();
		        if (dialog != null && dialog.isShowing()) {
		        	dialog.dismiss();
		            mApplication.setEcDlg(null);
		        }
				break;
			case DELUERINFO:
				Bundle bundle = msg.getData();
				xml=bundle.getString("xml");
				// A null reply does nothing. A reply whose "succeed" code is "0" counts as success
				// and opens the main screen with the "ts" and "userlog" extras.
				if(xml!=null){
					DomParser domParser = new DomParser(self);
					// Collects the "succeed" nodes under "object"; the size check keeps get(0)
					// from failing on a reply that has none.
					List<NodeList> reply = domParser.getNodeList(xml, "object", "succeed");
					if(reply.size() > 0 && "0".equals(domParser.getNodeValue(domParser.getSpecNode(reply.get(0), "code")))){
						
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(),OaMainActivity.class);
						intent.putExtra("ts", true);
						intent.putExtra("userlog", "yes");
						startActivity(intent);
						
					}
				}
				break;
			}
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.userlog_dialog);
        mApplication = (MoaApplication) getApplication();
        // Mode 0 is private storage; the loginUrl default applies only when no value has been
        // stored.
        preference = getSharedPreferences("UserInfo", 0);
		String host = preference.getString("host", "");
		String appPath = preference.getString("appPath", "");
		String loginUrl = preference.getString("loginUrl", "domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		// Built before any click can happen, since both save and delete go through this service.
		service=new OaService(mApplication, host, loginUrl, appPath);
        
        mApplication = (MoaApplication) getApplication();
        activityManager = mApplication.getActivityManager();
        
        initView();
        
        // Expects a "status" extra; "Y" means an existing log is shown read-only, any other value
        // starts a new one.
        if(getIntent().getStringExtra("status").toString().equals("Y")){
        //日志内容
        if(getIntent().getStringExtra("isCanEdit")!=null){
        // An "isCanEdit" value of "0" hides the edit button row; a missing or other value leaves
        // it visible.
        if(getIntent().getStringExtra("isCanEdit").toString().equals("0")){
        	button_layout_update.setVisibility(View.GONE);
             }
        }
        tv_userlog_dialog_content_flCreator.setText(getIntent().getStringExtra("flCreator").toString());
        tv_userlog_dialog_content_flDepartment.setText(getIntent().getStringExtra("flDepartment").toString());
        tv_userlog_dialog_content_flPhone.setText(getIntent().getStringExtra("flPhone").toString());
        // The read-only views render the HTML markup, while the edit boxes below get converted
        // plain text.
        tv_userlog_dialog_content_logContent.setText(Html.fromHtml(getIntent().getStringExtra("logContent").toString()));
        tv_userlog_dialog_content_demo1.setText(Html.fromHtml(getIntent().getStringExtra("demo1").toString()));
        tv_userlog_dialog_content_flDate.setText(getIntent().getStringExtra("flDate").toString());
        // The stored text is HTML. The edit boxes get a plain version where "&nbsp" becomes a
        // space and "<br>" becomes a line break, so "a<br>b" shows as "a", a new line, then "b".
        String editTextlogContent = getIntent().getStringExtra("logContent").toString().replaceAll("&nbsp"," ");
        String editTextdemo1 = getIntent().getStringExtra("demo1").toString().replaceAll("&nbsp"," ");
        editText_logContent.setText(editTextlogContent.replaceAll("<br>", "\r\n"));
        editText_demo1.setText(editTextdemo1.replaceAll("<br>", "\r\n"));
        editText_flPhone.setText(getIntent().getStringExtra("flPhone").toString());
        
        tv_top_center.setText("日志详情");
        
       
        
        // Keeps the log id so that a later save updates this log and a delete removes it.
        docId=getIntent().getStringExtra("docid").toString();
        
        
        
        }else{
        	// An empty id tells savaUserLog that this is a new log.
        	docId="";
        	 TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        
        	// Formats the current time as year, month and day marked with Chinese characters, then
        	// hours and minutes on a 24-hour clock.
        	SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            tv_userlog_dialog_content_flCreator.setText(ContentHttpParams.userName);
            tv_userlog_dialog_content_flDepartment.setText(getIntent().getStringExtra("flDepartment").toString());
            tv_userlog_dialog_content_flDate.setText(sdf.format(new Date()));
            tv_userlog_dialog_content_flPhone.setText(ContentHttpParams.PhoneNumber);
            // The device's own number may come back null or empty. The box is hidden below, but
            // its text is still what save sends as the phone.
            editText_flPhone.setText(phoneMgr.getLine1Number());
            
            
            // New-log layout: delete is INVISIBLE so it keeps its space, save is shown, and the
            // edit boxes replace the read-only content views.
            button_left_update.setVisibility(View.GONE);
            button_left_del.setVisibility(View.INVISIBLE);
            button_left_save.setVisibility(View.VISIBLE);
            editText_logContent.setVisibility(View.VISIBLE);
            editText_demo1.setVisibility(View.VISIBLE);
            editText_flPhone.setVisibility(View.GONE);
            tv_userlog_dialog_content_logContent.setVisibility(View.GONE);
            tv_userlog_dialog_content_demo1.setVisibility(View.GONE);
        }
    }
    
    /**
     * Looks up every view and sets this activity as the click listener; it must run after
     * setContentView and before onCreate fills the fields.
     */
    private void initView(){
    	//title--layout
    	top_back = (ImageView) findViewById(R.id.top_back);
		
    	button_layout_update=(LinearLayout)findViewById(R.id.button_layout_update);
    	
        //userlog_dialog--layout
    	this.tv_userlog_dialog_content_flCreator=(TextView)super.findViewById(R.id.tv_userlog_dialog_content_flCreator);
    	this.tv_userlog_dialog_content_flDate=(TextView)super.findViewById(R.id.tv_userlog_dialog_content_flDate);
    	this.tv_userlog_dialog_content_flDepartment=(TextView)super.findViewById(R.id.tv_userlog_dialog_content_flDepartment);
    	this.tv_userlog_dialog_content_flPhone=(TextView)super.findViewById(R.id.tv_userlog_dialog_content_flPhone);
    	this.tv_userlog_dialog_content_logContent=(TextView)super.findViewById(R.id.tv_userlog_dialog_content_logContent);
    	this.tv_userlog_dialog_content_demo1=(TextView)super.findViewById(R.id.tv_userlog_dialog_content_demo1);
    	this.editText_logContent=(EditText)super.findViewById(R.id.editText_logContent);
    	this.editText_demo1=(EditText)super.findViewById(R.id.editText_demo1);
    	this.editText_flPhone=(EditText)super.findViewById(R.id.editText_flPhone);
    	tv_top_center=(TextView)findViewById(R.id.tv_top_center);
    	
    	button_left_update=(Button)super.findViewById(R.id.button_left_update);
    	button_left_save=(Button)super.findViewById(R.id.button_left_save);
    	 button_left_del=(Button)super.findViewById(R.id.button_left_del);
    	top_back.setOnClickListener(this);
    	button_left_del.setOnClickListener(this);
        button_left_update.setOnClickListener(this);
        button_left_save.setOnClickListener(this);
       	
    }
    
	public void onClick(View v) {
		// Dispatches by comparing the clicked view with each stored button reference.
		if(v==top_back) {
			goBeak();
		}else if(v==button_left_del){
			// Only the positive button starts the delete; the negative one just closes the dialog.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定要删除日志？").setIcon(R.drawable.deicon2)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						// The network call runs off the main thread; its reply, even if null, is
						// posted to the handler as DELUERINFO.
						new Thread(new Runnable() {
							public void run() {
								try {

									xml=service.delUserlog(docId);
									
									Message msg=new Message();
									msg.what=DELUERINFO;
									Bundle data=new Bundle();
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
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
			
		}else if(v==button_left_update){
			//点击编辑按钮，切换为可编辑的日志输入框
			button_left_update.setVisibility(View.GONE);
			button_left_save.setVisibility(View.VISIBLE);
			editText_flPhone.setVisibility(View.GONE);
			tv_top_center.setText("编辑日志");
			tv_userlog_dialog_content_flPhone.setVisibility(View.GONE);
			editText_demo1.setVisibility(View.VISIBLE);
			tv_userlog_dialog_content_demo1.setVisibility(View.GONE);
			editText_logContent.setVisibility(View.VISIBLE);
			tv_userlog_dialog_content_logContent.setVisibility(View.GONE);
				
		}else if (v==button_left_save){
			try {
				// Save reads the form and calls the service on a new thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							String logContent =  editText_logContent.getText().toString();
							// An empty log body is not sent. Instead the box shakes from 20 px
							// left to 20 px right, 50 ms per pass, repeated 5 times in reverse, so
							// 6 passes take about 300 ms.
							if(logContent.equals("")){
								// 日志内容为空时抖动输入框提示
								TranslateAnimation alphaAnimation = new TranslateAnimation(-20, 20, 0, 0);
								alphaAnimation.setDuration(50);
								alphaAnimation.setRepeatCount(5);
								alphaAnimation.setRepeatMode(Animation.REVERSE);
								editText_logContent.invalidate();
								editText_logContent.setAnimation(alphaAnimation);
								alphaAnimation.start();
							}else{
								String demo1 =  editText_demo1.getText().toString();
								String deptName =  tv_userlog_dialog_content_flDepartment.getText().toString();
								String flPhone =  editText_flPhone.getText().toString();
								// Department comes from the read-only view and the phone from the
								// hidden edit box; an empty docId saves a new log.
								xml=service.savaUserLog(docId, logContent, demo1,deptName,flPhone);
								Message msg=new Message();
								// Uses the delete reply code, so a successful save also opens the
								// main screen with the same extras.
								msg.what=DELUERINFO;
								Bundle data=new Bundle();
								data.putString("xml", xml);
								msg.setData(data);
								handler.sendMessage(msg);
								
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

    /**
     * Leaves through the activity manager's popActivity rather than calling finish directly.
     */
    private void goBeak(){
		activityManager.popActivity(this);
		
	}

}
