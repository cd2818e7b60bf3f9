package com.eviware.soapui.support.types;

import java.util.HashMap;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

import com.eviware.soapui.config.StringToStringMapConfig;

/**
 * A map of strings to strings (headers, properties). It is stored as a StringToStringMap config
 * (entry elements with key and value attributes), as an element of a config or as its XML text.
 */
public class StringToStringMap extends HashMap<String, String>
{
	public StringToStringMap()
	{
	}

	public StringToStringMap( Map<String, String> map )
	{
		super( map );
	}

	public String put( String key, boolean value )
	{
		return put( key, String.valueOf( value ) );
	}

	/**
	 * True only for the text "true" (any case); a missing key is false.
	 */
	public boolean getBoolean( String key )
	{
		return Boolean.parseBoolean( get( key ) );
	}

	public StringToStringMapConfig toXmlConfig()
	{
		StringToStringMapConfig config = StringToStringMapConfig.Factory.newInstance();
		for( Map.Entry<String, String> entry : entrySet() )
		{
			StringToStringMapConfig.Entry configEntry = config.addNewEntry();
			configEntry.setKey( entry.getKey() );
			if( entry.getValue() != null )
				configEntry.setValue( entry.getValue() );
		}
		return config;
	}

	public String toXml()
	{
		return toXmlConfig().xmlText();
	}

	/**
	 * An entry without a value attribute maps to null.
	 */
	public static StringToStringMap fromXml( StringToStringMapConfig config )
	{
		StringToStringMap result = new StringToStringMap();
		if( config != null )
		{
			for( StringToStringMapConfig.Entry entry : config.getEntryList() )
				result.put( entry.getKey(), entry.getValue() );
		}
		return result;
	}

	/**
	 * Reads the XML text written by {@link #toXml()}.
	 */
	public static StringToStringMap fromXml( String xml )
	{
		try
		{
			return fromXml( StringToStringMapConfig.Factory.parse( xml ) );
		}
		catch( XmlException e )
		{
			throw new IllegalArgumentException( "Could not read map from XML: " + xml, e );
		}
	}
}
