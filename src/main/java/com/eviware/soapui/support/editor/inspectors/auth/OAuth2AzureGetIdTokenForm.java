/*
 * Builds the ID-token form for an Azure OAuth 2.0 profile by adding the same Azure fields to the
 * generic ID-token form. Response mode, prompt, login hint and domain hint are shown for the
 * implicit and authorization code flows, and changeFieldsVisibility keeps them in step. The
 * resource field is appended but not kept as a field, so its visibility is never changed here. The
 * get-token button requests an ID token through the same Azure action used by the access-token
 * form.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.config.OAuth2FlowConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.rest.actions.oauth.GetOAuth2AzureAccessTokenAction;
import com.eviware.soapui.impl.rest.actions.oauth.OAuth2AzureParameters;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.components.PropertyComponent;
import com.eviware.soapui.support.components.SimpleBindingForm;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class OAuth2AzureGetIdTokenForm extends OAuth2GetIdTokenForm implements OAuth2AzureAdditionalFields {

    private JComboBox responseModeComboBox;
    private JComboBox promptComboBox;
    private JTextField loginHintField;
    private JTextField domainHintField;

    public OAuth2AzureGetIdTokenForm(AuthEntries.OAuth20AuthEntry profile) {
        super(profile);
    }

    /**
     * Unlike the access-token form, a null flow selection is allowed here and makes all four
     * toggled fields start visible. enumStrings is not declared locally and comes from an
     * enclosing type.
     */
    @Override
    protected void addAdditionalFields(SimpleBindingForm panelForm, boolean forUpdate) {

        Object selectedOAuth2Flow = oauth2FlowComboBox.getSelectedItem();

        responseModeComboBox = panelForm.appendComboBox("responseMode", "Response Mode", StringUtils.toStringArray(OAuth2AzureParameters.ResponseMode.values()), "");
        responseModeComboBox.setVisible(selectedOAuth2Flow == null || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.IMPLICIT_GRANT))
                || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT)));

        // No reference is stored, so this field keeps its default visibility for every flow.
        panelForm.appendTextField("resource", "Resource", "");

        promptComboBox = panelForm.appendComboBox("prompt", "Prompt", StringUtils.toStringArray(OAuth2AzureParameters.Prompt.values()), "");
        promptComboBox.setVisible(selectedOAuth2Flow == null || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.IMPLICIT_GRANT))
                || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT)));

        loginHintField = panelForm.appendTextField("loginHint", "Login Hint", "");
        loginHintField.setVisible(selectedOAuth2Flow == null || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.IMPLICIT_GRANT))
                || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT)));

        domainHintField = panelForm.appendTextField("domainHint", "Domain Hint", "");
        domainHintField.setVisible(selectedOAuth2Flow == null ||selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.IMPLICIT_GRANT))
                || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT)));

        // Adds a 20-pixel gap after the Azure fields.
        panelForm.addSpace(20);
    }

    /**
     * The base fields are updated first. The four stored Azure fields are shown when either the
     * authorization code or the implicit flag is set, and clientJwt has no effect on them here.
     */
    @Override
    protected void changeFieldsVisibility(boolean jwt, boolean showImplicit, boolean showClientCredentials, boolean showAuthCode, boolean clientJwt) {
        super.changeFieldsVisibility(jwt, showImplicit, showClientCredentials, showAuthCode, clientJwt);

        boolean visible = showAuthCode || showImplicit;

        responseModeComboBox.setVisible(visible);
        promptComboBox.setVisible(visible);
        loginHintField.setVisible(visible);
        domainHintField.setVisible(visible);

    }

    /**
     * This form reuses the access-token action class and passes TokenType.ID, so it fetches an ID
     * token. The distinct component name separates this button from the access-token form's
     * button.
     */
    @Override
    protected PropertyComponent createGetAccessTokenButton() {
        JButton button = new JButton(new GetOAuth2AzureAccessTokenAction(profile,
                messages.get("OAuth2GetIdTokenForm.Dialog.Button.Title"), TokenType.ID));
        button.setName("getIdTokenButtonName");
        return new PropertyComponent(button);
    }

    @Override
    protected String getFormDialogTitle() {
        return messages.get("OAuth2AzureGetIdTokenForm.Dialog.Title");
    }

    @Override
    protected String getFormDialogDescription() {
        return messages.get("OAuth2AzureGetIdTokenForm.Dialog.Description");
    }
}
