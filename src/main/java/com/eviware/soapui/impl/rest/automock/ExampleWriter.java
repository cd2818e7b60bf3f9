package com.eviware.soapui.impl.rest.automock;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.swagger.util.Json;
import io.swagger.util.Yaml;

/**
 * Writes an example value in the format of a content type: YAML for YAML types, a string as it
 * is, JSON otherwise. The shared swagger mappers know the example types of both inflectors once
 * the virt builder registered their serializers.
 */
final class ExampleWriter {
    private ExampleWriter() {
    }

    static boolean isXml(String contentType) {
        return contentType != null && contentType.toLowerCase().contains("xml");
    }

    static String write(Object value, String contentType) {
        if (value instanceof String) {
            return (String) value;
        }
        try {
            if (contentType != null && contentType.toLowerCase().contains("yaml")) {
                return Yaml.mapper().writeValueAsString(value);
            }
            return Json.mapper().writerWithDefaultPrettyPrinter().writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Could not write the example as " + contentType, e);
        }
    }
}
