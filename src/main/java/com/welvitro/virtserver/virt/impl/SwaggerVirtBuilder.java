/*
 * Builds virtual REST services from Swagger 2 or OpenAPI 3 text. The input stream is read as UTF-8
 * and parsed into a map to detect the version key. The spec is then validated and wrapped in a
 * version-specific helper. createMockService makes a new project, imports the definition through a
 * temp file, creates the REST mock service, applies the x-virt-* extensions and then lets the
 * helper add the actions. build and buildTemporarily turn that service into a Virt with CORS
 * enabled and copy title, port and path into the RemoteVirtState; convertToReadyApiVirt returns
 * the project as a stream instead.
 */
package com.welvitro.virtserver.virt.impl;

import com.eviware.soapui.config.ProjectConfig;
import com.eviware.soapui.config.RESTMockServiceConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.swagger.support.ReadyApiOpenAPIParser;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.ProjectFactory;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.SoapUIException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHttpVirt;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.swagger.AbstractSwaggerImporter;
import com.welvitro.swagger.OpenAPI3Importer;
import com.welvitro.swagger.Swagger2Importer;
import com.welvitro.virtserver.virt.ProjectInputStreamCreator;
import com.welvitro.virtserver.virt.SwaggerVirtBuilderHelper;
import com.welvitro.virtserver.virt.VirtBuilder;

import io.swagger.inflector.processors.JsonNodeExampleSerializer;
import io.swagger.util.Json;
import io.swagger.util.Yaml;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import jakarta.inject.Inject;
import jakarta.validation.ValidationException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.xmlbeans.XmlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class SwaggerVirtBuilder implements VirtBuilder {
	/**
	 * Extension keys read from the spec's vendor extensions; the helpers may fill base path and
	 * port from the spec when these are absent.
	 */
	static final String VIRT_BASEPATH_EXTENSION = "x-virt-basepath";
	static final String VIRT_PORT_EXTENSION = "x-virt-port";
	private static final String VIRT_AUTOSTART_EXTENSION = "x-virt-autostart";
	private static final String VIRT_APITOKEN_EXTENSION = "x-virt-apitoken";
	static final String VIRT_DEFAULT_RESPONSE_TYPE_EXTENSION = "x-virt-defaultResponseType";

	private static final String ERROR_COULD_NOT_PARSE_SPECIFICATION = "Could not parse specification";
	private static final String ERROR_UNKNOWN_TYPE_OF_DEFINITION = "Unknown type of specification";
	private static final String PARSE_ERROR_MESSAGE_VERSION_2 = "Failed to parse Swagger 2.0 definition";
	private static final String PARSE_ERROR_MESSAGE_VERSION_3 = "Failed to parse OpenApi 3.0 definition";
	private static final Logger LOG = LoggerFactory.getLogger(SwaggerVirtBuilder.class);

	static final String APPLICATION_JSON = "application/json";
	static final String APPLICATION_YAML = "application/yaml";
	static final String APPLICATION_XML = "application/xml";
	/**
	 * Catch-all media type; it gets its own response and triggers the extra JSON, YAML and XML
	 * responses.
	 */
	static final String ANY_CONTENT_TYPE = "*/*";
	static final String DEFAULT_VIRT_TITLE = "Unnamed";

	static {
		// Runs once at class load and registers both example serializers on the process-wide Json
		// and Yaml mappers, which every other user of those mappers then shares, including
		// getContentAsMap below.
		final SimpleModule simpleModule = new SimpleModule();
		simpleModule.addSerializer(new JsonNodeExampleSerializer());
		simpleModule.addSerializer(new io.swagger.oas.inflector.processors.JsonNodeExampleSerializer());
		Json.mapper().registerModule(simpleModule);
		Yaml.mapper().registerModule(simpleModule);
	}

	private final ProjectFactory projectFactory;
	private final SoapUIVirtFactory virtFactory;
	private final ProjectInputStreamCreator projectInputStreamCreator;

	/**
	 * Keeps the mock service next to its virt so buildTemporarily can release the service after
	 * the virt exists.
	 */
	private record VirtAndMockService(
			Virt virt, RestMockService mockService) {
	}

	@Override
	public Virt build(InputStream input, RemoteVirtState virtItem, String projectPassword) throws Exception {
		VirtAndMockService virtAndMockService = getVirt(input, virtItem);
		return virtAndMockService.virt();
	}

	@Override
	public Virt buildTemporarily(InputStream input, RemoteVirtState virtItem, String projectPassword) throws Exception {
		VirtAndMockService virtAndMockService = getVirt(input, virtItem);
		// The service is released, yet the virt built from it is still returned.
		virtAndMockService.mockService().release();

		return virtAndMockService.virt();
	}

	private VirtAndMockService getVirt(InputStream input, RemoteVirtState virtItem) throws IOException, XmlException, SoapUIException {
		SwaggerVirtBuilderHelper<?> swaggerVirtBuilderHelper = getSwaggerVirtBuilderHelper(input);

		RestMockService mockService = createMockService(virtItem.getVirtID(), swaggerVirtBuilderHelper);
		virtItem.setTitle(swaggerVirtBuilderHelper.getTitle());
		// Read after createMockService, so port, path and autostart reflect the x-virt-*
		// extensions; port is 0 unless x-virt-port was given.
		virtItem.setProperty("autoStart", String.valueOf(mockService.getAutoStart()));
		virtItem.setProperty("Port", String.valueOf(mockService.getPort()));
		virtItem.setProperty("Path", mockService.getPath());
		virtItem.setProperty("isHttpSecure", String.valueOf(false));
		virtItem.setProperty("routeModeEnabled", String.valueOf(false));
		virtItem.setVirtType(swaggerVirtBuilderHelper.getVirtType());

		// The cast throws ClassCastException if the built service is not an SvpMockService.
		Virt virt = virtFactory.getVirt(SvpMockService.class.cast(mockService));
		if (virt instanceof SoapUIHttpVirt) {
			((SoapUIHttpVirt) virt).setCorsEnabled(true);
		}
		return new VirtAndMockService(virt, mockService);
	}

	@Override
	public List<String> getContentTypes() {
		return Arrays.asList("application/swagger+json", "application/swagger+yaml");
	}

	@Override
	public boolean requiresVirtId() {
		return false;
	}

	@Inject
	public SwaggerVirtBuilder(ProjectFactory projectFactory,
		SoapUIVirtFactory virtFactory,
		ProjectInputStreamCreator projectInputStreamCreator) {
		this.projectFactory = projectFactory;
		this.virtFactory = virtFactory;
		this.projectInputStreamCreator = projectInputStreamCreator;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static SwaggerVirtBuilderHelper<?> getGenericSwaggerContainer(String content) throws IOException {
		Map contentMap;
		try {
			contentMap = getContentAsMap(content);
		}
		catch (Exception e) {
			throw new ValidationException(ERROR_COULD_NOT_PARSE_SPECIFICATION, e);
		}
		// "openapi" is checked first, so a document holding both keys is treated as OpenAPI 3.
		if (contentMap.containsKey("openapi")) {
			//it is openApi
			validateSpecification(content, PARSE_ERROR_MESSAGE_VERSION_3);
			SwaggerVirtBuilderHelper<?> swaggerVirtBuilderHelper = new OAS3VirtBuilderHelper(content);
			// A helper whose own parse yielded null is rejected even though validation passed.
			if (swaggerVirtBuilderHelper.getParsedSpec() != null) {
				return swaggerVirtBuilderHelper;
			}
			else {
				throw new ValidationException(PARSE_ERROR_MESSAGE_VERSION_3);
			}
		}
		else if (contentMap.containsKey("swagger")) {
			//it is swagger2
			validateSpecification(content, PARSE_ERROR_MESSAGE_VERSION_2);
			SwaggerVirtBuilderHelper<?> swaggerVirtBuilderHelper = new Swagger2VirtBuilderHelper(content);
			if (swaggerVirtBuilderHelper.getParsedSpec() != null) {
				return swaggerVirtBuilderHelper;
			}
			else {
				throw new ValidationException(PARSE_ERROR_MESSAGE_VERSION_2);
			}
		}
		else {
			throw new ValidationException(ERROR_UNKNOWN_TYPE_OF_DEFINITION);
		}
	}

	private static Map getContentAsMap(String content) throws JsonProcessingException {
		try {
			// JSON is tried first; only a JsonParseException falls back to YAML, other failures
			// propagate and the caller wraps them as "Could not parse specification".
			return Json.mapper().readValue(content, HashMap.class);
		}
		catch (JsonParseException e) {
			return Yaml.mapper().readValue(content, HashMap.class);
		}
	}

	private static void validateSpecification(String content, String errorMessage) {
		ReadyApiOpenAPIParser readyApiOpenAPIParser = new ReadyApiOpenAPIParser();
		// One parser validates both versions; any message at all, or no parsed model, rejects the
		// spec with the messages appended to the error text.
		SwaggerParseResult swaggerParseResult = readyApiOpenAPIParser.readContents(content, null, new ParseOptions());
		List<String> validationMessages = swaggerParseResult.getMessages();
		if (swaggerParseResult.getOpenAPI() == null || !validationMessages.isEmpty()) {
			throw new ValidationException(errorMessage + ": " + validationMessages);
		}
	}

	public InputStream convertToReadyApiVirt(InputStream input, String virtId) throws XmlException, IOException, SoapUIException {
		RestMockService mockService = createMockService(virtId, getSwaggerVirtBuilderHelper(input));
		return projectInputStreamCreator.getProjectInputStream(mockService.getProject());
	}

	private RestMockService createMockService(String virtId, SwaggerVirtBuilderHelper<?> swaggerVirtBuilderHelper) throws IOException, XmlException, SoapUIException {
		// A null extension map becomes empty, so every lookup below simply finds nothing.
		Map<String, Object> extensions = Objects.requireNonNullElse(swaggerVirtBuilderHelper.getExtensions(), Collections.emptyMap());
		String title = swaggerVirtBuilderHelper.getTitle();
		String path = getVirtBasePath(extensions);
		LOG.info("Creating a new virtual service for the path [" + path + "]");

		WsdlProject project = (WsdlProject) projectFactory.createNew();
		project.setName("Swagger Virt Project - " + title);

		RESTMockServiceConfig config = project.getConfig().addNewRestMockService();
		// Accepts Boolean true or the text "true" in any case; absent means false.
		boolean requestValidation = Boolean.parseBoolean(String.valueOf(extensions.getOrDefault("x-virt-request-validation", Boolean.FALSE)));
		// Runs before the service is built from config, so interface reference and
		// schema-compliance flag are already in config when it is built.
		importSwagger(project, config, swaggerVirtBuilderHelper, requestValidation);
		config.setId(virtId);

		RestMockService mockService = project.buildRestMockService(config);

		mockService.setName(title);
		// Port 0 is the default, replaced below when x-virt-port is present.
		mockService.setPort(0);
		mockService.setPath(path);
		mockService.setAutoOptionsEnabled(true);
		mockService.setResponsePropertyExpansion(false);
		if (extensions.containsKey(VIRT_APITOKEN_EXTENSION)) {
			mockService.getSettings().setString("apiToken", String.valueOf(extensions.get(VIRT_APITOKEN_EXTENSION)));
		}

		if (extensions.containsKey(VIRT_PORT_EXTENSION)) {
			mockService.setPort(toInt(extensions.get(VIRT_PORT_EXTENSION)));
		}

		if (extensions.containsKey(VIRT_AUTOSTART_EXTENSION)) {
			mockService.setAutoStart(Boolean.parseBoolean(String.valueOf(extensions.get(VIRT_AUTOSTART_EXTENSION))));
		}
		mockService.setResponsePropertyExpansion(false);

		// Called after all settings, so the helper adds actions to a fully configured service.
		swaggerVirtBuilderHelper.buildMock(mockService);

		// keep the given virt id on the mock service
		mockService.getConfig().setId(virtId);
		return mockService;
	}

	private void importSwagger(WsdlProject project, RESTMockServiceConfig config, SwaggerVirtBuilderHelper<?> swaggerVirtBuilderHelper, boolean requestValidation) {
		AbstractRestService restService = importSwagger(project, swaggerVirtBuilderHelper);
		if (restService != null) {
			// When import fails the config gets no interface reference, and request validation is
			// not applied even if requested.
			config.setInterfaceRef(restService.getId());
			config.setRequestSchemaCompliance(requestValidation);
		}
	}

	/**
	 * "api/v1/" becomes "/api/v1"; "/" stays "/"; a missing extension gives "/".
	 */
	private String getVirtBasePath(Map<String, Object> extensions) {
		String path = "/";
		if (extensions.containsKey(VIRT_BASEPATH_EXTENSION)) {
			path = String.valueOf(extensions.get(VIRT_BASEPATH_EXTENSION));
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			if (path.endsWith("/") && path.length() > 1) {
				path = path.substring(0, path.length() - 1);
			}
		}
		return path;
	}

	private int toInt(Object value) {
		if (value instanceof Number) {
			// Numbers are truncated by intValue; other values are parsed as text, so "8080" works
			// and non-numeric text throws NumberFormatException.
			return ((Number) value).intValue();
		}
		if (value != null) {
			return Integer.parseInt(value.toString());
		}
		return 0;
	}

	static void setIfExtensionValueMissing(Map<String, Object> extensions, String extensionName, String defaultValue) {
		// Sets the value only when the key is absent or blank and the default is not blank.
		if ((!extensions.containsKey(extensionName) || StringUtils.isBlank(String.valueOf(extensions.get(extensionName)))) && StringUtils.isNotBlank(defaultValue)) {
			extensions.put(extensionName, defaultValue);
		}
	}

	private SwaggerVirtBuilderHelper<?> getSwaggerVirtBuilderHelper(InputStream input) throws IOException {
		// The whole stream is read into memory; it is not closed here.
		String content = IOUtils.toString(input, StandardCharsets.UTF_8);
		SwaggerVirtBuilderHelper<?> swaggerVirtBuilderHelper = getGenericSwaggerContainer(content);
		return swaggerVirtBuilderHelper;
	}

	private AbstractRestService importSwagger(WsdlProject project, SwaggerVirtBuilderHelper<?> swaggerVirtBuilderHelper) {
		try {
			// The importer takes a file path, so the raw spec text is written to a temp file
			// first.
			File tempFile = swaggerVirtBuilderHelper.createTempFile();
			AbstractSwaggerImporter importer;
			if (swaggerVirtBuilderHelper instanceof OAS3VirtBuilderHelper) {
				importer = new OpenAPI3Importer(project, "application/json", false);
			}
			else if (swaggerVirtBuilderHelper instanceof Swagger2VirtBuilderHelper) {
				importer = new Swagger2Importer(project, "application/json", false);
			}
			else {
				LOG.warn("Unknown builder helper {}", swaggerVirtBuilderHelper.getClass().getCanonicalName());
				return null;
			}
			// Only the first imported service is used; an empty result throws inside the try, and
			// every exception is logged and turned into null.
			RestServiceEx[] importedServices = (RestServiceEx[]) importer.importDefinition(tempFile.getCanonicalPath());
			return importedServices[0];
		}
		catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return null;
		}
	}
}
