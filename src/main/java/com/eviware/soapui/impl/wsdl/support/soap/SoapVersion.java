/*
 * Describes the two SOAP versions as fixed instances holding name, version string, envelope
 * namespace and content type; the nested Utils maps a content type, an envelope namespace or a
 * stored version string back to one of them. The constructor is private, so Soap11 and Soap12 are
 * the only instances and callers can compare them with ==.
 */
package com.eviware.soapui.impl.wsdl.support.soap;

import javax.xml.namespace.QName;

/**
 * A SOAP version: its envelope namespace, content type and the names of the envelope parts.
 */
public final class SoapVersion {
	/**
	 * Compared by identity, as in soapVersion == SoapVersion.Soap12, which holds because no other
	 * instance can be made.
	 */
	public static final SoapVersion Soap11 = new SoapVersion("SOAP 1.1", "1.1", "http://schemas.xmlsoap.org/soap/envelope/", "text/xml");
	public static final SoapVersion Soap12 = new SoapVersion("SOAP 1.2", "1.2", "http://www.w3.org/2003/05/soap-envelope",
			"application/soap+xml");

	private final String name;
	private final String version;
	private final String envelopeNamespace;
	private final String contentType;

	private SoapVersion(String name, String version, String envelopeNamespace, String contentType) {
		this.name = name;
		this.version = version;
		this.envelopeNamespace = envelopeNamespace;
		this.contentType = contentType;
	}

	public String getName() {
		return name;
	}

	/**
	 * "1.1" or "1.2", as kept in the interface config.
	 */
	public String getVersion() {
		return version;
	}

	public String getEnvelopeNamespace() {
		return envelopeNamespace;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * A new QName on each call; QName equality compares namespace and local part, so results of
	 * separate calls still compare equal.
	 */
	public QName getEnvelopeQName() {
		return new QName(envelopeNamespace, "Envelope");
	}

	public QName getBodyQName() {
		return new QName(envelopeNamespace, "Body");
	}

	public QName getHeaderQName() {
		return new QName(envelopeNamespace, "Header");
	}

	public QName getFaultQName() {
		return new QName(envelopeNamespace, "Fault");
	}

	@Override
	public String toString() {
		return name;
	}

	public static final class Utils {
		private Utils() {
		}

		/**
		 * SOAP 1.2 for application/soap+xml, SOAP 1.1 for text/xml, otherwise the default.
		 */
		public static SoapVersion getSoapVersionForContentType(String contentType, SoapVersion defaultVersion) {
			if (contentType == null) {
				return defaultVersion;
			}
			// Lowercased and matched by prefix, so parameters after the type still match:
			// "Application/SOAP+XML; charset=utf-8" gives Soap12, while "application/xml" gives
			// defaultVersion.
			String type = contentType.toLowerCase();
			if (type.startsWith(Soap12.contentType)) {
				return Soap12;
			}
			if (type.startsWith(Soap11.contentType)) {
				return Soap11;
			}
			return defaultVersion;
		}

		public static SoapVersion getSoapVersionForNamespace(String namespace) {
			if (Soap11.envelopeNamespace.equals(namespace)) {
				return Soap11;
			}
			if (Soap12.envelopeNamespace.equals(namespace)) {
				return Soap12;
			}
			// Null for a null or unknown namespace, so callers must handle a non-SOAP root.
			return null;
		}

		/**
		 * The version kept as "1.1"/"1.2" in an interface config; SOAP 1.1 when unset.
		 */
		public static SoapVersion getSoapVersionForVersion(String version) {
			// Only the exact string "1.2" gives Soap12; "1.1", null, "1.2 " or anything else gives
			// Soap11.
			return "1.2".equals(version) ? Soap12 : Soap11;
		}
	}
}
