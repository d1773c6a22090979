package solvimex.http;

import java.util.List;

/**
 * Process-wide request state shared by every thread. The download threads send several fields as
 * headers, and AttDownloadThread overwrites attah_session, totalPageNumber and isEncrypted after
 * every response. Readers therefore see only the most recent download's values.
 */
public class ContentHttpParams {
	// 企业代码
	public static String qydm = "";
	// cookie
	public static String cookie = "";
	// 当前版本号
	public static String clientVersion = "";
	// 终端类型 0:Pc端 1:WM终端 2IOS终端 3JAVA终端 4:安卓手机
	public static String clientType = "4";
	// 网络类型 0:局域网URL 1:外网WAP
	public static String internetType = "";
	// 当前用户名 特殊字符进行Utf-8编码
	public static String userName = "";
	// 当前二级客户端 1:手机二级客户端ios 2：手机二级右键客户端ios 3Pad二级客户端ios
	// 4：Pad二级右键客户端ios 5：手机二级客户端android 6：手机二级右键客户端android 7Pad二级客户端android
	// 8：Pad二级右键客户端android 9：苹果企信
	public static String mobiletype = "1";
	// 系统列表
	public static List syslist = null;
	// 手机IMEI
	public static String imei = "";
	// 用户单位
	public static String company = "";
	// 用户账号
	public static String account = "";
	// 终端分辨率
	public static String resolution = "";
	// mcs_sessionid
	public static String attah_session = "";
	// 分页总页数
	public static String totalPageNumber = "0";
	// 判断是否下载了文件加密
	public static String isEncrypted = "";
	// 文件类型
	public static String fileType = "";
	// 选择同时下载附件的个数 默认为2
	public static String setdownloadNumber = "2";
	// 分享微博
	public static String shared_str = "dingwei";
	// 定位中的微博设置的shared_str
	public static String shared_dingwei_str = "dingweibo";

	// 部门名称
	public static String deptName = "";
	// 部门Id
	public static String deptId = "";
	// 手机号码
	public static String PhoneNumber = "";

	public static String module = "";
	public static String showInfoStatus = "";

}
