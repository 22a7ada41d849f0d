/*
 * Builds an in-memory DOM document holding one root element with flat child elements that carry
 * text. The constructor creates the empty document, and xml_createRoot must run before
 * xml_createNode; bad input is logged and skipped.
 */
package obnonia.qlmobile.tools;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * xml工具类
 *
 */
public class XMLUtils {
	public static final String TAG = XMLUtils.class.getSimpleName();
	Document doc;
	Element root;
	
	public XMLUtils(){
		init();
	}
	/**
	 * 创建空的xml文档
	 */
	private void init(){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try{
			builder = dbf.newDocumentBuilder();
		}catch(Exception e){
			e.printStackTrace();
			// If no builder can be made, doc stays null and every later call logs an error and
			// returns.
			return;
		}
		doc = builder.newDocument();
	}
	public void xml_createRoot(String node_name){
		if(doc == null){
			L.e(TAG,"xml_createRoot--->doc==null!");
			return;
		}
		if(node_name == null || node_name.length() <= 0){
			L.e(TAG,"xml_createRoot--->node_name==null!");
			return;
		}
		root = doc.createElement(node_name);
		doc.appendChild(root);
	}
	
	public void xml_createNode(String node_name,String node_value){
		if(doc == null || root == null){
			L.e(TAG,"xml_createNode--->doc==null || root==null!");
			return;
		}
		if(node_name == null || node_name.length() <= 0){
			L.e(TAG,"xml_createNode--->node_name==null!");
			return;
		}
		// Each call appends a new child directly under root, even when one with the same name
		// already exists.
		Element e = doc.createElement(node_name);
		root.appendChild(e);
		Text t = doc.createTextNode(node_value);
		e.appendChild(t);

	}
}
