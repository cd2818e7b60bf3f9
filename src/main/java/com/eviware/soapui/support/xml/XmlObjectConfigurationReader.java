/*
 * Reads values back by the element names they were written under, in the builder's namespace. A
 * null config or a missing element gives the caller's default.
 */
package com.eviware.soapui.support.xml;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Reads a configuration written by {@link XmlObjectConfigurationBuilder}; a key that is not there
 * gives the default value.
 */
public class XmlObjectConfigurationReader {
	private final XmlObject config;

	public XmlObjectConfigurationReader(XmlObject config) {
		this.config = config;
	}

	public String readString(String name, String defaultValue) {
		if (config == null) {
			return defaultValue;
		}
		XmlObject[] values = config.selectChildren(new QName(XmlObjectConfigurationBuilder.NAMESPACE, name));
		if (values.length == 0) {
			return defaultValue;
		}
		// When there are several elements with the same name, only the first counts; its text is
		// read through a cursor, which is disposed even if reading fails.
		XmlCursor cursor = values[0].newCursor();
		try {
			return cursor.getTextValue();
		} finally {
			cursor.dispose();
		}
	}

	public boolean readBoolean(String name, boolean defaultValue) {
		String value = readString(name, null);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
