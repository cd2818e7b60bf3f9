/*
 * Prompts for a method name and adds a method of that name to the REST resource the action runs
 * on; an answer without content leaves the resource unchanged.
 */
package com.eviware.soapui.impl.rest.actions.resource;

import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Adds a method (GET at first), under the name the user gives, to a REST resource.
 */
public class NewRestMethodAction extends AbstractSoapUIAction<RestResource>
{
	public NewRestMethodAction()
	{
		super( "New Method", "Creates a new method for this REST resource" );
	}

	public void perform( RestResource resource, Object param )
	{
		// The default offered is derived from "Method" and the resource's existing methods, so the
		// user can simply confirm it.
		String name = UISupport.prompt( "Specify name of method", "New Method",
				ModelItemNamer.createName( "Method", resource.getRestMethodList() ) );
		if( StringUtils.hasContent( name ) )
			resource.addNewMethod( name );
	}
}
