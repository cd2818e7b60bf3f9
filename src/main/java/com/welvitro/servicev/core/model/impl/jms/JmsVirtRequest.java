/*
 * Holds one received JMS message together with the mock operation that received it, the session it
 * arrived on and the time this object was created. Responses are read from the operation on each
 * call, so later changes to its response list show up.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.welvitro.servicev.core.model.VirtRequest;

import jakarta.jms.Message;
import jakarta.jms.Session;

import java.util.List;

public class JmsVirtRequest implements VirtRequest {
    private final long timestamp;
    private final Message message;
    private final JmsMockOperation operation;
    private final Session session;

    public JmsVirtRequest(Message message, JmsMockOperation operation, Session session) {
        // Creation time in epoch milliseconds, not a time read from the JMS message.
        timestamp = System.currentTimeMillis();
        this.message = message;
        this.operation = operation;
        this.session = session;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Session getSession() {
        return session;
    }

    public JmsMockResponse[] getResponses() {
        List<JmsMockResponse> responses = operation.getMockResponses();
        return responses.toArray(new JmsMockResponse[responses.size()]);
    }

    public Message getMessage() {
        return message;
    }

    public JmsMockOperation getMockOperation() {
        return operation;
    }
}
