package com.eviware.soapui.impl.wsdl.actions.mockservice;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Renames a virtual service to a name the user gives; a blank name or one used by another virt of
 * the project is refused.
 */
public class RenameMockServiceAction extends AbstractSoapUIAction<GenericMockService>
{
	public RenameMockServiceAction()
	{
		super( "Rename", "Renames this virtual service" );
	}

	@Override
	public void perform( GenericMockService mockService, Object param )
	{
		String name = param instanceof String ? ( String )param
				: UISupport.prompt( "Specify name of the virtual service", "Rename", mockService.getName() );
		if( name == null || name.trim().isEmpty() || name.equals( mockService.getName() ) )
			return;
		boolean taken = mockService.getProject().getAllMockServices().values().stream()
				.anyMatch( other -> other != mockService && name.equals( other.getName() ) );
		if( taken )
		{
			UISupport.showErrorMessage( "Name is already in use" );
			return;
		}
		( ( AbstractWsdlModelItem<?> )mockService ).setName( name );
	}
}
