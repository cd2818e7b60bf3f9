/*
 * Produces the example body for a mock response from an OpenAPI 3 response. findMediaType picks
 * the media type for the content type; createExample then tries its single example, then its first
 * named example, and lastly an example generated from its schema. Stored examples are written by
 * ExampleWriter; generated ones go to the inflector's XML serializer for XML types and to
 * ExampleWriter otherwise.
 */
package com.eviware.soapui.impl.rest.automock;

import io.swagger.oas.inflector.examples.ExampleBuilder;
import io.swagger.oas.inflector.examples.XmlExampleSerializer;
import io.swagger.oas.inflector.examples.models.Example;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.responses.ApiResponse;

import java.util.Map;

/**
 * A response of an OpenAPI 3 specification. The example is the one given for the media type, else
 * one generated from its schema.
 */
public class Oas3SpecificationAdapter implements SpecificationAdapter {
    private final OpenAPI openAPI;
    private final ApiResponse response;

    public Oas3SpecificationAdapter(OpenAPI openAPI, ApiResponse response) {
        this.openAPI = openAPI;
        this.response = response;
    }

    @Override
    public String createExample(String contentType) {
        MediaType mediaType = findMediaType(contentType);
        if (mediaType == null) {
            return null;
        }
        // A single example takes precedence over named examples; a named example whose value is
        // null falls through to the schema.
        if (mediaType.getExample() != null) {
            return ExampleWriter.write(mediaType.getExample(), contentType);
        }
        if (mediaType.getExamples() != null && !mediaType.getExamples().isEmpty()) {
            Object value = mediaType.getExamples().values().iterator().next().getValue();
            if (value != null) {
                return ExampleWriter.write(value, contentType);
            }
        }
        if (mediaType.getSchema() == null) {
            return null;
        }
        // Component schemas let references in the media type's schema resolve; a specification
        // without components passes null.
        Map<String, Schema> definitions = openAPI.getComponents() == null ? null : openAPI.getComponents().getSchemas();
        Example example = ExampleBuilder.fromSchema(mediaType.getSchema(), definitions);
        if (example == null) {
            return null;
        }
        if (ExampleWriter.isXml(contentType)) {
            return new XmlExampleSerializer().serialize(example);
        }
        return ExampleWriter.write(example, contentType);
    }

    /**
     * The media type declared for the content type, else the one for any type, else the first.
     */
    private MediaType findMediaType(String contentType) {
        Content content = response == null ? null : response.getContent();
        if (content == null || content.isEmpty()) {
            return null;
        }
        if (content.containsKey(contentType)) {
            return content.get(contentType);
        }
        if (content.containsKey("*/*")) {
            return content.get("*/*");
        }
        return content.values().iterator().next();
    }
}
