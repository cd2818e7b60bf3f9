package com.eviware.soapui.model.settings;

/**
 * Named settings, stored as strings. A getter returns the default when the setting is not set.
 */
public interface Settings
{
	boolean isSet( String id );

	String getString( String id, String defaultValue );

	void setString( String id, String value );

	boolean getBoolean( String id );

	boolean getBoolean( String id, boolean defaultValue );

	void setBoolean( String id, boolean value );

	long getLong( String id, long defaultValue );

	void setLong( String id, long value );

	void clearSetting( String id );

	void addSettingsListener( SettingsListener listener );

	void removeSettingsListener( SettingsListener listener );
}
