package com.eviware.soapui.actions;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.components.SimpleForm;

/**
 * A page of the preferences dialog: its form, filled from the settings and written back to them.
 */
public interface Prefs
{
	SimpleForm getForm();

	void setFormValues( Settings settings );

	void getFormValues( Settings settings );

	String getTitle();
}
