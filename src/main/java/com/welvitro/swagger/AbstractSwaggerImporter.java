package com.welvitro.swagger;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports an API definition into a project as a REST service: its title, endpoints and the HTTP
 * methods of every path.
 */
public abstract class AbstractSwaggerImporter {
    public static final String DEFAULT_MEDIA_TYPE_SETTING = "defaultMediaType";

    protected final WsdlProject project;
    private final String defaultMediaType;
    protected final boolean resolveReferences;

    /**
     * @param defaultMediaType media type the imported service uses when a method names none
     * @param resolveReferences whether the definition's $refs are resolved while reading it
     */
    protected AbstractSwaggerImporter(WsdlProject project, String defaultMediaType, boolean resolveReferences) {
        this.project = project;
        this.defaultMediaType = defaultMediaType;
        this.resolveReferences = resolveReferences;
    }

    /**
     * What the import needs of a definition.
     */
    protected record Definition(String title, List<String> endpoints, List<Method> methods) {
    }

    protected record Method(String path, RestRequestInterface.HttpMethod httpMethod) {
    }

    /**
     * Reads the definition at the path or URL; an IOException when it cannot be read.
     */
    protected abstract Definition readDefinition(String url) throws IOException;

    public RestServiceEx[] importDefinition(String url) throws IOException {
        Definition definition = readDefinition(url);

        InterfaceConfig config = project.getConfig().addNewInterface();
        config.setName(definition.title());
        File file = new File(url);
        config.setDefinitionUrl(file.exists() ? file.toURI().toString() : url);
        RestServiceEx service = new RestServiceEx(project, config);
        service.getSettings().setString(DEFAULT_MEDIA_TYPE_SETTING, defaultMediaType);
        for (String endpoint : definition.endpoints()) {
            service.addEndpoint(endpoint);
        }
        for (Method method : definition.methods()) {
            service.addNewMethod(method.path(), method.httpMethod());
        }
        project.addInterface(service);
        return new RestServiceEx[] {service};
    }

    protected static List<Method> methods(String path, Iterable<? extends Enum<?>> httpMethods) {
        List<Method> methods = new ArrayList<>();
        for (Enum<?> httpMethod : httpMethods) {
            methods.add(new Method(path, RestRequestInterface.HttpMethod.valueOf(httpMethod.name())));
        }
        return methods;
    }
}
