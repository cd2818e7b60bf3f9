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

	public static XmlObject createXmlObject( String xml ) throws XmlException
	{
		return createXmlObject( xml, createDefaultXmlOptions() );
	}

	/**
	 * Writes the XML indented, one element per line.
	 */
	public static void serializePretty( XmlObject xmlObject, java.io.Writer writer ) throws java.io.IOException
	{
		xmlObject.save( writer, new XmlOptions().setSavePrettyPrint().setSavePrettyPrintIndent( 3 ) );
	}

	public static XmlObject createXmlObject( String xml, XmlOptions options ) throws XmlException
	{
		return XmlObject.Factory.parse( xml, options );
	}

	/**
	 * The absolute path of a DOM element or attribute, as getXPathNodes reads it: one step per
	 * element ("/a/b/@c"). XMLBeans' own path engine takes no position predicates, so same-named
	 * siblings share their path (and its first node). Namespaced names get prefixes ns1, ns2, ...,
	 * declared in front of the path ("declare namespace ns1='u'; ./ns1:a") when declareNamespaces
	 * is set. Null for other nodes.
	 */
	public static String createXPath( org.w3c.dom.Node node, boolean declareNamespaces )
	{
		if( node == null )
			return null;
		java.util.Deque<org.w3c.dom.Node> nodes = new java.util.ArrayDeque<>();
		org.w3c.dom.Node current = node;
		if( current.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE )
		{
			nodes.push( current );
			current = ( ( org.w3c.dom.Attr )current ).getOwnerElement();
		}
		else if( current.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE )
			return null;
		for( ; current != null && current.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE; current = current.getParentNode() )
			nodes.push( current );
		// prefixes are numbered from the root down
		java.util.Map<String, String> prefixes = new java.util.LinkedHashMap<>();
		java.util.List<String> steps = new java.util.ArrayList<>();
		for( org.w3c.dom.Node step : nodes )
			steps.add( ( step.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE ? "@" : "" ) + qualifiedName( step, prefixes ) );
		StringBuilder path = new StringBuilder();
		if( declareNamespaces && !prefixes.isEmpty() )
		{
			for( java.util.Map.Entry<String, String> entry : prefixes.entrySet() )
				path.append( "declare namespace " ).append( entry.getValue() ).append( "='" ).append( entry.getKey() ).append( "'; " );
			// after declarations the path engine reads the steps from the document node
			path.append( '.' );
		}
		for( String step : steps )
			path.append( '/' ).append( step );
		return path.toString();
	}

	private static String qualifiedName( org.w3c.dom.Node node, java.util.Map<String, String> prefixes )
	{
		String localName = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		String namespace = node.getNamespaceURI();
		if( namespace == null || namespace.isEmpty() )
			return localName;
		String prefix = prefixes.computeIfAbsent( namespace, uri -> "ns" + ( prefixes.size() + 1 ) );
		return prefix + ":" + localName;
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
