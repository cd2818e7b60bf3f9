package com.eviware.soapui.actions;

/**
 * A preferences page listed under a named group of the preferences list.
 */
public interface GroupedPreferences extends Prefs
{
	String getGroup();
}
