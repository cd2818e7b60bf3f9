/*
 * Enumerates two login kinds, each carrying a display label and a short description.
 */
package com.welvitro.virtserver.resources.v3;

public enum LoginType
{

	REGULAR( "Regular", "internal database user" ),
	LDAP( "LDAP", "remote user" );
	
	private String name;
	private String description;
    
    LoginType(String name, String description) {
        this.name = name;
        this.description = description;
    }
    
    /**
     * Returns the display label, such as "Regular", which differs from the enum's name() value
     * "REGULAR".
     */
    public String getName() {
		return name;
	}
    
    public String getDescription() {
		return description;
	}
}
