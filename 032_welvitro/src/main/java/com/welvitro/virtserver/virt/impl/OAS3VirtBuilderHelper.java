/*
 * Turns an OpenAPI 3 definition into a REST mock service: the definition is parsed once in the
 * constructor, and buildMock adds one mock action per path and HTTP method. For each operation
 * only the response with the lowest code key is used; it yields one mock response per media type,
 * with a body from an inline example, a referenced component example or a schema-generated sample,
 * plus headers from the response definition. The collected media types then drive a parameter
 * dispatcher whose rules pick a response by the request's Accept header, and each action gets a
 * named default response. The spec extension x-virt-defaultResponseType chooses which type serves
 * empty or wildcard Accept headers and which content type a response without a declared type gets.
 */
package com.welvitro.virtserver.virt.impl;

import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterOperation;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRule;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterType;
import com.eviware.soapui.impl.wsdl.mock.dispatch.RestParameterDispatcher;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.welvitro.swagger.utils.OpenAPIUtils;
import com.welvitro.virtserver.virt.SwaggerVirtBuilderHelper;

import io.swagger.oas.inflector.examples.ExampleBuilder;
import io.swagger.oas.inflector.examples.XmlExampleSerializer;
import io.swagger.oas.inflector.examples.models.ObjectExample;
import io.swagger.util.Json;
import io.swagger.util.Yaml;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAS3VirtBuilderHelper implements SwaggerVirtBuilderHelper<OpenAPI>{
    private static final Logger logger = LoggerFactory.getLogger(OAS3VirtBuilderHelper.class);
    /**
     * Only references with this local prefix are resolved; the rest of the ref string is the key
     * in components.examples, e.g. #/components/examples/pet looks up pet.
     */
    private static final String EXAMPLES_REF_PREFIX = "#/components/examples/";
    /**
     * Name shared by the 404 fallback and the no-content default response; addOperation always
     * makes a response of this name the action's default.
     */
    private static final String DEFAULT_RESPONSE_NAME = "Default response";
    /**
     * Appended to a media type to name its mock response, e.g. application/json response;
     * dispatcher rules refer to responses by this same name.
     */
    private static final String RESPONSE_NAME_SUFFIX = " response";

    private final OpenAPI openApi;

    OAS3VirtBuilderHelper(String definition) {
        // The definition string is parsed without auth values or parse options, and only the
        // resulting model is kept; the parse messages are not read.
        SwaggerParseResult swaggerParseResult = new OpenAPIV3Parser().readContents(definition, null, null);
        openApi = swaggerParseResult.getOpenAPI();
    }

    @Override
    public void buildMock(RestMockService mockService) throws IOException {
        // A definition without paths produces a mock service with no actions.
        if (openApi.getPaths() == null) {
            return;
        }
        for (String path : openApi.getPaths().keySet()) {
            // readOperationsMap lists only the HTTP methods defined on this path item, so each one
            // gives one mock action.
            Set<Map.Entry<PathItem.HttpMethod, Operation>> operationSet = openApi.getPaths().get(path).readOperationsMap().entrySet();
            for (Map.Entry<PathItem.HttpMethod, Operation> operationEntry : operationSet) {
                addOperation(mockService, path, operationEntry.getKey(), operationEntry.getValue());
            }
        }
    }

    private void addOperation(RestMockService mockService, String pathString, PathItem.HttpMethod httpMethod, Operation operation) {
        // The swagger method is mapped to the mock method enum by its name, e.g. GET to GET.
        RestMockAction mockAction = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.valueOf(httpMethod.name()), pathString);
        ApiResponses responses = operation.getResponses();
        // Without declared responses no dispatcher is set and the action only has the default
        // response built below.
        if (MapUtils.isNotEmpty(responses)) {
            Set<String> mediaTypes = collectMediaTypes(mockAction, responses);
            mockAction.setDispatchStyle(MockOperationDispatchStyleConfig.PARAMETER.toString());
            mockAction.setDispatcher(buildDispatcher(mockAction, mediaTypes));
        }
        // For a no-content response, Default response already exists with the spec status;
        // otherwise a 404 JSON message is added so the action always has a response under this
        // name to serve as its default.
        if (mockAction.getMockResponseByName(DEFAULT_RESPONSE_NAME) == null) {
            RestMockResponse defaultResponse = mockAction.addNewMockResponse(DEFAULT_RESPONSE_NAME);
            defaultResponse.setResponseHttpStatus(HttpStatus.SC_NOT_FOUND);
            defaultResponse.setContentType("application/json");
            defaultResponse.setResponseContent("{\"message\":\"Missing matching response for specified Accept header\"}");
        }
        mockAction.setDefaultResponse(DEFAULT_RESPONSE_NAME);
    }

    private RestParameterDispatcher buildDispatcher(RestMockAction mockAction, Set<String> mediaTypes) {
        // Rules are added in this order: one per declared type, then the empty-Accept and wildcard
        // rules.
        RestParameterDispatcher dispatcher = (RestParameterDispatcher) new RestParameterDispatcher.Factory().build(mockAction);
        for (String mediaType : mediaTypes) {
            if (!mediaType.equals("*/*")) {
                addAcceptRule(dispatcher, mediaType, mediaType + " rule", mediaType + RESPONSE_NAME_SUFFIX, ParameterOperation.CONTAINS);
            }
        }
        String defaultResponseType = null;
        // With no extension the value stays null, which the set never contains, so the else branch
        // below runs.
        if (openApi.getExtensions() != null) {
            defaultResponseType = (String)openApi.getExtensions().get("x-virt-defaultResponseType");
        }
        if (mediaTypes.contains(defaultResponseType)) {
            addAcceptRule(dispatcher, "", defaultResponseType + " default rule", defaultResponseType + RESPONSE_NAME_SUFFIX, ParameterOperation.EQUALS);
            addAcceptRule(dispatcher, "*/*", defaultResponseType + " wildcard rule", defaultResponseType + RESPONSE_NAME_SUFFIX, ParameterOperation.CONTAINS);
        } else if (!mediaTypes.isEmpty()) {
            // The set keeps insertion order, so this is the first declared content key other than
            // the wildcard, or application/json for a response without content.
            String anyMediaType = mediaTypes.stream().filter(type -> !type.equals("*/*")).findFirst().orElse(mediaTypes.iterator().next());
            addAcceptRule(dispatcher, "*/*", anyMediaType + " wildcard rule", anyMediaType + RESPONSE_NAME_SUFFIX, ParameterOperation.CONTAINS);
        }

        return dispatcher;
    }

    /**
     * Adds a named rule with a single condition on the Accept header, compared with the passed
     * operation, that returns the response with the given name.
     */
    private void addAcceptRule(RestParameterDispatcher dispatcher, String accept, String name, String responseName, ParameterOperation equals) {
        ParameterRule rule = dispatcher.addRule(name);
        rule.addCondition(ParameterType.HEADER, "Accept", accept, equals);
        rule.setReturnResponseName(responseName);
    }

    private Set<String> collectMediaTypes(RestMockAction mockAction, ApiResponses responses) {
        // Keys compare as strings and digits sort before letters: among 201, 2XX, 404 and default
        // the key 201 is chosen, and default only when no key starts with a digit.
        Optional<Map.Entry<String, ApiResponse>> responseEntry = responses.entrySet().stream().min(Map.Entry.comparingByKey());
        // Insertion order matters because buildDispatcher falls back to the first type added.
        Set<String> mediaTypes = new LinkedHashSet<>();
        if (responseEntry.isPresent()) {
            String responseCode = responseEntry.get().getKey();
            ApiResponse response = responseEntry.get().getValue();
            // With content, the declared media type keys are used; without it, JSON, YAML and XML
            // responses are created from the same definition.
            if (response.getContent() != null) {
                addContentResponses(mockAction, mediaTypes, responseCode, response);
            } else {//no content
                addDefaultMediaResponses(mockAction, mediaTypes, responseCode, response);
            }
        }
        return mediaTypes;
    }

    /**
     * In this class it is called only with a new set, so all three types are added, each with the
     * spec status and headers but no body. Default response is created from this definition too,
     * so addOperation skips its 404 fallback for such operations.
     */
    private void addDefaultMediaResponses(RestMockAction mockAction, Set<String> mediaTypes, String responseCode, ApiResponse response) {
        for (String type : Arrays.asList("application/json", "application/yaml", "application/xml")) {
            if (!mediaTypes.contains(type)) {
                mediaTypes.add(type);
                addMockResponse(mockAction, responseCode, response, type + RESPONSE_NAME_SUFFIX, type);
            }
        }
        if (mockAction.getMockResponseByName(DEFAULT_RESPONSE_NAME) == null) {
            addMockResponse(mockAction, responseCode, response, DEFAULT_RESPONSE_NAME, null);
        }
    }

    private void addWildcardResponse(RestMockAction mockAction, Triple<ApiResponse, MediaType, String> mediaTypeOverload, Set<String> mediaTypes) {
        for (String type : Arrays.asList("application/json", "application/yaml", "application/xml")) {
            if (!mediaTypes.contains(type)) {
                mediaTypes.add(type);
                addContentMockResponse(mockAction, mediaTypeOverload.getMiddle(), mediaTypeOverload.getRight(), type, mediaTypeOverload.getLeft());
            }
        }
    }

    private void addContentResponses(RestMockAction mockAction, Set<String> mediaTypes, String responseCode, ApiResponse response) {
        Triple<ApiResponse, MediaType, String> mediaTypeOverload = null;
        // Declared order is kept; a type already in the set is skipped because add returns false.
        for (Map.Entry<String, MediaType> mediaContent : response.getContent().entrySet()) {
            String acceptedMediaType = mediaContent.getKey();
            MediaType content = mediaContent.getValue();
            if (mediaTypes.add(acceptedMediaType)) {
                if (acceptedMediaType.equals("*/*") && mediaTypeOverload == null) {
                    mediaTypeOverload = Triple.of(response, content, responseCode);
                } else {
                    addContentMockResponse(mockAction, content, responseCode, acceptedMediaType, response);
                }
            }
        }
        if (mediaTypeOverload != null) {
            addWildcardResponse(mockAction, mediaTypeOverload, mediaTypes);
        }
    }

    private void addMockResponse(RestMockAction mockAction, String responseCode, ApiResponse response, String responseName, String contentType) {
        RestMockResponse mockResponse = mockAction.addNewMockResponse(responseName);
        // X wildcards in the code become zeros before parsing, e.g. 4XX gives status 400.
        mockResponse.setResponseHttpStatus(toHttpStatus(mockAction, responseCode.replaceAll("X", "0")));
        //in the first stage of import we use "application/json" as content type, then we need if description contains
        //defined default response type like xml or yaml
        String responseContentType = contentType;
        // When no type is given and extensions exist, the extension value is used.
        // A missing key yields null, which falls back to application/json.
        if (contentType == null) {
            if (openApi.getExtensions() != null) {
                responseContentType = (String)openApi.getExtensions().get("x-virt-defaultResponseType");
            }
        }
        mockResponse.setContentType(StringUtils.defaultString(responseContentType, "application/json"));
        setHeaders(mockResponse, response);
    }

    private void addContentMockResponse(RestMockAction action, MediaType content, String responseCode, String responseName, ApiResponse response) {
        // The responseName parameter holds the media type: it names the response, e.g.
        // application/xml response, sets its content type, and picks the serializer for a schema
        // sample.
        RestMockResponse mockResponse = action.addNewMockResponse(responseName + RESPONSE_NAME_SUFFIX);
        mockResponse.setContentType(responseName);
        mockResponse.setResponseHttpStatus(toHttpStatus(action, responseCode.replaceAll("X", "0")));
        setHeaders(mockResponse, response);
        // Body priority: a single example, then the first usable entry of examples, then a
        // schema-generated sample; with none of them the response has no body.
        if (content.getExample() != null) {
            setExampleValue(responseName, mockResponse, content.getExample());
        } else if (MapUtils.isNotEmpty(content.getExamples())) {
            setExampleContent(responseName, mockResponse, content);
        } else if (content.getSchema() != null){
            setSchemaExample(responseName, mockResponse, content);
        }
    }

    private void setExampleContent(String responseName, RestMockResponse mockResponse, MediaType content) {
        // The first example with a value, inline or resolved from components, sets the body and
        // ends the search; if none yields a value, a schema sample is tried.
        for (Example example : content.getExamples().values()) {
            if (example != null) {
                Object currentValue = example.getValue();
                if (currentValue == null && hasExampleRef(example)) {
                    if (openApi.getComponents() != null && openApi.getComponents().getExamples() != null) {
                        // Strips the prefix to get the component key; an unknown key leaves the
                        // value null and the loop moves on to the next example.
                        Example currentExample = openApi.getComponents().getExamples().get(example.get$ref().substring(EXAMPLES_REF_PREFIX.length()));
                        if (currentExample != null) {
                            currentValue = currentExample.getValue();
                        }
                    }
                }
                if (currentValue != null) {
                    setExampleValue(responseName, mockResponse, currentValue);
                    return;
                }
            }
        }
        if (content.getSchema() != null){
            setSchemaExample(responseName, mockResponse, content);
        }
    }

    /**
     * True only for non-empty refs that start with the local examples prefix; other refs are not
     * resolved.
     */
    private boolean hasExampleRef(Example example) {
        return StringUtils.isNotEmpty(example.get$ref()) && example.get$ref().startsWith(EXAMPLES_REF_PREFIX);
    }

    private int toHttpStatus(RestMockAction action, String responseCode) {
        int httpStatus;
        if (responseCode.equals("default")) {
            // default maps by method: names starting with P, such as POST, PUT and PATCH, give 201
            // and others give 200. A code that is neither default nor numeric after the X
            // replacement makes parseInt throw NumberFormatException.
            httpStatus = action.getMethod().toString().startsWith("P") ? HttpStatus.SC_CREATED : HttpStatus.SC_OK;
        } else {
            httpStatus = Integer.parseInt(responseCode);
        }
        return httpStatus;
    }

    private static void setExampleValue(String responseName, RestMockResponse mockResponse, Object exampleValue) {
        mockResponse.setResponseContent(OpenAPIUtils.extractStringFromExampleObject(responseName, exampleValue));
    }

    private void setSchemaExample(String responseName, RestMockResponse mockResponse, MediaType content) {
        Map<String, Schema> definitions = openApi.getComponents() == null ? null : openApi.getComponents().getSchemas();
        try {
            // Component schemas are passed so referenced schemas can be expanded; a null sample or
            // any failure leaves the response without a body, the failure being logged.
            io.swagger.oas.inflector.examples.models.Example example = ExampleBuilder.fromSchema(content.getSchema(), definitions, ExampleBuilder.RequestType.READ);
            if (example != null) {
                mockResponse.setResponseContent(serializeExample(responseName, example));
            }
        } catch (Exception e) {
            logger.error("Failed to create example", e);
        }
    }

    private void setHeaders(RestMockResponse mockResponse, ApiResponse response) {
        Map<String, Schema> definitions = openApi.getComponents() == null ? null : openApi.getComponents().getSchemas();

        try {
            // Headers are only set when the response defines at least one; an exception for any
            // header drops them all, because the map is set on the response only after the loop.
            if (response.getHeaders() != null && response.getHeaders().size() > 0) {
                StringToStringsMap headerMap = new StringToStringsMap();
                for (Map.Entry<String, Header> entry : response.getHeaders().entrySet()) {
                    String key = entry.getKey();
                    Header header = entry.getValue();
                    String value = headerExampleValue(header);
                    // Without an example the value comes from a schema sample; object samples
                    // become an empty string, and a null sample leaves the value null in the map.
                    if (value == null) {
                        io.swagger.oas.inflector.examples.models.Example examplePrim = ExampleBuilder.fromSchema(header.getSchema(), definitions, ExampleBuilder.RequestType.READ);
                        if (examplePrim instanceof ObjectExample) {
                            logger.debug("not serializing output example, only primitives or arrays of primitives are supported");
                            value = "";
                        } else if (examplePrim != null) {
                            value = ((io.swagger.oas.inflector.examples.models.Example) examplePrim).asString();
                        }
                    }
                    headerMap.add(key, value);
                }
                mockResponse.setResponseHeaders(headerMap);
            }
        } catch (Exception e) {
            logger.error("Failed to create headers", e);
        }
    }

    private String headerExampleValue(Header header) {
        if (header.getExample() != null) {
            return String.valueOf(header.getExample());
        } else if (MapUtils.isNotEmpty(header.getExamples())) {
            // Uses the first example the map yields, converted with String.valueOf.
            return String.valueOf(header.getExamples().values().iterator().next().getValue());
        }
        return null;
    }

    private String serializeExample(String contentType, io.swagger.oas.inflector.examples.models.Example example) throws JsonProcessingException {
        // Matched case-insensitively by substring, so application/xml and text/xml serialize as
        // XML, application/x-yaml as YAML, and anything else as JSON.
        if (contentType.toLowerCase().contains("xml")) {
            return new XmlExampleSerializer().serialize(example);
        } else if (contentType.toLowerCase().contains("yaml")) {
            return Yaml.pretty().writeValueAsString(example);
        } else {
            return Json.pretty(example);
        }
    }

    @Override
    public OpenAPI getParsedSpec() {
        return openApi;
    }

    @Override
    public Map<String, Object> getExtensions() {
        return openApi.getExtensions();
    }
}
