// Stand-in for the Confluent caching schema-registry client (not served on Maven Central): asks
// the registry through RestService and keeps the schemas it got by id (up to the given capacity).
package io.confluent.kafka.schemaregistry.client;

import com.fasterxml.jackson.databind.JsonNode;
import io.confluent.kafka.schemaregistry.client.rest.RestService;
import org.apache.avro.Schema;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CachedSchemaRegistryClient implements SchemaRegistryClient {
    private static final String AVRO = "AVRO";

    private final RestService restService;
    private final Map<Integer, Schema> schemasById;

    public CachedSchemaRegistryClient(RestService restService, int capacity, Map<String, ?> configs) {
        this.restService = restService;
        restService.configure(configs);
        this.schemasById = new LinkedHashMap<Integer, Schema>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Schema> eldest) {
                return size() > Math.max(1, capacity);
            }
        };
    }

    @Override
    public SchemaMetadata getLatestSchemaMetadata(String subject) throws IOException {
        JsonNode node = restService.getLatestVersion(subject);
        return new SchemaMetadata(node.get("id").asInt(), node.path("version").asInt(),
                node.hasNonNull("schemaType") ? node.get("schemaType").asText() : AVRO, node.get("schema").asText());
    }

    @Override
    public Schema getBySubjectAndID(String subject, int id) throws IOException {
        // The subject is ignored here and schemas are looked up and cached by id alone, whereas
        // the real Confluent client also passes the subject when it looks up an id.
        return getById(id);
    }

    @Override
    public synchronized Schema getById(int id) throws IOException {
        Schema schema = schemasById.get(id);
        if (schema == null) {
            JsonNode node = restService.getId(id);
            String type = node.hasNonNull("schemaType") ? node.get("schemaType").asText() : AVRO;
            if (!AVRO.equals(type)) {
                throw new IOException("Schema " + id + " is of type " + type + ", not " + AVRO);
            }
            schema = new Schema.Parser().parse(node.get("schema").asText());
            schemasById.put(id, schema);
        }
        return schema;
    }

    @Override
    public synchronized int register(String subject, Schema schema) throws IOException {
        int id = restService.registerSchema(schema.toString(), subject);
        schemasById.put(id, schema);
        return id;
    }
}
