/*
 * Shows the details of a sent mail passed in through the launching Intent, and lets the user start
 * a reply, reply-all or forward in WriteMail, or go back. onCreate binds the views in initKongjian
 * before initBianliang fills them. initBianliang writes into those views and caches the recipient,
 * copy, subject and body strings that onClick reads later. The sender shown is the logged-in user
 * name from the UserInfo preferences, not an Intent extra.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import solvimex.Ulit.DomParser;
import solvimex.adapter.AttachAdapter;
import solvimex.emoa.main.R;
import solvimex.http.OaService;
import solvimex.sql.LSHander;
import solvimex.sql.LocalDBManager;

import java.util.List;
import java.util.Map;

/**
 * 已发邮件详情页面
 * 
 *
 */
public class FajianMailInfoActivity extends Activity implements View.OnClickListener{
	private ImageView back,refresh,upPage,downPage;
	private TextView topTitle,tv_sendUser,tv_mailTitle,tv_mailDate;
	private WebView webView;
	private Button reapaly,reaplayAll,repeat,delete;
	private MoaApplication mApplication;
	private LSHander lsHander;
	private String attachId;
	private DomParser domParser;
	private List<Map<String,Object>>list;
	private OaService service;
	private MailInfoActivity self;
	private ListView fujianList;
	private List<Map<String , Object>> attachList;
	private AttachAdapter attachAdapter;
	private String mailId;
	private SharedPreferences preference;
	private Intent intent;
	private String zhengwen_str;
	private String shoujianren_str;
	private String chaosong_str;
	private TextView tv_shoujianren,tv_chaosong;
	private String webviewData;
	private String biaoti_str;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailinfo);
		
		initKongjian();
		initBianliang();
	}
	/**
	 * The quoted text is built on every click, before the branch for the tapped view is chosen.
	 * Example: subject S, user U, recipients R and no copy list give "题目: S<br>发件人: U<br>收件人:
	 * R<br>" followed by the body HTML.
	 */
	public void onClick(View v){
		String linzhengwen = zhengwen_str;
		String strzheng="题目: "+biaoti_str+"<br>"+"发件人: "+tv_sendUser.getText().toString()+"<br>" +
				"收件人: "+shoujianren_str+"<br>";
		// A copy line is added only when the copy list is non-null and non-empty, so a missing
		// extra adds nothing here.
		if(chaosong_str!=null && !chaosong_str.equals("")){
			strzheng+="抄送: "+chaosong_str+"<br>";
		}
		strzheng +=linzhengwen;
		// Reply makes the original recipients the new recipients, prefixes the subject with "回复: "
		// and passes the quoted text under xuanzezhengwen.
		if(v==reapaly){
    		Intent intent = new Intent(FajianMailInfoActivity.this,WriteMail.class);
    		intent.putExtra("shoujianren",shoujianren_str);
    		intent.putExtra("zhuti","回复: "+biaoti_str);
    		intent.putExtra("xuanzezhengwen",strzheng);
    		startActivity(intent);
		}
		
		
		
		else if(v==reaplayAll){
			//回复所有
			Intent intent = new Intent(FajianMailInfoActivity.this,WriteMail.class);
			// Reply-all is the same as reply but also passes the copy list under chaosong.
			intent.putExtra("shoujianren",shoujianren_str);
			intent.putExtra("chaosong",chaosong_str);
    		intent.putExtra("zhuti","回复: "+biaoti_str);
    		intent.putExtra("xuanzezhengwen",strzheng);
    		startActivity(intent);
		}
		else if(v==repeat){
			//转发
			Intent intent = new Intent(FajianMailInfoActivity.this,WriteMail.class);
    		// Forward passes no recipients, only the "转发: " subject and the quoted text.
    		intent.putExtra("zhuti","转发: "+biaoti_str);
    		intent.putExtra("xuanzezhengwen",strzheng);
    		startActivity(intent);
		}
		else if(v==delete){
			// Removes local mail-table rows whose sender is the stored user name and whose subject
			// and status match the Intent's zhuti and zhuangtai extras, then closes the screen.
			lsHander.deleteSql(LocalDBManager.MailTableUri, " fasongren=? and zhuti=? and zhuangtai=?",
					new String[]{preference.getString("userName", ""),intent.getStringExtra("zhuti"),intent.getStringExtra("zhuangtai")});
			finish();
		}
		else if(v==back){
			finish();
		}
	}
	/**
	 * Must run before initBianliang and before any click, because both of them use these view
	 * fields.
	 */
	public void initKongjian(){
		tv_sendUser = (TextView)findViewById(R.id.tv_fajianren);
		tv_mailTitle = (TextView)findViewById(R.id.tv_titile);
		tv_mailDate = (TextView)findViewById(R.id.tv_date);
		webView = (WebView)findViewById(R.id.tv_content);
		back = (ImageView)findViewById(R.id.top_left_img);
		topTitle = (TextView)findViewById(R.id.tv_top_center);
		refresh = (ImageView)findViewById(R.id.top_right_img);
		upPage = (ImageView)findViewById(R.id.up);
		downPage = (ImageView)findViewById(R.id.down);
		reapaly = (Button)findViewById(R.id.info_reaplay);                //回复
		reaplayAll = (Button)findViewById(R.id.info_reaplayall);          //回复全部
		repeat = (Button)findViewById(R.id.info_repeat);                  //转发
		delete = (Button)findViewById(R.id.info_delete);                  //删除
		fujianList =(ListView)findViewById(R.id.fujian_list);    
		tv_shoujianren=(TextView)findViewById(R.id.tv_shoujianren);
		tv_chaosong=(TextView)findViewById(R.id.tv_chaosong);
		upPage.setOnClickListener(this);
		downPage.setOnClickListener(this);
		back.setOnClickListener(this);
		reapaly.setOnClickListener(this);
		reaplayAll.setOnClickListener(this);
		repeat.setOnClickListener(this);
		delete.setOnClickListener(this);
		// This screen hides the delete and refresh controls, so only back and the fixed title
		// remain in the top bar.
		delete.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		topTitle.setText("邮件详情");
	}
	/**
	 * 初始化数据变量
	 */
	public void initBianliang(){
		preference = getSharedPreferences("UserInfo", MODE_PRIVATE);
		intent =this.getIntent();

		tv_sendUser.setText(preference.getString("userName", ""));//发件人
		tv_mailTitle.setText(intent.getStringExtra("zhuti"));     //邮件主题
		tv_mailDate.setText(intent.getStringExtra("chuangjianshijian"));//创建时间
		
		String mimeType="text/html";//webview.loadDataWithBaseURL
		String encoding="UTF-8";//加载网页的字符编码
		webView.loadDataWithBaseURL("",intent.getStringExtra("zhengwen"),mimeType,encoding, "");   //邮件内容
		
		lsHander = new LSHander(FajianMailInfoActivity.this);
		// A missing extra leaves these fields null, and onClick concatenates them as they are.
		shoujianren_str = intent.getStringExtra("shoujianren");//收件人
		chaosong_str = intent.getStringExtra("chaosong");      //抄送
		zhengwen_str = intent.getStringExtra("zhengwen");
		biaoti_str = intent.getStringExtra("zhuti");
		
		tv_shoujianren.setText(shoujianren_str);               //显示收件人
		tv_chaosong.setText(chaosong_str);                     //显示抄送
	}
}
