/*
 * Checks the typed getters of XMLHelper on a parsed DOM element and its attributes, and those of
 * YamlUtil on a map whose values are strings. The checks cover defaults for absent keys and
 * exceptions for text that cannot be parsed. Level is a small enum that gives YamlUtil a name
 * lookup, forName, and a stored form, toInputString.
 */
package com.welvitix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

class XMLHelperYamlUtilTest {

	/** L19: typed values from a DOM element's attributes and descendant elements, defaults when absent. */
	@Test
	void l19XmlTypedValues() throws Exception {
		String xml = "<run name='opt' fast='TRUE' n='7'><steps>12</steps><opt><scale>2.5</scale></opt>"
				+ "<label>abc</label><on>yes</on></run>";
		// The XML is parsed from in-memory UTF-8 bytes with a default DocumentBuilderFactory.
		Element run = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		NamedNodeMap attributes = run.getAttributes();
		assertEquals("opt", XMLHelper.getTextValue(attributes, "name", "x"));
		// The attribute holds "TRUE" in capitals and still reads as true.
		assertTrue(XMLHelper.getBooleanValue(attributes, "fast", false));
		assertEquals(7, XMLHelper.getIntegerValue(attributes, "n", 0L));
		assertEquals(-1, XMLHelper.getIntegerValue(attributes, "missing", -1L));
		assertEquals(12, XMLHelper.getIntegerValue(run, "steps", 0));
		// scale sits inside opt, so the element getters also find deeper descendants, not only
		// direct children.
		assertEquals(2.5, XMLHelper.getFloatValue(run, "scale", 0));
		assertEquals("abc", XMLHelper.getTextValue(run, "label", null));
		// on is present, so its text "yes" decides and gives false; the default true is not used.
		assertFalse(XMLHelper.getBooleanValue(run, "on", true));
		assertTrue(XMLHelper.getBooleanValue(run, "missing", true));
		// label holds "abc", so the integer getter throws NumberFormatException instead of
		// returning the default.
		assertThrows(NumberFormatException.class, () -> XMLHelper.getIntegerValue(run, "label", 0));
	}

	enum Level {
		LOW, HIGH;

		static Level forName(String name) {
			// Only "hi" maps to HIGH; any other name gives null, and getEnum then throws for
			// "bad".
			return name.equals("hi") ? HIGH : null;
		}

		String toInputString() {
			// HIGH is stored as "high", which the map check reads back.
			return name().toLowerCase();
		}
	}

	/** L19: typed values from a YAML map, whose values are stored as strings. */
	@Test
	void l19YamlTypedValues() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("d", "1.5");
		// The two spaces between 2.5 and 3 still give exactly three values.
		map.put("arr", "1 2.5  3");
		map.put("i", "4");
		map.put("b", "TRUE");
		map.put("bad", "x");
		YamlUtil.put(map, "hi", Level.HIGH);
		// Putting null leaves the key absent instead of storing a null value.
		YamlUtil.put(map, "none", null);
		map.put("alias", "hi");
		assertEquals(1.5, YamlUtil.getDouble(map, "d"));
		assertArrayEquals(new double[] {1, 2.5, 3}, YamlUtil.getDoubleArray(map, "arr"));
		assertEquals(4, YamlUtil.getInteger(map, "i"));
		assertEquals(9, YamlUtil.getInteger(map, "missing", 9));
		assertTrue(YamlUtil.getBoolean(map, "b"));
		assertEquals("high", map.get("hi"));
		assertFalse(map.containsKey("none"));
		assertEquals(Level.HIGH, YamlUtil.getEnum(map, Level.class, "hi"));
		// "hi" is not a constant name, so it resolves to HIGH only through forName.
		assertEquals(Level.HIGH, YamlUtil.getEnum(map, Level.class, "alias"));
		// An absent key gives null, while a present but unparsable value throws
		// IllegalArgumentException.
		assertNull(YamlUtil.getDouble(map, "missing"));
		assertThrows(IllegalArgumentException.class, () -> YamlUtil.getDouble(map, "bad"));
		assertThrows(IllegalArgumentException.class, () -> YamlUtil.getInteger(map, "bad"));
		assertThrows(IllegalArgumentException.class, () -> YamlUtil.getBoolean(map, "bad"));
		assertThrows(IllegalArgumentException.class, () -> YamlUtil.getEnum(map, Level.class, "bad"));
	}
}
