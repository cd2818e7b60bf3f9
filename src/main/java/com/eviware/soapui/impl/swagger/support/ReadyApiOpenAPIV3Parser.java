package com.eviware.soapui.impl.swagger.support;

import io.swagger.v3.parser.OpenAPIV3Parser;

/**
 * Reads OpenAPI 3 definitions; without parse options references are kept as they are written.
 */
public class ReadyApiOpenAPIV3Parser extends OpenAPIV3Parser {
}
