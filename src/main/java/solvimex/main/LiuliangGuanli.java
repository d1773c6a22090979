/*
 * Shows this app's own network byte counts and connection type, and lets the user set the
 * attachment size limit kept in the static fjllz. onCreate binds the views, attaches a watcher
 * that checks the limit field, then calls getUids, getTraffic and checkNetworkInfo in that order.
 * getUids assigns pm, which getTraffic reads, and it fills rx and tx, which onCreate then prints
 * into today and monthy. The static total label is written by both checkNetworkInfo and the static
 * getAPNType.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;

import java.util.ArrayList;
import java.util.List;

public class LiuliangGuanli extends Activity implements View.OnClickListener {
	
	private Button goBack;
	//wifi 或是   GPRS
	private static TextView total;
	
	/*总共流量、当日、月份流量布局*/
	private long rx;//接受到的总流量
	private long tx;//发出的总流量
	private long reciveNumber;
	private long sendNumber;
	private TextView today,monthy;
	private PackageManager pm;
	private EditText fjllsz;//附件大小的设置框
	private LiuliangGuanli self;
	/**
	 * Shown in the field on create and overwritten by the watcher; a value above 15 resets it to
	 * 10.0, and text that does not parse leaves it unchanged.
	 */
	public static Double fjllz=10.0;//附件大小默认的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		self=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.liuliang_guanli);
		total=(TextView)findViewById(R.id.total);
		goBack=(Button)findViewById(R.id.back);
		today=(TextView)findViewById(R.id.today);
		monthy=(TextView)findViewById(R.id.month);
		fjllsz=(EditText)findViewById(R.id.fujian_liuliang_shezhi);
		fjllsz.setText(fjllz+"");
		fjllsz.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		fjllsz.addTextChangedListener(new TextWatcher() {
			 public void onTextChanged(CharSequence s, int start, int
			 before, int count) {
			 }
			 public void beforeTextChanged(CharSequence s, int start, int
			 count,int after) {
			
			 }
			 // Calling setText inside this method runs the watcher again with the restored text.
			 // fjllz is set to 10.0 before setText, so the nested call reads back the same value
			 // that the field shows.
			 public void afterTextChanged(Editable s) {
				 // Example: "20" parses to 20.0 and exceeds 15, so a toast appears and the value
				 // falls back to 10.0; "15" is kept because the test is strictly greater; "" or
				 // "." throw NumberFormatException and only show a toast.
				 String numstr=fjllsz.getText().toString();
				 try{
					 Double maxsize=15D;
					 Double sz=Double.parseDouble(numstr);
					 if(sz>maxsize){
						 Toast.makeText(LiuliangGuanli.this, "请输入小于 "+maxsize+"MB的大小!", Toast.LENGTH_LONG).show();
						 fjllz=10.0;
						 fjllsz.setText(fjllz+"");
					 }else{
						 fjllz=sz;
					 }	
				 }catch(NumberFormatException e){
					 Toast.makeText(LiuliangGuanli.this, "请您输入数值,并且至少有一位小数!",Toast.LENGTH_LONG).show();
				 }
			 }
		 });
		goBack.setOnClickListener(this);
		getUids();
		getTraffic();
		checkNetworkInfo();
		
		// Counts up to 1024 are printed as the raw number with a suffix, and larger ones go
		// through Formatter.formatFileSize, which picks the unit; a negative count, which
		// TrafficStats uses for unsupported, also lands in this first branch.
		if(rx<=1024){
			today.setText(String.valueOf(rx)+"B");
		}else{
		String sNumber=String.valueOf(rx/1024.0);
		String sn=sNumber.substring(0,sNumber.indexOf(".")+1);
		sNumber=sNumber.replace(sn, "");
		today.setText(Formatter.formatFileSize(this, rx));
		}
		
		if(tx<=1024){
			monthy.setText(String.valueOf(tx)+"KB");
		}else{
		String rNumber=String.valueOf(tx/1024.0);
		String rn=rNumber.substring(0,rNumber.indexOf(".")+1);
		rNumber=rNumber.replace(rn, "");
		monthy.setText(Formatter.formatFileSize(this, tx));
		}
		
		long totalNumber=rx+tx;
		String tNumber=String.valueOf(totalNumber/1024.0);
		String rn=tNumber.substring(0,tNumber.indexOf(".")+1);
		tNumber=tNumber.replace(rn, "");
		
	}
	
	/** 遍历具有联网权限的已安装应用，记录当前应用的uid及自开机以来的流量 */
	public List getUids() {
		// Walks every installed package, and for each one that requests
		// android.permission.INTERNET reads byte counts for android.os.Process.myUid(), the
		// calling process's uid. So rx and tx end up holding this app's received and sent totals
		// since boot, and the list holds that one uid once per matching package. If nothing
		// matches, rx and tx stay 0.
		List<Integer> uidList = new ArrayList<Integer>();
		// 1获取PackageManager
		pm = getPackageManager();
		// 2获取所有安装的包信息
		List<PackageInfo> packageInfos = pm
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES
						| PackageManager.GET_PERMISSIONS);// 得到所有安装了的包的信息
		for (PackageInfo info : packageInfos) {
			// 查询有的应用程序是没有权限的，所以会出现异常
			String[] premissions = info.requestedPermissions;// 得到该应用请求的所有权限
			if (premissions != null && premissions.length > 0) {
				for (String premission : premissions) {
					// 判断是否具有联网权限
					if ("android.permission.INTERNET".equals(premission)) {
						// 取得当前应用的uid
						int uid = android.os.Process.myUid();
						System.out.println(uid);
						rx = TrafficStats.getUidRxBytes(uid);
						tx = TrafficStats.getUidTxBytes(uid);
						// A negative value means TrafficStats has no count for the uid; only the
						// log line differs, and the uid is still added.
						if (rx < 0 || tx < 0) {
							System.out.println(pm.getNameForUid(uid)
									+ "没有产生流量");
						} else {
							System.out.println(info.packageName + "的流量信息:");
							System.out.println("接收的流量"
									+ Formatter.formatFileSize(this, rx));
							System.out.println("发送的流量"
									+ Formatter.formatFileSize(this, tx));
						}
						uidList.add(uid);
					}
				}
			}
		}
		return uidList;
	}
	
	/**
	 * 获取流量的方法
	 * 1.TrafficStats
	 * 2.流量由两部分组成，一部分是移动网络的流量，另一部分是WiFi的流量。通过流量信息，我们可以了解通过网络传输的数据量，可以轻松获得如下信息
	 * 	>自设备开机以来通过移动网络接收与发送的字节数
	 * 	>自设备开机以来通过移动网络接收与发送的数据包数
	 * 	>自设备开机以来WiFi网络接收与发送的字节数
	 * 	>自设备开机以来WiFi网络接收与发送的数据包数
	 * 	>自设备开机以来移动网络与WiFi网络加在一起接收与发送的字节数
	 * 	>自设备开机以来移动网络与WiFi网络加在一起接收与发送的数据包数
	 *  获取某应用程序自开机以来通信传输的数据量
	 */
	private void getTraffic() {
 		// The eight device-wide calls here keep no result; only the per-uid reads below are
 		// stored. pm must already be set by getUids, or getNameForUid throws NullPointerException.
 		TrafficStats.getMobileRxBytes();// 自从开机到startApp()的时候，接收字节流量的总量
		TrafficStats.getMobileRxPackets();// 自从开机到startApp()的时候，接收包的流量的总量

		TrafficStats.getMobileTxBytes();// 自从开机到startApp()的时候，发送字节流量的总量
		TrafficStats.getMobileTxPackets();// 自从开机到startApp()的时候，发送包流量的总量

		TrafficStats.getTotalRxBytes();// 自从开机到startApp()的时候，包括移动数据和WIFI数据接收数据包的总量
		TrafficStats.getTotalRxPackets();// 自从开机到startApp()的时候，包括移动数据和WIFI数据接收包的总量

		TrafficStats.getTotalTxBytes();// 自从开机到startApp()的时候，包括移动数据和WIFI数据发送数据包的总量
		TrafficStats.getTotalTxPackets();// 自从开机到startApp()的时候，包括移动数据和WIFI数据发送包的总量
		int uid = android.os.Process.myUid();
		String name = pm.getNameForUid(uid);// 获取当前应用的应用名称
		System.out.println("当前应用名"+name);
		sendNumber = TrafficStats.getUidRxBytes(uid);
		reciveNumber = TrafficStats.getUidTxBytes(uid);
	}
	/**
	 * 网络判断
	 */
	private void checkNetworkInfo() {
		// Maps ContentHttpParams.internetType to a label: "1" gives WIFI, "2" gives GPRS and "3"
		// gives 3G. Any other value leaves total as laid out, and a null type throws on equals and
		// is caught, with the same result.
		try {
			if(ContentHttpParams.internetType.equals("1")){
				total.setText("WIFI");
			}else if(ContentHttpParams.internetType.equals("2")){
				total.setText("GPRS");
			}else if(ContentHttpParams.internetType.equals("3")){
				total.setText("3G");
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	/**
	 * 获取网络连接的方式
	 * @param context
	 * @return
	 */
	public static int getAPNType(Context context){
        // Returns the ConnectivityManager type of the active network, or -1 when there is none,
        // and writes a label into the static total as a side effect. A mobile network whose extra
        // info is not "cmnet" (ignoring case), null included, gets "CMWAP". Because total is
        // static, this needs an instance to have run onCreate.
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        netType = nType;
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
                total.setText("CMENT");
            } else {
                total.setText("CMWAP");
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
        	total.setText("WIFI");
        }
        return netType;
   }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			self.finish();
			break;
		}
	}
	
}
