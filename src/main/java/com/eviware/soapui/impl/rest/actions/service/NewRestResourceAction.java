package com.eviware.soapui.impl.rest.actions.service;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Adds a top-level resource to a REST service: the path the user gives, which also names it.
 */
public class NewRestResourceAction extends AbstractSoapUIAction<AbstractRestService>
{
	public NewRestResourceAction()
	{
		super( "New Resource", "Creates a new resource in this REST service" );
	}

	public void perform( AbstractRestService service, Object param )
	{
		String path = UISupport.prompt( "Specify path of resource", "New Resource", "/" );
		if( StringUtils.hasContent( path ) )
			service.addNewResource( path, path );
	}
}
