package com.eviware.soapui.impl.actions;

import com.welvitro.ready.ui.project.definitions.OpenApiDefinition;

/**
 * Import of an OpenAPI/Swagger definition as a new project.
 */
public class SwaggerImportMethodFactory implements ImportMethodFactory {
    @Override
    public ImportMethod createNewImportMethod() {
        return new DefinitionImportMethod(new OpenApiDefinition());
    }
}
