// Stand-in for the common part of the Confluent Avro serializer and deserializer (not served on
// Maven Central): the registry client built from the serde configs (schema.registry.url, basic-auth
// user info) and the wire format (magic byte 0, four-byte schema id, Avro binary).
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.RestService;
import io.confluent.kafka.schemaregistry.client.rest.utils.UrlList;
import org.apache.kafka.common.config.ConfigException;

import java.util.Map;

public abstract class AbstractKafkaAvroSerDe {
    public static final String SCHEMA_REGISTRY_URL_CONFIG = "schema.registry.url";
    protected static final byte MAGIC_BYTE = 0x0;
    protected static final int ID_SIZE = 4;
    private static final int CACHE_CAPACITY = 1000;

    protected SchemaRegistryClient schemaRegistry;

    protected void configureClient(Map<String, ?> configs) {
        Object url = configs.get(SCHEMA_REGISTRY_URL_CONFIG);
        if (url == null) {
            throw new ConfigException("Missing required configuration \"" + SCHEMA_REGISTRY_URL_CONFIG + "\"");
        }
        schemaRegistry = new CachedSchemaRegistryClient(new RestService(new UrlList(url.toString())), CACHE_CAPACITY, configs);
    }
}
