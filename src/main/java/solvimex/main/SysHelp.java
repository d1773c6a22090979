/*
 * Shows a paged list of help documents fetched from the OA server and opens the tapped one in
 * HelpPdfView. onCreate builds an OaService from the saved "UserInfo" settings and calls getInfo.
 * getInfo fetches one page on a worker thread and posts the XML to handler, which runs setList to
 * parse entries into helplist and then getHelpList to bind the adapter and set the footer.
 * Pull-to-refresh resets start and isLoadFirstPage so setList clears the list, while load-more
 * appends the next page. Opened items are remembered as booleans keyed by item id in the
 * "helpSTATUS" preferences, written by onItemClick and read by getView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.Ulit.DomParser;
import solvimex.Ulit.ParseXml;
import solvimex.emoa.main.R;
import solvimex.http.OaService;
import solvimex.view.EcDialog;
import solvimex.view.XListView;
import solvimex.view.XListViewFooter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SysHelp extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Context context;
	private ImageView back;
	private XListView list;
	private RelativeLayout rlNofile;
	private List<Map<String, Object>> helplist = null;
	private OaService service;
	private MoaApplication mApplication = null;
	private DomParser domParser;
	private String xmlStr;
	private SharedPreferences preference;
	private EcDialog dialog;
	private SysHelp self;
	private static final int SETLIST = 1;
	/**
	 * Sent with pagesize to getFQAList. onRefresh resets it to 1 and onLoadMore adds one, so the
	 * first load-more after a refresh requests 2.
	 */
	int start = 1;// 分页开始行
	int pagesize = 10;// 分页每页显示多少行
	private boolean isRefresh = false;
	private boolean isLoadingMore = false;
	/**
	 * While true, the next setList clears helplist and takes the server total into toalNum. onLoad
	 * sets it false after every bind, so later pages are appended.
	 */
	private boolean isLoadFirstPage = true;
	private String hasShownNum = "0";
	/**
	 * Server-reported total kept as text. It is replaced only when a first page is parsed, and
	 * getHelpList parses it with Integer.parseInt.
	 */
	private String toalNum = "0";
	
	/**
	 * Created on the first getHelpList call. Later calls only notify it, so the list keeps a
	 * single adapter.
	 */
	private BaseAdapter baseAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_help);
		initViews();
		context = this;
		self = this;
		rlNofile=(RelativeLayout)findViewById(R.id.rl_nofile);
		mApplication = (MoaApplication) getApplication();
		preference = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		// Each preference falls back to the default given here when the key is absent.
		String host = preference.getString("host",  "http://oaserver.example/");
		String loginUrl = preference.getString("loginUrl",  "domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		String appPath = preference.getString("appPath", "");

		service = new OaService(mApplication, host, loginUrl, appPath);
		
		// Marks the initial request as a first page so setList clears the list and reads the
		// total.
		isLoadFirstPage = true;
		getInfo();
	}
	
	/**
	 * Wires the back button and the list listeners, enables pull-to-load and creates the empty
	 * helplist that setList fills.
	 */
	private void initViews(){
		back = (ImageView) findViewById(R.id.top_left_img);
		list = (XListView) findViewById(R.id.help_list);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		helplist = new ArrayList<Map<String, Object>>();
		back.setOnClickListener(this);
		list.setOnItemClickListener(this);
		list.setHasShownNum("0");
	}

	@Override
	public void onClick(View v) {
		if (v == back){
			finish();
		}
	}

	/**
	 * Runs on the main thread after setList. It binds or refreshes the adapter, updates the footer
	 * from the shown and total counts, and swaps between the list and the empty layout.
	 */
	private void getHelpList() {
		if (baseAdapter == null) {
			baseAdapter = new BaseAdapter() {
				public int getCount() {
					return helplist.size(); // 返回数组的长度
				}

				public Object getItem(int position) {
					return helplist.get(position);
				}

				public long getItemId(int position) {
					return position;
				}

				public View getView(int position, View convertView,
						ViewGroup parent) {
					ViewHolder holder;
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.listitem, null);
						holder = new ViewHolder();
						// 得到各个控件的对象,放到holder中
						holder.imageView = (ImageView) convertView.findViewById(R.id.iv_listitem_left);
						holder.tvAbove = (TextView) convertView.findViewById(R.id.tv_listitem_top);
						holder.tvBelow = (TextView) convertView.findViewById(R.id.tv_listitem_bottom);
						holder.tvDateTime = (TextView) convertView.findViewById(R.id.tv_listitem_datetime);
						holder.tvDocstatus=(TextView)convertView.findViewById(R.id.tv_listitem_docstatus);

						convertView.setTag(R.id.tag_first, holder); // 绑定ViewHolder对象
					}
					else {
						holder = (ViewHolder) convertView.getTag(R.id.tag_first); // 取出holder
					}
					Map<String, Object> itemData = (Map<String, Object>) getItem(position);
					holder.tvAbove.setText(itemData.get("title") == null ? "" : itemData.get("title").toString());
					holder.tvDateTime.setText(itemData.get("createTime") == null ? "" : itemData.get("createTime").toString());
					// 设置图片
					holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.item_not_click));
					SharedPreferences sp = context.getSharedPreferences(
							"helpSTATUS", MODE_PRIVATE);
					// The item id is the preference key. The opened image is used only when a
					// stored value exists and is true.
					if (sp.contains(itemData.get("id").toString())) {
					  boolean hasClicked=sp.getBoolean(itemData.get("id").toString(), true);
						if(hasClicked){
							holder.imageView.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.item_has_clicked));
						}
					}
					return convertView;
				}
			};
			list.setAdapter(baseAdapter);
		} else {
			baseAdapter.notifyDataSetChanged();
		}
		
		hasShownNum = helplist.size() + "";
		if (hasShownNum != null) {
			list.setHasShownNum(hasShownNum);
		}
		// onLoad stops the refresh and load indicators before the footer text and its state are
		// changed below.
		onLoad();
		// Example with pages of 10: 10 shown of a total of 25 takes the first branch and keeps
		// "more" text. 7 shown disables pull-to-load and blanks the text. 25 shown of 25 falls to
		// the last branch, which sets the end-of-list text.
		if ((helplist.size() >= 10 &&(helplist.size() < Integer.parseInt(toalNum)))) {
			XListViewFooter.more_txt_msg = "更多";
		} else if (helplist.size() < 10 && helplist.size() > 0) {
			list.setPullLoadEnable(false);
			XListViewFooter.more_txt_msg = "";
		} else if ((helplist.size() == Integer.parseInt(toalNum))) {
			XListViewFooter.more_txt_msg = "已是最后一条";
		}
		list.initFootViewAgain(hasShownNum, toalNum);
		// 8 and 0 are View.GONE and View.VISIBLE. A total of "0" or "" hides the list and shows
		// the no-file layout.
		if (toalNum != null && !toalNum.equals("")&&!toalNum.equals("0")) {
			rlNofile.setVisibility(8);
			list.setVisibility(0);
		} else {
			rlNofile.setVisibility(0);
			list.setVisibility(8);
		}

	}

	/**
	 * <h3>初始化，刷新</h3>
	 *
	 */
	private void onLoad() {
		// Called after every bind and after a failed fetch, so both indicators stop in either
		// case. It also stamps the refresh time and ends first-page mode.
		list.stopRefresh();
		list.stopLoadMore();
		list.foterttomTxt();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		String date = df.format(new Date());
		list.setRefreshTime(date);
		isLoadFirstPage = false;
	}

	/**
	 * Shows the application dialog, then runs the network call off the main thread. The result
	 * reaches the main thread as a SETLIST message carrying the XML under "xmlstr".
	 */
	private void getInfo() {
			mApplication.showDialog(context, self);
			new Thread(new Runnable() {
				public void run() {
					String admin = "admin";
					try {
						xmlStr=service.getFQAList(admin, start+"", pagesize+"");
						Message msg = new Message(); // 消息对象
						msg.what = SETLIST; // 消息的标识
						Bundle data = new Bundle(); // 传递的参数
						data.putString("xmlstr", xmlStr);
						msg.setData(data);
						handler.sendMessage(msg); // 向Handler发送消息
					} catch (IOException e1) {
						e1.printStackTrace();
						// On IOException nothing is parsed. Only the indicators are stopped and
						// the dialog cleared, and this runs through handler so the views are
						// touched on the main thread.
						handler.post(new Runnable() {
							public void run() {
								onLoad();
								mApplication.clearEcDialog();
							}
						});
					}
			}
		}).start();
	}

	/**
	 * Each element child of the first "childDoc" property becomes one map holding whichever of id,
	 * title, createTime and location it contains. A missing id text is stored as "0".
	 */
	private void setList(String xml) {

		domParser = new DomParser(context);
		if (isLoadFirstPage) {
			helplist.clear();
		}
		
	// 获取业务数据并解析
	if (xml != null) {
		
		List<NodeList> childDocLists_help = domParser.getNodeList(xml, "property", "childDoc");
		if (childDocLists_help != null && childDocLists_help.size() > 0) {
			// Only the first node of the first matching list is read. Any further childDoc nodes
			// are ignored.
			Node childDocList = childDocLists_help.get(0).item(0);
			NodeList objNodelist = childDocList.getChildNodes();
			for (int j = 0; j < objNodelist.getLength(); j++) {
				Map<String, Object> childDocMap = new HashMap<String, Object>();
				Node objNode = objNodelist.item(j);
				
				// Text and whitespace nodes between elements are skipped. Only element nodes
				// become rows.
				if (objNode.getNodeType() == Node.ELEMENT_NODE) {
					NodeList objChildNodes = objNode.getChildNodes();
					if (objChildNodes != null && objChildNodes.getLength() > 0) {

						Node tmpNode1 = domParser.getSpecNode(objChildNodes,
								"id");
						if (tmpNode1 != null) {
							String id = domParser.getNodeValue(tmpNode1);
							if (id == null) {
								childDocMap.put("id", "0");
							} else {
								childDocMap.put("id", id);
							}
						}
						
						Node tmpNode2 = domParser.getSpecNode(objChildNodes,
								"title");
						if (tmpNode2 != null) {
							String title =domParser.getNodeValue(tmpNode2);
								childDocMap.put("title", title);
						}
						
						Node tmpNode3 = domParser.getSpecNode(objChildNodes,
								"createTime");
						if (tmpNode3 != null) {
							String createTime =domParser.getNodeValue(tmpNode3);
								childDocMap.put("createTime", createTime);
						}
						
						Node tmpNode4 = domParser.getSpecNode(objChildNodes,
								"location");
						if (tmpNode4 != null) {
							String location =domParser.getNodeValue(tmpNode4);
								childDocMap.put("location", location);
						}
					// The map is added even when some keys were not found, and getView and
					// onItemClick later read "id" with toString.
					helplist.add(childDocMap);
					}
				}
			}
		}
		ParseXml parser=new ParseXml(self);
		// Reads the xmlStr field, which handler sets to the same string just before calling
		// setList.
		List<String> numbers=parser.getChildValueWithSameAttr(xmlStr, "property", "total", "name");
		if(isLoadFirstPage){
			if(numbers!=null&&numbers.size()>0){
				toalNum=numbers.get(0);
			}
		}
	}
		
	}
	/**
	 * Passes id, location, title and time extras to HelpPdfView and then records the item as
	 * opened. The preference is written only when the value is absent or false, and
	 * notifyDataSetChanged redraws the row with the opened image.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> helpdata = (Map<String, Object>) parent
				.getItemAtPosition(position);
		if (helpdata != null) {
			// toString here requires every row map to carry an "id".
			String Id = helpdata.get("id").toString();
			String Location = helpdata.get("location") == null ? null : helpdata.get("location").toString();
			String Title = helpdata.get("title") == null ? null : helpdata.get("title").toString();
			String Time = helpdata.get("createTime") == null ? null : helpdata.get("createTime").toString();
			Intent intent = new Intent();
			intent.putExtra("id", Id);
			intent.putExtra("location", Location);
			intent.putExtra("title", Title);
			intent.putExtra("time", Time);
			intent.setClass(context, HelpPdfView.class);
			startActivity(intent);
		
			SharedPreferences prefs = getSharedPreferences("helpSTATUS", MODE_PRIVATE);
			boolean hasClicked=true;
			if (prefs.contains(Id)) {
			  boolean tmpHasClicked=prefs.getBoolean(Id, true);
			  if(!tmpHasClicked){
				  SharedPreferences.Editor editor = prefs.edit();
				  editor.putBoolean(Id, hasClicked);	
				  editor.commit();
			  }
			}else{//如果没存过此条
				SharedPreferences.Editor editor = prefs.edit();  //拿到Editor
				editor.putBoolean(Id, hasClicked);//对此条设为已点击
				editor.commit();
			}
			baseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Created on the main thread, so the messages and runnables it receives run there. Any
	 * exception from parsing or binding is caught and logged under "bleck_err".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = null;
		try{	
			switch (msg.what) {

				case SETLIST:
					bundle = msg.getData();
					xmlStr = bundle.getString("xmlstr");
					/**
					 * 解析数据　
					 */
					dialog = mApplication.getEcDlg();
					setList(xmlStr);
					if (helplist != null) {
						getHelpList();
					}
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
					break;

				default:
					break;
			}
		}catch(Exception e){
			Log.e("bleck_err", e.toString());
		}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onRefresh() {
		// Returning to page 1 in first-page mode makes setList replace the list and refresh the
		// total.
		start = 1;
		isLoadFirstPage = true;
		getInfo();
	}

	@Override
	public void onLoadMore() {
		// Keeping isLoadFirstPage false makes the next page append and leaves toalNum unchanged.
		start++;
		
		isLoadFirstPage = false;

		getInfo();
	}

	// 当前View要重用的对象
	public final class ViewHolder {
		public ImageView imageView; // 图片
		public TextView tvAbove; // 文字
		public TextView tvBelow; // 文字
		public TextView tvDateTime;
		public TextView tvDocstatus;
	}
	
}
