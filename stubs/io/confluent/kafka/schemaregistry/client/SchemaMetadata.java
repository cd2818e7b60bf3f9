// Stand-in for the Confluent schema-registry client's schema metadata (not served on Maven
// Central): id, version, type and text of a registered schema.
package io.confluent.kafka.schemaregistry.client;

public class SchemaMetadata {
    private final int id;
    private final int version;
    private final String schemaType;
    private final String schema;

    public SchemaMetadata(int id, int version, String schemaType, String schema) {
        this.id = id;
        this.version = version;
        this.schemaType = schemaType;
        this.schema = schema;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public String getSchema() {
        return schema;
    }
}
