/*
 * Background service that keeps a location client running or stopped according to a preference
 * flag. onCreate configures the client and starts a polling thread. Every runtime milliseconds (10
 * s), that thread compares the stored flag with initbo and starts or stops the client when it
 * differs. The listener keeps the latest latitude and longitude in fields. onDestroy ends the
 * polling thread, then stops and unregisters the client.
 */
package solvimex.Ulit;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import solvimex.http.ContentHttpParams;

public class DingweiService extends Service{

	private LocationClient mLocClient;
	public static  LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private double latitude;
	private double longitude;
	
	
	private Thread dingwei_thread =null;
	private boolean bo =false;
	private SharedPreferences dingweishare;
	private int runtime =10000;
	/**
	 * Last flag value acted on; it starts false, so the client starts only once the preference
	 * reads true.
	 */
	private boolean  initbo =false;
	private boolean mIsStart = false;
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns no binder, so the service can only be started, not bound.
		return null;
	}
	
	@Override
    public void onCreate() {
		dingweishare = getSharedPreferences(ContentHttpParams.shared_str, 0);
		setLocationOption();
		
		
		// 定时检查定位开关，按设置启动或停止定位
    	dingwei_thread =new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (!bo) {
					try {
						Thread.sleep(runtime);
						// Acting only on a change avoids calling start or stop on every pass; the
						// flag is read twice, so a change between the two reads is handled on the
						// next pass.
						if(initbo!=dingweishare.getBoolean(ContentHttpParams.shared_dingwei_str, false)){
							initbo =dingweishare.getBoolean(ContentHttpParams.shared_dingwei_str, false);
							if(initbo){
								mLocationClient.start();
							}else {
								mLocationClient.stop();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
    	dingwei_thread.start();
        super.onCreate();
    }
	
	
	
	/**
	 * 设置定位参数
	 */
	private void setLocationOption() {
		// Must run first, because it creates the client the options are applied to.
		initBaidu();
		LocationClientOption option = new LocationClientOption();
		
		option.setOpenGps(false);//不打开GPS
		option.setCoorType("bd09ll");//返回百度经纬度坐标
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("detail");//返回详细地址
		option.setScanSpan(3000);//设置发起定位请求的间隔时间为3000ms
		option.setPriority(2);//设置定位优先级
		option.disableCache(true);//禁止启用缓存定位
		mLocationClient.setLocOption(option);
		
	}
	
	public void initBaidu(){
    	mLocationClient = new LocationClient(this);
    	mLocationClient.registerLocationListener( myListener );
    }
	/**
	 * 
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				latitude = poiLocation.getLatitude();
				longitude = poiLocation.getLongitude();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting bo before interrupting means the interrupted sleep is caught, the loop test sees
		// bo, and the thread ends.
		bo =true;
		try {
			dingwei_thread.interrupt();
		} catch (Exception e) {
			Log.e("threaderror", e.toString());
		}
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(myListener);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
