/*
 * Presents the proxy options from a ProxyConfiguration as soapUI proxy settings, storing every
 * value as a string in this class's own map, with booleans kept as "true" or "false" text.
 */
package com.welvitro.virtserver.proxy;

import com.eviware.soapui.impl.settings.SettingsImpl;
import com.eviware.soapui.settings.ProxySettings;
import com.eviware.soapui.support.types.StringToStringMap;
import com.google.inject.Singleton;
import com.welvitro.virtserver.config.ProxyConfiguration;

import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

@Singleton
public class VirtServerProxySettings extends SettingsImpl {

    /**
     * Backing store for all four get and set overrides, filled once by the constructor.
     */
    private final StringToStringMap values = new StringToStringMap();

    public VirtServerProxySettings(ProxyConfiguration proxyConfiguration) {
        setBoolean(ProxySettings.ENABLE_PROXY, proxyConfiguration.isProxyEnabled());
        // AUTO is true only when the configured mode equals ProxyMode.AUTO; a null mode gives
        // false.
        setBoolean(ProxySettings.AUTO_PROXY, ProxyConfiguration.ProxyMode.AUTO.equals(proxyConfiguration.getMode()));
        setString(ProxySettings.HOST, proxyConfiguration.getHost());
        setString(ProxySettings.PORT, proxyConfiguration.getPort());
        // A null type stays null instead of throwing; otherwise the enum constant's name is
        // stored.
        setString(ProxySettings.PROXY_TYPE, Optional.ofNullable(proxyConfiguration.getType()).map(Enum::name).orElse(null));
        setString(ProxySettings.USERNAME, proxyConfiguration.getUsername());
        setString(ProxySettings.PASSWORD, proxyConfiguration.getPassword());

        // Exclusions are stored comma-joined, so [a, b] becomes "a,b"; a null or empty collection
        // gives an empty string.
        setString(ProxySettings.EXCLUDES, CollectionUtils.isEmpty(proxyConfiguration.getExcludes()) ? ""
                : String.join(",", proxyConfiguration.getExcludes()));
    }

    public String getString(String id, String defaultValue) {
        if (values.containsKey(id)) {
            return values.get(id);
        }
        return defaultValue;
    }

    @Override
    public void setString(String id, String value) {
        values.put(id, value);
    }

    @Override
    public boolean getBoolean(String id, boolean defaultValue) {
        if (values.containsKey(id)) {
            // Boolean.parseBoolean treats "true" in any letter case as true and anything else,
            // including null, as false.
            return Boolean.parseBoolean(values.get(id));
        }
        return defaultValue;
    }

    @Override
    public void setBoolean(String id, boolean value) {
        values.put(id, Boolean.toString(value));
    }
}
