package com.eviware.soapui.support.xml;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * XML helpers on XMLBeans.
 */
public class XmlUtils
{
	private XmlUtils()
	{
	}

	/**
	 * Options for loading message content: line numbers are kept for error reports.
	 */
	public static XmlOptions createDefaultXmlOptions()
	{
		XmlOptions options = new XmlOptions();
		options.setLoadLineNumbers();
		return options;
	}

	public static XmlObject createXmlObject( String xml, XmlOptions options ) throws XmlException
	{
		return XmlObject.Factory.parse( xml, options );
	}
}
