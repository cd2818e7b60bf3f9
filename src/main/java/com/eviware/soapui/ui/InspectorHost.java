package com.eviware.soapui.ui;

import com.welvitro.ready.ui.inspector.InspectorPanel;

/**
 * The inspector area of the main window, where views show the details of a selected item.
 */
public interface InspectorHost
{
	void showInspector( InspectorPanel inspectorPanel );

	void hideInspector();
}
