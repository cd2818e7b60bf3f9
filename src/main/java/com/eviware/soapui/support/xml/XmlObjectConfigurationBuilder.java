package com.eviware.soapui.support.xml;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Writes a configuration as one child element per value, named by its key, in the config
 * namespace: add("query", "select 1") gives &lt;con:query&gt;select 1&lt;/con:query&gt;.
 */
public class XmlObjectConfigurationBuilder {
	static final String NAMESPACE = "http://eviware.com/soapui/config";

	private final XmlObject config = XmlObject.Factory.newInstance();
	private final XmlCursor cursor = config.newCursor();

	public XmlObjectConfigurationBuilder() {
		cursor.toNextToken();
	}

	public XmlObjectConfigurationBuilder add(String name, String value) {
		cursor.insertElementWithText(new QName(NAMESPACE, name), value == null ? "" : value);
		return this;
	}

	public XmlObjectConfigurationBuilder add(String name, boolean value) {
		return add(name, String.valueOf(value));
	}

	/**
	 * The configuration written so far; nothing may be added after this.
	 */
	public XmlObject finish() {
		cursor.dispose();
		return config;
	}
}
