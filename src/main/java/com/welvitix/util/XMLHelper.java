/*
 * Writes text to a caller-supplied file stream and reads typed values out of DOM trees. The
 * instance methods share the one stream passed to the constructor: write and writeLine append
 * bytes to it, and close ends it. Static readers take a value either from a named attribute or
 * from the text of the first descendant element with the given tag. When that attribute or element
 * is absent, they return the caller's default.
 */
package com.welvitix.util;

import com.welvitix.Util;

import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLHelper{
	private FileOutputStream m_OutputStream = null;
	public XMLHelper(FileOutputStream outputStream){
		m_OutputStream = outputStream;
	}
	public void close(){
		try {
			m_OutputStream.close();
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	public void writeLine(String line) throws IOException {
		// Appends a bare \n, not the platform line separator.
		write(line + "\n");
	}
	public void write(String line) throws IOException {
		// getBytes() uses the platform default charset, so non-ASCII text can be encoded
		// differently on different machines.
		m_OutputStream.write(line.getBytes());
	}	
	public static String getTextValue(NamedNodeMap attributes, String tagName, String defVal){
		String textVal = defVal;
		Node node = attributes.getNamedItem(tagName);
		if (node != null){
			textVal = node.getNodeValue();
		}
		return textVal;
	}
	public static boolean getBooleanValue(NamedNodeMap attributes, String tagName, boolean defVal){
		boolean boolVal = defVal;
		Node node = attributes.getNamedItem(tagName);
		if (node != null){
			// Boolean.valueOf gives true only for "true" in any case; "yes" or "1" give false, not
			// defVal.
			boolVal = Boolean.valueOf(node.getNodeValue()).booleanValue();
		}
		return boolVal;
	}
	public static long getIntegerValue(NamedNodeMap attributes, String tagName, long defVal){
		long longVal = defVal;
		Node node = attributes.getNamedItem(tagName);
		if (node != null){
			// The attribute is parsed as an int and then widened to long, so "42" gives 42L.
			longVal = Integer.valueOf(node.getNodeValue()).intValue();
		}
		return longVal;
	}
	public static boolean getBooleanValue(Element ele, String tagName, boolean defVal){
		boolean retVal = defVal;
		// getElementsByTagName searches all descendants in document order, so item(0) may be a
		// grandchild as well as a direct child.
		NodeList nl = ele.getElementsByTagName(tagName);
		if (nl != null){
			if (nl.getLength() > 0){
				Element el = (Element)nl.item(0);				
				// Only the first child node is read, so text split by a comment, such as
				// a<!--x-->b, yields just "a".
				retVal = Boolean.valueOf(el.getFirstChild().getNodeValue()).booleanValue();
			}
		}
		return retVal;
	}
	public static int getIntegerValue(Element ele, String tagName, int defVal){
		int retVal = defVal;
		NodeList nl = ele.getElementsByTagName(tagName);
		if (nl != null){
			if (nl.getLength() > 0){
				Element el = (Element)nl.item(0);				
				retVal = Integer.valueOf(el.getFirstChild().getNodeValue()).intValue();
			}
		}
		return retVal;
	}
	public static double getFloatValue(Element ele, String tagName, double defVal){
		double retVal = defVal;
		NodeList nl = ele.getElementsByTagName(tagName);
		if (nl != null){
			if (nl.getLength() > 0){
				Element el = (Element)nl.item(0);		
				retVal = Util.parseDouble(el.getFirstChild().getNodeValue());
			}
		}
		return retVal;
	}
	public static String getTextValue(Element ele, String tagName, String defVal){
		String textVal = defVal;
		NodeList nl = ele.getElementsByTagName(tagName);
		if (nl != null){
			if (nl.getLength() > 0){
				Element el = (Element)nl.item(0);
				textVal = el.getFirstChild().getNodeValue();
			}
		}
		return textVal;
	}
}
