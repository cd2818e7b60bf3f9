/*
 * Checked exception carrying only a message, for rejected configuration input.
 */
package com.welvitro.virtserver.resources;

public class InvalidConfigurationException extends Exception  {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
