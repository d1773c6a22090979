/*
 * Runs an Android screen for creating, editing and submitting an out-of-office authorization: an
 * outgoing user, a deputy, a start and end time, a reason and a set of file types. onCreate starts
 * two worker threads. run() fetches the existing authorization XML and posts SETINFO, and a second
 * thread fetches the deputy list and posts AGENT. On the main thread, the handler parses each
 * reply into wfList, basicList, outUsersList and egentList, then binds them to the file-type grid
 * and the spinners. Save buttons validate with isNull, post SETDIALOG to show the loading dialog,
 * and run save or save1 on a new thread; results come back as SAVAINFO, IS_SUBMIT or Error.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DomParser;
import solvimex.Ulit.SolvimexDatetimePickerDialog;
import solvimex.Ulit.SolvimexDatetimePickerDialog.OnDateTimeSetListener;
import solvimex.adapter.AuthorizeFTAdapter;
import solvimex.adapter.DeputyAdapter;
import solvimex.emoa.main.R;
import solvimex.http.OaService;
import solvimex.view.EcDialog;
import solvimex.view.EcGridView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 授权申请模块
 * 
 */
public class AuthorizeAction extends Activity implements OnClickListener,OnCheckedChangeListener,Runnable {
	/**
	 * The two type rows and the two button bars are switched between the read-only summary and
	 * edit mode by onCreate, init and the buttonLeft click.
	 */
	private RelativeLayout waichu,daili,buttonLayout,buttonLayout1;
	private MoaApplication mApplication;
	private OaMainActivity oamainActivity;
	private AuthorizeAction self;
	private ImageView returnImg,ivReturn, ivRefresh, newAuthorize,fengexian;
	private PopupWindow popWindow;
	private Button buttonLeft,buttonRight,buttonCanel,topSave;
	/**
	 * Set by isNull to whether the start time is strictly before the end time; a parse failure
	 * leaves the previous value in place.
	 */
	private boolean flag;
	private CheckBox chooseAll;

	/**
	 * Outing reason read from the server reply in SETINFO; the refresh button writes it back into
	 * the read-only reason view.
	 */
	private String memo;
	

	/**
	 * Both come unchanged from the StartDate and EndDate intent extras and are shown as-is in the
	 * read-only time views by init and by the refresh button.
	 */
	private String startDateTime;// 显示在授权模块
	private String endDateTime;
	private String Memo;
	/**
	 * Starts as the Deputy intent extra and is replaced whenever the deputy spinner selection
	 * changes; while it is null, the AGENT case fills the deputy field with the first deputy.
	 */
	private String deputyname;
	private LinearLayout contain, tv_dailiLayout,tvlayout;
	private EcGridView gridview;
	private AuthorizeFTAdapter ftAdapter;
	private DeputyAdapter sp;

	private Button mBtnSelectDeputy,tvSave;
	/**
	 * Each entry holds ftName, isSelected ("true" or other text) and position keys; it is filled
	 * in SETINFO and passed to the file-type grid adapter.
	 */
	private List<Map<String, String>> wfList;// 授权类型
	/**
	 * Each map holds exactly one key (Memo, startdate, starttime, enddate, endtime, djr or
	 * sqwjlx), one map per recognized form field of the reply.
	 */
	private List<Map<String, String>> basicList;// 基本信息
	private List<String> outUsersList;// 外出人
	private List<String> deptClassList;// 部门分类
	private EditText et,etDeputyUser;
	private String ensrollName;
	private EditText mEtMemo;
	private Spinner spinnerAuthorize,spinnerDlr;
	private TextView tvEnscroll,tvTopCenter,wcPersoon,dlPerson,sTime,eTime,
	fType,wcCause;
	/**
	 * Built in onCreate from the stored host, login path and app path; every server call on this
	 * screen goes through it from a worker thread.
	 */
	private OaService service;
	private String dbName;
	/**
	 * Taken from the intent, read again in run(), and replaced by a DocUNID value from the server
	 * reply; it is sent with each submission.
	 */
	private String docId;
	private String deputyUser = null;
	private String user;
    public SolvimexDatetimePickerDialog datatimeDialog ;
	/**
	 * 构造函数
	 */
	public AuthorizeAction() {
		super();
	}
	public EditText getEtDeputyUser() {
		return etDeputyUser;
	}

	public void setEtDeputyUser(EditText etDeputyUser) {
		this.etDeputyUser = etDeputyUser;
	}

	private List<String> deputyList;// 代理人
	private String fullName;
	private String egentStr;
	private String xmlDeputyStr,xmlAthorStr;

	private EditText etStartTime, etEndTime;
	private RelativeLayout rlSave, rlPublish;// 保存，发布
	private boolean isSelect;// 是否所有选择框选择状态
	/**
	 * Filled only by getRealList with the prefix cut from each given entry.
	 */
	private List<String> str1List = new ArrayList<String>();
	private CustomedMenu mCustomMenu;// 自定义菜单
	private List<String> agent;
	/**
	 * Static, so it is shared by all instances of this screen; onCreate resets it, and SETINFO
	 * adds one filetype map per file type marked selected.
	 */
	public static List<Map<String, String>> filelist;
	/**
	 * Static copy of the isShow intent extra, which defaults to 1; the value 1 opens directly in
	 * edit mode and also stops SETINFO from filling the read-only type summary.
	 */
	public static int result;
	/**
	 * Message what codes for the handler; each value is distinct, so every posted message reaches
	 * exactly one case of the switch.
	 */
	private static final int SETINFO = 0;
	private static final int IS_SUBMIT = 2;
	private static final int AGENT = 3;
	protected static final int SETDIALOG = 0x01;
	protected static final int Error = 0x05;
	protected static final int SAVAINFO = 0x06;
	private EcDialog dialog;
	private Context context;
	private List<String> egentList;
	private AlertDialog selectAdialog;
	/**
	 * Deputy names for the single-choice dialog; holds one no-data entry when the deputy list is
	 * empty, and stays null until AGENT arrives, so the dialog button does nothing before then.
	 */
	private String [] choose;
	/**
	 * Starts at index 1, so the first deputy dialog opens with the second row checked.
	 */
	private RadioOnClick2 radioOnClick2 = new RadioOnClick2(1);
	private ListView areaRadioListView2;
	private String outuser;
	Map<String, String> OrginalMap;
	private int checkNum;
	private EcActivityManager activityManager;
	/**
	 * Comma-joined sqwjlx values built in SETINFO for the read-only type view; it starts empty and
	 * is appended to on each SETINFO.
	 */
	private String typeContent = "";
	private String tmpDate = null;
	private TimePickerDialog timeDialog = null;
	private DatePickerDialog dateDialog = null;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int spinnerPostion;
	/**
	 * Becomes Y only after a successful save has dismissed the loading dialog; SETDIALOG shows the
	 * dialog only while the value is not Y.
	 */
	private String savaStatus = "N";
	/**
	 * Written by save or save1 on a worker thread and read by the IS_SUBMIT case on the main
	 * thread; volatile makes the worker's latest write visible to the handler.
	 */
	private volatile boolean submitFailed;
	/**
	 * Created with the activity on the main thread, so messages posted from worker threads are
	 * processed on the UI thread, where the views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SETINFO:
				//获取返回来的XML字符串，并解析
				String xmlStr = msg.getData().getString("xmlauthorstr");
				DomParser domParser = new DomParser(context);
				if (xmlStr != null) {
					 // The first matching property node's first child holds one child per file
					 // type.
					 List<NodeList> wflists = domParser.getNodeList(xmlStr, "property", "WFList");
						NodeList objNodelist;
						int i;
					 if(wflists!=null && wflists.size()>0){
					
						 objNodelist = wflists.get(0).item(0).getChildNodes();
							for (i = 0; i < objNodelist.getLength(); i++) {
							// 实例化map
							Map<String, String> map1 = new HashMap<String, String>();
							Node objNode = objNodelist.item(i);
							// Every file-type node must carry a selected attribute; its text
							// becomes isSelected, and the loop index becomes position so a grid
							// row can be tied back to its entry.
							String isSelected = objNode.getAttributes().getNamedItem("selected").getNodeValue();
							NodeList objChildNode = objNode.getChildNodes();
							Node proNode = objChildNode.item(0);
							String fileTypeName= domParser.getNodeValue(proNode);
							map1.put("ftName", fileTypeName);
							map1.put("isSelected", isSelected);
							map1.put("position", i+"");
							// 添加到list返回
							wfList.add(map1);
						}
					}
					 //获得授权信息
					 List<NodeList> basiclists = domParser.getNodeList(xmlStr, "property", "授权文件类型");
					 // formFields children are matched on the value of their first attribute. Only
					 // seven labels are kept: reason, start date, start time, end time, end date,
					 // registrant and file type. Each is stored as a one-key map, and null values
					 // are dropped.
					 List<NodeList> basiclists2 = domParser.getNodeList(xmlStr, "property", "formFields");
					 if(basiclists2!=null && basiclists2.size()>0){
						
						 objNodelist = basiclists2.get(0).item(0).getChildNodes();
							for (i = 0; i < objNodelist.getLength(); i++) {
							// 实例化map
							Map<String, String> map1 = new HashMap<String, String>();
							NodeList objChildNode1 = objNodelist.item(i).getChildNodes();
							for(int j=0;j<objChildNode1.getLength();j++){
								Map<String, String> map2 = new HashMap<String, String>();
								Node proNode1 = objChildNode1.item(j);
								// Every field node must have at least one attribute, because
								// item(0) is read without a check.
								String firstAttrValue = proNode1.getAttributes().item(0).getNodeValue();
								if(firstAttrValue!=null && firstAttrValue.compareTo("外出事由")==0){
									String memo = domParser.getNodeValue(proNode1);
									if(memo!=null){
										map2.put("Memo", memo);
										basicList.add(map2);
									}
								}
								else if(firstAttrValue!=null && firstAttrValue.compareTo("授权开始日期")==0){
									String startdate = domParser.getNodeValue(proNode1);
									if(startdate!=null){
										map2.put("startdate", startdate);
										basicList.add(map2);
									}
								}
								else if(firstAttrValue!=null && firstAttrValue.compareTo("授权开始时间")==0){
									String starttime = domParser.getNodeValue(proNode1);
									if(starttime!=null){
										map2.put("starttime", starttime);
										basicList.add(map2);
									}
								}
								else if(firstAttrValue!=null && firstAttrValue.compareTo("授权结束时间")==0){
									String endtime = domParser.getNodeValue(proNode1);
									if(endtime!=null){
										map2.put("endtime", endtime);
										basicList.add(map2);
									}
								}
								else if(firstAttrValue!=null && firstAttrValue.compareTo("授权结束日期")==0){
									String enddate = domParser.getNodeValue(proNode1);
									if(enddate!=null){
										map2.put("enddate", enddate);
										basicList.add(map2);
									}
								}
								else if(firstAttrValue!=null && firstAttrValue.compareTo("登记人")==0){
									String djr = domParser.getNodeValue(proNode1);
									if(djr!=null){
										map2.put("djr", djr);
										basicList.add(map2);
									}
								}
								else if(firstAttrValue!=null&&firstAttrValue.compareTo("授权文件类型")==0){
										String sqwjlx = domParser.getNodeValue(proNode1);
										if(sqwjlx!=null){
											map2.put("sqwjlx", sqwjlx);
											basicList.add(map2);
										}
								}
							}	
						}
					}
					 // Second pass turns the one-key maps into view text. A date part and a time
					 // part such as 09:30 are joined with a single space into "date 09:30", the
					 // shape that isNull parses and save splits again. If either part is missing,
					 // the field is cleared.
					 if(basicList!=null && basicList.size()>0){
						 String startdate=null,starttime=null,endtime=null,enddate=null,djr=null;
						 for(Map<String, String> baMap:basicList){
							if(baMap.get("Memo")!=null){
								// The reason goes both into the editable memo field and into the
								// read-only reason view.
								memo = baMap.get("Memo").toString();
								mEtMemo.setText(memo);
								wcCause.setText(memo); 
							}else if(baMap.get("enddate")!=null){
								enddate = baMap.get("enddate").toString();
							}else if(baMap.get("startdate")!=null){
								startdate = baMap.get("startdate").toString();							
							}else if(baMap.get("starttime")!=null){
								starttime = baMap.get("starttime").toString();
							}else if(baMap.get("endtime")!=null){
								endtime = baMap.get("endtime").toString();
							}else if(baMap.get("djr")!=null){
								djr = baMap.get("djr").toString();
							}
						}
						 if(djr!=null){
							 tvEnscroll.setText(djr);
						 }
						 if(startdate==null || starttime==null){
							 etStartTime.setText("");
						 }else{
							 String start = startdate+" "+starttime;
							 etStartTime.setText(start); 
						 }
						 if(enddate==null || endtime==null){
							 etEndTime.setText("");
						 }else{	 
							 String end = enddate+" "+endtime;
							 etEndTime.setText(end); 
						 }
					 }
					 //获得外出人
					 List<NodeList> outUsersLists = domParser.getNodeList(xmlStr, "property", "外出人");
					 if(outUsersLists!=null && outUsersLists.size()>0){
						
						 objNodelist = outUsersLists.get(0).item(0).getChildNodes();
						for (i = 0; i < objNodelist.getLength(); i++) {
							Map<String, String> map1 = new HashMap<String, String>();
							NodeList objChildNode1 = objNodelist.item(i).getChildNodes();
								Node proNode1 = objChildNode1.item(0);
								String outuser = domParser.getNodeValue(proNode1);
								outUsersList.add(outuser);		
							}
						}
					 //获得DocUNID
					 List<NodeList> docIdLists = domParser.getNodeList(xmlStr, "property", "DocUNID");
					 if(docIdLists!=null && docIdLists.size()>0){
						 Node node = docIdLists.get(0).item(0);
						 if(node!=null){
							 String nodeValue = domParser.getNodeValue(node);
							 if(nodeValue!=null){
								 docId=nodeValue;
							 }
							 Log.v("docId", ""+docId);
						 }
					 }
				 }
				 // Runs even without a reply. It adds one filetype map to the static filelist for
				 // each wfList entry whose isSelected is exactly "true"; every entry must have an
				 // isSelected value.
				 for(Map<String, String> wfMap:wfList){
					String isSelected = wfMap.get("isSelected").toString();
					if(isSelected.compareTo("true")==0){
						String filetype = wfMap.get("ftName").toString();					
						OrginalMap = new HashMap<String, String>();
						OrginalMap.put("filetype", filetype);
						filelist.add(OrginalMap);
						
					}
				 }
				 //点击权限菜单时不显示
				if(result!=1){
					for(int i=0; i<basicList.size(); i++){
						String showType = basicList.get(i).get("sqwjlx");
						String sType="";
						if(showType!=null){
							sType = showType+",";
						}
						typeContent = typeContent+sType;
						
					}
					if(typeContent.length()>0){
						typeContent = typeContent.substring(0,typeContent.length()-1);
					}
						if(typeContent!=null){
							fType.setText(typeContent);
						}
				}
				// The grid is rebuilt from wfList, with ftName and isSelected bound to the
				// checkbox layout; chooseAll and save later read the adapter's data.
				if (wfList!=null) {
					ftAdapter = new AuthorizeFTAdapter(context,
							wfList, R.layout.authorize_filetype,
							new String[] { "ftName", "isSelected" },
							new int[] { R.id.cb_authorize_filetype });
					gridview.setAdapter(ftAdapter);
				}
				// The outgoing-user spinner lists outUsersList. outuser defaults to the first
				// entry and then follows the selection, and save sends it as the outgoing user.
				if (outUsersList != null) {
					// 获得一个ArrayAdapter对象
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(self,
							android.R.layout.simple_spinner_item);
					adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					for (String outUser : outUsersList) {
						adapter.add(outUser);
					}
					spinnerAuthorize.setAdapter(adapter);
					spinnerAuthorize.setSelection(0, true);
					if (outUsersList != null && outUsersList.size() > 0) {
						outuser = outUsersList.get(0);						
						
					}
					spinnerAuthorize.setOnItemSelectedListener(new OnItemSelectedListener() { 
						
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							outuser = outUsersList.get(position);
							
						}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
	
						}
					});
				}
				// 加载完毕，取消动态框
				dialog = mApplication.getEcDlg();//加载动态框
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				break;
			case AGENT:
				DomParser domParser1 = new DomParser(context);
				Bundle bundle1=msg.getData();
				// The reply comes from the message bundle; the deputy thread also stored it in
				// this field before posting.
				egentStr = bundle1.getString("egentstr");
				if (egentStr != null) {
					List<NodeList> list1 = domParser1.getNodeList(egentStr, "property", "DeputyList");
					if (list1 != null && list1.size() > 0) {
						if (list1 != null && list1.size() > 0) {
							NodeList objNodelist1 = list1.get(0).item(0).getChildNodes();
							for (int i = 0; i < objNodelist1.getLength(); i++) {
								// 实例化map
								Map<String, Object> childDocMap = new HashMap<String, Object>();
								Node objNode = objNodelist1.item(i);
								// Only element children are read, so whitespace text nodes between
								// entries are skipped; the fullname child supplies the name added
								// to egentList.
								if (objNode.getNodeType() == Node.ELEMENT_NODE) {
								NodeList objChildNodes = objNode.getChildNodes();
								if (objChildNodes != null && objChildNodes.getLength() > 0) {
									// 获取代理人信息
									Node tmpNode1 = domParser1.getSpecNode(objChildNodes,"name");
									domParser1.getNodeValue(tmpNode1);
									Node tmpNode2 = domParser1.getSpecNode(objChildNodes,"fullname");									
									String fullname= domParser1.getNodeValue(tmpNode2);

									childDocMap.put("fullname", fullname);
									
									Node tmpNode3 = domParser1.getSpecNode(objChildNodes,"department");
									domParser1.getNodeValue(tmpNode3);
									Node tmpNode4 = domParser1.getSpecNode(objChildNodes,"level");
									domParser1.getNodeValue(tmpNode4);
									Node tmpNode5 = domParser1.getSpecNode(objChildNodes,"highUnit");
									domParser1.getNodeValue(tmpNode5);
									egentList.add(fullname);
								}
							}
						}
						}
						// choose mirrors egentList for the pick dialog; an empty list gives a
						// single no-data entry, so the dialog still has a row.
						if(egentList.size()<=0){
							choose = new String[1];
							choose[0] = "没有数据";
						}else{
							choose = egentList.toArray(new String[egentList.size()]);
						}
						if (egentList != null) {
							// 获得一个ArrayAdapter对象
							ArrayAdapter<String> adapterDlr = new ArrayAdapter<String>(self,
									android.R.layout.simple_spinner_item);
							adapterDlr
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							for (String outUser : egentList) {
								adapterDlr.add(outUser);
							}
							spinnerDlr.setAdapter(adapterDlr);
							spinnerDlr.setSelection(0, true);
							// The first deputy is filled in only when no Deputy extra was passed,
							// so an existing authorization keeps its deputy.
							if (deputyname == null && egentList != null && egentList.size() > 0) {
								etDeputyUser.setText(egentList.get(0));
							}	
							// Picking a spinner row overwrites both deputyname and the deputy text
							// field.
							spinnerDlr.setOnItemSelectedListener(new OnItemSelectedListener() { 
								
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
									deputyname = egentList.get(position);
									etDeputyUser.setText(deputyname);			
								}
								
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
				
								}
							});
						
						}
					}
									
				}
				break;
			// A status with "succeed" closes the screen. Any other status is reported and the
			// loading dialog is dismissed.
			case SAVAINFO:
				
					String statusXml = msg.getData().getString("statusXml");
					// Any reply text containing "succeed" counts as success; statusXml must not be
					// null here.
					if(statusXml.indexOf("succeed")!=-1){
						Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
						self.finish();
						// The list screen is refreshed after this screen finishes, so it shows the
						// saved authorization.
						mApplication.getListActivity().onRefresh();
						//加载完毕，取消动态框
						dialog = mApplication.getEcDlg();//加载动态框
						if(dialog != null && dialog.isShowing()){
							savaStatus = "Y";
							dialog.dismiss();
							mApplication.setEcDlg(null);
						}
					}else{
						Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
						mApplication.clearEcDialog();
					}
					break;
			case SETDIALOG:
	    		// Shows the loading dialog unless a save has already succeeded; any previous
	    		// dialog is cleared first, so only one is shown at a time.
	    		if(savaStatus != null && !savaStatus.equals("Y")){
	    			mApplication.clearEcDialog();
		    		mApplication.showDialog(AuthorizeAction.this, self);
		    		Log.v("context", context.toString());
	    		}
	    		break;
			// Posted after save or save1 returns. A failed submission has already reported itself
			// through Error, so the screen stays open for another try.
			case IS_SUBMIT:
				if(submitFailed){
					break;
				}
				
				self.finish();
				mApplication.getListActivity().onRefresh();		
				//加载完毕，取消动态框
				dialog = mApplication.getEcDlg();//加载动态框
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				break;
			case Error:
				String message = msg.getData().getString("message");
				Toast.makeText(context, "操作失败，信息：" + message, Toast.LENGTH_LONG)
						.show();		
				//失败后，取消动态框
				dialog = mApplication.getEcDlg();
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
					mApplication.setEcDlg(null);
				}
				break;
			}
		}
	};

	/**
	 * The order matters here. filelist is reset first, and the views are looked up before any
	 * worker thread can post to the handler. init must run before the isShow branch, because it
	 * looks up the read-only views that the branch hides.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filelist = new ArrayList<Map<String, String>>();
		
		setContentView(R.layout.authorize_dialog);
		mApplication = (MoaApplication) getApplication();
		oamainActivity = mApplication.getOaMainActivity();
		mApplication.setAuthorizeAction(this);
		context=AuthorizeAction.this;
		etDeputyUser = (EditText) findViewById(R.id.et_selected_deputy);
		etDeputyUser.setOnClickListener(this);
		// 实例化各变量
		egentList = new ArrayList<String>();
		wfList = new ArrayList<Map<String, String>>();
		basicList = new ArrayList<Map<String, String>>();
		outUsersList = new ArrayList<String>();
		deputyList = new ArrayList<String>();
		deptClassList = new ArrayList<String>();
		self = this;	
	
		// 获得各控件
		ivReturn = (ImageView) findViewById(R.id.top_left_img);
		ivRefresh = (ImageView) findViewById(R.id.top_right_img);
		
		waichu = (RelativeLayout) findViewById(R.id.dingcan_type_c);
		daili = (RelativeLayout) findViewById(R.id.dingcan_type_d);
		
		buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);
		buttonLayout1 = (RelativeLayout) findViewById(R.id.button_layout1);
		buttonLeft  = (Button) findViewById(R.id.button_left);
		buttonRight = (Button) findViewById(R.id.button_right);
		buttonCanel = (Button) findViewById(R.id.top_right_tv_cancel);
		chooseAll = (CheckBox)findViewById(R.id.choose_all);
		tvlayout = (LinearLayout) findViewById(R.id.tv_authorize_dialog_content_enscrollspinnerAuthorize);
		fengexian = (ImageView) findViewById(R.id.fengexian);
		

		topSave =  (Button)findViewById(R.id.top_save);
		topSave.setOnClickListener(this);
		buttonLeft.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		chooseAll.setOnClickListener(this);
		chooseAll.setOnCheckedChangeListener(this);
		buttonCanel.setOnClickListener(this);
		tvSave = (Button) findViewById(R.id.top_right_tv);
		tvSave.setOnClickListener(this);
		etStartTime = (EditText) findViewById(R.id.et_atrz_start_time);
		etEndTime = (EditText) findViewById(R.id.et_atrz_end_time);		
		etStartTime.setOnClickListener(this);
		etEndTime.setOnClickListener(this);
		ivReturn.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);

		gridview = (EcGridView) findViewById(R.id.gv_authorize_filetype);
		mEtMemo = (EditText) findViewById(R.id.et_waichushiyou);
		spinnerAuthorize = (Spinner) findViewById(R.id.spinner_authorize);
		spinnerDlr = (Spinner) findViewById(R.id.spinner_dlr);
		
		mBtnSelectDeputy = (Button) findViewById(R.id.btn_select_deputy);
		// 为btnSelectDeputy声明一个监听器
		mBtnSelectDeputy.setOnClickListener(this);
		// A view keeps only its latest click listener, so RadioClickListener2 handles this button.
		mBtnSelectDeputy.setOnClickListener(new RadioClickListener2());

		tvTopCenter = (TextView) findViewById(R.id.tv_top_center);
		tvTopCenter.setText("外出授权");
		activityManager = mApplication.getActivityManager();
		activityManager.pushActivity(this);
		 // Server host, app path and login path come from the UserInfo preferences, with built-in
		 // defaults when a key is absent.
		 SharedPreferences preference = getSharedPreferences("UserInfo",0);
	        String host = preference.getString("host", "http://203.0.113.10:8008/");
	        String appPath = preference.getString("appPath","swjxoa");
		    String loginUrl = preference
		    .getString("loginUrl", "domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
			service = new OaService(mApplication, host, loginUrl, appPath);
	     // fullName identifies the logged-in user in every service call made by this screen.
	     fullName = LoginActivity.userNameInfo;
	    
		// 得到授权
		tvEnscroll = (TextView) findViewById(R.id.tv_authorize_dialog_content_enscroll);
		ensrollName = getSharedPreferences("UserInfo", 0).getString("userid", "行政部经理");
		
		Intent intent = getIntent();
		docId = intent.getStringExtra("docId");
		user = intent.getStringExtra("OutUser");
		dbName = intent.getStringExtra("dbname");
		startDateTime = intent.getStringExtra("StartDate");
		endDateTime = intent.getStringExtra("EndDate");
		Memo = intent.getStringExtra("Memo");
		deputyname = intent.getStringExtra("Deputy");
		if(startDateTime!=null){
			etStartTime.clearFocus();
		}
		if(endDateTime!=null){
			etStartTime.clearFocus();
		}
		if(deputyname!=null) {
			
			etDeputyUser.setText(deputyname);
		}
		if (Memo != null) {
			mEtMemo.setText(Memo);
		}
		// 执行获取数据任务(即在线程中干的那些事)
		new Thread(AuthorizeAction.this).start();
		Thread thread2 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String orgid = MoaApplication.ORG_ID;
				try {
					// On a network failure Error is posted, and AGENT is still posted afterwards
					// with whatever egentStr holds; a null value makes the AGENT case skip
					// parsing.
					egentStr = service.getDeputyUser(fullName,orgid);
					Log.v("dd", ""+egentStr);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					sendError(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					sendError(e.getMessage());
				}
				Message msg = new Message();
				msg.what = AGENT;
				Bundle data = new Bundle();
				data.putString("egentstr", egentStr);		
				msg.setData(data);
				// 使用发送者将消息放入消息队列
				handler.sendMessage(msg);
			}
		});
		thread2.start();
		
		init();
		
		// isShow defaults to 1, which switches straight to edit mode below; any other value keeps
		// the read-only summary and shows the edit button bar.
		result = intent.getIntExtra("isShow", 1);
		if(result==1){	
		
			//点击权限菜单时界面压缩和工具栏变换
			buttonLayout.setVisibility(View.GONE);
			buttonLayout1.setVisibility(View.VISIBLE);
			fengexian.setVisibility(View.VISIBLE);
			tvEnscroll.setVisibility(View.VISIBLE);
			spinnerAuthorize.setVisibility(View.VISIBLE);
			spinnerDlr.setVisibility(View.VISIBLE);
			tvlayout.setVisibility(View.VISIBLE);
			etStartTime.setVisibility(View.VISIBLE);
			etEndTime.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.VISIBLE);
			mEtMemo.setVisibility(View.VISIBLE);
			chooseAll.setVisibility(View.VISIBLE);

			tvSave.setVisibility(View.VISIBLE);
			buttonCanel.setVisibility(View.GONE);
			ivRefresh.setVisibility(View.GONE);
			// 将动态添加的布局隐藏
			tv_dailiLayout.setVisibility(View.GONE);
			wcPersoon.setVisibility(View.GONE);
			dlPerson.setVisibility(View.GONE);
			sTime.setVisibility(View.GONE);
			eTime.setVisibility(View.GONE);
			fType.setVisibility(View.GONE);
			wcCause.setVisibility(View.GONE);			
			daili.setVisibility(View.VISIBLE);
			waichu.setVisibility(View.VISIBLE);		
		} 
		else{
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks up the read-only summary views, fills them from the intent extras, and hides the
	 * editable type rows; onCreate and the buttonLeft click reverse this for edit mode.
	 */
	private void init(){

		tv_dailiLayout = (LinearLayout) findViewById(R.id.tv_dalilayout);
		wcPersoon = (TextView) findViewById(R.id.tv_goper);
		dlPerson = (TextView) findViewById(R.id.tv_dalipersion);
		sTime = (TextView) findViewById(R.id.tv_start_time);
		eTime = (TextView) findViewById(R.id.tv_end_time);
		fType = (TextView) findViewById(R.id.tv_authorize_filetype);
		wcCause = (TextView) findViewById(R.id.tv_waichushiyou);
		
		
		tv_dailiLayout.setVisibility(View.VISIBLE);
		wcPersoon.setVisibility(View.VISIBLE);
		dlPerson.setVisibility(View.VISIBLE);
		sTime.setVisibility(View.VISIBLE);
		eTime.setVisibility(View.VISIBLE);
		fType.setVisibility(View.VISIBLE);
		wcCause.setVisibility(View.VISIBLE);
		
		ivRefresh.setVisibility(View.VISIBLE);	
		fengexian.setVisibility(View.GONE);
		wcPersoon.setText(user);
		dlPerson.setText(deputyname);
		sTime.setText(startDateTime);
		eTime.setText(endDateTime);
		
		
		waichu.setVisibility(View.GONE);
		daili.setVisibility(View.GONE);
	
	}

	/**
	 * Returns true only when every check passes. Otherwise it toasts the first failing check in
	 * this order: deputy, start time, end time, start before end, at least one file type, reason.
	 */
	private boolean isNull(){
		boolean isTrue = false;
		if(etDeputyUser.getText().toString().compareTo("")==0){
			Toast.makeText(self,"请选择代理人",Toast.LENGTH_SHORT).show();
		}
		else if (etStartTime.getText().toString().compareTo("") == 0) {
			Toast.makeText(self, "请选授权开始时间", Toast.LENGTH_SHORT).show();
		}
		else if (etEndTime.getText().toString().compareTo("") == 0) {
			Toast.makeText(self, "请选授权结束时间", Toast.LENGTH_SHORT).show();
		}
		else {
			String sStr = etStartTime.getText().toString();
			String eStr = etEndTime.getText().toString();
			// Both fields must match yyyy-MM-dd HH:mm, the format createDTDialog writes. For
			// example, 08:00 to 17:30 on the same day passes, while equal times fail because
			// before is strict.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			Date sDate;
			Date eDate;
			try {
				sDate = sdf.parse(sStr);
				eDate = sdf.parse(eStr);
				flag = sDate.before(eDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(flag==false){
				Toast.makeText(self, "授权结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
			}else if (ftAdapter == null || ftAdapter.chooseNull()) { // 如果未选任何文件类型
				Toast.makeText(self, "请选择授权文件类型", Toast.LENGTH_SHORT).show();
			} else if (mEtMemo.getText().toString().compareTo("") == 0) {
				Toast.makeText(self, "请填写外出事由", Toast.LENGTH_SHORT).show();
			}else{
				isTrue = true;
			}
		}
		return isTrue;
	}
	
	/**
	 * Dispatches on the identity of the clicked view. Network saves never run on this thread: each
	 * save button posts SETDIALOG and then runs save or save1 on a new thread.
	 */
	@Override
	public void onClick(View v) {
		if(v== etStartTime){
			createDTDialog(etStartTime);
		}else if(v== etEndTime){
			createDTDialog(etEndTime);
		}else if (v == etDeputyUser) { // 代理人，不做处理
        } 
		else if (v == ivReturn) {
			activityManager.popActivity(this);
        } 
		else if (v == ivRefresh) {	
			wcPersoon.setText(user);
			dlPerson.setText(deputyname);
			sTime.setText(startDateTime);
			eTime.setText(endDateTime);
			if(typeContent!=""){
				fType.setText(typeContent);
			}
			wcCause.setText(memo);
		} else if (v == rlSave) { // 保存授权单
			save("0");
			
			// 成功后返回上一个界面并刷新
			this.finish();
			mApplication.getListActivity().onRightRefresh();
		} else if (v == rlPublish) {	// 发布授权单
			save("1");
			// 成功后返回上一个界面并刷新
			this.finish();
			mApplication.getListActivity().onRightRefresh();
		} else if (v == mBtnSelectDeputy) { // 选择代理人，由 RadioClickListener2 处理
			
        }else if (v == tvSave) {
        	if (isNull()) {
        		Message msg = new Message();
    			msg.what = SETDIALOG;
    			handler.sendMessage(msg);
	      		new Thread(new Runnable() {	
	      			public void run() {
	      				save("1");
					// 使用发送者将消息放入消息队列
						Message msg = new Message();
						msg.what = IS_SUBMIT;
						handler.sendMessage(msg);
					}			
	      		}).start();	
	        }
		
		} else if (v == buttonLeft) {	// 切换到编辑界面
			buttonLayout.setVisibility(View.GONE);
			buttonLayout1.setVisibility(View.VISIBLE);
			fengexian.setVisibility(View.VISIBLE);
			tvEnscroll.setVisibility(View.VISIBLE);
			spinnerAuthorize.setVisibility(View.VISIBLE);
			spinnerDlr.setVisibility(View.VISIBLE);
			tvlayout.setVisibility(View.VISIBLE);
			etStartTime.setVisibility(View.VISIBLE);
			etEndTime.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.VISIBLE);
			mEtMemo.setVisibility(View.VISIBLE);
			chooseAll.setVisibility(View.VISIBLE);

			buttonCanel.setVisibility(View.VISIBLE);
			topSave.setVisibility(View.GONE);
			tvSave.setVisibility(View.VISIBLE);
			ivRefresh.setVisibility(View.GONE);
			// 将动态添加的布局隐藏
			tv_dailiLayout.setVisibility(View.GONE);
			wcPersoon.setVisibility(View.GONE);
			dlPerson.setVisibility(View.GONE);
			sTime.setVisibility(View.GONE);
			eTime.setVisibility(View.GONE);
			fType.setVisibility(View.GONE);
			wcCause.setVisibility(View.GONE);
			
			waichu.setVisibility(View.VISIBLE);
			daili.setVisibility(View.VISIBLE);
		}else if(v == buttonRight){
			Message msg = new Message();
			msg.what = SETDIALOG;
			handler.sendMessage(msg);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					save1("2");	
					// 使用发送者将消息放入消息队列
					Message msg = new Message();
					msg.what = IS_SUBMIT;
					handler.sendMessage(msg);
				}
			
			}).start();
		}else if(v == chooseAll){
			// 全选由 onCheckedChanged 处理
		}else if(v ==topSave){
			if (isNull()) {
	        	Message msg = new Message();
	    		msg.what = SETDIALOG;
	    		handler.sendMessage(msg);
		      		new Thread(new Runnable() {
						
						@Override
						public void run() {
							save("0");
						}
					}).start();
		      		
		        }
		}else if(v == buttonCanel){
			Message msg = new Message();
			msg.what = SETDIALOG;
			handler.sendMessage(msg);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					save1("2");	
					// 使用发送者将消息放入消息队列
					Message msg = new Message();
					msg.what = IS_SUBMIT;
					handler.sendMessage(msg);
				}
			
			}).start();
		}

	}
	/**
	 * Lets a worker thread report a failure: the text is shown in a toast on the UI thread, and
	 * the loading dialog is dismissed there.
	 */
	private void sendError(String message) {
		Message msg = new Message();
		msg.what = Error;
		Bundle data = new Bundle();
		data.putString("message", message);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	// 动态修改类型数据
	private void dataChanged() {
		ftAdapter.notifyDataSetChanged();
	}
	/**
	 * Only opens the deputy list screen; no result is read back here.
	 */
	public void selectDeputy() {
		Intent intent = new Intent();
		intent.setClass(context, DeputyListActivity.class);	
		startActivity(intent);
		

	}

	private void publish() {
	}

	/**
	 * For each entry, the cut length is the position of the second backslash counted from just
	 * after the first. For example, ab\cd\ef gives 2 and yields ab. An entry with fewer than two
	 * backslashes makes indexOf return -1, and substring then throws.
	 */
	public void getRealList(List<String> list) {
		
		for (int i = 0; i < list.size(); i++) {
			String string = list.get(i);
			String tmpStr1 = string.substring(0, string.substring(
					string.indexOf("\\") + 1, string.length()).indexOf("\\"));
			str1List.add(tmpStr1);
		}
	}

	// 保存/发布授权单
	private void save(String docStatus) {
		boolean isTimeTrue = true;
		// Reset before each attempt, so IS_SUBMIT reflects only this submission.
		submitFailed = false;
		String outUser=null;
		if(outuser!=null){
			outUser = outuser;
		}
		// 外出事由
		String memo = mEtMemo.getText().toString();
		// 代理人
		deputyUser = etDeputyUser.getText().toString();
		// 时间
		String tmpStartTime = etStartTime.getText().toString();
		String tmpEndTime = etEndTime.getText().toString();
		String startDate = null;
		String startTime = null;
		if(tmpStartTime!=null && tmpStartTime.compareTo("")!=0){
			// A value written by createDTDialog splits into a date and an HH:mm part; a value with
			// no space, or with extra spaces, yields a length other than 2.
			String[] str = tmpStartTime.split("\\s");
			if (str.length==2) {
				startDate = str[0];
				startTime = str[1];
			} else {
				isTimeTrue = false;
			}
		}
		String endDate=null;
		String endTime = null;
		if(tmpEndTime!=null && tmpEndTime.compareTo("")!=0){
			String[] _str = tmpEndTime.split("\\s");
			if (_str.length == 2) {
				endDate = _str[0];
				endTime = _str[1];
			}else{
				isTimeTrue = false;
			}
		}

		// 文件类型
		String wfName = "";
		// Types A and B selected build "A;B;", and cutting at the last semicolon gives "A;B". With
		// none selected, lastIndexOf returns -1 and substring throws, so callers rely on isNull's
		// file-type check.
		for(int i=0; i<ftAdapter.data.size(); i++){
			if(ftAdapter.data.get(i).get("isSelected").equals("true")){
				String tmpFileType = ftAdapter.data.get(i).get("ftName");
				String tmpWfName = tmpFileType+";";
				wfName+=tmpWfName;
			}
		}
		if(wfName!=null){
		wfName = wfName.trim();
		int end = wfName.lastIndexOf(";");
		wfName = wfName.substring(0, end);
		
		}
		if (isTimeTrue) {
			try {
				// docStatus 0 or 1 comes from the save buttons; the reply text is what SAVAINFO
				// tests for success.
				String statusXml = service.submitAuthorization(dbName, fullName, docId, outUser, deputyUser, memo, startDate, startTime, endDate,endTime,wfName,docStatus);
	
				// SAVAINFO is posted only when submitAuthorization returns. An exception is
				// reported through Error instead.
				Message msg = new Message();
				msg.what = SAVAINFO;
				Bundle data = new Bundle();
				data.putString("statusXml", statusXml);
				msg.setData(data);
				// 使用发送者将消息放入消息队列
				handler.sendMessage(msg);			
				Log.v("tag", statusXml);
			} catch (Exception e) {
				e.printStackTrace();
				submitFailed = true;
				sendError(e.getMessage());
			}
		}


	}
	/**
	 * Same steps as save, except the file types come from the server's sqwjlx values and no
	 * SAVAINFO is posted. The caller's IS_SUBMIT, or Error, reports the outcome.
	 */
	private void save1(String docStatus) {
		boolean isTimeTrue = true;
		submitFailed = false;
		String outUser=null;
		if(outuser!=null){
			outUser = outuser;
		}
		// 外出事由
		String memo = mEtMemo.getText().toString();
		// 代理人
		deputyUser = etDeputyUser.getText().toString();
		// 时间
		String tmpStartTime = etStartTime.getText().toString();
		String tmpEndTime = etEndTime.getText().toString();
		String startDate = null;
		String startTime = null;
		if(tmpStartTime!=null && tmpStartTime.compareTo("")!=0){
			String[] str = tmpStartTime.split("\\s");
			if (str.length==2) {
				startDate = str[0];
				startTime = str[1];
			} else {
				isTimeTrue = false;
			}
		}
		String endDate=null;
		String endTime = null;
		if(tmpEndTime!=null && tmpEndTime.compareTo("")!=0){
			String[] _str = tmpEndTime.split("\\s");
			if (_str.length == 2) {
				endDate = _str[0];
				endTime = _str[1];
			}else{
				isTimeTrue = false;
			}
		}

		// 文件类型
		String wfName = "";
		for(int i=0; i<basicList.size(); i++){
			String showType = basicList.get(i).get("sqwjlx");
			if(showType==null || showType.equals("")){
				continue;
			}
			
			// Each value's commas become semicolons, and the values are appended in the order
			// basicList holds them.
			String sType = showType.replaceAll(",", ";");
				wfName+=sType;
		}
		
		if (isTimeTrue) {
			try {
				String statusXml = service.submitAuthorization(dbName, fullName, docId, outUser, deputyUser, memo, startDate, startTime, endDate,endTime,wfName,docStatus);
				Log.v("tag", statusXml);
			} catch (Exception e) {
				e.printStackTrace();
				submitFailed = true;
				sendError(e.getMessage());
			}
		}

	}
	/**
	 * Stores the target field in et, opens the date-time picker preset to now, and on confirmation
	 * writes the chosen moment into that field as yyyy-MM-dd HH:mm, retitling the dialog to the
	 * chosen day.
	 */
	public void createDTDialog(EditText tmpEt) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		et = tmpEt;
		
		OnDateTimeSetListener dataSetListener = new OnDateTimeSetListener() {

			@Override
			public void onDateSet(int start_year, int start_monthOfYear,
					int start_dayOfMonth, int start_hour, int start_minute)
			{
				mYear = start_year;
				mMonth = start_monthOfYear;
				mDay = start_dayOfMonth;
				mHour = start_hour;
				mMinute = start_minute;
				// "HH" prints hours 0–23, the same pattern isNull parses with.
				SimpleDateFormat Ecformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				// The picker was seeded with Calendar fields, and its values go back into
				// Calendar.set unchanged; the seconds left over from now are dropped by the
				// format.
				calendar.set(mYear,mMonth,mDay,mHour,mMinute);
				tmpDate = Ecformat.format(calendar.getTime());
				et.setText(tmpDate);

				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
				Calendar titleCalendar = Calendar.getInstance(Locale.CHINA);
				titleCalendar.set(mYear,mMonth,mDay);
				
				datatimeDialog.setTitle(format.format(titleCalendar.getTime()));
			
				
			}

			
		};
		Date date = new Date();
		calendar.setTime(date);
		
		// Recreated on every open, so the field shared through et always matches the dialog shown
		// last.
		datatimeDialog = new SolvimexDatetimePickerDialog(context, calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH), calendar
				.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		
		System.out.println(calendar.toString());
		System.out.println(Calendar.MINUTE);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		datatimeDialog.setTitle(format.format(calendar.getTime()));
		datatimeDialog.setonDateTimeSetListener(dataSetListener);
		datatimeDialog.show();
		
		
	}

	/**
	 * 事件监听器类
	 * 
	 */
	class RadioClickListener2 implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(choose==null){
				return;
			}
			String localchose[] = choose;
			String localnu[] = new String[localchose.length];
			for (int i = 0; i < localchose.length; i++) {
				String lostr = localchose[i];
				int slash = lostr.lastIndexOf("/");
				if (slash >= 0) {
					lostr = lostr.substring(0, slash);
				}
				lostr = lostr.replace(":",
						"\\").replace("$", "\\");
				localnu[i] = lostr;

			}
			AlertDialog alertDialog = new AlertDialog.Builder(self)
			.setSingleChoiceItems(localnu, radioOnClick2.getIndex(),
					radioOnClick2).create();
			areaRadioListView2 = alertDialog.getListView();
			alertDialog.show();
		}
		
	}
	
	/**
	 * Remembers the last picked row so the next dialog opens with it checked, writes the raw
	 * choose entry (not the shown label) to the deputy field when real deputies exist, and closes
	 * the dialog.
	 */
	class RadioOnClick2 implements DialogInterface.OnClickListener {
		private int index;
		public RadioOnClick2(int index) {
			this.index = index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public int getIndex() {
			return index;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			setIndex(which);
			if(egentList.size()>0){
				etDeputyUser.setText(choose[index]);
			}
			dialog.dismiss();
		}
		
	}
	 /**
	  * The menu needs at least one item before it opens; onMenuOpened then shows the custom popup
	  * instead.
	  */
	 public boolean onCreateOptionsMenu(Menu menu) {
	      menu.add("menu");
	     return super.onCreateOptionsMenu(menu);
	    }
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mCustomMenu == null) {
			// 获取"任务列表"某个界面的自定义菜单对象
			mCustomMenu = new CustomedMenu(this, this, "authorize");
		}
		// 获取自定义菜单对象，并按底层弹出方式显示菜单
		PopupWindow pop = mCustomMenu.getPopmenu();
		pop.showAtLocation((View) findViewById(R.id.ll_authorize_dialog), Gravity.BOTTOM, 0, 0);
		return false;
	}
	/**
	 * Runs run() again on a new thread; SETINFO appends the new reply to the existing lists rather
	 * than replacing them.
	 */
	public void reloadActivity() {
		new Thread(this).start();
	}
	/**
	 * Worker entry point: shows the loading dialog through SETDIALOG, reads docId from the intent
	 * again, fetches the authorization XML and posts it as SETINFO, or posts Error with the
	 * exception text.
	 */
	public void run() {
		Message msg = null;
		Bundle data = null;
		//显示动态框
		Message msgd = new Message();
		msgd.what = SETDIALOG;
		handler.sendMessage(msgd);
		Intent intent1 = getIntent();
		docId = intent1.getStringExtra("docId");
		try {
			xmlAthorStr = service.getAuthorizationInfo(fullName,docId);
			Log.v("dd", ""+xmlDeputyStr);
			msg = new Message();
			msg.what = SETINFO;
			data = new Bundle();
			data.putString("xmlauthorstr", xmlAthorStr);
			msg.setData(data);
			// 使用发送者将消息放入消息队列
			handler.sendMessage(msg);
			
		} catch (ClientProtocolException e) {
			msg = new Message();
			msg.what  = Error;
			data = new Bundle();
			data.putString("message",e.getMessage());
			msg.setData(data);	
			handler.sendMessage(msg);
		} catch (IOException e) {
			Message msg1 = new Message();
			msg1.what = Error;
			Bundle data1 = new Bundle();
			data1.putString("message",e.getMessage());
			msg1.setData(data1);	
			// 使用发送者将消息放入消息队列
			handler.sendMessage(msg1);
		}
		
	}
	/**
	 * Sets every file type's isSelected to match the box, relabels the box, and redraws the grid;
	 * it does nothing until SETINFO has built the adapter.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(ftAdapter==null){
			return;
		}
		if(isChecked==true){
			chooseAll.setText("全部取消");
			for (int i = 0; i < ftAdapter.data.size(); i++) {
				ftAdapter.data.get(i).put("isSelected", "true");
			}
			dataChanged();
		}else{
			chooseAll.setText("全部选择");
			for (int i = 0; i < ftAdapter.data.size(); i++) {
				ftAdapter.data.get(i).put("isSelected", "false");
			}
			dataChanged();
		}
		
	}
	
}
