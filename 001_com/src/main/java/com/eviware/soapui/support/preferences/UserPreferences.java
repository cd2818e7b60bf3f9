package com.eviware.soapui.support.preferences;

/**
 * The user's stored preferences of the running program. Each program sets ROOT_NODE_NAME (the
 * name of its preferences node) at start, so programs do not share their preferences.
 */
public class UserPreferences
{
	public static String ROOT_NODE_NAME = "com.welvitro.ready";

	private static final String USER_DATA_NODE = "userData";

	/**
	 * The activation details the user entered last (empty strings when none).
	 */
	public com.welvitro.ready.license.ui.beans.UserData getUserData()
	{
		java.util.prefs.Preferences node = java.util.prefs.Preferences.userRoot().node( ROOT_NODE_NAME.replace( '.', '/' ) ).node( USER_DATA_NODE );
		return new com.welvitro.ready.license.ui.beans.UserData( node.get( "email", "" ), node.get( "firstName", "" ),
				node.get( "lastName", "" ), node.get( "company", "" ) );
	}
}
