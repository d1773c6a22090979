/*
 * Shows the user's meal orders for a chosen date, grouped by meal period, and lets selected orders
 * be cancelled. onCreate builds an OaService from the "UserInfo" preferences and calls getInfo,
 * which clears the shared lists and fetches XML on a worker thread. The handler parses that XML on
 * the UI thread into meal-period lists, fills the spinner and builds the expandable list. Child
 * clicks update parallel checked flags and recompute the count, the total and the comma-joined id
 * string in Csid. The cancel button asks for confirmation, sends Csid from another thread, and the
 * SET_QX reply triggers a fresh load.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DomParser;
import solvimex.Ulit.SolvimexDatetimePickerDialog;
import solvimex.adapter.ExpandBaseAdapter;
import solvimex.emoa.main.R;
import solvimex.http.OaService;
import solvimex.view.EcDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Ordering extends Activity implements View.OnClickListener {

	private ImageView back;// 返回按钮
	public SolvimexDatetimePickerDialog datatimeDialog;// 时间控件
	private Context context;
	private EditText ordering_time;// 时间输入
	private Spinner spinner;
	private String tmpDate = null;// 选择的日期
	private TextView mTmpTv;
	private int mYear;//年
	private int mMonth;//月
	private int mDay;//日
	private int mHour;//时
	private int mMinute;//分
	private Button chaxun;//查询按钮
	private EcActivityManager activityManager;
	private MoaApplication mApplication;
	private EcDialog dialog;
	private DomParser domParser;
	private AlertDialog mDialog_dept = null;
	private Ordering self;
	/**
	 * Meal-period id sent with each query; the spinner listener sets it, turning id "0" into an
	 * empty string so the query is not narrowed to one period.
	 */
	private String canduan = "";
	private SharedPreferences preference;
	private OaService service;
	/**
	 * Written by the worker thread in getInfo and read again from the message bundle in the
	 * handler.
	 */
	private String xmlStr;// 订餐记录查询返回的信息
	private String qx_xmlStr;// 取消订餐返回的信息
	
	// 餐段名称及勾选状态
	private List<String> cdNames = new ArrayList<String>();
	/**
	 * One list per group, aligned by position with cdjl_list_XQ; each map holds a single Boolean
	 * under the C_CB key, which is the checked state of that record.
	 */
	private List<List<Map<String, Boolean>>> childCheckBox = new ArrayList<List<Map<String, Boolean>>>();
	/**
	 * Filled with one map per group whose "groupCheck" flag is false.
	 */
	private List<Map<String, Boolean >> groupCheckBox = new ArrayList<Map<String, Boolean >>();
	/**
	 * Map key shared by every child checked-state map in childCheckBox.
	 */
	private String C_CB ="C_CB";
	ExpandableListView exList;  
	
	private LinearLayout container;

	/**
	 * Plain accessor; the field is only set through setContainer.
	 */
	public LinearLayout getContainer() {
		return container;
	}

	public void setContainer(LinearLayout container) {
		this.container = container;
	}

	// 界面的适配器
	ExpandBaseAdapter expand_adapter;;
	private static final String[] spin = { "全部", "早餐", "中餐", "晚餐" };
	private ArrayAdapter<String> adapter;
	// 添加新订餐按钮
	private Button newOrdering;
	// 合计区域
	private RelativeLayout selected_count;
	// 上面合计
	private TextView incon_count;
	private TextView incon_priceSum;
	// 下面已选项
	private LinearLayout selected_bottom;
	// 下面项目个数
	private TextView bottom_count;
	// 取消订餐
	private Button quxiao_ordering;
	// 无订餐记录时的提示
	private TextView no_dcjl;
	// 选中的订餐记录id
	private String Csid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before initView, because initView looks up every widget by
		// id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordering);

		initView();
		
		ordering_time.setOnClickListener(this);
		back.setOnClickListener(this);
		chaxun.setOnClickListener(this);
		newOrdering.setOnClickListener(this);
		quxiao_ordering.setOnClickListener(this);
		// context and self both point at this activity; the worker threads and dialogs use them
		// after onCreate returns.
		context =this;
		self = this;
		
		// Prefills the date field with today's date, so the first query in getInfo runs for today.
		ordering_time.setText(getStatetime_now());
		mApplication = (MoaApplication) getApplication();
		preference = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String host = preference.getString("host", "");
		// If no login URL is stored, this default agent path is passed to OaService.
		String loginUrl = preference.getString("loginUrl",
				"domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		String appPath = preference.getString("appPath", "");
		service = new OaService(mApplication, host, loginUrl, appPath);
		// The first load runs right away, with an empty canduan, so every meal period is included.
		getInfo();
	}

	/**
	 * Starts a full reload: shared lists are emptied on the UI thread before the worker starts, so
	 * the handler always rebuilds them from scratch.
	 */
	private void getInfo()
	{
		clearData();
		// Shows the application's wait dialog; the SETLIST branch or onRequestFailed dismisses it.
		mApplication.showDialog(context, self);
		// 异步调用接口 用handler处理
		new Thread(new Runnable() {// 实现线程
					@Override
					public void run() {
						try {
							// Runs off the UI thread and posts the XML to the handler as SETLIST. On
							// IOException the failure is reported instead.
							xmlStr = service.get_getMyDcjl(canduan,ordering_time.getText().toString());
							Message msg = new Message();
							msg.what = SETLIST;
							Bundle data = new Bundle();
							data.putString("xmlstr", xmlStr);
							msg.setData(data);
							handler.sendMessage(msg);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							// Failure is reported through onRequestFailed, which posts to the
							// handler, so the toast and the dialog cleanup run on the UI thread.
							onRequestFailed("网络连接失败，请稍后重试。");
						} catch (IOException e) {
							e.printStackTrace();
							onRequestFailed("网络连接失败，请稍后重试。");
						}
					}
				}).start();
	}
	

	/**
	 * 
	 * 初始化view
	 * */
	private void initView()
	{	
		// Every widget the click handlers and the handler use is looked up here once; later code
		// assumes these are non-null.
		ordering_time = (EditText) findViewById(R.id.ordering_time);
		back = (ImageView) findViewById(R.id.top_left_img);
		spinner = (Spinner) findViewById(R.id.ordering_spinner);
		chaxun = (Button )findViewById(R.id.select);
		newOrdering = (Button) findViewById(R.id.new_ordering);
		selected_count= (RelativeLayout) findViewById(R.id.re_selected_count);
		incon_count = (TextView) findViewById(R.id.incon_count);
		incon_priceSum = (TextView) findViewById(R.id.incon_priceSum);
		selected_bottom = (LinearLayout) findViewById(R.id.llayout_blwj_bottom);
		bottom_count =  (TextView) findViewById(R.id.tv_count);
		quxiao_ordering = (Button) findViewById(R.id.quxiao_ordering);
		no_dcjl = (TextView) findViewById(R.id.no_dcjl);
	}

	/**
	 * 
	 * 菜单列表
	 * */
	private void spinner() {
		// 使用后台获取的餐段名称作为下拉列表数据
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				cdNames);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Selects each period whose server flag "selected" is "true"; if several are flagged, the
		// last one wins because each call overrides the previous one.
		for(int i=0;i<cd_id_name.size();i++)
		{
			Map<String,String> map = cd_id_name.get(i);
			Set<String> set = map.keySet();
			List<String> keyList = new ArrayList<String>();
			keyList.addAll(set);
			// Any entry whose selected value is missing would make this equals call throw; the
			// handler's catch block then shows the load-failure toast.
			if(map.get("selected").equals("true"))
			{
				//将默认选项设置为服务器返回的选项
				spinner.setSelection(i, true);
			}
		}
			
		// 设置Spinner控件的监听器
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	}

	// 弹出下拉列表项的事件监听器,当用户选择其中一个条目时触发该监听器.
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Setting the selection also triggers this listener, so canduan follows the server's
		 * default period without a user tap.
		 */
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			//当前选中项
			int position = arg2;
			// The spinner position indexes cd_id_name, which relies on the two lists being
			// parallel.
			Map<String,String> map = cd_id_name.get(position);
			Set<String> set = map.keySet();
			List<String> keyList = new ArrayList<String>();
			keyList.addAll(set);
			canduan =map.get("id");
			// Id "0" is also stored during parsing when an entry has no id, so such an entry
			// behaves like the all-periods choice.
			if(canduan.equals("0"))
			{
				canduan ="";
			}
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == ordering_time) {
			createDTDialog(ordering_time);

		} else if (v == back) {
			// Closes this screen and reopens the main activity with the flags ts=true and
			// ordering="yes".
			this.finish();
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(),
					OaMainActivity.class);
			intent1.putExtra("ts", true);
			intent1.putExtra("ordering","yes");
			startActivity(intent1);
		} else if (v == chaxun)
		{
			// 按当前条件重新查询
			getInfo();
		}else if(v == newOrdering)
		{
			// 无餐段数据时无法传递数据，因此先判断
			if(cdNames.size()==0)
			{				
				Toast.makeText(this, "暂无订餐数据，请联系管理员添加数据。", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent intent = new Intent(this,Ordering_new.class);
				startActivity(intent);
			}
		}else if(v == quxiao_ordering)
		{
			CancleDialog();
		}
	}

	/**
	 * Opens the date-time picker preset to now; on confirmation the chosen date is written as
	 * yyyy-MM-dd into mTv, which is kept in mTmpTv.
	 */
	public void createDTDialog(TextView mTv) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		mTmpTv = mTv;

		SolvimexDatetimePickerDialog.OnDateTimeSetListener datetimeListener = new SolvimexDatetimePickerDialog.OnDateTimeSetListener()
		{

			@Override
			public void onDateSet(int start_year,int start_monthOfYear,int start_dayOfMonth, int start_hour, int start_minute) 
			{
				mYear = start_year;
				mMonth = start_monthOfYear;
				mDay = start_dayOfMonth;
				mHour = start_hour;
				mMinute = start_minute;
				// Hour and minute are stored but not written out; only the date part appears in
				// the text field.
				SimpleDateFormat Ecformat = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				// The month value is passed straight to Calendar.set, so the picker's month is
				// taken as zero-based, like Calendar.MONTH.
				calendar.set(mYear, mMonth, mDay, mHour, mMinute);
				tmpDate = Ecformat.format(calendar.getTime());
				mTmpTv.setText(tmpDate);

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Calendar titleCalendar = Calendar.getInstance(Locale.CHINA);
				titleCalendar.set(mYear, mMonth, mDay);

				// After a choice, the dialog title switches from the yyyy年MM月dd日 form to
				// yyyy-MM-dd.
				datatimeDialog.setTitle(format.format(titleCalendar.getTime()));

			}
		};

		Date myDate = new Date();    
		calendar.setTime(myDate);
		datatimeDialog = new SolvimexDatetimePickerDialog(
				context,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
		System.out.println(calendar.toString());

		System.out.println(12);
		// The first title uses the Chinese year-month-day form for the current date.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		datatimeDialog.setTitle(format.format(calendar.getTime()));
		datatimeDialog.setonDateTimeSetListener(datetimeListener);
		datatimeDialog.show();
	}
	
	/**
	 * Adding zero days leaves the calendar on today, so this returns today's date as yyyy-MM-dd.
	 */
	public String getStatetime_now() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
		// 获取当前日期
		Calendar c = Calendar.getInstance();
		c.add( Calendar.DAY_OF_MONTH, 0 );
		Date monday = c.getTime();
		String preMonday = sdf.format(monday);
		return preMonday;
	}
	

	// 为expandableListView添加数据
	// childview数据容器list <每个餐段一个list,list里面是该餐段的订餐记录>
	private List<List<Map<String, String>>> cdjl_list_xq = new ArrayList<List<Map<String, String>>>(); 
	/**
	 * Child rows per group: each inner list holds maps with canCancelOrdering, id, csName,
	 * typeName, count and priceSum, all as strings.
	 */
	private List<List<Map<String, String>>> cdjl_list_XQ = new ArrayList<List<Map<String, String>>>();
	
	// 餐段id,name
	private List<Map<String, String>> cd_id_name = new ArrayList<Map<String, String>>();
	// 餐段名称与起止时间
	private List<Map<String, String>> cdjl_list = new ArrayList<Map<String, String>>();
	/**
	 * Builds a new adapter over cdjl_list, cdjl_list_XQ and childCheckBox, expands every group,
	 * and installs the click handler that keeps the totals and Csid up to date.
	 */
	private void getExpandableListView() {
		
		expand_adapter = new ExpandBaseAdapter(this, 
				cdjl_list, cdjl_list_XQ,childCheckBox);
		exList = (ExpandableListView) findViewById(R.id.layoutExListView);
		exList.setAdapter(expand_adapter);
		exList.setGroupIndicator(null);
		int groupCount = expand_adapter.getGroupCount();
		
		for (int i = 0; i < groupCount; i++)  
        {  
            exList.expandGroup(i);  
        }  
    	exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {       
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {         
				CheckBox  checkBox =((CheckBox)    
                v.findViewById(R.id.multiple_checkbox));    
                   checkBox.toggle();
                // The view's checkbox and the stored flag are flipped together; the stored flag is
                // the one the totals loop below reads.
                if((Boolean)childCheckBox.get(groupPosition).get(childPosition).get(C_CB))
				{
					childCheckBox.get(groupPosition).get(childPosition).put(C_CB, false);
				}else
				{
					childCheckBox.get(groupPosition).get(childPosition).put(C_CB, true);
				}
				// Starts as the word "false" and becomes a comma-joined id list; if no cancelable
				// record is checked, Csid ends up holding "false".
				String csid = "false";
                
                int count=0;
                Float price;
                Float priceSum = (float) 0.00;
                // Rescans every checked child after each click rather than adjusting the totals
                // step by step.
                for(int i=0;i<expand_adapter.getGroupCount();i++)
    			{
    				for(int j=0;j<expand_adapter.getChildrenCount(i);j++)
    				{
    					if ((Boolean)childCheckBox.get(i).get(j).get(C_CB))
    					{
    						price =Float.valueOf(cdjl_list_XQ.get(i).get(j).get("priceSum"));
    						// Only records whose canCancelOrdering is "1" count toward the total,
    						// the count and the id list; other checked records are skipped by the
    						// continue.
    						if(cdjl_list_XQ.get(i).get(j).get("canCancelOrdering").toString().equals("1"))
    						{
    							priceSum =priceSum + price;
    						}else
    						{
    							continue;
    						}
    						// Example: if records with ids a and b and priceSum 10 and 5.5 are
    						// checked and both can be cancelled, count is 2, csid is "a,b" and the
    						// total is 15.5.
    						count++;
    						if(csid.equals("false"))
    						{
    							csid=cdjl_list_XQ.get(i).get(j).get("id");
    						}else
    						{
    							csid =csid+ ","+cdjl_list_XQ.get(i).get(j).get("id");
    						}
    					}
    					
    				}
    				
    			}
                // A zero is appended to the float's text and the string is parsed back; for 15.5
                // this gives "15.50", then DecimalFormat renders "15.50".
                String Sum = priceSum+"0";
                Float sum =Float.valueOf(Sum);
                DecimalFormat fnum = new DecimalFormat("##0.00");
                Sum = fnum.format(sum);
                // The result is stored for CancleOrdering, which sends it to the server as is.
                Csid= csid;
                if(count!=0)
                {
                	selected_count.setVisibility(View.VISIBLE);
                	selected_bottom.setVisibility(View.VISIBLE);
    				incon_count.setText("合计 ："+count+"项");
    				bottom_count.setText("已选 ："+count+"项");
    				incon_priceSum.setText("共计：¥"+Sum);
    			}
    			else 
    			{
    				incon_count.setText("合计 ："+0+"项");
    				incon_priceSum.setText("共计：¥"+0);
    				// With nothing counted, the bottom bar is hidden while the summary area keeps
    				// showing zero items and a zero amount.
    				selected_bottom.setVisibility(View.GONE);
    			}
                // Returning false tells ExpandableListView the click was not consumed.
                return false;    
		    } 
		});
	}
 

	/**
	 * Callable from any thread: the work is posted to the handler, which dismisses the wait dialog
	 * and shows the message on the UI thread.
	 */
	private void onRequestFailed(final String text)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				mApplication.clearEcDialog();
				Toast.makeText(self, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Empties every list shared with the adapter and the spinner; the handler refills them, so
	 * this must run before each reload.
	 */
	private void clearData()
	{
		cd_id_name.clear();
		cdNames.clear();
		cdjl_list_xq.clear();
		cdjl_list.clear();
		childCheckBox.clear();
		cdjl_list_XQ.clear();
		groupCheckBox.clear();
	}
	

	/**
	 * handler异步处理
	 * */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// SET_QX carries the cancel reply and SETLIST carries the query reply; other codes
				// fall through to the default case.
				switch (msg.what) {
				case SET_QX:
				{
					Bundle bundle = msg.getData();
					qx_xmlStr = bundle.getString("qx_xmlStr");
					// 根据是否有succeed关键字来判断是否成功
					if(qx_xmlStr.indexOf("succeed")!=-1)
					{
						Toast.makeText(self, "取消订餐成功。", Toast.LENGTH_SHORT).show();
					}else
					{
						Toast.makeText(self, "取消订餐失败", Toast.LENGTH_LONG).show();
					}
					dialog = mApplication.getEcDlg();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
					
					// Either way the list is reloaded, which also clears the old check flags.
					getInfo();
					break;
				}
				
				case SETLIST: {
					//所有数据的解析
					domParser = new DomParser(context);
					Bundle bundle_02 = msg.getData();
					
					xmlStr = bundle_02.getString("xmlstr");
					selected_bottom.setVisibility(View.GONE);
					
					DomParser domParser = new DomParser(context);

					Document doc = domParser.getDoc(xmlStr);
					// A null document means the reply could not be parsed, so the failure path
					// runs and nothing is rebuilt.
					if (doc == null) {
						onRequestFailed("请求服务器失败，请稍后重试！");
						break;
					}
					Element root = doc.getDocumentElement();
					NodeList objNodes = root.getElementsByTagName("object");
					// If the reply has no "object" element, item(0) gives null and the next call
					// throws, which sends control to the catch block below.
					Element objNode_eml = (Element) objNodes.item(0);
					NodeList propertyNodes = objNode_eml.getElementsByTagName("property");
					
					// 获取餐段列表
					List<NodeList> childDocLists_cd = domParser.getNodeList(xmlStr, "property","searchList");
					NodeList objNodelist;  

					if (null != childDocLists_cd && childDocLists_cd.size() > 0)
					{
						// Reads the children of the first node in the first list returned for
						// "searchList"; each element child becomes one meal period.
						objNodelist = childDocLists_cd.get(0).item(0).getChildNodes();
						for (int i = 0; i < objNodelist.getLength(); i++)
						{
							Map<String, String> childDocMap = new HashMap<String, String>();
							Node objNode = objNodelist.item(i);
							if (objNode.getNodeType() == Node.ELEMENT_NODE)
							{
								NodeList objChildNodes = objNode.getChildNodes();
								if (null != objChildNodes
										&& objChildNodes.getLength() > 0)
								{
									Node tmpNode1 = domParser.getSpecNode(objChildNodes,"id");
									String id = domParser.getNodeValue(tmpNode1);
									if (null == id)
									{
										childDocMap.put("id", "0");
									} else
									{
										childDocMap.put("id", id);
									}

									Node tmpNode2 = domParser.getSpecNode(objChildNodes,"cdName");
									String name = domParser.getNodeValue(tmpNode2);
									childDocMap.put("cdName", name);
									
									Node tmpNode3 = domParser.getSpecNode(objChildNodes,"selected");
									String selected = domParser.getNodeValue(tmpNode3);
									childDocMap.put("selected", selected);

									//餐段id,name
									cdNames.add(name);
									// cdNames and cd_id_name get an entry together, which keeps
									// the spinner positions aligned with the id maps.
									cd_id_name.add(childDocMap);
								}
							}
						}
					}
					
					//设置餐段下拉列表
					spinner();
					
					// 获取餐段与起止时间
					List<NodeList> childDocLists = domParser.getNodeList(xmlStr, "property","childDoc");

					if (null != childDocLists && childDocLists.size() > 0)
					{
						// Each element child of the first "childDoc" node becomes one group with
						// its name, start time and end time.
						objNodelist = childDocLists.get(0).item(0).getChildNodes();
						for (int i = 0; i < objNodelist.getLength(); i++)
						{
							Map<String, String> childDocMap = new HashMap<String, String>();
							Node objNode = objNodelist.item(i);
							if (objNode.getNodeType() == Node.ELEMENT_NODE)
							{
								NodeList objChildNodes = objNode.getChildNodes();
								if (null != objChildNodes
										&& objChildNodes.getLength() > 0)
								{
									
									//获取 餐段名称
									Node tmpNode1 = domParser.getSpecNode(objChildNodes,"cdName");
									String cdName = domParser.getNodeValue(tmpNode1);
									childDocMap.put("cdName", cdName);
									
									//获取 开始时间
									Node tmpNode2 = domParser.getSpecNode(objChildNodes,"startTime");
									String startTime = domParser.getNodeValue(tmpNode2);
									childDocMap.put("startTime", startTime);
									
									
									//获取结束时间
									Node tmpNode3 = domParser.getSpecNode(objChildNodes,"endTime");
									String endTime = domParser.getNodeValue(tmpNode3);
									childDocMap.put("endTime", endTime);
									
									cdjl_list.add(childDocMap);
								}
							}
						}
					}
					
					//获取时间下面的订餐详情

					List<NodeList> childDocLists_dcjl = domParser.getNodeList(xmlStr, "dcjlList","dcjlList");

					if (null != childDocLists_dcjl && childDocLists_dcjl.size() > 0)
					{
						// Each NodeList returned for "dcjlList" becomes the child list of the
						// group at the same position in cdjl_list.
						for (int i = 0; i < childDocLists_dcjl.size(); i++)
						{
							List<Map<String, String>> children  = new ArrayList<Map<String, String>>();
							for (int j = 0; j < childDocLists_dcjl.get(i).getLength(); j++)
							{
								Map<String, String> childDocMap = new HashMap<String, String>();
								Node objNode = childDocLists_dcjl.get(i).item(j);
								objNode.getChildNodes();
								if (objNode.getNodeType() == Node.ELEMENT_NODE)
								{
										NodeList objChildNodes = objNode.getChildNodes();
										
										if (null != objChildNodes
												&& objChildNodes.getLength() > 0)
										{
											//获取 是否可取消
											Node tmpNode1 = domParser.getSpecNode(objChildNodes,"canCancelOrdering");
											String canCancelOrdering = domParser.getNodeValue(tmpNode1);
											childDocMap.put("canCancelOrdering", canCancelOrdering);
											
											//获取 订餐记录id
											Node tmpNode2 = domParser.getSpecNode(objChildNodes,"id");
											String id = domParser.getNodeValue(tmpNode2);
											childDocMap.put("id", id);
											
											//获取 餐店
											Node tmpNode3 = domParser.getSpecNode(objChildNodes,"csName");
											String csName = domParser.getNodeValue(tmpNode3);
											childDocMap.put("csName", csName);
											
											Node tmpNode4 = domParser.getSpecNode(objChildNodes,"typeName");
											String typeName = domParser.getNodeValue(tmpNode4);
											childDocMap.put("typeName", typeName);
											
											Node tmpNode5 = domParser.getSpecNode(objChildNodes,"count");
											String count = domParser.getNodeValue(tmpNode5);
											childDocMap.put("count", count);
											
											Node tmpNode6 = domParser.getSpecNode(objChildNodes,"priceSum");
											String priceSum = domParser.getNodeValue(tmpNode6);
											childDocMap.put("priceSum", priceSum);
											
										}
										// An empty map is still added when an element has no child
										// nodes, so such an entry still takes up a child position.
										children.add(childDocMap);
								}
								
							}
							cdjl_list_XQ.add(children);
						}
					}
					
					// childCheckBox gets one list per group in cdjl_list, indexed into
					// cdjl_list_XQ by the same position. Groups missing from cdjl_list_XQ are
					// added as empty lists.
					for (int i = 0; i < cdjl_list.size(); i++)
					{
						Map<String, Boolean> curCB = new HashMap<String,  Boolean>();
						curCB.put("groupCheck", false);
						groupCheckBox.add(curCB);
					}
					for (int i = 0; i < cdjl_list.size(); i++)
					{
						if (i >= cdjl_list_XQ.size())
						{
							cdjl_list_XQ.add(new ArrayList<Map<String, String>>());
						}
						List<Map<String, Boolean>>	childCB = new ArrayList<Map<String, Boolean>>();
						for(int j=0;j<cdjl_list_XQ.get(i).size();j++)
						{
							Map<String, Boolean> curCB = new HashMap<String, Boolean >();
							childCB.add(curCB);
							curCB.put(C_CB, false);
						}
						childCheckBox.add(childCB);
					}
					
					// Zero child lists means no groups and no records, so only the toast is shown
					// and no adapter is built.
					if(cdjl_list_XQ.size()==0)
					{
						Toast.makeText(self, "无订餐记录。", Toast.LENGTH_LONG).show();
					}else if(cdjl_list_XQ.size()>0)
					{
						// When no group has any records, both lists are cleared before building
						// the adapter, so the list shows no groups.
						boolean hasRecords = false;
						for (List<Map<String, String>> group : cdjl_list_XQ)
						{
							if (group.size() > 0)
							{
								hasRecords = true;
							}
						}
						if(!hasRecords)
						{
							no_dcjl.setVisibility(View.VISIBLE);
							cdjl_list.clear();
							cdjl_list_XQ.clear();
							getExpandableListView();
							Toast.makeText(self, "无订餐记录。", Toast.LENGTH_LONG).show();
						}else
						{
							no_dcjl.setVisibility(View.GONE);
							getExpandableListView();
						}
					}
					
					
					
					// The wait dialog is dismissed only after the list is built.
					dialog = mApplication.getEcDlg();
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
					break;
				}
				
				default:
					break;
				}

			} catch (Exception e) {
				// Any error while parsing or building resets all lists, rebuilds an empty list
				// view and shows the load-failure toast.
				Log.e("bleck_err", e.toString());
				clearData();
				getExpandableListView();
				onRequestFailed("数据加载失败。");
			}
			super.handleMessage(msg);
		}
	};;;

	/**
	 * Message codes shared by the worker threads and the handler.
	 */
	private static final int SET_QX = 1;
	private static final int SETLIST = 3;

	
	/**
	 * Confirmation dialog: the positive button runs CancleOrdering and then applies the zoom
	 * transition, and the negative button just closes the dialog.
	 */
	private void CancleDialog() {
		mDialog_dept = new AlertDialog.Builder(this).setTitle("取消菜单").
				setMessage("是否确认取消已选订餐？ ").setIcon(android.R.drawable.ic_dialog_alert).
				setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which) {
								CancleOrdering();
								Ordering.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
							}
								}).
								setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
										{
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();
									}
								}).create();
		mDialog_dept.show();
	}


	/**
	 * Csid is null only until the first child click, so after any click a request is sent even if
	 * it holds "false".
	 */
	private void CancleOrdering() {
		// 未选中订餐记录时不处理
		if (Csid != null)
		{
			{
				mApplication.showDialog(context, self);
				// 异步调用接口 用handler处理
				new Thread(new Runnable() {// 实现线程
							@Override
							public void run() {
								try {
									
									// Sends the comma-joined ids; the reply goes to the handler as
									// SET_QX, which checks for success and reloads.
									qx_xmlStr = service.quxiao_MyDcjl(Csid);
									Message msg = new Message();
									msg.what = SET_QX;
									Bundle data = new Bundle();
									data.putString("qx_xmlStr", qx_xmlStr);
									msg.setData(data);
									handler.sendMessage(msg);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									onRequestFailed("网络连接失败，请稍后重试。");
								} catch (IOException e) {
									e.printStackTrace();
									onRequestFailed("网络连接失败，请稍后重试。");
								}
							}
						}).start();
			}
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both close this screen and reopen the main activity with the same extras
		// as the back image.
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_HOME){ 
			
			this.finish();
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(),
					OaMainActivity.class);
			intent1.putExtra("ts", true);
			intent1.putExtra("ordering","yes");
			startActivity(intent1);
		} 
		// The event is still passed on to the superclass after the main activity is started.
		return super.onKeyDown(keyCode, event);
	}
}
