package com.welvitro.ready.license;

/**
 * Licensed parts of the program as the virtualization engine and the virt server name them in
 * messages.
 */
public enum LicensedModule {
    ServiceV("Virtualization"),
    VirtServer("Virtualization Server");

    private final String modernName;

    LicensedModule(String modernName) {
        this.modernName = modernName;
    }

    public String getModernName() {
        return modernName;
    }
}
