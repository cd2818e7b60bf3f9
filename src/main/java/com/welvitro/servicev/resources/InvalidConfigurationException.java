/*
 * Carries a message that SvpServerResponse returns inside an error map with status 500.
 */
package com.welvitro.servicev.resources;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException( String message ) {
	super( message );
    }
}
