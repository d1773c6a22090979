/*
 * Turns server reply strings into Toast messages. oaException uses DomParser to read code and
 * describe fields from the object elements named login and error, and shows describe when a code
 * other than "0" is found. zjExcption reads a map from XmlUtils.parse and shows resultmsg when
 * resultcode is "999".
 */
package solvimex.Ulit;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EcExceptionManager {

	/**
	 * The login block and the error block are checked independently, so one reply can raise two
	 * toasts. Only the first list from getNodeList is read, and it can also come from an object
	 * with no attributes. code starts as a single space meaning not found, so no toast appears
	 * when the block or its code field is absent.
	 */
	public static void oaException(Context context, String msg)
	{
		if (msg != null) {
			DomParser domParser = new DomParser(context);            

			List<NodeList> docNumLists=domParser.getNodeList(msg, "object", "login");
			NodeList docNumList = null;
			if(!docNumLists.isEmpty())
			{
				docNumList = docNumLists.get(0);
			}

			String code=" ";
			String describe="";
			if(docNumList != null) {
				for(int i=0; i < docNumList.getLength(); i++)
				{
					Map<String, String> item = new HashMap<String, String>();
					Node node = docNumList.item(i);
					// Text nodes in the child list have no attributes, so getAttrValue gives null
					// for them and they match neither name.
					String nameValue=domParser.getAttrValue(node, "name");
					if ("code".equalsIgnoreCase(nameValue))
					{
						code = domParser.getNodeValue(node);
					} else if ("describe".equalsIgnoreCase(nameValue))
					{
						describe = domParser.getNodeValue(node);
					}
				}
			}
			if (!code.equals("0") && !code.equals(" ")) {
				Toast.makeText(context, describe, Toast.LENGTH_LONG).show();
			}    
			
			// Reset so the error block is judged only on its own fields, not on values left from
			// the login block.
			docNumList = null;
			code = " ";
			describe = "";
			List<NodeList> docNumLists1=domParser.getNodeList(msg, "object", "error");
			if(!docNumLists1.isEmpty())
			{
				docNumList = docNumLists1.get(0);
			}
			
			if(docNumList != null) {
				for(int i=0; i < docNumList.getLength(); i++)
				{
					Map<String, String> item = new HashMap<String, String>();
					Node node = docNumList.item(i);
					String nameValue=domParser.getAttrValue(node, "name");
					if ("code".equalsIgnoreCase(nameValue))
					{
						code = domParser.getNodeValue(node);
					} else if ("describe".equalsIgnoreCase(nameValue))
					{
						describe = domParser.getNodeValue(node);
					}
				}
			}
			if (!code.equals("0") && !code.equals(" ")) {
				Toast.makeText(context, describe, Toast.LENGTH_LONG).show();
			}            
		}
	}
	
	/**
	 * Looks up slash-separated path keys in the parsed map and shows resultmsg only when
	 * response/body/resultcode is "999". A null msg, a missing key or a parse exception shows
	 * nothing.
	 */
	public static void zjExcption(Context context, String msg)
	{
		Map<String, String> LoginMap = null;		
		if (msg!=null) 
		{
			try {
				LoginMap = XmlUtils.parse(msg);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		if (LoginMap!=null && LoginMap.containsKey("response/body/resultcode")) 
		{     	 
            String resultcode = LoginMap.get("response/body/resultcode");
            String resultmsg = LoginMap.get("response/body/resultmsg");
     
            if (resultcode.equals("999")) 
            {
            	Toast.makeText(context, resultmsg, Toast.LENGTH_LONG).show();
            }
		}
					
	}
}
