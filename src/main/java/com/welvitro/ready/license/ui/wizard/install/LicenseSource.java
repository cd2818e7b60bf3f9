/*
 * Lists where a license can come from, each with display text; DEFAULT has none, and SERVER
 * selects floating-license checkout.
 */
package com.welvitro.ready.license.ui.wizard.install;

public enum LicenseSource
{
	DEFAULT( null ),
	ONLINE( "ExampleSoft Login" ),
	FILE( "License from file" ),
	SERVER( "License from Server" ),
	NO_LICENSE( "I have no licenses" );

	private final String description;

	LicenseSource( String description )
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}
}
