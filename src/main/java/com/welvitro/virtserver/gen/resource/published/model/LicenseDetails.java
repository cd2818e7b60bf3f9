/*
 * Empty interface declaring no methods; it serves only as a common type.
 */
package com.welvitro.virtserver.gen.resource.published.model;

public interface LicenseDetails {

}
