package com.eviware.soapui.support.preferences;

/**
 * The user's stored preferences of the running program. Each program sets ROOT_NODE_NAME (the
 * name of its preferences node) at start, so programs do not share their preferences.
 */
public class UserPreferences
{
	public static String ROOT_NODE_NAME = "com.welvitro.ready";

	private static final String USER_DATA_NODE = "userData";
	private static final String[] USER_DATA_KEYS = { "email", "firstName", "lastName", "title", "company", "address", "phone", "city",
			"zipCode", "country", "state" };

	private java.util.prefs.Preferences node( String name )
	{
		return java.util.prefs.Preferences.userRoot().node( ROOT_NODE_NAME.replace( '.', '/' ) ).node( name );
	}

	/**
	 * The activation details the user entered last (empty strings when none).
	 */
	public com.welvitro.ready.license.ui.beans.UserData getUserData()
	{
		java.util.prefs.Preferences node = node( USER_DATA_NODE );
		com.welvitro.ready.license.ui.beans.UserData data = new com.welvitro.ready.license.ui.beans.UserData();
		data.setEmail( node.get( "email", "" ) );
		data.setFirstName( node.get( "firstName", "" ) );
		data.setLastName( node.get( "lastName", "" ) );
		data.setTitle( node.get( "title", "" ) );
		data.setCompany( node.get( "company", "" ) );
		data.setAddress( node.get( "address", "" ) );
		data.setPhone( node.get( "phone", "" ) );
		data.setCity( node.get( "city", "" ) );
		data.setZipCode( node.get( "zipCode", "" ) );
		data.setCountry( node.get( "country", "" ) );
		data.setState( node.get( "state", "" ) );
		return data;
	}

	public void saveUserData( com.welvitro.ready.license.ui.beans.UserData data )
	{
		java.util.prefs.Preferences node = node( USER_DATA_NODE );
		String[] values = { data.getEmail(), data.getFirstName(), data.getLastName(), data.getTitle(), data.getCompany(), data.getAddress(),
				data.getPhone(), data.getCity(), data.getZipCode(), data.getCountry(), data.getState() };
		for( int i = 0; i < USER_DATA_KEYS.length; i++ )
			node.put( USER_DATA_KEYS[i], values[i] );
	}

	public String getFloatingLicenseServerUrl()
	{
		return node( "license" ).get( "floatingLicenseServerUrl", "" );
	}

	public void setFloatingLicenseServerUrl( String url )
	{
		node( "license" ).put( "floatingLicenseServerUrl", url );
	}

	/**
	 * The e-mail address the module's licence was activated with.
	 */
	public void setActivationEmail( String moduleName, String email )
	{
		node( "activationEmail" ).put( moduleName, email == null ? "" : email );
	}

	/**
	 * Forgets the offline activation started for the licence, now that it is completed.
	 */
	public void unregisterPendingOfflineActivation( String licenseId )
	{
		node( "pendingOfflineActivation" ).remove( licenseId );
	}

	/**
	 * Whether the licence reminder of the module is shown when the desktop starts.
	 */
	public void setShowProReminderOnStartup( String moduleName, boolean show ) throws java.util.prefs.BackingStoreException
	{
		java.util.prefs.Preferences node = node( "proReminder" );
		node.putBoolean( moduleName, show );
		node.flush();
	}
}
