package com.welvitro.ready.license.api;

/**
 * Where a module's licence comes from: the node-locked/floating licence toolkit.
 */
public enum LicenseProvider {
    JPROD
}
