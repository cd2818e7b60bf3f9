package com.welvitro.servicev.core.model.jms;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.welvitro.servicev.core.model.impl.jms.JmsMessageType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The settings of a JMS mock response as a bean: the message text (or script), its type and JMS
 * headers, where it is sent and whether it goes to the incoming message's JMSReplyTo instead.
 * Every setter fires a property change named after the field, so that the settings can be kept in
 * step with the stored response properties.
 */
public class BindableJmsMockResponse {
    private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private String messageAsString;
    private JmsMessageType type = JmsMessageType.TEXT;
    private String correlationId;
    private String deliveryMode;
    private JMSEndpoint destination;
    private JMSEndpoint replyTo;
    private String manualDestination;
    private boolean useIncomingReplyTo;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public String getMessageAsString() {
        return messageAsString;
    }

    public void setMessageAsString(String messageAsString) {
        String old = this.messageAsString;
        this.messageAsString = messageAsString;
        changeSupport.firePropertyChange("messageAsString", old, messageAsString);
    }

    public JmsMessageType getType() {
        return type;
    }

    public void setType(JmsMessageType type) {
        JmsMessageType old = this.type;
        this.type = type;
        changeSupport.firePropertyChange("type", old, type);
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        String old = this.correlationId;
        this.correlationId = correlationId;
        changeSupport.firePropertyChange("correlationId", old, correlationId);
    }

    /**
     * "PERSISTENT" or "NON_PERSISTENT" (see JMSHeader); null means persistent.
     */
    public String getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(String deliveryMode) {
        String old = this.deliveryMode;
        this.deliveryMode = deliveryMode;
        changeSupport.firePropertyChange("deliveryMode", old, deliveryMode);
    }

    public JMSEndpoint getDestination() {
        return destination;
    }

    public void setDestination(JMSEndpoint destination) {
        JMSEndpoint old = this.destination;
        this.destination = destination;
        changeSupport.firePropertyChange("destination", old, destination);
    }

    /**
     * The destination written into the sent message's JMSReplyTo header; its send name is looked
     * up.
     */
    public JMSEndpoint getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(JMSEndpoint replyTo) {
        JMSEndpoint old = this.replyTo;
        this.replyTo = replyTo;
        changeSupport.firePropertyChange("replyTo", old, replyTo);
    }

    /**
     * The response's own send configuration in its stored text form (ManualJmsConfiguration).
     */
    public String getManualDestination() {
        return manualDestination;
    }

    public void setManualDestination(String manualDestination) {
        String old = this.manualDestination;
        this.manualDestination = manualDestination;
        changeSupport.firePropertyChange("manualDestination", old, manualDestination);
    }

    public boolean isUseIncomingReplyTo() {
        return useIncomingReplyTo;
    }

    public void setUseIncomingReplyTo(boolean useIncomingReplyTo) {
        boolean old = this.useIncomingReplyTo;
        this.useIncomingReplyTo = useIncomingReplyTo;
        changeSupport.firePropertyChange("useIncomingReplyTo", old, useIncomingReplyTo);
    }
}
