/*
 * Loads the user's draft list in the background and shows each draft's title and creation date.
 * onCreate sets up the views and an OaService, then starts this activity as a Runnable on a new
 * thread. The thread first calls the service and only prints its reply. It then fetches the same
 * list directly over HTTP and parses the XML into DraftBoxData items. It posts DRAFT to the
 * handler, which builds the SimpleAdapter on the UI thread from the parsed list.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvimex.data.DraftBoxData;

import solvimex.Ulit.ParseXmlUtils;
import solvimex.Ulit.UlitHelp;
import solvimex.emoa.main.R;
import solvimex.http.OaService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DraftActivity extends Activity implements AdapterView.OnItemClickListener,
		Runnable {
	private DraftActivity self;
	private ImageView save;
	private ImageView back;
	private ListView draftList;
	private MoaApplication mApplication;
	private TextView top_center;
	private ScrollView scrollView;
	private OaService service;
	private List<DraftBoxData> draftBoxData;
	private DraftBoxData valuse;
	private String total;
	private String workid;
	private String docid;
	private String title;
	private String filetype;
	private String sendtime;
	private String host = null;
	private String sysid = null;
	/**
	 * Request range 1 to 100, sent as strings in the start and end parameters.
	 */
	int start = 1;
	int end = 100;
	private String appPath;
	private static final int DRAFT = 0x01;// 草稿箱数据已加载

	private static final int ONE_LOAD_PAGES = 100;
	/**
	 * Runs on the thread that created the activity. It reads draftBoxData, which the worker thread
	 * assigned before sending the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DRAFT:
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < draftBoxData.size(); i++) {
					DraftBoxData item = draftBoxData.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Title", item.getTitle());
					map.put("CreateDate", item.getSendtime());
					data.add(map);
				}

				SimpleAdapter simpleAdapter = new SimpleAdapter(self, data,
						R.layout.draft_item, new String[] { "Title",
								"CreateDate" }, new int[] { R.id.title,
								R.id.content });
				draftList.setAdapter(simpleAdapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置无头
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Reuses the leave layout; init hides its form scroll view and shows the draft list.
		setContentView(R.layout.leave);
		init();
		new Thread(this).start();
	}

	/**
	 * 草稿箱的初始化
	 */
	private void init() {
		mApplication = (MoaApplication) getApplication();
		SharedPreferences preference = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		// sysid and appPath both read the "appPath" preference.
		sysid = preference.getString("appPath", "");
		host = preference.getString("host",
				"http://oaserver.example/");
		appPath = preference.getString("appPath", "");

		String loginUrl = preference.getString("loginUrl", "");
		service = new OaService(mApplication, host, loginUrl, appPath);

		scrollView = (ScrollView) findViewById(R.id.leave_view);
		draftList = (ListView) findViewById(R.id.draft_list);
		top_center = (TextView) findViewById(R.id.tv_top_center);
		save = (ImageView) findViewById(R.id.save);
		back = (ImageView) findViewById(R.id.back);
		// The listener reads self only when clicked, by which time the end of init has assigned
		// it.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到主页
				Intent intent = new Intent(self, OaMainActivity.class);
				startActivity(intent);
				self.finish();
			}
		});
		top_center.setText("草稿箱");
		save.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		draftList.setVisibility(View.VISIBLE);
		self = this;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void run() {
		String _start = String.valueOf(start);
		String _end = String.valueOf(end);
		// 调用草稿箱的service方法
		try {
			// The returned text is only printed; the list shown comes from the direct request
			// below.
			String draftResult = service.getDratfList(LoginActivity.userNameInfo,_start, _end,
					null, null, null);
			System.out.println("草稿箱" + draftResult);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String strUrl = "/servlet/OaService.servlet?Action=GetDraftList&sysid=" + sysid + "&account="
				+ LoginActivity.userNameInfo + "&start=" + _start + "&end=" + _end;
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			URL url = new URL(host + strUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			draftBoxData = new ArrayList<DraftBoxData>();
			is = connection.getInputStream();
			draftBoxData = ParseXmlUtils.getDraftBox(is);

			// Leaves valuse on the last parsed item. If the result is empty, valuse stays null on
			// first load. The getter calls then throw into the generic catch, no DRAFT message is
			// sent and the list keeps no adapter.
			for (int i = 0; i < draftBoxData.size(); i++) {
				valuse = draftBoxData.get(i);

			}

			total = valuse.getTotal();
			workid = valuse.getWorkid();
			docid = valuse.getDocid();
			title = valuse.getTitle();
			filetype = valuse.getFiletype();
			sendtime = valuse.getSendtime();

			Message message = new Message();
			message.what = DRAFT;
			handler.sendMessage(message);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including parse failures, so the stream and connection are
			// always released.
			UlitHelp.closeConnection(is, connection);
		}
	}
}
