/*
 * Turns a JMS message into a MessageWrapper built from four parts: a type label taken from the
 * message's interface, the standard headers, the message properties and the body as text.
 * createWrapperFor is the only entry point. The private helpers each read one part and pass any
 * JMSException up. If any read fails, the wrapper keeps only the type label, with empty headers
 * and properties and no body.
 */
package com.welvitro.servicev.core.model.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;
import jakarta.jms.StreamMessage;
import jakarta.jms.TextMessage;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies a JMS message into a MessageWrapper: the JMS headers, the message properties and the body
 * as text (bytes as UTF-8, map entries as name=value lines).
 */
public final class JmsMessageWrapperFactory {
    private static final Logger log = LoggerFactory.getLogger(JmsMessageWrapperFactory.class);

    private JmsMessageWrapperFactory() {
    }

    /**
     * Null for a null message.
     */
    public static MessageWrapper createWrapperFor(Message message) {
        if (message == null) {
            return null;
        }
        try {
            return new MessageWrapper(messageType(message), headers(message), properties(message), body(message));
        } catch (JMSException e) {
            // messageType is safe to call again here because it only tests interfaces and cannot
            // throw.
            log.error("Failed to read the JMS message", e);
            return new MessageWrapper(messageType(message), Collections.emptyMap(), Collections.emptyMap(), null);
        }
    }

    private static String messageType(Message message) {
        // The checks run in this order and the first matching interface wins. A message matching
        // none of them, such as a plain Message, is labelled MESSAGE.
        if (message instanceof TextMessage) {
            return "TEXT";
        } else if (message instanceof BytesMessage) {
            return "BYTES";
        } else if (message instanceof MapMessage) {
            return "MAP";
        } else if (message instanceof ObjectMessage) {
            return "OBJECT";
        } else if (message instanceof StreamMessage) {
            return "STREAM";
        }
        return "MESSAGE";
    }

    private static Map<String, String> headers(Message message) throws JMSException {
        // LinkedHashMap keeps insertion order, so the headers always come out in the order put
        // below.
        Map<String, String> headers = new LinkedHashMap<>();
        // Headers read as strings go in as they are and may be null. Other values go through
        // String.valueOf, so an absent destination or reply-to becomes the text "null".
        headers.put("JMSMessageID", message.getJMSMessageID());
        headers.put("JMSCorrelationID", message.getJMSCorrelationID());
        headers.put("JMSDestination", String.valueOf(message.getJMSDestination()));
        headers.put("JMSReplyTo", String.valueOf(message.getJMSReplyTo()));
        headers.put("JMSDeliveryMode", String.valueOf(message.getJMSDeliveryMode()));
        headers.put("JMSPriority", String.valueOf(message.getJMSPriority()));
        headers.put("JMSExpiration", String.valueOf(message.getJMSExpiration()));
        headers.put("JMSTimestamp", String.valueOf(message.getJMSTimestamp()));
        headers.put("JMSType", message.getJMSType());
        headers.put("JMSRedelivered", String.valueOf(message.getJMSRedelivered()));
        return headers;
    }

    private static Map<String, String> properties(Message message) throws JMSException {
        Map<String, String> properties = new LinkedHashMap<>();
        for (Enumeration<?> names = message.getPropertyNames(); names.hasMoreElements(); ) {
            String name = String.valueOf(names.nextElement());
            // Each property value is turned into text through String.valueOf, so a null value
            // becomes "null".
            properties.put(name, String.valueOf(message.getObjectProperty(name)));
        }
        return properties;
    }

    private static String body(Message message) throws JMSException {
        if (message instanceof TextMessage) {
            return ((TextMessage) message).getText();
        } else if (message instanceof BytesMessage) {
            BytesMessage bytesMessage = (BytesMessage) message;
            // reset moves the read position to the start of the body, so the whole body is read
            // even after earlier reads. The second reset leaves the message readable again for
            // later readers.
            bytesMessage.reset();
            byte[] bytes = new byte[(int) bytesMessage.getBodyLength()];
            bytesMessage.readBytes(bytes);
            bytesMessage.reset();
            return new String(bytes, StandardCharsets.UTF_8);
        } else if (message instanceof MapMessage) {
            MapMessage mapMessage = (MapMessage) message;
            StringBuilder body = new StringBuilder();
            for (Enumeration<?> names = mapMessage.getMapNames(); names.hasMoreElements(); ) {
                String name = String.valueOf(names.nextElement());
                // Example: entries a=1 and b=true give "a=1\nb=true\n", in the order getMapNames
                // returns them.
                body.append(name).append('=').append(mapMessage.getObject(name)).append('\n');
            }
            return body.toString();
        } else if (message instanceof ObjectMessage) {
            return String.valueOf(((ObjectMessage) message).getObject());
        }
        // StreamMessage and plain messages get no body text; a stream's contents are not read.
        return null;
    }
}
