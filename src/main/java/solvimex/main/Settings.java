/*
 * Settings screen that reads and writes several SharedPreferences files: the server host, the
 * update server and appPath in "UserInfo", the push host and port in "client_preferences", the
 * concurrent download count in "user_info", and a location flag in the file named by
 * ContentHttpParams.shared_str. onCreate loads the stored values into the views. onClick picks a
 * branch by comparing the clicked view with each button field. The save-all button runs
 * savePushAddress first, runs saveServerAddress only if that returned true, and then runs
 * saveClear in either case. The activity registers itself with MoaApplication in onCreate and
 * unregisters in onDestroy.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DataBaseManager;
import solvimex.Ulit.UlitHelp;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.OaService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Settings extends Activity implements View.OnClickListener {
	// 操作对象
	private CheckBox cbClearCookies, cbClearImageCache;
	/**
	 * Set by saveClear when each clearing step actually ran; they only choose the completion toast
	 * and are reset to false at the end of every saveClear call.
	 */
	private Boolean hasClearCookis, hasClearImages;
	private AutoCompleteTextView autoEtServerUrl;
	private Button btnServerUrlSave, btnServerUrlCancel, btnToDefault,
			setStartAddress, addUsusalAddress, deleteUsusalAddress, openSys;
	private TextView tvSetdownload;
	private Context context = this;
	private Button mBtnPushSave;
	private EditText mEtPush;
	private MoaApplication application;
	private OaService service;
	/**
	 * Kept so that anonymous listeners and dialog callbacks can reach the activity, because inside
	 * them `this` is the listener.
	 */
	private Settings self;
	private Button mSaveAll;
	private Button setdownload;
	private EditText setdounloadInput;
	public SharedPreferences sharedPreferences;
	private CheckBox dingwei_CheckBox;
	public static boolean dingwei_start_bo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		self = this;
		((MoaApplication) getApplication()).setSettingactive(this);
		mEtPush = (EditText) findViewById(R.id.push_address);
		mBtnPushSave = (Button) findViewById(R.id.push_address_save);
		mBtnPushSave.setOnClickListener(this);
		setdownload = (Button) findViewById(R.id.setdownload);
		setdownload.setOnClickListener(this);
		mSaveAll = (Button) findViewById(R.id.save_all);
		mSaveAll.setOnClickListener(this);
		tvSetdownload = (TextView) findViewById(R.id.tv_setdownload);
		SharedPreferences navSet = getSharedPreferences("user_info", 0);
		String setdownloadNumber = navSet.getString("setdownloadNumber", "");
		ContentHttpParams.setdownloadNumber = setdownloadNumber;
		// A count that was never saved reads as "" and shows as 1 in the shared static field, but
		// the default is not written back to preferences.
		if (ContentHttpParams.setdownloadNumber.equals("")) {
			ContentHttpParams.setdownloadNumber = "1";
		}
		tvSetdownload.setText("并发量：" + ContentHttpParams.setdownloadNumber);

		btnToDefault = (Button) findViewById(R.id.btn_todefault);
		btnToDefault.setOnClickListener(this);

		autoEtServerUrl = (AutoCompleteTextView) findViewById(R.id.autoEt_settings_server);
		btnServerUrlSave = (Button) findViewById(R.id.btn_settings_serverurl_save);
		btnServerUrlCancel = (Button) findViewById(R.id.btn_settings_serverurl_cancel);

		// 初始化Cookie
		cbClearCookies = (CheckBox) findViewById(R.id.checkbox_click_cookie);
		cbClearImageCache = (CheckBox) findViewById(R.id.checkbox_click_imageCache);
		// 设置首页地址按钮
		setStartAddress = (Button) findViewById(R.id.btn_set_start_address);
		addUsusalAddress = (Button) findViewById(R.id.btn_add_usual_address);
		deleteUsusalAddress = (Button) findViewById(R.id.btn_delete_usual_address);
		openSys = (Button) findViewById(R.id.btn_open_sys);
		openSys.setOnClickListener(this);
		setStartAddress.setOnClickListener(this);
		addUsusalAddress.setOnClickListener(this);
		deleteUsusalAddress.setOnClickListener(this);
		btnServerUrlCancel.setOnClickListener(this);
		btnServerUrlSave.setOnClickListener(this);

		// Built over the static urls array, so addresses added on one Settings instance are still
		// offered by later instances in the same process; they are never persisted and are lost on
		// restart.
		adapter = new ArrayAdapter<String>(self,
				R.layout.autocomplete_textview_style, urls);

		autoEtServerUrl.setAdapter(adapter);

		SharedPreferences userinfo = getSharedPreferences("UserInfo", 0);

		// The default host is shown only when "UserInfo" holds no saved host.
		String host = userinfo.getString("host", "http://oaserver.example/");
		autoEtServerUrl.setText(host);
		hasClearCookis = false;
		hasClearImages = false;

		// 获得推送地址
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"client_preferences", 0);
		String xmppHost = sharedPrefs.getString("XMPP_HOST",
				"203.0.113.10");
		Integer port = sharedPrefs.getInt("XMPP_PORT",
				Integer.parseInt("5000"));
		if (xmppHost != null) {
			mEtPush.setText(xmppHost + ":" + port);
		}
		
		// Must be assigned before the checkbox listener can fire, since that listener writes
		// through this field.
		sharedPreferences=getSharedPreferences(ContentHttpParams.shared_str, 0);

		//定位的checkbox
		dingwei_CheckBox=(CheckBox)findViewById(R.id.checkbox_dingwei);
		// The listener is attached before setChecked restores the stored value, so restoring a
		// true value fires it once and writes the same value back.
		dingwei_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putBoolean(ContentHttpParams.shared_dingwei_str, isChecked);
				edit.commit();
				
			}
		});
		boolean dingwei_status=sharedPreferences.getBoolean(ContentHttpParams.shared_dingwei_str, false);
		dingwei_CheckBox.setChecked(dingwei_status);
		
	}

	/**
	 * 递归删除文件 可以删除子文件
	 * 
	 * @param dir
	 *            将要删除的文件目录
	 */
	public void deletefiles(File dir) {
		// Depth-first: children are removed before their directory, because File.delete does not
		// remove a directory that still has entries.
		if (dir.isDirectory()) {
			File[] vFiles = dir.listFiles();
			if (vFiles.length > 0) {

				for (File vFile : vFiles) {
					if (vFile.exists() && vFile.isDirectory())// 检查是否为目录
					{
						deletefiles(vFile);
					} else {
						vFile.delete();
					}
				}
			}
			// The directory itself is deleted too, so clearing the cache removes the whole cache
			// folder rather than just emptying it.
			dir.delete();
		} else {
			dir.delete();
		}
	}

	/**
	 * In-memory list of frequently used addresses that is shared by all instances and starts
	 * empty; the add and delete helpers always return a new array instead of changing this one.
	 */
	static private String[] urls = new String[] {};
	ArrayAdapter<String> adapter;

	@Override
	public void onClick(View v) {
		if (v == btnServerUrlSave) {
			saveClear();
		} else if (v == btnServerUrlCancel) {
			finish();
		} else if (v == setStartAddress) {
			saveServerAddress();

		} else if (v == addUsusalAddress) {
			String setUrl = autoEtServerUrl.getText().toString();

			// For an empty field, equalsIgnoreCase("") behaves the same as isEmpty().
			if (setUrl.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "没有地址要添加，请输入地址",
						Toast.LENGTH_SHORT).show();
			} else {
				if (!stringIsInArrays(setUrl, urls)) {
					urls = addStringToArrays(setUrl, urls);

					// A new adapter is created because urls now refers to a new array that the old
					// adapter does not wrap.
					adapter = new ArrayAdapter<String>(getApplicationContext(),
							R.layout.autocomplete_textview_style, urls);

					autoEtServerUrl.setAdapter(adapter);

					Toast.makeText(getApplicationContext(), "已添加",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "已经存在该地址，没必要添加",
							Toast.LENGTH_SHORT).show();
				}

			}

		} else if (v == deleteUsusalAddress) {
			String setUrl = autoEtServerUrl.getText().toString();
			if (setUrl.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "没有地址要删除，请输入要删除的地址",
						Toast.LENGTH_SHORT).show();
			} else {
				if (stringIsInArrays(setUrl, urls)) {
					// Removes every entry that matches the field without regard to case, not only
					// the first one.
					urls = deleteStringToArrays(setUrl, urls);
					adapter = new ArrayAdapter<String>(getApplicationContext(),
							R.layout.autocomplete_textview_style, urls);
					autoEtServerUrl.setAdapter(adapter);
					Toast.makeText(getApplicationContext(), "已删除",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "没有这个地址，无法删除",
							Toast.LENGTH_SHORT).show();
				}

			}
		} else if (v == openSys) {
			Intent intent = new Intent();
			intent.setClass(context, ChooseSystemActivity.class);
			startActivity(intent);
		}

		else if (v == btnToDefault) {
			// removePrefs blanks host and update_server, and the lines below immediately overwrite
			// both with the default and also clear appPath. After that the orgids file is deleted,
			// login is opened, and this screen closes.
			removePrefs();
			Toast.makeText(getApplicationContext(), "已重置为默认服务器和系统",
					Toast.LENGTH_SHORT).show();

			SharedPreferences SP = getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor loginsp = SP.edit();
			loginsp.putString("host", "http://oaserver.example/");
			loginsp.putString("update_server", "http://oaserver.example/");
			loginsp.putString("appPath", "");

			loginsp.commit();

			deleteOrgids();
			application = (MoaApplication) getApplication();
			Intent intent = new Intent();

			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
			finish();

		} else if (v == mBtnPushSave) {
			savePushAddress();
		} else if (v == mSaveAll) {
			// If the push address is empty or badly formatted, the server address is skipped but
			// the clearing options are still applied.
			boolean savedAddress = savePushAddress();
			if (savedAddress == false) {
				saveClear();
			} else {
				saveServerAddress();
				saveClear();
			}

		} else if (v == setdownload) {
			setdounloadInput = new EditText(self);
			// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
			// Whatever is typed, including an empty string, is stored as is; an empty value
			// becomes "1" again on the next onCreate.
			setdounloadInput.setKeyListener(new DigitsKeyListener(false, true));
			setdounloadInput.setId(R.id.setdownloadinput);
			new AlertDialog.Builder(self)
					.setTitle("请输入并发下载量")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(setdounloadInput)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// The field is found through the id given to it above, not
									// through the setdounloadInput field.
									EditText viewById = (EditText) ((AlertDialog) dialog)
											.findViewById(R.id.setdownloadinput);

									ContentHttpParams.setdownloadNumber = viewById
											.getText().toString();
									SharedPreferences sp = getSharedPreferences(
											"user_info", Context.MODE_PRIVATE);
									SharedPreferences.Editor loginsp = sp
											.edit();
									loginsp.putString("setdownloadNumber",
											viewById.getText().toString());

									tvSetdownload.setText("并发量：" + viewById.getText()
											.toString());

									loginsp.commit();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	private void saveClear() {
		// 清除保存的登录信息
		if (cbClearCookies.isChecked()) {
			SharedPreferences SP = getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor loginsp = SP.edit();
			loginsp.putString("userName", "");
			loginsp.putString("password", "");
			loginsp.commit();
			hasClearCookis = true;
		}

		// 清除附件缓存
		if (cbClearImageCache.isChecked()) {
			// 清除系统附件缓存目录
			String cachedir;
			// The cache lives in an "ecmoa" folder on external storage when UlitHelp.checkSDCard()
			// is true, and otherwise in the app's internal cache directory.
			if (UlitHelp.checkSDCard()) {
				cachedir = Environment.getExternalStorageDirectory()
						+ File.separator + "ecmoa"
						+ File.separator;
			} else {
				cachedir = this.context.getCacheDir().getAbsolutePath()
						+ File.separator + "ecmoa"
						+ File.separator;
			}
			File dir = new File(cachedir);
			deletefiles(dir);
			hasClearImages = true;

			// Every row of downloadmanages is dropped together with the files, so the download
			// records and the cache folder are both cleared.
			DataBaseManager.getInstance(this).execSQL(
					"Delete from downloadmanages");

			SharedPreferences SPM = getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor loginspM = SPM.edit();
			// Sets the attachlist key in "UserInfo" to "1" each time the attachment cache is
			// cleared.
			loginspM.putString("attachlist", "1");
			loginspM.commit();

		}

		// 清除完缓存 记录当前用户选择的服务器地址
		String url = autoEtServerUrl.getText().toString();
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"server_url", 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("url", url);
		editor.commit();

		// 提示用户清除完成
		if (hasClearCookis && hasClearImages == false) {
			Toast.makeText(context, "Cookie已经清空!", Toast.LENGTH_SHORT).show();
		} else if (hasClearCookis == false && hasClearImages) {
			Toast.makeText(context, "附件缓存已经清空!", Toast.LENGTH_SHORT).show();
		} else if (hasClearCookis == false && hasClearImages == false) {
			// do nothing
		} else if (hasClearCookis && hasClearImages) {
			Toast.makeText(getApplicationContext(),
					"附件缓存已经清空,Cookie已经清空", Toast.LENGTH_SHORT).show();

		}
		hasClearCookis = false;
		hasClearImages = false;
	}

	/**
	 * Writes the field text as both host and update_server. appPath is cleared only when a
	 * non-empty previous host differs without regard to case: changing "a" to "b" clears it, and a
	 * first save with no previous host does not. The method returns false only for an empty field.
	 */
	private boolean saveServerAddress() {
		boolean b = false;
		String setUrl = autoEtServerUrl.getText().toString();

		if (setUrl.equalsIgnoreCase("")) {
			Toast.makeText(getApplicationContext(), "不能设置空的地址，请输入要连接的地址",
					Toast.LENGTH_SHORT).show();
		} else {
			SharedPreferences userinfo = getSharedPreferences("UserInfo", 0);
			String currentUrl = userinfo.getString("host", "");

			SharedPreferences.Editor editor = userinfo.edit();
			editor.putString("host", setUrl);
			editor.putString("update_server", setUrl);
			editor.commit();
			if (!currentUrl.equalsIgnoreCase("")) {
				if (!currentUrl.equalsIgnoreCase(setUrl)) {

					// 切换服务器后清空系统路径
					clearSysidfile();

				}
			}
			b = true;
		}
		return b;
	}

	/**
	 * The input must be word characters or dots, then one colon, then digits: "abc.def:80" stores
	 * host "abc.def" and port 80, while hyphens or a missing port give the format-error toast and
	 * return false.
	 */
	public boolean savePushAddress() {
		boolean b = false;
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"client_preferences", 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		String address = mEtPush.getText().toString();
		if (address.equalsIgnoreCase("")) {
			Toast.makeText(self, "请填入推送地址", Toast.LENGTH_SHORT).show();
		} else if (address.matches("[\\w\\.]+:\\d+")) {
			String[] split = address.split(":");
			editor.putString("XMPP_HOST", split[0]);
			editor.putInt("XMPP_PORT", Integer.valueOf(split[1]));
			editor.commit();

			Toast.makeText(self, "保存成功", Toast.LENGTH_SHORT).show();
			b = true;

		} else {
			Toast.makeText(self, "格式错误", Toast.LENGTH_SHORT).show();
		}
		return b;
	}

	/**
	 * Asks EcActivityManager to clearsome with LoginActivity, then closes this screen.
	 */
	public void goNext() {

		EcActivityManager eam = EcActivityManager.getEcActivityManager();
		eam.clearsome(LoginActivity.class);
		Settings.this.finish();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		((MoaApplication) getApplication()).setSettingactive(null);

		super.onDestroy();
	}

	/**
	 * 删除部门文件
	 */
	public void deleteOrgids() {
		// The file is looked up as "orgids.dat" under the folder returned by UlitHelp.setMkdir and
		// is deleted only if it exists.
		String filepath = UlitHelp.setMkdir(context);
		File dir = new File(filepath + "orgids.dat");
		if (dir.exists()) {
			UlitHelp.deletefiles(dir);
		}
	}

	/**
	 * 重置SharedPreferences
	 */
	public void removePrefs() {
		SharedPreferences.Editor loginsp = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE).edit();
		loginsp.putString("host", "");
		loginsp.putString("update_server", "");
		loginsp.commit();
	}

	/**
	 * Linear search without regard to case; an empty array gives false.
	 */
	public boolean stringIsInArrays(String strAdd, String[] arrayStr) {
		boolean b = false;

		for (int i = 0; i < arrayStr.length; i++) {
			if (arrayStr[i].equalsIgnoreCase(strAdd)) {
				b = true;
				break;
			}
		}
		return b;

	}

	/**
	 * Copies the input and appends one entry, so the passed array is left unchanged and callers
	 * must use the returned one.
	 */
	public String[] addStringToArrays(String strAdd, String[] arrayStrs) {

		int a = arrayStrs.length;
		List<String> arrs = new ArrayList<String>();
		for (int i = 0; i < a; i++) {
			arrs.add(arrayStrs[i]);
		}
		arrs.add(strAdd);

		return arrs.toArray(new String[0]);

	}

	/**
	 * Builds a new array without any entry equal to strAdd when case is ignored; if nothing
	 * matches, the result has the same contents as the input.
	 */
	public String[] deleteStringToArrays(String strAdd, String[] arrayStrs) {
		int b = arrayStrs.length;
		List<String> arrt = new ArrayList<String>();
		for (int i = 0; i < b; i++) {
			if (!strAdd.equalsIgnoreCase(arrayStrs[i])) {
				arrt.add(arrayStrs[i]);
			}

		}
		return arrt.toArray(new String[0]);

	}

	/**
	 * Opens the system chooser, just as the openSys button does.
	 */
	public void checkSysList() {
		application = (MoaApplication) getApplication();

		Intent intent = new Intent();
		intent.setClass(context, ChooseSystemActivity.class);
		startActivity(intent);

	}

	/**
	 * Clearing appPath forces a new system choice after the server changes.
	 */
	public void clearSysidfile() {

		SharedPreferences SP = Settings.this.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor loginsp = SP.edit();
		loginsp.putString("appPath", "");
		loginsp.commit();

	}

}
