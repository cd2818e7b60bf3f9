package com.eviware.soapui.plugins.zephyr;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.plugins.zephyr.cloud.rest.ZephyrSettings;
import com.eviware.soapui.plugins.zephyr.cloud.rest.client.JiraCloudRestClient;
import com.eviware.soapui.plugins.zephyr.cloud.rest.client.ZFJCloudClient;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared pair of clients of the Zephyr integration: the JIRA Cloud client and the Zephyr for
 * JIRA Cloud client. It starts from the stored Zephyr settings; the preferences page replaces the
 * clients when they change.
 */
public class RestClient {
    private static final Logger log = LoggerFactory.getLogger(RestClient.class);
    private static RestClient instance;

    private JiraCloudRestClient jiraCloudRestClient;
    private ZFJCloudClient zfjCloudClient;

    public static synchronized RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
            Settings settings = ApplicationEnvironment.getSettings();
            instance.setJiraCloudRestClient(settings.getString(ZephyrSettings.JIRA_CLOUD_URL, ""),
                    settings.getString(ZephyrSettings.USER_NAME, ""), settings.getString(ZephyrSettings.PASSWORD, ""));
            instance.setZfjCloudClient(settings.getString(ZephyrSettings.ACCESS_KEY, ""),
                    settings.getString(ZephyrSettings.SECRET_KEY, ""), settings.getString(ZephyrSettings.USER_NAME, ""),
                    settings.getString(ZephyrSettings.ZEPHYR_BASE_URL, ""));
        }
        return instance;
    }

    /**
     * A client is made only from a URL, login and password that all have content; otherwise there is none.
     */
    public void setJiraCloudRestClient(String url, String login, String password) {
        jiraCloudRestClient = StringUtils.hasContent(url) && StringUtils.hasContent(login) && StringUtils.hasContent(password)
                ? new JiraCloudRestClient(url, login, password) : null;
    }

    public void setJiraCloudRestClient(JiraCloudRestClient jiraCloudRestClient) {
        this.jiraCloudRestClient = jiraCloudRestClient;
    }

    public JiraCloudRestClient getJiraCloudRestClient() {
        return jiraCloudRestClient;
    }

    /**
     * A client is made only when the access key, secret key, login and base URL all have content.
     */
    public void setZfjCloudClient(String accessKey, String secretKey, String userName, String baseUrl) {
        zfjCloudClient = StringUtils.hasContent(accessKey) && StringUtils.hasContent(secretKey)
                && StringUtils.hasContent(userName) && StringUtils.hasContent(baseUrl)
                ? new ZFJCloudClient(accessKey, secretKey, userName, baseUrl) : null;
    }

    public void setZfjCloudClient(ZFJCloudClient zfjCloudClient) {
        this.zfjCloudClient = zfjCloudClient;
    }

    public ZFJCloudClient getZfjCloudClient() {
        return zfjCloudClient;
    }

    public boolean isConfigured() {
        return jiraCloudRestClient != null && zfjCloudClient != null;
    }

    /**
     * Tries both services with the current clients and tells the user the outcome.
     */
    public void testConfiguration() {
        if (!isConfigured()) {
            UISupport.showErrorMessage("Zephyr integration is not configured: fill in every field");
            return;
        }
        String failed = null;
        try {
            if (!jiraCloudRestClient.testConnection()) {
                failed = "JIRA Cloud at " + jiraCloudRestClient.getUrl() + " refused the login";
            } else if (!zfjCloudClient.testConnection()) {
                failed = "Zephyr at " + zfjCloudClient.getBaseUrl() + " refused the access key";
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            failed = "Connection test interrupted";
        } catch (Exception e) {
            log.warn("Zephyr connection test failed", e);
            failed = "Connection failed: " + e.getMessage();
        }
        if (failed == null) {
            UISupport.showInfoMessage("Connected to JIRA Cloud and Zephyr", "Test Configuration");
        } else {
            UISupport.showErrorMessage(failed);
        }
    }
}
