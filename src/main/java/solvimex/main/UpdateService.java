/*
 * Downloads a newer APK in the background, shows its progress in a notification and then turns
 * that notification into an install prompt. onStartCommand builds the download URL from the saved
 * update server and the version in the UpdateInfo extra, picks a file on external storage, posts
 * the first notification and starts UpdateRunnable. The runnable calls downloadUpdateFile and
 * reports success or failure to updateHandler on the main thread. Every notify uses id 0, so each
 * update replaces the previous one.
 */
package solvimex.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import solvimex.Ulit.UlitHelp;
import solvimex.Ulit.UpdateInfo;
import solvimex.emoa.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	String whoUse = null;
	String path = null;
	String mainurl = null;
	UpdateInfo info = null;
	private String titleId = null;
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences preference = getSharedPreferences("UserInfo", 0);
		mainurl = preference.getString("update_server", "http://oaserver.example/");
		// An empty stored value is treated like a missing one. The slash added below lets the
		// relative servlet path be joined directly.
		if ((mainurl != null) && (mainurl.equalsIgnoreCase(""))) {
			mainurl = "http://oaserver.example/";
		}
		if (!mainurl.endsWith("/")) {
			mainurl += "/";
		}
		titleId = intent.getStringExtra("titleId");
		whoUse = intent.getStringExtra("whoUse");
		info = (UpdateInfo) intent.getSerializableExtra("info");

		// The version name from the UpdateInfo extra goes into the requested file name.
		String newVersionPath = "servlet/OaService.servlet?Action=SolvimexGetAPP&mobiletype=android&filename=/EMOA_phone"+info.getVersion_name()+".apk";
		path = UlitHelp.getRealPath(mainurl, newVersionPath);
		// updateFile is set only when external storage is mounted. The saved name is the part of
		// path from its last '/' onward, placed under the storage root.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String filename = path.substring(path.lastIndexOf("/"), path.length());
			updateFile = new File(Environment.getExternalStorageDirectory() + File.separator + filename);
		}
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(this, LoginActivity.class);
		// Until the download finishes, tapping the notification opens LoginActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		updateNotification.icon = R.drawable.menu_download;
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(this, titleId, "0%", updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);

		new Thread(new UpdateRunnable()).start();

		// If the process is killed, the system redelivers the same intent, so the download starts
		// again.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Streams the response into saveFile, overwriting any earlier content, and returns the number
	 * of bytes written. After each chunk of up to 4096 bytes the percentage is recomputed, so 8192
	 * bytes of a 40960-byte body shows 20%.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {		
		long totalSize = 0L;
		int connFlag = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			httpConnection = (HttpURLConnection) new URL(downloadUrl).openConnection();
			// Marks that the connection exists, so the finally block disconnects only what was
			// actually opened.
			connFlag = 1;
			is = httpConnection.getInputStream();
			int updateTotalSize = httpConnection.getContentLength();

			fos = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[4096];			
			for (;;) {
					int readsize = is.read(buffer);
					// read returns -1 at end of stream, which ends the loop.
					if (readsize <= 0){
						break;
					}
					fos.write(buffer, 0, readsize);
					totalSize += readsize;
					updateNotification.setLatestEventInfo(this, titleId + "正在下载",
							(int) (totalSize * 100 / updateTotalSize) + "%",
							updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
				}
			return totalSize;
		} finally {
			if (connFlag != 0) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	class UpdateRunnable implements Runnable {
		/**
		 * The message is obtained once when the runnable is built. It is marked complete before
		 * the download and switched to failure only in the catch. A zero-byte result sends no
		 * message.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			try {
				message.what = DOWNLOAD_COMPLETE;
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(path, updateFile);
				if (downloadSize > 0L) {
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * COMPLETE swaps the pending intent for an ACTION_VIEW on the file with the APK MIME type and
	 * adds the default sound. FAIL keeps the current pending intent.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.setLatestEventInfo(UpdateService.this,
						titleId, "下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopService(updateIntent);
				break;

			case DOWNLOAD_FAIL:
				updateNotification.setLatestEventInfo(UpdateService.this,
						titleId, "下载失败,请在菜单中主动更新。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;

			default:
				stopService(updateIntent);
			}
		}
	};
}
