/*
 * Toolbar Save action. It is enabled only when the selected item belongs to a project, and then
 * saves that project and reports any I/O failure in a dialog.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import java.io.IOException;

/**
 * Toolbar "Save": saves the project of the item selected in the navigator.
 */
public class SaveProjectFromToolbarAction extends AbstractToolBarAction<ModelItem>
{
	public SaveProjectFromToolbarAction()
	{
		super( "Save", "Save project", ModelItem.class );
	}

	@Override
	public boolean shouldBeEnabledFor( ModelItem item )
	{
		// Enabling requires a non-null item with a project, so perform gets a project whenever the
		// toolbar honours this check.
		return item != null && ModelSupport.getModelItemProject( item ) != null;
	}

	@Override
	public void perform( ModelItem item, Object param )
	{
		WsdlProject project = ModelSupport.getModelItemProject( item );
		try
		{
			project.save();
		}
		catch( IOException e )
		{
			// The failure is shown to the user rather than rethrown, so the project stays open and
			// unsaved.
			UISupport.showErrorMessage( "Failed to save project [" + project.getName() + "]: " + e.getMessage() );
		}
	}
}
