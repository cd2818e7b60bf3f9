package com.welvitro.ready.license;

/**
 * A licence held through the node-locked licence toolkit, which also has the key of its activation.
 */
public interface JProdLicenseInfo extends ModuleLicenseInfo {

    String getActivationKey();
}
