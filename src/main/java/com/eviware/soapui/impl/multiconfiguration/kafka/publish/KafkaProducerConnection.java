/*
 * Holds one producer built from the given properties and forwards sends to it. Releasing and
 * closing both close that producer.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka.publish;

import com.eviware.soapui.model.Releasable;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

import java.util.Properties;
import java.util.concurrent.Future;

/**
 * A Kafka producer opened with the step's properties, kept open between runs by a connection
 * manager.
 */
public class KafkaProducerConnection implements Releasable {
    private final KafkaProducer<String, Object> producer;

    public KafkaProducerConnection(Properties properties) {
        producer = new KafkaProducer<>(properties);
    }

    public Future<RecordMetadata> send(ProducerRecord<String, Object> record) {
        // Asynchronous: the returned future completes when the send is acknowledged or fails.
        return producer.send(record);
    }

    public void close() {
        producer.close();
    }

    @Override
    public void release() {
        close();
    }
}
