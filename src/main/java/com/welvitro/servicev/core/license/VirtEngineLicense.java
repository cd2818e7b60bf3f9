package com.welvitro.servicev.core.license;

/**
 * Licence questions the virt engines ask before starting a virt.
 */
public interface VirtEngineLicense {

    /**
     * Whether one more virt may be started now.
     */
    boolean shouldAllowStartVirt();

    /**
     * Whether a valid ServiceV licence is installed.
     */
    boolean isValidServiceVLicensePresent();

    /**
     * Number of virts running now.
     */
    int getRunnersCount();
}
