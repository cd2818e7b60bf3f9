/*
 * Supplies JAX-RS with a Jackson JSON provider for application/json whose ObjectMapper is the one
 * returned by swagger's Json.mapper(). That mapper is fetched once when the class loads, and the
 * constructor sets it on every instance.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jakarta.rs.json.JacksonXmlBindJsonProvider;

import io.swagger.util.Json;

import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.ext.Provider;

@Provider
@Produces(MediaType.APPLICATION_JSON)
public class JacksonJsonProvider extends JacksonXmlBindJsonProvider {
    private static ObjectMapper mapper;

    static {
        mapper = Json.mapper();
    }

    public JacksonJsonProvider() {
        super.setMapper(mapper);
    }
}
