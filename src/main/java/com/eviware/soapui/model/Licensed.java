package com.eviware.soapui.model;

/**
 * An item that may only be used with a valid licence for its module.
 */
public interface Licensed {
	boolean isLicenseOk();
}
