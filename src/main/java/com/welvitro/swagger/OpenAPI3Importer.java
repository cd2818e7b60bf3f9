/*
 * Reads an OpenAPI 3 definition from a location with the swagger-parser library and reduces it to
 * a Definition of title, endpoints and methods. The server URLs become the endpoints, and the
 * inherited methods helper turns each path's HTTP verbs into methods. References are resolved only
 * when the resolveReferences flag given to the constructor is set.
 */
package com.welvitro.swagger;

import com.eviware.soapui.impl.wsdl.WsdlProject;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports an OpenAPI 3 definition.
 */
public class OpenAPI3Importer extends AbstractSwaggerImporter {
    public OpenAPI3Importer(WsdlProject project, String defaultMediaType, boolean resolveReferences) {
        super(project, defaultMediaType, resolveReferences);
    }

    @Override
    protected Definition readDefinition(String url) throws IOException {
        ParseOptions options = new ParseOptions();
        options.setResolve(resolveReferences);
        SwaggerParseResult result = new OpenAPIV3Parser().readLocation(url, null, options);
        OpenAPI openAPI = result.getOpenAPI();
        // A null model means parsing failed; the parser's messages go into the IOException so the
        // caller sees why.
        if (openAPI == null) {
            throw new IOException("Could not read OpenAPI definition " + url + ": " + result.getMessages());
        }

        // Falls back to the URL when info or its title is missing.
        String title = openAPI.getInfo() != null && openAPI.getInfo().getTitle() != null ? openAPI.getInfo().getTitle() : url;
        List<String> endpoints = new ArrayList<>();
        // A definition without servers gives an empty endpoint list, not null.
        if (openAPI.getServers() != null) {
            for (Server server : openAPI.getServers()) {
                endpoints.add(server.getUrl());
            }
        }
        List<Method> methods = new ArrayList<>();
        if (openAPI.getPaths() != null) {
            // Only verbs that have an operation are in the map, so a path with GET and POST yields
            // methods for those two.
            openAPI.getPaths().forEach((path, item) -> methods.addAll(methods(path, item.readOperationsMap().keySet())));
        }
        return new Definition(title, endpoints, methods);
    }
}
