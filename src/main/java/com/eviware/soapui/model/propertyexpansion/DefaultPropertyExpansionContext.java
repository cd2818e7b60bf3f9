package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

import java.util.HashMap;
import java.util.Map;

/**
 * A context of its own properties for expansions made outside a run, on behalf of a model item.
 */
public class DefaultPropertyExpansionContext implements PropertyExpansionContext
{
	private final ModelItem modelItem;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public DefaultPropertyExpansionContext( ModelItem modelItem )
	{
		this.modelItem = modelItem;
	}

	public Object getProperty( String name )
	{
		return properties.get( name );
	}

	public void setProperty( String name, Object value )
	{
		properties.put( name, value );
	}

	public boolean hasProperty( String name )
	{
		return properties.containsKey( name );
	}

	public ModelItem getModelItem()
	{
		return modelItem;
	}
}
