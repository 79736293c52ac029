/*
 * Loads an XML file into a dom4j document at construction and keeps it as shared state for
 * reading, serializing, XPath lookup and saving. Edits made through getDoc show up in
 * getXmlString, and saveXmlString reparses a string into a new document before writing it
 * pretty-printed as UTF-8.
 */
package com.ralvalor.platform.xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * the operator to xml file, including:
 * 1. getXmlString(), againt the changes that have been done from other 
 * objects instanced by xmloperator.getDoc();
 * 2. saveXmlString(), write the result from getXmlString() into the file
 * 3. getValueByXpath()
 *
 */
public class XmlOperator {
    /**
     * Replaced by each successful parse in saveXmlString, so a Document obtained earlier from
     * getDoc no longer reflects later saves.
     */
    private Document doc;
    /**
     * Default target of the one-argument saveXmlString, which therefore overwrites the file this
     * operator was loaded from.
     */
    private String xmlFile;
    
    public XmlOperator(String xmlFile) throws DocumentException, IOException{
        this.xmlFile = xmlFile;
        SAXReader reader = createReader();
        InputStream xmlFileIS = new FileInputStream(xmlFile);
        doc = reader.read(xmlFileIS);
        xmlFileIS.close();
    }

    /**
     * Creates a reader that does not resolve external entities or load external DTDs.
     */
    private static SAXReader createReader(){
        SAXReader reader = new SAXReader();
        setFeatureIfSupported(reader, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(reader, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }

    /**
     * A rejected feature is ignored, so the reader still works with parsers that lack these flags.
     */
    private static void setFeatureIfSupported(SAXReader reader, String feature, boolean value){
        try {
            reader.setFeature(feature, value);
        } catch (SAXException e) {
            // the underlying parser does not support this feature
        }
    }

    public String getXmlString(){
        return doc.asXML();
    }

    public boolean saveXmlString(String fileName, String xmlStr){
        try {
            // Parsing comes before any file is opened, so malformed input returns false and leaves
            // the file untouched; once parsing succeeds, doc is replaced even if the write then
            // fails.
            doc = createReader().read(new StringReader(xmlStr));
        } catch (DocumentException e) {
            return false;
        }
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = null;
        try {
            writer = new XMLWriter(new FileOutputStream(fileName), format);
            writer.write(doc);
            writer.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean saveXmlString(String xmlStr){
        return saveXmlString(xmlFile, xmlStr);
    }

    public Document getDoc(){
        return doc;
    }

    public String getValueByXpath(String xpath){
        Element element = (Element)doc.selectSingleNode(xpath);
        // With "//port" on <port value="80"/>, this returns "80"; no match gives "", while a
        // matching element without a value attribute gives null.
        return element != null ? element.attributeValue("value") : "";
    }
}
