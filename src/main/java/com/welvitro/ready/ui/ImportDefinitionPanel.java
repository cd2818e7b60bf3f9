package com.welvitro.ready.ui;

import com.welvitro.ready.core.module.ModuleType;

/**
 * Wizard step that imports an API definition into a project. The build reads OpenAPI 3 and
 * Swagger 2 definitions (GraphQL schema import is not part of it), so this is the same step as
 * ImportDefinitionWithoutGraphQLPanel.
 */
public class ImportDefinitionPanel extends ImportDefinitionWithoutGraphQLPanel {
    public ImportDefinitionPanel(ModuleType moduleType) {
        super(moduleType);
    }
}
