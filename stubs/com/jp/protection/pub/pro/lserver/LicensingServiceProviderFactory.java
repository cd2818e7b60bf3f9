// Stand-in for the registry of floating licence server providers of the "Protection!" licensing
// toolkit (commercial, not served on Maven Central). It records the providers registered; nothing
// here lends a licence.
package com.jp.protection.pub.pro.lserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class LicensingServiceProviderFactory {

    private static final LicensingServiceProviderFactory INSTANCE = new LicensingServiceProviderFactory();

    private final Map<String, String> providerAddresses = new LinkedHashMap<>();

    public static LicensingServiceProviderFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void registerProvider(String name, Class<?> providerClass, String address, String login, String password,
                                              boolean isDefault) {
        providerAddresses.put(name, address);
    }
}
