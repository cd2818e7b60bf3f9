package com.eviware.soapui.impl.wsdl.support.soap;

import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.iface.Attachment;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * SOAP helpers: reading envelopes and finding the WSDL operation a request is for.
 */
public final class SoapUtils {
	private SoapUtils() {
	}

	/**
	 * The name of the first element inside the Body of an envelope; null when there is none.
	 */
	public static QName getBodyElementQName(XmlObject envelope, SoapVersion soapVersion) {
		if (envelope == null) {
			return null;
		}
		XmlCursor cursor = envelope.newCursor();
		try {
			if (!cursor.toFirstChild() || !cursor.getName().getLocalPart().equals("Envelope")) {
				return null;
			}
			if (!cursor.toFirstChild()) {
				return null;
			}
			while (!cursor.getName().getLocalPart().equals("Body")) {
				if (!cursor.toNextSibling()) {
					return null;
				}
			}
			return cursor.toFirstChild() ? cursor.getName() : null;
		} finally {
			cursor.dispose();
		}
	}

	/**
	 * The namespace of the envelope's root element, which tells the SOAP version.
	 */
	public static String getEnvelopeNamespace(XmlObject envelope) {
		XmlCursor cursor = envelope.newCursor();
		try {
			return cursor.toFirstChild() ? cursor.getName().getNamespaceURI() : null;
		} finally {
			cursor.dispose();
		}
	}

	/**
	 * The operation a request is for: first one whose SOAP action and body element both fit, then
	 * one whose body element fits (for rpc style: whose name is the body element), then one whose
	 * SOAP action fits. With requireSoapVersion only operations of the request's SOAP version
	 * count; with requireSoapAction only those whose SOAP action equals the request's.
	 */
	public static WsdlOperation findOperationForRequest(SoapVersion soapVersion, String soapAction, XmlObject requestContent,
			List<WsdlOperation> operations, boolean requireSoapVersion, boolean requireSoapAction, Attachment[] attachments)
			throws DispatchException {
		QName bodyElement = getBodyElementQName(requestContent, soapVersion);
		String action = soapAction == null ? "" : soapAction;
		WsdlOperation elementMatch = null;
		WsdlOperation actionMatch = null;
		for (WsdlOperation operation : operations) {
			if (operation == null) {
				continue;
			}
			if (requireSoapVersion && operation.getInterface().getSoapVersion() != soapVersion) {
				continue;
			}
			String operationAction = operation.getAction() == null ? "" : operation.getAction();
			boolean actionFits = operationAction.equals(action);
			if (requireSoapAction && !actionFits) {
				continue;
			}
			boolean elementFits = bodyElement != null && bodyElementFits(operation, bodyElement);
			if (actionFits && elementFits) {
				return operation;
			}
			if (elementFits && elementMatch == null) {
				elementMatch = operation;
			}
			if (actionFits && !action.isEmpty() && actionMatch == null) {
				actionMatch = operation;
			}
		}
		if (elementMatch != null) {
			return elementMatch;
		}
		if (actionMatch != null) {
			return actionMatch;
		}
		throw new DispatchException("Missing operation for soapAction [" + action + "] and body element [" + bodyElement
				+ "] with SOAP Version [" + soapVersion + "]");
	}

	private static boolean bodyElementFits(WsdlOperation operation, QName bodyElement) {
		QName expected = operation.getRequestBodyElementQName();
		if (expected != null) {
			return expected.equals(bodyElement);
		}
		return bodyElement.getLocalPart().equals(operation.getBindingOperationName());
	}
}
