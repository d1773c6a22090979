/*
 * Flattens an XML string into a map from slash-joined element paths to their text, and sets an
 * object's field by reflection.
 */
package solvimex.Ulit;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
	
	/**
	 * Joins the first `depth` entries of `tagNames` with "/", e.g. [a, b, c] at depth 2 gives
	 * "a/b".
	 */
	private static String getNames(ArrayList<String> tagNames,int depth){
		String rst="";
		for(int i=0;i<tagNames.size();i++ ){
			if(rst.equals("")){
				rst=tagNames.get(i);
			}else{
				rst=rst+"/"+tagNames.get(i);
			}
			if(i==depth-1){
				break;
			}
		}
		return rst;
	}
	
	public static Map<String, String> parse(String xml) throws Exception {
		Map<String, String> rst = new HashMap<String, String>();  
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());  
		// 输入xml流 
		XmlPullParser parser = Xml.newPullParser();
		// 实例化XmlPullParser  
		parser.setInput(in, "UTF-8");
		// 装上inputstream  
		ArrayList<String> tagNames=new ArrayList<String>();
		//判断文档是否结束  
		int event=parser.getEventType();
		int index=0;
		while (event != XmlPullParser.END_DOCUMENT) {  
			switch (event) {  
			case XmlPullParser.START_TAG:
				//如果事件为开始标签，则执行以下操作  
				index=parser.getDepth();
				int len=tagNames.size();
				// `tagNames` keeps one name per depth: a deeper tag appends, and a sibling
				// overwrites the slot at its depth. Example: `<a><b/><c/></a>` goes [a], [a,b],
				// [a,c]. Stale deeper entries remain, but `getNames` stops at the current depth.
				if(len==0||len<index){
					tagNames.add(parser.getName());
				}else{
					tagNames.set(index-1, parser.getName());
				}
				break;   
			case XmlPullParser.TEXT:  //输出
				index=parser.getDepth();
				String tmpvalue=parser.getText();
				// Each text event is stored under its path, so a repeated path keeps the last
				// text. Whitespace between tags is stored too, under the parent's path.
				rst.put(getNames(tagNames, index), tmpvalue);
                break;
			//如果事件为文本内容，输出它  
			}
			event=parser.next();   //除了END_DOCUMENT外的文档元素事件获取所有元素的值
			// 进入下一个元素 
		}
		return rst;  
	}  
	
	 /**
	  * 反射设置一个对象的属性的值，这里最主要的是私有变量的属性的赋值
	  * @param obj 所操作的对象
	  * @param propertyName 所操作的属性名，私有私量
	  * @param value 所给的值
	  */
    public static void setFieldValue(Object obj, String propertyName,Object value){    
        try {
			Class<?> clazz = obj.getClass();    
			// `getDeclaredField` finds only fields declared on the object's own class, not
			// inherited ones. Any failure becomes a `RuntimeException` without its cause.
			java.lang.reflect.Field field = clazz.getDeclaredField(propertyName);    //根据name取得值
			field.setAccessible(true);   
			field.set(obj, value);    							//把Obj的name赋值为value
		} catch (Exception e) {
			throw new RuntimeException();
		} 
    }    
}
