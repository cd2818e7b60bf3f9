package com.welvitro.virtserver.virt.impl;

import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.automock.RequestDefinition;
import com.eviware.soapui.impl.rest.automock.ResponseSelector;
import com.eviware.soapui.impl.rest.automock.RestMockResponseAdapter;
import com.eviware.soapui.impl.rest.automock.Swagger2SpecificationAdapter;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.dispatch.RestParameterDispatcher;
import com.welvitro.swagger.SwaggerUtils;
import com.welvitro.virtserver.virt.SwaggerVirtBuilderHelper;

import io.swagger.models.HttpMethod;
import io.swagger.models.Info;
import io.swagger.models.Operation;
import io.swagger.models.Response;
import io.swagger.models.Scheme;
import io.swagger.models.Swagger;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class Swagger2VirtBuilderHelper implements SwaggerVirtBuilderHelper<Swagger> {

	protected static final String RESPONSE_STRING = " response";
	protected static final String DEFAULT_RESPONSE = "Default response";

	private final Swagger swagger;
	private final String content;
	/**
	 * One selector is shared by every action built by this helper; it fills each new mock response
	 * from the spec response and a request definition.
	 */
	private final ResponseSelector responseSelector = new ResponseSelector();

	Swagger2VirtBuilderHelper(String content) {
		this.swagger = SwaggerUtils.getSwagger(content, false);
		this.content = content;
	}

	@Override
	public void buildMock(RestMockService mockService) {
		// A spec with no paths leaves the mock service without actions.
		if (swagger.getPaths() == null) {
			return;
		}

		for (String path : swagger.getPaths().keySet()) {
			Map<HttpMethod, Operation> operationMap = swagger.getPaths().get(path).getOperationMap();

			for (HttpMethod httpMethod : operationMap.keySet()) {
				buildMockAction(mockService, path, operationMap, httpMethod);
			}
		}
	}

	@Override
	public String getTitle() {
		Info info = swagger.getInfo();
		if (info == null) {
			return SwaggerVirtBuilder.DEFAULT_VIRT_TITLE;
		}
		return StringUtils.defaultString(info.getTitle(), SwaggerVirtBuilder.DEFAULT_VIRT_TITLE);
	}

	@Override
	public String getVirtType() {
		return "Swagger 2";
	}

	@Override
	public File createTempFile() {
		return TempFileUtil.createTempFile("swagger-virtserver", ".swagger", content);
	}

	private void buildMockAction(RestMockService mockService, String path, Map<HttpMethod, Operation> operationMap, HttpMethod httpMethod) {
		Operation operation = operationMap.get(httpMethod);
		// Swagger's method is mapped to the SoapUI enum by constant name; enum valueOf throws
		// IllegalArgumentException when no constant has that name.
		RestMockAction mockAction = mockService.addEmptyMockAction(RestRequestInterface.HttpMethod.valueOf(httpMethod.name()), path);
		String defaultResponseType = null;
		if (swagger.getVendorExtensions() != null) {
			// The extension value is cast to String, so a non-string value throws
			// ClassCastException here.
			defaultResponseType = (String) swagger.getVendorExtensions().get(SwaggerVirtBuilder.VIRT_DEFAULT_RESPONSE_TYPE_EXTENSION);
		}

		Map<String, Response> responseMap = operation.getResponses();
		if (responseMap != null && !responseMap.isEmpty()) {
			List<String> produces = operation.getProduces();

			// Fallback order is operation produces, then document-level produces, then
			// x-virt-defaultResponseType, then application/json.
			if (produces == null || produces.isEmpty()) {
				produces = swagger.getProduces();
				if (produces == null || produces.isEmpty()) {
					produces = Collections.singletonList(defaultResponseType == null ? SwaggerVirtBuilder.APPLICATION_JSON : defaultResponseType);
				}
			}

			// Only one status code is mocked per operation: for keys "404", "200" and "default",
			// "default" ranks as Integer.MAX_VALUE and "200" is picked.
			String statusCode = getLowestStatusCode(responseMap);
			Response response = responseMap.get(statusCode);

			// Union of produces and example media types; the HashSet collapses duplicates and
			// iterates in no fixed order.
			Set<String> contentTypesForResponse = new HashSet<>(produces);
			if (response.getExamples() != null) {
				contentTypesForResponse.addAll(response.getExamples().keySet());
			}
			Set<String> handledContentTypes = new HashSet<>(contentTypesForResponse);
			handledContentTypes.remove(SwaggerVirtBuilder.ANY_CONTENT_TYPE);

			for (String contentType : contentTypesForResponse) {
				if (SwaggerVirtBuilder.ANY_CONTENT_TYPE.equals(contentType)) {
					continue;
				}
				addMockResponseForSpecificResponse(mockAction, statusCode, contentType, response);
			}

			if (contentTypesForResponse.contains(SwaggerVirtBuilder.ANY_CONTENT_TYPE)) {
				addMockResponsesForCatchAll(mockAction, statusCode, response, handledContentTypes);
			}

			mockAction.setDispatchStyle(MockOperationDispatchStyleConfig.PARAMETER.toString());

			RestParameterDispatcher dispatcher = OAS3VirtBuilderHelper.createParameterDispatcher(mockAction, handledContentTypes, defaultResponseType);
			mockAction.setDispatcher(dispatcher);
		}

		//Default response
		RestMockResponse defaultResponse = mockAction.addNewMockResponse(DEFAULT_RESPONSE);
		// Added whether or not the operation has responses; an operation with none gets only this
		// 406 response.
		defaultResponse.setResponseHttpStatus(406);
		defaultResponse.setContentType(String.join(";",
			SwaggerVirtBuilder.APPLICATION_JSON, "charset=utf-8"));
		defaultResponse.setResponseContent("{\"message\":\"Missing matching response for specified Accept header.\"}");

		mockAction.setDefaultResponse(DEFAULT_RESPONSE);
	}

	private String getLowestStatusCode(Map<String, Response> responseMap) {
		// Callers pass a non-empty map, because Collections.min throws on an empty collection; on
		// ties the first key the map yields wins.
		return Collections.min(responseMap.keySet(), Comparator.comparingInt(this::tryParseInt));
	}

	private Integer tryParseInt(String maybeInteger) {
		try {
			return Integer.parseInt(maybeInteger);
		}
		catch (NumberFormatException ignore) {
			// Non-numeric keys such as "default" sort after all numeric codes.
			return Integer.MAX_VALUE;
		}
	}

	private void addMockResponsesForCatchAll(RestMockAction mockAction, String statusCode,
		Response response, Set<String> handledContentTypes) {
		// we are effectively still in situation where we did not handle `*/*`, so let's add it now to avoid confusion
		handledContentTypes.add(SwaggerVirtBuilder.ANY_CONTENT_TYPE);

		// JSON, YAML and XML get their own responses, in this order, unless already handled
		for (String extraContentType : Arrays.asList(SwaggerVirtBuilder.APPLICATION_JSON, SwaggerVirtBuilder.APPLICATION_YAML, SwaggerVirtBuilder.APPLICATION_XML)) {
			// Adding each extra type to the set keeps it listed once for the dispatcher.
			if (!handledContentTypes.contains(extraContentType)) {
				responseSelector.configureMockResponse(createRestMockResponseAdapter(mockAction, extraContentType + RESPONSE_STRING),
					new Swagger2SpecificationAdapter(swagger, response),
					new RequestDefinition(mockAction.getMethod().toString(), statusCode, List.of(extraContentType)));
				handledContentTypes.add(extraContentType);
			}
		}
		addMockResponseForSpecificResponse(mockAction, statusCode, SwaggerVirtBuilder.ANY_CONTENT_TYPE, response);
	}

	private void addMockResponseForSpecificResponse(RestMockAction mockAction, String statusCode,
		String  contentType, Response response) {
		// Each response is named after its content type, for example "application/json response",
		// and reuses the same status code and spec response.
		responseSelector.configureMockResponse(createRestMockResponseAdapter(mockAction, contentType + RESPONSE_STRING),
			new Swagger2SpecificationAdapter(swagger, response),
			new RequestDefinition(mockAction.getMethod().toString(), statusCode, List.of(contentType)));
	}

	@NotNull
	private RestMockResponseAdapter createRestMockResponseAdapter(RestMockAction mockAction, String name) {
		// Creates the mock response on the action as a side effect before wrapping it.
		return new RestMockResponseAdapter(mockAction.addNewMockResponse(name));
	}

	@Override
	public Swagger getParsedSpec() {
		return swagger;
	}

	@Override
	public Map<String, Object> getExtensions() {
		// Entries below are put into the same map object the getter returned, when it returned
		// one.
		Map<String, Object> vendorExtensions = swagger.getVendorExtensions();
		if (vendorExtensions == null) {
			vendorExtensions = new HashMap<>();
		}
		String basePath = swagger.getBasePath();
		if (StringUtils.isNotBlank(basePath)) {
			// An explicit, non-blank x-virt-basepath in the spec wins over basePath.
			SwaggerVirtBuilder.setIfExtensionValueMissing(vendorExtensions, SwaggerVirtBuilder.VIRT_BASEPATH_EXTENSION, basePath);
		}
		String port = getPort();
		if (port != null) {
			SwaggerVirtBuilder.setIfExtensionValueMissing(vendorExtensions, SwaggerVirtBuilder.VIRT_PORT_EXTENSION, port);
		}
		return vendorExtensions;
	}

	/**
	 * "localhost:8080" gives "8080" (text after the first colon, not checked to be numeric); a
	 * host without a colon plus an HTTP scheme gives "80"; otherwise null leaves the port
	 * extension unset.
	 */
	private String getPort() {
		String host = swagger.getHost();
		if (StringUtils.isNotBlank(host)) {
			int index = host.indexOf(":");
			if (index != -1) {
				return host.substring(index + 1);
			}
		}
		List<Scheme> schemes = swagger.getSchemes();
		if (schemes != null && schemes.contains(Scheme.HTTP)) {
			return "80";
		}
		return null;
	}
}
