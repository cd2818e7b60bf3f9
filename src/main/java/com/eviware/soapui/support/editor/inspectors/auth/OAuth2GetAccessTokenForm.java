/*
 * Builds the Swing form of an OAuth 2.0 profile on first request and keeps it. Fields are bound to
 * the profile through SimpleBindingForm. The subclass adds its own fields, the token button, the
 * title and description, and an optional scripts panel that opens in a modal dialog. Choosing a
 * flow writes it to the profile and shows or hides the URI fields through changeFieldsVisibility,
 * which subclasses may override to do more.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.config.OAuth2FlowConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.DataEntry.ConfigEnumDisplayStrings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.components.PropertyComponent;
import com.eviware.soapui.support.components.SimpleBindingForm;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The form of an OAuth 2.0 profile that gets its token: the flow, the client and the endpoints,
 * the fields the profile kind adds, the button that gets the token and, where the kind has them,
 * its login automation scripts. The flow decides which fields show.
 */
public abstract class OAuth2GetAccessTokenForm {
    protected final MessageSupport messages = MessageSupport.getMessages(OAuth2GetAccessTokenForm.class);
    protected final ConfigEnumDisplayStrings enumStrings = ConfigEnumDisplayStrings.getInstance();
    protected final AuthEntries.OAuth20AuthEntry profile;
    protected JComboBox oauth2FlowComboBox;
    protected ComboBoxModel oauth2FlowsModel;
    private JTextField authorizationUriField;
    private JTextField redirectUriField;
    private JPanel component;

    protected OAuth2GetAccessTokenForm(AuthEntries.OAuth20AuthEntry profile) {
        this.profile = profile;
    }

    public JComponent getComponent() {
        // Built only on the first call; later calls return the same panel.
        if (component == null) {
            SimpleBindingForm form = new SimpleBindingForm(profile);
            oauth2FlowComboBox = appendOAuth2ComboBox(form);
            form.appendTextField("clientId", "Client ID", "The ID the application is registered with");
            authorizationUriField = form.appendTextField("authorizationUri", "Authorization URI", "Where the user logs in and grants access");
            redirectUriField = form.appendTextField("redirectUri", "Redirect URI", "Where the authorization server sends the result");
            form.appendTextField("scope", "Scope", "The access asked for");
            addAdditionalFields(form, false);
            form.append(createGetAccessTokenButton());
            // Null means the profile kind has no scripts, so no Automation button is added.
            OAuth2AutomationScriptsDesktopPanel<?> scriptsPanel = createScriptsDesktopPanel(profile);
            if (scriptsPanel != null) {
                JButton automation = new JButton("Automation...");
                automation.addActionListener(e -> showScripts(scriptsPanel));
                form.append(new PropertyComponent(automation));
            }
            // Added only after every field exists, so selecting the profile's flow while the combo
            // box was being built cannot call flowChanged while the URI fields are still null.
            oauth2FlowComboBox.addActionListener(e -> flowChanged());

            component = new JPanel(new BorderLayout(0, 8));
            component.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            component.add(new JLabel("<html><b>" + getFormDialogTitle() + "</b><br>" + getFormDialogDescription() + "</html>"),
                    BorderLayout.NORTH);
            component.add(form.getPanel(), BorderLayout.CENTER);
            // Sets the first visibility from the selected flow, since no action event reached
            // flowChanged while the form was being built.
            flowChanged();
        }
        return component;
    }

    /**
     * The flow combo box: every flow's text, the profile's flow selected; a choice is written to
     * the profile.
     */
    protected JComboBox appendOAuth2ComboBox(SimpleBindingForm panelForm) {
        // The model holds the display strings, not the enum values; flowChanged maps the chosen
        // text back to a flow.
        oauth2FlowsModel = new DefaultComboBoxModel<Object>(enumStrings.oAuth2Flow.getDisplayStrings());
        JComboBox<Object> box = panelForm.appendComboBox("OAuth 2.0 Flow", oauth2FlowsModel, "How the token is obtained");
        box.setSelectedItem(enumStrings.oAuth2Flow.toDisplayString(profile.getOAuth2Flow()));
        return box;
    }

    private void flowChanged() {
        // A text that maps to no flow gives null: the profile keeps its flow and every flag below
        // is false, so both URI fields are hidden.
        OAuth2FlowConfig.Enum flow = enumStrings.oAuth2Flow.fromDisplayString((String) oauth2FlowComboBox.getSelectedItem());
        if (flow != null) {
            profile.setOAuth2Flow(flow);
        }
        // For example, the implicit grant gives (false, true, false, false, false) and shows both
        // URI fields; the JWT grant gives true for the first and last flags and hides them.
        boolean jwt = flow == OAuth2FlowConfig.JWT_GRANT;
        changeFieldsVisibility(jwt, flow == OAuth2FlowConfig.IMPLICIT_GRANT, false, flow == OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT, jwt);
    }

    /**
     * Shows the fields the flow uses: the authorization and redirect URIs only where the user logs
     * in through a browser (implicit and authorization code grants).
     */
    protected void changeFieldsVisibility(boolean jwt, boolean showImplicit, boolean showClientCredentials, boolean showAuthCode,
                                          boolean clientJwt) {
        authorizationUriField.setVisible(showImplicit || showAuthCode);
        redirectUriField.setVisible(showImplicit || showAuthCode);
    }

    private void showScripts(OAuth2AutomationScriptsDesktopPanel<?> scriptsPanel) {
        // The dialog's owner is the window that holds the form, found from the built panel.
        JDialog dialog = new JDialog(javax.swing.SwingUtilities.getWindowAncestor(component), scriptsPanel.getTitle());
        dialog.setModal(true);
        // The same panel instance is reused on each click; adding it here takes it out of any
        // earlier dialog.
        dialog.getContentPane().add(scriptsPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(component);
        // A modal dialog blocks here until it is closed; dispose then frees its window.
        dialog.setVisible(true);
        dialog.dispose();
    }

    protected abstract void addAdditionalFields(SimpleBindingForm panelForm, boolean forUpdate);

    protected abstract PropertyComponent createGetAccessTokenButton();

    protected abstract String getFormDialogTitle();

    protected abstract String getFormDialogDescription();

    /**
     * The profile kind's automation scripts panel; null when the form offers none.
     */
    protected OAuth2AutomationScriptsDesktopPanel<?> createScriptsDesktopPanel(AuthEntries.OAuth20AuthEntry profile) {
        return null;
    }
}
