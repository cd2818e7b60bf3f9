/*
 * Builds the access-token form for an Azure OAuth 2.0 profile by extending the generic
 * access-token form with Azure-only fields: response mode, resource, prompt, login hint and domain
 * hint. addAdditionalFields appends these fields and sets their first visibility from the flow
 * selected at that moment. changeFieldsVisibility then keeps them in step whenever the base form
 * reports new flow flags. The flow list loses its JWT grant entry, and the get-token button and
 * scripts panel are replaced by Azure versions built from the same profile.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.config.OAuth2FlowConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.DataEntry.ConfigEnumDisplayStrings;
import com.eviware.soapui.impl.rest.actions.oauth.GetOAuth2AzureAccessTokenAction;
import com.eviware.soapui.impl.rest.actions.oauth.OAuth2AzureParameters;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.components.PropertyComponent;
import com.eviware.soapui.support.components.SimpleBindingForm;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class OAuth2AzureGetAccessTokenForm extends OAuth2GetAccessTokenForm implements OAuth2AzureAdditionalFields {

    private JComboBox responseModeComboBox;
    private JTextField resourceField;
    private JComboBox promptComboBox;
    private JTextField loginHintField;
    private JTextField domainHintField;

    public OAuth2AzureGetAccessTokenForm(AuthEntries.OAuth20AuthEntry profile) {
        super(profile);
    }

    /**
     * The flow combo box must already hold a selection when this runs, because each visibility
     * check calls equals on it. The combo box holds display strings rather than OAuth2FlowConfig
     * values, so each check first converts the enum with toDisplayString.
     */
    @Override
    protected void addAdditionalFields(SimpleBindingForm panelForm, boolean forUpdate) {

        ConfigEnumDisplayStrings enumStrings  = ConfigEnumDisplayStrings.getInstance();
        Object selectedOAuth2Flow = oauth2FlowComboBox.getSelectedItem();

        // The first argument names the bound property and the second is the visible label; the
        // choices are the display strings of the ResponseMode values.
        responseModeComboBox = panelForm.appendComboBox("responseMode", "Response Mode", StringUtils.toStringArray(OAuth2AzureParameters.ResponseMode.values()), "");
        // Response mode is shown only for the implicit and authorization code flows; with client
        // credentials selected, for example, it starts hidden.
        responseModeComboBox.setVisible(selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.IMPLICIT_GRANT))
                || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT)));

        resourceField = panelForm.appendTextField("resource", "Resource", "");
        // Resource starts visible for every flow except JWT grant, which is the opposite of the
        // four fields around it.
        resourceField.setVisible(!selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.JWT_GRANT)));


        promptComboBox = panelForm.appendComboBox("prompt", "Prompt", StringUtils.toStringArray(OAuth2AzureParameters.Prompt.values()), "");
        promptComboBox.setVisible(selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.IMPLICIT_GRANT))
                || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT)));

        loginHintField = panelForm.appendTextField("loginHint", "Login Hint", "");
        loginHintField.setVisible(selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.IMPLICIT_GRANT))
                || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT)));

        domainHintField = panelForm.appendTextField("domainHint", "Domain Hint", "");
        domainHintField.setVisible(selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.IMPLICIT_GRANT))
                || selectedOAuth2Flow.equals(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT)));

        // The gap of 20 pixels separates the Azure fields from whatever the base form appends
        // next.
        panelForm.addSpace(20);
    }


    /**
     * The base class updates its own fields first, and then the Azure fields follow the same
     * flags. Resource depends only on clientJwt, while the other four depend on the implicit or
     * authorization code flags.
     */
    @Override
    protected void changeFieldsVisibility(boolean jwt, boolean showImplicit, boolean showClientCredentials, boolean showAuthCode, boolean clientJwt) {
        super.changeFieldsVisibility(jwt, showImplicit, showClientCredentials, showAuthCode, clientJwt);

        // For example, showAuthCode=true and showImplicit=false gives visible=true, so response
        // mode, prompt and both hints are shown.
        boolean visible = showAuthCode || showImplicit;

        resourceField.setVisible(!clientJwt);
        responseModeComboBox.setVisible(visible);
        promptComboBox.setVisible(visible);
        loginHintField.setVisible(visible);
        domainHintField.setVisible(visible);
    }

    /**
     * The Azure action gets the profile and TokenType.ACCESS. The component name lets the button
     * be looked up by name rather than by its label.
     */
    @Override
    protected PropertyComponent createGetAccessTokenButton() {
        JButton button = new JButton(new GetOAuth2AzureAccessTokenAction(profile,
                messages.get("OAuth2GetAccessTokenForm.Dialog.Button.Title"), TokenType.ACCESS));
        button.setName("getAccessTokenButtonName");
        return new PropertyComponent(button);
    }

    @Override
    protected String getFormDialogTitle() {
        return messages.get("OAuth2AzureGetAccessTokenForm.Dialog.Title");
    }

    @Override
    protected String getFormDialogDescription() {
        return messages.get("OAuth2AzureGetAccessTokenForm.Dialog.Description");
    }

    /**
     * The base method builds the shared oauth2FlowsModel, and only then is the JWT grant display
     * string removed, so the Azure form never offers that flow. The cast assumes the model is a
     * DefaultComboBoxModel. If JWT grant was the selected item, that model moves the selection to
     * a neighbouring entry.
     */
    @Override
    protected JComboBox appendOAuth2ComboBox(SimpleBindingForm panelForm) {
        JComboBox box = super.appendOAuth2ComboBox(panelForm);
        ConfigEnumDisplayStrings enumStrings  = ConfigEnumDisplayStrings.getInstance();
        ((DefaultComboBoxModel) oauth2FlowsModel).removeElement(enumStrings.oAuth2Flow.toDisplayString(OAuth2FlowConfig.JWT_GRANT));
        return box;
    }

    /**
     * The profile must be an OAuth20AzureAuthEntry; any other entry type makes the cast throw
     * ClassCastException.
     */
    @Override
    protected OAuth2AutomationScriptsDesktopPanel<?> createScriptsDesktopPanel(AuthEntries.OAuth20AuthEntry profile) {
        return new OAuth2AzureScriptsDesktopPanel((AuthEntries.OAuth20AzureAuthEntry)profile);
    }
}
