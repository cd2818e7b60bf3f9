/*
 * Tests the OAuth 2.0 profile forms and the scripts panel by editing their Swing components and
 * reading the values back from the profile. A text field is found through the JLabel whose
 * labelFor points at it, and each get-token button is found by its component name. The action on
 * that button builds the authorization URI, so the tests check its query parameters without
 * sending anything. Every edit is expected to reach the profile at once, with no separate save
 * step.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.config.OAuth2FlowConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.rest.actions.oauth.GetOAuth2AzureAccessTokenAction;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.Test;

/**
 * Job: the OAuth 2.0 Azure profile forms and the automation scripts panel.
 */
class OAuth2AzureFormsTest {

    @Test
    void accessTokenFormWritesTheAzureFieldsToTheProfile() {
        AuthEntries.OAuth20AzureAuthEntry profile = new AuthEntries.OAuth20AzureAuthEntry("Azure");
        OAuth2AzureGetAccessTokenForm form = new OAuth2AzureGetAccessTokenForm(profile);
        Container panel = (Container) form.getComponent();

        // no JWT grant among the flows of an Azure profile
        JComboBox<?> flows = find(panel, JComboBox.class).get(0);
        // The flow combo box is the first combo box in layout order and offers two flows.
        assertEquals(2, flows.getItemCount());

        List<JTextField> fields = find(panel, JTextField.class);
        // Each setText is written to the profile straight away, as the assertions right after
        // show.
        text(fields, "Client ID").setText("app-1");
        text(fields, "Authorization URI").setText("https://login.example/authorize");
        text(fields, "Resource").setText("https://graph.example");
        text(fields, "Login Hint").setText("ann@example.com");
        JComboBox<?> responseMode = find(panel, JComboBox.class).get(1);
        // The third response mode in the list is the one the profile then reports as form_post.
        responseMode.setSelectedItem(responseMode.getItemAt(2));
        assertEquals("app-1", profile.getClientId());
        assertEquals("https://graph.example", profile.getResource());
        assertEquals("ann@example.com", profile.getLoginHint());
        assertEquals("form_post", profile.getResponseMode());

        // implicit grant: the request asks for a token with the Azure parameters that are set
        flows.setSelectedItem(OAuth2FlowConfig.IMPLICIT_GRANT.toString());
        assertEquals(OAuth2FlowConfig.IMPLICIT_GRANT, profile.getOAuth2Flow());
        JButton get = find(panel, JButton.class).stream().filter(b -> "getAccessTokenButtonName".equals(b.getName())).findFirst().orElseThrow();
        // The URI starts with client_id and response_type=token. Resource and login hint are
        // URL-encoded, so ':' becomes %3A, '/' becomes %2F and '@' becomes %40. No prompt
        // parameter appears because none was set.
        String uri = ((GetOAuth2AzureAccessTokenAction) get.getAction()).buildAuthorizationUri().toString();
        assertTrue(uri.startsWith("https://login.example/authorize?client_id=app-1&response_type=token&"), uri);
        assertTrue(uri.contains("&response_mode=form_post&resource=https%3A%2F%2Fgraph.example&login_hint=ann%40example.com"), uri);
        assertFalse(uri.contains("prompt="), uri);
    }

    @Test
    void idTokenFormAsksForAnIdTokenAndTheFlowDecidesWhichFieldsShow() {
        AuthEntries.OAuth20AzureAuthEntry profile = new AuthEntries.OAuth20AzureAuthEntry("Azure ID");
        // Authorization URI and client id are set on the profile before the form is built, so the
        // URI below is built from them.
        profile.setAuthorizationUri("https://login.example/authorize");
        profile.setClientId("app-2");
        OAuth2AzureGetIdTokenForm form = new OAuth2AzureGetIdTokenForm(profile);
        Container panel = (Container) form.getComponent();
        JComboBox<?> flows = find(panel, JComboBox.class).get(0);
        List<JTextField> fields = find(panel, JTextField.class);

        // The JWT flow hides Login Hint and leaves Resource shown. Switching to the authorization
        // code flow shows Login Hint again.
        flows.setSelectedItem(OAuth2FlowConfig.JWT_GRANT.toString());
        assertFalse(text(fields, "Login Hint").isVisible());
        assertTrue(text(fields, "Resource").isVisible());
        flows.setSelectedItem(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT.toString());
        assertTrue(text(fields, "Login Hint").isVisible());

        JButton get = find(panel, JButton.class).stream().filter(b -> "getIdTokenButtonName".equals(b.getName())).findFirst().orElseThrow();
        String uri = ((GetOAuth2AzureAccessTokenAction) get.getAction()).buildAuthorizationUri().toString();
        // The ID-token form's URI asks for an id_token with the openid scope and includes a nonce.
        assertTrue(uri.contains("response_type=id_token") && uri.contains("scope=openid") && uri.contains("nonce="), uri);
        // the ID token form has no automation scripts
        assertNull(form.createScriptsDesktopPanel(profile));
    }

    @Test
    void scriptsPanelEditsTheProfilesLoginPageScripts() {
        AuthEntries.OAuth20AzureAuthEntry profile = new AuthEntries.OAuth20AzureAuthEntry("Azure");
        OAuth2AzureScriptsDesktopPanel panel = new OAuth2AzureScriptsDesktopPanel(profile);
        RSyntaxTextArea page1 = find(panel, RSyntaxTextArea.class).get(0);
        // Typing into the first page's editor sets the profile's script list to that one entry.
        page1.setText("document.getElementById('i0116').value = '${user}';");
        assertEquals(List.of("document.getElementById('i0116').value = '${user}';"), profile.getAutomationScripts());

        // Add Page adds a second editor, and the text typed into it becomes the second script.
        find(panel, JButton.class).stream().filter(b -> "Add Page".equals(b.getText())).findFirst().orElseThrow().doClick();
        find(panel, RSyntaxTextArea.class).get(1).setText("document.forms[0].submit();");
        assertEquals(2, profile.getAutomationScripts().size());
        assertEquals("document.forms[0].submit();", profile.getAutomationScripts().get(1));
    }

    /**
     * Fields with no parent are skipped. The first field whose label text matches is returned, and
     * NoSuchElementException is thrown if none does.
     */
    private static JTextField text(List<JTextField> fields, String label) {
        return fields.stream().filter(f -> f.getParent() != null && labelOf(f).equals(label)).findFirst().orElseThrow();
    }

    /**
     * Only looks at labels in the same container as the field. A field with no such label gets "",
     * which matches no label name.
     */
    private static String labelOf(JTextField field) {
        for (Component sibling : field.getParent().getComponents()) {
            if (sibling instanceof javax.swing.JLabel && ((javax.swing.JLabel) sibling).getLabelFor() == field) {
                return ((javax.swing.JLabel) sibling).getText();
            }
        }
        return "";
    }

    /**
     * Depth-first and in layout order, so picking by index, such as get(0) for the flows and
     * get(1) for the response mode, depends on the forms' layout.
     */
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Container) {
                result.addAll(find((Container) child, type));
            }
        }
        return result;
    }
}
