package com.eviware.soapui.model.settings;

/**
 * Told about changes of settings.
 */
public interface SettingsListener
{
	void settingChanged( String name, String newValue, String oldValue );

	/**
	 * All settings were read again (for example from their file).
	 */
	void settingsReloaded();
}
