package com.eviware.soapui.ui.desktop;

import com.eviware.soapui.model.ModelItem;

import javax.swing.JComponent;

/**
 * A panel the desktop shows for a model item.
 */
public interface DesktopPanel
{
	ModelItem getModelItem();

	String getTitle();

	JComponent getComponent();

	/**
	 * Called when the panel is closed, to release what it holds; false when closing was refused
	 * (only possible when canCancel).
	 */
	boolean onClose( boolean canCancel );
}
