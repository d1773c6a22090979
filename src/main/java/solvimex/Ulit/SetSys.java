/*
 * Fetches the list of selectable systems on a worker thread and hands the raw reply to `handler`,
 * which runs on the thread that built this object. There `parseSysListXml` turns the reply into a
 * status plus maps keyed "sysid" and "sysname", a toast reports each failure status, and a `Logo`
 * host moves on. The chosen system is kept in the "UserInfo" preferences under "appPath", which
 * `isNeedCreateDialog` compares with the fetched list. `createSysChoice` shows the systems in the
 * shared popup `pw`, filters them with `getNewList` and saves the tapped entry.
 */
package solvimex.Ulit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.adapter.ChooseSysAdapter;
import solvimex.emoa.main.R;
import solvimex.http.OaService;
import solvimex.main.ChooseSystemActivity;
import solvimex.main.Constants;
import solvimex.main.Logo;
import solvimex.main.MoaApplication;
import solvimex.main.Settings;
import solvimex.view.EcDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 该类用来处理选择系统的逻辑
 *
 */
public class SetSys{
	/**
	 * Message codes that the worker thread in `getNewSysList` sends to `handler`; `Next` is
	 * received but does nothing.
	 */
	private static final int Server_Err=295;
	private static final int GET_SYS=296;
	private static final int Next=297;
	private ListView listview=null;
	private Activity self=null;
	private OaService service=null;
	private View mainview=null;
	private EditText search=null;
	private EcDialog dialog=null;
	private ImageView mClear=null;
	private MoaApplication application=null;
	
	public SetSys(MoaApplication application,OaService service,Activity self,View mainview){
		this.application=application;
		this.service=service;
		this.self=self;
		this.mainview=mainview;
	}
	
	/**
	 * Takes the progress dialog held by `MoaApplication`, closes it only if it is showing, and
	 * clears the application's reference. It is called at the end of both handled results.
	 */
	public void disdialog() {
			dialog = application.getEcDlg();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				application.setEcDlg(null);
			}
		}
	
	/**
	 * 根据保存的系统路径，判断是否需要创建系统选择对话框
	 * @param context 逻辑操作界面
	 * @param list 系统列表
	 * @return 创建系统选择对话框的标志位
	 */
	public boolean isNeedCreateDialog(Context context,List<Map<String,Object>> list){
		// Starts as true and turns false only when a non-empty "appPath" is saved and matches,
		// ignoring case, the sysid of some entry. Example: saved "OA1" with sysids "oa1" and "hr"
		// gives false, while a saved "" or no match gives true. Entries without a sysid are
		// skipped.
		boolean rstneed=true;
		SharedPreferences config = self.getSharedPreferences("UserInfo", 0);
		String localconfigpath=config.getString("appPath","");
		if (!localconfigpath.equalsIgnoreCase("")){
			for(Map<String,Object> map:list){
				Object obj=map.get("sysid");
				if(obj!=null){
					String sysid=obj.toString();
					if(sysid.equalsIgnoreCase(localconfigpath)){
						rstneed=false;
						break;
					}
				}
			}
		}
		return rstneed;
	}
	

	/**
	 * Popup built by `createDialog` and closed by the back button and the list click in
	 * `createSysChoice`; it stays null until `createDialog` runs.
	 */
	PopupWindow pw = null;
	private void createDialog(View dialog) {
		DisplayMetrics dispMetrics = new DisplayMetrics();
		self.getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		android.view.WindowManager.LayoutParams attrs = self.getWindow().getAttributes();
		// In full-screen mode the popup covers the whole display. Otherwise `rect.top`, the top of
		// the visible frame below the status bar, is subtracted, e.g. 1920 - 72 = 1848 pixels
		// tall.
		if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			pw = new PopupWindow(dialog, dispMetrics.widthPixels, dispMetrics.heightPixels, true);
		} else {
			Rect rect = new Rect();
			View view = self.getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			int viewHeight = dispMetrics.heightPixels - rect.top;
			pw = new PopupWindow(dialog, dispMetrics.widthPixels, viewHeight,true);
		}
		// A background drawable is set so that, together with `setOutsideTouchable`, a touch
		// outside the popup can close it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.update();
		pw.setTouchable(true);// 这一句控制是否可点击。
		pw.setFocusable(true);
		// The popup is anchored to the bottom of `mainview`, so with the height chosen above it
		// fills the area under the status bar.
		pw.showAtLocation(mainview, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Created without a Looper, so it runs on the thread that constructs `SetSys`. The worker
	 * posts `GET_SYS` with the reply under "sysStr", or `Server_Err` when the request throws.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case Server_Err:
				Toast.makeText(self, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u670d\u52a1\u5668\u5730\u5740\u914d\u7f6e\u3002", Toast.LENGTH_SHORT).show();
				// After a connection failure only the `Logo` start screen carries on, to its
				// update check; other hosts only lose the dialog.
				if(Logo.class.isInstance(self)){
					((Logo)self).autoUpdateSoft();	//如果是启动画面，后面自动升级
				}
				disdialog();
				break;
			case GET_SYS:
				String sysStr=msg.getData().getString("sysStr");
				// A null or empty reply skips parsing and moves on; only the startup screen
				// (Logo) goes to the next screen here.
				if(sysStr==null||sysStr.equalsIgnoreCase("")){
					Toast.makeText(self, "\u670d\u52a1\u5668\u65e0\u54cd\u5e94\uff0c\u8bf7\u9000\u51fa\u8f6f\u4ef6\uff0c\u68c0\u67e5\u7f51\u7edc\u72b6\u51b5\uff0c\u6216\u8054\u7cfb\u7ef4\u62a4\u4eba\u5458\u68c0\u67e5\u670d\u52a1\u5668", Toast.LENGTH_SHORT).show();
					if(Logo.class.isInstance(self)){
						((Logo)self).goNext();//换界面
					}
				}else{
					 // `pair.first` is "noxml", "error", "succeed" or null, and `pair.second` is
					 // null for the first two. A null status shows no toast; the dialog is still
					 // closed below.
					 Pair<String,List<Map<String,Object>>> pair=parseSysListXml(sysStr);
					 List<Map<String,Object>> list=pair.second;
					 String status=pair.first;
					if(status!=null&&status.equalsIgnoreCase("noxml")){
						Toast.makeText(self, "\u8fd4\u56de\u7684xml\u9519\u8bef\uff0c\u8bf7\u9000\u51fa\u8f6f\u4ef6\u91cd\u65b0\u542f\u52a8\uff0c\u82e5\u8fd8\u662f\u6709\u9519\u8bef,\u8bf7\u9000\u51fa\u8f6f\u4ef6\u8054\u7cfb\u7ef4\u62a4\u4eba\u5458\u68c0\u67e5\u670d\u52a1\u5668", Toast.LENGTH_SHORT).show();
					}else if(status!=null&&status.equalsIgnoreCase("error")){
						Toast.makeText(self, "\u670d\u52a1\u5668\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ef4\u62a4\u4eba\u5458\u68c0\u67e5\u670d\u52a1\u5668,\u8bf7\u9000\u51fa\u8f6f\u4ef6", Toast.LENGTH_SHORT).show();
					}else if(status!=null&&status.equalsIgnoreCase("succeed")){//成功
						boolean need=isNeedCreateDialog(self,list);	//系统切换的界面是否需要创建，需要ture，不需要false
						need=false;
						if(need){//如果要切换系统
							Intent intent=new Intent();
							intent.setClass(self, ChooseSystemActivity.class);
							self.startActivity(intent);
						}else{	//不需要切换系统
							if(Logo.class.isInstance(self)){
								((Logo)self).goNext();//换界面
							}
						}
					}
				}
				// Runs after every `GET_SYS` outcome, so the progress dialog closes whether
				// parsing succeeded or not.
				disdialog();
				break;
			case Next:
				break;
			}
		}
	};
	
	/**
	 * 用XmlPullParser解析系统列表xml
	 * @param str 服务器返回的xml
	 * @return 解析状态和系统列表
	 */
	public Pair<String,List<Map<String ,Object>>> parseSysListXml(String str){
		// Walks the reply once with a pull parser. An object whose name attribute is "error" ends
		// parsing with ("error", null), and one named "succeed" sets the status. A "sysid"
		// property starts a new map with its text, and the next "sysname" property adds its text
		// and appends that map. Example: an object named succeed holding sysid "A" then sysname
		// "B" returns ("succeed", [{sysid=A, sysname=B}]).
		XmlPullParser parser=Xml.newPullParser();
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		Map<String,Object> map=new HashMap<String,Object>();;
		//解析状态，返回成功时为"succeed"
		String string = null;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes());
			parser.setInput(in,"UTF-8");
			int eventType=parser.getEventType();		
			while(eventType!= XmlPullParser.END_DOCUMENT){
				String name=null;
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:		//文档开始
                    // The reply must begin literally with "<?xml". Leading whitespace or any other
                    // start gives "noxml" at the first event.
                    if (str.startsWith("<?xml") == false) {
                    	return new Pair<String,List<Map<String,Object>>>("noxml", null); 
                    }	
					break;
				case XmlPullParser.START_TAG:			//元素开始
					name=parser.getName();
					if(name.equalsIgnoreCase("object")){
						int attr_num=parser.getAttributeCount();
						for(int u=0;u<attr_num;u++){
							String typeStr=parser.getAttributeName(u);
							if("name".equals(typeStr)){
								String tmpValue = parser.getAttributeValue(u);
								// Any object name other than "extend" starts a fresh map, so an
								// object named "extend" keeps filling the current one.
								if ( tmpValue != null && "extend".equals(tmpValue) == false){
									map = new HashMap<String, Object>();
								}
								if ( tmpValue != null && "error".equals(tmpValue)){
									return new Pair<String,List<Map<String,Object>>>("error", null);
								}
								if ( tmpValue != null && "succeed".equals(tmpValue)){
									string = "succeed";
								}
							}
						}
						break;
					}else if(name.equalsIgnoreCase("property")){
						int attr_num=parser.getAttributeCount();
						for(int u=0;u<attr_num;u++){
							String typeStr=parser.getAttributeName(u);
							if("name".equals(typeStr)){
								String tmpFullName = parser.getAttributeValue(u);
								if("sysid".equals(tmpFullName)){
									map = new HashMap<String, Object>();
									// `nextText` leaves the parser on the element's end tag, so
									// the following `next()` continues after it.
									String sysid=parser.nextText();
									map.put("sysid", sysid);
								}else if("sysname".equals(tmpFullName)){
									String sysname=parser.nextText();
									map.put("sysname", sysname);
									// A map joins the list only when "sysname" arrives. If no
									// "sysid" came first it carries only the name, and a "sysid"
									// with no later "sysname" is dropped.
									list.add(map);
								}
								// Leaves the attribute loop after the first "name" attribute.
								break;
							}
						}
						break;
					}
					break;
				}
				eventType = parser.next();
			}
			in.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return new Pair<String,List<Map<String,Object>>>("noxml", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Pair<String,List<Map<String,Object>>>(string,list);
	}
	
	/**
	 * 该方法用于异步获得系统的列表数据
	 */
	public void getNewSysList(){
		// Only a `Settings` host gets a progress dialog opened here; other hosts start the request
		// without one.
		if(Settings.class.isInstance(self)){
			application.clearEcDialog();
            application.showDialog(self,self);
		}
		Thread getSysThread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					 // Blocking network call kept off the calling thread; its reply or failure
					 // reaches `handler`. Runtime exceptions are not caught and end the thread
					 // without a message.
					 String sysStr=service.GetSysList();
					 Message msg=handler.obtainMessage();
					 msg.what=GET_SYS;
					 Bundle b=new Bundle();
					 b.putString("sysStr", sysStr);
					 msg.setData(b);
					 handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					Message msg=handler.obtainMessage();
		    		msg.what=Server_Err;
		    		handler.sendMessage(msg);
					e.printStackTrace();
				} catch (IOException e) {
					Message msg=handler.obtainMessage();
		    		msg.what=Server_Err;
		    		handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
		getSysThread.start();
	}
	
	/**
	 * 该方法暂时没有使用
	 * 创建系统的选择对话框
	 * @param list_arg 系统列表
	 */
	private void createSysChoice(List<Map<String,Object>> list_arg){
		// Inflates the selection layout, sets the header and search hint, and hides the right
		// icon. It calls `createDialog` before filling the list, so `pw` exists when the back
		// button and the item click close it.
		View view=LayoutInflater.from(self)
				.inflate(R.layout.choose_system_layout, null);
		listview=(ListView)view.findViewById(R.id.change_sys);
		ImageView left=(ImageView)view.findViewById(R.id.top_left_img);
		TextView center=(TextView)view.findViewById(R.id.tv_top_center);
		ImageView right=(ImageView)view.findViewById(R.id.top_right_img);
		search=(EditText)view.findViewById(R.id.et_search);
		search.setHint("\u8bf7\u8f93\u5165\u8981\u641c\u7d22\u7684\u7cfb\u7edf");
		center.setText("\u8bf7\u9009\u62e9\u4e00\u4e2a\u7cfb\u7edf");
		center.setTextSize(18);
		right.setVisibility(View.GONE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});
		mClear = (ImageView) view.findViewById(R.id.ib_cleartext);
		mClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
		createDialog(view);
		// The full list is kept in `MoaApplication.list`, so every search filters the complete
		// list rather than the previous result.
		MoaApplication.list=list_arg;
		ChooseSysAdapter puw=new ChooseSysAdapter(self, list_arg);
		listview.setAdapter(puw);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String,Object> map=(Map<String,Object>)arg0.getItemAtPosition(arg2);
				String sysid=null;
				if(map.get("sysid")!=null){
					sysid=map.get("sysid").toString();
					// A tapped map without a sysid leaves `APP_PATH` and both org ids unchanged,
					// yet null is still saved as "appPath" below.
					Constants.APP_PATH=sysid;
					MoaApplication.TEMP_ORG_ID=null;	//如果切换了系统，就需要重置相关信息
					MoaApplication.ORG_ID=null;
				}
				Object o=null;
				if(map.get("sysname")!=null){
					o=map.get("sysname");
				}
				Intent intent=new Intent();
				if(o!=null){
					intent.putExtra("alias", o.toString());
				}
				SharedPreferences preference=self.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor _edit=preference.edit();
				// Saves the same value that `isNeedCreateDialog` later compares; `commit` writes
				// it before the screen changes.
				_edit.putString("appPath", sysid);
				_edit.commit();
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
				if(Logo.class.isInstance(self)){
					((Logo)self).goNext();//换界面
				}
				if(Settings.class.isInstance(self)){
					((Settings)self).goNext();//换界面
				}
			}
		});	
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change builds a new adapter from the filtered list instead of updating
				// the existing one.
				List<Map<String,Object>> mlist = getNewList(s.toString(),MoaApplication.list);								
				ChooseSysAdapter puw = new ChooseSysAdapter(self, mlist);
				listview.setAdapter(puw);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});		
	}
	
	/**
	 * 按系统名称过滤系统列表
	 * @param str 搜索的字符串，为空时返回原列表
	 * @param list 系统列表
	 * @return 过滤后的列表
	 */
	public List<Map<String,Object>> getNewList(String str, List<Map<String,Object>> list){
		// Returns the very list passed in for an empty query and an empty new list for null.
		// Otherwise it keeps the entries whose sysname contains the query, case-sensitively.
		// Example: "Fin" keeps "Finance" but not "finance" or unnamed entries.
		List<Map<String,Object>> newlist = new ArrayList<Map<String,Object>>();
		if(str!=null&&str.equalsIgnoreCase("")){
			newlist=list;
		}else if(str!=null){
			for(Map<String,Object> map:list){
				if(map.get("sysname")!=null){
					String sysname=(String)map.get("sysname");
					if(sysname.contains(str)){
						newlist.add(map);
					}
				}
			}
		}
		return newlist;
	}
}
