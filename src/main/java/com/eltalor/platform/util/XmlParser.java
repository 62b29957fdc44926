/*
 * Converts JavaBean-style objects to a compact XML string and back, using reflection over declared
 * fields that have both a getter and a setter. obj2Xml walks fields recursively and tags nested
 * objects, sets and lists with a class-path attribute "p" and a type-code attribute "t". xml2Obj
 * parses a stream with DOM and hands the root element to a private recursive builder, which reads
 * those same attributes to create nested classes. getTypeValue turns element text into the field's
 * declared type before each setter call, and getArrStr builds the method-name string that both
 * directions search.
 */
package com.eltalor.platform.util;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlParser {

  /**
   * Attribute names and type codes shared by both directions; the reader matches t against the
   * literal strings "1", "2" and "3", which equal the object, set and list codes, while a t of 0
   * starts no recursion and leaves the text as is.
   */
  public static String ITEM_TYPE_PROP = "t";
  public static int ITEM_TYPE_STING = 0;
  public static int ITEM_TYPE_MYOBJECT = 1;
  public static int ITEM_TYPE_SET = 2;
  public static int ITEM_TYPE_List = 3;

  public static String ITEM_TYPE_MYOBJECT_CLASSPATH_PROP = "p";


  /***
   * @param  voObject
   * @return XML String
   */
  public static StringBuffer obj2Xml(Object voObject) throws Exception {
    // Null input yields an empty buffer.
    StringBuffer xmlBf = new StringBuffer();
    if (voObject == null)
      return xmlBf;

    String packageName = voObject.getClass().getName();

    // Boxed primitives and strings are written as bare text; the reflective branch takes class
    // names starting with java.util.Set or java.util.List or not starting with java, and any other
    // java class yields the text "invalid object".
    if (packageName.indexOf("java.lang.") == 0) { //java.lang. class :String Interger float
      xmlBf = xmlBf.append(voObject.toString());
    } else if (packageName.indexOf("java.util.Set") == 0 || packageName.indexOf("java.util.List") == 0 || packageName.indexOf("java")!=0 ) { //MyObject
      Class objClass = voObject.getClass();
      Field[] fields = objClass.getDeclaredFields();
      // Comma-joined names of all public methods, searched below by substring so that both getX
      // and setX must exist.
      String methodStr = getArrStr(objClass.getMethods());

      for (int i = 0; i < fields.length; i++) {
        String tagName = fields[i].getName(); //xml的tag名稱
        if (tagName.equalsIgnoreCase("serialVersionUID"))
          continue;
        String methodName = StringUtil.uperFirstString(tagName); //取第一個字轉大寫
        // The list starts with a comma, so a real match is always at an index above 0; e.g. field
        // "age" needs "getAge" and "setAge" in ",getAge,setAge,...".
        if (!(methodStr.indexOf("get" + methodName) > 0 && methodStr.indexOf("set" + methodName) > 0)) //看有沒有get set method
          continue;

        Method method = objClass.getMethod("get" + methodName);
        Object value = method.invoke(voObject);
        String tagValue;
        if (value == null)
          tagValue = "";
        else
          tagValue = value.toString();

        // The declared field type, not the value's runtime class, picks the branch; fields of any
        // other type keep the value's toString text and get no type attributes.
        String typeClassPath = fields[i].getType().getName();
        String type = "";
        //what type
        if (value != null) {

          // Elements are serialized recursively and concatenated; p records only the first
          // element's class name, and the reader builds every item as that class.
          if (typeClassPath.equals("java.util.Set")) {
            tagValue = "";
            Iterator it = ((Set) value).iterator();
            String classPath ="";
            int cnt = 0;
            while (it.hasNext()) {
              cnt++;
              Object subVoObject = it.next();
              tagValue = tagValue + obj2Xml(subVoObject).toString();
              if(cnt ==1)
                classPath = subVoObject.getClass().getName();
            }
            // With no elements tagValue stays empty and the tag is dropped below, so an empty
            // collection reads back as an unset field.
            if(cnt>0)
              type += " " + ITEM_TYPE_MYOBJECT_CLASSPATH_PROP + "=\"" + classPath + "\" " + ITEM_TYPE_PROP + "=\""+ITEM_TYPE_SET+ "\"";
          } else if (typeClassPath.equals("java.util.List")) {
            tagValue = "";
            Iterator it = ((List) value).iterator();
            String classPath ="";
            int cnt = 0;
            while (it.hasNext()) {
              cnt++;
              Object subVoObject = it.next();
              tagValue = tagValue + obj2Xml(subVoObject).toString();
              if(cnt ==1)
                classPath = subVoObject.getClass().getName();
            }
            if(cnt>0)
              type += " " + ITEM_TYPE_MYOBJECT_CLASSPATH_PROP + "=\"" + classPath + "\" " + ITEM_TYPE_PROP + "=\""+ITEM_TYPE_List+ "\"";
          } else if (typeClassPath.indexOf("com.iking") == 0) { //my class
            Object subVoObject = value;
            String subPackageName = subVoObject.getClass().getName();
            if (subPackageName.indexOf("java.lang.String") == 0) { //String
              type += " " + ITEM_TYPE_PROP + "=\"" + ITEM_TYPE_STING + "\"";
            } else {
              type += " " + ITEM_TYPE_MYOBJECT_CLASSPATH_PROP + "=\"" + subPackageName + "\" " + ITEM_TYPE_PROP + "=\""+ITEM_TYPE_MYOBJECT+ "\"";
            }
            tagValue = obj2Xml(subVoObject).toString();
          }else if (typeClassPath.equals("java.lang.Object")) {
            Object subVoObject = value;
            String subPackageName = subVoObject.getClass().getName();
            if (subPackageName.indexOf("java.lang.String") == 0) { //String
              type += " " + ITEM_TYPE_PROP + "=\"" + ITEM_TYPE_STING + "\"";
            } else {
              type += " " + ITEM_TYPE_MYOBJECT_CLASSPATH_PROP + "=\"" + subPackageName + "\" " + ITEM_TYPE_PROP + "=\""+ITEM_TYPE_MYOBJECT+ "\"";
            }
            tagValue = obj2Xml(subVoObject).toString();
          }
        }

        String tagS = "";
        // Null fields, empty strings and empty collections produce no element at all.
        if (tagValue != null && tagValue.length() >= 1) { //有資料才另外產生xml tag
          //  <name p="com.xxx" t="1">value</name>
          tagS = "<" + tagName + type + ">" + tagValue + "</" + tagName + ">";
        }

        xmlBf.append(tagS);
      }

      String objectName = StringUtil.getObjectName(packageName);
      // Fields were appended first, so the opening tag is inserted at position 0 to wrap them.
      xmlBf.insert(0, "<" + objectName + ">");
      xmlBf.append("</" + objectName + ">");
    } else {
      xmlBf = xmlBf.append("invalid object");
    }

    return xmlBf;
  }


  /***
   * @param  voIn    xml InputStream
   * @param  poObject new YYYYVO()
   */
  //<returnData p="kk.jj.CData" t="1" />
  public static Object xml2Obj(InputStream voIn, //xml InputStream
                                Object poObject, //new YYYYVO()
                                int voType) throws Exception {
    DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbfactory.newDocumentBuilder();
      // external entities are never loaded
      db.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
      Document dom = db.parse(voIn);
      Element poElementXmldoc = dom.getDocumentElement();

      String poObjectClassPath =  poObject.getClass().getName();
      // A String argument is read as the class name to create; any other object only supplies its
      // runtime class.
      if(poObject.getClass().getName().equalsIgnoreCase("java.lang.String")){
        poObjectClassPath = poObject.toString();
      }

      Object vo = xml2Obj(poElementXmldoc, //xml doc
                         poObjectClassPath,  //<returnData p="kk.jj.CData" t="1" />
                         voType
                         );
     return vo;
  }

  //<returnData p="kk.jj.CData" t="1" />
  private static Object xml2Obj(Element poElementXmldoc, //xml doc
                                  String poObjectClassPath, //<returnData p="kk.jj.CData" t="1" />
                                  int voType
                                 ) throws Exception {

    // This instance only supplies names, fields and methods; each matched element gets its own new
    // instance below, so the class needs a public no-arg constructor.
    Object poObject = Class.forName(poObjectClassPath).newInstance();
    String packageName = poObject.getClass().getName();
    String objectName =  StringUtil.getObjectName(packageName);
    String methodStr = getArrStr(poObject.getClass().getMethods());

    if(!poElementXmldoc.hasChildNodes())
      return null;

    // getElementsByTagName searches all descendants, so matches can come from any depth below this
    // element.
    NodeList poObjectNodeList = poElementXmldoc.getElementsByTagName(objectName);
    if(poObjectNodeList == null || poObjectNodeList.getLength() <=0)
      return null;

    Collection o = null;
    // Only code 3 keeps document order in an ArrayList; every other code collects into a HashSet,
    // whose iteration order follows hash codes.
    if(voType == 3)
      o = new ArrayList();
    else
      o = new HashSet();

    for (int rowNum = 0; rowNum < poObjectNodeList.getLength(); rowNum++) { //比如  CDatas -> CData 有多個對象有多行 id name age ..all id --> record o:set

      Element info = (Element) poObjectNodeList.item(rowNum);
      Object vo = Class.forName(packageName).newInstance();
      Field[] fields = poObject.getClass().getDeclaredFields();
      for (int fieldNo = 0; fieldNo < fields.length; fieldNo++) { //java bean objectVO obj --> android object vo:*
        String tagName = fields[fieldNo].getName(); //xml的tag名稱
        if (tagName.equalsIgnoreCase("serialVersionUID"))
          continue;
        String methodName = StringUtil.uperFirstString(tagName); //取第一個字轉大寫
        if (!(methodStr.indexOf("get" + methodName) > 0 && methodStr.indexOf("set" + methodName) > 0)) //看有沒有get set method
          continue;

        Class typeClass = fields[fieldNo].getType();

        // Takes the first descendant with the field's name, which may lie inside a nested object's
        // element; an absent or empty element leaves the field at its constructor value.
        Element fieldItem = (Element) info.getElementsByTagName(tagName).item(0);
        if(fieldItem == null || !fieldItem.hasChildNodes() )
          continue;

        // For plain fields this is the first child's text; for t of 1, 2 or 3 the p attribute
        // names the class, and recursion replaces the text with an object or collection.
        Object nodeValue = fieldItem.getFirstChild().getNodeValue();
        String type = fieldItem.getAttribute("t");
        if("1".equals(type)){ //列出子 vo
          nodeValue = xml2Obj(fieldItem, //xml Element
                              fieldItem.getAttribute("p"), 1);
        }
        else if("2".equals(type)){ //列出子 vo
          nodeValue = xml2Obj(fieldItem, //xml2Obj Element
                              fieldItem.getAttribute("p"), 2);
        }
        else if("3".equals(type)){ //列出子 vo
          nodeValue = xml2Obj(fieldItem, //xml2Obj Element
                              fieldItem.getAttribute("p"), 3);
        }

        // The setter is looked up by the exact declared field type.
        Method method = poObject.getClass().getMethod("set" + methodName, typeClass);
        method.invoke(vo, getTypeValue(typeClass,nodeValue));
      }

      o.add(vo);

    }

    // The loop ran at least once because the node list was non-empty, so the collection is never
    // empty here; with code 1 and several matches, the HashSet decides which one is returned, not
    // document order.
    if(voType == 1){ //return object
      return ((Set) o).iterator().next();
    } else if(voType == 2 || voType == 3){ //return collection
      return o;
    } else{ //collection 1st object
      // Codes other than 1, 2 and 3 also filled a HashSet, so the cast holds and one element comes
      // back.
      if(((Set) o).iterator().hasNext())
        return ((Set) o).iterator().next();
      else
        return null;
    }
  }

  /**
   * Text that fails to parse becomes zero, false or the current time instead of throwing; types
   * with no branch, including nested objects and collections, pass through unchanged. Example:
   * "12" for an int field gives 12, "abc" gives 0.
   */
  private static Object getTypeValue(Class type, Object nodeValue){
    Object o = nodeValue;
    if(isType(type,"String"))
      o = nodeValue;
    else if(isType(type,"int") || isType(type,"Integer") ){
      try{
        o = Integer.parseInt(nodeValue.toString());
      }catch(Exception e){
        o = 0;
      }
    }else if(isType(type,"Long") ){
      try{
        o = Long.parseLong(nodeValue.toString());
      }catch(Exception e){
        o = 0L;
      }
    }else if(isType(type,"Float") ){
      try{
        o = Float.parseFloat(nodeValue.toString());
      }catch(Exception e){
        o = 0f;
      }
    }else if(isType(type,"Double") ){
      try{
        o = Double.parseDouble(nodeValue.toString());
      }catch(Exception e){
        o = 0d;
      }
    }else if(isType(type,"Boolean") ){
      try{
        o = Boolean.parseBoolean(nodeValue.toString());
      }catch(Exception e){
        o = false;
      }
    }
    else if(isType(type,"Date") || type == Date.class ){
      try{
        o = new Date(Date.parse(nodeValue.toString() ));
      }catch(Exception e){
        o = new Date();
      }
    }

    return o;
  }

  private static boolean isType(Class c, String t){
    // Case-insensitive, so primitive names such as long, float, double and boolean also match
    // Long, Float, Double and Boolean.
    return c.getName().equalsIgnoreCase("java.lang." + t) || c.getName().equalsIgnoreCase(t);
  }

  private static String getArrStr(Method[] methods) {
    String objectName = "";
    if (methods == null)
      return objectName;
    // A leading comma brackets every name with commas, e.g. ",getA,setA,"; null input gives an
    // empty string, in which no lookup matches.
    objectName = ",";
    for (int i = 0; i < methods.length; i++) {
      objectName += methods[i].getName() + ",";
    }

    return objectName;
  }
}
