/*
 * Wraps the Avro deserializer so that a payload it cannot decode is logged with a fixed message
 * and yields null instead of a SerializationException.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka.subscribe;

import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import org.apache.avro.Schema;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomKafkaAvroDeserializer extends KafkaAvroDeserializer {

    private static final String DESERIALIZE_ERROR_MESSAGE = "Unable to deserialize the message with current connection settings.";
    private static final Logger logger = LogManager.getLogger(CustomKafkaAvroDeserializer.class);

    @Override
    public Object deserialize(String s, byte[] bytes) {
        try {
            // Only SerializationException becomes a null result; other runtime exceptions still
            // propagate, and callers must accept null records.
            return super.deserialize(s, bytes);
        } catch (SerializationException e) {
            logger.error(DESERIALIZE_ERROR_MESSAGE);
            return null;
        }
    }

    @Override
    public Object deserialize(String topic, byte[] bytes, Schema readerSchema) {
        try {
            // Same handling as the two-argument form, used when a reader schema is supplied.
            return super.deserialize(topic, bytes, readerSchema);
        } catch (SerializationException e) {
            logger.error(DESERIALIZE_ERROR_MESSAGE);
            return null;
        }
    }
}
