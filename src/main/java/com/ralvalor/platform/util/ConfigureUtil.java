/*
 * Loads an XML configuration file through XmlOperator and turns its elements into a tree of maps.
 * Each element's map holds its id, value, regstr, label, desc, xpath and a children list. Elements
 * that have an id are also indexed by that id. Values can be read by id from the index or by xpath
 * from the document. update changes an element's value attribute, saves the file and then reloads
 * everything. init(String) must run before update or getValueByXpath.
 */
package com.ralvalor.platform.util;

import com.ralvalor.platform.xml.XmlOperator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ConfigureUtil {

	private static XmlOperator xmloInstance;

	private static Map<String, Map<String, Object>> idValues;

	/**
	 * Only used as the load path when a non-blank path is given to init(String); otherwise the
	 * path becomes the classpath resource /System.xml.
	 */
	private static String configFilePath = "/System.xml";

	private static Map<String, Object> rootConf = new HashMap<String, Object>();

	public static void init(String configFilePath) throws UnsupportedEncodingException,
			DocumentException, IOException {

		if (StringUtils.isNotBlank(configFilePath)) {
			ConfigureUtil.configFilePath = configFilePath;
		} else {
			// The resource URL's file part is URL-decoded as UTF-8, so an encoded space such as
			// %20 becomes a plain space before the file is opened.
			ConfigureUtil.configFilePath = URLDecoder.decode(
					ConfigureUtil.class.getResource("/System.xml").getFile(),
					"UTF-8");
		}

		init();
	}

	public static void update(String id, String value) throws UnsupportedEncodingException,
			DocumentException, IOException {
		Document doc = xmloInstance.getDoc();
		// The id must be in the loaded index, because its map's xpath is read directly. The new
		// value goes into the document that is already loaded.
		update(doc, (String) idValues.get(id).get("xpath"), value);
		boolean saved = xmloInstance.saveXmlString(doc.asXML());
		// The file is reloaded even when saving fails, so the maps match whatever is on disk
		// before the IOException is thrown.
		init();
		if (!saved) {
			throw new IOException("保存配置文件失败：" + configFilePath);
		}
	}

	public static Map<String, Object> getRootConf() {
		// Returns the same shared map that every reload refills, so callers see the latest tree
		// and share any changes they make to it.
		rootConf.put("open", true);
		return rootConf;
	}

	public static Map<String, Object> getRootConf(Document doc) {
		Map<String, Object> rootConf = new HashMap<String, Object>();
		rootConf.put("open", true);
		if (doc != null) {
			// Builds a separate tree without an id index, so the ids in this document do not
			// change getValueById.
			iterateElement(doc.getRootElement(), rootConf, null);
		}
		return rootConf;
	}

	public static Document xmlStr2Doc(String xmlStr) {

		Document doc = DocumentHelper.createDocument();
		if (StringUtils.isNotBlank(xmlStr)) {
			try {
				SAXReader reader = new SAXReader();
				// 禁止解析外部实体
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The string is parsed from its UTF-8 bytes. A blank string gives an empty
				// document, and a parse failure returns null.
				doc = reader.read(new ByteArrayInputStream(xmlStr.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e) {
				return null;
			} catch (DocumentException e) {
				return null;
			} catch (SAXException e) {
				return null;
			}
		}

		return doc;
	}

	public static void update(Document doc, String xpath, String value) {
		// The node at xpath must be an element with a value attribute.
		Element elem = (Element) doc.selectSingleNode(xpath);
		elem.attribute("value").setValue(value);
	}

	private static void init() throws UnsupportedEncodingException, DocumentException,
			IOException {
		if (xmloInstance != null) {
			xmloInstance = null;
		}
		// Reads the file again on every call, so the state after update reflects the saved
		// content.
		xmloInstance = new XmlOperator(configFilePath);
		loadIdValues();
	}

	private static void loadIdValues() {

		if (idValues != null) {
			idValues.clear();
		} else {
			idValues = new HashMap<String, Map<String, Object>>();
		}
		// Fills the shared rootConf in place: its keys are overwritten and its children list is
		// replaced on every reload.
		iterateElement(xmloInstance.getDoc().getRootElement(), rootConf, idValues);
	}

	/**
	 * parentConf is the map for the element itself. For example, <System><mail><host id="h"
	 * value="x"/></mail></System> maps id "h" to a map with value "x" and xpath
	 * "/System/mail/host". If an id appears twice, the later element wins in the index.
	 */
	private static void iterateElement(Element element, Map<String, Object> parentConf,
			Map<String, Map<String, Object>> idValues) {
		if (element == null) {
			return;
		}

		String id = element.attributeValue("id");
		String value = element.attributeValue("value");

		if (id != null) {
			// An element that has an id but no value attribute gets "" instead.
			value = value == null ? "" : value;
			if (idValues != null) {
				idValues.put(id, parentConf);
			}
			parentConf.put("id", id);
			parentConf.put("value", value);
		}
		parentConf.put("regstr", element.attributeValue("regstr"));
		parentConf.put("label", element.attributeValue("label"));
		// The description attribute is stored under the key "desc".
		parentConf.put("desc", element.attributeValue("description"));
		parentConf.put("xpath", element.getPath());

		List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
		parentConf.put("children", children);
		@SuppressWarnings("rawtypes")
		Iterator elementChildren = element.elementIterator();
		while (elementChildren.hasNext()) {
			Map<String, Object> confMap = new HashMap<String, Object>();
			children.add(confMap);
			Element elementChild = (Element) elementChildren.next();
			iterateElement(elementChild, confMap, idValues);
		}
	}

	public static String getValueById(String id) {
		if (StringUtils.isBlank(id)) {
			return "";
		}
		if (idValues == null) {
			return "";
		}
		// A blank id, an index that has not been loaded, an unknown id or a blank value all return
		// "".
		Map<String, Object> idValue = idValues.get(id);
		if (idValue != null) {
			String value = (String) idValue.get("value");
			if (StringUtils.isBlank(value)) {
				return "";
			}
			return value;
		}
		return "";
	}

	public static String getValueByXpath(String xpath) {
		if (StringUtils.isBlank(xpath)) {
			return "";
		}
		// Reads the current document through XmlOperator instead of the map tree; a blank result
		// becomes "".
		String value = xmloInstance.getValueByXpath(xpath);
		if (StringUtils.isBlank(value)) {
			return "";
		}
		return value;
	}

}
