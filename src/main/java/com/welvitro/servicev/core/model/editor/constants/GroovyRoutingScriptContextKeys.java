package com.welvitro.servicev.core.model.editor.constants;

/**
 * Names of the variables a TCP routing script sees in its Groovy context.
 */
public enum GroovyRoutingScriptContextKeys {
    LOG("log"),
    CONTEXT("context"),
    MOCK_RUNNER("mockRunner"),
    REQUEST_BODY("requestBody"),
    BODY_TEMPLATE("bodyTemplate");

    private final String name;

    GroovyRoutingScriptContextKeys(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
