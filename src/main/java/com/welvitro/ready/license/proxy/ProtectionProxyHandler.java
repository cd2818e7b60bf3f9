package com.welvitro.ready.license.proxy;

import com.welvitro.ready.license.ui.views.ProxyInformation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Puts a proxy in place for the licence toolkit's connections (the JVM's HTTP and HTTPS proxy
 * settings) while a licence is installed or activated, and puts the earlier settings back after.
 */
public class ProtectionProxyHandler {

    private static final String[] KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
            "http.proxyUser", "http.proxyPassword"};

    private final ProxyInformation proxyInformation = new ProxyInformation(System.getProperty("http.proxyHost", ""),
            System.getProperty("http.proxyPort", ""), System.getProperty("http.proxyUser", ""), System.getProperty("http.proxyPassword", ""));
    private Map<String, String> saved;

    /**
     * The proxy to use; the dialogs edit it.
     */
    public ProxyInformation getProxyInformation() {
        return proxyInformation;
    }

    public void setUpProxy() {
        setUpProxy(proxyInformation);
    }

    public synchronized void setUpProxy(ProxyInformation proxy) {
        if (saved == null) {
            saved = new LinkedHashMap<>();
            for (String key : KEYS) {
                saved.put(key, System.getProperty(key));
            }
        }
        if (proxy.getHost() == null || proxy.getHost().isEmpty()) {
            return;
        }
        set("http.proxyHost", proxy.getHost());
        set("https.proxyHost", proxy.getHost());
        set("http.proxyPort", proxy.getPort());
        set("https.proxyPort", proxy.getPort());
        set("http.proxyUser", proxy.getUser());
        set("http.proxyPassword", proxy.getPassword());
    }

    public synchronized void restore() {
        if (saved == null) {
            return;
        }
        saved.forEach(this::set);
        saved = null;
    }

    private void set(String key, String value) {
        if (value == null || value.isEmpty()) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
