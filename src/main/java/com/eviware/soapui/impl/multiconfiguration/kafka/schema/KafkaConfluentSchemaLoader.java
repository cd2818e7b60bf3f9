/*
 * Looks up the newest schema registered for a Kafka topic's value in a Confluent schema registry
 * and keeps it as raw text and as a parsed Avro schema. The caller invokes loadLatestSchema with a
 * step and a topic, then reads the results through the two getters; before any load both return
 * null. Security settings from the step's connection settings go through the inherited
 * authorization support before the registry client is built. Each lookup failure, and any schema
 * type other than AVRO, surfaces as a MultiConfigurationStepException, and the underlying message
 * is only logged.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka.schema;

import com.eviware.soapui.impl.multiconfiguration.exceptions.MultiConfigurationStepException;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonStep;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaMetadata;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.RestService;
import io.confluent.kafka.schemaregistry.client.rest.utils.UrlList;

import javax.annotation.Nonnull;

import org.apache.avro.Schema;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KafkaConfluentSchemaLoader extends KafkaConfluentSchemaAuthorization {

    private static final Logger logger = LogManager.getLogger(KafkaConfluentSchemaLoader.class);

    private static final String AVRO_TYPE = "AVRO";
    /**
     * Subject name for a topic's value schema: topic "orders" becomes subject "orders-value".
     */
    private static final String SUBJECT_NAME_FORMAT = "%s-value";
    /**
     * Capacity given to the cached registry client; a new client is built on every load, so its
     * cache never outlives one call.
     */
    private static final int CACHE_CAPACITY = 1;

    /**
     * Schema text of the latest version, set only when that version's type is AVRO.
     */
    private String schemaString;
    private Schema apacheAvroSchema;

    public KafkaConfluentSchemaLoader(WsdlProject project) {
        super(project);
    }

    public void loadLatestSchema(KafkaCommonStep kafkaTestStep, @Nonnull String topicName) throws MultiConfigurationStepException {
        // Runs before the registry URL and client properties are read below, so both come from
        // this step's connection settings.
        initializeSecurityProperties(kafkaTestStep.getConnectionSettings());
        UrlList baseUrls = new UrlList(getSchemaRegistryUrlString());
        RestService restService = new RestService(baseUrls);
        SchemaRegistryClient client = new CachedSchemaRegistryClient(restService, CACHE_CAPACITY, getProperties());

        String subjectName = String.format(SUBJECT_NAME_FORMAT, topicName);
        SchemaMetadata latestSchemaMetadata;
        try {
            // Every failure here, whether the subject is absent or the registry cannot be reached,
            // is reported as a missing subject.
            latestSchemaMetadata = client.getLatestSchemaMetadata(subjectName);
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new MultiConfigurationStepException(String.format("Subject \"%s\" was not found.", subjectName));
        }

        try {
            // Fetches by the id of the latest version, so the parsed schema matches the version
            // whose text is read below.
            apacheAvroSchema = client.getBySubjectAndID(subjectName, latestSchemaMetadata.getId());
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new MultiConfigurationStepException("Unable to find Confluent settings.");
        }

        String confluentSchemaType = latestSchemaMetadata.getSchemaType();
        // A null type fails this check and is reported as unsupported, with "null" in the message.
        if (AVRO_TYPE.equals(confluentSchemaType)) {
            schemaString = latestSchemaMetadata.getSchema();
        } else {
            String errorMessage = String.format("The schema type is \"%s\". Only the \"%s\" schema type is supported.",
                    confluentSchemaType, AVRO_TYPE);
            logger.error(errorMessage);
            throw new MultiConfigurationStepException(errorMessage);
        }
    }

    public String getSchemaString() {
        return schemaString;
    }

    public Schema getApacheAvroSchema() {
        return apacheAvroSchema;
    }
}
