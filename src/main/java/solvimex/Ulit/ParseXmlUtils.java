/*
 * Turns XML from an input stream into lists of data objects, with one static method per response
 * shape: department and role records, save results and draft box entries. Each method builds its
 * own pull parser and starts a new object at each return start tag. It fills that object from the
 * text of property elements, picked by their name attribute, and adds it to the result at the
 * matching end tag. Draft box parsing also splits one return into several entries. Exceptions from
 * creating the parser or from parsing go to the caller.
 */
package solvimex.Ulit;

import com.solvimex.data.DraftBoxData;
import com.solvimex.data.SaveData;
import com.solvimex.data.SectionData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseXmlUtils {
    /**
     * 得到部门数据
     *
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static List<SectionData> getSectionData(InputStream inputStream) throws Exception {
        List<SectionData> datas = new ArrayList<SectionData>();
        SectionData data = null;
        // A new factory and parser on every call, so the static methods keep no parser state
        // between calls.
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Read before the switch: this is the element name on start and end tags and null on
            // text events, so every equals check below is false for text.
            String nodeName = xmlPullParser.getName();
            switch (eventType) {
                // 开始元素事件
                case XmlPullParser.START_TAG:
                    if ("return".equals(nodeName)) {
                        // One record per return element; properties before the first return fail
                        // the data != null checks and are skipped.
                        data = new SectionData();
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("xsi".equals(attrName)) {
                            }
                        }
                    }
                    if ("objec".equals(nodeName)) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("name".equals(attrName)) {
                            }
                        }
                    }
                    // This first pass consumes only "phone". After its nextText the parser is on
                    // the end tag, where getAttributeCount returns -1, so the second property
                    // block does nothing for that element.
                    if ("property".equals(nodeName) && data != null) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("name".equals(attrName)) {
                                String tmpFullName = xmlPullParser.getAttributeValue(i);
                                if ("phone".equals(tmpFullName)) {
                                    data.setPhone(xmlPullParser.nextText());
                                } else if ("checkRole".equals(tmpFullName)) {

                                }

                            }
                        }
                    }

                    if ("list".equals(nodeName) && data != null) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                        }
                    }

                    if ("object".equals(nodeName) && data != null) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                        }
                    }


                    // Handles properties the first pass left alone: the parser is still on the
                    // start tag, so the name is read again. Example: a deptId property with text 7
                    // skips the phone check and sets deptId "7" here.
                    if ("property".equals(nodeName) && data != null) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("name".equals(attrName)) {
                                String tmpFullName = xmlPullParser.getAttributeValue(i);
                                if ("roleId".equals(tmpFullName)) {
                                    data.setRoleId(xmlPullParser.nextText());
                                } else if ("roleName".equals(tmpFullName)) {
                                    data.setRoleName(xmlPullParser.nextText());
                                } else if ("deptId".equals(tmpFullName)) {
                                    data.setDeptId(xmlPullParser.nextText());
                                } else if ("deptName".equals(tmpFullName)) {
                                    data.setDeptName(xmlPullParser.nextText());
                                }
                            }
                        }
                    }
                    break;
                // 结束元素事件
                case XmlPullParser.END_TAG:
                    // The record is added only when its return closes, so the result holds one
                    // SectionData per return, in document order.
                    if ("return".equals(nodeName)) {
                        datas.add(data);
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }
        // Closes the caller's stream after the last event; if an exception propagates, this line
        // is not reached.
        inputStream.close();
        return datas;
    }

    /**
     * 获取保存后的信息
     *
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static List<SaveData> getSaveInfo(InputStream inputStream) throws Exception {
        List<SaveData> datas = new ArrayList<SaveData>();
        SaveData data = null;
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = xmlPullParser.getName();
            switch (eventType) {
                // 开始元素事件
                case XmlPullParser.START_TAG:
                    if ("return".equals(nodeName)) {
                        // Same shape as getSectionData: a new SaveData on each return, added when
                        // that return closes.
                        data = new SaveData();
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("type".equals(attrName)) {

                            }
                        }
                    }
                    if ("object".equals(nodeName)) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("name".equals(attrName)) {
                                String tmpValue = xmlPullParser.getAttributeValue(i);
                            }
                        }
                    }
                    // Keys code, describe, type, docUNID and appDB each go to their setter and
                    // other names are ignored. The break after the first name attribute ends the
                    // loop whether or not the key matched.
                    if ("property".equals(nodeName) && data != null) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("name".equals(attrName)) {
                                String tmpFullName = xmlPullParser.getAttributeValue(i);
                                if ("code".equals(tmpFullName)) {
                                    data.setCode(xmlPullParser.nextText());
                                } else if ("describe".equals(tmpFullName)) {
                                    data.setDescribe(xmlPullParser.nextText());
                                } else if ("type".equals(tmpFullName)) {
                                    data.setType(xmlPullParser.nextText());
                                } else if ("docUNID".equals(tmpFullName)) {
                                    data.setDocUNID(xmlPullParser.nextText());
                                } else if ("appDB".equals(tmpFullName)) {
                                    data.setAppDB(xmlPullParser.nextText());
                                }
                                break;
                            }
                        }
                    }
                    break;
                // 结束元素事件
                case XmlPullParser.END_TAG:
                    if ("return".equals(nodeName)) {
                        datas.add(data);
                    }
                    break;

            }
            eventType = xmlPullParser.next();
        }
        inputStream.close();
        return datas;
    }

    /**
     * 得到草稿箱信息
     *
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static List<DraftBoxData> getDraftBox(InputStream inputStream) throws Exception {
        List<DraftBoxData> datas = new ArrayList<DraftBoxData>();
        // Null before the first return and again after each return closes, so properties outside a
        // return are ignored.
        DraftBoxData data = null;
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = xmlPullParser.getName();
            switch (eventType) {
                // 开始元素事件
                case XmlPullParser.START_TAG:
                    // total and the per-document fields from nested objects go to this DraftBoxData.
                    // Each further child document starts a new one that carries the same total.
                    if ("return".equals(nodeName)) {
                        data = new DraftBoxData();
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("xsi".equals(attrName)) {
                            }
                        }
                    }
                    // Example: return holds total 2 and two objects with docid a and b. The first
                    // object sees docid null and does nothing; the second adds entry a and starts
                    // a new one with total 2; the closing return adds b, giving two entries. An
                    // object start nested inside a document after its docid was read also splits
                    // there.
                    if ("object".equals(nodeName) && data != null && data.getDocid() != null) {
                        datas.add(data);
                        String total = data.getTotal();
                        data = new DraftBoxData();
                        data.setTotal(total);
                    }
                    if ("objec".equals(nodeName)) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("name".equals(attrName)) {
                            }
                        }
                    }
                    // This pass consumes only "total". After its nextText the parser is on the end
                    // tag, where getAttributeCount returns -1, so the second property block skips
                    // that element.
                    if ("property".equals(nodeName) && data != null) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("name".equals(attrName)) {
                                String tmpFullName = xmlPullParser.getAttributeValue(i);
                                if ("total".equals(tmpFullName)) {
                                    data.setTotal(xmlPullParser.nextText());
                                } else if ("childDoc".equals(tmpFullName)) {

                                }

                            }
                        }
                    }

                    if ("list".equals(nodeName) && data != null) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                        }
                    }

                    if ("object".equals(nodeName) && data != null) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("name".equals(attrName)) {
                            }
                        }
                    }

                    // Per-document fields: workid, docid, title, filetype and sendtime. Setting
                    // docid is what lets the next object start close this entry.
                    if ("property".equals(nodeName) && data != null) {
                        int attrs = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attrs; i++) {
                            final String attrName = xmlPullParser.getAttributeName(i);
                            if ("name".equals(attrName)) {
                                String tmpFullName = xmlPullParser.getAttributeValue(i);
                                if ("workid".equals(tmpFullName)) {
                                    data.setWorkid(xmlPullParser.nextText());
                                } else if ("docid".equals(tmpFullName)) {
                                    data.setDocid(xmlPullParser.nextText());
                                } else if ("title".equals(tmpFullName)) {
                                    data.setTitle(xmlPullParser.nextText());
                                } else if ("filetype".equals(tmpFullName)) {
                                    data.setFiletype(xmlPullParser.nextText());
                                } else if ("sendtime".equals(tmpFullName)) {
                                    data.setSendtime(xmlPullParser.nextText());
                                } else if ("extend".equals(tmpFullName)) {

                                }
                            }
                        }
                    }
                    break;
                // 结束元素事件
                case XmlPullParser.END_TAG:
                    if ("return".equals(nodeName)) {
                        // Adds the entry still open; a return with no object still gives one
                        // entry, with docid null.
                        datas.add(data);
                        data = null;
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }
        inputStream.close();
        return datas;
    }

}
