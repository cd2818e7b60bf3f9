package com.eviware.soapui.settings;

/**
 * Keys of the version update settings. Each key is "VersionUpdateSettings@" followed by the setting
 * name.
 */
public interface VersionUpdateSettings
{
	String AUTO_CHECK_VERSION_UPDATE = VersionUpdateSettings.class.getSimpleName() + '@' + "auto-check-version-update";
}
