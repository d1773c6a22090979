/*
 * Parses XML strings with one reusable pull parser and keeps what it finds in instance state: a
 * token, user id, company, full name, an error description, a success flag and a list of maps.
 * readXML fills the single-value fields and appends one map per deeply nested object,
 * getAttrAndValue appends name/content pairs to that same list, and getChildValueWithSameAttr
 * returns a new list of its own. The parser and the list are shared fields, so calls on one
 * instance must not overlap. The list keeps growing across calls until a "field" object clears it
 * or setList replaces it.
 */
package solvimex.Ulit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import solvimex.emoa.main.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * pull方式解析xml
 */

public class ParseXml {
    private String token;
    private String userId;
    private String company;
    private String fullName;
    private String describe;
    /**
     * Set by an object named "error" and cleared once the next "describe" property is read, so a
     * describe text is stored only when it follows an error object.
     */
    private boolean ifError = false;
    /**
     * Set by an object named "succeed"; readXML never sets it back to false, so it stays true for
     * later parses on this instance unless setLoginSuccess resets it.
     */
    private boolean LoginSuccess = false;
    /**
     * Shared by all three parse methods; each call rebinds it with setInput, which drops any
     * earlier position.
     */
    private XmlPullParser parser = Xml.newPullParser();
    private List<Map<String, Object>> list;
    /**
     * Used only to decode the drawable stored under "leftimg".
     */
    private Context context;

    public ParseXml(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public boolean isLoginSuccess() {
        return LoginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        LoginSuccess = loginSuccess;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public List<Map<String, Object>> getList() {
        return list;
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }



    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }


    /**
     * A null xmlStr throws NullPointerException from getBytes, which is not caught; parse and I/O
     * errors are printed, and whatever was read before them stays in the fields and list.
     */
    public void readXML(String xmlStr) {
        try {
            // getBytes() encodes with the platform default charset while the parser decodes UTF-8,
            // so non-ASCII text reads as written only when those agree.
            ByteArrayInputStream in = new ByteArrayInputStream(xmlStr.getBytes());
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            // Property tags write into whichever map was made most recently, whether or not that
            // map was added to the list.
            Map<String, Object> map = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();

                        if (name.equalsIgnoreCase("object")) {
                            // getDepth counts the current element and the root is 1, so in
                            // return(1) > list(2) > object(3) the object becomes a row whose
                            // "dbname" stays empty until a "workid" property fills it.
                            if (parser.getDepth() > 2) {
                                map = new HashMap<String, Object>();
                                map.put("dbname", "");
                                list.add(map);
                            }
                            int attrs = parser.getAttributeCount();

                            for (int i = 0; i < attrs; i++) {
                                final String attrName = parser.getAttributeName(i);
                                if ("name".equals(attrName)) {
                                    String tmpValue = parser.getAttributeValue(i);
                                    // A named object at depth 1 or 2 gets a scratch map that is
                                    // never listed, so its properties stay out of the rows;
                                    // "extend" keeps the current map, so its properties go into
                                    // the row already open.
                                    if (tmpValue != null && !"extend".equals(tmpValue) && parser.getDepth() <= 2) {
                                        map = new HashMap<String, Object>();
                                    }
                                    if (tmpValue != null && "error".equals(tmpValue)) {
                                        ifError = true;
                                    }
                                    if (tmpValue != null && "succeed".equals(tmpValue)) {
                                        LoginSuccess = true;
                                    }
                                }
                            }
                        } else if (name.equalsIgnoreCase("property")) {
                            int attrs = parser.getAttributeCount();

                            // Only the first "name" attribute counts; the break at the end of its
                            // branch stops the loop.
                            for (int i = 0; i < attrs; i++) {
                                final String attrName = parser.getAttributeName(i);
                                if ("name".equals(attrName)) {
                                    String tmpFullName = parser.getAttributeValue(i);
                                    if ("fullname".equals(tmpFullName)) {
                                        // nextText returns the element's text and leaves the
                                        // parser on the end tag, so the next parser.next() moves
                                        // past this property.
                                        fullName = parser.nextText();
                                    } else if ("userid".equals(tmpFullName)) {
                                        userId = parser.nextText();
                                    }
                                    // A second chain, run for the same name: "fullname" and
                                    // "userid" match none of its branches, so they only set
                                    // fields, while the other keys go into the current map.
                                    if ("describe".equals(tmpFullName) && ifError) {
                                        describe = parser.nextText();
                                        ifError = false;
                                    } else if ("sender".equals(tmpFullName)) {
                                        String sender = parser.nextText();
                                        map.put("sender", sender);
                                        // Each sender decodes the drawable again, so every row
                                        // holds its own Bitmap.
                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.listitem_img);
                                        map.put("leftimg", bitmap);
                                    } else if ("title".equals(tmpFullName)) {
                                        String title = parser.nextText();
                                        map.put("title", title);
                                    } else if ("sendtime".equals(tmpFullName)) {
                                        String sendtime = parser.nextText();
                                        map.put("sendtime", sendtime);
                                    } else if ("docid".equals(tmpFullName)) {
                                        String docId = parser.nextText();
                                        map.put("docid", docId);
                                    } else if ("id".equals(tmpFullName)) {
                                        // "id" and "docid" both write the "docid" key, so the
                                        // later one in a row wins.
                                        String docId = parser.nextText();
                                        map.put("docid", docId);
                                    } else if ("workid".equals(tmpFullName)) {
                                        String docId = parser.nextText();
                                        map.put("dbname", docId);
                                    }
                                    else if("type".equals(tmpFullName)) {
                                        String type = parser.nextText();
                                        map.put("type", type);
                                    } else if("filetype".equals(tmpFullName)){
                                        String filetype = parser.nextText();
                                        map.put("filetype", filetype);
                                    }
                                    break;
                                }
                            }
                        } else if (name.equalsIgnoreCase("token")) {
                            // Plain element text. "account" and "username" set the same fields as
                            // the "userid" and "fullname" properties, so whichever comes last is
                            // kept.
                            token = parser.nextText();
                        } else if (name.equalsIgnoreCase("account")) {
                            userId = parser.nextText();
                        } else if (name.equalsIgnoreCase("username")) {
                            fullName = parser.nextText();
                        } else if (name.equalsIgnoreCase("company")) {
                            company = parser.nextText();
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        break;
                }

                // 如果xml没有结束，则导航到下一个节点
                eventType = parser.next();

            }

            in.close();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Turns each property with a name attribute into a map of that name and its text, appended in
     * document order; properties without one are dropped. An object named "field" first empties
     * the shared list, including rows left by readXML, so afterwards the list holds only what
     * follows it.
     */
    public void getAttrAndValue(String xmlStr) {
        try {
            String tmpContent;
            ByteArrayInputStream in = new ByteArrayInputStream(xmlStr.getBytes());
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("object")) {
                            String tmpValue = parser.getAttributeValue(null, "name");
                            if ("field".equals(tmpValue)) {
                                list.clear();
                            }
                        } else if (name.equalsIgnoreCase("property")) {
                            String tmpNameValue;
                            // Made for every property but added only when a name attribute is
                            // found.
                            Map<String, Object> map = new HashMap<String, Object>();

                            int attrs = parser.getAttributeCount();

                            for (int i = 0; i < attrs; i++) {
                                final String attrName = parser.getAttributeName(i);
                                if ("name".equals(attrName)) {
                                    tmpNameValue = parser.getAttributeValue(i);
                                    tmpContent = parser.nextText();
                                    map.put("name", tmpNameValue);
                                    map.put("content", tmpContent);
                                    list.add(map);
                                    break;
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("/object")) {
                        }
                        break;
                }

                // 如果xml没有结束，则导航到下一个节点
                eventType = parser.next();
            }
            in.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the text of every element named tagname (case ignored) whose attrsName attribute
     * equals attrValue exactly; for example "property", "title", "name" gives each title
     * property's text in order.
     */
    public List<String> getChildValueWithSameAttr(String xmlStr, String tagname, String attrValue, String attrsName) {
        // This local shadows the field, so the shared rows stay untouched and each call returns a
        // new list, empty when nothing matches.
        List<String> list = new ArrayList<String>();
        try {
            String tmpContent;
            ByteArrayInputStream in = new ByteArrayInputStream(xmlStr.getBytes());
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase(tagname)) {
                            int attrs = parser.getAttributeCount();
                            for (int i = 0; i < attrs; i++) {
                                final String attrName = parser.getAttributeName(i);
                                if (attrsName.equals(attrName)) {
                                    String tmpValue = parser.getAttributeValue(i);
                                    if (attrValue.equals(tmpValue)) {
                                        // nextText throws if the element has child elements; the
                                        // catch below then ends the loop and the values collected
                                        // so far are returned.
                                        tmpContent = parser.nextText();
                                        list.add(tmpContent);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }

                // 如果xml没有结束，则导航到下一个节点
                eventType = parser.next();
            }
            in.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
