package com.eviware.soapui.support.editor.inspectors.auth;

/**
 * Marks the profile forms that add the Azure request parameters (response mode, resource, prompt,
 * login and domain hints) to their fields.
 */
public interface OAuth2AzureAdditionalFields {
}
