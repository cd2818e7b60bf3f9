package com.eviware.soapui.ui.readydialog.support;

/**
 * Where an API Connection editor is shown: as a test step editor.
 */
public enum EditorType
{
	TestStep
}
