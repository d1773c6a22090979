/*
 * Downloads one attachment by POSTing an XML body to a given URL and streaming the response into a
 * ".tmp" file beside the target file. If that temp file already exists, the download resumes from
 * its length with a Range header. Each response overwrites shared ContentHttpParams fields
 * (session id, total page count, encryption flag). Progress, success and failure go to the
 * Activity, which is cast to DownloadProgressListener at every call. Calling setStop(true) from
 * another thread ends the read loop, and then no callback is sent; on success the temp file is
 * renamed to the target name.
 */
package solvimex.http.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import solvimex.Ulit.UlitHelp;
import solvimex.emoa.main.R;
import solvimex.http.ConfigProxy;
import solvimex.http.ContentHttpParams;
import solvimex.main.MoaApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;

public class AttDownloadThread extends Thread {
	private static final String TAG = "DownloadThread";

	/**
	 * Final target path; bytes go to this path plus ".tmp" until the download completes.
	 */
	private File saveFile;
	private Activity downloader;
	/**
	 * Content-Length of this response, so on a resume it counts only the remaining bytes; -1 when
	 * the server sends none.
	 */
	private int block = 0;// 每条线程下载的大小
	// 下载路径
	private String url;
	private String xml;
	private String fileType;
	/**
	 * Sent as the mcs_sessionid header only when non-null.
	 */
	private String mcs_sessionid = null;
	/**
	 * Bytes received in this run only; 0 once the request starts, and set back to -1 only by the
	 * exception handler.
	 */
	private int downLength = -1;// 该线程已下载长度
	/**
	 * Length of an existing temp file, used as the resume offset; reset to 0 when the server
	 * ignores the Range.
	 */
	private int downDoneLen = 0;
	private boolean finish = false;// 该线程是否完成下载
	/**
	 * List position passed back in every listener callback; the constructor fills it from page.
	 */
	private int position = -1; // 下载的文件集合中文件的所在位置
	/**
	 * Volatile so a setStop call from another thread is seen by the read loop.
	 */
	private volatile boolean isStop = false; // 是否停止下载，false为没有停止；true为已停止；
	private MoaApplication mApplication;

	public AttDownloadThread(final MoaApplication mApplication, Activity downloader, File saveFile,
			String url, String xml, int page, String fileType, String sessionid) {
		this.mApplication = mApplication;
		this.saveFile = saveFile;
		this.downloader = downloader;
		this.url = url;
		this.xml = xml;
		this.position = page;
		this.fileType = fileType;
		this.mcs_sessionid = sessionid;
	}

	@Override
	public void run()
	{
		InputStream inStream = null;

		String tempPath = saveFile.getAbsolutePath();
		// Parent directory of the target, e.g. /a/b/f.pdf gives /a/b; it is created if missing so
		// the temp file can be opened.
		String tempFolder = tempPath.substring(0,tempPath.lastIndexOf(File.separator));
		File newFile = new File(tempFolder);
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		File tmpFile = new File(saveFile.getAbsolutePath() + ".tmp");// 临时文件

		if (tmpFile.exists()) {
			try {
				// 已下载部分的长度，用于断点续传
				Long ll = UlitHelp.getFileSizes(tmpFile);
				String l_Str = String.valueOf(ll);
				// Converts the size to int through its decimal string; a size above
				// Integer.MAX_VALUE throws NumberFormatException, which is caught, and downDoneLen
				// stays 0.
				downDoneLen = Integer.valueOf(l_Str, 10);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		downLength = 0;

		try {
			Boolean isWap = mApplication.getIsWap();

			SharedPreferences preferences = mApplication
					.getSharedPreferences("UserInfo", 0);

			preferences.getString("host",
					"http://oaserver.example/");

			URL httpurl = new URL(url);
			HttpURLConnection http;

			// On WAP the connection goes through the configured HTTP proxy; otherwise it connects
			// directly.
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
			// The connect timeout is set again to 6 seconds below, before connect, so only the
			// 300-second read timeout lasts.
			http.setConnectTimeout(300 * 1000);
			http.setReadTimeout(300 * 1000);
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

			// Optional headers from the shared ContentHttpParams are sent only when non-null and
			// non-empty.
			if (ContentHttpParams.qydm != null && !ContentHttpParams.qydm.equals("")) {
				http.setRequestProperty("appcode", ContentHttpParams.qydm);
			}
			if (ContentHttpParams.cookie != null
					&& !ContentHttpParams.cookie.equals("")) {
				http.setRequestProperty("cookie", ContentHttpParams.cookie);
			}
			http.setRequestProperty("clientType", ContentHttpParams.clientType);
			http.setRequestProperty("clientVersion", mApplication.getString(R.string.versionName));
			if (mcs_sessionid != null) {
				http.setRequestProperty("mcs_sessionid", mcs_sessionid);
			}
			if (ContentHttpParams.userName != null && !ContentHttpParams.userName.equals("")) {
				// The user name is URL-encoded as UTF-8 so that non-ASCII characters can go in a
				// header.
				http.setRequestProperty("userName",
						URLEncoder.encode(ContentHttpParams.userName, "UTF-8"));
			}
			if (ContentHttpParams.internetType != null
					&& !ContentHttpParams.internetType.equals("")) {
				http.setRequestProperty("internetType",
						ContentHttpParams.internetType);
			}
			http.setRequestProperty("fileType", fileType);

			http.setConnectTimeout(6 * 1000);
			http.setRequestProperty("Charset", "UTF-8");

			int startPos = downDoneLen;// 开始位置

			// Resume, e.g. a 4096-byte temp file sends "Range: bytes=4096-", and writing starts at
			// offset 4096.
			if (startPos > 0) {
				http.setRequestProperty("Range", "bytes=" + startPos + "-");// 设置获取实体数据的范围
			}
			http.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

			http.setRequestProperty("Connection", "Keep-Alive");
			
			 // The XML body is written and closed before any response header is read, because
			 // reading the response ends the request.
			 http.connect();
			
		     DataOutputStream ds =
				 new DataOutputStream(http.getOutputStream());
			
				 ds.write(xml.getBytes("UTF-8"));
				 ds.flush();
				 ds.close();

			// Each response resets these shared fields, to "", "0" and "false" when a header is
			// absent or empty.
			if(http.getHeaderField("MCS_SESSIONID")!=null && !http.getHeaderField("MCS_SESSIONID").equals("")){
				ContentHttpParams.attah_session = http.getHeaderField("MCS_SESSIONID");
			}else{
				ContentHttpParams.attah_session = "";
			} 
			
			if(http.getHeaderField("totalPageNumber")!=null && !http.getHeaderField("totalPageNumber").equals("")){
				ContentHttpParams.totalPageNumber = http.getHeaderField("totalPageNumber");
			}else{
				ContentHttpParams.totalPageNumber = "0";
			} 
			
			if(http.getHeaderField("isEncrypted")!=null && !http.getHeaderField("isEncrypted").equals("")){
				ContentHttpParams.isEncrypted = http.getHeaderField("isEncrypted");
			}else{
				ContentHttpParams.isEncrypted = "false";
			} 
			block = http.getContentLength();

			// A resume request answered with anything other than 206 means the whole file was
			// sent, so writing restarts at offset 0.
			if (startPos > 0 && http.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				startPos = 0;
				downDoneLen = 0;
			}

			// Without a Content-Length the thread reports an error and ends, because completion is
			// judged against that length.
			if (block != -1) {
				// 获取附件的输入流
				inStream = http.getInputStream();
			} else {
				((DownloadProgressListener) downloader).onDownloadError(position);
				return;
			}

			byte[] buffer = new byte[1024];
			int offset = 0;
			// 打开文件，向文件中写入
			RandomAccessFile threadfile = null;
			try {
				// "rwd" mode writes the content of each chunk to storage synchronously.
				threadfile = new RandomAccessFile(
						saveFile.getAbsolutePath() + ".tmp", "rwd");
				threadfile.seek(startPos);// 文件移动读取的位置
				while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
					threadfile.write(buffer, 0, offset);
					// The stop check comes after the write, so the last chunk is in the temp file
					// but is neither counted nor reported.
					if (isStop){
						break;
					}
					// Progress counts the resumed bytes on both sides, e.g. resuming at 4096 with
					// a 6000-byte response reports up to 10096 of 10096.
					downLength += offset;
					((DownloadProgressListener) downloader)
					.onDownloadSize(position, downLength+downDoneLen, block+downDoneLen);
				}
			} finally {
				// Nested finally blocks run each cleanup even if an earlier one throws: file
				// first, then input stream, then disconnect.
				try {
					if (threadfile != null) {
						threadfile.close();
					}
				} finally {
					try {
						inStream.close();
					} finally {
						http.disconnect();
					}
				}
			}

			// After a stop no callback fires and the temp file is kept for a later resume.
			if (!isStop) {
				// 附件下载成功！
				if ((downLength == block) && (block > 0)) {
					// Success needs this run's byte count to equal a positive Content-Length; the
					// temp file then takes the target name.
					File file = new File(saveFile.getAbsolutePath() + ".tmp");
					if (file.exists()) {
						file.renameTo(new File(saveFile.getAbsolutePath()));
					}
					finish = true;
					((DownloadProgressListener) downloader).onDownloadFinish(position);
				} else {
					((DownloadProgressListener) downloader).onDownloadError(position);
				}
				return;
			}
		} catch (Exception e) {
			// Any failure, including a listener cast error, sets -1, which getDownLength returns
			// to signal failure.
			downLength = -1;
			((DownloadProgressListener) downloader).onDownloadError(position);
			return;
		}
	}

	private static void print(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * True only after run has received every expected byte and tried the rename.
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
