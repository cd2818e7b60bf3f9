package com.eviware.soapui.plugins.zephyr.cloud.rest;

/**
 * Keys of the global settings for the JIRA Cloud and Zephyr for JIRA Cloud connection.
 */
public interface ZephyrSettings {
    String JIRA_CLOUD_URL = ZephyrSettings.class.getSimpleName() + '@' + "jira-cloud-url";
    String ZEPHYR_BASE_URL = ZephyrSettings.class.getSimpleName() + '@' + "zephyr-base-url";
    String USER_NAME = ZephyrSettings.class.getSimpleName() + '@' + "user-name";
    String PASSWORD = ZephyrSettings.class.getSimpleName() + '@' + "password";
    String ACCESS_KEY = ZephyrSettings.class.getSimpleName() + '@' + "access-key";
    String SECRET_KEY = ZephyrSettings.class.getSimpleName() + '@' + "secret-key";
}
