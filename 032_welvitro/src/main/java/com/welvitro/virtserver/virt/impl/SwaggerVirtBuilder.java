/*
 * Builds a virtual REST service from a Swagger 2 or OpenAPI 3 definition read from a stream. build
 * reads the text and picks a parsing helper through createHelper. It then reads the x-virt-*
 * extensions for base path, port and API token and creates a new project holding one REST mock
 * service. Finally it records title, port and path on the virt state, wraps the service as a Virt
 * with CORS enabled for HTTP virts, and lets the helper add the actions. A static block registers
 * inflector example serializers on the shared swagger Json and Yaml mappers used to write example
 * bodies.
 */
package com.welvitro.virtserver.virt.impl;

import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectFactory;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.SoapUIException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHttpVirt;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.virtserver.virt.SwaggerVirtBuilderHelper;
import com.welvitro.virtserver.virt.VirtBuilder;

import io.swagger.inflector.processors.JsonNodeExampleSerializer;
import io.swagger.util.Json;
import io.swagger.util.Yaml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.xmlbeans.XmlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class SwaggerVirtBuilder implements VirtBuilder {
    private static final String BASE_PATH_KEY = "x-virt-basepath";
    private static final String LAZY_INITIALIZE_KEY = "x-virt-lazy-initialize";
    private static final String PORT_KEY = "x-virt-port";
    private static final String API_TOKEN_KEY = "x-virt-apitoken";
    /**
     * Package-visible because Swagger2VirtBuilderHelper reads the same extension to choose
     * fallback response types.
     */
    static final String DEFAULT_RESPONSE_TYPE_KEY = "x-virt-defaultResponseType";

    private static final Logger LOG = LoggerFactory.getLogger(SwaggerVirtBuilder.class);

    static final String JSON_CONTENT_TYPE = "application/json";
    static final String YAML_CONTENT_TYPE = "application/yaml";
    static final String XML_CONTENT_TYPE = "application/xml";
    static final String WILDCARD_CONTENT_TYPE = "*/*";

    private final ProjectFactory projectFactory;
    private final SoapUIVirtFactory virtFactory;

    static {
        // Runs once per class load and changes the process-wide Json and Yaml mappers, so every
        // user of those mappers sees these serializers.
        SimpleModule seqModule = new SimpleModule();
        seqModule.addSerializer((JsonSerializer) new JsonNodeExampleSerializer());
        seqModule.addSerializer((JsonSerializer) new io.swagger.oas.inflector.processors.JsonNodeExampleSerializer());

        Json.mapper().registerModule(seqModule);
        Yaml.mapper().registerModule(seqModule);
    }

    @Inject
    public SwaggerVirtBuilder(final ProjectFactory projectFactory, final SoapUIVirtFactory vf) {
        this.projectFactory = projectFactory;
        this.virtFactory = vf;
    }

    @Override
    public Virt build(InputStream inputStream, RemoteVirtState virtState, String userId) throws Exception {
        // This IOUtils overload decodes with the platform default charset.
        String content = IOUtils.toString(inputStream);

        SwaggerVirtBuilderHelper<?> swaggerVirtBuilderHelper = createHelper(content);

        Map<String, Object> extensions = swaggerVirtBuilderHelper.getExtensions();

        String path = resolveBasePath(extensions);
        RestMockService mockService = createService(path, extensions);

        virtState.setTitle(path);
        virtState.setProperty("autoStart", String.valueOf(false));
        // The port recorded is whatever createService left: 0 unless the x-virt-port extension set
        // one.
        virtState.setProperty("Port", String.valueOf(mockService.getPort()));
        virtState.setProperty("Path", mockService.getPath());

        Virt virt = virtFactory.getVirt(SvpMockService.class.cast(mockService));

        if (virt instanceof SoapUIHttpVirt) {
            ((SoapUIHttpVirt) virt).setCorsEnabled(true);
        }

        // Actions are added to the same service object the returned Virt was created from.
        swaggerVirtBuilderHelper.buildMock(mockService);

        return virt;
    }

    static SwaggerVirtBuilderHelper<?> createHelper(String content)  {
        // Detection is by substring. A text containing "openapi" goes to the OpenAPI 3 helper
        // first and reaches the Swagger 2 helper only if that parse yields null and the text also
        // contains "swagger".
        if (content.contains("openapi")) {
            SwaggerVirtBuilderHelper oas3VirtBuilderHelper = new OAS3VirtBuilderHelper(content);
            if (oas3VirtBuilderHelper.getParsedSpec() != null) {
                return oas3VirtBuilderHelper;
            }
        }

        if (content.contains("swagger")) {
            SwaggerVirtBuilderHelper swagger2VirtBuilderHelper = new Swagger2VirtBuilderHelper(content);
            if (swagger2VirtBuilderHelper.getParsedSpec() != null) {
                return swagger2VirtBuilderHelper;
            }
        }

        // Thrown when neither keyword is present or neither parser produced a model.
        throw  new RuntimeException("Failed to parse Swagger definition");
    }

    private RestMockService createService(String basePath, Map<String, Object> extensions) throws XmlException, IOException, SoapUIException {
        LOG.info("Creating a new virtual service for the path [" + basePath + "]");
        final Project project = projectFactory.createNew();
        project.setName("Swagger Virt Project - " + basePath);
        RestMockService mockService = project.addNewRestMockService(basePath);
        // Starts at 0 and is replaced only when the x-virt-port extension is present.
        mockService.setPort(0);
        mockService.setPath(basePath);
        mockService.setAutoOptionsEnabled(true);
        // With property expansion off, example bodies are returned as written rather than
        // expanded.
        mockService.setResponsePropertyExpansion(false);

        if (extensions != null && extensions.containsKey(API_TOKEN_KEY)) {
            mockService.getSettings().setString("apiToken", String.valueOf(extensions.get(API_TOKEN_KEY)));
        }

        if (extensions != null && extensions.containsKey(PORT_KEY)) {
            int port = parsePort(extensions.get(PORT_KEY));
            mockService.setPort(port);
        }

        return mockService;
    }

    /**
     * Normalizes the x-virt-basepath extension to a leading slash and no trailing slash. "api/v1/"
     * becomes "/api/v1", while "/" becomes "" because its only slash is stripped. Without the
     * extension the path stays "/".
     */
    private String resolveBasePath(Map<String, Object> extensions) {
        String basePath = "/";
        if (extensions != null && extensions.containsKey(BASE_PATH_KEY)) {
            basePath = String.valueOf(extensions.get(BASE_PATH_KEY));
            if (!basePath.startsWith("/")) {
                basePath = "/" + basePath;
            }

            if (basePath.endsWith("/")) {
                basePath = basePath.substring(0, basePath.length()-1);
            }
        }
        return basePath;
    }

    /**
     * Accepts numbers and numeric strings: 8080.0 gives 8080 and "8080" gives 8080. Null gives 0,
     * and a non-numeric string throws NumberFormatException.
     */
    private int parsePort(Object portObject) {
        int port = 0;
        if (portObject instanceof Number) {
            port = ((Number) portObject).intValue();
        } else if (portObject != null) {
            port = Integer.valueOf(portObject.toString());
        }
        return port;
    }

    @Override
    public List<String> getContentTypes() {
        // The media types this builder reports as its content types.
        return Arrays.asList("application/swagger+json", "application/swagger+yaml");
    }
}
