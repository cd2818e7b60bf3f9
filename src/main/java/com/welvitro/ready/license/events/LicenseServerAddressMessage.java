package com.welvitro.ready.license.events;

/**
 * Posted when a module is about to take its floating licence from this server address.
 */
public class LicenseServerAddressMessage extends LicenseMessage {
    private final String address;

    public LicenseServerAddressMessage(String address, String licensedModuleName) {
        super(licensedModuleName);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
