package com.eviware.soapui.impl.wsdl.support.soap;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Builds SOAP messages that do not come from a configured response: faults and empty envelopes.
 */
public final class SoapMessageBuilder {
	private SoapMessageBuilder() {
	}

	/**
	 * A SOAP fault with the code ("Server"/"Client" in SOAP 1.1 terms; "Receiver"/"Sender" are
	 * used for SOAP 1.2) and the message.
	 */
	public static String buildFault(String faultcode, String faultstring, SoapVersion soapVersion) {
		String text = StringEscapeUtils.escapeXml10(faultstring == null ? "" : faultstring);
		if (soapVersion == SoapVersion.Soap12) {
			String code = "Server".equals(faultcode) ? "Receiver" : "Client".equals(faultcode) ? "Sender" : faultcode;
			return "<soap:Envelope xmlns:soap=\"" + soapVersion.getEnvelopeNamespace() + "\">\n" +
					"   <soap:Body>\n" +
					"      <soap:Fault>\n" +
					"         <soap:Code><soap:Value>soap:" + code + "</soap:Value></soap:Code>\n" +
					"         <soap:Reason><soap:Text xml:lang=\"en\">" + text + "</soap:Text></soap:Reason>\n" +
					"      </soap:Fault>\n" +
					"   </soap:Body>\n" +
					"</soap:Envelope>";
		}
		return "<soapenv:Envelope xmlns:soapenv=\"" + soapVersion.getEnvelopeNamespace() + "\">\n" +
				"   <soapenv:Body>\n" +
				"      <soapenv:Fault>\n" +
				"         <faultcode>soapenv:" + faultcode + "</faultcode>\n" +
				"         <faultstring>" + text + "</faultstring>\n" +
				"      </soapenv:Fault>\n" +
				"   </soapenv:Body>\n" +
				"</soapenv:Envelope>";
	}

	/**
	 * An envelope with an empty header and body, the starting content of a new response.
	 */
	public static String buildEmptyMessage(SoapVersion soapVersion) {
		return "<soapenv:Envelope xmlns:soapenv=\"" + soapVersion.getEnvelopeNamespace() + "\">\n" +
				"   <soapenv:Header/>\n" +
				"   <soapenv:Body/>\n" +
				"</soapenv:Envelope>";
	}
}
