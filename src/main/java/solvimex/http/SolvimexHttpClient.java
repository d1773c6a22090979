/*
 * Sends HTTP GET, form POST, raw-entity POST and multipart requests for the app and returns the
 * reply as a response, entity, stream or decoded text. Most methods take a shared HttpClient from
 * MoaApplication and route through the ConfigProxy host when getIsWap() is true. Many add the
 * screen size as a "WXH" query parameter and header. A redirect is followed by calling a GET
 * method again; POST redirects turn into plain GETs. Each call overwrites instance fields (newUri,
 * mCharSet, mMimeType, mFileName, tempUri, index, connLength), so a getter read right after a call
 * reports that call's result. PostXML and PostStream use HttpURLConnection instead, with headers
 * taken from static ContentHttpParams fields.
 */
package solvimex.http;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import solvimex.emoa.main.R;
import solvimex.main.Logo;
import solvimex.main.MoaApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class SolvimexHttpClient {
	/**
	 * Value of the last Location header seen by any redirect branch; it is set before the redirect
	 * is followed and is never cleared, so it keeps a value across later calls that do not
	 * redirect.
	 */
	String newUri = null;
	/**
	 * Charset from the Content-Type of the last 200 response, or null when none is declared;
	 * GetHttpEntity also uses it to decode the file name, and the text methods use it to decode
	 * the body.
	 */
	String mCharSet = null;
	/**
	 * Media type of the last 200 response. The header parsers reset it to null first and keep the
	 * name of the last Content-Type element; PostStream instead stores the raw header value.
	 */
	String mMimeType = null;
	/**
	 * Set only by GetHttpEntity, from a "filename" in Content-Disposition; it is not reset between
	 * calls, so it keeps the last file name found.
	 */
	String mFileName = null;
	private Context context;
	/**
	 * Set only by GetHttpEntity; after redirects it holds the final response in the chain.
	 */
	private HttpResponse response;
	/**
	 * Request URI with the WXH parameter appended; each method that builds it overwrites it.
	 */
	private String tempUri;
	/**
	 * Together with sreenHeight this forms the WXH value "<width>X<height>", for example 480 and
	 * 800 give "480X800".
	 */
	private int sreenWidth = 0;// 屏幕宽度
	private int sreenHeight = 0;// 屏幕高度
	/**
	 * Filled only by PostStream from the response Content-Length; HttpURLConnection reports -1
	 * when the length is unknown.
	 */
	private int connLength = 0;// 连接的长度
	/**
	 * Position of '?' in the last URI handled; it only decides whether WXH is joined with '&' or
	 * '?'.
	 */
	private int index = 0;

	/**
	 * Reads the size from Logo.dm, which must already hold widthPixels and heightPixels when this
	 * runs.
	 */
	public SolvimexHttpClient() {
		sreenWidth = Logo.dm.widthPixels;// 获得手机的宽度像素
		sreenHeight = Logo.dm.heightPixels;// 获得手机的高度像素
	}

	/**
	 * Takes the size from the caller and does not touch Logo.dm, so it can be used before that is
	 * set.
	 */
	public SolvimexHttpClient(int wh, int hh) {
		sreenWidth = wh;// 获得手机传过来的宽度像素
		sreenHeight = hh;// 获得手机传过来的高度像素
	}

	/**
	 * Returns what GetHttpEntity last stored; none of the other request methods update it.
	 */
	public HttpResponse getResponse() {
		return response;
	}

	public void setResponse(HttpResponse res) {
		this.response = res;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getConnLength() {
		return connLength;
	}

	public void setConnLength(int connLength) {
		this.connLength = connLength;
	}

	public String getmFileName() {
		return mFileName;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getmCharSet() {
		return mCharSet;
	}

	public void setmCharSet(String mCharSet) {
		this.mCharSet = mCharSet;
	}

	public String getmMimeType() {
		return mMimeType;
	}

	public void setmMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}

	public String getNewUri() {
		return newUri;
	}

	public void setNewUri(String newUri) {
		this.newUri = newUri;
	}

	/**
	 * @description：GET请求，返回响应
	 * @param requestUri
	 * @return
	 */
	public HttpResponse getResponse(MoaApplication moaApp, String requestUri) {
		// Plain GET that sends requestUri unchanged (no WXH) and returns the response without
		// looking at its status or following redirects. On any exception it logs the URI, aborts
		// the request and returns null; the caller owns the returned entity and must consume it.
		HttpGet httpget = null;
		Uri tmpuri;
		HttpHost target;
		HttpHost proxy;
		HttpResponse rst = null;
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		try {
			HttpClient httpClient = moaApp.getHttpClient();
			if (httpClient == null) {
				return null;
			}
			// A URI with no host, such as "files/a.txt", gives a null host and returns null before
			// any network I/O; the next check also rejects an empty host.
			tmpuri = Uri.parse(requestUri);
			if (tmpuri.getHost() == null) {
				return null;
			}
			if (tmpuri.getHost().compareTo("") == 0) {
				return null;
			}
			httpget = new HttpGet(requestUri);
			httpget.addHeader(
					"User-Agent",
					"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			httpget.addHeader("Accept-Encoding", "gzip,deflate");
			httpget.addHeader("ECOA_Version", moaApp.getString(R.string.versionName));
			// In WAP mode the proxy is written into the shared client's parameters as
			// DEFAULT_PROXY, so it stays there for later requests on that client. The target is
			// rebuilt from the URI host and port, with the scheme forced to "http". Uri.getPort()
			// returns -1 when no port is given, which HttpHost treats as the scheme default.
			if (isWap) {
				proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
				target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(), "http");
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
				rst = httpClient.execute(target, httpget);
			} else {
				rst = httpClient.execute(httpget);
			}
		} catch (Exception e) {
			Log.d("http error:", requestUri);
			if (httpget != null) {
				httpget.abort();
			}
			e.printStackTrace();
		}
		return rst;
	}

	/**
	 * @description：GET请求，返回响应实体
	 * @param moaApp
	 * @param uri
	 * @param sessionId
	 * @return
	 */
	public HttpEntity GetHttpEntity(MoaApplication moaApp, String uri, String sessionId) {
		// GET that sends uri as given (no WXH) plus an MCS_SESSIONID header. Redirects are
		// followed recursively with the same session id. On 200 it records charset, media type and
		// any Content-Disposition file name, then returns the unconsumed entity. Other statuses,
		// and any exception, abort the request and return null.
		HttpEntity ret = null;
		HttpGet httpget = null;
		Uri tmpuri;
		HttpHost target;
		HttpHost proxy;
		HttpResponse rst = null;
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		try {
			HttpClient httpClient = moaApp.getHttpClient();
			if (httpClient == null) {
				return null;
			}
			tmpuri = Uri.parse(uri);
			if (tmpuri.getHost() == null) {
				return null;
			}
			if (tmpuri.getHost().compareTo("") == 0) {
				return null;
			}
			httpget = new HttpGet(uri);

			httpget.addHeader(
					"User-Agent",
					"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			httpget.addHeader("MCS_SESSIONID", sessionId);
			httpget.addHeader("Accept-Encoding", "gzip,deflate");
			httpget.addHeader("ECOA_Version", moaApp.getString(R.string.versionName));
			if (isWap) {
				proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
				target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(), "http");
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
				rst = httpClient.execute(target, httpget);
				// Stored on both routes so getResponse() matches the request just made, including
				// each hop of a redirect chain.
				setResponse(rst);
			} else {
				rst = httpClient.execute(httpget);
				setResponse(rst);
			}
			// Only 301, 302, 303 and 307 count as redirects; any other non-200 status falls to the
			// final branch and returns null.
			int status = rst.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_MOVED_PERMANENTLY
					|| status == HttpStatus.SC_MOVED_TEMPORARILY
					|| status == HttpStatus.SC_SEE_OTHER
					|| status == HttpStatus.SC_TEMPORARY_REDIRECT) {
				// The old request is aborted to release its connection before the recursive call
				// opens a new one. If Location is empty, no call is made and the method returns
				// null.
				Header locationheader = rst.getLastHeader("Location");
				String url = locationheader.getValue();
				newUri = url;
				httpget.abort();
				if (url != null && url.compareTo("") != 0) {
					return GetHttpEntity(moaApp, url, sessionId);
				}
			} else if (status == HttpStatus.SC_OK) {
				HttpEntity entity = rst.getEntity();
				mCharSet = EntityUtils.getContentCharSet(entity);
				Header contentType = entity.getContentType();
				// Reset first, so a response without Content-Type leaves null rather than the
				// previous call's type. For "text/html; charset=GBK" there is one element, named
				// "text/html", and "charset" is its parameter, not a second element.
				mMimeType = null;
				if (contentType != null) {
					HeaderElement[] headEle = contentType.getElements();
					for (int i = 0; i < headEle.length; i++) {
						mMimeType = headEle[i].getName();
						setmMimeType(mMimeType);
					}
				}
				String tmp = null;
				String value = null;
				Header Content_Disposition = null;
				// Handles two header shapes. If an element itself is named filename, for example
				// "filename=a%20b.doc", its value is decoded and the element loop stops. Otherwise
				// the element's parameters are scanned: "attachment; filename=report%20v1.doc"
				// yields element "attachment" with parameter filename, which decodes to "report
				// v1.doc". Decoding uses the response charset, falling back to utf-8.
				Content_Disposition = rst.getLastHeader("Content-Disposition");
				if (Content_Disposition != null) {
					HeaderElement[] headEle = Content_Disposition.getElements();
					for (int i = 0; i < headEle.length; i++) {
						tmp = headEle[i].getName();
						value = headEle[i].getValue();
						if (tmp.compareTo("filename") == 0) {
							if (value != null) {
								if (mCharSet != null) {
									mFileName = URLDecoder.decode(value,
											mCharSet);
								} else {
									mFileName = URLDecoder
											.decode(value, "utf-8");
								}
							}
							// Leaves the element loop once a filename element is found, even if
							// its value was null and nothing was decoded.
							break;
						}
						NameValuePair[] p = headEle[i].getParameters();
						int j = 0;
						for (j = 0; j < p.length; j++) {
							tmp = p[j].getName();
							value = p[j].getValue();
							if (tmp.compareTo("filename") == 0 && value != null) {
								if (mCharSet != null) {
									mFileName = URLDecoder.decode(value,
											mCharSet);
								} else {
									mFileName = URLDecoder.decode(value,
											"utf-8");
								}
								// Ends only the parameter scan, so a later header element with its
								// own filename parameter can still replace mFileName.
								break;
							}
						}
					}
				}
				// The entity is returned unread; the caller must read or consume it so the client
				// can release the connection.
				ret = rst.getEntity();
			} else {
				httpget.abort();
			}
		} catch (Exception e) {
			// Catches I/O errors and decoding errors as well, for example an unknown charset name
			// passed to URLDecoder; the URI is logged and null is returned.
			Log.d("http error:", uri);
			if (httpget != null) {
				httpget.abort();
			}
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * @description：POST请求
	 * @param moaApp
	 * @param uri
	 * @param nameValuePairs
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpEntity PostHttpEntity(MoaApplication moaApp, String uri,
			List<NameValuePair> nameValuePairs) throws ClientProtocolException,
			IOException {
		// Form POST with WXH added to the query and as a header, returning the unconsumed entity
		// on 200. I/O and protocol exceptions propagate to the caller instead of being caught. A
		// redirect is followed as a GET through GetHttpEntity with an empty session id, so the
		// form body is not re-sent.
		HttpEntity ret = null;
		HttpPost httppost;
		Uri tmpuri;
		HttpHost target;
		HttpHost proxy;
		UrlEncodedFormEntity formEntity;
		HttpResponse rst;
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		HttpClient httpClient = moaApp.getHttpClient();
		if (httpClient == null) {
			return null;
		}

		index = uri.indexOf("?");

		if (index != -1) {
			tempUri = uri + "&WXH=" + sreenWidth + "X" + sreenHeight;
		} else {
			tempUri = uri + "?WXH=" + sreenWidth + "X" + sreenHeight;
		}

		tmpuri = Uri.parse(tempUri);
		if (tmpuri.getHost() == null) {
			return null;
		}
		if (tmpuri.getHost().compareTo("") == 0) {
			return null;
		}

		httppost = new HttpPost(tempUri);
		httppost.addHeader(
				"User-Agent",
				"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		httppost.addHeader("WXH", sreenWidth + "X" + sreenHeight);
		httppost.addHeader("Accept-Encoding", "gzip,deflate");
		httppost.addHeader("ECOA_Version", moaApp.getString(R.string.versionName));
		// Pairs are form-encoded as UTF-8 whatever charset the server replies in; the pair ("q","a
		// b") is sent as "q=a+b".
		formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		httppost.setEntity(formEntity);
		if (isWap) {
			proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
			target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(), "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
			rst = httpClient.execute(target, httppost);
		} else {
			rst = httpClient.execute(httppost);
		}
		int status = rst.getStatusLine().getStatusCode();
		if (status == HttpStatus.SC_MOVED_PERMANENTLY
				|| status == HttpStatus.SC_MOVED_TEMPORARILY
				|| status == HttpStatus.SC_SEE_OTHER
				|| status == HttpStatus.SC_TEMPORARY_REDIRECT) {
			Header locationheader = rst.getLastHeader("Location");
			String url = locationheader.getValue();
			newUri = url;
			httppost.abort();
			if (url != null && url.compareTo("") != 0) {
				return GetHttpEntity(moaApp, url, "");
			}
		} else if (status == HttpStatus.SC_OK) {
			// Unlike GetHttpEntity, this method does not parse Content-Disposition, so mFileName
			// keeps its old value.
			HttpEntity entity = rst.getEntity();
			mCharSet = EntityUtils.getContentCharSet(entity);
			Header contentType = entity.getContentType();
			mMimeType = null;
			if (contentType != null) {
				HeaderElement[] headEle = contentType.getElements();
				for (int i = 0; i < headEle.length; i++) {
					mMimeType = headEle[i].getName();
				}
			}
			return rst.getEntity();
		} else {
			httppost.abort();
		}

		return ret;
	}

	/**
	 * @description：GET请求，返回响应流
	 * @param moaApp
	 * @param uri
	 * @return
	 */
	public InputStream GetStream(MoaApplication moaApp, String uri) {
		// GET with WXH that returns the raw body stream on 200. The caller must close the stream,
		// which also frees the connection. Non-200 statuses, hosts that fail the check and
		// exceptions all return null.
		HttpGet httpget = null;
		Uri tmpuri;
		HttpHost target;
		HttpHost proxy;
		HttpResponse rst = null;
		InputStream in = null;
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		try {
			HttpClient httpClient = moaApp.getHttpClient();
			if (httpClient == null) {
				return null;
			}

			index = uri.indexOf("?");

			if (index != -1) {
				tempUri = uri + "&WXH=" + sreenWidth + "X" + sreenHeight;
			} else {
				tempUri = uri + "?WXH=" + sreenWidth + "X" + sreenHeight;
			}

			tmpuri = Uri.parse(tempUri);
			if (tmpuri.getHost() == null) {
				return null;
			}
			if (tmpuri.getHost().compareTo("") == 0) {
				return null;
			}
			httpget = new HttpGet(tempUri);
			httpget.addHeader(
					"User-Agent",
					"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			httpget.addHeader("WXH", sreenWidth + "X" + sreenHeight);
			httpget.addHeader("Accept-Encoding", "gzip,deflate");
			httpget.addHeader("ECOA_Version", moaApp.getString(R.string.versionName));
			if (isWap) {
				proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
				target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(), "http");
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
				rst = httpClient.execute(target, httpget);
			} else {
				rst = httpClient.execute(httpget);
			}
			int status = rst.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_MOVED_PERMANENTLY
					|| status == HttpStatus.SC_MOVED_TEMPORARILY
					|| status == HttpStatus.SC_SEE_OTHER
					|| status == HttpStatus.SC_TEMPORARY_REDIRECT) {
				Header locationheader = rst.getLastHeader("Location");
				String url = locationheader.getValue();
				newUri = url;
				httpget.abort();
				if (url != null && url.compareTo("") != 0) {
					return GetStream(moaApp, url);
				}
			} else if (status == HttpStatus.SC_OK) {
				HttpEntity entity = rst.getEntity();
				mCharSet = EntityUtils.getContentCharSet(entity);
				Header contentType = entity.getContentType();
				mMimeType = null;
				if (contentType != null) {
					HeaderElement[] headEle = contentType.getElements();
					for (int i = 0; i < headEle.length; i++) {
						mMimeType = headEle[i].getName();
					}
				}
				in = rst.getEntity().getContent();
			} else {
				httpget.abort();
			}

		} catch (Exception e) {
			Log.d("http error:", uri);
			if (httpget != null) {
				httpget.abort();
			}
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * @description：GET请求，返回响应文本
	 * @param moaApp
	 * @param uri
	 * @param context
	 * @return
	 */
	public String Get(MoaApplication moaApp, String uri, Context context) {
		// GET with WXH that returns the whole body as a string on 200. Exceptions are swallowed
		// and give null, as do other statuses and a missing or empty host.
		HttpGet httpget = null;
		Uri tmpuri;
		HttpHost target;
		HttpHost proxy;
		HttpResponse rst = null;
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		// Stores the context before the request, so the POST methods later pass this same context
		// when they follow a redirect through Get.
		setContext(context);
		try {
			HttpClient httpClient = moaApp.getHttpClient();
			if (httpClient == null) {
				return null;
			}

			index = uri.indexOf("?");

			if (index != -1) {
				tempUri = uri + "&WXH=" + sreenWidth + "X" + sreenHeight;
			} else {
				tempUri = uri + "?WXH=" + sreenWidth + "X" + sreenHeight;
			}

			tmpuri = Uri.parse(tempUri);
			if (tmpuri.getHost() == null) {
				return null;
			}
			if (tmpuri.getHost().compareTo("") == 0) {
				return null;
			}
			httpget = new HttpGet(tempUri);
			httpget.addHeader(
					"User-Agent",
					"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			httpget.addHeader("WXH", sreenWidth + "X" + sreenHeight);
			httpget.addHeader("Accept-Encoding", "gzip,deflate");
			httpget.addHeader("ECOA_Version", moaApp.getString(R.string.versionName));
			if (isWap) {
				proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
				target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(), "http");
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
				rst = httpClient.execute(target, httpget);
			} else {
				rst = httpClient.execute(httpget);
			}
			int status = rst.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_MOVED_PERMANENTLY
					|| status == HttpStatus.SC_MOVED_TEMPORARILY
					|| status == HttpStatus.SC_SEE_OTHER
					|| status == HttpStatus.SC_TEMPORARY_REDIRECT) {
				Header locationheader = rst.getLastHeader("Location");
				String url = locationheader.getValue();
				newUri = url;
				httpget.abort();
				if (url != null && url.compareTo("") != 0) {
					return Get(moaApp, url, context);
				}

			} else if (status == HttpStatus.SC_OK) {
				HttpEntity entity = rst.getEntity();
				mCharSet = EntityUtils.getContentCharSet(entity);
				Header contentType = entity.getContentType();
				mMimeType = null;
				if (contentType != null) {
					HeaderElement[] headEle = contentType.getElements();
					for (int i = 0; i < headEle.length; i++) {
						mMimeType = headEle[i].getName();
					}
				}
				// A reply without a declared charset is decoded as GB2312; "text/html;
				// charset=utf-8" is decoded as UTF-8 instead.
				if (mCharSet == null) {
					return EntityUtils.toString(rst.getEntity(), "GB2312");
				} else {
					return EntityUtils.toString(rst.getEntity(), mCharSet);
				}

			} else {
				httpget.abort();
			}
		} catch (Exception e) {
			if (httpget != null) {
				httpget.abort();
			}
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * @description：POST请求，表单编码写死UTF-8
	 * @param moaApp
	 * @param uri
	 * @param nameValuePairs
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String Post(MoaApplication moaApp, String uri,
			List<NameValuePair> nameValuePairs) throws ClientProtocolException,
			IOException {
		// Form POST with WXH that returns the body text on 200. It throws on I/O or protocol
		// errors instead of catching them. A redirect calls Get with the stored context field,
		// which is whatever setContext or the last Get call left, possibly null.
		Uri tmpuri;
		HttpPost httppost;
		UrlEncodedFormEntity formEntity;
		HttpHost target;
		HttpHost proxy;
		HttpResponse rst;
		HttpClient httpClient = moaApp.getHttpClient();
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		if (httpClient == null) {
			return null;
		}

		index = uri.indexOf("?");

		if (index != -1) {

			tempUri = uri + "&WXH=" + sreenWidth + "X" + sreenHeight;
		} else {

			tempUri = uri + "?WXH=" + sreenWidth + "X" + sreenHeight;
		}
		tmpuri = Uri.parse(tempUri);
		if (tmpuri.getHost() == null) {
			return null;
		}
		if (tmpuri.getHost().compareTo("") == 0) {
			return null;
		}
		httppost = new HttpPost(tempUri);

		httppost.addHeader(
				"User-Agent",
				"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		httppost.addHeader("WXH", sreenWidth + "X" + sreenHeight);
		httppost.addHeader("Accept-Encoding", "gzip,deflate");
		httppost.addHeader("ECOA_Version", moaApp.getString(R.string.versionName));
		formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		httppost.setEntity(formEntity);
		if (isWap) {
			proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
			target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(), "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
			rst = httpClient.execute(target, httppost);
		} else {
			rst = httpClient.execute(httppost);
		}
		int status = rst.getStatusLine().getStatusCode();
		if (status == HttpStatus.SC_MOVED_PERMANENTLY
				|| status == HttpStatus.SC_MOVED_TEMPORARILY
				|| status == HttpStatus.SC_SEE_OTHER
				|| status == HttpStatus.SC_TEMPORARY_REDIRECT) {
			Header locationheader = rst.getLastHeader("Location");
			String url = locationheader.getValue();
			newUri = url;
			httppost.abort();
			if (url != null && url.compareTo("") != 0) {
				// Redirect targets are fetched with GET, so the form pairs are not sent to the new
				// location.
				return Get(moaApp, url, context);
			}
		} else if (status == HttpStatus.SC_OK) {
			HttpEntity entity = rst.getEntity();
			mCharSet = EntityUtils.getContentCharSet(entity);
			Header contentType = entity.getContentType();
			mMimeType = null;
			if (contentType != null) {
				HeaderElement[] headEle = contentType.getElements();
				for (int i = 0; i < headEle.length; i++) {
					mMimeType = headEle[i].getName();
				}
			}
			// Without a declared charset, the single-argument toString uses the library's own
			// default charset, not the GB2312 fallback that Get uses.
			if (mCharSet == null) {
				return EntityUtils.toString(rst.getEntity());
			} else {
				return EntityUtils.toString(rst.getEntity(), mCharSet);
			}
		} else {
			httppost.abort();
		}

		return null;
	}

	/**
	 * @description：POST请求，表单编码写死UTF-8，参数同时写入请求头
	 * @param moaApp
	 * @param uri
	 * @param nameValuePairs
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String PostEx(MoaApplication moaApp, String uri,
			List<NameValuePair> nameValuePairs) throws ClientProtocolException,
			IOException {
		// Same flow as the form Post, but each pair is also sent as a request header, and no
		// Accept-Encoding header is added. For the pair ("title","a b"), the request carries
		// header "title: a+b" and body "title=a+b".
		Uri tmpuri;
		HttpPost httppost;
		UrlEncodedFormEntity formEntity;
		HttpHost target;
		HttpHost proxy;
		HttpResponse rst;
		HttpClient httpClient = moaApp.getHttpClient();
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		if (httpClient == null) {
			return null;
		}

		index = uri.indexOf("?");
		if (index != -1) {
			tempUri = uri + "&WXH=" + sreenWidth + "X" + sreenHeight;
		} else {
			tempUri = uri + "?WXH=" + sreenWidth + "X" + sreenHeight;
		}
		tmpuri = Uri.parse(tempUri);
		if (tmpuri.getHost() == null) {
			return null;
		}
		if (tmpuri.getHost().compareTo("") == 0) {
			return null;
		}
		httppost = new HttpPost(tempUri);
		httppost.addHeader(
				"User-Agent",
				"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		httppost.addHeader("WXH", sreenWidth + "X" + sreenHeight);
		httppost.addHeader("ECOA_Version", moaApp.getString(R.string.versionName));
		// Header values are URL-encoded so non-ASCII text can travel in a header; the one-argument
		// URLEncoder.encode uses the platform default charset, unlike the body's UTF-8.
		for (int i = 0; i < nameValuePairs.size(); i++) {
			httppost.addHeader(nameValuePairs.get(i).getName(),
					URLEncoder.encode(nameValuePairs.get(i).getValue()));
		}
		formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		httppost.setEntity(formEntity);
		if (isWap) {
			proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
			target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(), "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
			rst = httpClient.execute(target, httppost);
		} else {
			rst = httpClient.execute(httppost);
		}
		int status = rst.getStatusLine().getStatusCode();
		if (status == HttpStatus.SC_MOVED_PERMANENTLY
				|| status == HttpStatus.SC_MOVED_TEMPORARILY
				|| status == HttpStatus.SC_SEE_OTHER
				|| status == HttpStatus.SC_TEMPORARY_REDIRECT) {
			Header locationheader = rst.getLastHeader("Location");
			String url = locationheader.getValue();
			newUri = url;
			httppost.abort();
			if (url != null && url.compareTo("") != 0) {
				return Get(moaApp, url, context);
			}
		} else if (status == HttpStatus.SC_OK) {
			HttpEntity entity = rst.getEntity();
			mCharSet = EntityUtils.getContentCharSet(entity);
			Header contentType = entity.getContentType();
			mMimeType = null;
			if (contentType != null) {
				HeaderElement[] headEle = contentType.getElements();
				for (int i = 0; i < headEle.length; i++) {
					mMimeType = headEle[i].getName();
				}
			}
			if (mCharSet == null) {
				return EntityUtils.toString(rst.getEntity());
			} else {
				return EntityUtils.toString(rst.getEntity(), mCharSet);
			}
		} else {
			httppost.abort();
		}

		return null;
	}

	/**
	 * @description：POST请求，发送指定的请求实体
	 * @param moaApp
	 * @param uri
	 * @param EntityStr
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String Post(MoaApplication moaApp, String uri, StringEntity EntityStr)
			throws ClientProtocolException, IOException {
		// POST whose body is exactly the caller's StringEntity, so its content type and charset
		// come from the caller. WXH is added to the query and as a header, and no Accept-Encoding
		// header is sent. Redirects, decoding and exceptions work as in the form Post.
		Uri tmpuri = null;
		HttpPost httppost;
		HttpHost target;
		HttpHost proxy;
		HttpResponse rst;
		HttpClient httpClient = moaApp.getHttpClient();
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		if (httpClient == null) {
			return null;
		}

		index = uri.indexOf("?");
		if (index != -1) {
			tempUri = uri + "&WXH=" + sreenWidth + "X" + sreenHeight;
		} else {
			tempUri = uri + "?WXH=" + sreenWidth + "X" + sreenHeight;
		}
		tmpuri = Uri.parse(tempUri);
		if (tmpuri.getHost() == null) {
			return null;
		}
		if (tmpuri.getHost().compareTo("") == 0) {
			return null;
		}
		httppost = new HttpPost(tempUri);
		httppost.addHeader(
				"User-Agent",
				"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		httppost.addHeader("WXH", sreenWidth + "X" + sreenHeight);
		httppost.addHeader("ECOA_Version", moaApp.getString(R.string.versionName));
		// The entity is attached as is; this method adds no Content-Type header of its own.
		httppost.setEntity(EntityStr);
		if (isWap) {
			proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
			target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(), "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
			rst = httpClient.execute(target, httppost);
		} else {
			rst = httpClient.execute(httppost);
		}
		int status = rst.getStatusLine().getStatusCode();
		if (status == HttpStatus.SC_MOVED_PERMANENTLY
				|| status == HttpStatus.SC_MOVED_TEMPORARILY
				|| status == HttpStatus.SC_SEE_OTHER
				|| status == HttpStatus.SC_TEMPORARY_REDIRECT) {
			Header locationheader = rst.getLastHeader("Location");
			String url = locationheader.getValue();
			newUri = url;
			httppost.abort();
			if (url != null && url.compareTo("") != 0) {
				return Get(moaApp, url, context);
			}
		} else if (status == HttpStatus.SC_OK) {
			HttpEntity entity = rst.getEntity();
			mCharSet = EntityUtils.getContentCharSet(entity);
			Header contentType = entity.getContentType();
			mMimeType = null;
			if (contentType != null) {
				HeaderElement[] headEle = contentType.getElements();
				for (int i = 0; i < headEle.length; i++) {
					mMimeType = headEle[i].getName();
				}
			}
			if (mCharSet == null) {
				return EntityUtils.toString(rst.getEntity());
			} else {
				return EntityUtils.toString(rst.getEntity(), mCharSet);
			}
		} else {
			httppost.abort();
		}
		return null;
	}

	/**
	 * @description：发送xml文本
	 * @param moaApp
	 * @param uri
	 * @param result
	 * @return
	 * @throws IOException
	 */
	public String PostXML(MoaApplication moaApp, String uri, String result)
			throws IOException {
		// tempUri is built here, but the connection below is opened to the original uri, so the
		// screen size reaches the server only through the WXH header.
		index = uri.indexOf("?");
		if (index != -1) {
			tempUri = uri + "&WXH=" + sreenWidth + "X" + sreenHeight;
		} else {
			tempUri = uri + "?WXH=" + sreenWidth + "X" + sreenHeight;
		}
		// A malformed uri throws MalformedURLException, an IOException, which propagates to the
		// caller.
		URL connect = new URL(uri);
		if (connect.getHost() == null) {
			return null;
		}
		if (connect.getHost().compareTo("") == 0) {
			return null;
		}
		// Uses a plain HttpURLConnection, so the app's HttpClient, its proxy setting and the isWap
		// flag play no part in this request.
		HttpURLConnection conn = (HttpURLConnection) connect.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty(
				"User-Agent",
				"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		conn.setRequestProperty("WXH", sreenWidth + "X" + sreenHeight);

		// 6000 ms limit on establishing the connection; no read timeout is set, so reading the
		// reply can wait indefinitely.
		conn.setConnectTimeout(6 * 1000);
		// appcode, cookie, userName and internetType are sent only when the matching
		// ContentHttpParams field is non-empty; clientType and clientVersion are always set.
		if (ContentHttpParams.qydm != null
				&& !ContentHttpParams.qydm.equals("")) {
			conn.setRequestProperty("appcode", ContentHttpParams.qydm);
		}
		if (ContentHttpParams.cookie != null
				&& !ContentHttpParams.cookie.equals("")) {
			conn.setRequestProperty("cookie", ContentHttpParams.cookie);
		}
		// 设置客户端类型和版本
		conn.setRequestProperty("clientType", ContentHttpParams.clientType);
		conn.setRequestProperty("clientVersion", moaApp.getString(R.string.versionName));
		if (ContentHttpParams.userName != null
				&& !ContentHttpParams.userName.equals("")) {
			// The user name is URL-encoded as UTF-8 so non-ASCII names are safe in a header value.
			conn.setRequestProperty("userName", URLEncoder.encode(
					ContentHttpParams.userName, "UTF-8"));
		}
		if (ContentHttpParams.internetType != null
				&& !ContentHttpParams.internetType.equals("")) {
			conn.setRequestProperty("internetType",
					ContentHttpParams.internetType);
		}
		// All request properties must be set before connect(); changing them after the connection
		// opens throws IllegalStateException.
		conn.connect();

		try {
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			// The body is sent as the UTF-8 bytes of result, matching the "Charset" property set
			// above.
			byte[] param = result.getBytes("UTF-8");
			ds.write(param);
			ds.flush();
			ds.close();
			// Only 200 yields text; any other status returns null. Lines are read with the
			// platform default charset, and each is rejoined with CRLF, so the body "a\nb" comes
			// back as "a\r\nb\r\n".
			if (conn.getResponseCode() == 200) {
				String msgRet = null;
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuffer sb = new StringBuffer();
				for (String line = null; (line = in.readLine()) != null;) {
					line += "\r\n";
					sb.append(line);
				}
				msgRet = sb.toString();
				in.close();
				return msgRet;
			} else {
				return null;
			}
		} finally {
			// Runs on both the return paths and when an exception escapes after connect, so the
			// connection is released either way.
			conn.disconnect();
		}

	}

	/**
	 * @description：请求附件
	 * @param moaApp
	 * @param uri
	 * @param result
	 * @return
	 * @throws IOException
	 */
	public InputStream PostStream(MoaApplication moaApp, String uri, String result)
			throws IOException {
		// POSTs result to uri over HttpURLConnection (no WXH query parameter), with the same
		// headers as PostXML plus fileType. It returns the raw reply stream on 200 and null
		// otherwise. Several reply headers are copied into static ContentHttpParams fields and
		// into connLength and mMimeType. The connection is not disconnected here; closing the
		// returned stream is left to the caller.
		InputStream in = null;
		URL connect = new URL(uri);
		if (connect.getHost() == null) {
			return null;
		}
		if (connect.getHost().compareTo("") == 0) {
			return null;
		}
		HttpURLConnection conn = (HttpURLConnection) connect.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");

		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

		conn.setRequestProperty("WXH", sreenWidth + "X" + sreenHeight);

		conn.setConnectTimeout(6 * 1000);
		// A failure while setting these headers is only printed, and the request continues without
		// the rest of the headers in this block.
		try {
			if (ContentHttpParams.qydm != null
					&& !ContentHttpParams.qydm.equals("")) {
				conn.setRequestProperty("appcode", ContentHttpParams.qydm);
			}
			if (ContentHttpParams.cookie != null
					&& !ContentHttpParams.cookie.equals("")) {
				conn.setRequestProperty("cookie", ContentHttpParams.cookie);
			}
			// 设置客户端类型、版本和文件类型
			conn.setRequestProperty("clientType", ContentHttpParams.clientType);
			conn.setRequestProperty("clientVersion", moaApp.getString(R.string.versionName));
			conn.setRequestProperty("fileType", ContentHttpParams.fileType);
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		if (ContentHttpParams.userName != null
				&& !ContentHttpParams.userName.equals("")) {
			conn.setRequestProperty("userName", URLEncoder.encode(
					ContentHttpParams.userName, "UTF-8"));
		}
		if (ContentHttpParams.internetType != null
				&& !ContentHttpParams.internetType.equals("")) {
			conn.setRequestProperty("internetType",
					ContentHttpParams.internetType);
		}
		conn.connect();

		DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
		byte[] param = result.getBytes("UTF-8");
		ds.write(param);
		ds.flush();
		// Reading a header field makes the connection fetch the reply, so these lookups must come
		// after the body is written and flushed. mMimeType here keeps the full raw value including
		// parameters, for example "application/pdf; name=x". getContentLength gives -1 when the
		// length is absent.
		mMimeType = conn.getHeaderField("Content-Type");
		ContentHttpParams.attah_session = conn.getHeaderField("MCS_SESSIONID");
		ContentHttpParams.totalPageNumber = conn
				.getHeaderField("totalPageNumber");
		ContentHttpParams.isEncrypted = conn.getHeaderField("isEncrypted");
		connLength = conn.getContentLength();
		// On 200 the reply stream is handed out with the output stream still open; on any other
		// status only the output stream is closed.
		if (conn.getResponseCode() == 200) {
			in = conn.getInputStream();
		} else {
			ds.close();
		}
		return in;
	}

	/**
	 * @description：上传文件请求
	 * @param moaApp
	 * @param uri
	 * @param paramsMap
	 * @return
	 * @throws Exception
	 */
	public String Upload(MoaApplication moaApp, String uri,
			HashMap<String, ContentBody> paramsMap) throws Exception {
		// Multipart POST built from paramsMap, with WXH added to the query and as a header. On 200
		// it returns the body text; a redirect is followed with Get; other statuses give null.
		// Exceptions propagate.
		HttpClient httpClient = moaApp.getHttpClient();
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		if (httpClient == null) {
			return null;
		}

		index = uri.indexOf("?");

		if (index != -1) {
			tempUri = uri + "&WXH=" + sreenWidth + "X" + sreenHeight;

		} else {
			tempUri = uri + "?WXH=" + sreenWidth + "X" + sreenHeight;
		}

		// Sets HTTP/1.1 on the shared client's parameters, so this setting also applies to every
		// later request made through that client.
		HttpProtocolParams.setVersion(httpClient.getParams(),
				HttpVersion.HTTP_1_1);
		Uri tmpuri;
		HttpPost httppost;
		HttpResponse rst;
		MultipartEntity mpEntity;
		HttpHost target;
		HttpHost proxy;
		tmpuri = Uri.parse(tempUri);
		if (tmpuri.getHost() == null) {
			return null;
		}
		if (tmpuri.getHost().compareTo("") == 0) {
			return null;
		}

		httppost = new HttpPost(tempUri);
		httppost.addHeader(
				"User-Agent",
				"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		httppost.addHeader("WXH", sreenWidth + "X" + sreenHeight);
		httppost.addHeader("ECOA_Version", moaApp.getString(R.string.versionName));
		// Uses the default multipart mode, unlike httpUpload, which asks for BROWSER_COMPATIBLE.
		mpEntity = new MultipartEntity();

		// Each map key becomes a part name and its ContentBody the part content; HashMap iteration
		// order decides the order of the parts.
		Set<Entry<String, ContentBody>> entrySet = paramsMap.entrySet();
		for (Entry<String, ContentBody> entry : entrySet) {
			mpEntity.addPart(entry.getKey().toString(), entry.getValue());
		}

		httppost.setEntity(mpEntity);

		if (isWap) {
			proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
			target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(), "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
			rst = httpClient.execute(target, httppost);
		} else {
			rst = httpClient.execute(httppost);
		}
		int status = rst.getStatusLine().getStatusCode();
		if (status == HttpStatus.SC_MOVED_PERMANENTLY
				|| status == HttpStatus.SC_MOVED_TEMPORARILY
				|| status == HttpStatus.SC_SEE_OTHER
				|| status == HttpStatus.SC_TEMPORARY_REDIRECT) {
			Header locationheader = rst.getLastHeader("Location");
			String url = locationheader.getValue();
			newUri = url;
			httppost.abort();
			if (url != null && url.compareTo("") != 0) {
				return Get(moaApp, url, context);
			}
		} else if (status == HttpStatus.SC_OK) {
			HttpEntity entity = rst.getEntity();
			mCharSet = EntityUtils.getContentCharSet(entity);
			Header contentType = entity.getContentType();
			mMimeType = null;
			if (contentType != null) {
				HeaderElement[] headEle = contentType.getElements();
				for (int i = 0; i < headEle.length; i++) {
					mMimeType = headEle[i].getName();
				}
			}
			if (mCharSet == null) {
				return EntityUtils.toString(rst.getEntity());
			} else {
				return EntityUtils.toString(rst.getEntity(), mCharSet);
			}
		} else {
			httppost.abort();
		}

		return null;
	}

	/**
	 * @description：文件上传
	 * @param moaApp
	 * @param url
	 * @param params
	 * @param filePaths
	 * @return
	 */
	public String httpUpload(MoaApplication moaApp, String url,
			List<NameValuePair> params, List<String> filePaths) {
		// Multipart upload to url exactly as given, with no WXH parameter or header, different
		// browser-style headers and no redirect handling. Only a 200 reply yields text; every
		// other outcome returns null, including exceptions, which are caught and printed.
		String strResult = null;
		HttpClient httpClient = moaApp.getHttpClient();
		Boolean isWap = moaApp.getIsWap();
		ConfigProxy configProxy = moaApp.getConfigProxy();
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; WOW64; SV1; .NET CLR 2.0.50727)");
		httpPost.addHeader("Accept-Language", "zh-cn");
		httpPost.addHeader("Accept","image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/x-ms-application, application/x-ms-xbap, application/vnd.ms-xpsdocument, application/xaml+xml, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");

		HttpHost target;
		HttpHost proxy;
		HttpResponse resp;
		Uri tmpuri = Uri.parse(url);
		// BROWSER_COMPATIBLE mode writes each part with only Content-Disposition and Content-Type
		// headers.
		MultipartEntity me = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// Each form pair becomes a text part encoded as UTF-8.
			for (int i = 0; i < params.size(); i++) {
				me.addPart(params.get(i).getName(), new StringBody(params.get(
						i).getValue(), Charset.forName("UTF-8")));
			}

			for (int i = 0; i < filePaths.size(); i++) {
				File file = new File(filePaths.get(i));
				if (file != null) {
					// Every file becomes a part named "mobilefile", sent as
					// application/octet-stream under its own file name. A path that cannot be
					// opened throws FileNotFoundException here, which ends the whole upload with
					// null.
					me.addPart("mobilefile", new InputStreamBody(
							new FileInputStream(file),
							"application/octet-stream", file.getName()));
				}
			}
			httpPost.setEntity(me);
			if (isWap) {
				proxy = new HttpHost(configProxy.IP, configProxy.port, "http");
				target = new HttpHost(tmpuri.getHost(), tmpuri.getPort(),"http");
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
				// 因为走的是http协议，因此这里target传了一个http类型
				resp = httpClient.execute(target, httpPost);
			} else {
				resp = httpClient.execute(httpPost);
			}
			// Redirect statuses are not followed here; like any other non-200 reply, they abort
			// the request and leave strResult null.
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				mCharSet = EntityUtils.getContentCharSet(entity);
				Header contentType = entity.getContentType();
				mMimeType = null;
				if (contentType != null) {
					HeaderElement[] headEle = contentType.getElements();
					for (int i = 0; i < headEle.length; i++) {
						mMimeType = headEle[i].getName();
					}
				}
				// Without a declared charset, the body is decoded with the library's default
				// charset rather than GB2312.
				if (mCharSet == null) {
					strResult = EntityUtils.toString(resp.getEntity());
				} else {
					strResult = EntityUtils.toString(resp.getEntity(), mCharSet);
				}
			} else {
				httpPost.abort();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strResult;
	}
}
