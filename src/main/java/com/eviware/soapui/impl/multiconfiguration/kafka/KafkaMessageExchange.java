/*
 * Wraps one received Kafka ConsumerRecord as a response-only message exchange for a test step. The
 * timestamp is the record's own, or 0 when the record is null. The content is the record value's
 * toString, or null when the record or its value is null. There is never request content, a
 * Response object, an endpoint or a measured time.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.wsdl.support.AbstractNonHttpMessageExchange;
import com.eviware.soapui.model.iface.Response;

import org.apache.kafka.clients.consumer.ConsumerRecord;

public class KafkaMessageExchange extends AbstractNonHttpMessageExchange<ProMultiConfigurationTestStep> {

    private final ConsumerRecord<Object, Object> consumerRecord;

    public KafkaMessageExchange(ProMultiConfigurationTestStep testStep, ConsumerRecord<Object, Object> consumerRecord) {
        super(testStep);
        this.consumerRecord = consumerRecord;
    }

    @Override
    public long getTimestamp() {
        return consumerRecord != null ? consumerRecord.timestamp() : 0;
    }

    @Override
    public long getTimeTaken() {
        return 0;
    }

    public boolean isDiscarded() {
        return false;
    }

    @Override
    public String getRequestContent() {
        return null;
    }

    @Override
    public String getResponseContent() {
        return consumerRecord != null && consumerRecord.value() != null ? consumerRecord.value().toString() : null;
    }

    public String getEndpoint() {
        return null;
    }

    @Override
    public Response getResponse() {
        return null;
    }

    @Override
    public boolean hasRequest(boolean withResource) {
        return false;
    }

    @Override
    public boolean hasResponse() {
        // A response is reported even for a null record, so callers can still get null from
        // getResponseContent.
        return true;
    }
}
