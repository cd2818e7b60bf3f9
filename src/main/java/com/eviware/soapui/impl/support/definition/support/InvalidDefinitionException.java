package com.eviware.soapui.impl.support.definition.support;

import com.eviware.soapui.support.UISupport;

/**
 * The text at a definition URL is not a definition of the expected kind.
 */
public class InvalidDefinitionException extends Exception {
    public InvalidDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Tells the user what was wrong with the definition.
     */
    public void show() {
        UISupport.showErrorMessage(getMessage());
    }
}
