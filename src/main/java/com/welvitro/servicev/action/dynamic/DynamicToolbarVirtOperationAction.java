/*
 * Asks the user, through a short chain of prompts, for what the new operation needs and adds it to
 * the selected virt. The virt's class decides which branch runs, and a virt that is neither REST
 * nor SOAP gets nothing. Cancelling any prompt ends the action with no change.
 */
package com.welvitro.servicev.action.dynamic;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar "Operation": adds an operation of the selected virt's kind: a resource (method and path)
 * to a REST virt, one of the project's SOAP operations to a SOAP virt.
 */
public class DynamicToolbarVirtOperationAction extends AbstractToolBarAction<MockService>
{
	public DynamicToolbarVirtOperationAction()
	{
		super( "Operation", "Add an operation to the selected virtual service", MockService.class );
	}

	@Override
	public void perform( MockService mockService, Object param )
	{
		if( mockService instanceof RestMockService )
		{
			Object method = UISupport.prompt( "HTTP method", "Add Operation", RestRequestInterface.HttpMethod.values() );
			// The path prompt appears only when a method was chosen. A cancelled method leaves
			// path null, so nothing is added.
			String path = method == null ? null : UISupport.prompt( "Resource path", "Add Operation", "/" );
			// A blank path adds nothing, and the path is trimmed, so " /books " becomes "/books".
			if( path != null && !path.trim().isEmpty() )
				( ( RestMockService )mockService ).addEmptyMockAction( ( RestRequestInterface.HttpMethod )method, path.trim() );
		}
		else if( mockService instanceof WsdlMockService )
		{
			List<WsdlOperation> operations = new ArrayList<>();
			// Collects every SOAP interface's operations in order, so position i in names always
			// matches position i in operations.
			for( WsdlInterface iface : mockService.getProject().getWsdlInterfaceList() )
				operations.addAll( iface.getOperationList() );
			if( operations.isEmpty() )
			{
				UISupport.showErrorMessage( "The project has no SOAP operations to add" );
				return;
			}
			String[] names = operations.stream().map( op -> op.getInterface().getName() + " - " + op.getName() ).toArray( String[]::new );
			Object picked = UISupport.prompt( "Operation to add", "Add Operation", names );
			// Maps the picked label back to its operation by position. Labels read "interface -
			// operation", for example "Billing - GetInvoice". The loop does not stop at the first
			// match.
			for( int i = 0; picked != null && i < names.length; i++ )
			{
				if( names[i].equals( picked ) )
					( ( WsdlMockService )mockService ).addNewMockOperation( operations.get( i ) );
			}
		}
	}
}
