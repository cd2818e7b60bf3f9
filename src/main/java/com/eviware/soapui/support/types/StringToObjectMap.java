package com.eviware.soapui.support.types;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of names to values, as the properties of a running virt.
 */
public class StringToObjectMap extends HashMap<String, Object>
{
	public StringToObjectMap()
	{
	}

	public StringToObjectMap( Map<String, ?> map )
	{
		super( map );
	}
}
