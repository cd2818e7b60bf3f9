package com.eviware.soapui.impl.rest.actions.resource.multi;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The settings of a multi copy of REST methods or resources: whether the copies are rebuilt from
 * names, paths and parameters only instead of deep copies.
 */
public class MultiCopyMoveRestInterfaceSettingsPanel
{
	private final JCheckBox doNotUseDeepCopy = new JCheckBox( "Do not use deep copy (copy names, paths and parameters only)" );
	private JPanel settingsPanel;

	/**
	 * @param showDeepCopyOption whether the panel offers the deep copy choice
	 */
	public MultiCopyMoveRestInterfaceSettingsPanel( boolean showDeepCopyOption )
	{
		doNotUseDeepCopy.setVisible( showDeepCopyOption );
	}

	public JPanel getSettingsPanel()
	{
		if( settingsPanel == null )
		{
			settingsPanel = new JPanel( new BorderLayout() );
			settingsPanel.setBorder( new TitledBorder( "Settings" ) );
			settingsPanel.add( doNotUseDeepCopy );
		}
		return settingsPanel;
	}

	public boolean isDoNotUseDeepCopyValue()
	{
		return doNotUseDeepCopy.isSelected();
	}
}
