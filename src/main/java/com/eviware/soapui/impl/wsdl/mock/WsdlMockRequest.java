package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.impl.support.AbstractMockRequest;
import com.eviware.soapui.impl.wsdl.support.soap.SoapUtils;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * A SOAP request received by a SOAP mock service: its SOAP version, SOAP action and envelope.
 */
public class WsdlMockRequest extends AbstractMockRequest {
	private XmlObject requestXmlObject;

	public WsdlMockRequest(HttpServletRequest request, HttpServletResponse response, WsdlMockRunContext context) {
		super(request, response, context);
	}

	/**
	 * From the content type (application/soap+xml is SOAP 1.2, text/xml SOAP 1.1); for any other
	 * content type, from the envelope's namespace; SOAP 1.1 when neither tells.
	 */
	public SoapVersion getSoapVersion() {
		SoapVersion version = SoapVersion.Utils.getSoapVersionForContentType(getContentType(), null);
		if (version != null) {
			return version;
		}
		try {
			SoapVersion fromEnvelope = SoapVersion.Utils.getSoapVersionForNamespace(SoapUtils.getEnvelopeNamespace(getRequestXmlObject()));
			return fromEnvelope == null ? SoapVersion.Soap11 : fromEnvelope;
		} catch (XmlException e) {
			return SoapVersion.Soap11;
		}
	}

	/**
	 * The SOAPAction header (SOAP 1.1) or the action parameter of the content type (SOAP 1.2),
	 * without quotes; null when the request has none.
	 */
	public String getSoapAction() {
		String action = getHttpRequest().getHeader("SOAPAction");
		if (action == null && getContentType() != null) {
			for (String part : getContentType().split(";")) {
				String trimmed = part.trim();
				if (trimmed.toLowerCase().startsWith("action=")) {
					action = trimmed.substring("action=".length());
				}
			}
		}
		if (action != null && action.length() > 1 && action.startsWith("\"") && action.endsWith("\"")) {
			action = action.substring(1, action.length() - 1);
		}
		return action;
	}

	@Override
	public synchronized XmlObject getRequestXmlObject() throws XmlException {
		if (requestXmlObject == null) {
			requestXmlObject = super.getRequestXmlObject();
		}
		return requestXmlObject;
	}

	@Override
	public void setRequestContent(String requestContent) {
		super.setRequestContent(requestContent);
		requestXmlObject = null;
	}

	/**
	 * The first element inside the envelope's Body.
	 */
	@Override
	public XmlObject getContentElement() throws XmlException {
		XmlObject envelope = getRequestXmlObject();
		XmlCursor cursor = envelope.newCursor();
		try {
			if (!cursor.toFirstChild() || !cursor.toFirstChild()) {
				return null;
			}
			while (!cursor.getName().getLocalPart().equals("Body")) {
				if (!cursor.toNextSibling()) {
					return null;
				}
			}
			return cursor.toFirstChild() ? cursor.getObject() : null;
		} finally {
			cursor.dispose();
		}
	}
}
