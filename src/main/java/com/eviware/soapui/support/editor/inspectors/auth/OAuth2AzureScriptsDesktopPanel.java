/*
 * Desktop panel for editing the automation scripts of an Azure OAuth 2.0 profile, which supplies
 * fixed title and description text and an Azure scripts editor to the generic panel.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;

public class OAuth2AzureScriptsDesktopPanel extends OAuth2AutomationScriptsDesktopPanel<AuthEntries.OAuth20AzureAuthEntry> {

    private static final String TITLE = "Automation scripts for OAuth 2.0 Azure profile";
    private static final String DESCRIPTION =
            "A panel used to edit JavaScript fragments that automate user interactions in an OAuth 2.0 Azure flow";

    public OAuth2AzureScriptsDesktopPanel(AuthEntries.OAuth20AzureAuthEntry profile) {
        super(TITLE, DESCRIPTION, profile);
    }

    /**
     * The base panel calls this to get its editor, which is built from the same Azure profile.
     */
    @Override
    protected OAuth2ScriptsEditor getScriptsEditor(AuthEntries.OAuth20AzureAuthEntry profile) {
        return new OAuth2AzureScriptsEditor(profile);
    }
}
