/*
 * Three license levels, as returned by LicenseTypeProvider for a group of modules.
 */
package com.welvitro.ready.license.module;

public enum ModuleLicenseType {
    PRO,
    TRIAL,
    BASE
}
