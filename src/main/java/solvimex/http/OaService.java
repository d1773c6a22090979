/*
 * Wraps the client's server requests. Each request method combines its arguments with device-wide
 * values from ContentHttpParams (account, imei, client version, mobile type) into a name/value
 * list or an XML string from mXmlDate, then passes it to a client class whose String or stream
 * result is returned unchanged. Most calls post XML to the single URL mHost + mServiceUrl and name
 * the operation inside the XML. Some put the action in the query string and send a form list or
 * use GET, and the mail-sending calls use a separate action path under mHost. getAttachment and
 * DownLoadAttch open an HttpURLConnection themselves, through the application's proxy when it says
 * so, and stream the body into a file under external storage after checking that the target path
 * stays inside the attachment folder.
 */
package solvimex.http;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import solvimex.Ulit.People;
import solvimex.Ulit.SubmitWorkListInfo;
import solvimex.Ulit.UlitHelp;
import solvimex.emoa.main.R;
import solvimex.main.MoaApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The constructor fixes mHost, mAppPath and mXmlDate, and no method changes them afterwards, so
 * one instance can serve any number of calls. The only per-instance state that changes is
 * ecClientConnLength.
 */
public class OaService {

	// 规定每页取多所条数据
	public static String pagesize = "10";

	// 服务器地址
	private String mHost;

	/**
	 * Sent as the sysid value in every URL that carries its action in the query string: the mail,
	 * leave, draft, role, action-template and server-IP calls.
	 */
	private String mAppPath;

	private String mLoginUrl;

	// 获取Application中公用的httpClient相关信息
	private MoaApplication mApplication;

	/**
	 * Filled only by GetImgInfoV from the client's reported length, so it reads 0 until that
	 * method has run once on this instance.
	 */
	private int ecClientConnLength = 0;

	/**
	 * Meaningful only after GetImgInfoV has returned. It gives the length the client reported for
	 * the stream that call handed back.
	 */
	public int getEcClientConnLength() {
		return ecClientConnLength;
	}

	/**
	 * Lets a caller overwrite the recorded length, for example resetting it to 0 before the next
	 * GetImgInfoV request.
	 */
	public void setEcClientConnLength(int ecClientConnLength) {
		this.ecClientConnLength = ecClientConnLength;
	}

	public int stop = 0;

	// 获取数据
	private InterfaceXmlDate mXmlDate;

	/**
	 * Package-visible, so other classes in this package can reach the same client instance that
	 * GetApInfo, getImgStateV and the user-log methods post through.
	 */
	SolvimexHttpClient ecHttpClient;

	// 服务接口路径
	private String mServiceUrl = "/servlet/OaService.servlet?Action=";

	/**
	 * Only stores the settings and creates the helper objects. Nothing goes over the network here,
	 * so an instance is cheap to build before the application is fully set up.
	 */
	public OaService(MoaApplication application, String host, String loginHost,
			String appPath) {
		this.mApplication = application;
		this.mHost = host;
		this.mAppPath = appPath;
		this.mLoginUrl = loginHost;
		mXmlDate = new InterfaceXmlDate();
		ecHttpClient = new SolvimexHttpClient();
	}

	// 登录接口
	public String login(String servletName, String userName, String password,
			String mobilePhone) throws ClientProtocolException, IOException {
		// Posts a "login" request. The account and password fields are added only when their
		// arguments are non-null, while imei and mobileversion always come from ContentHttpParams.
		String result = "";

		// This guard, repeated in most methods, returns null instead of calling the client without
		// the application object it is given on every request.
		if (mApplication == null) {

			return null;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String xmlstr = "";
		// A fresh client object is created on each call here. Only the methods that use
		// ecHttpClient share one across calls.
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (userName != null) {
			params.add(new BasicNameValuePair("account", userName));
		}
		if (password != null) {
			params.add(new BasicNameValuePair("password", password));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));

		// mServiceUrl ends in "Action=" with no value, so the posted URL carries no operation
		// name. The server reads the operation, here "login", from inside the XML string.
		xmlstr = mXmlDate.tongyongXml("login", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
		return result;
	}

	/*
	 * 获取首页的（待办,日程,任务....）数量
	 */
	public String getDocCount(String servletName, String userId,
			String password, String mobilePhone)
			throws ClientProtocolException, IOException {
		// Same request shape as login, with action "getdocCount". userId is sent as the account
		// when it is non-null, and no password field is added.
		String result = "";

		if (mApplication == null) {

			return null;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (userId != null) {
			params.add(new BasicNameValuePair("account", userId));
		}

		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));

		xmlstr = mXmlDate.tongyongXml("getdocCount", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取服务器IP信息
	 */
	public String getMailServerIP(String servletName, Context curContext)
			throws ClientProtocolException, IOException {
		// A GET rather than an XML post: every value goes into the query string. servletName is
		// URL-encoded as User (UTF-8), mAppPath goes in as sysid, and curContext is passed on to
		// the client's Get.
		String result = "";

		if (mApplication == null) {

			return null;
		}

		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		// 当前url
		String urlStr = mHost + mServiceUrl + "GetMailServerIP&sysid="
				+ mAppPath + "&User=" + URLEncoder.encode(servletName, "utf-8")
				+ "&Type=mailServerIP";

		result = solvimexHttpClient.Get(mApplication, urlStr, curContext);

		return result;
	}

	/*
	 * 获取待办列表
	 */
	public String getWorkList(String servletName, String start, String end,
			String isloading, String loadstop, Context curContext)
			throws ClientProtocolException, IOException {
		// The account comes from ContentHttpParams, not from an argument. Only the fields added
		// below reach the server.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		// When isloading is "Y" and loadstop differs from start, the requested size is loadstop
		// times pagesize: loadstop "3" with pagesize "10" sends pagesize "30", while page stays at
		// start. loadstop must then parse as an integer, or Integer.valueOf throws
		// NumberFormatException out of the method.
		if (isloading != null && isloading.equals("Y")) {
			if (loadstop != null && !loadstop.equals(start)) {
				int index = (Integer.valueOf(loadstop) * Integer
						.valueOf(pagesize));
				params.add(new BasicNameValuePair("page", start));
				String indexStr = new String();
				indexStr = String.valueOf(index);
				params.add(new BasicNameValuePair("pagesize", indexStr));
			} else {
				// A null loadstop, or one equal to start, falls back to a normal request of one
				// page of pagesize rows.
				params.add(new BasicNameValuePair("page", start));
				params.add(new BasicNameValuePair("pagesize", pagesize));
			}
		} else {
			// Any isloading other than "Y", null included, also sends a single normal page.
			params.add(new BasicNameValuePair("page", start));
			params.add(new BasicNameValuePair("pagesize", pagesize));
		}

		xmlstr = mXmlDate.tongyongXml("workList", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取待阅列表信息
	 */
	public String GetToReadList(String servletName, String start, String end,
			Context curContext) throws ClientProtocolException, IOException {
		// Same fields as getWorkList without the size multiplication, under action "readWorkList":
		// page is start and pagesize is the shared static value.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("page", start));
		params.add(new BasicNameValuePair("pagesize", pagesize));

		xmlstr = mXmlDate.tongyongXml("readWorkList", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取已办列表
	 */
	public String GetDoneList(String servletName, String start, String end,
			Context curContext, String keyword) throws ClientProtocolException,
			IOException {
		// Unlike GetToReadList, the account comes from servletName and is left out when that is
		// null. The request is posted as "workedList", and keyword, end and curContext do not
		// appear in it.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (servletName != null) {
			params.add(new BasicNameValuePair("account", servletName));
		}

		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("page", start));
		params.add(new BasicNameValuePair("pagesize", pagesize));

		xmlstr = mXmlDate.tongyongXml("workedList", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取已阅列表信息
	 */
	public String GetReadWorkedList(String servletName, String start,
			String end, String keyword) throws ClientProtocolException,
			IOException {
		// Same fields as GetDoneList, posted under action "readWorkedList".
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (servletName != null) {
			params.add(new BasicNameValuePair("account", servletName));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("page", start));
		params.add(new BasicNameValuePair("pagesize", pagesize));

		xmlstr = mXmlDate.tongyongXml("readWorkedList", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取跟踪列表信息
	 */
	public String getKeepConcernList(String servletName, String start,
			String end, String keyword) throws ClientProtocolException,
			IOException {

		// Same fields as GetDoneList, posted under action "getKeepConcernList".
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (servletName != null) {
			params.add(new BasicNameValuePair("account", servletName));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("page", start));
		params.add(new BasicNameValuePair("pagesize", pagesize));
		xmlstr = mXmlDate.tongyongXml("getKeepConcernList", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;

	}

	/*
	 * 获取我的草稿列表信息
	 */
	public String getWgcjConcernList(String servletName, String start,
			String end, String keyword) throws IOException {
		// Same fields as GetDoneList, posted under action "getMydocList". This one declares only
		// IOException.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (servletName != null) {
			params.add(new BasicNameValuePair("account", servletName));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("page", start));
		params.add(new BasicNameValuePair("pagesize", pagesize));
		xmlstr = mXmlDate.tongyongXml("getMydocList", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/**
	 * 获取授权访问列表
	 */
	public String getAuthorizationList(String servletName, String start,
			String end) throws ClientProtocolException, IOException {
		// Same fields as GetDoneList, posted under action "getAuthorizationList".
		String result = "";

		if (mApplication == null) {

			return null;
		}

		String xmlstr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (servletName != null) {
			params.add(new BasicNameValuePair("account", servletName));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("page", start));
		params.add(new BasicNameValuePair("pagesize", pagesize));

		xmlstr = mXmlDate.tongyongXml("getAuthorizationList", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/**
	 * 获取委托给字段信息
	 */
	public String getDeputyUser(String servletName, String start)
			throws ClientProtocolException, IOException {
		// No paging fields are sent. The request carries only account, imei and mobileversion, so
		// start has no effect on the result.
		String result = "";

		if (mApplication == null) {

			return null;
		}

		String xmlstr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (servletName != null) {
			params.add(new BasicNameValuePair("account", servletName));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));

		xmlstr = mXmlDate.tongyongXml("getDeputyUser", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;

	}

	/*
	 * 获取选中授权信息
	 */
	public String getAuthorizationInfo(String servletName, String start)
			throws ClientProtocolException, IOException {
		// The start argument is sent as docid, so callers pass the document id in that position.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (servletName != null) {
			params.add(new BasicNameValuePair("account", servletName));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("docid", start));

		xmlstr = mXmlDate.tongyongXml("authorizationInfo", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;

	}

	/*
	 * 提交授权接口信息
	 */
	public String submitAuthorization(String dbName, String enscrollName,
			String docUNId, String outUser, String deputyUser, String memo,
			String startDate, String startTime, String endDate, String endTime,
			String wfName, String docStatus) throws ClientProtocolException,
			IOException {
		// enscrollName becomes the account. The other arguments map one-to-one onto lower-case
		// fields, which are added even when their value is null. dbName does not appear in the
		// request.
		String result = "";

		if (mApplication == null) {

			return null;
		}

		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = "";

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if (enscrollName != null) {
			params.add(new BasicNameValuePair("account", enscrollName));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("docid", docUNId));
		params.add(new BasicNameValuePair("outuser", outUser));
		params.add(new BasicNameValuePair("deputyuser", deputyUser));
		params.add(new BasicNameValuePair("memo", memo));
		params.add(new BasicNameValuePair("startdate", startDate));
		params.add(new BasicNameValuePair("starttime", startTime));
		params.add(new BasicNameValuePair("enddate", endDate));
		params.add(new BasicNameValuePair("endtime", endTime));
		params.add(new BasicNameValuePair("wfname", wfName));
		params.add(new BasicNameValuePair("docstatus", docStatus));
		xmlstr = mXmlDate.tongyongXml("saveAuthorization", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取电子公告列表
	 */
	public String GetDzggList(String servletName, String start, String end,
			Context curContext) throws ClientProtocolException, IOException {
		// Builds the same "getbulletinList" request as GetBulletinList from servletName, start and
		// the static pagesize. end and curContext do not change it.
		String result = "";

		if (mApplication == null) {

			return null;
		}

		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (servletName != null) {
			params.add(new BasicNameValuePair("account", servletName));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("page", start));
		params.add(new BasicNameValuePair("pagesize", pagesize));

		xmlstr = mXmlDate.tongyongXml("getbulletinList", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取电子公告信息
	 */
	public String GetBulletinList(String servletName, String start, String end,
			String keyword) throws ClientProtocolException, IOException {
		// Identical request to GetDzggList. Only the argument list differs.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (servletName != null) {
			params.add(new BasicNameValuePair("account", servletName));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("page", start));
		params.add(new BasicNameValuePair("pagesize", pagesize));
		xmlstr = mXmlDate.tongyongXml("getbulletinList", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取待办附件信息
	 */
	public String GetFileInfo(String servletName, String dbName, String docUNId,
			Context curContext) throws ClientProtocolException, IOException {
		// GetFileInfo, GetReadedFileInfo, GetCareFileInfo and GetReadFileInfo send identical
		// "getDocInfo" requests, so only docUNId changes the result. Here the account field is
		// added even when ContentHttpParams.account is null.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", ContentHttpParams.account));
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getDocInfo", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取待阅附件信息
	 */
	public String GetReadedFileInfo(String servletName, String dbName,
			String docUNId, Context curContext) throws ClientProtocolException,
			IOException {
		// Same request as GetFileInfo.
		String result = "";

		if (mApplication == null) {

			return null;
		}

		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", ContentHttpParams.account));
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getDocInfo", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取已办附件信息
	 */
	public String GetCareFileInfo(String servletName, String dbName,
			String docUNId, Context curContext) throws ClientProtocolException,
			IOException {
		// Same request as GetFileInfo.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", ContentHttpParams.account));
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getDocInfo", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取已阅附件信息
	 */
	public String GetReadFileInfo(String servletName, String dbName,
			String docUNId, Context curContext) throws ClientProtocolException,
			IOException {
		// Same request as GetFileInfo.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", ContentHttpParams.account));
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getDocInfo", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/**
	 * Same fields as GetFileInfo, but the action is "docInfo" rather than "getDocInfo", which the
	 * server treats as a separate operation. Its only input besides the shared values is docid.
	 */
	public String readFile(String docid) throws IOException {
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", ContentHttpParams.account));
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docid));
		xmlstr = mXmlDate.tongyongXml("docInfo", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
		return result;
	}

	/*
	 * 获取已办附件信息
	 */
	public String GetWorkedFileInfo(String dbName, String docUNId,
			Context curContext) throws ClientProtocolException, IOException {
		// Differs from GetFileInfo only in leaving out account when ContentHttpParams.account is
		// null.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getDocInfo", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
		return result;
	}

	/*
	 * 获取电子公告附件信息
	 */
	public String GetBulletinFileInfo(String dbName, String docUNId,
			Context curContext) throws ClientProtocolException, IOException {
		// Action "GetBulletinDocInfo" is passed as written, capital G included. Action names go to
		// the server verbatim, so their case must match what it expects.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("GetBulletinDocInfo", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
		return result;
	}

	/*
	 * 获取待办内容
	 */
	public String GetFileContent(String dbName, String docUNId,
			Context curContext) throws ClientProtocolException, IOException {
		// Fetches the body through "getDocBody". GetBulletinFileContent sends the identical
		// request, and GetAllFileInfo adds an extendsCmdCode field to the same action.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getDocBody", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取电子公告内容
	 */
	public String GetBulletinFileContent(String dbName, String docUNId,
			Context curContext) throws ClientProtocolException, IOException {
		// Same request as GetFileContent.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getDocBody", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/**
	 * 将流转换为字符串
	 * 
	 * @param is
	 * @return
	 */
	public String convertStreamToString(InputStream is) {

		// Decodes with the platform default charset and appends lines with no separator, so "a\nb"
		// becomes "ab". A read error is printed and the text read so far is returned. A null
		// stream throws NullPointerException here, before the try.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 获取附件
	 * 
	 * @param dbName
	 * @param docUNId
	 * @param fileName
	 * @param curContext
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getAttachment(String dbName, String docUNId, String fileName,
			String fileid, String projectName, Context curContext)
			throws ClientProtocolException, IOException {
		// The result is "" when the file was written with at least one byte, and the server's
		// error text when the status is not 200. It is null for a missing application, a rejected
		// path, an empty body or any exception. curContext must be non-null because it supplies a
		// header.
		HttpURLConnection conn = null;

		BufferedInputStream bis = null;

		FileOutputStream fos = null;

		byte[] buf = new byte[1024 * 4];

		try {

			if (mApplication == null) {

				return null;
			}

			// Decides between a direct connection and one through the HTTP proxy held by the
			// application.
			Boolean isWap = mApplication.getIsWap();

			// 当前url
			URL httpurl = new URL(mHost + mServiceUrl);

			String xmlstr = "";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (ContentHttpParams.account != null) {
				params.add(new BasicNameValuePair("account",
						ContentHttpParams.account));
			}
			params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
			params.add(new BasicNameValuePair("mobileversion",
					ContentHttpParams.clientVersion));
			// projectName is sent as updateTime and also names the sub-folder the file is saved in
			// below, so one value drives both.
			params.add(new BasicNameValuePair("attachmentid", fileid));
			params.add(new BasicNameValuePair("docid", docUNId));
			params.add(new BasicNameValuePair("updateTime", projectName));
			xmlstr = mXmlDate.tongyongXml("getAttachment", params);

			// 与url建立连接(如果是在wap/net接入点下，判断是否需要代理)
			if (isWap) {

				// 如果需要设置代理
				ConfigProxy tempConfigProxy = mApplication.getConfigProxy();

				// Proxy host and port are read from the application at call time, so changed
				// settings apply to the next download.
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(tempConfigProxy.IP,
								tempConfigProxy.port));

				// openConnection does not contact the server yet. The request is only sent at
				// connect() below.
				conn = (HttpURLConnection) httpurl.openConnection(proxy);

			} else {
				conn = (HttpURLConnection) httpurl.openConnection();
			}

			// 是否可以向服务器传数据
			conn.setDoOutput(true);

			// 是否可以向服务器取数据
			conn.setDoInput(true);

			// Caching is switched off so each call fetches from the server.
			conn.setUseCaches(false);
			// 使用POST方式
			conn.setRequestMethod("POST");
			// 设置Header头信息
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			// The same version string resource is sent twice: as ECOA_Version from the caller's
			// context here, and as clientVersion from the application further down.
			conn.setRequestProperty("ECOA_Version",
					curContext.getString(R.string.versionName));
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) "
							+ "AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

			// Only the connect phase is limited, to 6000 ms. No read timeout is set, so a stalled
			// body blocks in the copy loop below.
			conn.setConnectTimeout(6000);

			// 应用程序代码
			if (ContentHttpParams.qydm != null
					&& (!ContentHttpParams.qydm.equals(""))) {
				// Each optional header is sent only when its shared value is non-null and
				// non-empty. clientType is always sent.
				conn.setRequestProperty("appcode", ContentHttpParams.qydm);
			}

			if (ContentHttpParams.cookie != null
					&& (!ContentHttpParams.cookie.equals(""))) {
				// The cookie text comes from ContentHttpParams, not from the application's cookie
				// store as in DownLoadAttch.
				conn.setRequestProperty("cookie", ContentHttpParams.cookie);
			}

			conn.setRequestProperty("clientType", ContentHttpParams.clientType);
			conn.setRequestProperty("clientVersion",
					mApplication.getString(R.string.versionName));

			if (ContentHttpParams.userName != null
					&& (!(ContentHttpParams.userName.equals("")))) {
				// The name is URL-encoded in UTF-8 so non-ASCII characters fit in a header value.
				// A space becomes "+".
				conn.setRequestProperty("userName",
						URLEncoder.encode(ContentHttpParams.userName, "UTF-8"));
			}

			if (ContentHttpParams.internetType != null
					&& (!ContentHttpParams.internetType.equals(""))) {
				conn.setRequestProperty("internetType",
						ContentHttpParams.internetType);
			}

			// All request headers must be set before this point. setRequestProperty after
			// connecting throws IllegalStateException.
			conn.connect();

			// 建立输出流，向指向的URL传入参数
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			// The XML is written as UTF-8 bytes. Closing the stream finishes the request body
			// before the status code is requested.
			dos.write(xmlstr.getBytes("UTF-8"));

			dos.flush();
			dos.close();

			String ecAppNew = conn.getHeaderField("EcNew");

			// 返回服务端的http状态
			int status = conn.getResponseCode();

			int len = -1;

			StringBuilder sb = null;
			// 请求失败
			if (conn.getResponseCode() != 200) {

				// For any status other than 200 the error body is returned as the result, before
				// any path check or file work. If the server sends no error body, the null stream
				// makes convertStreamToString throw, and the outer catch returns null.
				sb = new StringBuilder();

				// 服务端返回内容

				sb.append(convertStreamToString(conn.getErrorStream()));

				return sb.toString();

			}

			// Wrapped in a buffer because the loop below reads in 4 KB chunks.
			bis = new BufferedInputStream(conn.getInputStream());

			File file = null;
			// Counts the bytes actually written, so an empty response can be detected after the
			// loop.
			int sizesum = 0;

			// Target is the attachment folder on external storage, with one sub-folder per
			// projectName. The trailing separator lets fileName be appended directly.
			String filePath = Environment.getExternalStorageDirectory()
					+ File.separator + "ecmoa" + File.separator + "attachment"
					+ File.separator + projectName + File.separator;
			File filedir = new File(filePath);
			File attachmentDir = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "ecmoa" + File.separator + "attachment");
			// Both checks compare canonical paths. projectName must resolve inside the attachment
			// folder and fileName inside that sub-folder, so "../x" in either is refused with null
			// before anything is created. An empty projectName passes, because a path equal to the
			// base counts as inside.
			if (!isInsideDir(attachmentDir, filedir)
					|| !isInsideDir(filedir, new File(filePath + fileName))) {
				return null;
			}
			if (!filedir.exists()) {
				// Creates the whole folder chain on first use.
				filedir.mkdirs();
			}

			try {

				// The File returned by UlitHelp.createFile is opened for writing. An IOException
				// while writing deletes the partial file and returns null, and the finally block
				// still closes the streams.
				file = UlitHelp.createFile(filePath + fileName);

				fos = new FileOutputStream(file);

				while (-1 != (len = bis.read(buf, 0, buf.length))) {

					// The running total is kept for the zero-length check that follows the loop.
					sizesum += len;

					fos.write(buf, 0, len);

				}
			} catch (IOException e) {
				if (file != null) {
					file.delete();
				}
				e.printStackTrace();
				return null;
			}
			// A body of zero bytes counts as failure. The empty file is removed so no placeholder
			// is left on storage.
			if (sizesum == 0) {
				if (file != null) {
					file.delete();
				}
				return null;

			}
			// An empty string, not null, signals that the file was saved.
			return "";

		} catch (Exception e) {

			// Any other exception, such as a malformed URL, a failed connection or a failed path
			// check, is printed and reported as null.
			System.out.println(e.toString());
			e.printStackTrace();

			return null;

		} finally {
			// Runs on every exit, the error-body return included: closes the file and input
			// stream, then releases the connection.
			try {
				if (fos != null) {
					fos.close();
				}

				if (bis != null) {
					bis.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (conn != null) {

				conn.disconnect();

			}

		}

	}

	/*
	 * 获取意见内容
	 */
	public String getIdeas(String dbName, String docUNId, Context curContext)
			throws ClientProtocolException, IOException {
		// Sends the document id under action "getIdea", with the account added only when it is
		// set.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getIdea", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;

	}

	/*
	 * 获取常用意见信息
	 */
	public String getCommonIdeas(String dbName, String docUNId,
			String servletName, Context curContext)
			throws ClientProtocolException, IOException {
		// Same fields as getIdeas, under action "getCommonidea". dbName and servletName do not
		// appear in the request.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getCommonidea", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取处理步骤日志信息
	 */
	public String getWflogs(String dbName, String docUNId, Context curContext)
			throws ClientProtocolException, IOException {
		// Same fields as getIdeas, under action "getWflogs".
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getWflogs", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
		return result;
	}

	/*
	 * 获取流程图(form/file)
	 */
	public String getFlow(String dbName, String docUNId, String servletName,
			Context curContext) throws ClientProtocolException, IOException {
		// Adds dbName as the workid field next to docid, under action "getFlow".
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("docid", docUNId));
		params.add(new BasicNameValuePair("workid", dbName));
		xmlstr = mXmlDate.tongyongXml("getFlow", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取各类待办操作方式
	 */
	public String getActionList(String dbName, String docUNId,
			String servletName, Context curContext)
			throws ClientProtocolException, IOException {
		// A GET whose values are concatenated into the query string as given. getMailServerIP
		// URL-encodes its user value, but this method passes dbName, docUNId and servletName
		// through unchanged.
		String result = "";

		if (mApplication == null) {

			return null;
		}

		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();

		// 当前url
		String urlStr = mHost + mServiceUrl + "GetActionTemplate&sysid="
				+ mAppPath + "&AppDB=" + dbName + "&DocUNID=" + docUNId
				+ "&User=" + servletName;

		result = solvimexHttpClient.Get(mApplication, urlStr, curContext);
		return result;
	}

	/*
	 * 不同动作提交接口
	 */
	public String submitWork(String dbName, String docUNId, String servletName,
			String ideas, String opinion, String attachFile, String nextP,
			String nextU, String route, Context curContext, String dx)
			throws ClientProtocolException, IOException, Exception {
		// Turns the next-step strings into node objects, builds the XML with submitWorkXml, and
		// posts it to the common servlet URL.
		String result = "";

		if (mApplication == null) {
			return null;
		}

		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();

		// 当前url
		String urlStr = mHost + mServiceUrl + "SubmitFile&sysid=" + mAppPath
				+ "&SubmitType=MoaSubmit&AppDB=" + dbName + "&DocUNID="
				+ docUNId;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Stays empty when nextP is null or "", and the XML is then built with no next nodes.
		List<SubmitWorkListInfo> nodelist = new ArrayList<SubmitWorkListInfo>();

		// 获取下一环节点信息
		if (nextP != null && !nextP.equals("")) {
			// nextP lists steps separated by ";", each in the form "name~limit". nextU holds one
			// group of people per step, with "name/account" entries joined by "*". nextU must be
			// non-null whenever nextP is non-empty.
			String[] nextPs = nextP.split(";");
			String[] nextUs = nextU.split(";");

			// 循环将下一步信息至传递列表
			for (int i = 0; i < nextPs.length; i++) {
				SubmitWorkListInfo workinfo = new SubmitWorkListInfo();
				List<People> userslist = new ArrayList<People>();
				String[] nextUspo;
				// When nextU has fewer groups than nextP has steps, the later steps reuse the
				// first group. Steps "A~1;B~2" with users "u1/a1" give both steps the single
				// person u1/a1.
				if (nextUs.length - 1 < i) {
					nextUspo = nextUs[0].split("\\*");
				} else {
					nextUspo = nextUs[i].split("\\*");
				}

				// 处理各环节人员
				for (int j = 0; j < nextUspo.length; j++) {
					People people = new People();
					// Each entry needs a "/". "u1/a1" sets name u1 and account a1, while an entry
					// without "/" throws ArrayIndexOutOfBoundsException out of the method.
					String[] po = nextUspo[j].split("/");
					people.setName(po[0]);
					people.setAccount(po[1]);

					userslist.add(people);

				}

				// Each step needs a "~". "Review~3" gives node name "Review" and time limit "3",
				// and a step without "~" throws as above.
				String[] nextnodeinfo = nextPs[i].split("~");
				workinfo.setNode_name(nextnodeinfo[0]);
				workinfo.setTimeLimit(nextnodeinfo[1]);
				workinfo.setPeoplelist(userslist);
				nodelist.add(workinfo);
			}
		}
		String xmlstr = mXmlDate.submitWorkXml(docUNId, dbName, route, ideas,
				dx, nodelist);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/**
	 * page is sent only for a non-null start, and pagesize only for a non-null end. The pagesize
	 * value is always the static one, not end. A null orgid is sent as an empty parentorgid, so
	 * that field is always present.
	 */
	public String getCompanyStaff(String servletName, String start, String end,
			String keyword, String orgid) throws ClientProtocolException,
			IOException {
		String result = "";

		if (mApplication == null) {
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = "";
		params.add(new BasicNameValuePair("account", ContentHttpParams.account));
		if (start != null) {
			params.add(new BasicNameValuePair("page", start));
		}
		if (end != null) {
			params.add(new BasicNameValuePair("pagesize", pagesize));
		}
		if (orgid == null) {
			orgid = "";
		}
		params.add(new BasicNameValuePair("parentorgid", orgid));
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		xmlstr = mXmlDate.tongyongXml("getOrgPersonList", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 登录成功之后获取系统信息
	 */
	public String GetSysList() throws ClientProtocolException, IOException {
		// Needs no arguments: only the account (when set), imei and mobileversion are sent, under
		// action "getSysList".
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		// 获取系统列表
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		xmlstr = mXmlDate.tongyongXml("getSysList", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/*
	 * 获取图片信息
	 */
	public String GetImgInfo(String mobiletype, String sysid)
			throws ClientProtocolException, IOException {
		// Sends a form list through the client's Post, not XML. mobiletype and sysid appear both
		// in the list, only when non-null, and in the query string, where a null argument becomes
		// the text "null".
		String result = "";
		if (mApplication == null) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		params.add(new BasicNameValuePair("Action", "SolvimexGetImgInfo"));
		if (mobiletype != null) {
			params.add(new BasicNameValuePair("mobiletype", mobiletype));
		}
		if (sysid != null) {
			params.add(new BasicNameValuePair("sysid", sysid));
		}
		String urlStr = mHost + mServiceUrl
				+ "SolvimexGetImgInfo&mobiletype=" + mobiletype + "&sysid=" + sysid;
		// Logs the whole parameter list at verbose level before sending.
		Log.v("params", "" + params);
		result = solvimexHttpClient.Post(mApplication, urlStr, params);
		return result;
	}

	/**
	 * 获取管理员的电话号码
	 */
	public String getTelPhone(String Account) throws Exception {
		// A form post to the checkRole action. The account travels as User, and mAppPath is sent
		// as sysid in the URL.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (Account != null) {
			params.add(new BasicNameValuePair("User", Account));
		}
		params.add(new BasicNameValuePair("Action", "checkRole"));
		String urlStr = mHost + mServiceUrl + "checkRole" + "&sysid="
				+ mAppPath;
		result = solvimexHttpClient.Post(mApplication, urlStr, params);
		return result;
	}

	/**
	 * 创建请假条
	 */
	public String createLeaveDate(String busidata) throws IOException {
		// Sends the caller's prepared busiData string unchanged as one form field. With a null
		// value the form list is empty and only the URL names saveLeave.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (busidata != null) {
			params.add(new BasicNameValuePair("busiData", busidata));
		}
		String urlStr = mHost + mServiceUrl + "saveLeave" + "&sysid="
				+ mAppPath;
		result = solvimexHttpClient.Post(mApplication, urlStr, params);
		return result;
	}

	/**
	 * 获取草稿箱请假条列表
	 */
	public String getDratfList(String user, String start, String end,
			String keyWord, String startDate, String endDate) throws IOException {
		// Each filter becomes a form field only when non-null, so a null leaves that filter out
		// rather than sending an empty value. start and end are sent as given, not converted
		// through pagesize.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (user != null) {
			params.add(new BasicNameValuePair("account", user));
		}
		if (start != null) {
			params.add(new BasicNameValuePair("start", start));
		}
		if (end != null) {
			params.add(new BasicNameValuePair("end", end));
		}
		if (keyWord != null) {
			params.add(new BasicNameValuePair("keyword", keyWord));
		}
		if (startDate != null) {
			params.add(new BasicNameValuePair("startDate", startDate));
		}
		if (endDate != null) {
			params.add(new BasicNameValuePair("endDate", endDate));
		}
		String urlStr = mHost + mServiceUrl + "GetDraftList&sysid=" + mAppPath;
		result = solvimexHttpClient.Post(mApplication, urlStr, params);
		return result;
	}

	/*
	 * 获取版本请求
	 */
	public InputStream GetImgInfoV(String resolution, String mobiletype,
			String download) throws IOException {
		// Returns the raw response stream rather than text, so the caller must read and close it.
		// null means the application object was missing.
		InputStream rec = null;
		if (mApplication == null) {

			return rec;
		} else {
			String xmlstr = mXmlDate.getImgInfoXml(resolution, mobiletype,
					download);

			SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();

			if (solvimexHttpClient != null) {

				rec = solvimexHttpClient.PostStream(mApplication, mHost
						+ mServiceUrl, xmlstr);

				// Recorded after PostStream returns, so getEcClientConnLength can report the
				// length while the caller reads the stream.
				this.ecClientConnLength = solvimexHttpClient.getConnLength();
			}
		}
		return rec;
	}

	/*
	 * APK升级
	 */
	public String GetApInfo(String resolution, String mobiletype,
			String download) throws IOException {
		// Sends the same XML as GetImgInfoV but returns the response as text through PostXML.
		String rec = "";
		if (mApplication == null) {
			return null;
		} else {
			String xmlstr = mXmlDate.getImgInfoXml(resolution, mobiletype,
					download);
			// GetApInfo, getImgStateV and the user log methods share the one client made in the
			// constructor. The other methods make a fresh SolvimexHttpClient for each call.
			rec = ecHttpClient.PostXML(mApplication, mHost + mServiceUrl,
					xmlstr);
		}
		return rec;
	}

	/*
	 * 获取版本信息
	 */
	public String getImgStateV(String resolution) throws IOException,
			ClientProtocolException {
		// Builds its XML from the resolution only, with getImgStateXml.
		String rec = "";
		if (mApplication == null) {

			return null;
		} else {

			String xmlstr = mXmlDate.getImgStateXml(resolution);

			rec = ecHttpClient.PostXML(mApplication, mHost + mServiceUrl,
					xmlstr);
		}
		return rec;
	}

	/*
	 * 上传日志
	 */
	public String getUploadlog(String datestr) throws IOException {
		// The log text, the network mode and the screen resolution are sent under action
		// "uploadlog".
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		String str = "";
		// Maps internetType "1", "2" and "3" to Wifi, Gprs and 3G. Any other value sends an empty
		// netmode. internetType must be non-null here, or equals throws.
		if (ContentHttpParams.internetType.equals("1")) {
			str = "Wifi";
		} else if (ContentHttpParams.internetType.equals("2")) {
			str = "Gprs";
		} else if (ContentHttpParams.internetType.equals("3")) {
			str = "3G";
		}

		params.add(new BasicNameValuePair("netmode", str));
		params.add(new BasicNameValuePair("resolution",
				ContentHttpParams.resolution));

		// Wrapped in a CDATA section so markup characters in the log text are not read as XML
		// structure.
		params.add(new BasicNameValuePair("errormessage", "<![CDATA["
				+ datestr + "]]>"));
		xmlstr = mXmlDate.tongyongXml("uploadlog", params);
		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
		return result;
	}

	/*
	 * 发送邮件
	 */
	public String sendMail(String userName, String receivers, String copier,
			String subject, String con) throws ClientProtocolException,
			IOException, Exception {
		// Posts through PostEx to a separate action path directly under mHost, not to the servlet.
		// Semicolons in receivers and copier become commas, so "a;b" is sent as "a,b". Both
		// arguments must be non-null.
		String result = "";

		if (mApplication == null) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String urlStr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		params.add(new BasicNameValuePair("sender", userName));
		params.add(new BasicNameValuePair("receiver", receivers.replaceAll(";",
				",")));
		params.add(new BasicNameValuePair("cc", copier.replaceAll(";", ",")));
		params.add(new BasicNameValuePair("subject", subject));
		params.add(new BasicNameValuePair("content", con));
		urlStr = mHost + "/" + "email!saveClientMail.action";
		result = solvimexHttpClient.PostEx(mApplication, urlStr, params);
		return result;
	}

	/**
	 * 获取邮件内容
	 * 
	 * @throws Exception
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public String getMailCon(String account, String emailId, String folder)
			throws ClientProtocolException, IOException, Exception {
		// Uses the same action path style and PostEx as sendMail. The account is sent as sender,
		// next to emailId and folder.
		String result = "";

		if (mApplication == null) {

			return null;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String urlStr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();

		params.add(new BasicNameValuePair("sender", account));
		params.add(new BasicNameValuePair("emailId", emailId));
		params.add(new BasicNameValuePair("folder", folder));
		// 获取邮件内容
		urlStr = mHost + "/" + "email!getClientEmailInfo.action";
		result = solvimexHttpClient.PostEx(mApplication, urlStr, params);
		return result;
	}

	/**
	 * 提交邮箱账号和密码,加载收件箱
	 * 
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public String GetMailSubmit(String user, String pwd)
			throws ClientProtocolException, IOException {
		// The XML is posted to a URL that also names maillogin in its query string, unlike the XML
		// calls that post to the bare servlet URL.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		// 当前url
		String urlstr = mHost + mServiceUrl + "maillogin" + "&sysid="
				+ mAppPath;

		if (user != null) {
			params.add(new BasicNameValuePair("username", user));
		}

		if (pwd != null) {
			// The password is URL-encoded with the platform default encoding before it goes into
			// the XML, so "p w&" is sent as "p+w%26".
			params.add(new BasicNameValuePair("password", URLEncoder
					.encode(pwd)));
		}

		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		String xmlstr = mXmlDate.tongyongXml("maillogin", params);
		result = solvimexHttpClient.PostXML(mApplication, urlstr, xmlstr);
		return result;
	}

	/**
	 * 获取收件箱列表
	 * 
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public String GetMailList(String start, String end, String mbox)
			throws ClientProtocolException, IOException {
		// Unlike the other list calls, end is sent as the pagesize as given. The values travel
		// both in the form list, when non-null, and in the query string.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (start != null) {
			params.add(new BasicNameValuePair("page", start));
		}
		if (end != null) {
			params.add(new BasicNameValuePair("pagesize", end));
		}

		params.add(new BasicNameValuePair("Action", "mailgetlist"));

		// 收件类型
		if (mbox != null) {
			params.add(new BasicNameValuePair("mbox", mbox));
		}

		// 当前url
		String urlstr = mHost + mServiceUrl + "mailgetlist" + "&sysid="
				+ mAppPath + "&page=" + start + "&pagesize=" + end + "&mbox="
				+ mbox;
		// Logs the parameter list at verbose level, as the other form-list mail calls do.
		Log.v("params", "" + params);
		result = solvimexHttpClient.Post(mApplication, urlstr, params);
		return result;
	}

	/**
	 * 获取邮件内容
	 * 
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public String GetMailInfo(String mailId, String mbox)
			throws ClientProtocolException, IOException {
		// mailId and mbox are sent twice, in the form list when non-null and in the query string
		// as given.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (mailId != null) {
			params.add(new BasicNameValuePair("mailid", mailId));
		}

		// 收件类型
		if (mbox != null) {
			params.add(new BasicNameValuePair("mbox", mbox));
		}
		String urlstr = mHost + mServiceUrl + "mailgetinfo" + "&sysid="
				+ mAppPath + "&mailid=" + mailId + "&mbox=" + mbox;
		Log.v("params", "" + params);
		result = solvimexHttpClient.Post(mApplication, urlstr, params);
		return result;
	}

	/**
	 * 删除邮件
	 * 
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public String DelteMail(String mailId, String attahcId, String mbox)
			throws ClientProtocolException, IOException {
		// Same request shape as GetMailInfo, under action maildelete. attahcId is not part of the
		// request.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		if (mailId != null) {
			params.add(new BasicNameValuePair("mailid", mailId));

		}

		// 收件类型
		if (mbox != null) {
			params.add(new BasicNameValuePair("mbox", mbox));

		}

		String urlstr = mHost + mServiceUrl + "maildelete" + "&sysid="
				+ mAppPath + "&mailid=" + mailId + "&mbox=" + mbox;
		Log.v("params", "" + params);
		result = solvimexHttpClient.Post(mApplication, urlstr, params);
		return result;
	}

	/**
	 * 邮箱下载附件
	 * 
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public String DownLoadAttch(String mailId, String attahcId, String mbox,
			String fileName, Context curContext)
			throws ClientProtocolException, IOException {
		// Same result contract as getAttachment: "" for a saved non-empty file, the error text for
		// a non-200 status, and null otherwise. The file goes straight into the attachment folder
		// without a sub-folder.
		HttpURLConnection conn = null;

		BufferedInputStream bis = null;

		FileOutputStream fos = null;

		byte[] buf = new byte[1024 * 4];

		try {

			if (mApplication == null) {

				return null;
			}

			Boolean isWap = mApplication.getIsWap();

			// mailId, attahcId and mbox go into the query string as given. No body is written, so
			// the request is described by the URL and headers alone.
			String urlstr = mHost + mServiceUrl + "mailgetattach" + "&sysid="
					+ mAppPath + "&mailid=" + mailId + "&attachid=" + attahcId
					+ "&mbox=" + mbox;

			// 当前url
			URL httpurl = new URL(urlstr);

			// 与url建立连接(如果是在wap/net接入点下，判断是否需要代理)
			if (isWap) {

				// 如果需要设置代理
				ConfigProxy tempConfigProxy = mApplication.getConfigProxy();

				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(tempConfigProxy.IP,
								tempConfigProxy.port));

				conn = (HttpURLConnection) httpurl.openConnection(proxy);

			} else {
				conn = (HttpURLConnection) httpurl.openConnection();
			}

			// 是否可以向服务器取数据
			conn.setDoInput(true);

			// 是否可以向服务器传数据
			conn.setDoOutput(true);

			conn.setUseCaches(false);
			String tempcookstr = "";
			// 拼接httpClient中保存的cookie
			List<Cookie> cookies = ((DefaultHttpClient) mApplication
					.getHttpClient()).getCookieStore().getCookies();

			// Joins every cookie in the application's HttpClient store as "name=value" pairs
			// separated by "; ". Cookies a=1 and b=2 give "a=1; b=2", so this connection sends the
			// same cookies as the HttpClient-based calls. The client must be a DefaultHttpClient,
			// or the cast fails into the outer catch.
			if (!cookies.isEmpty()) {
				for (int i = 0; i < cookies.size(); i++) {

					if (tempcookstr.equals("")) {
						tempcookstr = cookies.get(i).getName() + "="
								+ cookies.get(i).getValue();

					} else {
						tempcookstr = tempcookstr + "; "
								+ cookies.get(i).getName() + "="
								+ cookies.get(i).getValue();

					}
				}
			}
			// Set even when the store is empty, in which case the header value is "".
			conn.setRequestProperty("Cookie", tempcookstr);
			// 设置Header头信息
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("ECOA_Version",
					curContext.getString(R.string.versionName));

			// Headers are complete at this point. Changing them after connect throws
			// IllegalStateException.
			conn.connect();

			String ecAppNew = conn.getHeaderField("EcNew");

			int len = -1;

			StringBuilder sb = null;
			// 请求失败
			if (conn.getResponseCode() != 200) {

				sb = new StringBuilder();

				// 服务端返回内容

				sb.append(convertStreamToString(conn.getErrorStream()));

				return sb.toString();

			}

			// Opened only after the 200 check, so an error reply never reaches the file-writing
			// code.
			bis = new BufferedInputStream(conn.getInputStream());

			String filePath = Environment.getExternalStorageDirectory()
					+ File.separator + "ecmoa" + File.separator + "attachment"
					+ File.separator;
			File filedir = new File(filePath);
			// Only fileName needs checking, because the folder is fixed. A name like "../a.txt"
			// resolves outside the folder and returns null before the file is created.
			if (!isInsideDir(filedir, new File(filePath + fileName))) {
				return null;
			}
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			File file = null;
			int sizesum = 0;
			try {

				file = UlitHelp.createFile(filePath + fileName);
				fos = new FileOutputStream(file);

				// Copies in 4 KB chunks and counts the bytes for the empty-body check below.
				while (-1 != (len = bis.read(buf, 0, buf.length))) {

					sizesum += len;

					fos.write(buf, 0, len);

				}

			} catch (IOException e) {
				if (file != null) {
					file.delete();
				}
				e.printStackTrace();
				return null;

			}

			// A zero-byte download is deleted and reported as null, as in getAttachment.
			if (sizesum == 0) {
				if (file != null) {
					file.delete();
				}
				return null;
			}
			return "";

		} catch (Exception e) {

			// Prints an empty line only and does not log the exception, then returns null.
			System.out.println();
			return null;

		} finally {
			// Runs on every exit: closes both streams, then disconnects.
			try {
				if (fos != null) {
					fos.close();
				}

				if (bis != null) {
					bis.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (conn != null) {

				conn.disconnect();

			}

		}

	}

	/**
	 * Compares canonical paths, which resolve ".", ".." and symbolic links. The target must equal
	 * dir or start with dir plus a separator. Throws IOException when a path cannot be resolved.
	 */
	private static boolean isInsideDir(File dir, File target)
			throws IOException {
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		// The appended separator stops sibling names from matching: with dir "/sd/att" the prefix
		// is "/sd/att/", so "/sd/attx/f" is rejected while "/sd/att/f" passes.
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * 获取日志列表
	 */
	public String GetUserLogList(String beginTime, String endTime, String start,
			String userName) throws ClientProtocolException, IOException {
		// Paging goes into userLogXml as start plus the static pagesize, instead of a name/value
		// list.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		String xmlstr = mXmlDate.userLogXml(start, pagesize, beginTime, endTime,
				userName);

		result = ecHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/**
	 * 删除日志
	 */
	public String delUserlog(String document) throws Exception {
		// The document argument is handed to delUserLogXml unchanged and posted through the shared
		// client.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		String xmlstr = mXmlDate.delUserLogXml(document);

		result = ecHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/**
	 * 保存日志
	 */
	public String savaUserLog(String flReviewer, String flBody, String flNote,
			String flTime, String flPhone) throws Exception {
		// Body and note get line-break conversion and CDATA wrapping before being passed to
		// saveUserLogXml with the other fields.
		String result = "";
		if (mApplication == null) {

			return null;
		}
		// Line breaks become "<br>". The alternation tries "\r\n" first, so "a\r\nb" gives
		// "a<br>b", while "\n\r" is matched as "\n" then "\r" and gives two "<br>". flBody and
		// flNote must be non-null.
		String _flBody = flBody.replaceAll("(\r\n|\r|\n|\n\r)", "<br>");
		String _flNote = flNote.replaceAll("(\r\n|\r|\n|\n\r)", "<br>");
		// Wrapped in CDATA so the inserted "<br>" tags travel as text inside the XML rather than
		// as elements.
		String xmlstr = mXmlDate.saveUserLogXml(flReviewer, flPhone,
				"<![CDATA[" + _flBody + "]]>", "<![CDATA[" + _flNote + "]]>",
				flTime);

		result = ecHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
		return result;
	}

	/**
	 * 保存用车申请信息
	 * 
	 * @throws Exception
	 */
	public String savaCar(String loginName, String deptunid, String deptName,
			String flContactName, String flContactPhone, String flSubject,
			String flDst, String flSum, String startTime, String endTime,
			String flInstKMPre, String flMemo1, String flVhlLis,
			String flVhlType, String flName, String flInstKMRea,
			String bodyStr, String flPerson) throws Exception {
		// This and the methods after it, except GetAllFileInfo, have no application null check and
		// pass mApplication to the client as is.
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = mXmlDate.saveCarXml(loginName, deptunid, deptName,
				flContactName, flContactPhone, flSubject, flDst, flSum,
				startTime, endTime, flInstKMPre, flMemo1, flVhlLis, flVhlType,
				flName, flInstKMRea, bodyStr, flPerson);
		return solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
	}

	/**
	 * 获取用车列表
	 */
	public String getCarInformation() throws IOException {
		// The request XML comes from get_CarInformation, which takes no arguments, so every call
		// sends the same request.
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = mXmlDate.get_CarInformation();

		return solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
	}

	/**
	 * 获取我的点菜历史纪录
	 */
	public String get_getMyDcjl(String account, String isFirst)
			throws IOException {
		// account and isFirst are passed to getMyDcjl, and the reply text is returned unchanged.
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = mXmlDate.getMyDcjl(account, isFirst);

		return solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

	}

	/**
	 * 我的点菜列表中取消点菜
	 * 
	 * @throws IOException
	 */
	public String quxiao_MyDcjl(String document) throws IOException {

		// The document id is passed to quxiaoMyDcjl, and the reply is returned unchanged.
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = mXmlDate.quxiaoMyDcjl(document);

		return solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

	}

	/**
	 * 获取点菜列表
	 */
	public String getOrderingList(String days, String flag, String menuType)
			throws IOException {
		// days, flag and menuType all go into getOrderingList, and the reply text is returned
		// unchanged.
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = mXmlDate.getOrderingList(days, flag, menuType);
		return solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
	}

	/**
	 * 递交点菜列表
	 */
	public String submitOrderingList(String date,
			ArrayList<HashMap<String, Object>> orderList, String time)
			throws IOException {
		// orderList is passed to the builder together with date and time, and the reply is
		// returned unchanged.
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = mXmlDate.submitOrderingList(date, orderList, time);

		return solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

	}

	/**
	 * 获取点菜图片路径
	 */
	public InputStream getOrderingImage(String documentId) throws IOException {
		// Returns the response stream from PostStream, which the caller must read and close.
		// ecClientConnLength is not updated here.
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = mXmlDate.getOrderingImage(documentId);

		return solvimexHttpClient.PostStream(mApplication, mHost + mServiceUrl,
				xmlstr);
	}

	/**
	 * Same "getDocBody" action as GetFileContent, plus an extendsCmdCode field set to getFileForm.
	 * The account field is added even when it is null.
	 */
	public String GetAllFileInfo(String servletName, String dbName,
			String docUNId, Context curContext) throws ClientProtocolException,
			IOException {
		String result = "";

		if (mApplication == null) {

			return null;
		}
		String xmlstr = "";
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", ContentHttpParams.account));
		params.add(new BasicNameValuePair("extendsCmdCode", "getFileForm"));
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("mobiletype",
				ContentHttpParams.mobiletype));
		params.add(new BasicNameValuePair("docid", docUNId));
		xmlstr = mXmlDate.tongyongXml("getDocBody", params);

		result = solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);

		return result;
	}

	/**
	 * 获取常见问题反馈列表
	 */
	public String getFQAList(String admin, String start, String end)
			throws IOException {

		// admin, start and end go straight into getFQAList, so this list uses the caller's paging
		// values rather than the static pagesize.
		SolvimexHttpClient solvimexHttpClient = new SolvimexHttpClient();
		String xmlstr = mXmlDate.getFQAList(admin, start, end);

		return solvimexHttpClient.PostXML(mApplication, mHost + mServiceUrl,
				xmlstr);
	}

}
