// Stand-in for the Confluent schema-registry client interface (not served on Maven Central): the
// lookups this program and the Avro serde stand-ins make.
package io.confluent.kafka.schemaregistry.client;

import org.apache.avro.Schema;

import java.io.IOException;

public interface SchemaRegistryClient {
    SchemaMetadata getLatestSchemaMetadata(String subject) throws IOException;

    Schema getBySubjectAndID(String subject, int id) throws IOException;

    Schema getById(int id) throws IOException;

    int register(String subject, Schema schema) throws IOException;
}
