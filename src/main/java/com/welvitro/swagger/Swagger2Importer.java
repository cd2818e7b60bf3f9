/*
 * Reads a Swagger 2 definition and reduces it to the same Definition shape as the OpenAPI 3
 * importer: title, endpoints and per-path methods. Swagger 2 has no server list, so the endpoints
 * are built from host, base path and schemes.
 */
package com.welvitro.swagger;

import com.eviware.soapui.impl.wsdl.WsdlProject;

import io.swagger.models.Scheme;
import io.swagger.models.Swagger;
import io.swagger.parser.SwaggerParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports a Swagger 2 definition.
 */
public class Swagger2Importer extends AbstractSwaggerImporter {
    public Swagger2Importer(WsdlProject project, String defaultMediaType, boolean resolveReferences) {
        super(project, defaultMediaType, resolveReferences);
    }

    @Override
    protected Definition readDefinition(String url) throws IOException {
        Swagger swagger = new SwaggerParser().read(url, null, resolveReferences);
        // The error names only the URL; no parser messages are added.
        if (swagger == null) {
            throw new IOException("Could not read Swagger definition " + url);
        }

        String title = swagger.getInfo() != null && swagger.getInfo().getTitle() != null ? swagger.getInfo().getTitle() : url;
        List<String> endpoints = new ArrayList<>();
        // Without a host no endpoint is built, whatever the schemes say.
        if (swagger.getHost() != null) {
            String basePath = swagger.getBasePath() == null ? "" : swagger.getBasePath();
            List<Scheme> schemes = swagger.getSchemes() == null || swagger.getSchemes().isEmpty() ? List.of(Scheme.HTTP) : swagger.getSchemes();
            for (Scheme scheme : schemes) {
                endpoints.add(scheme.toValue() + "://" + swagger.getHost() + basePath);
            }
        }
        List<Method> methods = new ArrayList<>();
        if (swagger.getPaths() != null) {
            // Each path adds one method entry per HTTP verb in its operation map.
            swagger.getPaths().forEach((path, item) -> methods.addAll(methods(path, item.getOperationMap().keySet())));
        }
        return new Definition(title, endpoints, methods);
    }
}
