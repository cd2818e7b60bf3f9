/*
 * Static helpers that build lists of Kafka message metadata parameters from three sources. One
 * reads a publish step's saved configuration. One copies a list with each value property-expanded
 * for a test run. One turns a received consumer record's partition, key and headers into
 * parameters. Each returns a new list.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka.publish;

import com.eviware.soapui.config.KafkaMessageParameterConfig;
import com.eviware.soapui.config.KafkaMessageParametersConfig;
import com.eviware.soapui.config.KafkaPublishStepConfig;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaMetadataParameter;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaParameterType;
import com.eviware.soapui.impl.multiconfiguration.kafka.SpecificKafkaParameters;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.header.Header;

public class KafkaPublishTools
{
	private final static String binaryDataPlaceholder = "[Binary Data]";

	public static List<KafkaMetadataParameter> getMetadataParameters(KafkaPublishStepConfig configuration) {
		List<KafkaMetadataParameter> result = new ArrayList<KafkaMetadataParameter>();
		KafkaMessageParametersConfig parameterList = configuration.getParameters();
		// A configuration without a parameters element gives an empty list rather than null.
		if (parameterList == null) {
			return result;
		}

		for (KafkaMessageParameterConfig kafkaMessageParameterConfig
				: parameterList.getParameterList()) {
			// HEADER is passed to get as the default type.
			KafkaParameterType type = KafkaParameterType.get(kafkaMessageParameterConfig.getType(), KafkaParameterType.HEADER);

			result.add(
					new KafkaMetadataParameter(
							kafkaMessageParameterConfig.getName()
							, type
							, kafkaMessageParameterConfig.getValue()
					)
			);
		}

		return result;
	}

	/**
	 * Names, types and order are copied unchanged; only each value is expanded against the run
	 * context.
	 */
	public static List<KafkaMetadataParameter> getExpandedParameters(List<KafkaMetadataParameter> parameterlist
			, WsdlTestRunContext runContext) {
		List<KafkaMetadataParameter> result = new ArrayList<KafkaMetadataParameter>();
		for (KafkaMetadataParameter kafkaMetadataParameter : parameterlist) {
			result.add(
					new KafkaMetadataParameter(
							kafkaMetadataParameter.getName()
							, kafkaMetadataParameter.getType()
							, PropertyExpander.expandProperties(runContext, kafkaMetadataParameter.getValue())
					)
			);
		}

		return result;
	}

	/**
	 * The partition comes first, then the key, then one HEADER entry per record header in record
	 * order, with repeated header keys kept.
	 */
	public static List<KafkaMetadataParameter> getMetadataParameters(
			@Nonnull ConsumerRecord<Object, Object> record) {
		List<KafkaMetadataParameter> result = new ArrayList<KafkaMetadataParameter>();
		int partition = record.partition();
		result.add(
				new KafkaMetadataParameter(
						SpecificKafkaParameters.PARTITION.getValue()
						, KafkaParameterType.KAFKA
						, String.valueOf(partition)
				)
		);

		Object messageKey = record.key();
		// A null key becomes empty text rather than the word null.
		String key = messageKey == null ? "" : String.valueOf(messageKey);
		result.add(
				new KafkaMetadataParameter(
						SpecificKafkaParameters.KEY.getValue()
						, KafkaParameterType.KAFKA
						, key
				)
		);

		Iterator<Header> headers = record.headers().iterator();
		while (headers.hasNext()) {
			Header header = headers.next();
			result.add(
					new KafkaMetadataParameter(
							header.key()
							, KafkaParameterType.HEADER
							, bytesToText(header.value())
					)
			);
		}

		return result;
	}

	/**
	 * Decodes with the platform default charset. A null header value makes the String constructor
	 * throw NullPointerException, so the result is [Binary Data].
	 */
	private static String bytesToText(byte[] bytes) {
		String text;
		try {
			text = new String(bytes);
		} catch (Exception e) {
			text = binaryDataPlaceholder;
		}

		return text;
	}
}
