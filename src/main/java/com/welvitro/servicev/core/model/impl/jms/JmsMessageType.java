package com.welvitro.servicev.core.model.impl.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;
import jakarta.jms.StreamMessage;
import jakarta.jms.TextMessage;

import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

/**
 * The kind of JMS message a mock response sends. The response's text is the body of a TEXT
 * message; for the other kinds it is a script that builds the object or writes the body.
 */
public enum JmsMessageType {
    TEXT, BYTES, MAP, OBJECT, STREAM;

    public Message createEmptyMessage(Session session) throws JMSException {
        switch (this) {
            case BYTES:
                return session.createBytesMessage();
            case MAP:
                return session.createMapMessage();
            case OBJECT:
                return session.createObjectMessage();
            case STREAM:
                return session.createStreamMessage();
            default:
                return session.createTextMessage();
        }
    }

    /**
     * The body as text: the text of a text message, the bytes of a bytes message as UTF-8, the
     * entries of a map message as name=value lines, the object of an object message as its
     * toString; empty for other messages and for null.
     */
    public static String getStringContent(Message message) throws JMSException {
        if (message instanceof TextMessage textMessage) {
            String text = textMessage.getText();
            return text == null ? "" : text;
        } else if (message instanceof BytesMessage bytesMessage) {
            bytesMessage.reset();
            byte[] bytes = new byte[(int) bytesMessage.getBodyLength()];
            bytesMessage.readBytes(bytes);
            bytesMessage.reset();
            return new String(bytes, StandardCharsets.UTF_8);
        } else if (message instanceof MapMessage mapMessage) {
            StringBuilder content = new StringBuilder();
            for (Enumeration<?> names = mapMessage.getMapNames(); names.hasMoreElements(); ) {
                String name = String.valueOf(names.nextElement());
                content.append(name).append('=').append(mapMessage.getObject(name)).append('\n');
            }
            return content.toString();
        } else if (message instanceof ObjectMessage objectMessage) {
            return String.valueOf(objectMessage.getObject());
        }
        return "";
    }
}
