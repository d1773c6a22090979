/*
 * Tracks changes to each downloadable login and main-screen image. readXML parses a server XML
 * reply into the shared UpdateImgesBean singleton and reports the reply status. getImageBean calls
 * it first, then picks the bean time for its flag and compares it with the time stored in that
 * flag's preferences. When the two differ, it saves the new time and deletes the cached PNG named
 * after the old time.
 */
package solvimex.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import solvimex.Ulit.UlitHelp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetOaImage {
	private  Context context;
	private   String xml = "";
	private static final String tag = "GetOaImage";
	
	public GetOaImage(Context context , String xml){
		this.context  = context;
		this.xml = xml;
	}
	
	/**
	 * 存储时间
	 */
	public void getImageBean(String flag){
		
		// This is the singleton that readXML fills during the call below.
		UpdateImgesBean updateImgesBean=UpdateImgesBean.getInstance();
		SharedPreferences preference = context.getSharedPreferences("ImgInfo"+flag, Context.MODE_PRIVATE);
		SharedPreferences preference1;
		
		// Only an "error" result stops here; "", "noxml", "succeed" and null all continue with
		// whatever the bean holds.
		if ("error".equals(readXML(xml))) {
			return;
		}
		String downtime = null;
		// Flags are matched ignoring case. A flag outside these five leaves downtime null, which
		// never equals the stored string, so the update branch runs.
		if(flag.equalsIgnoreCase("欢迎图片")){
			

			downtime = updateImgesBean.getIndex_bg_time();
		}else if(flag.equalsIgnoreCase("单位名称图片")){
			
			downtime = updateImgesBean.getLogin_danwei_time();
		}else if(flag.equalsIgnoreCase("LOGO图片")){
			
			downtime = updateImgesBean.getLogin_logo_time();
		}else if(flag.equalsIgnoreCase("版权图片")){
			
			downtime = updateImgesBean.getLogin_who_make_time();
		}else if(flag.equalsIgnoreCase("主界面LOGO")){
			
			downtime = updateImgesBean.getTop_content_img_time();
		}
		// The empty default makes the first run for a flag always count as a change.
		String olddowntime = preference.getString("downtime", "");
		if(!olddowntime.equals(downtime)){

			preference1 = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			String sysid = preference1.getString("appPath", Constants.APP_PATH);
			SharedPreferences.Editor ed = preference.edit();
			// The new time is committed before the old file is removed, so it stays recorded even
			// if the deletion fails.
			ed.putString("downtime", downtime);
			ed.commit();
			
			String path = UlitHelp.setMkdir(context);
			// Example: flag LOGO图片, stored time T1 and new time T2 delete
			// pics/<appPath>/LOGO图片T1.png under the directory from UlitHelp.setMkdir.
			String pa = path + "pics/"+sysid+"/"+flag+""+olddowntime+".png";
			File oldfile = new File(pa);
			if (oldfile.exists()) {			
				oldfile.delete();
			}
			
		}
	}
	
	/**
	 * Returns "" for null input and "noxml" when the text lacks a leading XML declaration. It
	 * returns "error" for an object named error or any parse or read failure, "succeed" for an
	 * object named succeed, and null otherwise. Properties met before an error object have already
	 * been written to the bean.
	 */
	public String readXML(String input) {
		if (input == null) {
			return "";
		}
		
		UpdateImgesBean updateImgesBean = UpdateImgesBean.getInstance();

		XmlPullParser parser = Xml.newPullParser(); // PULL解析器
		ByteArrayInputStream istream = null;
		String linzhi = null;
		try {
			istream = new ByteArrayInputStream(input.getBytes());
			parser.setInput(istream, "UTF-8");
		
			int eventType = parser.getEventType(); // 获得事件类型

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					if (!input.startsWith("<?xml")) {
						return "noxml";
					}
					break;
				case XmlPullParser.START_TAG: // 开始元素事件
					
					String name = parser.getName();

					// Object tags carry the reply status in their name attribute, and "error" ends
					// parsing at once.
					if (name.equalsIgnoreCase("object")){	
						final int count2 = parser.getAttributeCount();
						for (int i = 0; i < count2; i++) {
							final String attributeName = parser.getAttributeName(i);
							if ("name".equals(attributeName)) {
								final String tmpValue = parser.getAttributeValue(i);
								if (tmpValue != null && !"extend".equals(tmpValue)) {
									new HashMap<String, String>();
								}
								if (tmpValue != null && "error".equals(tmpValue)) {
									return "error";
								}
								if (tmpValue != null && "succeed".equals(tmpValue)) {
									linzhi="succeed";
								}
							}
						}
					}
				
					else if (name.equalsIgnoreCase("property")) {
						

						final int count2 = parser.getAttributeCount();
							for (int i = 0; i < count2; i++) {
								final String attributeName = parser.getAttributeName(i);
								// Only the first name attribute is checked, because of the break
								// below, and its value picks the bean setter. nextText consumes
								// the element text up to its end tag, so the next parser.next call
								// moves past that element.
								if ("name".equals(attributeName)) {
									final String tmpFullName = parser.getAttributeValue(i);	
									if ("1".equals(tmpFullName)) {
										String index_bg_time = parser.nextText();
										updateImgesBean.setIndex_bg_time(index_bg_time);
										}
									if ("版权图片".equals(tmpFullName)) {
										String login_who_make_time = parser.nextText();
										updateImgesBean.setLogin_who_make_time(login_who_make_time);
										}
									if ("2".equals(tmpFullName)) {
										String login_logo_time = parser.nextText();
										updateImgesBean.setLogin_logo_time(login_logo_time);
										}
									if ("3".equals(tmpFullName)) {
										String login_danwei_time = parser.nextText();
										updateImgesBean.setLogin_danwei_time(login_danwei_time);
										}
									if ("4".equals(tmpFullName)) {
										String top_content_img_time = parser.nextText();
										updateImgesBean.setLogin_who_make_time(top_content_img_time);
										}
									if ("5".equals(tmpFullName)) {
										String top_content_img_time = parser.nextText();
										updateImgesBean.setTop_content_img_time(top_content_img_time);
										}
									break;
								}
							}
					}
					break;
				case XmlPullParser.END_TAG: 
					break;
				}
				eventType = parser.next();
			}
			istream.close();
			return linzhi;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "error";
		} catch (IOException e) {
			e.printStackTrace();
			return "error";
		}
	}
}
