package com.welvitro.ready.license.slm;

/**
 * The licence an SLM server granted to one module; it is read like any module licence (the
 * virt server hands it to the licence analytics and the expiry arithmetic of the licence code).
 */
public interface ModuleLicenseInfo extends com.welvitro.ready.license.ModuleLicenseInfo {
}
