/*
 * Builds the XML request documents that the client sends to a collaboration server, one public
 * method per command, each returning the whole document as a String. Every request starts with an
 * XML prolog and a request/body pair whose first child is cmdcode. Log, vehicle and meal commands
 * reuse cmdcode getDocBody or getAttachment and name the real operation in an extendsCmdCode
 * element. Device and session values such as imei, clientVersion, account, mobiletype, clientType,
 * userName and cookie are read from the static ContentHttpParams each time a method runs, so a
 * request carries whatever those fields hold at that moment. Caller-supplied element values go
 * through the private escapeXml helper; int paging values are concatenated directly.
 */
package solvimex.http;

import solvimex.Ulit.People;
import solvimex.Ulit.SubmitWorkListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 协同接口拼接Xml
 *
 */
public class InterfaceXmlDate {
	// 登陆接口信息
	public String loginXml(String account, String password) {
		// Login takes the account and password as parameters instead of reading the account from
		// ContentHttpParams. Both pass through escapeXml, so a password such as "p<1" is sent as
		// "p&lt;1" and cannot break the document structure.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>login</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + escapeXml(account) + "</account>";
		xmlString += "<password>" + escapeXml(password) + "</password></body></request>";
		return xmlString;
	}

	// 获去待办列表
	public String daibanXml(int page, int pagesize) {
		// Paging ints are appended by string concatenation, so page 2 and pagesize 20 give
		// "<page>2</page><pagesize>20</pagesize>". Zero or negative values are sent unchanged
		// because nothing here checks their range.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>workList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取已办信息
	public String readWorkListXml(int page, int pagesize) {
		// Uses the same paging layout as daibanXml, except that account comes before
		// mobileversion. Element order varies between commands, but within one request each
		// element appears once.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>readWorkList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取办结信息
	public String workedListXml(int page, int pagesize) {
		// Same shape as readWorkListXml; only the cmdcode text differs, so any change to the
		// shared layout has to be made in each copy.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>workedList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 已阅信息标记
	public String readWorkedListXml(int page, int pagesize) {
		// Same paging layout as workedListXml, with a different cmdcode.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>readWorkedList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取关注列表
	public String getKeepConcernListXml(int page, int pagesize) {
		// A paged list request; page and pagesize are passed through as given.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getKeepConcernList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取我的文档列表
	public String getMydocListXml(int page, int pagesize) {
		// A paged list request with the same element order as getKeepConcernListXml.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getMydocList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 创建文档(创建人信息)
	public String getDocInfoXml(String docid) {
		// Besides GetBulletinDocInfoXml, this is the only request that also sends
		// ContentHttpParams.mobiletype after the docid.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocInfo</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		// escapeXml first applies String.valueOf, so a null docid is written as the four-character
		// text "null", not as an empty element.
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "<mobiletype>" + ContentHttpParams.mobiletype
				+ "</mobiletype>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取文档正文
	public String getDocBodyXml(String docid) {
		// Identifies the document only by docid, together with the usual device, version and
		// account elements.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取附件信息(只有office文档)
	public String getAttachmentXml(String docid, String attachmentid) {
		// Needs both the document id and the attachment id; each is escaped on its own, so special
		// characters in either stay inside its element.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getAttachment</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "<attachmentid>" + escapeXml(attachmentid) + "</attachmentid>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取意见信息
	public String getIdeaXml(String docid) {
		// A single-document request built from docid plus the shared identifiers.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getIdea</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取跟踪片信息
	public String getwflogsXml(String docid) {
		// Same layout as getIdeaXml; only cmdcode differs.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getwflogs</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取常用意见信息
	public String getCommonideaXml(String docid) {
		// Same layout as getIdeaXml and getwflogsXml, with its own cmdcode.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getCommonidea</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取流程图
	public String getFlowXml(String docid, String workid) {
		// Adds a workid after docid; both are escaped, and either one being null is written as the
		// text "null".
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getFlow</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "<workid>" + escapeXml(workid) + "</workid>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 提交文档(审批)
	public String submitWorkXml(String docid, String workid, String selectpath,
			String idea, String dx, List<SubmitWorkListInfo> nodelist) {
		// Writes scalar fields first and then a nested nodelist. Each SubmitWorkListInfo becomes a
		// node element with name, timelimit and a peoplelist of people elements. An empty nodelist
		// gives "<nodelist></nodelist>", and a null nodelist throws NullPointerException at the
		// first size() call.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>submitWork</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "<workid>" + escapeXml(workid) + "</workid>";
		xmlString += "<idea>" + escapeXml(idea) + "</idea>";
		// The dx parameter is what the server receives as the asksms element.
		xmlString += "<asksms>" + escapeXml(dx) + "</asksms>";
		xmlString += "<selectpath>" + escapeXml(selectpath) + "</selectpath>";
		xmlString += "<nodelist>";
		// Nodes are written in list order, so the order of nodelist decides the order the server
		// sees.
		for (int i = 0; i < nodelist.size(); i++) {
			xmlString += "<node><name>" + escapeXml(nodelist.get(i).getNode_name())
					+ "</name>";
			xmlString += "<timelimit>" + escapeXml(nodelist.get(i).getTimeLimit())
					+ "</timelimit>";
			xmlString += "<peoplelist>";
			// Each peoplelist entry is cast to People. An element of any other type throws
			// ClassCastException and stops building the request.
			for (int j = 0; j < nodelist.get(i).getPeoplelist().size(); j++) {
				// The name element holds the person's name and account joined by a slash. For a
				// People with name "A" and account "a1", the output is "<name>A/a1</name>".
				xmlString += "<people><name>"
						+ escapeXml(((People) nodelist.get(i).getPeoplelist().get(j)).getName())
						+ "/"
						+ escapeXml(((People) nodelist.get(i).getPeoplelist().get(j)).getAccount())
						+ "</name>";
				// The account element repeats the same combined "name/account" string, so the
				// example person also yields "<account>A/a1</account>".
				xmlString += "<account>"
						+ escapeXml(((People) nodelist.get(i).getPeoplelist().get(j)).getName())
						+ "/"
						+ escapeXml(((People) nodelist.get(i).getPeoplelist().get(j)).getAccount())
						+ "</account>";
				xmlString += "</people>";
			}
			xmlString += "</peoplelist>";
			xmlString += "</node>";
		}
		// Closes nodelist before body, keeping the nested elements balanced whatever the list
		// sizes.
		xmlString += "</nodelist>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 读文件
	public String readFileXml(String docid) {
		// A single-document request keyed by docid.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>readFile</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 得到未办的文件数量
	public String getdocCountXml() {
		// Sends only the shared identifiers, with no paging or document fields, so the result
		// depends on ContentHttpParams alone.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getdocCount</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 授权设置列表
	public String getAuthorizationListXml(int page, int pagesize) {
		// A paged list request; paging ints are appended unchanged.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getAuthorizationList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 根据文档ID获取文档信息
	public String authorizationInfoXml(String docid) {
		// A single-document request keyed by docid.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>authorizationInfo</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 授权选择人员
	public String getDeputyUserXml() {
		// Like getdocCountXml, it carries only device, version and account.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDeputyUser</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 保存授权设置
	public String saveAuthorizationXml(String docid, String outuser,
			String deputyuser, String memo, String startdate, String starttime,
			String enddate, String endtime, String wfname, String docstatus) {
		// All ten parameters are escaped and written in a fixed order. Date and time strings are
		// sent as given, with no format or range check, so the caller must supply the format the
		// server expects.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>saveAuthorization</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "<outuser>" + escapeXml(outuser) + "</outuser>";
		xmlString += "<deputyuser>" + escapeXml(deputyuser) + "</deputyuser>";
		xmlString += "<memo>" + escapeXml(memo) + "</memo>";
		xmlString += "<startdate>" + escapeXml(startdate) + "</startdate>";
		xmlString += "<starttime>" + escapeXml(starttime) + "</starttime>";
		xmlString += "<enddate>" + escapeXml(enddate) + "</enddate>";
		xmlString += "<endtime>" + escapeXml(endtime) + "</endtime>";
		xmlString += "<wfname>" + escapeXml(wfname) + "</wfname>";
		xmlString += "<docstatus>" + escapeXml(docstatus) + "</docstatus>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 公告信息列表
	public String getbulletinListXml(int page, int pagesize) {
		// A paged list request with the same layout as the other list commands.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getbulletinList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 创建文档(创建人信息)(公告)
	public String GetBulletinDocInfoXml(String docid) {
		// Mirrors getDocInfoXml and also includes mobiletype, with its own cmdcode.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>GetBulletinDocInfo</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "<mobiletype>" + ContentHttpParams.mobiletype
				+ "</mobiletype>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取单位列表
	public String getOrgListXml(int page, int pagesize, String parentorgid) {
		// parentorgid comes before the paging elements. A null parentorgid is written as the text
		// "null".
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getOrgList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<parentorgid>" + escapeXml(parentorgid) + "</parentorgid>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取机构下人员列表
	public String getOrgPersonListXml(int page, int pagesize,
			String parentorgid) {
		// Same structure as getOrgListXml; only cmdcode differs.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getOrgPersonList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<parentorgid>" + escapeXml(parentorgid) + "</parentorgid>";
		xmlString += "<page>" + page + "</page>";
		xmlString += "<pagesize>" + pagesize + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 推送登录
	public String pushLoginXml(String sysid, String password) {
		// Carries no imei or account; the request identifies the caller only by sysid and
		// password, both escaped.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>pushLogin</cmdcode>";
		xmlString += "<sysid>" + escapeXml(sysid) + "</sysid>";
		xmlString += "<password>" + escapeXml(password) + "</password>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 推送消息接口
	public String pushMessageXml(String sysid, String timestamp,
			String ownerid, String telphone, String title, String docid,
			String workid, String htmlinfo) {
		// The token element is filled from ContentHttpParams.cookie as read at call time. htmlinfo
		// is escaped like every other parameter, so markup such as "<b>" travels as the text
		// "&lt;b&gt;" and not as child elements.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>pushMessage</cmdcode>";
		xmlString += "<sysid>" + escapeXml(sysid) + "</sysid>";
		xmlString += "<token>" + ContentHttpParams.cookie + "</token>";
		xmlString += "<timestamp>" + escapeXml(timestamp) + "</timestamp>";
		xmlString += "<ownerid>" + escapeXml(ownerid) + "</ownerid>";
		xmlString += "<telphone>" + escapeXml(telphone) + "</telphone>";
		xmlString += "<title>" + escapeXml(title) + "</title>";
		xmlString += "<docid>" + escapeXml(docid) + "</docid>";
		xmlString += "<workid>" + escapeXml(workid) + "</workid>";
		xmlString += "<htmlinfo>" + escapeXml(htmlinfo) + "</htmlinfo>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 设置手机是否启用推送
	public String pushIMEIXml(String status) {
		// Sends just imei and the status string, with no account or version.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>pushIMEI</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<status>" + escapeXml(status) + "</status>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取所有推送消息
	public String consoleMessageXml(String begindate, String type) {
		// Contains no device, version or account elements, only begindate and type.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>consoleMessage</cmdcode>";
		xmlString += "<begindate>" + escapeXml(begindate) + "</begindate>";
		xmlString += "<type>" + escapeXml(type) + "</type>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取图片状态
	public String getImgStateXml(String resolution) {
		// The os element takes its value from ContentHttpParams.clientType.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getImgState</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<os>" + ContentHttpParams.clientType + "</os>";
		xmlString += "<resolution>" + escapeXml(resolution) + "</resolution>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取图片信息
	public String getImgInfoXml(String resolution, String imgtype,
			String downtype) {
		// clientVersion is written twice, once as mobileversion and once as version, so both
		// elements always match.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getImgInfo</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<os>" + ContentHttpParams.clientType + "</os>";
		xmlString += "<resolution>" + escapeXml(resolution) + "</resolution>";
		xmlString += "<version>" + ContentHttpParams.clientVersion
				+ "</version>";
		xmlString += "<imgtype>" + escapeXml(imgtype) + "</imgtype>";
		xmlString += "<downtype>" + escapeXml(downtype) + "</downtype>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 切换用户获取
	public String getSysListXml() {
		// Sends only imei and mobileversion, so it can be built before any account is known.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getSysList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 上传日志
	public String uploadlogXml(String resolution, String netmode,
			String errormessage) {
		// Parameters arrive as resolution, netmode, errormessage, but netmode is written first. An
		// errormessage holding angle brackets or ampersands is escaped, so stack-trace text cannot
		// break the document.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>uploadlog</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<netmode>" + escapeXml(netmode) + "</netmode>";
		xmlString += "<resolution>" + escapeXml(resolution) + "</resolution>";
		xmlString += "<errormessage>" + escapeXml(errormessage) + "</errormessage>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 通用接口
	public String tongyongXml(String cmdcode, List<NameValuePair> listdata) {
		// A generic builder: each NameValuePair becomes an element named by getName() whose
		// escaped getValue() is the content, in list order. For example, the pair ("docid","7")
		// gives "<docid>7</docid>". An empty list gives a body with only cmdcode. Names are
		// inserted as given, so callers must pass valid XML element names.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>" + escapeXml(cmdcode) + "</cmdcode>";
		for (int i = 0; i < listdata.size(); i++) {

			xmlString += "<" + listdata.get(i).getName() + ">"
					+ escapeXml(listdata.get(i).getValue()) + "</"
					+ listdata.get(i).getName() + ">";
		}

		xmlString += "</body></request>";
		return xmlString;
	}

	// 日志接口
	// 日志列表接口
	public String userLogXml(String page, String pagesize, String beginDate,
			String endDate, String userName) {
		// Uses cmdcode getDocBody with extendsCmdCode logInfoList. page and pagesize are Strings
		// here and are escaped like other text.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<extendsCmdCode>logInfoList</extendsCmdCode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<page>" + escapeXml(page) + "</page>";
		xmlString += "<pagesize>" + escapeXml(pagesize) + "</pagesize>";
		// body is closed before search, so the search element is a sibling of body inside request,
		// not a child of it.
		xmlString += "</body>";
		xmlString += "<search>";
		// The compare attributes hold entity text inside the Java literal, so an XML parser reads
		// them as ">=" and "<=". This makes beginDate the lower bound and endDate the upper bound,
		// and flCreator is matched with "like".
		xmlString += "<flDate compare='&gt;='>" + escapeXml(beginDate) + "</flDate>";
		xmlString += "<flDate compare='&lt;='>" + escapeXml(endDate) + "</flDate>";
		xmlString += "<flCreator compare=\"like\">" + escapeXml(userName)
				+ "</flCreator>";
		xmlString += "</search>";
		xmlString += "</request>";
		return xmlString;
	}

	// 删除用户日志接口
	public String delUserLogXml(String id) {
		// The getDocBody command selects deleteLogInfo through extendsCmdCode and names the entry
		// by the escaped id.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<extendsCmdCode>deleteLogInfo</extendsCmdCode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<id>" + escapeXml(id) + "</id>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 保存用户日志接口
	public String saveUserLogXml(String id, String flPhone, String logContent,
			String demo1, String deptName) {
		// deptName is written as flDepartment, and element order differs from parameter order,
		// with id placed last.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<extendsCmdCode>saveLogInfo</extendsCmdCode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<flDepartment>" + escapeXml(deptName) + "</flDepartment>";
		xmlString += "<flPhone>" + escapeXml(flPhone) + "</flPhone>";
		xmlString += "<logContent>" + escapeXml(logContent) + "</logContent>";
		xmlString += "<demo1>" + escapeXml(demo1) + "</demo1>";
		xmlString += "<id>" + escapeXml(id) + "</id>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 以下是车辆管理接口
	// 保存车辆申请接口
	public String saveCarXml(String id, String deptId, String deptName,
			String creator, String phone, String flSubject, String flDst,
			String flSum, String flStartTime, String flEndTime,
			String flInstKMPre, String flMemo1, String flVhlLis,
			String flVhlType, String flName, String flInstKMRea,
			String flThings, String flMemo2) {
		// The flCreator value comes from ContentHttpParams.userName, not from a parameter.
		// deptName maps to flDepartment and deptId to flCreateDeptId, and the remaining fields
		// keep their own names.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<extendsCmdCode>saveYcApply</extendsCmdCode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<id>" + escapeXml(id) + "</id>";
		xmlString += "<flDepartment>" + escapeXml(deptName) + "</flDepartment>";
		xmlString += "<flCreateDeptId>" + escapeXml(deptId) + "</flCreateDeptId>";
		xmlString += "<flCreator>" + ContentHttpParams.userName
				+ "</flCreator>";
		xmlString += "<flSubject>" + escapeXml(flSubject) + "</flSubject>";
		xmlString += "<flDst>" + escapeXml(flDst) + "</flDst>";
		xmlString += "<flSum>" + escapeXml(flSum) + "</flSum>";
		xmlString += "<flStartTime>" + escapeXml(flStartTime) + "</flStartTime>";
		xmlString += "<flEndTime>" + escapeXml(flEndTime) + "</flEndTime>";
		xmlString += "<flInstKMPre>" + escapeXml(flInstKMPre) + "</flInstKMPre>";
		xmlString += "<flMemo1>" + escapeXml(flMemo1) + "</flMemo1>";
		xmlString += "<flVhlLis>" + escapeXml(flVhlLis) + "</flVhlLis>";
		xmlString += "<flVhlType>" + escapeXml(flVhlType) + "</flVhlType>";
		xmlString += "<flName>" + escapeXml(flName) + "</flName>";
		xmlString += "<flInstKMRea>" + escapeXml(flInstKMRea) + "</flInstKMRea>";
		xmlString += "<flThings>" + escapeXml(flThings) + "</flThings>";
		xmlString += "<flMemo2>" + escapeXml(flMemo2) + "</flMemo2>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取车辆信息接口
	public String get_CarInformation() {
		// Carries only cmdcode and extendsCmdCode, with no device or account identifiers.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<extendsCmdCode>getVehicleInfo</extendsCmdCode>";
		xmlString += "</body></request>";
		return xmlString;
	}
	// 以下是点菜接口
	// 得到热点餐段接口
	public String getMyDcjl(String canduan, String diningTime) {
		// The canduan parameter is sent as cdId, after diningTime.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<extendsCmdCode> getMyDcjl</extendsCmdCode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<diningTime>" + escapeXml(diningTime) + "</diningTime>";
		xmlString += "<cdId>" + escapeXml(canduan) + "</cdId>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 取消预约点餐记录接口
	public String quxiaoMyDcjl(String csid) {
		// The csid parameter travels in the generic id element.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<extendsCmdCode>cancelOrdering</extendsCmdCode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<id>" + escapeXml(csid) + "</id>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 点菜列表接口
	public String getOrderingList(String diningTime, String cdId,
			String csTypeId) {
		// Page is fixed at 1 and pagesize at 1000, so one request asks for up to 1000 rows;
		// anything beyond that would need another request shape.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<extendsCmdCode>orderingList</extendsCmdCode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<diningTime>" + escapeXml(diningTime) + "</diningTime>";
		xmlString += "<cdId>" + escapeXml(cdId) + "</cdId>";
		xmlString += "<csTypeId>" + escapeXml(csTypeId) + "</csTypeId>";
		xmlString += "<page>1</page>";
		xmlString += "<pagesize>1000</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 点菜列表提交接口
	public String submitOrderingList(String diningTime,
			ArrayList<HashMap<String, Object>> OrderingList, String cdid) {
		// The dish rows go inside a list element produced by the private getOrderingList overload.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getDocBody</cmdcode>";
		xmlString += "<extendsCmdCode>saveOrdering</extendsCmdCode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<diningTime>" + escapeXml(diningTime) + "</diningTime>";
		xmlString += "<list>";
		// Calls the private overload: with an ArrayList and a String as arguments, Java picks that
		// two-argument method and not the public three-String getOrderingList.
		xmlString += getOrderingList(OrderingList, cdid);
		xmlString += "</list>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 生成点菜明细部分Xml字符串
	private String getOrderingList(
			ArrayList<HashMap<String, Object>> OrderingList, String cdid) {
		// Builds one object element per map. A null or empty list returns an empty string, which
		// yields "<list></list>".
		String DishDetails = "";

		if (OrderingList != null) {
			for (int i = 0; i < OrderingList.size(); i++) {

				// Reads the keys csId, sellPrice and count from each map, and the same cdid goes
				// into every row. csId goes through String.valueOf, but sellPrice and count call
				// toString(), so a missing key there throws NullPointerException. For example,
				// {csId=15, sellPrice=12.5, count=2} with cdid "3" gives
				// "<object><csId>15</csId><cdId>3</cdId><sellPrice>12.5</sellPrice><count>2</count></object>".
				DishDetails += "<object><csId>"
						+ escapeXml(OrderingList.get(i).get("csId"))
						+ "</csId><cdId>" + escapeXml(cdid) + "</cdId><sellPrice>"
						+ escapeXml(OrderingList.get(i).get("sellPrice").toString())
						+ "</sellPrice><count>"
						+ escapeXml(OrderingList.get(i).get("count").toString())
						+ "</count></object>";
			}
		}
		return DishDetails;

	}

	// 获取图片接口
	public String getOrderingImage(String csId) {
		// Reuses cmdcode getAttachment and picks getOrderingImage through extendsCmdCode, keyed by
		// csId.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getAttachment</cmdcode>";
		xmlString += "<extendsCmdCode>getOrderingImage</extendsCmdCode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<csId>" + escapeXml(csId) + "</csId>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 获取常见问题接口
	public String getFQAList(String admin, String page, String pagesize) {
		// page and pagesize are escaped Strings, and account is written between them.
		String xmlString = "";
		xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlString += "<request><body><cmdcode>getFQAList</cmdcode>";
		xmlString += "<imei>" + ContentHttpParams.imei + "</imei>";
		xmlString += "<mobileversion>" + ContentHttpParams.clientVersion
				+ "</mobileversion>";
		xmlString += "<page>" + escapeXml(page) + "</page>";
		xmlString += "<account>" + ContentHttpParams.account + "</account>";
		xmlString += "<pagesize>" + escapeXml(pagesize) + "</pagesize>";
		xmlString += "</body></request>";
		return xmlString;
	}

	// 转义Xml文本内容
	private static String escapeXml(Object value) {
		// Accepts any Object and turns it into text with String.valueOf. A null becomes "null",
		// and numbers such as an Integer count become their decimal text.
		String text = String.valueOf(value);
		// Capacity starts at the input length and grows as entities replace single characters. For
		// example, "a<b" (3 chars) becomes "a&lt;b" (6 chars).
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only these five characters are replaced; all others, including non-ASCII text, are
			// copied unchanged. Replacing both quote kinds also makes the result usable inside
			// attribute values.
			switch (c) {
			// Each source character is examined once, so text that already holds an entity is
			// escaped again. For example, "&lt;" becomes "&amp;lt;", which a parser reads back as
			// the original "&lt;".
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		// Returns a new String. For "a&b" the loop gives "a&amp;b", since only the ampersand
		// expands.
		return sb.toString();
	}
}
