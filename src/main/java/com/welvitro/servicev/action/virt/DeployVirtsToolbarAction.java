/*
 * Reuses the deploy action's static helpers. It asks for the VirtServer address and, unless the
 * prompt is cancelled or left blank, deploys the one virt selected.
 */
package com.welvitro.servicev.action.virt;

import com.eviware.soapui.model.mock.GenericMockService;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

/**
 * Toolbar "Deploy": deploys the virt selected in the navigator to a VirtServer.
 */
public class DeployVirtsToolbarAction extends AbstractToolBarAction<GenericMockService>
{
	public DeployVirtsToolbarAction()
	{
		super( "Deploy", "Deploy the selected virtual service(s) to VirtServer", GenericMockService.class );
	}

	@Override
	public void perform( GenericMockService mockService, Object param )
	{
		// Null here means the prompt was cancelled or left blank.
		String serverUrl = VirtDeployAction.promptServerUrl();
		if( serverUrl != null )
			VirtDeployAction.deploy( mockService, serverUrl );
	}
}
