/*
 * A Serializable bean for one download record. Every stored property is a String, sizes and times
 * included, so callers convert them as needed. position and willDown have defaults and init/use
 * accessors instead of get/set pairs.
 */
package solvimex.bean;

import java.io.Serializable;

/**
 * One row of the downloadmanages table; the property names equal the column names, so
 * DataBaseManager.queryData2Object fills them through the setters. status: "0" finished,
 * "1" downloading, "2" paused (queued when willDown is "1"), "4" deleted, other/null not
 * downloaded. position and willDown are not stored.
 */
public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String fileName;
	private String fileSize;
	private String alreadyFileSize;
	private String account;
	private String downloadTime;
	private String workId;
	/**
	 * Has a setter but no getter.
	 */
	private String workName;
	private String attachmentId;
	private String lastUpdateTime;
	private String requesUrl;
	private String status;
	// 附件在列表中的位置，-1 为未知
	private int position = -1;
	// "1" 等待空闲下载位，"0" 否
	private String willDown = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getAlreadyFileSize() {
		return alreadyFileSize;
	}

	public void setAlreadyFileSize(String alreadyFileSize) {
		this.alreadyFileSize = alreadyFileSize;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getRequesUrl() {
		return requesUrl;
	}

	public void setRequesUrl(String requesUrl) {
		this.requesUrl = requesUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void initPosition(int position) {
		this.position = position;
	}

	public int usePosition() {
		return position;
	}

	public void initWillDown(String willDown) {
		this.willDown = willDown;
	}

	public String useWillDown() {
		return willDown;
	}
}
