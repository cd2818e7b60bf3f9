package com.eviware.soapui.support.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map of strings to lists of strings, as HTTP and JMS headers with several values per name.
 */
public class StringToStringsMap extends HashMap<String, List<String>>
{
	public StringToStringsMap()
	{
	}

	/**
	 * Each value of the given map becomes a one-element list.
	 */
	public StringToStringsMap( Map<String, String> map )
	{
		if( map != null )
		{
			for( Map.Entry<String, String> entry : map.entrySet() )
			{
				List<String> values = new ArrayList<>();
				values.add( entry.getValue() );
				put( entry.getKey(), values );
			}
		}
	}

	/**
	 * The first value of the key, or the default when the key has no value.
	 */
	public String get( String key, String defaultValue )
	{
		List<String> values = get( key );
		return values == null || values.isEmpty() ? defaultValue : values.get( 0 );
	}

	public Set<String> getKeys()
	{
		return keySet();
	}

	/**
	 * The first value of the first key that equals the given one ignoring case, or the default.
	 */
	public String getCaseInsensitive( String key, String defaultValue )
	{
		for( Map.Entry<String, List<String>> entry : entrySet() )
		{
			if( entry.getKey() != null && entry.getKey().equalsIgnoreCase( key ) )
			{
				List<String> values = entry.getValue();
				if( values != null && !values.isEmpty() )
					return values.get( 0 );
			}
		}
		return defaultValue;
	}

	/**
	 * Flattens the map: values of one name are joined with ", ".
	 */
	public StringToStringMap toStringToStringMap()
	{
		StringToStringMap result = new StringToStringMap();
		for( Map.Entry<String, List<String>> entry : entrySet() )
			result.put( entry.getKey(), entry.getValue() == null ? null : String.join( ", ", entry.getValue() ) );
		return result;
	}
}
