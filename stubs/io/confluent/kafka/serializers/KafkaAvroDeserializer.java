// Stand-in for the Confluent Avro deserializer (not served on Maven Central): reads the registry
// wire format, fetches the writer schema by id from the schema registry and decodes the Avro record.
package io.confluent.kafka.serializers;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

public class KafkaAvroDeserializer extends AbstractKafkaAvroSerDe implements Deserializer<Object> {
    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        configureClient(configs);
    }

    @Override
    public Object deserialize(String topic, byte[] bytes) {
        return deserialize(topic, bytes, null);
    }

    public Object deserialize(String topic, byte[] bytes, Schema readerSchema) {
        if (bytes == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        if (bytes.length < 1 + ID_SIZE || buffer.get() != MAGIC_BYTE) {
            throw new SerializationException("Unknown magic byte!");
        }
        int id = buffer.getInt();
        try {
            Schema writerSchema = schemaRegistry.getById(id);
            GenericDatumReader<Object> reader = new GenericDatumReader<>(writerSchema, readerSchema == null ? writerSchema : readerSchema);
            return reader.read(null, DecoderFactory.get().binaryDecoder(bytes, buffer.position(), buffer.remaining(), null));
        } catch (IOException | RuntimeException e) {
            throw new SerializationException("Error deserializing Avro message for id " + id, e);
        }
    }
}
