/*
 * Parses a Swagger 2 definition in the constructor and, when buildMock is called, fills a REST
 * mock service with one mock action per path and HTTP method. Each action gets a parameter
 * dispatcher that routes requests by their Accept header to one mock response per content type.
 * Each such response takes its status, headers and body from the first response the operation
 * lists. A 404 JSON response is added last and set as the default. The parsed model is the state
 * every step reads, including the x-virt-defaultResponseType vendor extension that picks the
 * fallback content type.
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
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.welvitro.virtserver.virt.SwaggerVirtBuilderHelper;

import io.swagger.inflector.examples.ExampleBuilder;
import io.swagger.inflector.examples.XmlExampleSerializer;
import io.swagger.inflector.examples.models.Example;
import io.swagger.inflector.examples.models.ObjectExample;
import io.swagger.inflector.utils.ResolverUtil;
import io.swagger.models.HttpMethod;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Response;
import io.swagger.models.Swagger;
import io.swagger.models.properties.Property;
import io.swagger.parser.SwaggerParser;
import io.swagger.util.Json;
import io.swagger.util.Yaml;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Swagger2VirtBuilderHelper implements SwaggerVirtBuilderHelper<Swagger> {

    private static final Logger LOG = LoggerFactory.getLogger(Swagger2VirtBuilderHelper.class);

    /**
     * Appended to a content type to name each mock response, giving names such as "application/xml
     * response"; buildDispatcher builds the same name when pointing rules at responses, so the two
     * must stay in step.
     */
    protected static final String RESPONSE_STRING = " response";
    protected static final String DEFAULT_RESPONSE = "Default response";

    private Swagger parsedSpec;

    /**
     * Parsing happens here, before any build; for text the parser cannot read the result may be
     * null, which SwaggerVirtBuilder.createHelper checks through getParsedSpec.
     */
    Swagger2VirtBuilderHelper(String specContent)  {
        parsedSpec = new SwaggerParser().parse(specContent);
    }

    @Override
    public void buildMock(RestMockService mockService) throws IOException {

        // A definition without paths yields a service with no actions, and reference resolution is
        // skipped.
        if (parsedSpec.getPaths() == null) {
            return;
        }

        ResolverUtil resolverUtil = new ResolverUtil();
        // Resolves references throughout the parsed model in place, so the response schemas and
        // definitions read by the example builders below are complete.
        resolverUtil.resolveFully(parsedSpec);

        for (String path : parsedSpec.getPaths().keySet()) {
            Path pathObject = parsedSpec.getPaths().get(path);

            Map<HttpMethod, Operation> map = pathObject.getOperationMap();
            // Each method present in a path's operation map becomes its own mock action for that
            // path.
            for (HttpMethod httpMethod : map.keySet()) {
                addMockAction(mockService, path, map, httpMethod);
            }
        }
    }



    private void addMockAction(RestMockService mockService, String path, Map<HttpMethod, Operation> map, HttpMethod httpMethod) {
        Operation operation = map.get(httpMethod);
        // The method is mapped by enum constant name; valueOf throws IllegalArgumentException if
        // the SoapUI enum has no constant of that name.
        RestMockAction mockAction = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.valueOf(httpMethod.name()), path);
        String defaultResponseType = null;
        if (parsedSpec.getVendorExtensions() != null) {
            defaultResponseType = ((String) parsedSpec.getVendorExtensions().get(SwaggerVirtBuilder.DEFAULT_RESPONSE_TYPE_KEY));
        }

        Map<String, Response> responses = operation.getResponses();
        if (responses != null && !responses.isEmpty()) {
            // The content types come from the operation's produces list, then the definition-wide
            // produces list, then a single type: the default response type extension if set, else
            // application/json.
            List<String> consumes = operation.getProduces();
            if (consumes == null || consumes.isEmpty()) {
                consumes = parsedSpec.getProduces();
                if (consumes == null || consumes.isEmpty()) {

                    consumes = Collections.singletonList(defaultResponseType == null ? SwaggerVirtBuilder.JSON_CONTENT_TYPE : defaultResponseType);
                }
            }
            // Parameter dispatch style makes the action pick responses through the rules of the
            // dispatcher built next.
            mockAction.setDispatchStyle(MockOperationDispatchStyleConfig.PARAMETER.toString());
            mockAction.setDispatcher(buildDispatcher(mockAction, consumes));
            // Only the first key the responses map yields is used. An operation listing "200" and
            // "404" therefore gets responses built from whichever key comes first in that map's
            // order.
            String responseCode = responses.keySet().iterator().next();
            // One response per content type, so an operation producing JSON and XML gets
            // "application/json response" and "application/xml response".
            for (String contentType : consumes) {
                createMockResponse(parsedSpec, mockAction, responses, responseCode, contentType);
            }
        }

        // Added for every action, including those without responses. It answers any request that
        // no Accept rule sends elsewhere.
        RestMockResponse response = mockAction.addNewMockResponse(DEFAULT_RESPONSE);
        response.setResponseHttpStatus(404);
        response.setContentType(SwaggerVirtBuilder.JSON_CONTENT_TYPE);
        response.setResponseContent("{\"message\":\"Missing matching response for specified Accept header\"}");
        mockAction.setDefaultResponse(DEFAULT_RESPONSE);
    }

    private RestParameterDispatcher buildDispatcher(RestMockAction mockAction, Collection<String> consumes) {
        RestParameterDispatcher dispatcher = (RestParameterDispatcher)((RestParameterDispatcher.Factory)new RestParameterDispatcher.Factory()).build(mockAction);
        Iterator<String> contentTypes = consumes.iterator();

        while(contentTypes.hasNext()) {
            String contentType = contentTypes.next();
            // One rule per content type, using a CONTAINS match against the Accept header. It
            // returns the response that createMockResponse names with the same content type.
            this.addAcceptRule(dispatcher, contentType, contentType + " rule", contentType + " response", ParameterOperation.CONTAINS);
        }

       String defaultResponseType = null;
        if (parsedSpec.getVendorExtensions() != null) {
            defaultResponseType = ((String) parsedSpec.getVendorExtensions().get(SwaggerVirtBuilder.DEFAULT_RESPONSE_TYPE_KEY));

        }

        if (consumes.contains(defaultResponseType)) {
            addAcceptRule(dispatcher, "", defaultResponseType + " default rule", defaultResponseType + " response", ParameterOperation.EQUALS);
            addAcceptRule(dispatcher, "*/*", defaultResponseType + " wildcard rule", defaultResponseType + " response", ParameterOperation.CONTAINS);
        }

        return dispatcher;
    }

    /**
     * Each rule carries a single Accept-header condition. The response name it returns must match
     * one created by createMockResponse, or the rule points at nothing.
     */
    private void addAcceptRule(RestParameterDispatcher dispatcher, String acceptType, String ruleName, String responseName, ParameterOperation parameterOperation) {
        ParameterRule rule = dispatcher.addRule(ruleName);
        rule.addCondition(ParameterType.HEADER, "Accept", acceptType, parameterOperation);
        rule.setReturnResponseName(responseName);
    }


    private static RestMockResponse createMockResponse(Swagger swagger, RestMockAction mockAction, Map<String, Response> responses, String responseCode, String contentType) {
        RestMockResponse mockResponse = mockAction.addNewMockResponse(contentType + RESPONSE_STRING);
        mockResponse.setContentType(contentType);
        // The "default" key has no number. Methods whose name starts with P get 201, others 200.
        // Any other key is parsed as the status, so "404" gives 404, and a non-integer key throws
        // NumberFormatException out of buildMock.
        if (responseCode.equals("default")) {
            if (mockAction.getMethod().toString().startsWith("P")) {
                mockResponse.setResponseHttpStatus(201);
            } else {
                mockResponse.setResponseHttpStatus(200);
            }
        } else {
            mockResponse.setResponseHttpStatus(Integer.parseInt(responseCode));
        }

        Response responseObject = responses.get(responseCode);
        if (responseObject != null) {

            // set headers
            setResponseHeaders(swagger, mockResponse, responseObject);

            // set content
            Map<String, Object> examples = responseObject.getExamples();
            // An explicit example for exactly this content type takes precedence. Only without one
            // is a body generated from the response schema, and with neither the response has no
            // body.
            if (examples != null && examples.containsKey(contentType)) {
                setSerializedExample(contentType, mockResponse, examples);
            } else {
                if (responseObject.getResponseSchema() != null) {
                    setExampleContent(swagger, contentType, mockResponse, responseObject);
                }
            }
        }
        return mockResponse;
    }

    /**
     * Generates an example from the schema using the definition's models. Any failure is logged
     * and leaves the response body unset rather than stopping the build.
     */
    private static void setExampleContent(Swagger swagger, String contentType, RestMockResponse mockResponse, Response responseObject) {
        try {

            Example example = ExampleBuilder.fromModel("", responseObject.getResponseSchema(), swagger.getDefinitions(), new HashMap<>());
            if (example != null) {
                String serialized = serializeExample(contentType, example);
                mockResponse.setResponseContent(serialized);
            }
        } catch (Exception e) {
            LOG.error("Failed to create example", e);
        }
    }

    /**
     * Gives each declared response header a sample value generated from its property. Headers are
     * set only when at least one is declared.
     */
    private static void setResponseHeaders(Swagger swagger, RestMockResponse mockResponse, Response responseObject) {
        if (responseObject.getHeaders() != null && responseObject.getHeaders().size() > 0) {
            StringToStringsMap responseHeadersMap = new StringToStringsMap();

            for (String headerName : responseObject.getHeaders().keySet()) {
                Property header = responseObject.getHeaders().get(headerName);

                Example example = ExampleBuilder.fromProperty(header, swagger.getDefinitions());
                String exampleString;
                // Object-valued header examples are not serialized and are sent as an empty
                // string.
                if(example instanceof ObjectExample) {
                    LOG.debug("not serializing output example, only primitives or arrays of primitives are supported");
                    exampleString = "";
                } else {
                    exampleString =((Example)example).asString();
                }

                // String.valueOf turns a null asString result into the text "null".
                responseHeadersMap.add(headerName, String.valueOf(exampleString));
            }
            mockResponse.setResponseHeaders(responseHeadersMap);
        }
    }

    /**
     * YAML and XML examples go through their own mappers, matched by exact type string. Other
     * types, failed serializations and empty output all fall through to the pretty JSON form
     * below.
     */
    private static void setSerializedExample(String contentType, RestMockResponse mockResponse, Map<String, Object> examples) {
        if (contentType.equals("application/yaml")) {
            try {
                mockResponse.setResponseContent(Yaml.pretty().writeValueAsString(examples.get(contentType)));
            } catch (JsonProcessingException ex) {
                LOG.warn("Failed to serialize example to YAML", ex);
            }
        } else if (contentType.equals("application/xml")) {
            try {
                mockResponse.setResponseContent(new XmlMapper().writeValueAsString(examples.get(contentType)));
            } catch (JsonProcessingException ex) {
                LOG.warn("Failed to serialize example to XML", ex);
            }
        }
        if (StringUtils.isNullOrEmpty(mockResponse.getResponseContent())) {
            mockResponse.setResponseContent(Json.pretty(examples.get(contentType)));
        }
    }

    /**
     * Matches by case-insensitive substring, so "application/vnd.api+xml" is written as XML and
     * anything matching neither XML nor YAML as JSON. setSerializedExample instead matches exact
     * strings.
     */
    private static String serializeExample(String contentType, Example example) throws Exception {
        if (contentType.toLowerCase().contains("xml")) {
            return new XmlExampleSerializer().serialize(example);
        } else if (contentType.toLowerCase().contains("yaml")) {
            return Yaml.pretty().writeValueAsString(example);
        } else {
            return Json.pretty(example);
        }
    }

    @Override
    public Swagger getParsedSpec() {
        return parsedSpec;
    }


    @Override
    public Map<String, Object> getExtensions() {
        // May be null; callers check before reading keys.
        return parsedSpec.getVendorExtensions() ;
    }
}
