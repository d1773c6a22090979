/*
 * Runs the launch screen. It records display and client details into ContentHttpParams, shows a
 * cached background, and checks network access before contacting the saved server. With no network
 * it offers to open system settings; otherwise checkSysList builds the shared OaService and hands
 * off to SetSys. goNext then picks setImage, which downloads the welcome image, or autoUpdateSoft,
 * which checks for an update on a worker thread and posts STARTMAIN to handler; handler opens
 * LoginActivity and closes this screen.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import solvimex.Ulit.AutoCheckUpdate;
import solvimex.Ulit.EcImgLoader;
import solvimex.Ulit.LoadOaImage;
import solvimex.Ulit.SetSys;
import solvimex.Ulit.UlitHelp;
import solvimex.Ulit.UpdateInfo;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.SolvimexHttpClient;
import solvimex.http.InterfaceXmlDate;
import solvimex.http.OaService;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class Logo extends Activity {

	private LinearLayout mMainLogoStart;// logo的布局文件
	private MoaApplication application;

	private SolvimexHttpClient ecHttpClient;
	/**
	 * Static so the worker thread in setImage can read the screen size; it is filled at the start
	 * of onCreate.
	 */
	public static DisplayMetrics dm = new DisplayMetrics();

	private static Logo self = null;

	private InterfaceXmlDate mXmlDate = new InterfaceXmlDate();// 封装的接口

	private String uri = null;// 添加图片路径， 待用。
	private static final int Next = 0x129;
	private static final int IMG_INFO = 0x130;
	private static final int UPDATE=0x127;

	private static final int STARTMAIN=1;
	private EcImgLoader loader;

	/**
	 * Read only by goNext: true takes the image download path, false the update check.
	 */
	public boolean IF_DOWN_INDEX_BG = true;
	
	Intent intent1=null;
	
	/**
	 * Returns the most recently created instance, or null until the first onCreate has run.
	 */
	public static Logo getInstance(){
		return self;
	}
	/**
	 * For STARTMAIN the bundle's "info" is forwarded to LoginActivity. When the update check
	 * failed, the message has no data, getData returns an empty Bundle and info is null.
	 */
	public Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case STARTMAIN:
				intent1= new Intent(self,LoginActivity.class);
				UpdateInfo info=(UpdateInfo)msg.getData().getSerializable("info");
				intent1.putExtra("info", info);
				intent1.putExtra("activityType", "Logo");
				Logo.this.startActivity(intent1);
				self.finish();
				break;
			}
		};
	};
	
	public Handler getHandler() {
		return handler;
	}
	/**
	 * autoUpdateSoft reads the handler field only when it sends, so a handler set here before then
	 * receives STARTMAIN instead.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void goNext() {
		if (IF_DOWN_INDEX_BG) {
			setImage();
		}else{
			autoUpdateSoft();
		}
	}
	
	public String whoUse = "solvimex";

	private void openNetworkSettings() {
		new AlertDialog.Builder(this).setTitle("开启网络服务")
				.setIcon(R.drawable.icon_warning).setMessage("本软件需要使用网络资源，是否开启网络？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Above API level 10 the general settings screen opens; lower levels open
						// the wireless settings screen.
						if (Build.VERSION.SDK_INT > 10) {
							startActivity(new Intent(
									android.provider.Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
						dialog.cancel();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	public static OaService service;

	public void checkSysList() {
		// An empty saved host stops here with a short toast (duration 0 is LENGTH_SHORT).
		// Otherwise the static service is replaced with one for that host, which autoUpdateSoft
		// later uses.
		final String Host = self.getSharedPreferences("UserInfo", MODE_PRIVATE)
				.getString("host", "http://app-host.example/");
				if (Host.equalsIgnoreCase("")) {
					Toast.makeText(self, "服务器地址为空，请在设置界面设置服务器地址", 0).show();
				} else {

					service = new OaService(application, Host, null, null);
					
					SetSys ss=new SetSys(application, service, self, findViewById(R.id.logo_index_bg));
					ss.getNewSysList();
				}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);
		// 设置手机相关信息
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		self = this;
		loader = new EcImgLoader(self);
		mMainLogoStart = (LinearLayout) findViewById(R.id.logo_index_bg);
		application = (MoaApplication) getApplication();
		// This local metrics object shadows the static dm but is filled from the same display, so
		// the HTTP client and ContentHttpParams.resolution match the size setImage sends; a 720 by
		// 1280 screen gives "720X1280".
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ecHttpClient = new SolvimexHttpClient(dm.widthPixels, dm.heightPixels);
		ContentHttpParams.clientVersion = "android "
				+ android.os.Build.VERSION.RELEASE;
		ContentHttpParams.resolution = dm.widthPixels + "X" + dm.heightPixels;
		MoaApplication application = (MoaApplication) this.getApplication();
		application.initImageCacheManage(this);

		// The cached background is applied before the network check, so the screen has an image
		// even while the settings dialog is up.
		setOldPic();
		// -1 means no network, and only the dialog is shown; 0 also shows a CMWAP toast; any other
		// value goes straight to checkSysList.
		int checkNet = application.checkNetInfo();
		if (checkNet == -1) {
			openNetworkSettings();
		} else {
			if (checkNet == 0) {
				Toast.makeText(this, "当前的网络CMWAP", Toast.LENGTH_LONG).show();
			}
			checkSysList();
			System.out.println(System.currentTimeMillis());
		}
	}

	/**
	 * 自动检查有没有新的升级版本
	 */
	public void autoUpdateSoft() {
		// The check calls the server, so it runs off the main thread. It sends STARTMAIN whether
		// checkNetwork returns or throws IOException, so the user reaches login in both cases.
		Thread t=new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					AutoCheckUpdate autocheck=new AutoCheckUpdate(self, self);
					UpdateInfo info=new UpdateInfo();
					info=autocheck.checkNetwork(service);
					Message msg=new Message();
					msg.what=STARTMAIN;
					Bundle bundle=new Bundle();
					bundle.putSerializable("info", info);
					msg.setData(bundle);
					Logo.this.handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Logo.this.handler.sendEmptyMessage(STARTMAIN);
				}
			}

		});
		t.start();
	}

	/**
	 * Builds the folder from the app directory, "pics/" and the saved appPath, which is also
	 * stored in ContentHttpParams.qydm. The first file whose name starts with "index_bg" becomes
	 * the background. listFiles gives no defined order, so with several matches the chosen file is
	 * not fixed.
	 */
	public void setOldPic() {
		String path = UlitHelp.setMkdir(self);
		SharedPreferences preference = self.getSharedPreferences(
				"UserInfo", 0);
		String sysid = preference.getString("appPath", Constants.APP_PATH);
		ContentHttpParams.qydm=sysid;
		String picpath = path + "pics/" + sysid;
		String oaPath = UlitHelp.Mkdir(picpath);
		File file = new File(oaPath);
		if (file.exists()) {
			File files[] = file.listFiles();
			for (File f : files) {
				String filename = f.getName();
				if (filename != null && filename.startsWith("index_bg")) {
					Bitmap bg = UlitHelp.getBitMapFromSDCard(f.getPath());
					BitmapDrawable bd = new BitmapDrawable(bg);
					mMainLogoStart.setBackgroundDrawable(bd);
					break;
				}
			}
		}
	}

	/**
	 * Reads the host again and replaces service when it is not empty. The worker thread fetches
	 * the image state XML for the current resolution and builds the download request XML. View
	 * work then moves to the UI thread, where GetOaImage and LoadOaImage load the "欢迎图片" image
	 * into the layout. Network errors are only printed, so the background stays as setOldPic left
	 * it.
	 */
	public void setImage() {
		String Host = self.getSharedPreferences(
				"UserInfo", MODE_PRIVATE).getString("host",
				"http://app-host.example/");

		if (Host.equalsIgnoreCase("")) {
			Toast.makeText(self, "服务器地址为空，请在设置界面设置服务器地址", 0).show();
		} else {
			// 设置下载logo图片
			service = new OaService(application, Host, null, null);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences preference = self.getSharedPreferences(
							"UserInfo", 0);
					String sysid = preference.getString("appPath",
							Constants.APP_PATH);
					try {
						String resolution = dm.widthPixels + "X"
								+ dm.heightPixels;
						final String imgXml = service.getImgStateV(resolution);
						final String downXml = mXmlDate.getImgInfoXml(
								resolution, "1",
								"1");
						self.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								LoadOaImage loi = new LoadOaImage(self, self);
								GetOaImage gi = new GetOaImage(self, imgXml);
								gi
										.getImageBean("欢迎图片");

								loi.loadOaImage(mMainLogoStart, loader, "欢迎图片",
										downXml);
							}
						});
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
		}

	}

}
