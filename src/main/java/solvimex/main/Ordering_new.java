/*
 * Loads an ordering list from OaService for the date in ordering_time and the chosen cdid and
 * csTypeId, and parses the XML into three lists: cd entries for the spinner, csType entries for
 * the left list and csNames_xq entries for the right list. It shows these through lvButtonAdapter,
 * downloads each entry's image to a local file, and submits the chosen counts. Network calls run
 * on worker threads that send Message codes to handler, which updates the views on the main thread
 * and closes the dialog stored in MoaApplication. Next switches between the selection view (0) and
 * the confirm view (1); the confirm view works on csNames_xq_next, a copy without zero-count
 * entries. select_spinner decides whether a reload rebuilds the spinner and type lists or only the
 * item list.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DomParser;
import solvimex.Ulit.LoadOaImage;
import solvimex.adapter.SelectTimeDialog;
import solvimex.adapter.lvButtonAdapter;
import solvimex.emoa.main.R;
import solvimex.http.OaService;
import solvimex.view.EcDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Ordering_new extends Activity implements View.OnClickListener {

	/**
	 * Values for Message.what; worker threads send them and handleMessage branches on them.
	 */
	private static final int SET_SUBMIT = 0x001;
	private static final int GETIMAGE = 0x002;
	private static final int SETLIST = 0x003;
	private static final int SETREFRESH = 0x004;
	public static final int TIME_OUT = 0x005;
	private Context context;
	private OaService service;//设置get和post请求
	/**
	 * Raw XML from the last list request; getInfo writes it on its worker thread, and the SETLIST
	 * case reads it back from the message bundle.
	 */
	private String xmlStr;
	private String ordering_xmlStr;
	/**
	 * Stream returned by getOrderingImage; the loaders store each new stream here before writing
	 * it to a file, so loader threads running at the same time overwrite the same field.
	 */
	private InputStream image_xmlStr;
	private DomParser domParser;
	private SharedPreferences preference;
	private ListView left_csType, right_csTypeXq;
	private TextView title, next_back, next_before, ordering_newCount,ordering_newPriceSum;
	private TextView yoncan_time, ordering_canduan;
	private EditText ordering_time;
	private ImageView back, refresh, next,submit,back_next;
	private LinearLayout ll_submit, bottom, ll_list_left;
	private RelativeLayout chaxun, ll_newOrdering, re_saveOrdering;
	private Spinner spinner;
	private Button newOrdering;
	/**
	 * Date and time from the last pick in SelectTimeDialog; mMonth is passed to Calendar.set as it
	 * is, so it follows Calendar's zero-based months.
	 */
	private int mMonth;
	private int mDay;
	private int mYear;
	private int mHour;
	private int mMinute;
	public SelectTimeDialog datatimeDialog;
	private TextView mTmpTv;
	private String tmpDate = null;
	private MoaApplication mApplication;
	private EcDialog dialog;
	/**
	 * Same object as context; both are set in onCreate before getInfo runs, and both are used as
	 * the Activity argument for dialogs, toasts and LoadOaImage.
	 */
	private Ordering_new self;
	/**
	 * canduan is shown on the confirm view. cdid and csTypeId start empty and are sent with every
	 * list request. defaultCount is the count given to each parsed entry, and deadTime is the time
	 * text that timesure appends to the chosen date.
	 */
	private String canduan = "", cdid = "", csTypeId = "", defaultCount,deadTime;
	/**
	 * Stays -1 until a row of left_csType is tapped; while it is -1, the type list highlights the
	 * rows that the server marked selected.
	 */
	private int selectedPosition = -1;
	/**
	 * Next is 0 while the selection view shows and 1 on the confirm view; it is also passed to
	 * each lvButtonAdapter.
	 */
	private int Next = 0, Next_state = 0;
	private static final String[] spin = { "全部", "早餐", "中餐", "晚餐" };
	private ArrayAdapter<String> adapter;
	private boolean select_spinner = false; //为 true 时重新查询不再重建餐段和分类列表
	/**
	 * Spinner labels, filled in the same loop as cd_id_name, so index i of both lists refers to
	 * the same entry; an entry with no cdName adds a null label.
	 */
	private List<String> cdNames = new ArrayList<String>();
	/**
	 * Local image paths added by the image loaders; cleared before each reload from refresh, the
	 * spinner or the type list, and passed to lvButtonAdapter together with csNames_xq.
	 */
	private List<String> fileNames = new ArrayList<String>();
	private Handler handler = new Handler() { //处理提交、列表加载、图片下载等后台结果
		@Override
		public void handleMessage(Message msg) {
			try {
				// Each branch that ends a load dismisses the dialog stored in MoaApplication and
				// sets it back to null there, so a later lookup does not find a dialog that is
				// already closed.
				switch (msg.what) {
				// Sent by postFailure and by refresh on the confirm view; it only closes the
				// dialog.
				case SETREFRESH:
					dialog = mApplication.getEcDlg();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
					break;
				// getImage_03 sends this once per entry, and once for an empty list, so the right
				// list is rebound each time another image file has been written.
				case GETIMAGE:
					getCsNameXq();
					dialog = mApplication.getEcDlg();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
					break;
				case SETLIST:
					// A new parser for each response. The handler was created while the activity
					// was being constructed, so these cases run on the main thread.
					domParser = new DomParser(context);
					Bundle bundle = msg.getData();
					xmlStr = bundle.getString("xmlstr");
					if (xmlStr != null) {
						// defaultCount ends up "0" when the response has no defaultCount text or
						// getNodeValueEx finds no node; otherwise it is that node's value. For
						// example, "1" makes every entry start at count 1.
						if (xmlStr.indexOf("defaultCount") != -1) {
							Node node = domParser.getNodeValueEx(xmlStr,
									"property", "defaultCount");
							if (node != null){
								defaultCount = domParser.getNodeValue(node);
							}else{
								defaultCount = "0";
							}
							
						}
						if (xmlStr.indexOf("defaultCount") == -1) {
							defaultCount = "0";
						}
						// 获得菜式分类列表
						if (select_spinner == false) {
							// Only the first csTypeList match is read; each of its element
							// children becomes a map with id, csTypeName and selected, and that
							// map is appended to csType.
							List<NodeList> childDocLists_cstype = domParser
									.getNodeList(xmlStr, "property",
											"csTypeList");
							if (childDocLists_cstype != null	&& childDocLists_cstype.size() > 0) {
								int size = childDocLists_cstype.get(0).getLength();
								for (int j = 0; j < size; j++) {
									Map<String, Object> childDocMap = new HashMap<String, Object>();
									Node objNode = childDocLists_cstype.get(0).item(j);
									// Type 1 is Node.ELEMENT_NODE, so whitespace text nodes
									// between elements are skipped.
									if (objNode.getNodeType() == 1) {
										NodeList objChildNodes = objNode.getChildNodes();
										if (objChildNodes != null	&& objChildNodes.getLength() > 0) {
											Node tmpNode1 = domParser.getSpecNode	(objChildNodes, "id");
											if (tmpNode1 != null) {
												String id = domParser.getNodeValue(tmpNode1);
												// A null id is stored as "0", which the type list
												// click handler turns into an empty csTypeId.
												if (id == null) {
													childDocMap.put("id", "0");
												} else {
													childDocMap.put("id", id);
												}

											}
											Node tmpNode2 = domParser.getSpecNode(
													objChildNodes, "csTypeName");
											if (tmpNode2 != null) {
												String csTypeName = domParser	.getNodeValue(tmpNode2);
												childDocMap.put("csTypeName",csTypeName);
												

											}
											Node tmpNode4 = domParser.getSpecNode(objChildNodes,"selected");
											if (tmpNode4 != null) {
												String selected = domParser	.getNodeValue(tmpNode4);
												childDocMap.put("selected", selected);


											}
											csType.add(childDocMap);											
										}
									}
								}
							}
							// Binds left_csType only after csType has been filled.
							get_TypeList();	
						}
						
						// 获得默认所有的餐段名称
						if (select_spinner == false) {
							// Unlike csTypeList, this reads the children of the first child of the
							// first searchList match, which is one level deeper.
							List<NodeList> childDocLists_cd = domParser
									.getNodeList(xmlStr, "property", "searchList");
							if (childDocLists_cd != null
									&& childDocLists_cd.size() > 0) {
								NodeList objNodelist = childDocLists_cd.get(0)
										.item(0).getChildNodes();
								for (int i = 0; i < objNodelist.getLength(); i++) {
									Map<String, String> childDocMap = new HashMap<String, String>();
									Node objNode = objNodelist.item(i);
									if (objNode.getNodeType() == Node.ELEMENT_NODE) {
										NodeList objChildNodes = objNode
												.getChildNodes();
										if (objChildNodes != null
												&& objChildNodes.getLength() > 0) {
											Node tmpNode1 = domParser
													.getSpecNode(objChildNodes,
															"id");
											if (tmpNode1 != null) {
												String id = domParser
														.getNodeValue(tmpNode1);
												childDocMap.put("id", id);
											}
											Node tmpNode2 = domParser
													.getSpecNode(objChildNodes,
															"cdName");
											String cdName = null;
											if (tmpNode2 != null) {
												cdName = domParser
														.getNodeValue(tmpNode2);
												childDocMap.put("cdName",
														cdName);

											}

											Node tmpNode3 = domParser
													.getSpecNode(objChildNodes,
															"time");
											if (tmpNode3 != null) {
												String time = domParser
														.getNodeValue(tmpNode3);
												childDocMap.put("time",
														time);

											}
											Node tmpNode4 = domParser
													.getSpecNode(objChildNodes,
															"selected");
											if (tmpNode4 != null) {
												String selected = domParser
														.getNodeValue(tmpNode4);
												childDocMap.put("selected",
														selected);

											}
											// Both lists grow together here, so their indexes stay
											// aligned for the spinner listener, which looks up
											// cd_id_name by spinner position.
											cdNames.add(cdName);
											cd_id_name.add(childDocMap);
										}
									}
								}
							}
							// Rebinds the spinner to the now filled cdNames and applies the
							// server's selected flag.
							spinner();

						}

						// 获得默认所有菜式名称
						csNames_xq.clear();
						List<NodeList> childDocLists_xq = domParser.getNodeList(xmlStr, "property", "childDoc"); // 解析了一组<childDoc>
						if (childDocLists_xq != null && childDocLists_xq.size() > 0) {
							NodeList objNodelist = childDocLists_xq.get(0).item(0).getChildNodes();
							for (int i = 0; i < objNodelist.getLength(); i++) {
								HashMap<String, Object> childDocMap = new HashMap<String, Object>();
								Node objNode = objNodelist.item(i);
								if (objNode.getNodeType() == Node.ELEMENT_NODE) {
									NodeList objChildNodes = objNode.getChildNodes();
									if (objChildNodes != null	&& objChildNodes.getLength() > 0) {
										Node tmpNode1 = domParser.getSpecNode(objChildNodes, "csId");
										if (tmpNode1 != null) {
											String csId = domParser.getNodeValue(tmpNode1);
											childDocMap.put("csId", csId);
										}
										Node tmpNode2 = domParser.getSpecNode(objChildNodes,"csName");
										if (tmpNode2 != null) {
											String csName = domParser.getNodeValue(tmpNode2);
											childDocMap.put("csName", csName);

										}
										Node tmpNode3 = domParser.getSpecNode(objChildNodes, "csType");
										if (tmpNode3 != null) {
											String csType = domParser.getNodeValue(tmpNode3);
											childDocMap.put("csType", csType);

										}
										Node tmpNode4 = domParser.getSpecNode(objChildNodes, "sellPrice");
										if (tmpNode4 != null) {
											String sellPrice = domParser.getNodeValue(tmpNode4);
											childDocMap.put("sellPrice",sellPrice);
										}
										Node tmpNode5 = domParser.getSpecNode(objChildNodes,"uploadImgTime");
										if (tmpNode5 != null) {
											String uploadImgTime = domParser.getNodeValue(tmpNode5);
											childDocMap.put("uploadImgTime",uploadImgTime);
										}
										// Every entry starts at defaultCount, so the totals that
										// getCsNameXq shows start from that value; with
										// defaultCount "0" they read zero.
										childDocMap.put("count", defaultCount);
										csNames_xq.add(childDocMap);
									}
								}
							}
						}
						
						// Binds the list before any image exists; getImage_03 later rebinds it
						// through GETIMAGE as the files arrive.
						getCsNameXq();
						
						// This dialog is closed before getImage_03 shows its own, so one dialog
						// covers the XML load and another covers the image downloads.
						dialog = mApplication.getEcDlg();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							mApplication.setEcDlg(null);
						}
						getImage_03();
											
					} else {
						// With no response, only the dialog is closed; the lists stay as clearData
						// left them before the request.
						if (xmlStr == null) {
							dialog = mApplication.getEcDlg();
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								mApplication.setEcDlg(null);
							}
						}
						

					}
					break;
				// Any response that contains "succeed" counts as success. Either way, the dialog
				// closes and this activity is replaced by Ordering.
				case SET_SUBMIT:
					Bundle bundle1 = msg.getData();
					ordering_xmlStr = bundle1.getString("ordering_xmlStr");
					// A null response makes indexOf throw; the catch below only logs it, so the
					// dialog and this activity stay as they are.
					if (ordering_xmlStr.indexOf("succeed") != -1) {
						Toast.makeText(self, "订餐成功。", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(self, "订餐失败", Toast.LENGTH_LONG).show();
					}
					dialog = mApplication.getEcDlg();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
					finish();
					Intent intent = new Intent(self,
							Ordering.class);
					startActivity(intent);
					break;
				// Removes the file at picfilepath because the loaders download only when the file
				// is missing; a partly written file would otherwise never be fetched again.
				case TIME_OUT:
					Bundle bundle_timeout = msg.getData();
					String	picfilepath = bundle_timeout.getString("picfilepath");
					File filename = new File(picfilepath);
					if (filename.exists()) {
						filename.delete();
					}
					Toast.makeText(context, "下载超时！",
							Toast.LENGTH_LONG).show();
					dialog = mApplication.getEcDlg();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("bleck_err", e.toString());
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Each map holds id, cdName, time and selected from one searchList child.
	 */
	private List<Map<String, String>> cd_id_name = new ArrayList<Map<String, String>>();
	/**
	 * Each map holds id, csTypeName and selected from one csTypeList child.
	 */
	private List<Map<String, Object>> csType= new ArrayList<Map<String,Object>>();

	/**
	 * Entries for the right list, with csId, csName, csType, sellPrice, uploadImgTime and count;
	 * these are the maps given to lvButtonAdapter on the selection view.
	 */
	private ArrayList<HashMap<String, Object>> csNames_xq = new ArrayList<HashMap<String, Object>>();
	/**
	 * The confirm view's list: copies of the entries without those whose count is "0". This is the
	 * list that submit sends.
	 */
	private ArrayList<HashMap<String, Object>> csNames_xq_next = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ordering_new);
		// initView must run first because spinner() uses the spinner view. At this point cdNames
		// is empty, so the spinner stays empty until SETLIST calls spinner() again.
		initView();
		spinner();
		context = this;
		self = this;
		title.setText("我要订餐");
		// The first request asks for today's date in yyyy-MM-dd.
		ordering_time.setText(getStatetime_now());
		chaxun.setVisibility(View.GONE);
		newOrdering.setVisibility(View.GONE);
		next.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.GONE);
		back.setOnClickListener(this);
		ordering_time.setOnClickListener(this);
		next_back.setOnClickListener(this);
		next_before.setOnClickListener(this);
		refresh.setOnClickListener(this);
		submit.setOnClickListener(this);
		next.setOnClickListener(this);
		back_next.setOnClickListener(this);
		mApplication = (MoaApplication) getApplication();
		// Mode 0 is Context.MODE_PRIVATE; host and appPath default to empty strings when they are
		// not stored.
		preference = this.getSharedPreferences("UserInfo", 0);
		String host = preference.getString("host", "");
		String loginUrl = preference.getString("loginUrl",
				"domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		String appPath = preference.getString("appPath", "");
		service = new OaService(mApplication, host, loginUrl, appPath);
		// Starts the first load; context, self, mApplication and service must all be set before
		// this call.
		getInfo();
	}

	// 初始化布局
	private void initView() {
		title = (TextView) findViewById(R.id.tv_top_center); // 布局标题
		chaxun = (RelativeLayout) findViewById(R.id.ll_select);
		newOrdering = (Button) findViewById(R.id.new_ordering);
		refresh = (ImageView) findViewById(R.id.top_right_img);
		next = (ImageView) findViewById(R.id.ordering_next);
		bottom = (LinearLayout) findViewById(R.id.llayout_blwj_bottom);
		back = (ImageView) findViewById(R.id.top_left_img);
		ordering_time = (EditText) findViewById(R.id.ordering_time);
		spinner = (Spinner) findViewById(R.id.ordering_spinner);
		next_back = (TextView) findViewById(R.id.ordering_next_back);
		next_before = (TextView) findViewById(R.id.ordering_next_before);
		ll_newOrdering = (RelativeLayout) findViewById(R.id.ll_new_ordering);
		re_saveOrdering = (RelativeLayout) findViewById(R.id.re_save_ordering);
		left_csType = (ListView) findViewById(R.id.left_csType);
		right_csTypeXq = (ListView) findViewById(R.id.right_csxq);
		ordering_newCount = (TextView) findViewById(R.id.ordering_new_count);
		ordering_newPriceSum = (TextView) findViewById(R.id.ordering_newPriceSum);
		yoncan_time = (TextView) findViewById(R.id.yoncan_time);
		ordering_canduan = (TextView) findViewById(R.id.ordering_canduan);
		ll_list_left = (LinearLayout) findViewById(R.id.ll_list_left);
		submit = (ImageView) findViewById(R.id.im_ordering_submit);
		back_next = (ImageView) findViewById(R.id.back_next);
	}

	/**
	 * Shows the shared dialog, then fetches on a new thread with the date text, cdid and csTypeId,
	 * and passes the XML to handler as SETLIST, whose case parses it and starts the image
	 * downloads. A ClientProtocolException or IOException goes to postFailure instead, so the
	 * dialog is still closed.
	 */
	private void getInfo() {
		mApplication.showDialog(context, self);
		new Thread(new Runnable() {
			public void run() {
				try {
					xmlStr = service.getOrderingList(ordering_time.getText().toString(),cdid,csTypeId);
					Message msg = new Message();
					msg.what = SETLIST;
					Bundle data = new Bundle();
					data.putString("xmlstr", xmlStr);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure();
				} catch (IOException e) {
					e.printStackTrace();
					postFailure();
				}
			}
		}).start();
	}

	/**
	 * Both are queued on handler in this order: the toast Runnable first, then SETREFRESH, which
	 * closes the dialog.
	 */
	private void postFailure() {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, "网络连接失败，请稍后重试。", Toast.LENGTH_SHORT).show();
			}
		});
		handler.sendEmptyMessage(SETREFRESH);
	}

	/**
	 * Starts one thread per entry. Each thread fetches the image stream, writes it when the local
	 * file is missing, adds the path to fileNames and sends GETIMAGE; a ClientProtocolException
	 * sends TIME_OUT with the path instead. A GETIMAGE is also sent right after the threads start,
	 * and an empty list still gets one GETIMAGE from a thread so the dialog closes.
	 */
	private void getImage() {
		mApplication.showDialog(context, self);
		if (csNames_xq != null && csNames_xq.size() > 0) {			
			for (int i = 0; i < csNames_xq.size(); i++) {
				final String csId = csNames_xq.get(i).get("csId").toString();
				final String csName = csNames_xq.get(i).get("csName")
						.toString();
				final String uploadImgTime = csNames_xq.get(i).get(
						"uploadImgTime").toString();
				new Thread(new Runnable() {
					public void run() {
						try {
							LoadOaImage loi = null;
							// The stream is fetched before the existence check, so a request is
							// made even when the file already exists.
							image_xmlStr = service.getOrderingImage(csId);
							Pair<String, Boolean> pair;
							loi = new LoadOaImage(self, self);
							pair = loi.imagefolderIsExists(self, csId,uploadImgTime);
							String picfilepath = pair.first;
							File filename = new File(picfilepath);
							if (!filename.exists()) {
								readFile(filename, image_xmlStr);
							}
							fileNames.add(picfilepath);
							Message msg = new Message();
							msg.what = GETIMAGE;
							handler.sendMessage(msg);
						} catch (ClientProtocolException e) {
							LoadOaImage loi = null;
							Pair<String, Boolean> pair;
							loi = new LoadOaImage(self, self);
							pair = loi.imagefolderIsExists(self, csId,uploadImgTime);
							String picfilepath = pair.first;
							Message msg = new Message();
							msg.what = TIME_OUT;
							Bundle data = new Bundle();
							data.putString("picfilepath", picfilepath);
							msg.setData(data);
							handler.sendMessage(msg);
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			Message msg = new Message();
			msg.what = GETIMAGE;
			handler.sendMessage(msg);
		} else if (csNames_xq.size() == 0) {
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					msg.what = GETIMAGE;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Dispatches on the clicked view; several buttons share the selection and confirm views and
	 * switch between them through Next.
	 */
	public void onClick(View v) {
		if (v == back) { // 返回上一区
			this.finish();
		} else if (v == submit) { // 确认订餐
			// Submits only while the chosen date plus deadTime is not in the past. The worker
			// sends csNames_xq_next with the date from yoncan_time and cdid, and the SET_SUBMIT
			// case handles the reply.
			boolean timesure = timesure();
			if (timesure == true) {
				mApplication.showDialog(context, self);
				new Thread(new Runnable() {
					public void run() {
						try {
							ordering_xmlStr = service.submitOrderingList(yoncan_time.getText().toString(),csNames_xq_next, cdid);
							Message msg = new Message();
							msg.what = SET_SUBMIT;
							Bundle data = new Bundle();
							data.putString("ordering_xmlStr", ordering_xmlStr);
							msg.setData(data);
							handler.sendMessage(msg);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							postFailure();
						} catch (IOException e) {
							e.printStackTrace();
							postFailure();
						}
					}
				}).start();
			}else{
				Toast.makeText(this, "此餐段订餐时间已过，请返回重新订餐。", Toast.LENGTH_SHORT).show();
			}
			
		} else if (v == refresh) { // 刷新当前界面
			// On the selection view, a refresh clears counts, images and lists, then reloads.
			// select_spinner is left as it is, so after a spinner or type choice the cd and type
			// lists are kept.
			if (Next == 0) { // 当前是上一区
				ordering_newCount.setText("已选择：0份");
				ordering_newPriceSum.setText("￥:共0元");
				xmlStr = "";
				fileNames.clear();
				clearData();
				getInfo();
			} else if (Next == 1) { // 当前是下一区
				// On the confirm view, the list is only rebound from csNames_xq_next with a copy
				// of all image paths. The thread exists only to send SETREFRESH, which closes the
				// dialog shown just before.
				mApplication.showDialog(context, self);
				List<String> filePaths = new ArrayList<String>(); // 获取当前图片列表
				for (int i = 0; i < fileNames.size(); i++) {
					filePaths.add(fileNames.get(i).toString());
				}
				lvButtonAdapter listItemAdapter = new lvButtonAdapter(this,
						csNames_xq_next,
						// 需要绑定的数据
						R.layout.csname_xq_item, // 每一行的布局
						new String[] { "csName", "sellPrice", "count" }, // 动态数组中的数据源的键对应到定义布局的View中
						new int[] { R.id.csname_new, R.id.csprice_new,
								R.id.count_count }, ordering_newCount,
						ordering_newPriceSum, self, Next, filePaths);
				right_csTypeXq.setAdapter(listItemAdapter);
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = SETREFRESH;
						handler.sendMessage(msg);
					}
				}).start();
				return;
			}
		} else if (v == ordering_time) {
			createDTDialog(ordering_time);
		} else if (v == next) {
			// The count label is compared with the text written for zero; the view switches only
			// when the label differs.
			if (ordering_newCount.getText().toString().equals("已选择：0份")) {
				Toast.makeText(this, "请点餐。", Toast.LENGTH_LONG).show();
			} else {
				if (Next == 0) {
					Next = Next + 1;
					back.setVisibility(View.GONE);
					back_next.setVisibility(View.VISIBLE);
					next.setVisibility(View.GONE);
					submit.setVisibility(View.VISIBLE);
					ll_newOrdering.setVisibility(View.GONE);
					re_saveOrdering.setVisibility(View.VISIBLE);
					title.setText("确认订餐");
					yoncan_time.setText(ordering_time.getText().toString());
					ordering_canduan.setText(canduan);
					ll_list_left.setVisibility(View.GONE);
					bottom.setVisibility(View.GONE);
					// Builds new maps with string values, so changes on the confirm view do not
					// reach the entries in csNames_xq.
					ArrayList<HashMap<String, Object>> csNames = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < csNames_xq.size(); i++) {
						HashMap<String, Object> childDocMap = new HashMap<String, Object>();
						childDocMap.put("csId", csNames_xq.get(i).get("csId").toString());
						childDocMap.put("csName", csNames_xq.get(i).get("csName").toString());
						childDocMap.put("csType", csNames_xq.get(i).get("csType").toString());
						childDocMap.put("sellPrice", csNames_xq.get(i).get("sellPrice").toString());
						childDocMap.put("uploadImgTime", csNames_xq.get(i).get("uploadImgTime").toString());
						childDocMap.put("count", csNames_xq.get(i).get("count").toString());
						csNames.add(childDocMap);
					}
					// csNames_xq_next refers to this same list object, so the removals below apply
					// to it too.
					csNames_xq_next = csNames;

					List<String> filePaths = new ArrayList<String>(); //获取当前图片列表
					for (int i = 0; i < fileNames.size(); i++) {
						filePaths.add(fileNames.get(i).toString());
					}
					// Drops zero-count entries together with image paths that contain csId
					// followed by csName; i-- and j-- re-check an index after a removal. With
					// counts ["0","2"], entry 0 is removed and i becomes -1, then 0, which now
					// holds the former entry 1.
					for (int i = 0; i < csNames.size(); i++) {
						if (csNames.get(i).get("count").toString().equals("0")) {
							String csId_csName = csNames.get(i).get("csId").toString() + csNames.get(i).get("csName").toString();
							for (int j = 0; j < filePaths.size(); j++) {
								String filepath = filePaths.get(j);
								if (filepath.indexOf(csId_csName) != -1) {
									filePaths.remove(j);
									j--;
								}
							}
							csNames.remove(i);
							i--;
						}
					}
					lvButtonAdapter listItemAdapter = new lvButtonAdapter(this, csNames, // 需要绑定的数据
							R.layout.csname_xq_item, // 每一行的布局
							new String[] { "csName", "sellPrice", "count" }, // 动态数组中的数据源的键对应到定义布局的View中
							new int[] { R.id.csname_new, R.id.csprice_new, R.id.count_count }, ordering_newCount, ordering_newPriceSum, self, Next, filePaths);
					right_csTypeXq.setAdapter(listItemAdapter);

				}
			}
		}else if (v == back_next) {
			// Returns to the selection view and binds csNames_xq with all of fileNames, so the
			// counts chosen earlier show again.
			Next = 0;
			back.setVisibility(View.VISIBLE);
			back_next.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
			submit.setVisibility(View.GONE);
			ll_newOrdering.setVisibility(View.VISIBLE);
			re_saveOrdering.setVisibility(View.GONE);
			title.setText("我要订餐");
			ll_list_left.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			lvButtonAdapter listItemAdapter = new lvButtonAdapter(this,
					csNames_xq, // 需要绑定的数据
					R.layout.csname_xq_item, // 每一行的布局
					new String[] { "csName", "sellPrice", "count" }, // 动态数组中的数据源的键对应到定义布局的View中
					new int[] { R.id.csname_new, R.id.csprice_new,
							R.id.count_count }, ordering_newCount,
							ordering_newPriceSum, self, Next, fileNames);
			right_csTypeXq.setAdapter(listItemAdapter);
		}else if (v == next_back) {
			// Follows the same path as the next button, but toggles next_back and next_before,
			// shows the bottom bar, and copies entries without uploadImgTime.
			if (ordering_newCount.getText().toString().equals("已选择：0份")) {
				Toast.makeText(this, "请点餐。", Toast.LENGTH_LONG).show();
			} else {
				if (Next == 0) {
					Next = Next + 1;
					next_back.setVisibility(View.GONE);
					next_before.setVisibility(View.VISIBLE);
					ll_newOrdering.setVisibility(View.GONE);
					re_saveOrdering.setVisibility(View.VISIBLE);
					title.setText("确认订餐");
					yoncan_time.setText(ordering_time.getText().toString());
					ordering_canduan.setText(canduan);
					ll_list_left.setVisibility(View.GONE);
					bottom.setVisibility(View.VISIBLE);
					ArrayList<HashMap<String, Object>> csNames = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < csNames_xq.size(); i++) {
						HashMap<String, Object> childDocMap = new HashMap<String, Object>();
						childDocMap.put("csId", csNames_xq.get(i).get("csId").toString());
						childDocMap.put("csName", csNames_xq.get(i).get("csName").toString());
						childDocMap.put("csType", csNames_xq.get(i).get("csType").toString());
						childDocMap.put("sellPrice", csNames_xq.get(i).get("sellPrice").toString());
						childDocMap.put("count", csNames_xq.get(i).get("count").toString());
						csNames.add(childDocMap);
					}
					csNames_xq_next = csNames;

					List<String> filePaths = new ArrayList<String>(); // 获取当前图片列表
					for (int i = 0; i < fileNames.size(); i++) {
						filePaths.add(fileNames.get(i).toString());
					}
					for (int i = 0; i < csNames.size(); i++) {
						if (csNames.get(i).get("count").toString().equals("0")) {
							String csId_csName = csNames.get(i).get("csId").toString() + csNames.get(i).get("csName").toString();
							for (int j = 0; j < filePaths.size(); j++) {
								String filepath = filePaths.get(j);								
								if (filepath.indexOf(csId_csName) != -1) {
									filePaths.remove(j);
									j--;
								}
							}
							csNames.remove(i);
							i--;
						}
					}

					lvButtonAdapter listItemAdapter = new lvButtonAdapter(this,
							csNames, // 需要绑定的数据
							R.layout.csname_xq_item, // 每一行的布局
							new String[] { "csName", "sellPrice", "count" }, // 动态数组中的数据源的键对应到定义布局的View中
							new int[] { R.id.csname_new, R.id.csprice_new,R.id.count_count }, ordering_newCount,ordering_newPriceSum, self, Next, filePaths);
					right_csTypeXq.setAdapter(listItemAdapter);
				} 
			}
		} else if (v == next_before) {
			// Acts only from the confirm view; restores the selection view bound to csNames_xq and
			// fileNames.
			if (Next == 1) {
				Next = Next - 1;
				next_back.setVisibility(View.VISIBLE);
				next_before.setVisibility(View.GONE);
				ll_newOrdering.setVisibility(View.VISIBLE);
				re_saveOrdering.setVisibility(View.GONE);
				title.setText("我要订餐");
				ll_list_left.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				lvButtonAdapter listItemAdapter = new lvButtonAdapter(this,
						csNames_xq, // 需要绑定的数据
						R.layout.csname_xq_item, // 每一行的布局
						new String[] { "csName", "sellPrice", "count" }, // 动态数组中的数据源的键对应到定义布局的View中
						new int[] { R.id.csname_new, R.id.csprice_new,
								R.id.count_count 
						}, 
						ordering_newCount,
						ordering_newPriceSum, self, Next, fileNames);
				right_csTypeXq.setAdapter(listItemAdapter);
			}
		}
		
	}

	// Spinner 餐段 选择监听类
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Reads the cd entry at the spinner position, so cd_id_name must have an entry at that
		 * index. select_spinner becomes true, so the reload keeps the cd and type lists and
		 * refreshes only the items.
		 */
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			Map<String, String> map = cd_id_name.get(position);
			canduan = map.get("cdName");
			cdid = map.get("id");
			deadTime  = map.get("time");
			select_spinner = true;
			ordering_newCount.setText("已选择：0份");
			ordering_newPriceSum.setText("共：¥0元");
			fileNames.clear();
			clearData();
			getInfo();

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	// 获取spinner餐段列表
	private void spinner() {

		// The adapter wraps cdNames itself, so a fresh adapter is built each time the list has
		// been refilled.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cdNames);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);
		if (cd_id_name.indexOf("ture") == -1) {
			// The loop keeps the last entry whose selected value is "true" and takes canduan and
			// deadTime from it. An entry with no selected value makes equals throw. The listener
			// is attached only after this selection is made.
			for (int i = 0; i < cd_id_name.size(); i++) {
				Map<String, String> map = cd_id_name.get(i);
				if (map.get("selected").equals("true")) {
					spinner.setSelection(i, true);
					canduan = cdNames.get(i).toString();
					deadTime = map.get("time").toString();
				}
			}
		}else {
			spinner.setSelection(0, true);
			canduan = cdNames.get(0).toString();
			deadTime = cd_id_name.get(0).get("time");
		}
		// 添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	}

	// 创建日期选择dialog（时间弹出框）
	public void createDTDialog(TextView mTv) {

		// Opens the dialog at the current date and time. The listener writes the picked day as
		// yyyy-MM-dd into mTv and retitles the dialog with that text, while the first title uses
		// yyyy年MM月dd日.
		final Calendar calendar = Calendar.getInstance(Locale.CHINA);
		mTmpTv = mTv; // 点击DialogDateTimePicker按钮，或按钮输入框

		SelectTimeDialog.OnDateTimeSetListener datetimeListener = new SelectTimeDialog.OnDateTimeSetListener() {
			public void onDateSet(int start_year, int start_monthOfYear,
					int start_dayOfMonth, int start_hour, int start_minute) {

				mYear = start_year;
				mMonth = start_monthOfYear;
				mDay = start_dayOfMonth;
				mHour = start_hour;
				mMinute = start_minute;
				SimpleDateFormat Ecformat = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				// Calendar.set keeps the current seconds and milliseconds, which do not affect the
				// yyyy-MM-dd output.
				calendar.set(mYear, mMonth, mDay, mHour, mMinute); // 公历
				tmpDate = Ecformat.format(calendar.getTime());
				mTmpTv.setText(tmpDate);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar1 = Calendar.getInstance(Locale.CHINA);
				calendar1.set(mYear, mMonth, mDay); // 公历

				datatimeDialog.setTitle(format.format(calendar1.getTime()));

			}
		};

		Date myDate = new Date();
		calendar.setTime(myDate);
		//调用构造方法
		datatimeDialog = new SelectTimeDialog(context, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),self);
		System.out.println(calendar.toString());  //时间结构
		System.out.println(Calendar.MINUTE);

		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		datatimeDialog.setTitle(format.format(calendar.getTime()));
		datatimeDialog.setonDateTimeSetListener(datetimeListener);
		datatimeDialog.show();
	}

	/**
	 * Returns today as yyyy-MM-dd; adding 0 days leaves the calendar unchanged.
	 */
	public String getStatetime_now() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 格式化时间

		Calendar c = Calendar.getInstance();

		c.add(Calendar.DATE, 0);
		Date monday = c.getTime();
		String PRE_MONDAY = sdf.format(monday);
		return PRE_MONDAY;

	}
	/**
	 * Same as getStatetime_now but with the time of day, for example ending in 09:05:30. timesure
	 * parses it with a pattern that has no seconds, and SimpleDateFormat.parse ignores the
	 * trailing ":30".
	 */
	public String getStatetime_now_HH() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 格式化时间
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0);
		Date monday = c.getTime();
		String PRE_MONDAY = sdf.format(monday);
		return PRE_MONDAY;
		
	}

	/**
	 * Always empties the item lists, but empties the cd and type lists only while select_spinner
	 * is false, which matches the SETLIST case, where those lists are refilled only then.
	 */
	private void clearData() {
		csNames_xq.clear();
		csNames_xq_next.clear();
		if (select_spinner == false) {
			cd_id_name.clear();
			cdNames.clear();
			csType.clear();
		}
	}

	/**
	 * Binds left_csType to an adapter over csType. On a tap, it remembers the row, turns the row's
	 * id into csTypeId, and reloads the items for that type without rebuilding the cd and type
	 * lists.
	 */
	private void get_TypeList() {
		BaseAdapter baseAdapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused; a layout is inflated only when no view is passed in.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.cstype_item, parent, false);
				}

				Map<String, Object> itemData = (Map<String, Object>) getItem(position);
				TextView nameTextView = (TextView) convertView
						.findViewById(R.id.csType_name);
				nameTextView.setText(itemData.get("csTypeName").toString());
				// For an entry parsed without a selected node there is no value here, and toString
				// throws.
				String selected = itemData.get("selected").toString();
				// Before the first tap, the server's selected flag decides the highlight; after
				// it, only the row at selectedPosition is highlighted.
				if (selectedPosition == -1) { 
					// 选择默认的是后台返回的选中的一行,页面初始化
					if (selected.equals("true")) {
						convertView.setBackgroundResource(R.drawable.left_cstype);						
					} else {
						convertView.setBackgroundResource(R.color.lightblue);
					}
				}else {

				if (position == selectedPosition) {
					// 选中了,设置选中背景
					convertView.setBackgroundResource(R.drawable.left_cstype);
				} else {
					// 未选中,设置普通背景
					convertView.setBackgroundResource(R.color.lightblue);
				}
				}
				return convertView;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return csType.get(position);
			}

			public int getCount() {
				return csType.size();
			}
		};
		left_csType.setAdapter(baseAdapter); 
		left_csType.setDivider(null);
		left_csType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View paramView,
					int position, long id) { 
				//点击后只按所选分类重新查询菜式，不重建餐段和分类列表
				select_spinner = true;
				selectedPosition = position;
				Map<String, Object> itemData = (Map<String, Object>) csType.get(position);
				csTypeId = itemData.get("id").toString();
				
				// "0" is the id stored when the id value was missing, and it is sent as an empty
				// csTypeId.
				if (csTypeId.equals("0")) {
					csTypeId = "";
				}
				ordering_newCount.setText("已选择：0份");
				ordering_newPriceSum.setText("共：¥0元");
				fileNames.clear();
				clearData();
				getInfo();

				// The tapped row is highlighted at once; notifyDataSetChanged then redraws every
				// row from selectedPosition.
				paramView.setBackgroundResource(R.drawable.left_cstype); // 选中颜色
				baseAdapter.notifyDataSetChanged();
			}
		});
	}

	// 展示菜式详情并统计已选份数和总价
	private void getCsNameXq() {
		// Resets to the selection view state because this method always binds csNames_xq.
		Next = 0;
		lvButtonAdapter listItemAdapter = new lvButtonAdapter(this,
				csNames_xq, // 需要绑定的数据
				R.layout.csname_xq_item, // 每一行的布局
				new String[] { "csName", "sellPrice", "count" }, // 动态数组中的数据源的键对应到定义布局的View中
				new int[] { R.id.csname_new, R.id.csprice_new, R.id.count_count }, ordering_newCount,
				ordering_newPriceSum, self, Next, fileNames);
		right_csTypeXq.setAdapter(listItemAdapter);
		// Sums count times sellPrice over all entries. For example, counts 2 and 1 at prices 12.5
		// and 8 give 3 portions and 33.0. A count or price that is not a number throws.
		int ordering_count = 0;
		Float oredring_priceSum = 0.00f;
		for (int i = 0; i < csNames_xq.size(); i++) {
			HashMap<String, Object> appInfo = csNames_xq.get(i);
			String Count = appInfo.get("count").toString();
			Float price = Float.valueOf(appInfo.get("sellPrice").toString());
			if (Integer.parseInt(Count) == 0) {

			} else {
				ordering_count = ordering_count + Integer.parseInt(Count);
				oredring_priceSum = oredring_priceSum + price
						* Integer.parseInt(Count);

			}
		}
		// Appending "0" to the Float's text, for example turning "33.0" into "33.00", still parses
		// to 33.0; the DecimalFormat then prints it with two decimals as "33.00".
		String sum = oredring_priceSum + "0";
		Float Sum = Float.valueOf(sum);
		DecimalFormat fnum = new DecimalFormat("##0.00");
		sum = fnum.format(Sum);
		ordering_newCount.setText("已选择：" + ordering_count + "份");
		ordering_newPriceSum.setText("共：¥" + sum + "元");
	}

	/**
	 * Replaces csNames_xq with the given list itself rather than a copy, so later changes through
	 * either reference are seen by the other.
	 */
	public void initValue(ArrayList<HashMap<String, Object>> mAppList) {
		csNames_xq = mAppList; // 加载app列表

	}
	
	

	/**
	 * Joins yoncan_time and deadTime, for example a date followed by " 10:30", and compares the
	 * result with now; both are parsed as yyyy-MM-dd HH:mm. Returns true only when the deadline
	 * parses and is not before now: with 10:30 and a clock at 10:31 on the same day it returns
	 * false. A deadline that does not parse, such as one ending in "null", also returns false.
	 */
	private boolean timesure() {
		boolean bool = false;
		String time_before = yoncan_time.getText().toString()+" "+deadTime;
		String time_now = getStatetime_now_HH();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = null;
		Date d2 = null;
		try {
			d = sdf.parse(time_before);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		try {
			d2 = sdf.parse(time_now);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		boolean flag = d == null || d.before(d2);

		if (flag) {
			bool = false;
		} else { // 当前计算确认订餐不超时
			bool = true;		
		}
		return bool;
	}
	
	/**
	 * Copies the stream into filename in 2048-byte chunks until read returns -1. The output is
	 * closed even on error, but the input is left to the caller; testTask closes it in its own
	 * finally.
	 */
	private void readFile(File filename , InputStream inputStream) throws IOException {
		byte[] buffer = new byte[2048];
		OutputStream out = new FileOutputStream(filename);
		try {
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}
	
	
	
	/**
	 * Downloads on one thread in list order and sends a single GETIMAGE at the end. An exception
	 * ends the loop before that message, so nothing is sent to close the dialog. An empty list
	 * still sends GETIMAGE from a thread.
	 */
	private void getImage_02(){
		mApplication.showDialog(context, self);
		if (csNames_xq != null && csNames_xq.size() > 0) {			
			new Thread(new Runnable() {
				public void run() {
					try {
						for (int i = 0; i < csNames_xq.size(); i++) {
							final String csId = csNames_xq.get(i).get("csId").toString();
							final String csName = csNames_xq.get(i).get("csName").toString();
							final String uploadImgTime = csNames_xq.get(i).get("uploadImgTime").toString();
							LoadOaImage loi = null;
							image_xmlStr = service.getOrderingImage(csId);							
							Pair<String, Boolean> pair;
							loi = new LoadOaImage(self, self);
							pair = loi.imagefolderIsExists(self, csId,uploadImgTime);
							String picfilepath = pair.first;
							File filename = new File(picfilepath);
							if (!filename.exists()) {
								readFile(filename, image_xmlStr);
							}
							fileNames.add(picfilepath);							
						}
						Message msg = new Message();
						msg.what = GETIMAGE;
						handler.sendMessage(msg);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (csNames_xq.size() == 0) {
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					msg.what = GETIMAGE;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Public entry point that reloads for the date now in ordering_time. It sets select_spinner so
	 * the cd and type lists are kept, and resets the count and price labels before clearing the
	 * items.
	 */
	public void timeCheange(){
		select_spinner = true;
		ordering_newCount.setText("已选择：0份");
		ordering_newPriceSum.setText("共：¥0元");
		clearData();
		getInfo();
	}
	
	/**
	 * This is called from the handler on the main thread and fetches on a worker thread. Each
	 * missing image goes through testTask with its own executor, which is shut down right after.
	 */
	private void getImage_03(){
		// Shows a dialog again; each GETIMAGE sent below closes whichever dialog is stored at that
		// moment.
		mApplication.showDialog(context, self);
		if (csNames_xq != null && csNames_xq.size() > 0) {			
		new Thread(new Runnable() {
			public void run() {
		// Runs on one worker thread in list order. For each missing file, testTask blocks this
		// thread until the write finishes or 30 seconds pass, and only then moves on.
		for (int i = 0; i < csNames_xq.size(); i++) {
			final String csId = csNames_xq.get(i).get("csId").toString();
			final String csName = csNames_xq.get(i).get("csName").toString();
			final String uploadImgTime = csNames_xq.get(i).get("uploadImgTime").toString();
			
				LoadOaImage loi = null;
				Pair<String, Boolean> pair;
				loi = new LoadOaImage(self, self);
				pair = loi.imagefolderIsExists(self, csId,uploadImgTime);
				String picfilepath = pair.first;
				File filename = new File(picfilepath);
					if (!filename.exists()) {
						ExecutorService exec = Executors.newCachedThreadPool();
						testTask(csId, uploadImgTime, exec, 30);
						exec.shutdown();
					} 
					// The path is recorded even when the download failed; in that case, TIME_OUT
					// has already been queued to delete the file.
					fileNames.add(picfilepath);
					Message msg = new Message();
					msg.what = GETIMAGE;
					handler.sendMessage(msg);
					
			}
			}
		}).start();
		} else if (csNames_xq.size() == 0) {
			// An empty list still sends GETIMAGE, so the list is bound and the dialog closed.
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					msg.what = GETIMAGE;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	/**
	 * Called on a worker thread, so the dialog is shown through handler.post. The image request
	 * itself runs on the calling thread; only the file write runs on exec and is bounded by
	 * future.get with timeout seconds. For example, with 30, a write that has not finished after
	 * 30 seconds raises TimeoutException.
	 */
	private void testTask(final String csId, final String uploadImgTime,
			ExecutorService exec, int timeout) { // timeout - 超时的时间，以秒为单位
		handler.post(new Runnable() {
			public void run() {
				mApplication.showDialog(context, self);
			}
		});
		// Every failure below, from the network, the file write or the wait on the download, is
		// posted as TIME_OUT with the image path, so the handler removes that file.
		try {
			image_xmlStr = service.getOrderingImage(csId);
			final InputStream in = image_xmlStr;
			LoadOaImage loi = null;
			Pair<String, Boolean> pair;
			loi = new LoadOaImage(self, self);
			pair = loi.imagefolderIsExists(self, csId, uploadImgTime);
			String picfilepath = pair.first;
			final File filename = new File(picfilepath);
			if (!filename.exists()) {
				// The Callable closes the stream after readFile, whether or not the write
				// succeeds.
				Future<Boolean> future = exec.submit(new Callable<Boolean>() {
					public Boolean call() throws Exception {
						try {
							readFile(filename, in);
						} finally {
							in.close();
						}
						return true;
					}
				});
				// ExecutionException wraps any exception thrown by readFile inside the Callable.
				Boolean b = future.get(timeout, TimeUnit.SECONDS);
			} else {
				// When the file already exists at this point, the fetched stream is closed unused.
				in.close();
			}

		} catch (InterruptedException e) {
			LoadOaImage loi = null;
			Pair<String, Boolean> pair;
			loi = new LoadOaImage(self, self);
			pair = loi.imagefolderIsExists(self, csId, uploadImgTime);
			String picfilepath = pair.first;
			Message msg = new Message();
			msg.what = TIME_OUT;
			Bundle data = new Bundle();
			data.putString("picfilepath", picfilepath);
			msg.setData(data);
			handler.sendMessage(msg);
			// shutdownNow interrupts the running write; the later shutdown call in getImage_03 has
			// no further effect on an executor that is already stopped.
			exec.shutdownNow();
		} catch (ExecutionException e) {
			LoadOaImage loi = null;
			Pair<String, Boolean> pair;
			loi = new LoadOaImage(self, self);
			pair = loi.imagefolderIsExists(self, csId, uploadImgTime);
			String picfilepath = pair.first;
			Message msg = new Message();
			msg.what = TIME_OUT;
			Bundle data = new Bundle();
			data.putString("picfilepath", picfilepath);
			msg.setData(data);
			handler.sendMessage(msg);
			exec.shutdownNow();
		} catch (TimeoutException e) {
			LoadOaImage loi = null;
			Pair<String, Boolean> pair;
			loi = new LoadOaImage(self, self);
			pair = loi.imagefolderIsExists(self, csId, uploadImgTime);
			String picfilepath = pair.first;
			Message msg = new Message();
			msg.what = TIME_OUT;
			Bundle data = new Bundle();
			data.putString("picfilepath", picfilepath);
			msg.setData(data);
			handler.sendMessage(msg);
			exec.shutdownNow();
		} catch (IOException e) {
			LoadOaImage loi = null;
			Pair<String, Boolean> pair;
			loi = new LoadOaImage(self, self);
			pair = loi.imagefolderIsExists(self, csId, uploadImgTime);
			String picfilepath = pair.first;
			Message msg = new Message();
			msg.what = TIME_OUT;
			Bundle data = new Bundle();
			data.putString("picfilepath", picfilepath);
			msg.setData(data);
			handler.sendMessage(msg);
			exec.shutdownNow();
		}
		
	}
	/**
	 * Adds each entry's image path to fileNames. For a missing file, it schedules on a new Timer a
	 * TimerTask that fetches and writes the image after 20000 ms.
	 */
	private void getImage_04(){
		if (csNames_xq != null && csNames_xq.size() > 0) {
			for (int i = 0; i < csNames_xq.size(); i++) {
				final String csId = csNames_xq.get(i).get("csId").toString();
				final String csName = csNames_xq.get(i).get("csName").toString();
				final String uploadImgTime = csNames_xq.get(i).get("uploadImgTime").toString();
				LoadOaImage loi = null;
				Pair<String, Boolean> pair;
				loi = new LoadOaImage(self, self);
				pair = loi.imagefolderIsExists(self, csId, uploadImgTime);
				String picfilepath = pair.first;
				final File filename = new File(picfilepath);
				if (!filename.exists()) {
					Timer timer = new Timer();		 
					timer.schedule(new TimerTask() {	 
						public void run() {
							// 下载图片并写入本地文件
						try {
							image_xmlStr = service.getOrderingImage(csId);
							readFile(filename, image_xmlStr);
						} catch (IOException e) {
							e.printStackTrace();
						}
						}
					}, 20000);
					timer.cancel();
				}
				fileNames.add(picfilepath);
			}
		}
		
	}
}
