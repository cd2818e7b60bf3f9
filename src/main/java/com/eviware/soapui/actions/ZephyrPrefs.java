/*
 * Builds and backs the "Zephyr Integration" preferences page, copying six JIRA Cloud and Zephyr
 * connection fields between a form and the Settings store. Values travel as a StringToStringMap
 * keyed by the field labels: getValues and setFormValues fill the form from settings, and
 * getFormValues reads the form back through storeValues. When a save actually changes a setting,
 * the shared RestClient singleton is rebuilt from the form. An EventBus message then reports
 * whether the client is configured, and an analytics action is recorded. The test button applies
 * the current, possibly unsaved, form values to the singleton only while the test runs.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.settings.SettingsListener;
import com.eviware.soapui.plugins.zephyr.RestClient;
import com.eviware.soapui.plugins.zephyr.RestClientConfigurationNotificationMessage;
import com.eviware.soapui.plugins.zephyr.cloud.rest.ZephyrSettings;
import com.eviware.soapui.plugins.zephyr.cloud.rest.client.JiraCloudRestClient;
import com.eviware.soapui.plugins.zephyr.cloud.rest.client.ZFJCloudClient;
import com.eviware.soapui.support.components.ListStyleForm;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.ready.core.EventBus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ZephyrPrefs implements GroupedPreferences {
    public static final String ZEPHYR_PREFS_TITLE = "Zephyr Integration";

    /**
     * The labels double as the keys of the form's value map, so getValues, storeValues and
     * applyClientSettings must all use these same strings to reach the right field.
     */
    private static final String jiraCloudUrlLabel = "JIRA Cloud URL";
    private static final String zephyrBaseUrlLabel = "Zephyr Base URL";
    private static final String loginLabel = "Login";
    private static final String passwordLabel = "API Token or Password";
    private static final String accessKeyLabel = "Access Key";
    private static final String secretKeyLabel = "Secret Key";

    private static final String testConfigurationLabel = "Test Configuration";
    private ListStyleForm form;
    /**
     * Set only by the temporary listener in getFormValues and reset at its end, so it reflects
     * only the changes made during one save.
     */
    private boolean settingsChanged;

    @Override
    public SimpleForm getForm() {
        if (form == null) {
            form = new ListStyleForm();
            form.addSpace();
            form.appendTextField(jiraCloudUrlLabel, "JIRA Cloud IP address or hostname");
            form.appendTextField(zephyrBaseUrlLabel, "Zephyr Base URL");
            form.appendTextField(loginLabel, "JIRA Cloud Login");
            form.appendPasswordField(passwordLabel, "JIRA Cloud Password");
            form.appendPasswordField(accessKeyLabel, "Zephyr for JIRA Cloud Access Key");
            form.appendPasswordField(secretKeyLabel, "Zephyr for JIRA Cloud Secret Key");
            form.addSpace();
            form.appendButtonWithoutLabel(testConfigurationLabel, new TestConnectionAction());
        }
        return form;
    }

    @Override
    public void setFormValues(Settings settings) {
        getForm().setValues(getValues(settings));
    }

    @Override
    public void getFormValues(Settings settings) {
        StringToStringMap values = new StringToStringMap();
        form.getValues(values);

        // The listener is registered only around storeValues, so settingsChanged becomes true only
        // if Settings reports a change while the six values are written.
        SettingsListener listener = new SettingsListener() {
            @Override
            public void settingChanged(String name, String newValue, String oldValue ) {
                settingsChanged = true;
            }

            @Override
            public void settingsReloaded() {
                // Do nothing
            }
        };
        settings.addSettingsListener( listener );
        storeValues(values, settings);

        // The clients are rebuilt from the form fields rather than from settings, and EventBus
        // subscribers are then told whether the client is configured.
        if (settingsChanged) {
            RestClient restClient = RestClient.getInstance();
            applyClientSettings(restClient);
            EventBus.getEventBus().post(new RestClientConfigurationNotificationMessage(restClient.isConfigured()));
            Analytics.trackAction(ReadyApiActions.SET_ZEPHYR_PREFERENCES);
        }

        // Removing the listener and clearing the flag leaves no state behind for the next save.
        settings.removeSettingsListener(listener);

        settingsChanged = false;
    }

    public void storeValues(StringToStringMap values, Settings settings) {
        settings.setString(ZephyrSettings.JIRA_CLOUD_URL, values.get(jiraCloudUrlLabel));
        settings.setString(ZephyrSettings.ZEPHYR_BASE_URL, values.get(zephyrBaseUrlLabel));
        settings.setString(ZephyrSettings.USER_NAME, values.get(loginLabel));
        settings.setString(ZephyrSettings.PASSWORD, values.get(passwordLabel));

        settings.setString(ZephyrSettings.ACCESS_KEY, values.get(accessKeyLabel));
        settings.setString(ZephyrSettings.SECRET_KEY, values.get(secretKeyLabel));
    }

    public StringToStringMap getValues(Settings settings) {
        StringToStringMap values = new StringToStringMap();
        values.put(jiraCloudUrlLabel, settings.getString(ZephyrSettings.JIRA_CLOUD_URL, ""));
        values.put(zephyrBaseUrlLabel, settings.getString(ZephyrSettings.ZEPHYR_BASE_URL, ""));
        values.put(loginLabel, settings.getString(ZephyrSettings.USER_NAME, ""));
        values.put(passwordLabel, settings.getString(ZephyrSettings.PASSWORD, ""));
        values.put(accessKeyLabel, settings.getString(ZephyrSettings.ACCESS_KEY, ""));
        values.put(secretKeyLabel, settings.getString(ZephyrSettings.SECRET_KEY, ""));
        return values;
    }

    /**
     * Reads the live form component text, so it reflects what was typed even before saving. The
     * login field feeds both clients, and the Zephyr client takes the two keys first, then the
     * login, then the base URL.
     */
    private void applyClientSettings(RestClient client) {
        client.setJiraCloudRestClient(form.getComponentValue(jiraCloudUrlLabel),
                form.getComponentValue(loginLabel), form.getComponentValue(passwordLabel));
        client.setZfjCloudClient(form.getComponentValue(accessKeyLabel), form.getComponentValue(secretKeyLabel),
                form.getComponentValue(loginLabel), form.getComponentValue(zephyrBaseUrlLabel));
    }

    @Override
    public String getTitle() {
        return ZEPHYR_PREFS_TITLE;
    }

    @Override
    public String getGroup() {
        return "Integrations";
    }

    /**
     * Saves the singleton's current two clients and swaps in clients built from the form. It runs
     * testConfiguration, then puts the saved clients back, so pressing the button leaves the
     * client used elsewhere as it was.
     */
    private class TestConnectionAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            RestClient restClient = RestClient.getInstance();
            JiraCloudRestClient oldJiraCloudRestClient = restClient.getJiraCloudRestClient();
            ZFJCloudClient oldZfjCloudClient = restClient.getZfjCloudClient();
            applyClientSettings(restClient);
            restClient.testConfiguration();
            restClient.setJiraCloudRestClient(oldJiraCloudRestClient);
            restClient.setZfjCloudClient(oldZfjCloudClient);
        }
    }
}
