/*
 * Holds one row of the mail table as read by LSHander.queryMail, one field per column plus the row
 * id. The fields are public and also have plain getters and setters, so either path reads the same
 * value. It does no checking and no conversion: each field keeps exactly the string the cursor
 * returned, which may be null for an empty column.
 */
package solvimex.sql;

public class MailTableElement
{
	/**
	 * Row id from the table's AUTOINCREMENT _id column; it stays 0 on an object that was not
	 * filled from a cursor.
	 */
	public int _id;
	public String name;
	public String fasongren;
	public String shoujianren;
	public String chaosong;
	public String misong;
	public String zhuti;
	public String zhengwen;
	public String zhuangtai;
	public String mailurl;
	public String chuangjianshijian;
	/**
	 * The getters return the stored value unchanged; nothing here refreshes it from the database.
	 */
	public int get_id()
	{
		return _id;
	}
	public void set_id(int _id)
	{
		this._id = _id;
	}

	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}

	public String getFasongren()
	{
		return fasongren;
	}
	public void setFasongren(String fasongren)
	{
		this.fasongren = fasongren;
	}

	public String getShoujianren()
	{
		return shoujianren;
	}
	public void setShoujianren(String shoujianren)
	{
		this.shoujianren = shoujianren;
	}

	public String getChaosong()
	{
		return chaosong;
	}
	public void setChaosong(String chaosong)
	{
		this.chaosong = chaosong;
	}

	public String getMisong()
	{
		return misong;
	}
	public void setMisong(String misong)
	{
		this.misong = misong;
	}

	public String getZhuti()
	{
		return zhuti;
	}
	public void setZhuti(String zhuti)
	{
		this.zhuti = zhuti;
	}

	public String getZhengwen()
	{
		return zhengwen;
	}
	public void setZhengwen(String zhengwen)
	{
		this.zhengwen = zhengwen;
	}

	public String getZhuangtai()
	{
		return zhuangtai;
	}
	public void setZhuangtai(String zhuangtai)
	{
		this.zhuangtai = zhuangtai;
	}

	public String getMailurl()
	{
		return mailurl;
	}
	public void setMailurl(String mailurl)
	{
		this.mailurl = mailurl;
	}

	public String getChuangjianshijian()
	{
		return chuangjianshijian;
	}
	public void setChuangjianshijian(String chuangjianshijian)
	{
		this.chuangjianshijian = chuangjianshijian;
	}
}
