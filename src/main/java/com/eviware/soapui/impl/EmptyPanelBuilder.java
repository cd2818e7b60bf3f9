package com.eviware.soapui.impl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ui.desktop.DesktopPanel;

import java.awt.Component;

/**
 * Panel builder for a model item type that offers no panels; subclasses override the panels they
 * have and report them through hasDesktopPanel / hasOverviewPanel.
 */
public class EmptyPanelBuilder<T extends ModelItem>
{
	public DesktopPanel buildDesktopPanel( T modelItem )
	{
		return null;
	}

	public Component buildOverviewPanel( T modelItem )
	{
		return null;
	}

	public boolean hasDesktopPanel()
	{
		return false;
	}

	public boolean hasOverviewPanel()
	{
		return false;
	}
}
