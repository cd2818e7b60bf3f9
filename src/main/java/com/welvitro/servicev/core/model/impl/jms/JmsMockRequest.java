/*
 * Adapts a received JMS message, held in a JmsVirtRequest, to the mock-request interface that
 * response selection reads. Each content accessor reads the message through the virt request on
 * every call and caches nothing. The views differ: text goes through JmsMessageType, raw data uses
 * the message's toString, and XML parsing accepts only non-empty text messages. Both context
 * getters return the same run context, and the content cannot be replaced.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.ready.virt.mock.CustomMockRequest;
import com.eviware.soapui.support.xml.XmlUtils;
import com.welvitro.servicev.core.model.jms.JmsMessageWrapperFactory;
import com.welvitro.servicev.core.model.jms.MessageWrapper;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.TextMessage;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsMockRequest implements CustomMockRequest {
	private final JmsVirtRequest virtRequest;
	private final WsdlMockRunContext context;
	private final Logger log = LoggerFactory.getLogger(JmsMockRequest.class);

	public JmsMockRequest(JmsVirtRequest virtRequest, WsdlMockRunContext context) {
		this.virtRequest = virtRequest;
		this.context = context;
	}

    @Override
	public MockRunContext getContext() {
		return context;
	}

	@Override
	public MockRunContext getRequestContext() {
		return context;
	}

    @Override
	public XmlObject getContentElement() throws XmlException {
		// Both XML accessors share one parser, so a non-text message fails the same way whichever
		// one a dispatcher calls.
		return getRequestContentAsXml();
	}

	@Override
	public String getRequestContent() {
		// A JMSException yields an empty string instead of propagating.
		try {
			return JmsMessageType.getStringContent(getMessage());
		} catch (JMSException jmse) {
			log.error("Unable to read content from JMS Message", jmse);
			return "";
		}
	}

	@Override
	public byte[] getRawRequestData() {
		// Encodes the message object's toString form with the platform default charset, not the
		// payload.
		return getMessage().toString().getBytes();
	}

	@Override
	public String getProtocol() {
		return "jms";
	}

	@Override
	public XmlObject getRequestXmlObject() throws XmlException {
		return getRequestContentAsXml();
	}

	/**
	 * Only a TextMessage with non-empty text is parsed. Empty text, other message types and a
	 * JMSException all end in XmlException; a JMSException is logged first.
	 */
	private XmlObject getRequestContentAsXml() throws XmlException {
		Message message = getMessage();
		try {
            if (message instanceof TextMessage textMessage) {
                String content = textMessage.getText();
                // A null or empty body falls through to the XmlException below rather than
                // yielding an empty document.
                if (content != null && content.length() > 0) {
					return XmlUtils.createXmlObject(((TextMessage) message).getText(),
							XmlUtils.createDefaultXmlOptions());
				}
			}

		} catch (JMSException e) {
			log.error("Unable to get text from JMS Message or Message was empty.");
		}

		// Every path that did not return ends here, so XPath and query matching only ever see an
		// XmlException.
		throw new XmlException("Message is not a TextMessage, so XPATH and QUERY_MATCH will not work");
	}

	@Override
	public void setRequestContent(String content) {
		// The content comes only from the received message, so selection code that tries to
		// rewrite it fails here.
		throw new UnsupportedOperationException("setRequestContent");
    }

    public JmsVirtRequest getVirtRequest() {
        return virtRequest;
    }


	public MessageWrapper getMessageWrapper() {
		// Nothing is cached here; each call asks the factory again for the current message.
		return JmsMessageWrapperFactory.createWrapperFor(getMessage());
	}

	public Message getMessage() {
        return virtRequest.getMessage();
    }
}
