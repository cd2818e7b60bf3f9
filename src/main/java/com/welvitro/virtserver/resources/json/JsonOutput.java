/*
 * Produces StreamingOutput bodies that serialize to JSON only when the JAX-RS runtime writes the
 * response. output and convert use the shared HttpVirtResponseJsonMapper mapper. The map builders
 * create a fresh ObjectMapper on each write and register Java time support, so ZonedDateTime
 * values become ISO text. For deployment maps they also attach mix-ins that change how
 * DeploymentSummary and RemoteVirtState are serialized. message and error are the single-entry
 * maps used for response bodies.
 */
package com.welvitro.virtserver.resources.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.ser.ZonedDateTimeSerializer;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.json.HttpVirtResponseJsonMapper;
import com.welvitro.virtserver.resources.json.mixin.DeploymentSummaryMixIn;
import com.welvitro.virtserver.resources.json.mixin.RemoteVirtStateMixIn;

import jakarta.ws.rs.core.StreamingOutput;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonOutput {

    private static final Logger logger = LoggerFactory.getLogger(JsonOutput.class);

    public static StreamingOutput output(Object object) {
        return output -> HttpVirtResponseJsonMapper.getMapper().writeValue(output, object);
    }

    /**
     * Takes alternating keys and values, for example simpleMap("error", "boom") writes
     * {"error":"boom"}. An odd argument count throws ArrayIndexOutOfBoundsException only when the
     * output is written. HashMap gives no key order.
     */
    public static StreamingOutput simpleMap(Object... args) {
        return output -> {
            Map<Object, Object> values = new HashMap<>();
            for (int c = 0; c < args.length; c += 2)
            {
                values.put(args[c], args[c + 1]);
            }

            ObjectMapper mapper = new ObjectMapper();
            registerTimeModule(mapper);
            mapper.writeValue(output, values);
        };
    }

    /**
     * Same key-value pairing as simpleMap, plus mix-ins for the deployment model types.
     */
    public static StreamingOutput flatDeploymentResourceMap(Object... args) {
        return output -> {
            Map<Object, Object> values = new HashMap<>();
            for (int c = 0; c < args.length; c += 2)
            {
                values.put(args[c], args[c + 1]);
            }

            ObjectMapper mapper = new ObjectMapper();

            // Mix-ins apply annotations from the MixIn classes to the model types without changing
            // those classes, so only this mapper uses that shape.
            mapper.registerModule(new SimpleModule() {
                public void setupModule(SetupContext context) {
                    context.setMixInAnnotations(DeploymentSummary.class, DeploymentSummaryMixIn.class);
                    context.setMixInAnnotations(RemoteVirtState.class, RemoteVirtStateMixIn.class);
                }
            });

            registerTimeModule(mapper);
            mapper.writeValue(output, values);
        };
    }

    public static StreamingOutput message(String msg) {
        return simpleMap("message", msg);
    }

    public static StreamingOutput error(Throwable throwable) {
        // Uses toString, so the body holds the exception class name as well as its message.
        return simpleMap("error", throwable.toString());
    }

    private static void registerTimeModule(ObjectMapper mapper) {
        JavaTimeModule module = new JavaTimeModule();
        module.addSerializer(ZonedDateTime.class,
                new ZonedDateTimeSerializer(DateTimeFormatter.ISO_ZONED_DATE_TIME));
        mapper.registerModule(module);
        // With timestamps disabled, date-time values are written as ISO-8601 text with their zone
        // instead of numbers.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    /**
     * Logs and rethrows serialization failures, so callers still receive the
     * JsonProcessingException.
     */
    public static String convert(Object serializableObject) throws JsonProcessingException {
        String responseString = null;
        try {
            responseString = HttpVirtResponseJsonMapper
                    .getMapper()
                    .writeValueAsString(serializableObject);
        } catch (JsonProcessingException jsonException) {
            logger.error(jsonException.getMessage(), jsonException);
            throw jsonException;
        }
        return responseString;
    }
}
