/*
 * Adds a toolbar button for a project's virts node. Each click builds a fresh quick-create action
 * and opens its wizard dialog with one start option already chosen.
 */
package com.welvitro.servicev.action;

import com.eviware.soapui.model.tree.nodes.support.MockServicesModelItem;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

/**
 * Toolbar "Discover": opens the wizard that creates a virt from recorded traffic.
 */
public class DiscoveryToolbarAction extends AbstractToolBarAction<MockServicesModelItem>
{
	public DiscoveryToolbarAction()
	{
		super( "Discover", "Discover a virtual service", MockServicesModelItem.class );
	}

	@Override
	public void perform( MockServicesModelItem item, Object param )
	{
		// The dialog is shown directly instead of going through actionPerformed, so the option is
		// preset. The selected item is not used.
		new QuickCreateVirtAction().getWizardDialog( QuickCreateVirtAction.RECORDED_TRAFFIC_OPTION ).setVisible( true );
	}
}
