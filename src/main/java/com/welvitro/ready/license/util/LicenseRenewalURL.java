/*
 * Maps each product combination to three shop renewal links built from cart codes: one for trials,
 * one for paid licenses and one for bundles, chosen by getRenewalURL.
 */
package com.welvitro.ready.license.util;

import com.eviware.soapui.support.StringUtils;

public enum LicenseRenewalURL {
	CART_SOAP("RSUITX", "RSUILX", "RSUI1NLUB"),
	CART_LOADUI("RLUITX", "RLUILX", "RLUI1NLUB"),
	CART_SERVICEV("RSVTX", "RSVLX", "RSV1NLUB"),
	CART_SOAP_LOADUI("RSLTX", "RSLLX", ""),
	CART_SOAP_SERVICEV("RSSVTX", "RSSVLX", ""),
	CART_LOADUI_SERVICEV("RLSVTX", "RLSVLX", ""),
	CART_SOAP_LOADUI_SERVICEV("RSLSVTX", "RSLSVLX", "");

	private final String trialRenewalURL;
	private final String licenseRenewalURL;
	private final String bundleRenewalURL;

	/**
	 * Each link is the shop base plus the cart code and a tracking query; the trial and bundle
	 * links share the trial tracking source.
	 */
	private LicenseRenewalURL(String trialCartParameter, String licenseCartParameter, String bundleCartParameter) {
		this.trialRenewalURL = "https://shop.vendor.example/758/purl-" + trialCartParameter + "?utm_source=ProdTrialExp&utm_medium=referral";
		this.licenseRenewalURL = "https://shop.vendor.example/758/purl-" + licenseCartParameter + "?utm_source=ProdLicExp&utm_medium=referral";
		this.bundleRenewalURL = "https://shop.vendor.example/758/purl-" + bundleCartParameter + "?utm_source=ProdTrialExp&utm_medium=referral";
	}

	/**
	 * A paid license always gets the license link. A trial gets the bundle link when
	 * bundleApplicable is true and that link has content, and otherwise gets the trial link.
	 */
	public String getRenewalURL(boolean trial, boolean bundleApplicable) {
		if (trial) {
			if (bundleApplicable && StringUtils.hasContent(bundleRenewalURL)) {
				return bundleRenewalURL;
			} else {
				return trialRenewalURL;
			}
		} else {
			return licenseRenewalURL;
		}
	}
}
