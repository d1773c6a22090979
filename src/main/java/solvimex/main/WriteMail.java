/*
 * Composes and sends a mail. To, Cc and Bcc recipients come either as comma-separated text in edit
 * fields or as chips picked from a local contact popup, and attachments come as chips from a file
 * picker or a cropped camera or gallery image. Each chip group has a list of values plus a cursor
 * (widthN/heighN) and a container width (re_widthN), which the layout listeners and resetViewRe
 * share to flow chips into wrapping rows. Sending goes through UiCommuniThread: threadHandler1
 * validates, stores typed addresses as contacts, uploads and reads a result code, then uiHandler1
 * reports it, records the mail locally and finishes. Saving a draft writes the record directly.
 */
package solvimex.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.CallbackBundle;
import solvimex.Ulit.DomParser;
import solvimex.Ulit.MailUtil;
import solvimex.Ulit.OpenFileDialog;
import solvimex.Ulit.UiCommuniThread;
import solvimex.Ulit.UiCommuniThreadElement;
import solvimex.Ulit.UlitHelp;
import solvimex.adapter.PipWindowBase;
import solvimex.emoa.main.R;
import solvimex.http.SolvimexHttpClient;
import solvimex.http.OaService;
import solvimex.sql.LSHander;
import solvimex.sql.LocalDBManager;
import solvimex.view.EcDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 写邮件
 */
public class WriteMail extends Activity implements View.OnClickListener{

	private TextView bynameTextView;// 发邮件人

	private EditText senmailnameEditText;// 收邮件人
	private EditText fromailnameEditText;// 抄送
	private EditText mailtitileEditText;// 主题
	private EditText mailconEditText;// 正文
	private EditText et_misong;// 密送

	private LinearLayout lianxiLayout;//通讯布局
	private ImageView shoujian_lianxiren,chaosong_lianxiren,misong_img,mIvTopLeft;// 添加联系人

	private Button new_cancel, new_save, new_send;// 功能键
	private ImageView  phonto_img, fujian_img;//附件功能
	private RelativeLayout relativeLayout1, relativeLayout2,fujian_reLayout,rl_misong_body,rl_misong_lianxiren;
	//通讯录相关
	private ListView lianxiListView;
	//弹出视图
	private View popupview;
	private LayoutInflater layoutIn;
	/**
	 * Contacts read from the local database through lsHander. Each map's "mailurl" entry is the
	 * address used for chips, for duplicate checks and for the popup list. Typed addresses that
	 * get stored as new contacts during a send are appended here.
	 */
	private List<HashMap<String, String>> infolistdata;//联系人列表
	private BaseAdapter lianxiAdapter;//联系人Adapter
	private PopupWindow citywindow = null,window=null;//通讯录弹窗//菜单弹出窗
	//邮件信息Info
	private List<String> frominfolist = new ArrayList<String>();//收件人
	private List<String> todoinfolist = new ArrayList<String>();//抄送
	private List<String> misonginfolist = new ArrayList<String>();//密送
	/**
	 * Full local paths of attachments. Each path is passed as a file to httpUpload when sending.
	 */
	private List<String> fujianlist = new ArrayList<String>();//附件
	
	/**
	 * infolisttype routes the next chip: 1 is To, 2 is Cc, 3 is attachments and 4 is Bcc. It must
	 * be set before addItemTodo, because the chip's remove handler captures it. Each widthN/heighN
	 * pair is where the next chip in that container goes. re_widthN is that container's measured
	 * width and stays 0 until its listener fires. The heighN start of 10 gives the first row a
	 * 10-pixel top margin until a reflow resets it to 0. imgnums numbers saved crop images.
	 */
	private int infolisttype=1,width=0,heigh=10,re_width=0,width2=0,heigh2=10,re_width2=0,width3=0,heigh3=10,re_width3=0,width4=0,heigh4=10,re_width4=0,imgnums=1;
	private boolean seninfoBo=true,frominfoBo=true;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog to build the file picker.
	 */
	private int openfileDialogId = 15946019;
	/**
	 * filestype is the semicolon-separated extension filter handed to OpenFileDialog. mailgeshi is
	 * appended to every address sent to the server, but not to the addresses saved in the local
	 * mail record.
	 */
	private String filestype=".wav;.mp3;.apk;.mp4;.doc;.html;.txt;.pdf;.png;.jpg;.jar;.rar;.wma;.ppt;.xls;",mailgeshi="@company.example";
	private ProgressDialog proDialog;//进度提示
	private LSHander lsHander;
	private ImageView mWriteMail;
	private MoaApplication mApplication;
	private SharedPreferences preference; //声明一个SharedPreferences 
	private EcActivityManager activityManager;
	private ScrollView mailScrollView;//邮箱标签的底部scroll
	private EcDialog dialog;
	private OaService oaService;
	SolvimexHttpClient solvimexHttp = new SolvimexHttpClient();
	private TextView mTvTopcenter,chaosong_title;
	private String conedit,xuanzezhengwen_str="",zhengwen="";
	private LinearLayout yuanzhengwen_layout;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_mail);
		preference = getSharedPreferences("UserInfo",Activity.MODE_PRIVATE); //下面开始装入用户的数据 
		initUi();
		initClassBi();
		initOnGlobal();//设置窗口
		setMailControll();//设置控件
    }
	
	@Override
	public void onClick(View v) {
		// The top-left image closes this screen through the activity manager that initUi pushed it
		// onto.
		if (v == mIvTopLeft) {
			activityManager.popActivity(this);
		} 
		else if(v==chaosong_title){
			chaosong_title.setText("抄送：");
			rl_misong_body.setVisibility(View.VISIBLE);
		    rl_misong_lianxiren.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal4(rl_misong_lianxiren));
		}
	}
	
	
	/**
	 * 界面控件初始化
	 */
	public void initUi(){
		mWriteMail   = (ImageView) findViewById(R.id.top_right_img);
		mApplication = (MoaApplication) getApplication();  //初始化全局变量
		activityManager=mApplication.getActivityManager();
		activityManager.pushActivity(this);
		mIvTopLeft = (ImageView) findViewById(R.id.top_left_img);
		mIvTopLeft.setOnClickListener(this);
		mTvTopcenter = (TextView)findViewById(R.id.tv_top_center);
		mTvTopcenter.setText("写信");
		mWriteMail.setVisibility(View.GONE);
		
		// 命令列表
		new_cancel = (Button) findViewById(R.id.new_cancel);
		new_save = (Button) findViewById(R.id.new_save);
		new_send = (Button) findViewById(R.id.new_send);
		
		new_save.setVisibility(View.VISIBLE);//默认保存草稿功能可见
		new_send.setVisibility(View.VISIBLE);

		// Each button gets its own MailCaozuo instance, which dispatches on the view id.
		new_cancel.setOnClickListener(new MailCaozuo());
		new_save.setOnClickListener(new MailCaozuo());
		new_send.setOnClickListener(new MailCaozuo());
		//邮件摘要
		senmailnameEditText = (EditText) findViewById(R.id.et_wtmail_towho);// 收件人
		fromailnameEditText = (EditText) findViewById(R.id.et_chaosong);// 抄送
		fromailnameEditText.setOnClickListener(this);
		mailtitileEditText = (EditText) findViewById(R.id.et_wtmail_title);// 主题
		mailconEditText = (EditText) findViewById(R.id.et_wtmail_content);// 内容
		bynameTextView = (TextView) findViewById(R.id.et_fajianren);// 发件人
		// The sender shown, and later validated and sent, is the stored userName, or empty if none
		// is stored. An empty value fails checkMailInput.
		bynameTextView.setText(preference.getString("userName", ""));
		
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		

		lianxiLayout = (LinearLayout)findViewById(R.id.lianxiLayout);
		shoujian_lianxiren = (ImageView)findViewById(R.id.add_shoujianren);
		chaosong_lianxiren = (ImageView)findViewById(R.id.add_chaosong);
		
		mailScrollView = (ScrollView)findViewById(R.id.mailScrollView);//label面板底部
		shoujian_lianxiren.setOnClickListener(new AddLianxiren());
		chaosong_lianxiren.setOnClickListener(new AddLianxiren());
		
		phonto_img=(ImageView)findViewById(R.id.phonto);// 拍照
		fujian_img=(ImageView)findViewById(R.id.fujian);// 本地附件
		phonto_img.setOnClickListener(new FujianImgClick());
		fujian_img.setOnClickListener(new FujianImgClick());
		fujian_reLayout = (RelativeLayout)findViewById(R.id.rl_fujian_add);
		chaosong_title = (TextView) findViewById(R.id.chaosong_title);
        chaosong_title.setOnClickListener(this);
		rl_misong_body = (RelativeLayout) findViewById(R.id.rl_misong_body);
		rl_misong_lianxiren = (RelativeLayout) findViewById(R.id.rl_misong_lianxiren);
		et_misong = (EditText) findViewById(R.id.et_misong);
		yuanzhengwen_layout=(LinearLayout)findViewById(R.id.ll_yuanzhengwen);
		misong_img = (ImageView)findViewById(R.id.add_misong);
		misong_img.setOnClickListener(new AddLianxiren());
		
		// Created here because initClassBi, called next from onCreate, shows it while contacts
		// load.
		proDialog = new ProgressDialog(this);
		

	}
	
	/**
	 * 公用参数初始化
	 */
	private void initClassBi(){
		// Resets per-screen state. It loads contacts, builds the popup adapter, then clears all
		// four chip containers, their cursors and their lists, so composing starts with no chips.
		this.lsHander=new LSHander(this);
		infolistdata = new ArrayList<HashMap<String, String>>();//联系人通讯录列表
		// The adapter below is built after this assignment, so it receives the queried list rather
		// than the empty one created just above.
		infolistdata = lsHander.queryInfoList();
		lianxirenActionInit();
		lianxiAdapter = new PipWindowBase(this,infolistdata);//联系人弹窗Adapter
		oaService = new OaService(mApplication, "http://oaserver.example/", null, null);
		
		relativeLayout1.removeAllViews();
		relativeLayout2.removeAllViews();
		fujian_reLayout.removeAllViews();
		rl_misong_lianxiren.removeAllViews();
		// Cursors restart at x 0 and y 10, the same values as the field declarations.
		width = 0;
		heigh = 10;
		width2 = 0;
		heigh2 = 10;
		width3 = 0;
		heigh3 = 10;
		width4 = 0;
		heigh4 = 10;
		
		frominfolist.removeAll(frominfolist);//收件人
		todoinfolist.removeAll(todoinfolist);//抄送
		fujianlist.removeAll(fujianlist);//附件		
		misonginfolist.removeAll(misonginfolist);//密送
	}
	
	/**
	 * 联系人数据初始化
	 */
	public void lianxirenActionInit(){
		//启动进度
		proDialog.setMessage("加载中...");
		// Type 2 has no branch in threadHandler1 or uiHandler1. The round trip therefore returns
		// null and only cancels this progress dialog.
		proDialog.show();
		new UiCommuniThread(new WriteMail.InterMaillThreadEl(2,""), this.getMainLooper(), "");
	}
	
	/**
	 * 初始化邮件控件信息
	 */
	public void setMailControll(){
		//获取上层传过来信息
		Intent intent=getIntent();

		// Prefills from intent extras. An absent extra gives null, which a TextView displays as
		// empty text.
		senmailnameEditText.setText(intent.getStringExtra("shoujianren"));
		fromailnameEditText.setText(intent.getStringExtra("chaosong"));
		mailtitileEditText.setText(intent.getStringExtra("zhuti"));
		mailconEditText.setText(intent.getStringExtra("zhengwen"));

		// The quoted original body is shown only when it is longer than one character. mailInsert
		// and the send step use the same test to append it below a separator line.
		xuanzezhengwen_str=intent.getStringExtra("xuanzezhengwen");
		if((xuanzezhengwen_str!=null)&&(xuanzezhengwen_str.length()>1)){
			yuanzhengwen_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 邮件发送验证函数
	 */
	public boolean checkMailInput(){
		// Checks run in order and stop at the first failure, which shows one toast and returns
		// false. The recipient check passes if the To field has text or at least one To chip
		// exists. Cc and Bcc are optional, while the sender, subject and body must be non-empty.
		boolean backBoean=false;
		//验证发件人
		if(bynameTextView.getText().toString().equals("")||bynameTextView.getText().toString()==null){
			Toast.makeText(this, "请输入发件人信息!", Toast.LENGTH_LONG).show();
		}
		//验证收件人
		else if (senmailnameEditText.getText().toString().equals("")&&relativeLayout1.getChildCount()<=0) { 
			Toast.makeText(this, "请输入收件人信息!", Toast.LENGTH_LONG).show();
		} 
		//验证主题
		else if (mailtitileEditText.getText().toString().equals("")||mailtitileEditText.getText().toString()==null) { 
			Toast.makeText(this, "请输入主题信息!", Toast.LENGTH_LONG).show();
		}
		//验证正文
		else if (mailconEditText.getText().toString().equals("")||mailconEditText.getText().toString()==null) { 
			Toast.makeText(this, "请输入正文信息!", Toast.LENGTH_LONG).show();
		}else{
			backBoean=true;
		}
			
		return backBoean;
	}
	
	/**
	 * 打开联系人窗口
	 */
	void showTreaty() {
		// With no contacts, a toast says that typed addresses are saved as contacts on send.
		// Otherwise the list view is inflated with a half-transparent background (alpha 128 of
		// 255). The PopupWindow is created only while citywindow is null, and later calls show the
		// existing window. Gravity 17 equals Gravity.CENTER.
		if(infolistdata.size()>0){
			layoutIn = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popupview = layoutIn.inflate(R.layout.show_treaty4, null);
			popupview.getBackground().setAlpha(128);
			lianxiListView=(ListView)popupview.findViewById(R.id.lianxiList);
			lianxiListView.setAdapter(lianxiAdapter);
			lianxiListView.setOnItemClickListener(new WriteMail.lianxiListViewItemClick());
			ImageView imageV = (ImageView) popupview.findViewById(R.id.treaty_close);
			imageV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					citywindow.dismiss();
				}
			});
		    if (citywindow == null) {
		      citywindow = new PopupWindow(popupview, -1, -1);
		      citywindow.setOutsideTouchable(true);
		      citywindow.setFocusable(true);
		    }
		    citywindow.showAtLocation(getWindow().getDecorView(), 17, 0, 0);
		}else{
			Toast.makeText(this, "未添加联系人.发送邮件时系统会为您保存发送邮件地址至联系人！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 添加&展示信息
	 */
	public View addItemTodo(String value,String yuanval){
		// Builds one chip. value is the visible label, while yuanval (the full address or path) is
		// what the remove handler deletes from the list chosen by the current infolisttype. The
		// caller adds the returned view to its container, so each removeView here runs on a view
		// that is not yet attached. The registered listener places the chip at that container's
		// cursor once it has been measured.
		View mView=LayoutInflater.from(this).inflate(R.layout.addtodoview, null);//获取一个View
		TextView textView=(TextView)mView.findViewById(R.id.textView1);
		textView.setText(value);
		ImageView imageButton=(ImageView)mView.findViewById(R.id.imageView1);
		imageButton.setOnClickListener(new WriteMail.RemoveValClick(yuanval, mView,infolisttype));
		
		//控制单个控件的位置
		switch (infolisttype) {
		case 1:
			relativeLayout1.removeView(mView);
			mView.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal(mView));
			break;
		case 2:
			relativeLayout2.removeView(mView);
			mView.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal2(mView));
			break;
		case 3:
			fujian_reLayout.removeView(mView);
			mView.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal3(mView));
			break;
		case 4:
			rl_misong_lianxiren.removeView(mView);
			mView.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal4(mView));
		default:
			break;
		}
		
		
		return mView;
	}
	
	/**
	 * 删除控件后重新排列剩余控件
	 */
	public void resetViewRe(int type,RelativeLayout re){
		
		// Reflows every child of re after a removal. The cursor for the given type restarts at
		// (0,0), and each child is placed at the cursor with its last measured size. A child that
		// would pass the container width starts a new row. Example with width 300 and chips 120
		// wide and 40 high: the first two sit at x 0 and x 120, then 240+120=360>300, so the third
		// goes to x 0, y 40. The cursor ends after the last chip, so the next added chip continues
		// from there.
		int length = re.getChildCount();
		
		if(type==1){
			heigh = 0;width = 0;
			
			for(int i=0;i<length;i++){
				View view = re.getChildAt(i);
				int wi=view.getMeasuredWidth();//获取子控件宽
				int hei=view.getMeasuredHeight();//获取子控件高
				
				// The row grows by the height of the child that wraps, so rows line up only when
				// chips share one height.
				if(width+wi>re_width){
					heigh = heigh+hei;
					width = 0;
				}
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wi,hei);
				param.setMargins(width, heigh, 0, 0);
				re.getChildAt(i).setLayoutParams(param);
				width = width + wi;
				
			}
		}else if(type==2){
			width2 = 0;heigh2 = 0;
			
			for(int i=0;i<length;i++){
				int wi=re.getChildAt(i).getMeasuredWidth();//获取子控件宽
				int hei=re.getChildAt(i).getMeasuredHeight();//获取子控件高
				
				if(width2+wi>re_width2){
					heigh2 = heigh2+hei;
					width2 = 0;
				}
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wi,hei);
				param.setMargins(width2, heigh2, 0, 0);
				re.getChildAt(i).setLayoutParams(param);
				width2 = width2 + wi;
			}
			
		}else if(type==3){
			width3 = 0;heigh3 = 0;
			
			for(int i=0;i<length;i++){
				int wi=re.getChildAt(i).getMeasuredWidth();//获取子控件宽
				int hei=re.getChildAt(i).getMeasuredHeight();//获取子控件高
				
				if(width3+wi>re_width3){
					heigh3 = heigh3+hei;
					width3 = 0;
				}
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wi,hei);
				param.setMargins(width3, heigh3, 0, 0);
				re.getChildAt(i).setLayoutParams(param);
				width3 = width3 + wi;
			}
			
		}else if(type==4){
			width4 = 0;heigh4= 0;
			
			for(int i=0;i<length;i++){
				int wi=re.getChildAt(i).getMeasuredWidth();//获取子控件宽
				int hei=re.getChildAt(i).getMeasuredHeight();//获取子控件高
				
				if(width4+wi>re_width4){
					heigh4 = heigh4+hei;
					width4 = 0;
				}
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wi,hei);
				param.setMargins(width4, heigh4, 0, 0);
				re.getChildAt(i).setLayoutParams(param);
				width4 = width4 + wi;
			}
			
		}
	}
	
	/**
	 * 记录各相对布局控件的宽度，用于调整新增加控件位置
	 */
	public void initOnGlobal(){
		// Each listener records one container's measured width after a layout pass. A chip added
		// before that sees re_width 0, so any chip with positive width starts a new row.
		relativeLayout1.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal(relativeLayout1));
		relativeLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal2(relativeLayout2));
		fujian_reLayout.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal3(fujian_reLayout));
	}
	/*
	 * type=fajian==》邮件保存至已发箱状态
	 * type=caogao==》邮件保存至草稿箱状态
	 * */
	public void mailInsert(String type){
				
		// Builds the local mail record. Each recipient string is the chip addresses followed by
		// the typed comma-separated ones, each with a trailing comma, and the last comma is then
		// cut. Example: To chip li and typed "wang,zhao" give "li,wang,zhao". No chips and empty
		// text give "". Addresses are stored without the mailgeshi suffix.
		String fromstr="",todostr="",misongstr="";
		
		for(int i=0;i<frominfolist.size();i++){
			fromstr =fromstr+frominfolist.get(i)
			 +",";
		}
		
		for(int i=0;i<todoinfolist.size();i++){
			todostr =todostr+todoinfolist.get(i)
			+",";
		}
		for(int j=0;j<misonginfolist.size();j++){
			misongstr = misongstr+misonginfolist.get(j)
			+",";
		}
		
		//保存收件人邮箱
		String []fromstrs=senmailnameEditText.getText().toString().split(",");
		//保存抄送邮箱
		String []todostrs=fromailnameEditText.getText().toString().split(",");
		
		String []misongstrs = et_misong.getText().toString().split(",");
		
		// Trimming runs only when something was appended, so with empty text and no chips the
		// string stays empty and substring is never given a negative end.
		if(!senmailnameEditText.getText().toString().equals("")){
			for(int m=0;m<fromstrs.length;m++){
				fromstr =fromstr+fromstrs[m]
				+",";
			}
			if(fromstrs.length>0){
				fromstr = fromstr.substring(0,fromstr.length()-1);
			}
		}else if(frominfolist.size()>0){
			fromstr = fromstr.substring(0,fromstr.length()-1);
		}
		
		if(!fromailnameEditText.getText().toString().equals("")){

			for(int n=0;n<todostrs.length;n++){
				todostr =todostr+todostrs[n]
				+",";	
			}
			if(todostrs.length>0){
				todostr = todostr.substring(0,todostr.length()-1);
			}
		}else if(todoinfolist.size()>0){
			todostr = todostr.substring(0,todostr.length()-1);
		}
		
		if(!et_misong.getText().toString().equals("")){

			for(int n=0;n<misongstrs.length;n++){
				misongstr = misongstr+misongstrs[n]
				+",";	
			}
			if(misongstrs.length>0){
				misongstr = misongstr.substring(0,misongstr.length()-1);
			}
		}else if(misonginfolist.size()>0){
			misongstr = misongstr.substring(0,misongstr.length()-1);
		}
		//写入数据库
		zhengwen = mailconEditText.getText().toString();//正文
		// The quoted body is joined with HTML line breaks around a dashed separator, the same as
		// in the send step.
		if((xuanzezhengwen_str!=null)&&(xuanzezhengwen_str.length()>1)){
			zhengwen=zhengwen+"<br>"+"--------------------------------------------"+"<br>"+xuanzezhengwen_str;
			
		}
		
		ContentValues values=new ContentValues();
		values.put("fasongren", preference.getString("userName", ""));//从本地配置中获取登录用户名

		values.put("shoujianren", fromstr);
		values.put("chaosong", todostr);
		values.put("misong", misongstr);
		values.put("zhuti", mailtitileEditText.getText().toString());
		values.put("zhengwen",zhengwen);
		values.put("zhuangtai",type);
		// Formatted with Locale.CHINA, so the digits and separators do not depend on the device
		// locale.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String date =df.format(new Date());// new Date()为获取当前系统时间
		values.put("chuangjianshijian",date);
		// type is stored as zhuangtai. Only drafts get a toast here, because the toast for a sent
		// mail comes from uiHandler1.
		lsHander.allInsert(LocalDBManager.MailTableUri, values);
		if(type.equals("caogao")){
			Toast.makeText(this, "保存成功!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 提示框
	 */
	private void showOutMenu(){
	    //设置contentView
	    final View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate( R.layout.popmenu, null);
	    Button take_phonto = (Button) view.findViewById(R.id.take_phonto);
	    Button choose_picture = (Button) view.findViewById(R.id.choose_picture);
	    Button cancel = (Button) view.findViewById(R.id.cancel);
	    
	    take_phonto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String facefilepath = UlitHelp.setMkdir(WriteMail.this);
				// The camera writes its image to face.jpg in the folder from UlitHelp.setMkdir,
				// and onActivityResult case 2 reads it back from a path built from the same
				// folder.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(facefilepath,"face.jpg")));
				startActivityForResult(intent, 2);
			}
		});
	    
	    choose_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent, 1);
			}
		});
	    
	    cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	    
	    if(window == null){
	        window = new PopupWindow(view,
	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
	        //设置window的动画效果
	        window.setAnimationStyle(R.style.popustyle);
	        //设置window的背景
	        window.setBackgroundDrawable(new BitmapDrawable());
	    }
	    
	    window.showAtLocation((View) findViewById(R.id.ll_write_mail_body), Gravity.BOTTOM, 0, 0);
		}
	
	
	/* 请求识别码 */
	private static final int CROP_HEAD = 3;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1 is a gallery pick and 2 is a camera capture. Both are passed to the crop screen, whose
		// result returns as CROP_HEAD.
		switch (requestCode) {
			case 1:
				if (data != null)
					this.startPhotoZoom(data.getData());//裁剪
				break;
				
			// With EXTRA_OUTPUT set, the image is taken from the file rather than from the
			// returned intent, so data is not checked here.
			case 2:
				String facefilepath = UlitHelp.setMkdir(this);
				File temp = new File(facefilepath+"face.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
				
			// The bitmap comes back inside the extras because startPhotoZoom sets return-data.
			case CROP_HEAD:
				if (data != null)
					setPicToView(data);
				break;
				
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks a crop activity for a 1:1 square of 150 by 150 pixels, returned inline, with CROP_HEAD
	 * as the request code.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_HEAD);
	}
	
	/**
	 * Saves the cropped bitmap as img<imgnums>.jpg through saveImage, then builds its path under
	 * the Img/ subfolder to check the size and register the file. The limit is more than 5 MiB:
	 * 6,291,456 bytes gives 6.0 and is refused, while 5,242,880 gives exactly 5.0 and is accepted.
	 * imgnums grows only on success, so a refused image's name is reused next time.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			new BitmapDrawable(photo);
			String imglocalfilepath=UlitHelp.setMkdir(WriteMail.this)+"Img/";
			imglocalfilepath = imglocalfilepath+"img"+imgnums+".jpg";
			UlitHelp.saveImage(this, photo,"img"+imgnums+".jpg");
			
			File file = new File(imglocalfilepath);
			try {
				long filesize = UlitHelp.getFileSizes(file);
				//验证文件大小上传大小.附件不能大于5M
				if(filesize/(1024.0*1024)>5){
					Toast.makeText(this, "请上传5MB以下的附件,该文件的大小为 "+UlitHelp.FormetFileSize(filesize), Toast.LENGTH_LONG).show();
				}else{
					fujianlist.add(imglocalfilepath);//图片路径
					// Set before addItemTodo so the chip lands in the attachment row and its
					// remove handler targets fujianlist.
					infolisttype=3;
					fujian_reLayout.addView(addItemTodo("img"+imgnums+".jpg",imglocalfilepath));
					imgnums++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 调整view位置
	 * */
	 
	class AddTodoOnGlobal implements ViewTreeObserver.OnGlobalLayoutListener{

		private int wi=0,hei=0;
		private View button = null;
		private RelativeLayout re =null;
		
		public AddTodoOnGlobal(View button){
			this.button = button;
		}
		
		public AddTodoOnGlobal(RelativeLayout re){
			this.re = re;
		}
		 
		@Override
		public void onGlobalLayout() {
			// Unregisters after the first call so each placement runs once. The removal goes
			// through relativeLayout1's observer, which reaches a chip's listener because attached
			// views in one window share a ViewTreeObserver.
			relativeLayout1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			if(button!=null){
				wi = button.getMeasuredWidth();
				hei = button.getMeasuredHeight();


				// Wrap rule: x 200 plus a 150-wide chip in a 300-wide container is 350 > 300, so
				// the chip moves to x 0, one chip-height lower. Otherwise it sits at the current
				// x, and x advances by its width.
				if(width+wi>re_width){
					heigh = heigh+hei;
					width = 0;
				}
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wi,hei);
				param.setMargins(width, heigh, 0, 0);
				button.setLayoutParams(param);
				width = width + wi;
			}
			
			if(re!=null){
				re_width = re.getMeasuredWidth();
			}
			
		}
	}
	
	/**
	 * Same logic as AddTodoOnGlobal, for the Cc container, using width2, heigh2 and re_width2.
	 */
	class AddTodoOnGlobal2 implements ViewTreeObserver.OnGlobalLayoutListener{

		private int wi=0,hei=0;
		private View button2 = null;
		private RelativeLayout re =null;
		
		public AddTodoOnGlobal2(View button){
			this.button2 = button;
		}
		
		public AddTodoOnGlobal2(RelativeLayout re){
			this.re = re;
		}
		
		@Override
		public void onGlobalLayout() {
			relativeLayout2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			if(button2!=null){
				wi = button2.getMeasuredWidth();
				hei = button2.getMeasuredHeight();

				if(width2+wi>re_width2){
					heigh2 = heigh2+hei;
					width2 = 0;
				}
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wi,hei);
				param.setMargins(width2, heigh2, 0, 0);
				button2.setLayoutParams(param);
				width2 = width2 + wi;
			}
			
			if(re!=null){
				re_width2 = re.getMeasuredWidth();
			}
			
		}
	}
	
	/**
	 * Same logic as AddTodoOnGlobal, for the attachment container, using width3, heigh3 and
	 * re_width3.
	 */
	class AddTodoOnGlobal3 implements ViewTreeObserver.OnGlobalLayoutListener{

		private int wi=0,hei=0;
		private View button2 = null;
		private RelativeLayout re =null;
		
		public AddTodoOnGlobal3(View button){
			this.button2 = button;
		}
		
		public AddTodoOnGlobal3(RelativeLayout re){
			this.re = re;
		}
		
		@Override
		public void onGlobalLayout() {
			fujian_reLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			if(button2!=null){
				wi = button2.getMeasuredWidth();
				hei = button2.getMeasuredHeight();

				if(width3+wi>re_width3){
					heigh3 = heigh3+hei;
					width3 = 0;
				}
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wi,hei);
				param.setMargins(width3, heigh3, 0, 0);
				button2.setLayoutParams(param);
				width3 = width3 + wi;
			}
			
			if(re!=null){
				re_width3 = re.getMeasuredWidth();
			}
			
		}
	}
	/**
	 * Same logic as AddTodoOnGlobal, for the Bcc container, using width4, heigh4 and re_width4.
	 * Its width listener is registered only from the Cc title click in onClick.
	 */
	class AddTodoOnGlobal4 implements ViewTreeObserver.OnGlobalLayoutListener{

		private int wi=0,hei=0;
		private View button2 = null;
		private RelativeLayout re =null;
		
		public AddTodoOnGlobal4(View button){
			this.button2 = button;
		}
		
		public AddTodoOnGlobal4(RelativeLayout re){
			this.re = re;
		}
		
		@Override
		public void onGlobalLayout() {
			rl_misong_lianxiren.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			if(button2!=null){
				wi = button2.getMeasuredWidth();
				hei = button2.getMeasuredHeight();

				if(width4+wi>re_width4){
					heigh4 = heigh4+hei;
					width4 = 0;
				}
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wi,hei);
				param.setMargins(width4, heigh4, 0, 0);
				button2.setLayoutParams(param);
				width4 = width4 + wi;
			}
			
			if(re!=null){
				re_width4 = re.getMeasuredWidth();
			}
			
		}
	}
	
	/**
	 * ====================事件侦听器===========
	 */
	/**
	 * FujianImgClick，附件侦听器  
	 */
	class FujianImgClick implements View.OnClickListener{

		/**
		 * phonto opens the camera/gallery menu. fujian opens the managed file dialog that
		 * onCreateDialog builds for openfileDialogId.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.phonto://拍照
				showOutMenu();
				break;
			case R.id.fujian://本地附件
				showDialog(openfileDialogId);
				break;
			}
		}
		
	}
	/**
	 * AddLianxiren，添加联系人侦听器
	 */
	private class AddLianxiren implements View.OnClickListener{

		/**
		 * Sets infolisttype before showing the popup, so lianxiListViewItemClick adds the picked
		 * contact to To (1), Cc (2) or Bcc (4).
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_shoujianren://收件人
				infolisttype=1;
				showTreaty();
				break;
			case R.id.add_chaosong://抄送人
				infolisttype=2;
				showTreaty();
				break;
			case R.id.add_misong://密送人
				infolisttype=4;
				showTreaty();
			}
		}
		
	}
	/**
	 * MailCaozuo，邮件操作侦听器
	 */
	private class MailCaozuo implements View.OnClickListener{

		/**
		 * Send does not validate here, because threadHandler1 calls checkMailInput itself. Save
		 * validates first and stores a draft without contacting the server.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.new_send:
					String url="";

					proDialog.setMessage("发送中...");
					proDialog.show();
					new UiCommuniThread(new WriteMail.InterMaillThreadEl(1,url), getMainLooper(), "");
					break;
				case R.id.new_save:
					if(checkMailInput()){
						mailInsert("caogao");
					}
					break;
			}
		}
		
	}
	/**
	 * MailInfoClickListener，联系人列表显示切换侦听器
	 */
	class MailInfoClickListener implements View.OnClickListener{

		/**
		 * Toggles the inline contact layout. seninfoBo is a single flag shared by both buttons, so
		 * the visibility alternates across taps on either button. infolisttype is updated on every
		 * tap.
		 */
		@Override
		public void onClick(View v) {
			if(infolistdata.size()>0){
				switch (v.getId()) {
				case R.id.add_shoujianren://收件人
					if(seninfoBo){
						lianxiLayout.setVisibility(View.VISIBLE);
						seninfoBo=false;
					}else{
						lianxiLayout.setVisibility(View.GONE);
						seninfoBo=true;
					}
					infolisttype=1;
					break;
				case R.id.add_chaosong://抄送人
					if(infolistdata.size()>0){
						if(seninfoBo){
							lianxiLayout.setVisibility(View.VISIBLE);
							seninfoBo=false;
						}else{
							lianxiLayout.setVisibility(View.GONE);
							seninfoBo=true;
						}
					}
					infolisttype=2;
					break;
				}
			}else{
				Toast.makeText(WriteMail.this, "未添加联系人.发送邮件时系统会为您保存发送邮件地址至联系人！", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	/**
	 * RemoveValClick，Item删除Icon监听器
	 */
	class RemoveValClick implements View.OnClickListener{

		/**
		 * Holds the chip's value, view and group from the moment the chip is built. A click
		 * removes the first equal entry from that group's list, detaches the chip and reflows the
		 * container's remaining chips.
		 */
		private String value;
		private View mView;
		private int infotype;
		public RemoveValClick(String value,View mView,int infotype){
			this.value = value;
			this.mView = mView;
			this.infotype = infotype;
		}
		
		@Override
		public void onClick(View v) {
			switch (infotype) {
			case 1:
				frominfolist.remove(value);//去除list值
				relativeLayout1.removeView(mView);//去除View控件
				mView.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal(mView));
				resetViewRe(infolisttype, relativeLayout1);
				break;
			case 2:
				todoinfolist.remove(value);//去除list值
				relativeLayout2.removeView(mView);//去除View控件
				mView.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal2(mView));
				resetViewRe(infolisttype, relativeLayout2);
				break;
			case 3:
				fujianlist.remove(value);//去除list值
				fujian_reLayout.removeView(mView);//去除View控件
				mView.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal3(mView));
				resetViewRe(infolisttype, fujian_reLayout);
				break;
			case 4:
				misonginfolist.remove(value);//去除list值
				rl_misong_lianxiren.removeView(mView);//去除View控件
				mView.getViewTreeObserver().addOnGlobalLayoutListener(new AddTodoOnGlobal4(mView));
				resetViewRe(infolisttype, rl_misong_lianxiren);
				break;
			}
		}

	}
	/**
	 * 联系人单条项目点击
	 */
	private class lianxiListViewItemClick implements AdapterView.OnItemClickListener {
		
		public lianxiListViewItemClick(){}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The duplicate check is a substring test: an existing entry that contains the picked
			// address counts as a match. For example, with zhang.san already picked, picking zhang
			// is refused. A new address is stored in the group's list and shown as a chip whose
			// label comes from MailUtil.getSenderVar. infolisttype 3 matches no case, so the popup
			// just closes.
			switch (infolisttype) {
			case 1:
				
				for(int i=0;i<frominfolist.size();i++){
					if(frominfolist.get(i).indexOf(infolistdata.get(arg2).get("mailurl"))>=0){
						Toast.makeText(WriteMail.this, "您已选择该联系人", Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				frominfolist.add(infolistdata.get(arg2).get("mailurl"));
				relativeLayout1.addView(addItemTodo(MailUtil.getSenderVar(infolistdata.get(arg2).get("mailurl")), infolistdata.get(arg2).get("mailurl")));
				break;
			case 2:
				
				for(int i=0;i<todoinfolist.size();i++){
					if(todoinfolist.get(i).indexOf(infolistdata.get(arg2).get("mailurl"))>=0){
						Toast.makeText(WriteMail.this, "您已选择该联系人", Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				
				todoinfolist.add(infolistdata.get(arg2).get("mailurl"));
				relativeLayout2.addView(addItemTodo(MailUtil.getSenderVar(infolistdata.get(arg2).get("mailurl")), infolistdata.get(arg2).get("mailurl")));
				break;
			case 4:
				for(int i=0;i<misonginfolist.size();i++){
					if(misonginfolist.get(i).indexOf(infolistdata.get(arg2).get("mailurl"))>=0){
						Toast.makeText(WriteMail.this, "您已选择该联系人", Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				misonginfolist.add(infolistdata.get(arg2).get("mailurl"));
				rl_misong_lianxiren.addView(addItemTodo(MailUtil.getSenderVar(infolistdata.get(arg2).get("mailurl")), infolistdata.get(arg2).get("mailurl")));
				break;
			}
			// Reached only after an add or an unmatched type. The duplicate path returns earlier
			// and leaves the popup open.
			citywindow.dismiss();
			
		}
	}
	
	/**
	 * 线程Ui
	 *
	 */
	public class InterMaillThreadEl implements UiCommuniThreadElement{

		/**
		 * Type 1 sends. Any other value falls to the default branches of both handlers.
		 */
		int type;
		String  url;
		public InterMaillThreadEl(int type,String url){
			this.type=type;
			this.url = url;
		}

		@Override
		public Object threadHandler1() {
			
			// Locks on the interned literal "mail", one object shared by every instance, so two
			// sends never run this block at the same time.
			synchronized ("mail") {
				try {
					
					switch (this.type) {
					case 1://发送邮件
						// Invalid input skips to the final return null. uiHandler1 then skips
						// finish() and only cancels the dialog, so the form stays open for
						// editing.
						if(checkMailInput()){
							
							String [] seninfostr=senmailnameEditText.getText().toString().split(",");
							String [] frominfostr=fromailnameEditText.getText().toString().split(",");
							String [] misongfostr = et_misong.getText().toString().split(",");
	
							
							// Every non-empty typed address is offered to the contact table. When
							// insertInfo returns true, the address is also added to infolistdata
							// so the popup lists it. Empty tokens, such as those from a doubled
							// comma, are skipped.
							for (int j = 0; j < seninfostr.length; j++) {
								if(seninfostr[j].equals("")){
									
								}
								else if(lsHander.insertInfo(seninfostr[j], seninfostr[j])){
									HashMap<String, String> map = new HashMap<String, String >();
									map.put("mailurl", seninfostr[j]);
									infolistdata.add(map);
								}
							}
							
							for (int k = 0; k < frominfostr.length; k++) {
								if(frominfostr[k].equals("")){
									
								}
								else if(lsHander.insertInfo(frominfostr[k], frominfostr[k])){
									HashMap<String, String> map = new HashMap<String, String >();
									map.put("mailurl", frominfostr[k]);
									infolistdata.add(map);
								}
							}
							for (int k = 0; k < misongfostr.length; k++) {
								if(misongfostr[k].equals("")){
									
								}
								else if(lsHander.insertInfo(misongfostr[k], misongfostr[k])){
									HashMap<String, String> map = new HashMap<String, String >();
									map.put("mailurl", misongfostr[k]);
									infolistdata.add(map);
								}
							}
							String receivers="";//收件人联系人
							String copy_to="";//抄送联系人
							String misong_to = "";//密送联系人;
							// Server recipients use the same chip-then-typed order as mailInsert,
							// but each address gets the mailgeshi suffix. Example: To chip li and
							// typed wang give li plus suffix, then wang plus suffix, with the
							// final comma cut.
							for(int i=0;i<frominfolist.size();i++){
								receivers =receivers+frominfolist.get(i)
								+mailgeshi
								+",";
							}
							
							for(int i=0;i<todoinfolist.size();i++){
								copy_to =copy_to+todoinfolist.get(i)
								+mailgeshi
								+",";
							}
							for(int i=0;i<misonginfolist.size();i++){
								misong_to = misong_to+misonginfolist.get(i)
								+mailgeshi
								+",";
							}
							
							String []fromstr=senmailnameEditText.getText().toString().split(",");
							String []todostr=fromailnameEditText.getText().toString().split(",");
							String []misongstr = et_misong.getText().toString().split(",");
							if(!senmailnameEditText.getText().toString().equals("")){
								for(int m=0;m<fromstr.length;m++){
									receivers =receivers+fromstr[m]
									+mailgeshi
									+",";
								}
								if(fromstr.length>0){
									receivers = receivers.substring(0,receivers.length()-1);
								}
							}else if(frominfolist.size()>0){
								receivers = receivers.substring(0,receivers.length()-1);
							}
							
							if(!fromailnameEditText.getText().toString().equals("")){

								for(int n=0;n<todostr.length;n++){
									copy_to =copy_to+todostr[n]
									+mailgeshi
									+",";
								}
								if(todostr.length>0){
									copy_to = copy_to.substring(0,copy_to.length()-1);
								}
							}else if(todoinfolist.size()>0){
								copy_to = copy_to.substring(0,copy_to.length()-1);
							}
							
							if(!et_misong.getText().toString().equals("")){

								for(int n=0;n<misongstr.length;n++){
									misong_to =misong_to+misongstr[n]
									+mailgeshi
									+",";
								}
								if(misongstr.length>0){
									misong_to = misong_to.substring(0,misong_to.length()-1);
								}
							}else if(misonginfolist.size()>0){
								misong_to = misong_to.substring(0,misong_to.length()-1);
							}
							
							
							String body=mailconEditText.getText().toString();//邮件正文
							
							zhengwen=body;
							if((xuanzezhengwen_str!=null)&&(xuanzezhengwen_str.length()>1)){
								zhengwen=zhengwen+"<br>"+"--------------------------------------------"+"<br>"+xuanzezhengwen_str;
								
							}
							
							// Fields go as name/value pairs and each attachment path goes as a
							// file. The sender is the stored user name plus mailgeshi.
							String reqUrl="http://oaserver.example//servlet/OaService.servlet?Action=mailsent&sysid=";
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("from", bynameTextView.getText().toString()+mailgeshi));
							params.add(new BasicNameValuePair("to", receivers)); //收件人
							params.add(new BasicNameValuePair("cc", copy_to)); //抄送人
							params.add(new BasicNameValuePair("bcc", misong_to));
							params.add(new BasicNameValuePair("title", mailtitileEditText.getText().toString())); //邮件主题
							params.add(new BasicNameValuePair("body", zhengwen)); //邮件内容
							List<String> filePaths = new ArrayList<String>();
							//传送附件
							for(int i=0;i<fujianlist.size();i++){
								filePaths.add(fujianlist.get(i));
							}
							//在这里调用http上传文件的方法
							String jsonstr = solvimexHttp.httpUpload(mApplication, reqUrl, params, filePaths);
							DomParser domParser = new DomParser(WriteMail.this);
							// Takes the first NodeList of "succeed" elements inside "object" in
							// the reply. msg keeps " " unless a node whose name attribute is
							// "code" supplies a value, and uiHandler1 treats only "0" as success.
							List<NodeList> docNumLists =domParser.getNodeList(jsonstr, "object", "succeed");
							NodeList docNumList = null;
							if (docNumLists.isEmpty()== false) {
								docNumList= docNumLists.get(0);
							}
							String msg = " ";
							if (docNumList != null) {
								
								
								for (int i = 0; i < docNumList.getLength(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									Node node = docNumList.item(i);
									String nameValue = domParser.getAttrValue(node,"name");
									if ("code".equalsIgnoreCase(nameValue)) {
										msg = domParser.getNodeValue(node);

									}else if("describe".equalsIgnoreCase(nameValue)){
										domParser.getNodeValue(node);
										
									}
									
								}

							}
							return msg;
						}
						
						break;
					default:
						break;
					}
					
				} catch (Exception e) {
					// Any failure in validation, upload or parsing ends here, and the method
					// returns null.
					e.printStackTrace();
					Toast.makeText(WriteMail.this, "发送失败. 错误信息："+e.toString(), Toast.LENGTH_LONG).show();
				}

			}
			
			return null;
		}

		@Override
		public void uiHandler1(Message msg) {
			// msg.obj is read as the result string. A non-null result always closes the screen
			// after its toast, and only "0" also records the mail as sent. A null result leaves
			// the screen open. The progress dialog is cancelled in every case.
			switch (this.type) {
			case 1:
				
				String result_str  = (String)msg.obj;
				if(result_str!=null){
					if(result_str.equals("0")){
						Toast.makeText(WriteMail.this, "发送成功!", Toast.LENGTH_LONG).show();
						// The mail is saved with status "fajian" only after the server reports
						// success.
						mailInsert("fajian");
					}
					else {
						Toast.makeText(WriteMail.this, "发送失败!", Toast.LENGTH_LONG).show();
					}
					WriteMail.this.finish();
				}
				break;

			default:
				break;
			}
			proDialog.cancel();
		}

	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == openfileDialogId) {
			Map<String, Integer> images = new HashMap<String, Integer>();
			// 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
			images.put("/", R.drawable.filelogo);// 根目录图标
			images.put("..", R.drawable.back);// 返回上一层的图标
			images.put(".", R.drawable.filelogo);// 文件夹的图标2
			images.put("wav", R.drawable.emai_06);
			images.put("wma", R.drawable.ic_audio);
			images.put("mp3", R.drawable.ic_audio);
			images.put("apk", R.drawable.ic_apk);
			images.put("mp4", R.drawable.ic_audio);
			images.put("wma", R.drawable.ic_audio);
			images.put("doc", R.drawable.ic_doc);
			images.put("xls", R.drawable.ic_doc);
			images.put("html", R.drawable.ic_html);
			images.put("txt", R.drawable.ic_txt);
			images.put("pdf", R.drawable.ic_pdf);
			images.put("ppt", R.drawable.ic_ppt);
			images.put("png", R.drawable.ic_image);
			images.put("jpg", R.drawable.ic_image);
			images.put("jar", R.drawable.ic_rar);
			images.put("rar", R.drawable.ic_rar);

			images.put("", R.drawable.ic_doc);// 默认图标
			// The callback receives the chosen path. Files over 5 MiB are refused with a toast
			// showing their size. Others are added to fujianlist and shown as a chip named after
			// the text following the last slash, so dir/a.pdf gives a.pdf. A failed size lookup is
			// printed, and the file is not added.
			dialog = OpenFileDialog.createDialog(id, this, "打开文件",
					new CallbackBundle() {
						@Override
						public void callback(Bundle bundle) {
							String filepath = bundle.getString("path");
							File file = new File(filepath);
							try {
								long filesize = UlitHelp.getFileSizes(file);
								//验证文件大小上传大小.附件不能大于5M
								if(filesize/(1024.0*1024)>5){
									Toast.makeText(WriteMail.this, "请上传5MB以下的附件,该文件的大小为 "+UlitHelp.FormetFileSize(filesize), Toast.LENGTH_LONG).show();
								}else{
									fujianlist.add(filepath);//附件路径
									// Set before addItemTodo so the chip joins the attachment row
									// and its remove handler clears fujianlist.
									infolisttype=3;
									fujian_reLayout.addView(addItemTodo(filepath.substring(filepath.lastIndexOf("/")+1,filepath.length()),filepath));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, filestype, images);
		}
		return dialog;
	}
	
	
	

}
