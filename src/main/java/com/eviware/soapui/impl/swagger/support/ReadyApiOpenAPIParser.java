package com.eviware.soapui.impl.swagger.support;

import io.swagger.parser.OpenAPIParser;

/**
 * Reads Swagger 2 and OpenAPI 3 definitions into the OpenAPI model (Swagger 2 is converted);
 * the result carries the parser's messages about the definition.
 */
public class ReadyApiOpenAPIParser extends OpenAPIParser {
}
