package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;

/**
 * The scripts editor of an Azure profile: the login pages of Azure Active Directory.
 */
public class OAuth2AzureScriptsEditor extends OAuth2ScriptsEditor {
    public OAuth2AzureScriptsEditor(AuthEntries.OAuth20AzureAuthEntry profile) {
        super(profile);
    }
}
