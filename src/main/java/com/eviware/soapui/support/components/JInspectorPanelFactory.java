package com.eviware.soapui.support.components;

import javax.swing.JComponent;

/**
 * Builds the inspector panels of editors.
 */
public class JInspectorPanelFactory
{
	/**
	 * The inspector panel of a request editor; its component is named after the edited item.
	 */
	public static JInspectorPanel buildRequestInspectorPanel( JComponent content, String name )
	{
		JInspectorPanel inspectorPanel = new JInspectorPanel( content );
		inspectorPanel.getComponent().setName( name );
		return inspectorPanel;
	}
}
