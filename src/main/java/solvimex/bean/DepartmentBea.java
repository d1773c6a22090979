/*
 * Plain value holder for one contact entry in a department listing, keeping all nine attributes as
 * Strings and exposing each through a matching getter and setter, with a full constructor, an
 * empty one and a readable toString.
 */
package solvimex.bean;

public class DepartmentBea {
	private String departmentName;
	private String contactsName;
	private String contactsPhoneNumber;// 电话
	private String contactsEmmail; // 邮箱
	private String contactsType; // 类型
	private String contactsId;
	private String contactsOrderno; // 排序
	private String contactsParentid;// 父id
	private String contactsOrgfullName;// 全名称
	/**
	 * Accessors do no validation or trimming; whatever string is set, including null, is returned
	 * as is.
	 */
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getContactsName() {
		return contactsName;
	}
	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}
	public String getContactsPhoneNumber() {
		return contactsPhoneNumber;
	}
	public void setContactsPhoneNumber(String contactsPhoneNumber) {
		this.contactsPhoneNumber = contactsPhoneNumber;
	}
	public String getContactsEmmail() {
		return contactsEmmail;
	}
	public void setContactsEmmail(String contactsEmmail) {
		this.contactsEmmail = contactsEmmail;
	}
	public String getContactsType() {
		return contactsType;
	}
	public void setContactsType(String contactsType) {
		this.contactsType = contactsType;
	}
	public String getContactsId() {
		return contactsId;
	}
	public void setContactsId(String contactsId) {
		this.contactsId = contactsId;
	}
	public String getContactsOrderno() {
		return contactsOrderno;
	}
	public void setContactsOrderno(String contactsOrderno) {
		this.contactsOrderno = contactsOrderno;
	}
	public String getContactsParentid() {
		return contactsParentid;
	}
	public void setContactsParentid(String contactsParentid) {
		this.contactsParentid = contactsParentid;
	}
	public String getContactsOrgfullName() {
		return contactsOrgfullName;
	}
	public void setContactsOrgfullName(String contactsOrgfullName) {
		this.contactsOrgfullName = contactsOrgfullName;
	}
	/**
	 * Fills every field in declaration order; since all nine parameters are Strings, swapping two
	 * arguments at a call site still compiles and silently stores values in the wrong fields.
	 */
	public DepartmentBea(String departmentName, String contactsName,
			String contactsPhoneNumber, String contactsEmmail,
			String contactsType, String contactsId, String contactsOrderno,
			String contactsParentid, String contactsOrgfullName) {
		super();
		this.departmentName = departmentName;
		this.contactsName = contactsName;
		this.contactsPhoneNumber = contactsPhoneNumber;
		this.contactsEmmail = contactsEmmail;
		this.contactsType = contactsType;
		this.contactsId = contactsId;
		this.contactsOrderno = contactsOrderno;
		this.contactsParentid = contactsParentid;
		this.contactsOrgfullName = contactsOrgfullName;
	}
	/**
	 * Leaves every field null until the setters are called.
	 */
	public DepartmentBea() {
		super();
	}
	/**
	 * Lists every field by name in declaration order, printing null for any field that was never
	 * set.
	 */
	@Override
	public String toString() {
		return "DepartmentBea [departmentName=" + departmentName
				+ ", contactsName=" + contactsName + ", contactsPhoneNumber="
				+ contactsPhoneNumber + ", contactsEmmail=" + contactsEmmail
				+ ", contactsType=" + contactsType + ", contactsId="
				+ contactsId + ", contactsOrderno=" + contactsOrderno
				+ ", contactsParentid=" + contactsParentid
				+ ", contactsOrgfullName=" + contactsOrgfullName + "]";
	}
	

	
}
