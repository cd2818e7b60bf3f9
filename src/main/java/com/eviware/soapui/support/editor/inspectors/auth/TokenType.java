package com.eviware.soapui.support.editor.inspectors.auth;

/**
 * The token a profile form asks the authorization server for.
 */
public enum TokenType {
    ACCESS,
    ID
}
