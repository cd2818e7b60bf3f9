/*
 * Lists four outcomes that a license installation can report.
 */
package com.welvitro.ready.license;

public enum LicenseInstallationStatus {
	SUCCESS,
	RENEWAL_CANT_BE_APPLIED,
	LICENSE_NOT_ACTIVATED,
	ERROR_OCCURRED
}
