/*
 * Shows a mail home screen inside an activity group. onCreate wires the box rows and header icons
 * to onClick, then starts this activity's own run on a background thread. run counts local draft
 * and outbox rows through LSHander, fetches the inbox list XML through OaMainActivity's static
 * service and posts it to handler. handler runs on the main thread and updates the unread badge
 * and the two count labels. Box taps open ListActivity through startActivity(String), which also
 * records the view name on the shared EcActivityManager that onKeyDown pops on back.
 */
package solvimex.main;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.Ulit.DomParser;
import solvimex.emoa.main.R;
import solvimex.http.OaService;
import solvimex.sql.LSHander;
import solvimex.sql.MailTableElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runnable is implemented so the activity itself is the body of the background load thread started
 * in onCreate.
 */
public class MailActivityV2 extends ActivityGroup implements View.OnClickListener,
		Runnable {
	private RelativeLayout shoujianNum;
	private TextView tx_caogao_nums, tx_fajian_nums;
	private LSHander lsHander;
	private Context context;
	private ImageView returnImg, rightImg;
	private EcActivityManager activityManager;
	private SharedPreferences preference;
	private MoaApplication mApplication;
	private OaMainActivity oamainActivity;
	private TextView tvTopCenter, mailNotic;
	private CustomedMenu mCustomMenu;
	private RelativeLayout writeMail, inbox, sendbox, draft, rubbish;
	private MailActivityV2 self;
	private List<Map<String, Object>> list;
	private OaService service = null;
	/**
	 * Both counts are set by run before its message is sent, so handler reads them together with
	 * the inbox XML.
	 */
	private int caogao_num, fajian_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_v2);
		self = this;
		lsHander = new LSHander(self);
		// Server address parts come from the "UserInfo" preferences, with built-in defaults when
		// nothing is stored.
		preference = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
		String host = preference.getString("host",
				"http://203.0.113.10:8008/");
		String appPath = preference.getString("appPath", "swjxoa");
		String loginUrl = preference.getString("loginUrl",
				"domcfg.nsf/AgWapoaLogin?OpenAgent&Action=");
		service = new OaService(mApplication, host, loginUrl, appPath);
		list = new ArrayList<Map<String, Object>>();
		tvTopCenter = (TextView) findViewById(R.id.tv_top_center);
		tvTopCenter.setText("OA邮箱");
		returnImg = (ImageView) findViewById(R.id.top_left_img);
		context = self;
		mApplication = (MoaApplication) self.getApplication();
		oamainActivity = mApplication.getOaMainActivity();
		oamainActivity.setFocus("mail");
		activityManager = mApplication.getActivityManager();
		// The activity is registered both in the manager's global stack and in its group stack;
		// onKeyDown later pops the group entry.
		this.activityManager.pushActivity(this);
		this.activityManager.pushActivityInGroup(this);
		mailNotic = (TextView) findViewById(R.id.mail_icon);
		shoujianNum = (RelativeLayout) findViewById(R.id.shujian_num);
		returnImg = (ImageView) findViewById(R.id.top_left_img);
		returnImg.setOnClickListener(this);
		rightImg = (ImageView) findViewById(R.id.top_right_img);
		rightImg.setOnClickListener(this);

		tx_caogao_nums = (TextView) findViewById(R.id.tv_mail_caogao_num);
		tx_fajian_nums = (TextView) findViewById(R.id.tv_mail_fajian_num);
		writeMail = (RelativeLayout) findViewById(R.id.write_mail_inbox);
		writeMail.setOnClickListener(this);
		inbox = (RelativeLayout) findViewById(R.id.get_mail_inbox);
		inbox.setOnClickListener(this);

		sendbox = (RelativeLayout) findViewById(R.id.send_mail_inbox);
		sendbox.setOnClickListener(this);

		draft = (RelativeLayout) findViewById(R.id.draft_mail_inbox);
		draft.setOnClickListener(this);

		rubbish = (RelativeLayout) findViewById(R.id.delete_mail_inbox);
		rubbish.setOnClickListener(this);
		// Database and network work runs off the main thread, and results reach the views only
		// through handler.
		Thread t = null;
		t = new Thread(self);
		t.start();
	}

	public void reloadActivity() {

	}

	public void onClick(View v) {
		// The checks are independent ifs against the view references kept in onCreate, so at most
		// one branch matches a given view.
		if (v == returnImg) {
			Intent i = new Intent(self, OaMainActivity.class);
			startActivity(i);
			self.finish();
		}
		if (v == rightImg) {

		}

		if (v == writeMail) {
			Intent intent = new Intent();
			intent.setClass(context, WriteMail.class);
			startActivity(intent);
		}
		if (v == inbox) {
			startActivity("inbox");
		}
		if (v == sendbox) {
			startActivity("fajian");
		}
		if (v == draft) {
			startActivity("caogao");
		}
		// Trash opens the Box screen with a boxType extra instead of ListActivity, so no name is
		// pushed on the group string stack.
		if (v == rubbish) {
			Intent intent = new Intent();
			intent.setClass(context, Box.class);
			intent.putExtra("boxType", "rubbishbox");
			startActivity(intent);
		}
	}

	/**
	 * Overloads Activity.startActivity with a view name such as "inbox", "fajian" or "caogao". The
	 * name goes to ListActivity as the "viewName" extra and is pushed on the manager's string
	 * stack for back navigation.
	 */
	public void startActivity(String str) {
		Intent intent = new Intent();
		intent.putExtra("viewName", str);
		intent.setClass(context, ListActivity.class);
		startActivity(intent);
		this.activityManager.pushString(str);
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// On a request failure run sends an empty message, so xmlStr is null, parsing is
			// skipped and only the existing list and the local counts are applied.
			String xmlStr = msg.getData().getString("xmlStr");
			DomParser domParser = new DomParser(context);
			if (xmlStr != null) {
				// Only the first List node under object is read. Each child becomes a map with
				// "key" from its name attribute and "valuse" from its text, with empty strings for
				// null so the toString calls below cannot fail.
				List<NodeList> childDocLists = domParser.getNodeList(xmlStr,
						"object", "List");
				if (childDocLists != null && childDocLists.size() > 0) {
					NodeList nodeList = childDocLists.get(0);
					for (int i = 0; i < nodeList.getLength(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						Node node = nodeList.item(i);
						String name = domParser.getAttrValue(node, "name");
						if (name == null) {
							map.put("key", "");
						} else {
							map.put("key", name);
						}
						String valuse = domParser.getNodeValue(node);
						if (valuse == null) {
							map.put("valuse", "");
						} else {
							map.put("valuse", valuse);
						}
						list.add(map);
					}
				}
			}
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> itemMap = list.get(i);
				String key = itemMap.get("key").toString();
				String reslut = itemMap.get("valuse").toString();
				// The badge is shown only for a "total" entry with non-empty text: value "3" shows
				// 3, while an empty value hides it. With no total entry the badge keeps its layout
				// visibility.
				if (key.compareTo("total") == 0) {
					if (reslut.length() > 0) {
						shoujianNum.setVisibility(View.VISIBLE);
						mailNotic.setText(reslut);
					} else {
						shoujianNum.setVisibility(View.GONE);
					}
				}
			}
			// Labels are only made visible here, never hidden, so a zero count leaves the layout's
			// visibility unchanged.
			if (caogao_num > 0) {
				tx_caogao_nums.setText(caogao_num + "");
				tx_caogao_nums.setVisibility(View.VISIBLE);
			}
			if (fajian_num > 0) {
				tx_fajian_nums.setText(fajian_num + "");
				tx_fajian_nums.setVisibility(View.VISIBLE);
			}
		}
	};

	public void run() {
		try {
			// Counts local mail rows whose zhuangtai column is caogao, then fajian, before the
			// inbox request, so both counts are ready when the message goes out.
			List<MailTableElement> maillist = lsHander.queryMail(null,
					"zhuangtai=? ", new String[] { "caogao" }, null);
			caogao_num = maillist.size();
			maillist = lsHander.queryMail(null, "zhuangtai=? ",
					new String[] { "fajian" }, null);
			fajian_num = maillist.size();
			// Requests page 1 with up to 1000 inbox entries through the static service on
			// OaMainActivity, not the service field built in onCreate.
			String xmlStr = OaMainActivity.service.GetMailList("1", "1000",
					"INBOX");
			Bundle bundle = new Bundle();
			bundle.putString("xmlStr", xmlStr);
			Message msg = new Message();
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The results of the two getter calls are discarded. The pops remove the group's top
			// activity and string, and the new top string is passed with context to returnToPre.
			activityManager.getCurrentNextActivityFromGroup();
			activityManager.getCurrentStringFromGroup();
			activityManager.popLastActivityfromGroup();
			activityManager.popStringfromGroup(activityType);
			String nameStr = activityManager.getCurrentStringFromGroup();
			oamainActivity.returnToPre(nameStr, context);
		}
		}
		// The back key still falls through to the default handling after returnToPre.
		return super.onKeyDown(keyCode, event);
	}

	private String activityType;
}
