package com.welvitro.swagger;

import io.swagger.models.Swagger;
import io.swagger.parser.SwaggerParser;

/**
 * Swagger 2 helpers.
 */
public final class SwaggerUtils {
    private SwaggerUtils() {
    }

    /**
     * The Swagger model of a definition's text (JSON or YAML); null when it is not a Swagger 2
     * definition.
     */
    public static Swagger getSwagger(String content, boolean resolveReferences) {
        return new SwaggerParser().readWithInfo(content, resolveReferences).getSwagger();
    }
}
