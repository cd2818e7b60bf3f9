/*
 * Produces the example body for a mock response from a Swagger 2 response. A stored example for
 * the content type wins; otherwise an example is generated from the schema using the
 * specification's definitions and written as XML or through ExampleWriter.
 */
package com.eviware.soapui.impl.rest.automock;

import io.swagger.inflector.examples.ExampleBuilder;
import io.swagger.inflector.examples.XmlExampleSerializer;
import io.swagger.inflector.examples.models.Example;
import io.swagger.models.Response;
import io.swagger.models.Swagger;
import io.swagger.models.properties.Property;

import java.util.Map;

/**
 * A response of a Swagger 2 specification. The example is the one given for the content type,
 * else one generated from the response schema.
 */
public class Swagger2SpecificationAdapter implements SpecificationAdapter {
    private final Swagger swagger;
    private final Response response;

    public Swagger2SpecificationAdapter(Swagger swagger, Response response) {
        this.swagger = swagger;
        this.response = response;
    }

    @Override
    public String createExample(String contentType) {
        if (response == null) {
            return null;
        }
        Map<String, Object> examples = response.getExamples();
        // Only an exact content-type key counts, so an example under "application/json" is not
        // used for "application/json; charset=utf-8"; a null entry falls through to the schema.
        if (examples != null && examples.get(contentType) != null) {
            return ExampleWriter.write(examples.get(contentType), contentType);
        }
        Property schema = response.getSchema();
        if (schema == null) {
            return null;
        }
        Example example = ExampleBuilder.fromProperty(schema, swagger.getDefinitions());
        if (example == null) {
            return null;
        }
        // XML types go through the inflector's XML serializer, since ExampleWriter writes only
        // YAML, JSON or strings.
        if (ExampleWriter.isXml(contentType)) {
            return new XmlExampleSerializer().serialize(example);
        }
        return ExampleWriter.write(example, contentType);
    }
}
