package com.welvitro.ready.ui.project.definitions;

/**
 * The kinds of API definition the Import API dialog reads.
 */
public enum DefinitionType {
    OPENAPI("OpenAPI/Swagger"),
    GRPC("gRPC");

    private final String name;

    DefinitionType(String name) {
        this.name = name;
    }

    /**
     * The name shown in the protocol combo and kept in the settings.
     */
    public String getName() {
        return name;
    }

    /**
     * The definition type as analytics events report it.
     */
    public String toAnalyticsType() {
        return name();
    }
}
