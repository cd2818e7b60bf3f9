package com.eviware.soapui.support.action.support;

import com.eviware.soapui.model.ModelItem;

/**
 * Base of the program's actions: a name and description to show, and what the action does for the
 * model item it targets (with an optional parameter).
 */
public abstract class AbstractSoapUIAction<T extends ModelItem>
{
	private final String name;
	private final String description;

	protected AbstractSoapUIAction( String name, String description )
	{
		this.name = name;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public abstract void perform( T target, Object param );
}
