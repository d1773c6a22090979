/*
 * Parses XML strings into a W3C DOM with the JDK DocumentBuilder and pulls values from one message
 * layout: a first object element whose childDoc property holds a list of object entries, each with
 * flVhlLis and flVhlType children and a driverList of driver names. String-taking methods parse
 * into, or reuse, the shared xmlDoc field, so a document parsed by one call can be read by a later
 * one. getNodeValue and getNodeValueEx parse only while xmlDoc is still null. The Node-taking
 * helpers getSpecNode, getAttrValue and getNodeValue(Node) then work on nodes returned by
 * getNodeList or getNodeValueEx without touching xmlDoc.
 */
package solvimex.Ulit;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DomParser {
    
    private Context context;
    /**
     * Last parsed document, shared by all the parsing methods. getDoc and getNodeList clear it and
     * then replace it, so a failed parse there leaves it null. getNodeValue and getNodeValueEx
     * reuse it whenever it is already set.
     */
    private Document xmlDoc = null;
    
    public DomParser(Context context) {
        this.context = context;
    }
    
    /**
     * Looks only at the direct element children of the first object element below the root. When
     * id is "docid" or "workid", it returns the text of the child with that name. For any other
     * id, or when no such child exists, it returns id unchanged. Example: id "workid" with
     * children docid=7 and workid=42 gives "42"; a missing workid child gives back "workid".
     */
    public String readDocid(String xmlStr,String id){
        Document document = getDoc(xmlStr);
        // Unreadable XML gives no document.
        if (document == null) {
            return null;
        }
        
        //1.拿到根节点（Root element）
        Element root = document.getDocumentElement();
        //2.拿到book节点对象
        //objects方法参数解释：获取root节点下所有名称为object的节点-->返回值为包含所有名称为object的节点list列表
        NodeList bookNodes = root.getElementsByTagName("object");
        //3.拿到NodeList中的第一个元素
        Element bookElement = (Element) bookNodes.item(0);
        // Element.getElementsByTagName searches only below the root, so the root itself is never
        // counted. The XML must contain at least one object descendant, or bookElement is null
        // here.
        NodeList childNodes = bookElement.getChildNodes();
        for( int i = 0; i < childNodes.getLength() ; i++ ) {
            // getChildNodes also returns text nodes such as indentation whitespace, which this
            // check passes over.
            if(childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)  
            {
                if(id.equals("docid")){
                    if("docid".equals(childNodes.item(i).getNodeName())){  
                        // Once id holds the found text, later children no longer pass the id test
                        // unless that text is itself "docid", so the first match wins.
                        id = childNodes.item(i).getFirstChild().getNodeValue();                      
                        }  
                }
                else if(id.equals("workid")){
                    if("workid".equals(childNodes.item(i).getNodeName())){  
                        id = childNodes.item(i).getFirstChild().getNodeValue();
                        }  
                }
            }
           
        } 
        return id;
    }
    
    /**
     * Returns one plate string per object inside the list of the property named childDoc, read
     * from each entry's first child flVhlLis. An entry whose first child node is not an element
     * named flVhlLis stays null in the array. Returns null when no childDoc property exists, and
     * an empty array when parsing fails.
     */
    public String[] get_carListNum(String xmlStr){
        String[] carList =null;
        Document document = getDoc(xmlStr);
        if (document == null) {
            return new String[0];
        }
        
        //1.拿到根节点（Root element）
        Element root = document.getDocumentElement();
        //2.拿到book节点对象
        //objects方法参数解释：获取root节点下所有名称为object的节点-->返回值为包含所有名称为object的节点list列表
        NodeList bookNodes = root.getElementsByTagName("object");
        //3.拿到NodeList中的第一个元素
        Element bookElement = (Element) bookNodes.item(0);
        // This is a descendant search, so property elements at any depth below the first object
        // are scanned, not just its direct children.
        NodeList property = bookElement.getElementsByTagName("property");

        for( int i = 0; i < property.getLength() ; i++ ) {
            Element propertyElement = (Element)property.item(i);
            // The name attribute is compared case-sensitively. A property without it gives an
            // empty string from getAttribute and is skipped.
            if(propertyElement.getAttribute("name").toString().equals("childDoc")){
                 NodeList list_node = propertyElement.getElementsByTagName("list");
                 Element listElement  = (Element) list_node.item(0);
                 // Object elements nested inside an entry are counted too, and the array length
                 // equals that count.
                 NodeList object_node = listElement.getElementsByTagName("object");
                 // A second childDoc property would replace the array built for the first.
                 carList = new String[object_node.getLength()];
                 for(int j= 0; j<object_node.getLength(); j++){
                     String car ;
                     Element objectElement  = (Element) object_node.item(j);
                     NodeList childNodes = objectElement.getChildNodes();
                     // Only child node 0 is examined, so flVhlLis must come first with no
                     // whitespace text before it. With indentation, item(0) is a text node and the
                     // slot is left null.
                     if(childNodes.item(0).getNodeType() == Node.ELEMENT_NODE) 
                     {
                         if("flVhlLis".equals(childNodes.item(0).getNodeName())){ 
                           
                             car =  childNodes.item(0).getFirstChild().getNodeValue().toString();                   
                             carList[j] = car;
                         } 
                     }
                     
                 }
            }          
        }
        
        return carList;
    }
    
    /**
     * Same traversal as get_carListNum, but each slot joins the first child's text and the second
     * child's text with labels. Example: first child A123 and second child X5 give "牌号：A123,
     * 型号：X5".
     */
    public String[] get_carList(String xmlStr){
        String[] carList =null;
        Document document = getDoc(xmlStr);
        if (document == null) {
            return new String[0];
        }
        
        //1.拿到根节点（Root element）
        Element root = document.getDocumentElement();
        //2.拿到book节点对象
        //objects方法参数解释：获取root节点下所有名称为object的节点-->返回值为包含所有名称为object的节点list列表
        NodeList bookNodes = root.getElementsByTagName("object");
        //3.拿到NodeList中的第一个元素
        Element bookElement = (Element) bookNodes.item(0);
        NodeList property = bookElement.getElementsByTagName("property");

        for( int i = 0; i < property.getLength() ; i++ ) {
            Element propertyElement = (Element)property.item(i);
            if(propertyElement.getAttribute("name").toString().equals("childDoc")){
                 NodeList list_node = propertyElement.getElementsByTagName("list");
                 Element listElement  = (Element) list_node.item(0);
                 NodeList object_node = listElement.getElementsByTagName("object");
                 carList = new String[object_node.getLength()];
                 for(int j= 0; j<object_node.getLength(); j++){
                     String car ;
                     Element objectElement  = (Element) object_node.item(j);
                     NodeList childNodes = objectElement.getChildNodes();
                     if(childNodes.item(0).getNodeType() == Node.ELEMENT_NODE) 
                     {
                         if("flVhlLis".equals(childNodes.item(0).getNodeName())){ 
                           
                             // The second child node is read without a name check. It must exist
                             // and have a first child holding the model text.
                             car =  "牌号："+childNodes.item(0).getFirstChild().getNodeValue().toString()+",  型号："+childNodes.item(1).getFirstChild().getNodeValue().toString();                   
                             carList[j] = car;
                         } 
                     }
                     
                 }
            }          
        }
        
        return carList;
    }
    
    /**
     * Returns the flVhlLis text of the entry at zero-based index number in the childDoc list.
     * Returns "" when parsing fails, when no childDoc property exists, or when that entry's first
     * child is not flVhlLis.
     */
    public String get_carNum(String xmlStr,int number){
        String carType ="";
        Document document = getDoc(xmlStr);
        if (document == null) {
            return carType;
        }
        
        //1.拿到根节点（Root element）
        Element root = document.getDocumentElement();
        //2.拿到book节点对象
        //objects方法参数解释：获取root节点下所有名称为object的节点-->返回值为包含所有名称为object的节点list列表
        NodeList bookNodes = root.getElementsByTagName("object");
        //3.拿到NodeList中的第一个元素
        Element bookElement = (Element) bookNodes.item(0);
        NodeList property = bookElement.getElementsByTagName("property");

        for( int i = 0; i < property.getLength() ; i++ ) {
            Element propertyElement = (Element)property.item(i);
            if(propertyElement.getAttribute("name").toString().equals("childDoc")){
                 NodeList list_node = propertyElement.getElementsByTagName("list");
                 Element listElement  = (Element) list_node.item(0);
                 NodeList object_node = listElement.getElementsByTagName("object");
                 String[] strings = new String[object_node.getLength()];
                     // number must lie in 0..count-1, because NodeList.item returns null outside
                     // that range.
                     Element objectElement  = (Element) object_node.item(number);
                     NodeList childNodes = objectElement.getChildNodes();
                     if(childNodes.item(0).getNodeType() == Node.ELEMENT_NODE) 
                     {
                         if("flVhlLis".equals(childNodes.item(0).getNodeName())){     
                             carType      =  childNodes.item(0).getFirstChild().getNodeValue().toString();
                         } 
                     }
                     
                 }
            }          
        return carType;
    }
    
    /**
     * Like get_carNum, but reads the entry's second child node, which must be an element named
     * flVhlType; otherwise it returns "".
     */
    public String get_carType(String xmlStr,int number){
        String carType ="";
        Document document = getDoc(xmlStr);
        if (document == null) {
            return carType;
        }
        
        //1.拿到根节点（Root element）
        Element root = document.getDocumentElement();
        //2.拿到book节点对象
        //objects方法参数解释：获取root节点下所有名称为object的节点-->返回值为包含所有名称为object的节点list列表
        NodeList bookNodes = root.getElementsByTagName("object");
        //3.拿到NodeList中的第一个元素
        Element bookElement = (Element) bookNodes.item(0);
        NodeList property = bookElement.getElementsByTagName("property");

        for( int i = 0; i < property.getLength() ; i++ ) {
            Element propertyElement = (Element)property.item(i);
            if(propertyElement.getAttribute("name").toString().equals("childDoc")){
                 NodeList list_node = propertyElement.getElementsByTagName("list");
                 Element listElement  = (Element) list_node.item(0);
                 NodeList object_node = listElement.getElementsByTagName("object");
                 String[] strings = new String[object_node.getLength()];
                     Element objectElement  = (Element) object_node.item(number);
                     NodeList childNodes = objectElement.getChildNodes();
                     // Index 1 assumes the entry's children follow one another with no whitespace
                     // text nodes between them, flVhlLis at 0 and flVhlType at 1.
                     if(childNodes.item(1).getNodeType() == Node.ELEMENT_NODE) 
                     {
                         if("flVhlType".equals(childNodes.item(1).getNodeName())){     
                             carType      =  childNodes.item(1).getFirstChild().getNodeValue().toString();
                         } 
                     }
                     
                 }
            }          
        return carType;
    }
    
    /**
     * Returns the driver names of the entry at index number in the childDoc list. There is one
     * slot per driver element under the entry's first driverList. Each slot is filled from a
     * leading name element and left null otherwise. Returns an empty array when that driverList
     * has no driver element, and null when no childDoc property exists.
     */
    public String[] get_carName(String xmlStr,int number) {
        String[] carName = null;
        Document document = getDoc(xmlStr);
        if (document == null) {
            return new String[0];
        }
        Element root = document.getDocumentElement();
        NodeList bookNodes = root.getElementsByTagName("object");

        Element bookElement = (Element) bookNodes.item(0);
        //获得book节点下所有的属性property节点
        NodeList property = bookElement.getElementsByTagName("property");
        //遍历bookChileNodes中的所有属性property节点
        for (int i = 0; i < property.getLength(); i++) {

            Element propertyElement = (Element) property.item(i);
            if (propertyElement.getAttribute("name").toString().equals("childDoc")) {
                NodeList list_node = propertyElement.getElementsByTagName("list");
                Element listElement = (Element) list_node.item(0);
                NodeList object_node = listElement.getElementsByTagName("object");
                Element objectElement = (Element) object_node.item(number);
                NodeList driverListNode = objectElement.getElementsByTagName("driverList");
                // The entry must contain a driverList element, since only its first match is used
                // and item(0) is null when there is none.
                Element driverListElement = (Element)driverListNode.item(0);
                NodeList driverNode = driverListElement.getElementsByTagName("driver");
                if (driverNode.getLength() == 0) {
                    carName=new String[0];
                } else if (driverNode.getLength() > 0) {
                    carName = new String[driverNode.getLength()];
                    // Slots whose driver does not start with a name element stay null.
                    for (int j = 0; j < driverNode.getLength(); j++) {
                        Element driverElement = (Element) driverNode.item(j);
                        NodeList childNodes = driverElement.getChildNodes();
                        if (childNodes.item(0).getNodeType() == Node.ELEMENT_NODE) {
                            if ("name".equals(childNodes.item(0).getNodeName())) {
                                carName[j] = childNodes.item(0).getFirstChild().getNodeValue().toString();
                            }
                        }
                    }
                }                    
                }
                
            }
        return carName;
    }
    
    
    /**
     * Parses xmlStr whenever it is non-null, replacing the cached document. Only a null xmlStr
     * with a document already cached returns that cached document without parsing. Parser
     * configuration, SAX and IO errors are printed and yield null.
     */
    public Document getDoc(String xmlStr){
        if(xmlDoc==null || xmlStr!=null){
            // Clearing before parsing makes a failed parse return null rather than the previous
            // document.
            xmlDoc = null;
            //1.拿到工厂
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                //2.拿到造文档对象的大厨
                DocumentBuilder db = dbf.newDocumentBuilder();
                //3.造文档对象（造Document）
                StringReader sr = new StringReader(xmlStr);
                // Wrapping the string in an InputSource over a StringReader feeds the parser
                // characters, so an encoding declaration in the XML is not used to decode
                // anything.
                xmlDoc = db.parse(new InputSource(sr));
            }
            catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            catch (SAXException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
                
        }
        return  xmlDoc;
    }
    
    /**
     * Searches tagName elements in the cached document and stops at the first one carrying a name
     * attribute. If that attribute's value equals tagValue, it returns the attribute node, not the
     * element; otherwise it returns null. Example: for object name="a" followed by object name="b"
     * and tagValue "b", the result is null because the search ends at "a". A null xmlStr also
     * gives null.
     */
    public Node getNodeValue(String xmlStr, String tagName, String tagValue){
        Node noder = null;
        if(xmlStr !=null){
            try {              
                // Parsing happens only while xmlDoc is null, so xmlStr is not read once getDoc or
                // getNodeList has cached a document.
                if(xmlDoc==null){
                    //1.拿到工厂
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    //2.拿到造文档对象的大厨
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    //3.造文档对象（造Document）
                    StringReader sr = new StringReader(xmlStr);
                    xmlDoc = db.parse(new InputSource(sr));
                }
                //4.文档对象拿到根节点（Root element）
                if(xmlDoc != null)
                {
                    Element root = xmlDoc.getDocumentElement();
                    //5.获取root节点下所有名称为tagName的节点
                    NodeList nl = root.getElementsByTagName(tagName);               
                    //6.遍历NodeList，只看第一个带name属性的节点
                    for(int i = 0 ; i < nl.getLength() ; i++){
                        if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)  
                          {  
                            Element node=((Element)nl.item(i));
                            if(node.hasAttributes()){
                                // Only the attribute literally called name is consulted, and
                                // tagValue is matched against its value, not against the element's
                                // text.
                                Node nodeattr = node.getAttributes().getNamedItem("name");
                                if(nodeattr!=null){
                                    if(tagValue.equals(nodeattr.getNodeValue())){
                                        noder = nodeattr;
                                    }
                                    break;
                                }
                            }
                          }
                    }
                }
            }catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
 
        return noder;
    }
    
    /**
     * Same lookup as getNodeValue, except that it keeps searching past non-matching names and
     * returns the first matching element itself, ready for getAttrValue or getNodeValue(Node).
     * Returns null when xmlStr is null, when nothing matches, or when parsing fails.
     */
    public Node getNodeValueEx(String xmlStr, String tagName, String tagValue){
        Node noder = null;
        if(xmlStr !=null){
            try {              
                // As in getNodeValue, xmlStr is parsed only when no document is cached yet.
                if(xmlDoc==null){
                    //1.拿到工厂
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    //2.拿到造文档对象的大厨
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    //3.造文档对象（造Document）
                    StringReader sr = new StringReader(xmlStr);
                    xmlDoc = db.parse(new InputSource(sr));
                }
                //4.文档对象拿到根节点（Root element）
                if(xmlDoc != null)
                {
                    Element root = xmlDoc.getDocumentElement();
                    //5.获取root节点下所有名称为tagName的节点
                    NodeList nl = root.getElementsByTagName(tagName);               
                    //6.找到第一个name属性等于tagValue的节点
                    for(int i = 0 ; i < nl.getLength() ; i++){
                        if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)  
                        {  
                            Element node=((Element)nl.item(i));
                            if(node.hasAttributes()){
                                    Node nodeattr = node.getAttributes().getNamedItem("name");
                                    if(nodeattr!=null){
                                        if(tagValue.equals(nodeattr.getNodeValue())){
                                                noder = node;   
                                                break;
                                        }
                                    }
                            }
                        }
                    }
                }
            }catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return noder;
    }
    
    /**
     * Reparses xmlStr into xmlDoc, then collects the child node list of each tagName element whose
     * name attribute equals attrValue. It also collects the child list of each tagName element
     * with no attributes at all. Elements that have attributes but a different or missing name are
     * skipped. With a null xmlStr it searches the document cached by an earlier call. The list is
     * empty, never null, when nothing matches or parsing fails.
     */
    public List<NodeList> getNodeList(String xmlStr, String tagName, String attrValue){
        List<NodeList> nodeList=new ArrayList<NodeList>();
         if(xmlStr !=null){
            // Cleared before parsing so a failed parse yields an empty list instead of matches
            // from the previous document.
            xmlDoc = null;
            try {              
                //1.拿到工厂
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                //2.拿到造文档对象的大厨
                DocumentBuilder db = dbf.newDocumentBuilder();
                //3.造文档对象（造Document）
                StringReader sr = new StringReader(xmlStr);
                xmlDoc = db.parse(new InputSource(sr));
            } catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch(Exception e)
            {
            	e.printStackTrace();
            }
         }
            //4.文档对象拿到根节点（Root element）
            if(xmlDoc != null)
            {
                Element root = xmlDoc.getDocumentElement();
                //5.获取root节点下所有名称为tagName的节点
                NodeList nl = root.getElementsByTagName(tagName);               
                //6.拿到NodeList 
                for(int i = 0 ; i < nl.getLength() ; i++){
                    if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)  
                      {  
                        Element node=((Element)nl.item(i));
                        if(node.hasAttributes()){
                            Node nodeattr = node.getAttributes().getNamedItem("name");
                            if(nodeattr!=null){
                                if(attrValue.equals(nodeattr.getNodeValue())){
                                    NodeList childNodeList = node.getChildNodes();
                                     // Each entry is the whole child list, text nodes included, so
                                     // callers must filter by node type or attribute themselves.
                                     nodeList.add(childNodeList);
                                }
                            }
                        }else
                        {
                            NodeList childNodeList = node.getChildNodes();
                            nodeList.add(childNodeList);
                        }
                      }
                }
            }
         
         return nodeList;
    }
    
    /**
     * Scans the whole list with no break, so when several nodes have a name attribute equal to
     * attrValue, the last one wins. Nodes without attributes or without a name attribute are
     * skipped, and null is returned when none match.
     */
    public Node getSpecNode(NodeList nodelist, String attrValue){
        Node specNode = null;
        
        for(int i = 0; i < nodelist.getLength(); i++)
        {
                           Node tmpNode = nodelist.item(i);
                           if(tmpNode.hasAttributes())
                           {
                                  Node tmpAttrNode = tmpNode.getAttributes().getNamedItem("name");
                                  if(tmpAttrNode == null)
                                  {
                                         continue;
                                  }
                                  String tmpAttrValue = tmpAttrNode.getNodeValue();
                                  
                                  // compareTo returning 0 means an exact, case-sensitive match.
                                  if(tmpAttrValue.compareTo(attrValue) == 0)
                                  {
                                         specNode = tmpNode;
                                  }
                           }
        }
        
        return specNode;
    }
    
    /**
     * Returns the value of attribute attrName on a non-null node. Returns null when the node has
     * no attributes, as text nodes never do, or lacks that one.
     */
    public String getAttrValue(Node node, String attrName){
        String attrValue = null;
        if(node.hasAttributes()) {
              NamedNodeMap nodeMap = node.getAttributes();
              Node nodeattr = nodeMap.getNamedItem(attrName);
              if(nodeattr!=null){
                  attrValue = nodeattr.getNodeValue();
              }
        }
        
        return attrValue;
    }
    
    /**
     * Returns the value of the node's first child only when that child is a text or CDATA section
     * node. A null node, a childless node, or an element first child gives null. A leading
     * whitespace text node is returned as it is.
     */
    public String getNodeValue(Node node){
        String value = null;
        if(node != null){
            if(node.hasChildNodes()){
                Node firstchild = node.getChildNodes().item(0);
                if (firstchild.getNodeType() == Node.TEXT_NODE) {
                    value = firstchild.getNodeValue();
                } else if (firstchild.getNodeType() == Node.CDATA_SECTION_NODE) {
                    value = firstchild.getNodeValue();
                }
            }
        }
      
        return value;
    }
}
