/*
 * Downloads one attachment described by a DownloadInfo into saveFile/<timestamp>/<fileName>. It
 * streams into a ".tmp" file and resumes from that file's length with a Range header. It builds an
 * XML "getAttachment" request from account, device and attachment fields, POSTs it to the host
 * stored in the "UserInfo" preferences, and saves the file size, received size and status through
 * the FileDownloader's file service while it runs. Every path is first checked with
 * isInsideFolder, so the timestamp or file name cannot put files outside saveFile. Progress goes
 * to updateProgress and results to onDownloadFinish or onDownloadError; setStop(true) ends the
 * loop with no callback.
 */
package solvimex.http.download;

import android.content.SharedPreferences;
import android.util.Log;

import solvimex.Ulit.UlitHelp;
import solvimex.bean.DownloadInfo;
import solvimex.emoa.main.R;
import solvimex.http.ConfigProxy;
import solvimex.http.ContentHttpParams;
import solvimex.http.InterfaceXmlDate;
import solvimex.main.MoaApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";
	/**
	 * A base directory here; the real file lives two levels below it.
	 */
	private File saveFile;

	private FileDownloader downloader;
	private int block = 0;// 每条线程下载的大小
	/**
	 * Supplies the attachment id, work id, file name and update time; its size and status fields
	 * are changed and saved during run.
	 */
	private DownloadInfo downloadInfo;
	private int downLength = -1;// 该线程已下载长度
	private int downDoneLen = 0;
	private boolean finish = false;// 该线程是否完成下载
	private int position = -1; // 下载的文件集合中文件的所在位置
	private volatile boolean isStop = false; // 是否停止下载，false为没有停止；true为已停止；
	private MoaApplication mApplication;

	public DownloadThread(final MoaApplication mApplication,
			FileDownloader downloader,File saveFile, 
			DownloadInfo downInfo) {
		this.mApplication = mApplication;
		this.saveFile = saveFile;
		this.downloader = downloader;
		this.downloadInfo = downInfo;
		// Position is taken once at construction and sent to updateProgress.
		this.position = downInfo.usePosition();
	}

	@Override
	public void run()
	{

		InputStream inStream = null;
		String lastUpdateTime = downloadInfo.getLastUpdateTime();
		if(lastUpdateTime == null){
			// Fallback timestamp used as the folder name when the record has none.
			lastUpdateTime = "2012-08-28-09-08-35";
		}
		// Spaces and colons become dashes so that the timestamp makes one folder name, e.g.
		// "2012-08-28 09:08:35" becomes "2012-08-28-09-08-35".
		lastUpdateTime = lastUpdateTime.replaceAll(" ", "-").replaceAll(":", "-");
        
		String tempPath = saveFile.getAbsolutePath()+File.separator+lastUpdateTime+File.separator;
		try {
			String targetPath = saveFile.getAbsolutePath()+File.separator+lastUpdateTime
					+File.separator+downloadInfo.getFileName();
			// Each path is made canonical and must start with the base directory; e.g. the file
			// name "../../x" resolves above saveFile, so an error is reported before any folder is
			// created.
			if (!isInsideFolder(saveFile, new File(tempPath))
					|| !isInsideFolder(saveFile, new File(targetPath))
					|| !isInsideFolder(saveFile, new File(targetPath + ".tmp"))) {
				downloader.onDownloadError(downloadInfo.usePosition(),downloadInfo);
				return;
			}
		} catch (IOException e) {
			downloader.onDownloadError(downloadInfo.usePosition(),downloadInfo);
			return;
		}
		File newFile = new File(tempPath);
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		
		File tmpFile = new File(saveFile.getAbsolutePath()+File.separator+lastUpdateTime
				+File.separator+downloadInfo.getFileName() + ".tmp");// 临时文件

		if (tmpFile.exists()) {
			try {
				// 已下载部分的长度，用于断点续传
				Long ll = UlitHelp.getFileSizes(tmpFile);
				String l_Str = String.valueOf(ll);
				downDoneLen = Integer.valueOf(l_Str, 10);
				
				// If the stored received size differs from the temp file's length, the stored
				// value is first made to match the file.
				String tmpReceiveSize = downloadInfo.getAlreadyFileSize();
				if(tmpReceiveSize== null || !tmpReceiveSize.equalsIgnoreCase(String.valueOf(downDoneLen))){
					downloader.getFileService().update(downloadInfo.getAttachmentId(), String.valueOf(downDoneLen));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		downLength = 0;

		try {
			InterfaceXmlDate mXmlDate = new InterfaceXmlDate();

			Boolean isWap = mApplication.getIsWap();

			SharedPreferences preferences = mApplication
					.getSharedPreferences("UserInfo", 0);

			String host = preferences.getString("host",
					"http://oaserver.example/");

			// The endpoint comes from the saved host; the request itself travels in the XML body.
			URL httpurl = new URL(host+"/servlet/OaService.servlet?Action="); 
					
			HttpURLConnection http;

			if (isWap) {
				ConfigProxy configproxy = mApplication.getConfigProxy();
				SocketAddress addr = new InetSocketAddress(configproxy.IP,
						configproxy.port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);// http代理
				http = (HttpURLConnection) httpurl.openConnection(proxy);
			} else {
				// 直接连在局域网或外网中
				http = (HttpURLConnection) httpurl.openConnection();
			}

           List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// The account is added only when non-null; the other values are added even when empty.
			if (ContentHttpParams.account != null)
				params.add(new BasicNameValuePair("account",
						ContentHttpParams.account));
			params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
			params.add(new BasicNameValuePair("mobileversion",  ContentHttpParams.clientVersion));
			params.add(new BasicNameValuePair("attachmentid",  downloadInfo.getAttachmentId()));
			params.add(new BasicNameValuePair("docid",  downloadInfo.getWorkId()));
			// Sends the record's original update time, not the dashed folder form.
			params.add(new BasicNameValuePair("updateTime", downloadInfo.getLastUpdateTime()));
			
			// XML body for the getAttachment action, built from these parameters.
			String xml =mXmlDate.tongyongXml("getAttachment",params);
			
			http.setDoOutput(true);
			http.setDoInput(true);
			http.setUseCaches(false);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");

			http.setRequestProperty("ECOA_Version",
					mApplication.getString(R.string.versionName));
			http.setRequestProperty("Connection", "Keep-Alive");
			http.setRequestProperty("Charset", "UTF-8");

			if (ContentHttpParams.qydm != null && !ContentHttpParams.qydm.equals("")) {
				http.setRequestProperty("appcode", ContentHttpParams.qydm);
			}
			if (ContentHttpParams.cookie != null
					&& !ContentHttpParams.cookie.equals("")) {
				http.setRequestProperty("cookie", ContentHttpParams.cookie);
			}
			http.setRequestProperty("clientType", ContentHttpParams.clientType);
			http.setRequestProperty("clientVersion", mApplication.getString(R.string.versionName));
			if (ContentHttpParams.userName != null && !ContentHttpParams.userName.equals("")) {
				http.setRequestProperty("userName",
						URLEncoder.encode(ContentHttpParams.userName, "UTF-8"));
			}
			if (ContentHttpParams.internetType != null
					&& !ContentHttpParams.internetType.equals("")) {
				http.setRequestProperty("internetType",
						ContentHttpParams.internetType);
			}

			// The only timeout set on this connection is for connecting.
			http.setConnectTimeout(6 * 1000);
			http.setRequestProperty("Charset", "UTF-8");

			int startPos = downDoneLen;// 开始位置

			if (startPos > 0) {
				http.setRequestProperty("Range", "bytes=" + startPos + "-");// 设置获取实体数据的范围
			}
			http.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

			http.setRequestProperty("Connection", "Keep-Alive");
			
			 http.connect();
			
		     // The body must be written and closed before the response is read, because reading
		     // the response ends the request.
		     DataOutputStream ds =
				 new DataOutputStream(http.getOutputStream());
			
				 ds.write(xml.getBytes("UTF-8"));
				 ds.flush();
				 ds.close();
		 
			
			block = http.getContentLength();
			// A resume answered with anything other than 206 carries the whole file, so writing
			// restarts at offset 0.
			if (startPos > 0 && http.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				startPos = 0;
				downDoneLen = 0;
			}
			if (block != -1) {
				// The expected total is this response's length plus the resumed offset, e.g. 6000
				// + 4096 = 10096.
				downloadInfo.setFileSize(String.valueOf(block+downDoneLen));
				downloader.getFileService().save(downloadInfo);
				// Status "1" is saved to mark the transfer as running before any bytes arrive.
				downloadInfo.setStatus("1");
				downloader.getFileService().save(downloadInfo);
				// 获取附件的输入流
				inStream = http.getInputStream();
			} else {
				downloader.onDownloadError(downloadInfo.usePosition(),downloadInfo);
				return;
			}

			byte[] buffer = new byte[1024];
			int offset = 0;
			// 打开文件，向文件中写入
			RandomAccessFile threadfile = null;
			try {
			threadfile = new RandomAccessFile(
					saveFile.getAbsolutePath() +File.separator+lastUpdateTime
					+File.separator+downloadInfo.getFileName()+ ".tmp", "rwd");
			threadfile.seek(startPos);// 文件移动读取的位置
			while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
				threadfile.write(buffer, 0, offset);
				// The stop check comes after the write, so the last chunk is in the file but not
				// counted or saved.
				if (isStop){
					break;
				}
				downLength += offset;
				// The running total is saved after every 1 KB chunk, so the stored progress stays
				// current for a later resume.
				downloadInfo.setAlreadyFileSize(String.valueOf(downLength+downDoneLen));
				downloader.getFileService().save(downloadInfo);
				
				downloader.updateProgress(position,downLength+downDoneLen, block+downDoneLen);
			}
			} finally {
				// Closes the file, then the input stream, then the connection.
				if (threadfile != null) {
					threadfile.close();
				}
				inStream.close();
				http.disconnect();
			}

			// After a stop no callback fires and the stored status stays "1".
			if (!isStop) {
				// 附件下载成功！
				if ((downLength == block)) {
					File file = new File(saveFile.getAbsolutePath() +File.separator+lastUpdateTime
							+File.separator+downloadInfo.getFileName()+ ".tmp");
					if (file.exists()) {
						file.renameTo(new File(saveFile.getAbsolutePath()+File.separator+lastUpdateTime
								+File.separator+downloadInfo.getFileName()));
					}
					finish = true;
					// Status "0" marks the download complete and is saved before the finish
					// callback.
					downloadInfo.setStatus("0");
					downloader.getFileService().save(downloadInfo);
					downloader.onDownloadFinish(downloadInfo.usePosition(),downloadInfo);
				} else {
					downloader.onDownloadError(downloadInfo.usePosition(),downloadInfo);
				}
				return;
			}
		} catch (Exception e) {
			// -1 tells getDownLength callers that the download failed.
			downLength = -1;
			downloader.onDownloadError(downloadInfo.usePosition(),downloadInfo);
			return;
		}
	}

	private static void print(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Canonical paths resolve "." and ".." first; the separator added to the base keeps "/d/dl"
	 * from matching "/d/dl2/x", and the base itself never counts as inside.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * True only after every expected byte arrived and status "0" was saved.
	 */
	public boolean isFinish() {
		return finish;
	}

	/**
	 * 已经下载的内容大小
	 * 
	 * @return 如果返回值为-1,代表下载失败
	 */
	public long getDownLength() {
		return downLength;
	}

	public boolean isStop() {
		return isStop;
	}

	/**
	 * Setting true makes the read loop exit after its current chunk, with no finish or error
	 * callback.
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
}
