/*
 * Shows a list of bulletin items fetched from a server whose host, app path and login URL come
 * from the "UserInfo" preferences. onCreate builds an OaService from those values and starts a
 * background thread that runs run(). run() fetches XML through GetDzggList and sends it in a
 * SETLIST message under the key "xmlstr". The handler parses that XML on the UI thread, passes it
 * to the two exception checks and binds the parsed rows to the list view. The refresh button runs
 * the same fetch again, and the back button returns to the main activity that the application
 * holds.
 */
package solvimex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.Ulit.EcExceptionManager;
import solvimex.Ulit.ParseXml;
import solvimex.adapter.ListAdapter;
import solvimex.emoa.main.R;
import solvimex.http.OaService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class BulletinActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener,Runnable {
	private Handler handler;
	private ListView dbListview;
	private List<Map<String, Object>> dblist;
	private String xmlStr;
	private ParseXml parser;
	private EcActivityManager activityManager;
	private MoaApplication mApplication;
	private OaMainActivity oamainActivity;
	private ImageView returnImg;
	private ImageView btnSearch;
	private ImageView refreshImg;
	private EditText etSearch;
	private OaService service;
	private Context context;
	private MoaApplication application;
	/**
	 * The only message code the handler acts on; run() sets it on every message it sends.
	 */
	protected static final int SETLIST = 0;
	private SharedPreferences preference;
	private String fullName;
	private String n;
	private BulletinActivity self;
	@Override
	@SuppressLint("WrongViewCast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oalist);
		self = this;
		mApplication = (MoaApplication) getApplication();
		activityManager = mApplication.getActivityManager();
		context = this;
		TextView tvTopCenter = (TextView) findViewById(R.id.tv_top_center);
		dbListview = (ListView) findViewById(R.id.xListView);
		tvTopCenter.setText("公告通知");
		application = (MoaApplication) this.getApplication();
		try {
			preference = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
			String host = preference.getString("host", "http://203.0.113.10:8008/");
			String appPath = preference.getString("appPath", "swjxoa");
			String loginUrl = preference.getString("loginUrl", "domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
			service = new OaService(application, host, loginUrl, appPath);
			fullName = preference.getString("fullname", "张三/demo/example");
			// Passed with "1" as the last two query values of every fetch, and set only here.
			n="20";
			// the bulletin list is fetched in run() on a background thread
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					new Thread(BulletinActivity.this)
						.start();
				}
			});
		} catch (Exception e) {

		}
		returnImg = (ImageView) findViewById(R.id.top_left_img);
		returnImg.setOnClickListener(this);
		
		refreshImg = (ImageView) findViewById(R.id.top_right_img);
		refreshImg.setOnClickListener(this);
		
		activityManager.pushActivity(this);
		
		oamainActivity = mApplication.getOaMainActivity();
		
		RelativeLayout searchBar = (RelativeLayout) findViewById(R.id.rl_search_bar);
		btnSearch = (ImageView) findViewById(R.id.btn_search);
		etSearch = (EditText) findViewById(R.id.et_search);
		searchBar.setVisibility(View.VISIBLE);
		etSearch.setOnFocusChangeListener(this);
		// fills the list on the UI thread once run() has delivered the XML
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SETLIST:
					parser = new ParseXml(context);
					Bundle bundle = msg.getData();
					xmlStr = bundle.getString("xmlstr");
					// A null body skips parsing and both exception checks, so the adapter gets
					// whatever list a freshly built parser holds.
					if(xmlStr!=null){
						parser.readXML(xmlStr);
						EcExceptionManager.oaException(context, xmlStr);
						EcExceptionManager.zjExcption(context, xmlStr);
					}
					dblist = parser.getList();
					// Keys and view ids pair by position: "leftimg" goes to the left image,
					// "title" to the top text, "ownername" to the bottom text and "sendtime" to
					// the date field.
					ListAdapter dbAdapter = new ListAdapter(context, dblist, R.layout.listitem, 
							new String[] {"leftimg","title", "ownername","sendtime" }, 
							new int[] { R.id.iv_listitem_left,R.id.tv_listitem_top, R.id.tv_listitem_bottom, R.id.tv_listitem_datetime },
							"bulletin","",self);
					dbListview.setAdapter(dbAdapter);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == returnImg) {
			oamainActivity.returnToMain();
		} else if (v == refreshImg) {
			// Each tap starts a separate fetch thread; several taps give several SETLIST messages,
			// and the last one handled sets the list.
			new Thread(this).start();
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The search button is visible only while the search field has focus.
		if (hasFocus) {
			btnSearch.setVisibility(View.VISIBLE);	
		} else {
			btnSearch.setVisibility(View.GONE);	
		}
	}
	
	@Override
	public void run() {
		try {
			xmlStr=service.GetDzggList(fullName, "1", n, context);
			Message msg = new Message();
			msg.what = SETLIST;
			Bundle data = new Bundle();
			data.putString("xmlstr", xmlStr);
			msg.setData(data);
			// Runs only if the fetch returned without an exception; on ClientProtocolException or
			// IOException nothing is sent and the list keeps its current rows.
			handler.sendMessage(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
