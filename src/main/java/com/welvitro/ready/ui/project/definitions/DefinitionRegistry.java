package com.welvitro.ready.ui.project.definitions;

import java.util.List;

/**
 * The definition kinds the Import API dialog offers, in the order of its protocol combo.
 */
public class DefinitionRegistry {
    private final List<Definition> definitions = List.of(new OpenApiDefinition(), new GrpcDefinition());

    public List<Definition> getDefinitions() {
        return definitions;
    }

    /**
     * The definition kind with the name (DefinitionType.getName), null when there is none.
     */
    public Definition getDefinition(String name) {
        for (Definition definition : definitions) {
            if (definition.getDefinitionType().getName().equals(name)) {
                return definition;
            }
        }
        return null;
    }
}
