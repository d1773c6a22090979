/*
 * Checks for a newer app version in the background and runs the update flow through one Handler.
 * When online, checkNetwork starts CheckVersionTask on a new thread. That task fetches and parses
 * the server reply, compares versions, and posts 295 (newer), 294 (up to date) or 292 (failure).
 * Case 295 shows a description dialog whose download button starts UpdateService.
 * downloadNewVersion downloads the package itself on a thread and posts 296 or 293; 296 offers
 * installNewVersion. The fields info, file and pd are written by worker threads and later read in
 * the handler.
 */
package solvimex.Ulit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.OaService;
import solvimex.main.MoaApplication;
import solvimex.main.UpdateService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;

public class CheckUpdate
{
	/**
	 * Static and shared with the static methods; each constructor overwrites it, so the latest
	 * instance's context is used everywhere.
	 */
	static Context context;
	File file;
	ProgressDialog pd;
	String newUrl = null;
	UpdateInfo info = null;
	private Boolean isClickMenue = true;

    String whoUse = null;


  
	Activity mainActivity;
	public CheckUpdate(Context c,Activity mainActivity)
	{
		context = c;
		this.mainActivity = mainActivity;
		isClickMenue = true;
		
		// A missing key and a stored empty string both fall back to the same default address.
		mainurl = c.getSharedPreferences("UserInfo", 0).getString("update_server", "http://update-server.example/");
		if(mainurl !=null&&mainurl.equalsIgnoreCase(""))
            mainurl = "http://update-server.example/";
		
		whoUse = "solvimex";

	}
	/**
	 * Here the caller decides isClickMenue, so a background check can stay silent when nothing is
	 * newer.
	 */
	public CheckUpdate(Context c, String mainUrl,Boolean clickMenue)
	{
		context = c;
		isClickMenue = clickMenue;
		mainurl = mainUrl;
		
		

	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that builds the
	 * object, so construct CheckUpdate on the main thread; worker threads post here to reach the
	 * UI.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 295:
			{
				// 提示用户下载新版本
					LayoutInflater factory = LayoutInflater.from(context);

					// 得到自定义对话框
					View updateDialog = factory.inflate(R.layout.update_dialog_description, null);	
					TextView tv = (TextView) updateDialog.findViewById(R.id.updateDialogInfoTv);
					// info was stored by CheckVersionTask before it posted 295; the server's
					// description is inserted as HTML between the headings.
					String notify = info.getDescription();
					
					String discript = "<h2>检测到新版本："+info.getVersion_name()+"</h2>"+notify+"<h3>是否升级最新版?</h3>";
					
					tv.setText(Html.fromHtml(discript));
       	 
					String title ="<h1>检查更新</h1>";

					// 对话框，是否更新
					Dialog updataDialog = new AlertDialog.Builder(context)
							.setTitle(Html.fromHtml(title))
							.setView(updateDialog)
							.setPositiveButton("立即下载",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											Intent intent = new Intent();
											intent.setClass(context, UpdateService.class);
											String titleId = context.getResources().getString(R.string.app_name);
											intent.putExtra("titleId", titleId);
											
											// The UpdateInfo travels as an intent extra, and
											// UpdateService then performs the download.
											intent.putExtra("info", info);
											
											intent.putExtra("whoUse", "solvimex");
											
											context.startService(intent);
										}
									})
							.setNegativeButton("下次再说", null).create();
					// 显示对话框
					updataDialog.show();

				break;
			}
			// Only a user-started check (isClickMenue true) announces that nothing is newer.
			case 294:
			{
				// 提示用户已经是新版本
				if (isClickMenue)
					Toast.makeText(context, "你现在的是最新版本，无须升级", Toast.LENGTH_LONG).show();
	

				break;
			}
			// pd is only set once downloadNewVersion has run.
			case 293:
			{
				// 文件下载错误，显示提示
				pd.dismiss();
				Toast.makeText(context,  "下载新版本失败", Toast.LENGTH_SHORT).show();
				
				break;
			}
			case 292:
			{
				// 服务器错误，显示提示
				Toast.makeText(context, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
			case 296:
			{

				new AlertDialog.Builder(context)
						.setTitle("提示")

						.setMessage("下载完成，是否要安装").setPositiveButton("是",
								new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(
											DialogInterface dialog, int which)
									{
										// file was set by the download thread before it posted
										// 296.
										installNewVersion(file);
									}
								})
						.setNegativeButton("否",null).create().show();
				break;
			}

			}

			super.handleMessage(msg);
		}

	};
public static Boolean isNetWorkAvailable()
	{
		Boolean flag = true;
		try
		{
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected())
			{
				flag = true;
			} else
				flag = false;
		}catch(Exception e){
			flag = false;
		}
		return flag;
	}

	private String mainurl;

	public void checkNetwork()
	{
		// When offline, only the settings dialog appears and no message reaches the handler.
		if (isNetWorkAvailable())
		{
			
            
            new Thread(new CheckVersionTask()).start();
			
		} else
		{
			showSetNet();
		}
		
	}
	
  

	private void showSetNet()
	{
		new AlertDialog.Builder(context)
		.setTitle("提示").setMessage("连接网络失败，请按确定键设置网络")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				ComponentName compName = new ComponentName("com.android.settings",
				"com.android.settings.WirelessSettings");
				intent.setComponent(compName);
				context.startActivity(intent);
			}
		}).setNegativeButton("取消", null)
				.create().show();
	}

	// 得到当前版本信息
	public String getCurrentVersionName() throws Exception
	{

		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(),
				PackageManager.GET_ACTIVITIES);
		return packInfo.versionName;
	}

	/**
	 * 解析服务器返回的xml
	 */

	public static UpdateInfo getServerOaVersionName(InputStream is,String xmlstr) throws Exception
	{

		XmlPullParser xmlPullParser = Xml.newPullParser();
		
		  ByteArrayInputStream in = new ByteArrayInputStream(xmlstr.getBytes());  
		
		xmlPullParser.setInput(in, "UTF-8");

		UpdateInfo info = new UpdateInfo();
		
		if(xmlstr.indexOf("<version-name>")>=0&&xmlstr.indexOf("</version-name>")>=0)
		{
			String name = xmlstr.substring(xmlstr.indexOf("<version-name>")+"<version-name>".length(),xmlstr.indexOf("</version-name>"));
			info.setVersion_name(name);
		}
		if(xmlstr.indexOf("<text>")>=0&&xmlstr.indexOf("</text>")>=0)
		{
			String name = xmlstr.substring(xmlstr.indexOf("<text>")+"<text>".length(),xmlstr.indexOf("</text>"));
			info.setDescription(name);
		}
		if(xmlstr.indexOf("<url>")>=0&&xmlstr.indexOf("</url>")>=0)
		{
			String name = xmlstr.substring(xmlstr.indexOf("<url>")+"<url>".length(),xmlstr.indexOf("</url>"));
			info.setUrl(name);
		}
		

		return info;
	}

	/**
	 * 从服务器下载新安装包并保存到SD卡根目录
	 */

	public static File getNewVersionFromServer(String path, ProgressDialog pd)
	{

		// Returns the saved file, or null when external storage is not mounted, no content length
		// is reported, or any exception occurs.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		try
		{

			if (sdCardExist)
			{

				URL url = new URL(path);
				URLConnection urlConn = url.openConnection();
				urlConn.setConnectTimeout(5 * 1000);
				// A negative length means the server gave no size, which the progress maximum
				// needs; the toast is posted to the main looper because this runs on a worker
				// thread.
				if (urlConn.getContentLength() >= 0)
				{
					pd.setMax(urlConn.getContentLength());

					InputStream is = urlConn.getInputStream();
					// The name keeps its leading slash, e.g. ".../EMOA_phone1.2.3.apk" gives
					// "/EMOA_phone1.2.3.apk", saved in the external storage root over any
					// same-named file.
					String filename = path.substring(path.lastIndexOf("/"),
							path.length());
					File file = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + filename);
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[5 * 1024];

					int len;

					int downloaded = 0;

					try
					{
					// Copies in 5 KB chunks and moves the progress bar by bytes written; the
					// finally block closes the streams even when a read or write fails.
					while ((len = bis.read(buffer)) > 0)
					{

						fos.write(buffer, 0, len);

						downloaded += len;

						pd.setProgress(downloaded);

					}

					} finally
					{
					bis.close();

					is.close();

					fos.close();
					}
					
					// The dialog is dismissed here only when every announced byte arrived; a short
					// download still returns the partial file.
					if(downloaded==urlConn.getContentLength()){
						pd.dismiss();
					}

					return file;

				} else
				{

					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}

		} catch (Exception e)
		{

			e.printStackTrace();

		}

		return null;
	}

	private void showUpdateDialog()
	{
		}

	/**
	 * 从服务器下载最新更新文件
	 */

	private void downloadNewVersion()
	{
		

		// Created before the worker thread starts, so this must be called on the UI thread.
		pd = new ProgressDialog(
				context);

		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();

		new Thread()
		{

			@Override
			public void run()
			{

				try
				{
					String mainUri = mainurl;
					// The server file name comes from the server version, e.g. 1.2.3 requests
					// /EMOA_phone1.2.3.apk.
					String newVersionPath = "servlet/OaService.servlet?Action=SolvimexGetAPP&mobiletype=android&filename=/EMOA_phone"+info.getVersion_name()+".apk";
					
					String downUri =UlitHelp.getRealPath(mainUri, newVersionPath);
					
					file = getNewVersionFromServer(downUri, pd);

					// A null or empty file counts as failure; an exception also posts 293, which
					// dismisses the progress dialog.
					if (file != null&&file.length()>0)
					{
						Message msg = new Message();
						msg.what = 296;
						handler.sendMessage(msg);
					} else
					{
						Message msg = new Message();
						msg.what = 293;
						handler.sendMessage(msg);
					}
				} catch (Exception e)
				{

					Message msg = new Message();
					msg.what = 293;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				
				super.run();
				
			}

		}.start();

	}

	/**
	 * 安装新版本，覆盖原来程序
	 */

	public void installNewVersion(File file)
	{
		Intent intent = new Intent();

		// Asks the system to open the file as an Android package, which starts installation over
		// the current app.
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	class CheckVersionTask implements Runnable
	{
		@Override
		public void run()
		{

			try
			{
				InputStream is = null;
				// A fresh OaService is built for each check; if the application object is not a
				// MoaApplication, the cast fails and 292 is posted.
				OaService service = new OaService((MoaApplication)context.getApplicationContext(),mainurl, null, null);
                String str = service.GetApInfo(ContentHttpParams.resolution, "1","3");
				info = getServerOaVersionName(is,str);

				System.out.println(info.getVersion_name());

				newUrl = info.getUrl();// 服务器返回的网址
				String[] serverVStr = info.getVersion_name().split("\\.");
				String[] localVStr = getCurrentVersionName().split("\\.");
				String ones = serverVStr[0];
				int secs = Integer.parseInt(serverVStr[1]);
				int thirs = Integer.parseInt(serverVStr[2]);

				String onel = localVStr[0];
				int secl = Integer.parseInt(localVStr[1]);
				int thirl = Integer.parseInt(localVStr[2]);

				// 主版本号相同时，服务器的次版本号更大，或次版本号相同而修订号更大，则需要更新
				boolean needUpdate = false;

				// Example: server 2.0.0 against local 1.9.9 is newer because 2 > 1; 1.3.0 against
				// 1.2.9 wins on the second part; 1.2.3 against 1.2.3 posts 294.
				if (Integer.parseInt(ones) > Integer.parseInt(onel))
				{
					needUpdate = true;
				} else if (ones.equals(onel))
				{
					if (secs == secl)
					{
						if (thirs > thirl)
						{
							needUpdate = true;
							
						}
					}else if (secs > secl)
					{
						needUpdate = true;
				
					}
				} 

				if (!needUpdate)
				{

					System.out.println(getCurrentVersionName() + "currentVersion");

					Message msg = new Message();
					msg.what = 294;
					handler.sendMessage(msg);

				} else
				{
					Message msg = new Message();
					msg.what = 295;
					handler.sendMessage(msg);
				}

			} catch (Exception e)
			{
				// A malformed or short version string lands here too, so the user sees an error
				// rather than "up to date".
				Message msg = new Message();
				msg.what = 292;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

}
