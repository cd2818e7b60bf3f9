package com.welvitro.servicev.view.virt;

import com.eviware.soapui.model.mock.MockOperation;

/**
 * How requests of an operation reach the live service: never, always, or when the operation's
 * routing conditions match. The setup table shows it as a combo whose index is the ordinal.
 */
public enum RoutingMethod
{
	NONE( "No routing" ),
	ALL( "Route all" ),
	CONDITIONAL( "Conditional" );

	private final String displayName;

	RoutingMethod( String displayName )
	{
		this.displayName = displayName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * The display names in declaration order, so a combo index equals the ordinal.
	 */
	public static String[] getAsStringArray()
	{
		RoutingMethod[] methods = values();
		String[] names = new String[methods.length];
		for( int i = 0; i < methods.length; i++ )
			names[i] = methods[i].displayName;
		return names;
	}

	public static RoutingMethod of( MockOperation operation )
	{
		if( !operation.isRouteEnabled() )
			return NONE;
		return operation.isConditionalRoutingEnabled() ? CONDITIONAL : ALL;
	}

	public void applyTo( MockOperation operation )
	{
		operation.setRouteEnabled( this != NONE );
		operation.setConditionalRoutingEnabled( this == CONDITIONAL );
	}
}
