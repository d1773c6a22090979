/*
 * Lets the user pick a server-hosted system from a list fetched over HTTP, narrow it by category
 * and search text, and record the chosen system id before passing control onward. onCreate reads
 * the host from the "UserInfo" preferences; if it is non-empty, it creates service and calls
 * getNewSysList. getNewSysList runs the request on a background thread and posts either GET_SYS
 * with the raw response or Server_Err to handler on the main thread. handler parses the XML with
 * parseSysListXml into a status and a list of maps keyed "sysid", "sysname" and "syscate". On
 * "succeed", initialListView builds the category buttons, the popup data and the search watcher,
 * and updataList combines listsys, mCate and the search text whenever one of them changes.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.adapter.ChooseSysAdapter;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.OaService;
import solvimex.view.EcDialog;
import solvimex.view.LineMultipleLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChooseSystemActivity extends Activity implements Runnable,
		OnClickListener,OnItemClickListener {

	/**
	 * Holds this so anonymous listeners and the handler can refer to the activity directly.
	 */
	private ChooseSystemActivity self;
	private MoaApplication application;
	/**
	 * Message codes read by handler; they only need to differ from each other.
	 */
	private static final int Server_Err=295;
	private static final int GET_SYS = 296;
	private OaService service;
	private EcDialog dialog;
	
	/**
	 * listview shows the systems; list is the popup's category list, built on the first popAwindow
	 * call.
	 */
	private ListView listview, list;
	private ImageView left, arrow;
	private TextView center;
	private EditText search;
	/**
	 * Created once and reused; isOpenPop mirrors whether the arrow shows it open and is reset by
	 * the dismiss listener.
	 */
	private PopupWindow window;
	private boolean isOpenPop = false;
	private LineMultipleLayout sysCateLayout;
	/**
	 * One single-entry map per distinct category under KEY, backing the popup adapter; filled by
	 * initialListView.
	 */
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	
	/**
	 * Full parsed system list; null until a response has been handled, and the base that every
	 * filter pass starts from.
	 */
	private List<Map<String, Object>> listsys = null;
	/**
	 * Current category filter; an empty value or the "全部" label means no category restriction in
	 * updataList.
	 */
	private String mCate = "";
	
	/**
	 * The category button currently highlighted, so its background can be reset when another is
	 * chosen.
	 */
	private View curView = null;
	public static final String KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_system_layout);
		
		self = this;
		arrow = (ImageView) findViewById(R.id.arrow);
		
		getAllViewsDefinedInXml();
		initialView();
		application = (MoaApplication) getApplication();
		// Constants.HOST is used when no host is stored; only a stored empty string shows the
		// toast and skips the fetch, leaving service null.
		String host = self.getSharedPreferences("UserInfo", 0).getString("host", Constants.HOST);
        if (host.equalsIgnoreCase("")) {
        	Toast.makeText(self, "服务器地址为空，请在设置界面设置服务器地址", Toast.LENGTH_SHORT).show();
        } else {
			service=new OaService(application, host, null, null);
			getNewSysList();

        }
	}
	
	
	public void getAllViewsDefinedInXml() {
		listview = (ListView) findViewById(R.id.change_sys);
		left = (ImageView) findViewById(R.id.top_left_img);
		center = (TextView) findViewById(R.id.tv_top_center);
		search = (EditText) findViewById(R.id.et_search);
		search.setHint("请输入要搜索的系统");
		sysCateLayout = (LineMultipleLayout) findViewById(R.id.selectsyscate);

	}

	/**
	 * Flips isOpenPop, then either shows the popup anchored to v or dismisses it, swapping the
	 * arrow icon to match.
	 */
	public void changPopState(View v) {
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			arrow.setBackgroundResource(R.drawable.icon_arrow_up);
			popAwindow(v);
		} else {
			arrow.setBackgroundResource(R.drawable.icon_arrow_down);
			if (window != null) {
				window.dismiss();
			}
		}
	}

	/**
	 * The content view, adapter and size come from resources and are built only on the first call;
	 * later calls reuse window, reapply background, focus and dismiss listener, then show it near
	 * the top centre.
	 */
	private void popAwindow(View parent) {
		if (window == null) {
			LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = lay.inflate(R.layout.pop, null);
			list = (ListView) v.findViewById(R.id.pop_list);
			SimpleAdapter adapter = new SimpleAdapter(this, items,
					R.layout.pop_list_item, new String[] { KEY },
					new int[] { R.id.title });
			list.setAdapter(adapter);
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setOnItemClickListener(listClickListener);
			int x=(int)(getResources().getDimension(R.dimen.pop_x));
			int y=(int)(getResources().getDimension(R.dimen.pop_y));
			window = new PopupWindow(v, x, y);
		}
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		// Keeps isOpenPop and the arrow icon in sync however the popup closes, including the
		// dismiss after an item click.
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				isOpenPop = false;
				arrow.setBackgroundResource(R.drawable.icon_arrow_down);
			}
		});
		window.update();
		window.showAtLocation(parent, Gravity.TOP | Gravity.CENTER, 0, (int)(getResources().getDimension(R.dimen.pop_layout_y)));
	}
	
	/**
	 * Choosing a popup category sets mCate and also ContentHttpParams.qydm to it, reapplies the
	 * filter with the current search text, then closes the popup.
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			mCate = map.get(KEY).toString();
			ContentHttpParams.qydm=mCate;
			updataList(search.getText().toString());
			if (window != null)
				window.dismiss();
		}
	};

	/**
	 * Sets the title and click handlers; the listview item handler set here does nothing until
	 * initialListView replaces it.
	 */
	public void initialView() {

		center.setText("选择单位");
		center.setTextSize(18);
		arrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changPopState(v);
			}
		});
		left.setOnClickListener(this);
		listview.setOnItemClickListener(this);

	}

	/**
	 * Rebuilds the visible list from listsys on every call and replaces the adapter. An entry is
	 * kept when its sysname contains s and mCate is empty, "全部" or equal to its syscate; for
	 * example, with mCate "A" and s "x", only category-A entries whose name contains "x" stay.
	 */
	public void updataList(String s) {

		List<Map<String, Object>> newlist = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for (Iterator<Map<String, Object>> iterator = listsys.iterator(); iterator
				.hasNext();) {
			map = (Map<String, Object>) iterator.next();

			// Entries with no sysname are dropped whatever the filter.
			if (map.get("sysname") != null) {
				String sysname = (String) map.get("sysname");
				String syscate = (String) map.get("syscate");
				if (sysname.contains(s.toString())) {
					if (mCate.equalsIgnoreCase("全部") || mCate.compareTo("") == 0)
						newlist.add(map);
					else if (mCate.equals(syscate))
						newlist.add(map);
				}
			}
		}
		ChooseSysAdapter puw = new ChooseSysAdapter(self, newlist);
		listview.setAdapter(puw);

	}

	/**
	 * Runs once a "succeed" response is parsed. It fills items and the category buttons, attaches
	 * the search watcher, publishes listsys on MoaApplication.list and shows the unfiltered list.
	 */
	public void initialListView() {

		if (listsys != null) {
			items.clear();
			for (int i = 0; i < listsys.size(); i++) {
				String cate = (String) listsys.get(i).get("syscate");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(KEY, cate);
				// HashMap equality compares entries, so a fresh map holding the same category
				// equals an earlier one; each distinct syscate, null included, gets exactly one
				// item and one button.
				if (!items.contains(map)) {
					items.add(map);

					Button tmpButton = new Button(self);
					tmpButton.setText(cate);
					tmpButton.setTextSize(16);
					tmpButton.setPadding(15, 15, 15, 15);
					// The buttons share this activity's onClick, which treats any Button as a
					// category choice.
					tmpButton.setOnClickListener(this);
					tmpButton.setTextColor(Color.BLACK);
					tmpButton.setBackgroundDrawable(self.getResources()
							.getDrawable(R.drawable.catebg));
					sysCateLayout.addView(tmpButton);
				}
			}
			search.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Each text change reapplies the filter with the new text and the current
					// mCate.
					updataList(s.toString());
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				public void afterTextChanged(Editable s) {
				}
			});
			MoaApplication.list = listsys;
			ChooseSysAdapter puw = new ChooseSysAdapter(self, listsys);

			listview.setAdapter(puw);
			// Replaces the no-op handler from initialView; a tap commits the chosen system and
			// moves on.
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);

					String sysid = null;

					// Without a sysid the global ids are left unchanged and sysid stays null,
					// which is still written to "appPath" below.
					if (map.get("sysid") != null) {
						sysid = map.get("sysid").toString();
						Constants.APP_PATH = sysid;
						ContentHttpParams.qydm=sysid;
						MoaApplication.TEMP_ORG_ID = null;
						MoaApplication.ORG_ID = null;
					}
					Object o = null;
					if (map.get("sysname") != null)
						o = (Object) map.get("sysname");// 获取系统名称
					Intent intent = new Intent();
					if (o != null)
						intent.putExtra("alias", o.toString());
					
					//每次选择系统都把appPath保存到用户设置信息中
					SharedPreferences preference = self.getSharedPreferences("UserInfo", 0);
					Editor editor = preference.edit();
					editor.putString("appPath", sysid);
					editor.commit();

					// With no active Settings, it calls Logo.goNext when no activities are
					// tracked, otherwise it calls clearsome with LoginActivity; with active
					// Settings it calls its goNext. The activity then finishes in every case.
					Settings tempset = ((MoaApplication) self.getApplication())
							.getSettingactive();
					if (tempset == null) {
						EcActivityManager eam = EcActivityManager
								.getEcActivityManager();
						if (eam.getActivityCount() == 0) {

							Logo logo = Logo.getInstance();

							if (logo != null) {

								logo.goNext();

							}
						} else {
							// 如果有logo、login界面已经打开依次关闭
							eam.clearsome(LoginActivity.class);
						}

					} else {
						tempset.goNext();
					}
					self.finish();

				}
			});
		}
	}

	public void run() {

	}

	/**
	 * The left image closes the screen. Any Button is taken as a category: the previous one is
	 * unhighlighted, this one highlighted, and mCate is set to its text before refiltering.
	 */
	public void onClick(View v) {
		
		if (v == left)
			finish();
		else if (Button.class.isInstance(v)) {			
			
			if(curView != null){
				curView.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.catebg));		
			}	
			
			v.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.cateselbg));
			mCate = ((Button) v).getText().toString();
			updataList(search.getText().toString());
			curView = v;
		}
		
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	/**
	 * Shows the application's progress dialog, then calls GetSysList off the main thread. The
	 * result only reaches the UI through handler. ClientProtocolException and IOException become
	 * Server_Err; every path that sends a message leads to disdialog.
	 */
	public void getNewSysList()
    {
		
		application.clearEcDialog();
		application.showDialog(self,self);
        Thread getSysThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sysStr = service.GetSysList();
                    Message msg = handler.obtainMessage();
                    msg.what = GET_SYS;
                    Bundle b = new Bundle();
                    b.putString("sysStr", sysStr);
                    msg.setData(b);
                    handler.sendMessage(msg);
                } catch (ClientProtocolException e) {
                    Message msg = handler.obtainMessage();
                    msg.what = Server_Err;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } catch (IOException e) {
                    Message msg = handler.obtainMessage();
                    msg.what = Server_Err;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
        getSysThread.start();
    }
	
	/**
	 * Created as a field, so it is bound to the main thread's looper and may touch views.
	 */
	public Handler handler = new Handler() {
	    public void handleMessage(android.os.Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	        case Server_Err:
	        {
	        	Toast.makeText(self, "连接服务器失败，请检查服务器地址配置。", Toast.LENGTH_SHORT).show();
	        	disdialog();
	        }
	            break;
	        case GET_SYS:
	        	String sysStr=msg.getData().getString("sysStr");
	        	// A null or empty response skips parsing and only shows the no-response toast.
	        	if(sysStr!=null&&!sysStr.equalsIgnoreCase(""))
	        	{
	        		
	        		Pair<String,List<Map<String,Object>>> sysInfo = parseSysListXml(sysStr);
	        		// listsys is assigned before the status check, so "noxml" and "error" leave it
	        		// null.
	        		listsys = sysInfo.second;
	                
	                String status = sysInfo.first;
	                // A null status, meaning no object named "succeed" was seen, gives no toast
	                // and no list, only the dialog dismissal.
	                if (status!=null&&status.equalsIgnoreCase("noxml")) {
	                    Toast.makeText(self, "返回的xml错误，请退出软件重新启动，若还是有错误,请退出软件联系维护人员检查服务器", Toast.LENGTH_SHORT).show();
	                } else if(status!=null&&status.equalsIgnoreCase("error")) {
	                    Toast.makeText(self, "服务器出错，请联系维护人员检查服务器,请退出软件", Toast.LENGTH_SHORT).show();
	                }else if(status!=null&&status.equalsIgnoreCase("succeed"))
	                {
	                	initialListView();
	                }
	        	}
	        	else
	        	{
	        		Toast.makeText(self, "服务器无响应，请退出软件，检查网络状况，或联系维护人员检查服务器", Toast.LENGTH_SHORT).show();
	        	}
	        	disdialog();
	            break;
	        }
	    };
	};
	
	
    /**
     * Dismisses the application's dialog only if it is showing, then clears the application's
     * reference to it.
     */
    public void disdialog(){
        dialog=application.getEcDlg();
        if(dialog!=null&&dialog.isShowing())
        {
                dialog.dismiss();
                application.setEcDlg(null);
        }

}
    /**
     * Returns a status and a list. "noxml" or "error" come with a null list; otherwise the status
     * is "succeed" if such an object appeared, or null. On parser or IO exceptions the trace is
     * printed and whatever was collected is returned.
     */
    public Pair<String, List<Map<String,Object>>> parseSysListXml(String xmlStr)
    {
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        Map<String,Object> map = new HashMap<String,Object>();
        String loginStatus=null;
        try 
        {
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // encoding given to setInput.
            ByteArrayInputStream xml = new ByteArrayInputStream(xmlStr.getBytes());
            parser.setInput(xml, "UTF-8");                                        //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) 
            {
                switch (eventType) 
                {
                case XmlPullParser.START_DOCUMENT:
                    // Checks the raw string, so any leading whitespace before "<?xml" also yields
                    // "noxml".
                    if(!xmlStr.startsWith("<?xml"))
                    {
                        return new Pair<String,List<Map<String,Object>>>("noxml",null);
                    }
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if(name.equalsIgnoreCase("object"))
                    {
                        int attrCount=parser.getAttributeCount();
                        for(int i=0;i<attrCount;i++)
                        {
                            String attrName=parser.getAttributeName(i);
                            if("name".equals(attrName))
                            {
                                String tmpValue=parser.getAttributeValue(i);
                                // This fresh map is never added to the list; records are only
                                // added at a "sysid" property.
                                if(tmpValue!=null&&!"extend".equals(tmpValue))
                                {
                                	map=new HashMap<String,Object>();
                                }
                                if(tmpValue!=null&&"error".equals(tmpValue))
                                {
                                	return new Pair<String,List<Map<String,Object>>>("error",null);
                                }
                                // Parsing continues after "succeed"; the flag only sets the status
                                // returned at the end.
                                if(tmpValue!=null&&"succeed".equals(tmpValue))
                                {
                                	loginStatus="succeed";
                                }
                            }
                        }
                    }
                    else if(name.equalsIgnoreCase("property"))
                    {
                        int attrCount=parser.getAttributeCount();
                        for(int i=0;i<attrCount;i++)
                        {
                            String attrName=parser.getAttributeName(i);
                            if("name".equals(attrName))
                            {
                                String propName=parser.getAttributeValue(i);
                                // A sysid starts and adds a new record, and later sysname and
                                // syscate fill that same map. Example: sysid 7 then sysname X
                                // gives {sysid=7, sysname=X}; values seen before any sysid go into
                                // a map that is never added to the list.
                                if("sysid".equals(propName))
                                {
                                	map=new HashMap<String,Object>();
                                    // nextText reads the element's text and moves the parser to
                                    // its end tag.
                                    String sysid=parser.nextText();
                                    map.put("sysid", sysid);
                                    list.add(map);
                                }
                                else if("sysname".equals(propName))
                                {
                                        String sysname=parser.nextText();
                                        map.put("sysname", sysname);

                                }
                                else if("syscate".equals(propName))
                                {
                                    String syscate=parser.nextText();
                                    map.put("syscate", syscate);
                                }
                                else if("describe".equals(propName))
                                {
                                	
                                }
                                // Stops scanning the attributes once the "name" attribute has been
                                // handled.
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
            xml.close();
        }catch (XmlPullParserException e) 
        {
            e.printStackTrace();
        }catch (IOException e) 
        {
            e.printStackTrace();
        }
        return new Pair<String,List<Map<String,Object>>>(loginStatus,list);
    }





}
