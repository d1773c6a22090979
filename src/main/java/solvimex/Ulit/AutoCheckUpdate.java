/*
 * Checks on the calling thread whether the server offers a newer app version than the installed
 * one. checkNetwork first tests connectivity through the static context. With no network it shows
 * a dialog leading to the wireless settings; otherwise it runs checkVersionTask. That method
 * fetches a reply through the given OaService, pulls out the version, description and URL, and
 * compares the dotted versions. If the server is newer, it posts message 0 carrying the UpdateInfo
 * to the Logo handler, when one was given, and returns the info; otherwise it returns null.
 */
package solvimex.Ulit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;

import solvimex.http.ContentHttpParams;
import solvimex.http.OaService;
import solvimex.main.Logo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class AutoCheckUpdate
{
	/**
	 * Static, so every instance and the static isNetWorkAvailable use the context passed to the
	 * most recent constructor.
	 */
	static Context context;
	File file;
	ProgressDialog pd;
	String newUrl = null;
	UpdateInfo info = null;
	private Boolean isClickMenue = true;

    String whoUse = null;
    public Map<String, Object> map = null;


  
	Logo mainActivity;
	public AutoCheckUpdate(Context c,Logo mainActivity)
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
	 * This form leaves mainActivity null, so a found update is only returned and no handler
	 * message is sent.
	 */
	public AutoCheckUpdate(Context c, String mainUrl,Boolean clickMenue)
	{
		context = c;
		isClickMenue = clickMenue;
		mainurl = mainUrl;
		
		

	}
    
	public static Boolean isNetWorkAvailable()
	{
		// Any failure here is reported as no network rather than thrown.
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
	public UpdateInfo checkNetwork(OaService service) throws IOException
	{
		 UpdateInfo info=null;
		if (isNetWorkAvailable())
		{
			
            info = checkVersionTask(service);
			
		} else
		{
			showSetNet();
		}
		
		return info;
	}
	
  

	private void showSetNet()
	{
		new AlertDialog.Builder(context)
		.setTitle("提示").setMessage("连接网络失败，请按确定键设置网络")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// Opens the system wireless settings screen directly; if it is absent, the
				// exception is printed and the dialog just closes.
				ComponentName compName = new ComponentName("com.android.settings",
				"com.android.settings.WirelessSettings");
				intent.setComponent(compName);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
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
		
		// Fields are cut from the raw string between the first opening tag and the first closing
		// tag, e.g. "<url>a.apk</url>" gives "a.apk"; a field whose tags are absent stays unset.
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

	public UpdateInfo checkVersionTask(OaService service) throws IOException
	{

		try
		{
			InputStream is = null;
            // Any exception from the request, parsing or comparison, such as a version with fewer
            // than three parts or a non-numeric part, is caught below and ends in null.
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

			// Example: server 2.1.0 against local 2.0.9 has equal first parts and 1 > 0, so an
			// update is needed; 3.0.0 against 2.9.9 wins on 3 > 2. Equal versions leave needUpdate
			// false.
			if (ones.equals(onel))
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
			} else if (Integer.parseInt(ones) > Integer.parseInt(onel))
			{
				needUpdate = true;
			}

			if (needUpdate)
			{
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putSerializable("info",info);
				msg.setData(bundle);
				// Without a Logo activity the update is still returned, just not announced.
				if (mainActivity != null)
					mainActivity.handler
						.sendMessage(msg);
				return info;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	

}
