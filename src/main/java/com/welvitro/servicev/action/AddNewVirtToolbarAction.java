package com.welvitro.servicev.action;

import com.eviware.soapui.model.tree.nodes.support.MockServicesModelItem;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import java.awt.event.ActionEvent;

/**
 * Toolbar "Service": starts the quick-create wizard for a new virt when the virts node of a
 * project is selected.
 */
public class AddNewVirtToolbarAction extends AbstractToolBarAction<MockServicesModelItem>
{
	public AddNewVirtToolbarAction()
	{
		super( "Service", "Create a new virtual service", MockServicesModelItem.class );
	}

	@Override
	public void perform( MockServicesModelItem item, Object param )
	{
		new QuickCreateVirtAction().actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "Service" ) );
	}
}
