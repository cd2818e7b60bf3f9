/*
 * Prepares and sends Kafka messages for a publish test step. initialize must run before
 * produceMessage. It resets the headers, key and partition and sets the serializer properties. It
 * then sorts the step's metadata parameters into record headers, topic placeholders and the key
 * and partition, and loads the latest schema for the Confluent Avro type. produceMessage converts
 * the payload, takes a producer from the context's connection manager under a per-step client id
 * or builds one, sends, and waits for the result, turning failures into
 * MultiConfigurationStepException. release closes any producer still held and frees the schema
 * loader.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka.publish;

import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.exceptions.MultiConfigurationStepException;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaMetadataParameter;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublisherStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.SpecificKafkaParameters;
import com.eviware.soapui.impl.multiconfiguration.kafka.schema.KafkaConfluentSchemaLoader;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.teststeps.common.ConnectionManager;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.support.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;

import org.apache.avro.AvroTypeException;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.JsonDecoder;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.errors.InvalidTopicException;
import org.apache.kafka.common.errors.SaslAuthenticationException;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KafkaPublishServant implements Releasable
{
	private final static Logger logger = LogManager.getLogger(KafkaPublishServant.class);
	/**
	 * A path parameter named region is searched for as the text {region} in the topic name.
	 */
	private final static String placeholderFormat = "{%s}";
	/**
	 * Combined with the step id, this gives the key under which the producer is stored in and
	 * fetched from the connection manager.
	 */
	private final static String producerClientIdFormat = "test-step-kafka-producer-%s";
	private WsdlProject project;
	private Properties producerProperties;
	private List<Header> headers;
	private String key;
	private Integer partition;
	private String channelName;
	private MessageType messageType;
	private KafkaConfluentSchemaLoader schemaLoader;
	/**
	 * Holds the producer used by the last send until it is handed to the connection manager or
	 * closed by release.
	 */
	private KafkaProducerConnection connection;
	private String connectionName = "";

	public KafkaPublishServant(WsdlProject project) {
		this.producerProperties = new Properties();
		this.project = project;
	}

	/**
	 * Only the Confluent Avro type loads a schema, looked up by the current channel name. Other
	 * exceptions are wrapped using their message. The loader's settings are copied into the
	 * producer properties only after loading succeeds.
	 */
	public void initializeSchemaRegistryUrl(KafkaPublisherStep kafkaPublishStep) throws MultiConfigurationStepException {
		if (messageType == MessageType.JSON_VIA_AVRO_CONFLUENT) {
			this.schemaLoader = new KafkaConfluentSchemaLoader(project);
			try {
				schemaLoader.loadLatestSchema(kafkaPublishStep, getChannelName());
				String schema = schemaLoader.getSchemaString();
				logger.info(schema);
			} catch (Exception e) {
				if (!(e instanceof MultiConfigurationStepException)) {
					logger.error(e.getMessage());
					throw new MultiConfigurationStepException(e.getMessage());
				}
				throw (MultiConfigurationStepException) e;
			}

			schemaLoader.shareProperties(producerProperties);
		}
	}

	public void initialize(KafkaPublisherStep kafkaPublishStep
			, String channelName
			, List<KafkaMetadataParameter> parameters
			, MessageType messageType) throws MultiConfigurationStepException {
		this.messageType = messageType;
		// These are reset on each call so a reused servant carries no headers, key or partition
		// from earlier. producerProperties is not cleared, so its earlier entries stay unless they
		// are overwritten below.
		this.headers = new ArrayList<Header>();
		this.key = null;
		this.partition = null;
		this.channelName = channelName;

		connectionName = String.format(producerClientIdFormat, kafkaPublishStep.getId());

		producerProperties.setProperty("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		// Only plain JSON sends the text as a string; every other type goes through the Avro
		// serializer, which matches the decoded datum that convertPayload returns for those types.
		String serializerClass = messageType == MessageType.JSON ?
				"org.apache.kafka.common.serialization.StringSerializer"
				: "io.confluent.kafka.serializers.KafkaAvroSerializer";
		producerProperties.setProperty("value.serializer", serializerClass);
		// Caps how long the producer may block, for example while fetching topic metadata, at 10
		// seconds.
		producerProperties.setProperty("max.block.ms", "10000");

		for (KafkaMetadataParameter kafkaMetadataParameter : parameters) {
			String key = kafkaMetadataParameter.getName();
			// A null value becomes empty text for headers, placeholders and the partition. The key
			// below still takes the raw value, which may be null.
			String value = StringUtils.emptyIfNull(kafkaMetadataParameter.getValue());

			switch (kafkaMetadataParameter.getType()) {
			case HEADER:
				// The header bytes use the platform default charset.
				this.headers.add(new RecordHeader(key, value.getBytes()));
				break;
			case PATH:
				String placeholderName = String.format(placeholderFormat, key);
				// For example, topic orders-{region} with PATH parameter region=eu becomes
				// orders-eu.
				this.channelName = StringUtils.replace(this.channelName, placeholderName, value, false, false);
				break;
			case KAFKA:
				// KAFKA parameters other than the key and the partition are ignored.
				if (SpecificKafkaParameters.KEY.getValue().equals(key)) {
					this.key = kafkaMetadataParameter.getValue();
				} else if (SpecificKafkaParameters.PARTITION.getValue().equals(key)) {
					try {
						// "3" gives partition 3, while "x" or an empty value fails and stops
						// initialization with a readable message.
						partition = Integer.valueOf(value);
					} catch (Exception e) {
						String cryPolitely = String.format("Unable to read partition value \"%s\".", value);
						logger.error(cryPolitely);
						throw new MultiConfigurationStepException(cryPolitely);
					}
				}
				break;
			default:
				break;
			}
		}
		// The schema is looked up for the topic with its path parameters filled in.
		initializeSchemaRegistryUrl(kafkaPublishStep);
	}

	public List<Header> getHeaders() {
		return this.headers;
	}

	public String getKey() {
		return this.key;
	}

	public Integer getPartition() {
		return this.partition;
	}

	public String getChannelName() {
		return this.channelName;
	}

	public Properties getProperties() {
		return this.producerProperties;
	}

	/**
	 * JSON text is returned unchanged. For other types, the JSON text is decoded against the
	 * loaded schema into a generic Avro datum. Decoding errors become KafkaException so
	 * produceMessage reports their message, while empty input is rejected first with a hint.
	 */
	private Object convertPayload(String payload) throws MultiConfigurationStepException {
		if (messageType == MessageType.JSON) {
			return payload;
		} else {
			if (StringUtils.isNullOrEmpty(payload)) {
				String noData = "The Avro message is empty. Please add data according to the schema.";
				throw new MultiConfigurationStepException(noData);
			}

			try {
				Schema schema = schemaLoader.getApacheAvroSchema();
				JsonDecoder decoder = (new DecoderFactory()).jsonDecoder(schema, payload);
				DatumReader<Object> reader = new GenericDatumReader<Object>(schema);
				return reader.read(null, decoder);
			} catch (IOException e) {
				throw new KafkaException(e.getMessage());
			} catch (AvroTypeException e) {
				throw new KafkaException(e.getMessage());
			}
		}
	}

	/**
	 * Without a submit context there is no manager, so a new producer is built and kept in the
	 * field until release.
	 */
	private ConnectionManager resolveConnectionManager(SubmitContext context) {
		if (context == null) {
			return null;
		} else {
			return (ConnectionManager) context.getProperty("connection-manager-property");
		}
	}

	/**
	 * A pooled producer stored under this step's client id is reused. Otherwise a new one is built
	 * from the current producer properties.
	 */
	private KafkaProducerConnection obtainConnection(ConnectionManager connectionManager) {
		KafkaProducerConnection connection = null;
		if (connectionManager != null) {
			connection = (KafkaProducerConnection) connectionManager.getConnection(connectionName);
		}
		if (connection == null) {
			connection = new KafkaProducerConnection(producerProperties);
		}
		return connection;
	}

	public void produceMessage(String messageText, SubmitContext context) throws MultiConfigurationStepException {
		ConnectionManager connectionManager = resolveConnectionManager(context);

		Future<RecordMetadata> recordMetadataUnknownYet;
		try {
			Object payload = convertPayload(messageText);

			// The producer is kept in the field so release can close it if it is never handed to a
			// manager.
			connection = obtainConnection(connectionManager);
			ProducerRecord<String, Object> record = new ProducerRecord<String, Object>(getChannelName() // "topic" name
					, getPartition()
					, getKey()
					, payload
					, getHeaders());

			// send returns at once; whether the broker accepted the record is checked below.
			recordMetadataUnknownYet = connection.send(record);
		} catch (java.lang.IllegalStateException e) {
			String cryPolitely = String.format("Unable to publish the message because of connection issues: \"%s\"", e);
			logger.error(cryPolitely);
			throw new MultiConfigurationStepException(cryPolitely);
		} catch (KafkaException e) {
			String cryPolitely = e.getMessage();
			logger.error(cryPolitely);
			Throwable cause = e.getCause();
			if (cause != null) {
				String whyExactly = cause.getMessage();
				if (StringUtils.hasContent(whyExactly)) {
					logger.error(whyExactly);
					cryPolitely = whyExactly;
				}
			}

			throw new MultiConfigurationStepException(cryPolitely);
		} catch (Exception e) {
			String cryPolitely = e.getMessage();
			logger.error(cryPolitely);
			throw new MultiConfigurationStepException(cryPolitely);
		}

		try {
			// get blocks until the send completes; a failure arrives wrapped, and its cause
			// decides the message.
			RecordMetadata metadata = recordMetadataUnknownYet.get();
		} catch (Exception e) {
			logger.error(e.getMessage());
			Throwable cause = e.getCause();
			String cryPolitely = e.getMessage();

			// Invalid topic and authentication failures get short messages. Any other failure
			// keeps the wrapper's message.
			if (cause instanceof InvalidTopicException) {
				cryPolitely = String.format("Invalid topics: \"%s\"", getChannelName());
			} else if (cause instanceof SaslAuthenticationException) {
				cryPolitely = "Authentication failed.";
			}

			throw new MultiConfigurationStepException(cryPolitely);
		}

		// Only after a successful send is the producer returned to the manager. The field is
		// cleared so release does not close a pooled producer; on failure the field keeps it for
		// release to close.
		if (connectionManager != null) {
			connectionManager.putConnection(connectionName, connection);
			connection = null;
		}
	}

	@Override
	public void release() {
		if (connection != null) {
			connection.close();
		}
		if (schemaLoader != null) {
			schemaLoader.release();
			schemaLoader = null;
		}
		project = null;
	}
}
