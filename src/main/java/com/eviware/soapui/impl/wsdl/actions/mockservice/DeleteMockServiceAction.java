/*
 * Deletes a virtual service in three steps. It refuses while the service's runner is running, asks
 * the user to confirm, then removes the service from its project and posts a deletion message on
 * the event bus.
 */
package com.eviware.soapui.impl.wsdl.actions.mockservice;

import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;

/**
 * Removes a virtual service from its project after the user confirms; a running virt must be
 * stopped first.
 */
public class DeleteMockServiceAction extends AbstractSoapUIAction<GenericMockService>
{
	public DeleteMockServiceAction()
	{
		super( "Delete", "Deletes this virtual service" );
	}

	@Override
	public void perform( GenericMockService mockService, Object param )
	{
		// A service without a runner counts as stopped. The null check also keeps isRunning from
		// being called on a missing runner.
		if( mockService.getMockRunner() != null && mockService.getMockRunner().isRunning() )
		{
			UISupport.showErrorMessage( "Cannot delete a running virtual service; stop it first" );
			return;
		}
		// Declining the confirmation leaves the project unchanged.
		if( !UISupport.confirm( "Delete virtual service [" + mockService.getName() + "] from project?", "Delete" ) )
			return;
		// The service is removed from the project before the deletion message is posted, so
		// anything handling the message finds it already gone.
		mockService.getProject().removeMockService( mockService );
		EventBus.getEventBus().post( new ModelItemDeletionMessage( mockService ) );
	}
}
