/*
 * Runs a leave-request form. init reads server settings from the "UserInfo" preferences and wires
 * the views, then a background thread (run) asks the server for the user's phone and department.
 * Pickers fill the start and end dates and check their order. Radio buttons open dialogs that
 * choose a public or private leave cause. Save sends the form as JSON through OaService and also
 * to a saveLeave servlet, whose XML reply decides the outcome. Worker threads only write fields
 * and post BUMEN or CREATELEAVE to handler, which updates the views on the main thread.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solvimex.data.SaveData;
import com.solvimex.data.SectionData;

import solvimex.Ulit.SolvimexDatetimePickerDialog;
import solvimex.Ulit.SolvimexDatetimePickerDialog.OnDateTimeSetListener;
import solvimex.Ulit.ParseXmlUtils;
import solvimex.Ulit.UlitHelp;
import solvimex.emoa.main.R;
import solvimex.http.OaService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveActivity extends Activity implements OnClickListener,
		Runnable {
	private TextView startTime;
	private TextView endTime;
	private TextView mTmpTv;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Today's date in the form's "yyyy年MM月dd日" pattern; it is sent as createDate and parsed back
	 * in the picker listener as the baseline for the start-date check.
	 */
	private String date;

	private TextView nigaoSection;
	private ImageView chooseSection;
	private TextView nigaodate;
	private TextView nigaoPerson;
	private TextView telphone;

	private EditText ageLength;
	private EditText lawDate;

	private ListView areaRadioListView;
	private ListView areaRadioListView1;
	private ListView areaRadioListView2;

	private EditText leaveDate;
	private EditText surplusDate;
	private EditText leaveContent;

	private RadioButton publicLeave;
	private RadioButton privateLeave;
	private TextView leaveWhy;

	private ImageView save;
	private ImageView submit;
	private ImageView back;

	/**
	 * Snapshots of the view texts; init takes them once and each save takes them again before the
	 * worker thread reads them.
	 */
	private String stTime;
	private String enTime;
	/**
	 * Replaced on every createDTDialog call; the set listener retitles whichever dialog is
	 * current.
	 */
	public SolvimexDatetimePickerDialog datatimeDialog;

	private LeaveActivity self;
	private String host = null;
	/**
	 * Read from the "appPath" key, the same one as appPath, and sent as the sysid query parameter.
	 */
	private String sysid = null;
	private OaService service;
	private MoaApplication mApplication;
	private String tmpDate = null;
	/**
	 * Filled by the picker listener from the view texts; now_time is the start minus today in
	 * milliseconds and day is the end minus the start in whole days, and both keep their last
	 * values when a parse fails.
	 */
	private Date start_time = null;
	private Date end_time = null;
	private Date nowTime = null;
	private int day;
	private long now_time;

	/**
	 * Set to "公假" or "私假" only by the radio listeners; checking publicLeave in init does not fire
	 * them, so it stays null until a tap.
	 */
	private String leType = null;
	/**
	 * Cause choices for the public-leave dialog; the picked entry becomes why.
	 */
	private String[] public_leaveType = { "公派学习", "公派开会", "公派出差", "公派其它" };
	/**
	 * Each chooser starts at index 1, so its dialog first opens with the second entry checked, and
	 * afterwards with the last pick.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(1);
	private String[] private_leaveType = { "年休假", "事假", "病假", "婚嫁", "丧假",
			"产假", "探亲假", "其它" };
	private RadioOnClick1 radioOnClick1 = new RadioOnClick1(1);
	private RadioOnClick2 radioOnClick2 = new RadioOnClick2(1);
	private String work;
	private String lawday;
	private String why;
	private String reason;
	private String remainingDay;
	private String leDate;
	private String deptid;

	/**
	 * Message codes for handler: BUMEN refreshes the department and phone, and CREATELEAVE reports
	 * the save outcome.
	 */
	private static final int BUMEN = 1;
	private static final int CREATELEAVE = 2;

	private String docUNID;
	private String appPath;
	private String appDB;
	private String code;
	private String describe;
	private String SaveType;
	private String jsonStr;
	private String section;
	private String role;
	private String telNumber;
	private String rolename;
	private String type;

	/**
	 * Department names for the chooser dialog, rebuilt from section, so the list holds one entry.
	 */
	private String[] choose;
	private List<SectionData> sectionData;
	/**
	 * Last entry of the checkRole reply, kept after run returns.
	 */
	private SectionData valuse;

	/**
	 * Last entry of the saveLeave reply.
	 */
	private SaveData valuse1;
	private List<SaveData> saveData;
	private List<String> sectionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The no-title feature has to be requested before setContentView adds content, or the
		// window raises an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave);

		init();
		// Network lookups run off the main thread, and their results come back through handler.
		new Thread(this).start();
	}

	private void init() {
		mApplication = (MoaApplication) getApplication();
		SharedPreferences preference = getSharedPreferences("UserInfo",
				MODE_PRIVATE);
		sysid = preference.getString("appPath", "");
		host = preference.getString("host",
				"http://oa-server.example/");
		appPath = preference.getString("appPath", "");
		String loginUrl = preference.getString("loginUrl", "");
		// service is built before the thread in onCreate starts, so run always finds it set.
		service = new OaService(mApplication, host, loginUrl, appPath);
		self = this;
		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView) findViewById(R.id.end_time);

		nigaoSection = (TextView) findViewById(R.id.nigaobumen);
		chooseSection = (ImageView) findViewById(R.id.sectionChoose);
		nigaodate = (TextView) findViewById(R.id.nigaoriqi);
		nigaoPerson = (TextView) findViewById(R.id.nigaoren);
		telphone = (TextView) findViewById(R.id.lianxidianhua);

		ageLength = (EditText) findViewById(R.id.tv_gongling_value);
		lawDate = (EditText) findViewById(R.id.tv_fadingtianshu);
		leaveDate = (EditText) findViewById(R.id.qingjiatianshu);
		surplusDate = (EditText) findViewById(R.id.shengyutianshu);
		leaveContent = (EditText) findViewById(R.id.qingjiashiyou);

		publicLeave = (RadioButton) findViewById(R.id.public_leave);
		privateLeave = (RadioButton) findViewById(R.id.private_leave);
		leaveWhy = (TextView) findViewById(R.id.yuanyin);

		save = (ImageView) findViewById(R.id.save);
		submit = (ImageView) findViewById(R.id.submit);
		back = (ImageView) findViewById(R.id.back);

		// Initial texts from the layout; save reads the views again, so these matter only until
		// the first save.
		stTime = startTime.getText().toString();
		enTime = endTime.getText().toString();
		work = ageLength.getText().toString();
		lawday = lawDate.getText().toString();
		remainingDay = surplusDate.getText().toString();
		leDate = leaveDate.getText().toString();
		reason = leaveContent.getText().toString();

		date = DateFormat.format("yyyy年MM月dd日", new Date()).toString();
		nigaodate.setText(date);
		// At most the first three characters are shown.
		String name = LoginActivity.fullName.substring(0, Math.min(3, LoginActivity.fullName.length()));
		nigaoPerson.setText(name);

		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		save.setOnClickListener(this);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		// setChecked does not call the click listeners set on the next lines.
		publicLeave.setChecked(true);
		publicLeave.setOnClickListener(new RadioClickListener());
		privateLeave.setOnClickListener(new RadioClickListener1());
		chooseSection.setOnClickListener(new RadioClickListener2());

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.start_time:
			createDTDialog(startTime);
			break;
		case R.id.end_time:
			createDTDialog(endTime);
			break;
		// Back opens OaMainActivity and finishes this form, discarding any unsaved input.
		case R.id.back:
			Intent intent = new Intent(self, OaMainActivity.class);
			self.startActivity(intent);
			self.finish();
			break;
		case R.id.save:
			// Views are read here on the main thread; the worker only uses the copied strings.
			stTime = startTime.getText().toString();
			enTime = endTime.getText().toString();
			work = ageLength.getText().toString();
			lawday = lawDate.getText().toString();
			remainingDay = surplusDate.getText().toString();
			leDate = leaveDate.getText().toString();
			reason = leaveContent.getText().toString();
			new Thread() {
				public void run() {
					try {
						// JSONObject.put with a null value drops the key, so leaveType, cause or
						// roleId are absent while leType, why or deptid are still null.
						jsonStr = new JSONObject().put("account", LoginActivity.userNameInfo)
								.put("createDate", date).put("working", work)
								.put("legalDay", lawday).put("leaveType", leType)
								.put("cause", why).put("startTime", stTime)
								.put("endTime", enTime).put("leaveDay", leDate)
								.put("remainingDay", remainingDay)
								.put("reason", reason).put("roleId", deptid)
								.toString();

						// The OaService reply is only printed; the outcome shown to the user comes
						// from the servlet call below.
						String leaveResult = service
								.createLeaveDate(jsonStr);
						System.out.println("保存返回" + leaveResult);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					URL url;
					HttpURLConnection connection = null;
					InputStream is = null;
					try {
						// jsonStr keeps its earlier value if building the JSON threw, and if it is
						// still null URLEncoder.encode throws into the generic catch below.
						String strUrl = "/servlet/OaService.servlet?Action=saveLeave"
								+ "&sysid=" + sysid +"&account="
								+ URLEncoder.encode(jsonStr, "UTF-8");

						url = new URL(host + strUrl);
						connection = (HttpURLConnection) url
								.openConnection();

						saveData = new ArrayList<SaveData>();
						is = connection.getInputStream();
						saveData = ParseXmlUtils.getSaveInfo(is);

						// Only the last parsed entry is kept; an empty result leaves valuse1 from
						// an earlier save or null, and the null case throws into the generic catch,
						// which reports a failure.
						for (int i = 0; i < saveData.size(); i++) {
							valuse1 = saveData.get(i);
						}
						code = valuse1.getCode();
						describe = valuse1.getDescribe();
						SaveType = valuse1.getType();
						docUNID = valuse1.getDocUNID();
						appDB = valuse1.getAppDB();
						// Posting to handler moves the result check onto the main thread, where
						// the save and submit views may be changed.
						Message message = new Message();
						message.what = CREATELEAVE;
						handler.sendMessage(message);

					} catch (MalformedURLException e) {
						e.printStackTrace();
						// Clearing code makes handler take the failure branch and show the toast;
						// the other catches do the same.
						code = null;
						handler.sendEmptyMessage(CREATELEAVE);
					} catch (IOException e) {
						e.printStackTrace();
						code = null;
						handler.sendEmptyMessage(CREATELEAVE);
					} catch (Exception e) {
						e.printStackTrace();
						code = null;
						handler.sendEmptyMessage(CREATELEAVE);
					} finally {
						// Runs on success and after every caught failure, closing the stream and
						// the connection.
						UlitHelp.closeConnection(is, connection);
					}

				}
			}.start();
			break;
		}
	}

	/**
	 * Shows a date-time picker seeded with the current moment and aims its listener at mTv. On
	 * set, the chosen date is written into mTv, both date views are parsed back, and toasts warn
	 * when the start is before today or the end is before the start.
	 */
	public void createDTDialog(TextView mTv) {

		Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
		// Kept in a field so that the listener writes to the view whose dialog was opened.
		mTmpTv = mTv;

		OnDateTimeSetListener datetimeListener = new OnDateTimeSetListener() {
			@Override
			public void onDateSet(final int start_year,
					final int start_monthOfYear, final int start_dayOfMonth,
					final int start_hour, final int start_minute) {
				mYear = start_year;
				mMonth = start_monthOfYear;
				mDay = start_dayOfMonth;
				mHour = start_hour;
				mMinute = start_minute;
				// Only the date part is formatted, so the picked hour and minute reach neither the
				// view nor the later checks.
				SimpleDateFormat Ecformat = new SimpleDateFormat(
						"yyyy年MM月dd日");
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				// Calendar.set leaves the current seconds and milliseconds in place, and the
				// date-only format drops them.
				calendar.set(mYear, mMonth, mDay, mHour, mMinute);
				tmpDate = Ecformat.format(calendar.getTime());
				// 设置文本框文本为调整后的时间
				mTmpTv.setText(tmpDate);

				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
				Calendar calendar_bar = Calendar.getInstance(Locale.CHINA);
				calendar_bar.set(mYear, mMonth, mDay);
				// Retitles the open dialog with the picked day in the form's own pattern.
				datatimeDialog.setTitle(format.format(calendar_bar.getTime()));
				try {
					java.text.DateFormat df = new SimpleDateFormat(
							"yyyy年MM月dd日");// 设置日期格式

					// date and both view texts share the pattern, so all three parse to midnight
					// and a start on today gives now_time 0, which passes.
					nowTime = df.parse(date);

					start_time = df.parse(startTime.getText().toString());
					// Only the sign of now_time is checked below; negative means the start lies
					// before the time parsed from date. It is set before the end is parsed, which
					// throws while the end is still empty.
					now_time = start_time.getTime() - nowTime.getTime();

					end_time = df.parse(endTime.getText().toString());

					// Whole days by integer division: an end three days after the start gives
					// 259200000 / 86400000 = 3, and an end one day before gives -1.
					long days = (end_time.getTime() - start_time.getTime())
							/ (1000 * 60 * 60 * 24);
					day = (int) days;

				} catch (ParseException e) {
					e.printStackTrace();
				}
				// If parsing throws, values not yet recomputed keep their earlier ones (0 at
				// first), so their toasts may not show.
				if (now_time < 0) {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(self, "开始时间须大于等于当前时间",
							0).show();
				}
				if (day < 0) {
					Toast.makeText(self,
							"结束时间须大于等于开始时间", 0).show();
				}
			}
		};

		Date myDate = new Date();
		mCalendar.setTime(myDate);
		// A new dialog is made on each call, seeded with the present moment rather than the date
		// already in mTv.
		datatimeDialog = new SolvimexDatetimePickerDialog(self,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.HOUR_OF_DAY),
				mCalendar.get(Calendar.MINUTE));

		// This first title uses a dashed pattern; after a pick, the listener replaces it with the
		// 年月日 form.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		datatimeDialog.setTitle(format.format(mCalendar.getTime()));

		datatimeDialog.setonDateTimeSetListener(datetimeListener);
		datatimeDialog.show();

	}
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * update views for messages posted from worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// run posts BUMEN twice. The first arrives before section and telNumber are set, so
			// those views show their current values, possibly null, until the second arrives.
			case BUMEN:
				nigaoSection.setText(section);
				telphone.setText(telNumber);
				sectionInfo = new ArrayList<String>();
				sectionInfo.add(section);
				choose = sectionInfo.toArray(new String[sectionInfo.size()]);

				break;
			case CREATELEAVE:
				// Only a code equal to "100" hides save and shows submit; any other value,
				// including null after a failed request, shows the failure toast.
				if ("100".equals(code)) {
					save.setVisibility(View.GONE);
					submit.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(self, "保存失败", 0).show();
				}
			}
			super.handleMessage(msg);
		}

	};

	// Loads the user's phone number and department for the form
	public void run() {
		// This getTelPhone reply is only printed; the phone and department shown come from the
		// checkRole request below.
		try {
			Message message = new Message();
			String phoneResult = service

			.getTelPhone(LoginActivity.userNameInfo);
			System.out.println("部门,电话" + phoneResult);
			// The message carries no data; handler reads the shared fields, which are not set yet
			// at this point.
			message.what = BUMEN;
			handler.sendMessage(message);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Asks checkRole about the logged-in user; the XML reply parses into SectionData entries.
		String strUrl = "/servlet/OaService.servlet?Action=checkRole"
				+ "&sysid=" + sysid +"&User=" + LoginActivity.userNameInfo;

		URL url;
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			url = new URL(host + strUrl);
			connection = (HttpURLConnection) url
					.openConnection();

			sectionData = new ArrayList<SectionData>();
			is = connection.getInputStream();
			sectionData = ParseXmlUtils.getSectionData(is);

			// Only the last entry is kept. With an empty reply valuse stays null and the next line
			// throws into the generic catch, so no second BUMEN is posted and deptid stays null.
			for (int i = 0; i < sectionData.size(); i++) {
				valuse = sectionData.get(i);

			}

			telNumber = valuse.getPhone();
			role = valuse.getRoleId();
			rolename = valuse.getRoleName();
			deptid = valuse.getDeptId();
			section = valuse.getDeptName();

			handler.sendEmptyMessage(BUMEN);
			// choose is also built here on the worker thread; handler builds it again from the
			// same section.
			sectionInfo = new ArrayList<String>();
			sectionInfo.add(section);
			choose = sectionInfo.toArray(new String[sectionInfo.size()]);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			UlitHelp.closeConnection(is, connection);
		}

	}

	/**
	 * Marks the public button, sets leType and opens the public cause list with the last pick
	 * checked; choosing an entry runs radioOnClick.
	 */
	class RadioClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			publicLeave.setChecked(true);
			privateLeave.setChecked(false);

			leType = "公假";

			AlertDialog alertDialog = new AlertDialog.Builder(self)
					.setTitle("公假类型")
					.setSingleChoiceItems(public_leaveType,
							radioOnClick.getIndex(), radioOnClick).create();

			areaRadioListView = alertDialog.getListView();
			alertDialog.show();
		}
	}

	/**
	 * Same flow as RadioClickListener for private leave, using private_leaveType and
	 * radioOnClick1.
	 */
	class RadioClickListener1 implements OnClickListener {
		@Override
		public void onClick(View v) {
			publicLeave.setChecked(false);
			privateLeave.setChecked(true);

			leType = "私假";

			AlertDialog alertDialog = new AlertDialog.Builder(self)
					.setTitle("私假类型")
					.setSingleChoiceItems(private_leaveType,
							radioOnClick1.getIndex(), radioOnClick1).create();

			areaRadioListView = alertDialog.getListView();
			alertDialog.show();
		}
	}

	/**
	 * Opens the department list from choose; a pick runs radioOnClick2.
	 */
	class RadioClickListener2 implements OnClickListener {

		@Override
		public void onClick(View v) {
			AlertDialog alertDialog = new AlertDialog.Builder(self)
					.setTitle("部门列表")
					.setSingleChoiceItems(choose,
							radioOnClick2.getIndex(), radioOnClick2).create();

			areaRadioListView2 = alertDialog.getListView();
			alertDialog.show();

		}

	}

	/**
	 * Remembers the chosen position so that the next public dialog opens with it checked, stores
	 * the cause in why, shows it and closes the dialog.
	 */
	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index; // 选择位置

		public RadioOnClick(int index) {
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

			why = public_leaveType[index];
			// 获得选择的文本值
			leaveWhy.setText(public_leaveType[index]);
			dialog.dismiss(); // 撤销对话框
		}
	}

	/**
	 * Private-list twin of RadioOnClick. Both write why, so after a switch of leave type why keeps
	 * the other list's cause until a new one is chosen.
	 */
	class RadioOnClick1 implements DialogInterface.OnClickListener {
		private int index; // 选择位置

		public RadioOnClick1(int index) {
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

			why = private_leaveType[index];
			// 获得选择的文本值
			leaveWhy.setText(private_leaveType[index]);
			dialog.dismiss(); // 撤销对话框
		}
	}

	/**
	 * Only the shown department text changes; save still sends the deptid from run.
	 */
	class RadioOnClick2 implements DialogInterface.OnClickListener {
		private int index; // 选择位置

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

			// 获得选择的文本值
			nigaoSection.setText(choose[index]);
			dialog.dismiss(); // 撤销对话框
		}
	}

}
