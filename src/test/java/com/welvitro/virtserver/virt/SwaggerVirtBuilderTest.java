/*
 * Converts an inline OpenAPI 3 document through SwaggerVirtBuilder and checks either the project
 * text or the failure that comes back. The first test unpacks the returned project zip and
 * searches for fixed XML fragments, so its assertions depend on the exact attribute order and
 * spacing the exporter writes. The second test removes the path parameter declaration and expects
 * a ValidationException.
 */
package com.welvitro.virtserver.virt;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.export.ProjectExporter;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.welvitro.virtserver.virt.impl.SwaggerVirtBuilder;

import jakarta.validation.ValidationException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * An OpenAPI definition becomes a virt project: its REST service, one mock action per method with
 * example responses per content type, Accept rules, and the base path and port of its server.
 */
class SwaggerVirtBuilderTest {
    /**
     * The path template {id} is declared only by the shared parameters line. The refusal test
     * removes exactly that text, so the two must stay identical.
     */
    private static final String PETS = """
            openapi: 3.0.1
            info: {title: Pets, version: "1"}
            servers: [{url: "http://localhost:8089/api"}]
            paths:
              /pets/{id}:
                parameters: [{name: id, in: path, required: true, schema: {type: integer}}]
                get:
                  responses:
                    "200":
                      description: a pet
                      content:
                        application/json: {schema: {$ref: "#/components/schemas/Pet"}}
                        application/xml: {schema: {$ref: "#/components/schemas/Pet"}}
                delete:
                  responses: {"204": {description: gone}}
            components:
              schemas:
                Pet: {type: object, properties: {name: {type: string, example: Rex}}}
            """;

    /**
     * JUnit creates a new test instance for each method by default, so each test gets a fresh
     * builder.
     */
    private final SwaggerVirtBuilder builder = new SwaggerVirtBuilder(new WsdlProjectProFactory(), null, new ProjectInputStreamCreator());

    @Test
    void openApiDefinitionBecomesMockProject() throws Exception {
        String project = Files.readString(ProjectExporter.extractReadyApiProjectFromProjectZip(
                builder.convertToReadyApiVirt(new ByteArrayInputStream(PETS.getBytes(StandardCharsets.UTF_8)), "virt-1")).toPath());

        assertTrue(project.contains("type=\"rest\""), project);
        // Port 8089 and path /api are taken from the servers URL in PETS.
        assertTrue(project.contains("port=\"8089\" path=\"/api\""), project);
        assertTrue(project.contains("\"name\" : \"Rex\""), project);
        // The XML example is stored escaped inside the project XML, so &lt; is turned back into <
        // before the search.
        assertTrue(project.replace("&lt;", "<").contains("<Pet><name>Rex</name></Pet>"), project);
        // The get operation offers two content types, so the project must hold an Accept rule for
        // the XML one.
        assertTrue(project.contains("name=\"Accept\" value=\"application/xml\""), project);
        // delete declares only 204 without content, and still gets a response with that status.
        assertTrue(project.contains("httpResponseStatus=\"204\""), project);
    }

    @Test
    void invalidDefinitionIsRefused() {
        String broken = PETS.replace("parameters: [{name: id, in: path, required: true, schema: {type: integer}}]", "");
        assertThrows(ValidationException.class, () -> builder.convertToReadyApiVirt(new ByteArrayInputStream(broken.getBytes(StandardCharsets.UTF_8)), "virt-2"));
    }
}
