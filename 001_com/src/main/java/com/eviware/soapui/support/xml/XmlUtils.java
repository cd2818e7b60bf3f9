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

	/**
	 * The nodes the xpath selects in the content; null when the content is empty or not XML. An
	 * absolute path is taken from the document node, as XMLBeans' own path engine reads it.
	 */
	public static XmlObject[] getXPathNodes( String xml, String xpath )
	{
		if( xml == null || xml.trim().length() == 0 )
			return null;
		try
		{
			return XmlObject.Factory.parse( xml ).selectPath( xpath.startsWith( "/" ) ? "." + xpath : xpath );
		}
		catch( XmlException e )
		{
			return null;
		}
	}

	/**
	 * The text of the first node, or null when there is none.
	 */
	public static String getFirstNodeValue( XmlObject[] nodes )
	{
		if( nodes == null || nodes.length == 0 )
			return null;
		org.apache.xmlbeans.XmlCursor cursor = nodes[0].newCursor();
		try
		{
			return cursor.getTextValue();
		}
		finally
		{
			cursor.dispose();
		}
	}

	public static String getXPathValue( String xml, String xpath )
	{
		return getFirstNodeValue( getXPathNodes( xml, xpath ) );
	}

	/**
	 * True when the text is an XML document: it starts with a tag and parses.
	 */
	public static boolean seemsToBeXml( String text )
	{
		if( text == null || !text.trim().startsWith( "<" ) )
			return false;
		try
		{
			XmlObject.Factory.parse( text );
			return true;
		}
		catch( XmlException e )
		{
			return false;
		}
	}
}
