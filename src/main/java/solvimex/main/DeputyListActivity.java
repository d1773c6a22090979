/*
 * Shows the deputies returned by OaService for the saved user name and the current
 * MoaApplication.ORG_ID. onCreate binds the views, reads connection settings from the "UserInfo"
 * preferences, and then starts run() on a worker thread. run posts SETDIALOG to show a waiting
 * dialog, fetches the XML, and posts SETINFO with the reply. The handler parses the reply on the
 * main thread into one map per row, sets the adapter and dismisses the dialog. Tapping a row of
 * type "1" opens another instance of this screen for that row's id; any other row copies its name
 * into AuthorizeAction's deputy field.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import solvimex.Ulit.DomParser;
import solvimex.Ulit.EcExceptionManager;
import solvimex.adapter.DeputyNewAdapter;
import solvimex.emoa.main.R;
import solvimex.http.OaService;
import solvimex.view.EcDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeputyListActivity extends Activity implements Runnable,View.OnClickListener,AdapterView.OnItemClickListener{

	
	ListView deputyListview;
	private OaService service;
	private String xmlDeputyStr;
	private String fullName;
	ImageView returnImg;
	private MoaApplication mApplication;
	Context context;
	DeputyListActivity self;
	AuthorizeAction fromBack;
	private EcActivityManager activityManager;
	private EcDialog dialog;
	private OaMainActivity oamainActivity;
	
	private static final int SETINFO = 0;
	protected static final int SETDIALOG = 1;
	
	/**
	 * Created during field initialisation on the main thread, so both cases run on the UI thread
	 * even though run() sends from the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SETINFO:
				// Null when the request threw on the first run; then no parsing happens and only
				// the dialog is dismissed.
				String xmlDeputyStr = msg.getData().getString("xmlDeputyStr");
				DomParser domParser = new DomParser(context);
				if(xmlDeputyStr!=null){
					// The raw reply goes to both exception managers before any parsing.
					EcExceptionManager.oaException(context, xmlDeputyStr);
					EcExceptionManager.zjExcption(context, xmlDeputyStr);
					List<NodeList> deputyLists = domParser.getNodeList(xmlDeputyStr, "property","childDoc");
					/**
					 * 取得返回信息中的所有委派人
					 */
					if(deputyLists!=null&&deputyLists.size()>0){
						// Only the first node of the first returned NodeList is used, and its
						// children are the deputy entries.
						Node deputys =(Node)deputyLists.get(0).item(0);
						NodeList objNodelist= deputys.getChildNodes();
						for(int i=0;i<objNodelist.getLength();i++){
							Map<String,Object> dataMap = new HashMap<String, Object>();
							Node objNode=objNodelist.item(i);
							// Only element children (DOM node type 1) become rows, so whitespace
							// text nodes between entries are skipped.
							if(objNode.getNodeType()==1){
								NodeList objChildNodes=objNode.getChildNodes();
								if(objChildNodes!=null&&objChildNodes.getLength()>0){
									Map<String,Object> map = new HashMap<String,Object>();
									for(int j=0;j<objChildNodes.getLength();j++){
										String value = null;
										// Properties without attributes share the key "defaulti",
										// so a later one overwrites an earlier one. For example,
										// <p name="id">7</p><p name="type">1</p> gives {id=7,
										// type=1}.
										String attrValue = "defaulti";
										Node propertyNode = objChildNodes.item(j);
										if(propertyNode.hasAttributes()){
											NamedNodeMap attrNodes = propertyNode.getAttributes();
											Node attrNode = attrNodes.getNamedItem("name");
											attrValue = attrNode.getNodeValue();
										}
										// The value is the first child's node value; an element
										// with no children is stored with a null value.
										if(propertyNode.getFirstChild()!=null){
											value= propertyNode.getFirstChild().getNodeValue();
										}
										map.put(attrValue, value);
									}
									// Rows are appended to the list field, so rows from an earlier
									// SETINFO stay in it.
									list.add(map);
								}
							}
						}
					}
					// Also runs when no NodeList came back, which shows whatever the list holds,
					// possibly nothing.
					setdatas(list);
				}
				disEcDialog();
				break;
			case SETDIALOG:
				mApplication.clearEcDialog();
				mApplication.showDialog(self, self);
				Log.v("context", context.toString());
				break;
			}
		}
	};

	public void setdatas(List<Map<String,Object>> list){
		
		
		// A new adapter is built on every call rather than refreshing the existing one.
		DeputyNewAdapter dna = new DeputyNewAdapter(context, list);
		deputyListview.setAdapter(dna);

	}
	/**
	 * The dialog is read from the application, and after dismissing it the application's reference
	 * is set to null.
	 */
	public void disEcDialog(){
		dialog = mApplication.getEcDlg();
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			mApplication.setEcDlg(null);
		}
	}
	private List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deputy_listview);
		// Views are bound and the service and fullName are set before the thread starts, because
		// run() reads them.
		getAllViews();
		initial();
		new Thread(this).start();
	}	
	
	public void initial(){
		returnImg=(ImageView)findViewById(R.id.top_left_img);
		returnImg.setOnClickListener(this);
		mApplication = (MoaApplication)getApplication();
		activityManager =  EcActivityManager.getEcActivityManager();
		oamainActivity=mApplication.getOaMainActivity();
		oamainActivity.setFocus("authorize");
		context = this;
		this.self = this;
		activityManager.pushActivity(this);
		fromBack=mApplication.getAuthorizeAction();
		SharedPreferences preference =getSharedPreferences("UserInfo", MODE_PRIVATE);
		String host = preference.getString("host", "");
		String appPath = preference.getString("appPath", "");
		// A default login path is used when none has been saved.
		String loginUrl = preference.getString("loginUrl", "domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		service = new OaService(mApplication, host, loginUrl, appPath);
		fullName = preference.getString("fullname", "");
	}
	public void getAllViews(){
		deputyListview = (ListView)findViewById(R.id.deputy_listview);
		deputyListview.setOnItemClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Keeps the first occurrence of each string in its original order; for example, [a, b, a, c]
	 * becomes [a, b, c].
	 */
	public List<String> removeSameItem(List<String> strList){
		HashSet<String> hashset = new HashSet<String>();
		List<String> newlist = new ArrayList<String>();  
		Iterator<String> it = strList.iterator();
		while(it.hasNext()){
			String element = it.next();
			if(hashset.add(element)){
				newlist.add(element);
			}			
		}
		return newlist;
	}
	@Override
	public void run() {
		// SETDIALOG is queued before the blocking request so the dialog shows while waiting; the
		// handler processes it before SETINFO.
		Message msgd = new Message();
		msgd.what = SETDIALOG;
		handler.sendMessage(msgd);
		// ORG_ID is read when the thread runs, so a value set by a tap in the parent screen
		// decides which level this instance lists.
		String orgid =MoaApplication.ORG_ID;;
		try {
			// If the request throws, the field keeps its earlier value, which is null on the first
			// run.
			xmlDeputyStr=service.getDeputyUser(fullName,orgid);
			Log.v("dd", ""+xmlDeputyStr);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Message msg = new Message();
		msg.what = SETINFO;
		Bundle data = new Bundle();
		data.putString("xmlDeputyStr", xmlDeputyStr);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		if(v==returnImg){
			// The activity is removed from the manager's stack before it finishes.
			activityManager.popActivity(self);
			finish();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Map<String,Object> map = (Map<String, Object>) arg0.getItemAtPosition(position);
		
		String type = null;
		String value = null;
		
		if(map.get("id")!=null){
			// ORG_ID is set before the type is checked, so a type "1" row starts the child screen
			// with that id.
			MoaApplication.ORG_ID=map.get("id").toString();
		}
		if(map.get("type")!=null){
			type=map.get("type").toString();
		}
		if(map.get("name")!=null){
			value=map.get("name").toString();
		}
		if(type.equalsIgnoreCase("1")){
			Intent intent = new Intent();
			intent.setClass(context, DeputyListActivity.class);
			startActivity(intent);
		}else{
			// For a final choice, ORG_ID is restored from TEMP_ORG_ID, the name is written into
			// AuthorizeAction's deputy field, and AuthorizeAction.class is passed to clearsome.
			MoaApplication.ORG_ID=MoaApplication.TEMP_ORG_ID;
			fromBack.getEtDeputyUser().setText(value.toString());
			activityManager.clearsome(AuthorizeAction.class);
		}
	}
}
