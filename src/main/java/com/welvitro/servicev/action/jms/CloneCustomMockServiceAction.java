package com.welvitro.servicev.action.jms;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.ready.virt.mock.CustomMockService;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Adds a copy of a JMS, JDBC or TCP virt to its project under a name the user gives ("Copy of
 * &lt;name&gt;" offered); the name must not be used by another virt of the project.
 */
public class CloneCustomMockServiceAction extends AbstractSoapUIAction<CustomMockService<?, ?>>
{
	public CloneCustomMockServiceAction()
	{
		super( "Clone", "Clones this virtual service" );
	}

	@Override
	public void perform( CustomMockService<?, ?> mockService, Object param )
	{
		String name = param instanceof String ? ( String )param
				: UISupport.prompt( "Specify name of cloned virtual service", "Clone", "Copy of " + mockService.getName() );
		if( name == null || name.trim().isEmpty() )
			return;
		WsdlProjectPro project = ( WsdlProjectPro )mockService.getProject();
		if( project.getAllMockServices().values().stream().anyMatch( other -> name.equals( other.getName() ) ) )
		{
			UISupport.showErrorMessage( "Name is already in use" );
			return;
		}
		CustomMockServiceConfig config = ( CustomMockServiceConfig )( ( AbstractWsdlModelItem<?> )mockService ).getConfig();
		project.importCustomMockService( config, name );
	}
}
