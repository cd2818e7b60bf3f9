/*
 * Parses OpenAPI 3 text once, at construction, and turns the model into a REST mock service. For
 * each path and defined HTTP method it adds a mock action and mocks only the response with the
 * lowest status key. It creates one mock response per content type and a dispatcher whose
 * Accept-header rules pick between them, backed by a 406 fallback as the default response. All
 * builders share the parsed model and one ResponseSelector, which fills in each response. The same
 * model supplies the title and the extensions, to which the base path and port of the first
 * parseable server URL are added.
 */
package com.welvitro.virtserver.virt.impl;

import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.automock.Oas3SpecificationAdapter;
import com.eviware.soapui.impl.rest.automock.RequestDefinition;
import com.eviware.soapui.impl.rest.automock.ResponseSelector;
import com.eviware.soapui.impl.rest.automock.RestMockResponseAdapter;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.swagger.support.ReadyApiOpenAPIV3Parser;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterOperation;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRule;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterType;
import com.eviware.soapui.impl.wsdl.mock.dispatch.RestParameterDispatcher;
import com.google.inject.Inject;
import com.welvitro.virtserver.license.SwaggerHubTokenValidator;
import com.welvitro.virtserver.virt.SwaggerVirtBuilderHelper;
import com.welvitro.virtserver.virt.VirtServerRestParameterDispatcher;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.NotNull;

public class OAS3VirtBuilderHelper implements SwaggerVirtBuilderHelper<OpenAPI> {

    private static final String DEFAULT_RESPONSE = "Default response";
    private static final String RESPONSE_STRING = " response";
    private final OpenAPI openAPI;
    private final String content;
    /**
     * A single selector configures every mock response this helper creates, across all actions.
     */
    private final ResponseSelector responseSelector;

    /**
     * Static so that the static createParameterDispatcher can hand it to the dispatcher factory;
     * every instance shares it.
     */
    @Inject
    private static SwaggerHubTokenValidator swaggerHubTokenValidator;

    public OAS3VirtBuilderHelper(String content) {
        ReadyApiOpenAPIV3Parser openAPIV3Parser = new ReadyApiOpenAPIV3Parser();

        // Only the model is kept from the parse result, and the raw text is kept separately for
        // createTempFile.
        SwaggerParseResult parseResult = openAPIV3Parser.readContents(content, null, null);
        openAPI = parseResult.getOpenAPI();
        this.content = content;
        responseSelector = new ResponseSelector();
    }

    public void buildMock(RestMockService mockService) {

        // A spec with no paths leaves the mock service without actions.
        if (openAPI.getPaths() == null) {
            return;
        }

        for (String path : openAPI.getPaths().keySet()) {
            PathItem pathItem = openAPI.getPaths().get(path);
            // One mock action is built per method that has an operation on this path.
            Map<PathItem.HttpMethod, Operation> operationMap = pathItem.readOperationsMap();

            for (Map.Entry<PathItem.HttpMethod, Operation> httpMethodOperationEntry : operationMap.entrySet()) {
                buildMockAction(mockService, path, httpMethodOperationEntry.getKey(), httpMethodOperationEntry.getValue() );
            }
        }
    }

    public String getTitle() {
        Info info = openAPI.getInfo();
        if( info == null ) {
            return "Unnamed";
        }

        // A missing title also falls back to "Unnamed", but an empty title is returned as is.
        return StringUtils.defaultString(info.getTitle(), "Unnamed");
    }

    public String getVirtType() {
        return "OAS 3";
    }

    /**
     * The original text, not the parsed model, is what gets written out.
     */
    public File createTempFile() {
        return TempFileUtil.createTempFile("oas3-virtserver", ".swagger", content);
    }

    private void buildMockAction(RestMockService mockService, String path, PathItem.HttpMethod httpMethod, Operation operation) {
        // Converts between the two HttpMethod enums by name, so a swagger method name with no
        // SoapUI constant makes valueOf throw IllegalArgumentException.
        RestMockAction mockAction = mockService.addEmptyMockAction( RestRequestInterface.HttpMethod.valueOf(httpMethod.name()), path);
        ApiResponses responses = operation.getResponses();

        // Operations without responses get no content-type responses and no dispatcher, only the
        // 406 fallback below.
        if (MapUtils.isNotEmpty(responses)) {
            Set<String> handledContentTypes = addMockResponses(mockAction, responses);

            mockAction.setDispatchStyle(MockOperationDispatchStyleConfig.PARAMETER.toString());

            //the preferred default content type can be given by the x-virt-defaultResponseType extension
            String defaultResponseType = null;
            if (openAPI.getExtensions() != null) {
                // The extension value is cast, so it has to be a string when present.
                defaultResponseType = (String) openAPI.getExtensions().get("x-virt-defaultResponseType");
            }

            RestParameterDispatcher dispatcher = createParameterDispatcher(mockAction, handledContentTypes, defaultResponseType);
            mockAction.setDispatcher(dispatcher);
        }

        // The name check keeps the blank "Default response" made by createBlankResponses instead
        // of replacing it with the 406 fallback.
        if (mockAction.getMockResponseByName(DEFAULT_RESPONSE) == null) {
            RestMockResponse defaultResponse = mockAction.addNewMockResponse(DEFAULT_RESPONSE);
            defaultResponse.setResponseHttpStatus(406);
            defaultResponse.setContentType(String.join(";", "application/json", "charset=utf-8"));
            defaultResponse.setResponseContent("{\"message\":\"Missing matching response for specified Accept header.\"}");
        }
        mockAction.setDefaultResponse(DEFAULT_RESPONSE);
    }

    protected static RestParameterDispatcher createParameterDispatcher(RestMockAction mockAction, Set<String> contentTypes, String defaultResponseType) {
        RestParameterDispatcher dispatcher = new VirtServerRestParameterDispatcher.RestParamFactory(swaggerHubTokenValidator).build(mockAction);

        for (String contentType : contentTypes) {
            // The response name must equal the name given in createRestMockResponseAdapter
            // (content type + " response"), or the rule points at nothing.
            addParameterRule(dispatcher, contentType, contentType + " rule", contentType + " response", ParameterOperation.CONTAINS);
        }
        //requests with an empty or wildcard Accept header get the default response type if handled, otherwise the first content type
        if (contentTypes.contains(defaultResponseType)) {
            addParameterRule(dispatcher, "", defaultResponseType + " default rule", defaultResponseType + " response", ParameterOperation.EQUALS);
            addParameterRule(dispatcher, "*/*", defaultResponseType + " wildcard rule", defaultResponseType + " response", ParameterOperation.CONTAINS);
        } else if (!contentTypes.isEmpty()) {
            String firstContentType = contentTypes.iterator().next();
            addParameterRule(dispatcher, "", firstContentType + " default rule", firstContentType + " response", ParameterOperation.EQUALS);
            addParameterRule(dispatcher, "*/*", firstContentType + " wildcard rule", firstContentType + " response", ParameterOperation.CONTAINS);
        }
        return dispatcher;
    }

    private static void addParameterRule(RestParameterDispatcher dispatcher, String contentType, String name, String responseName, ParameterOperation parameterOperation) {
        // Each rule has exactly one condition, on the Accept header.
        ParameterRule parameterRule = dispatcher.addRule(name);
        parameterRule.addCondition(ParameterType.HEADER, "Accept", contentType, parameterOperation);
        parameterRule.setReturnResponseName(responseName);
    }

    private Set<String> addMockResponses(RestMockAction mockAction, ApiResponses responses) {

        //the response with the lowest status code key is mocked
        Optional<Map.Entry<String, ApiResponse>> lowestResponse = responses.entrySet().stream().min(Map.Entry.comparingByKey());
        Set<String> handledContentTypes = new LinkedHashSet<>();

        if (lowestResponse.isPresent()) {
            // Keys compare as strings, not numbers: "200" sorts before "2XX" because digits sort
            // before 'X', and "default" sorts after any status code. So {"404","default"} picks
            // "404".
            String statusCode = lowestResponse.get().getKey();
            ApiResponse response = lowestResponse.get().getValue();
            response = resolveApiResponse(response);
            // Looks up the range entry for the chosen code, for example "201" gives "2XX". This
            // entry and "default" supply content types the chosen response lacks.
            ApiResponse xxResponse = responses.get (statusCode.charAt(0) + "XX");
            ApiResponse defaultResponse = responses.get ("default");

            if (response.getContent() != null) {
                addMockResponses(mockAction, handledContentTypes, statusCode, response, xxResponse, defaultResponse);
            } else {
                // A response without content still gets a blank response for each common content
                // type, so the dispatcher has rules to route to.
                createBlankResponses(mockAction, handledContentTypes, statusCode, response);
            }
        }

        return handledContentTypes;
    }

    /**
     * Resolves a "$ref" by its last segment in components/responses. If the ref or the components
     * are missing, the unresolved response is returned unchanged.
     */
    private ApiResponse resolveApiResponse(ApiResponse response) {
        if (response != null && response.get$ref() != null) {
            String refName = extractRefName(response.get$ref());
            Optional<ApiResponse> resolved = Optional.ofNullable(openAPI.getComponents())
                    .map(Components::getResponses)
                    .map(responses -> responses.get(refName));
            if (resolved.isPresent()) {
                return resolved.get();
            }
        }
        return response;
    }

    /**
     * Example: "#/components/responses/NotFound" gives "NotFound". A value without '/' and null
     * are both returned as given.
     */
    public static String extractRefName(String ref) {
        if (ref != null && ref.contains("/")) {
            return ref.substring(ref.lastIndexOf('/') + 1);
        }
        return ref;
    }

    /**
     * Marking the three types as handled makes createParameterDispatcher add rules for them. The
     * blank default response made here carries no content-type list.
     */
    private void createBlankResponses(RestMockAction mockAction, Set<String> handledContentTypes, String statusCode, ApiResponse response) {
        //no content in the response: create blank mock responses for the most common content types
        for (String contentType : Arrays.asList("application/json", "application/yaml", "application/xml")) {
            if (!handledContentTypes.contains(contentType)) {
                handledContentTypes.add(contentType);
                responseSelector.configureBlankResponse(
                        createRestMockResponseAdapter(mockAction, contentType + RESPONSE_STRING)
                        , new Oas3SpecificationAdapter(openAPI, response)
                        , new RequestDefinition(mockAction.getMethod().toString(), statusCode, List.of(contentType)));
            }
        }
        if (mockAction.getMockResponseByName(DEFAULT_RESPONSE) == null) {
            responseSelector.configureBlankResponse(
                    createRestMockResponseAdapter(mockAction, DEFAULT_RESPONSE)
                    , new Oas3SpecificationAdapter(openAPI, response)
                    , new RequestDefinition(mockAction.getMethod().toString(), statusCode, null));
        }
    }

    private void addMockResponsesForCatchAll(RestMockAction mockAction, Triple<ApiResponse, MediaType, String> catchAll, Set<String> handledContentTypes) {
        //the */* response also serves the common content types that are not handled yet
        for (String extraContentType : Arrays.asList("application/json", "application/yaml", "application/xml")) {
            if (!handledContentTypes.contains(extraContentType)) {
                handledContentTypes.add(extraContentType);
                responseSelector.configureMockResponse(
                        createRestMockResponseAdapter(mockAction, extraContentType + RESPONSE_STRING)
                        , new Oas3SpecificationAdapter(openAPI, catchAll.getLeft())
                        , new RequestDefinition(mockAction.getMethod().toString(), catchAll.getRight(), List.of(extraContentType)));
            }
        }
        //add a wildcard response
        responseSelector.configureMockResponse(
                createRestMockResponseAdapter(mockAction, "*/* response")
                , new Oas3SpecificationAdapter(openAPI, catchAll.getLeft())
                , new RequestDefinition(mockAction.getMethod().toString(), catchAll.getRight(), List.of("*/*")));
    }

    private void addMockResponses(RestMockAction mockAction, Set<String> handledContentTypes, String statusCode,
                                  ApiResponse response, ApiResponse xxResponse, ApiResponse defaultResponse) {
        Triple<ApiResponse, MediaType, String> catchAll = null;

        catchAll = addMockResponseForSpecificResponse(mockAction, handledContentTypes, statusCode, response, catchAll);
        if( xxResponse != null && catchAll == null) {
            catchAll = addMockResponseForSpecificResponse(mockAction, handledContentTypes, statusCode, xxResponse, catchAll);
        }
        if( defaultResponse != null && catchAll == null) {
            catchAll = addMockResponseForSpecificResponse(mockAction, handledContentTypes, statusCode, defaultResponse, catchAll);
        }

        if (catchAll != null) {
            addMockResponsesForCatchAll(mockAction, catchAll, handledContentTypes);
        }
    }

    /**
     * Add mock response for specific content type if not already handled, returning the catchAll if needed
     */
    private Triple<ApiResponse, MediaType, String> addMockResponseForSpecificResponse(RestMockAction mockAction, Set<String> handledContentTypes, String statusCode, ApiResponse response, Triple<ApiResponse, MediaType, String> catchAll) {
        if( response.getContent() != null ) {
            for (Map.Entry<String, MediaType> mediaTypeEntry : response.getContent().entrySet()) {
                String contentType = mediaTypeEntry.getKey();
                MediaType mediaTypeContent = mediaTypeEntry.getValue();
                if (handledContentTypes.add(contentType)) {

                    //handle it later if it's a generic */*
                    if (contentType.equals("*/*") && catchAll == null) {
                        catchAll = Triple.of(response, mediaTypeContent, statusCode);
                    } else {
                        responseSelector.configureMockResponse(
                                createRestMockResponseAdapter(mockAction,contentType + RESPONSE_STRING)
                                , new Oas3SpecificationAdapter(openAPI, response)
                                , new RequestDefinition(mockAction.getMethod().toString(), statusCode, List.of(contentType)));
                    }
                }
            }
        }
        return catchAll;
    }

    @NotNull
    private RestMockResponseAdapter createRestMockResponseAdapter(RestMockAction mockAction,String mediaType) {
        return new RestMockResponseAdapter(
                mockAction.addNewMockResponse(mediaType));
    }

    @Override
    public OpenAPI getParsedSpec() {
        return openAPI;
    }

    @Override
    public Map<String, Object> getExtensions() {
        Map<String, Object> extensions = openAPI.getExtensions();
        if( extensions == null ) {
            extensions = new HashMap<>();
        }
        List<Server> servers = openAPI.getServers();
        if( servers != null ) {
            for (Server server : servers) {
                // Servers without a URL are skipped.
                if (server != null && StringUtils.isNotBlank(server.getUrl())) {
                    //base path and port are taken from the first parseable server URL
                    try {
                        // The base path is recorded before the URL parse. A relative server URL
                        // such as "/v1" therefore still sets it, even though new URL then fails
                        // and the loop moves on.
                        URI uri = new URI(server.getUrl());
                        SwaggerVirtBuilder.setIfExtensionValueMissing(extensions, "x-virt-basepath", uri.getPath());
                        int port = getPort(new URL(server.getUrl()));
                        if (port != -1) {
                            SwaggerVirtBuilder.setIfExtensionValueMissing(extensions, "x-virt-port", String.valueOf(port));
                        }
                        // Stops after the first server whose URL parses both as URI and as URL.
                        break;
                    } catch (URISyntaxException | MalformedURLException e) {
                        //let's try with next, if any
                    }
                }
            }
        }

        return extensions;
    }

    private int getPort(URL url) {
        int port = url.getPort();
        if (port == -1 && url.getDefaultPort() != 443) { // the default port is used unless it is 443
            port = url.getDefaultPort();
        }
        return port;
    }
}
