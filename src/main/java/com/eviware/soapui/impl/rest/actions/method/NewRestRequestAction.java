/*
 * Asks the user for a request name and adds a request of that name to the REST method the action
 * runs on; an answer without content creates nothing.
 */
package com.eviware.soapui.impl.rest.actions.method;

import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Adds a request, under the name the user gives, to a REST method.
 */
public class NewRestRequestAction extends AbstractSoapUIAction<RestMethod>
{
	public NewRestRequestAction()
	{
		super( "New Request", "Creates a new request for this REST method" );
	}

	public void perform( RestMethod method, Object param )
	{
		// The proposed name is derived from "Request" and the method's current requests.
		String name = UISupport.prompt( "Specify name of request", "New Request",
				ModelItemNamer.createName( "Request", method.getRequestList() ) );
		if( StringUtils.hasContent( name ) )
			method.addNewRequest( name );
	}
}
