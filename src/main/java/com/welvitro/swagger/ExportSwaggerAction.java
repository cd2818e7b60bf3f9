/*
 * Writes the project's REST services as one Swagger 2.0 JSON file. perform takes a File passed as
 * the parameter or asks for one, and buildSwagger walks every REST interface. addResources
 * recurses through resources and their children, adding a path for each resource that has methods,
 * with one operation per HTTP method that answers 200 OK. Errors while writing are shown to the
 * user.
 */
package com.welvitro.swagger;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import io.swagger.models.Info;
import io.swagger.models.Path;
import io.swagger.models.Response;
import io.swagger.models.Swagger;
import io.swagger.util.Json;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Exports the project's REST APIs as one Swagger 2.0 definition (JSON): a path per resource with
 * its methods, to a file the user picks.
 */
public class ExportSwaggerAction extends AbstractSoapUIAction<WsdlProject> {
    public ExportSwaggerAction() {
        super("Export Swagger", "Exports the REST APIs of this project as a Swagger definition");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        // A File passed as the parameter skips the save dialog; otherwise the user is offered
        // project name plus -swagger.json.
        File file = param instanceof File ? (File) param
                : UISupport.getFileDialogs().saveAs(this, getName(), ".json", "Swagger JSON", new File(project.getName() + "-swagger.json"));
        // A null file means the dialog was dismissed, and nothing is written.
        if (file == null) {
            return;
        }
        try {
            // Json.pretty gives indented JSON; Files.write creates the file or replaces its
            // content.
            Files.write(file.toPath(), Json.pretty(buildSwagger(project)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            UISupport.showErrorMessage(e);
        }
    }

    static Swagger buildSwagger(WsdlProject project) {
        // The version is always 1.0, whatever the project holds.
        Swagger swagger = new Swagger().info(new Info().title(project.getName()).version("1.0"));
        for (Interface iface : project.getInterfaceList()) {
            // Interfaces that are not REST services add nothing.
            if (iface instanceof AbstractRestService) {
                addResources(swagger, ((AbstractRestService) iface).getResourceList());
            }
        }
        return swagger;
    }

    private static void addResources(Swagger swagger, List<RestResource> resources) {
        for (RestResource resource : resources) {
            // A resource without methods gets no path, but its children are still visited below.
            if (!resource.getRestMethodList().isEmpty()) {
                // A path already present, for example the same full path in two services, is
                // reused so that their methods merge; the same method on it is overwritten by the
                // later one.
                Path path = swagger.getPath(resource.getFullPath()) == null ? new Path() : swagger.getPath(resource.getFullPath());
                for (RestMethod method : resource.getRestMethodList()) {
                    io.swagger.models.Operation operation = new io.swagger.models.Operation()
                            .operationId(method.getName()).response(200, new Response().description("OK"));
                    // The method name is lowercased (GET becomes get) to name the operation's slot
                    // in the path.
                    path.set(method.getMethod().name().toLowerCase(), operation);
                }
                swagger.path(resource.getFullPath(), path);
            }
            addResources(swagger, resource.getChildResourceList());
        }
    }
}
