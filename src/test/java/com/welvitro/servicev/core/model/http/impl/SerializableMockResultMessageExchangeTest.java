/*
 * Checks that a response exchange read from JSON by the shared mapper still finds its content type
 * when the header name is in lower case.
 */
package com.welvitro.servicev.core.model.http.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welvitro.servicev.json.HttpVirtResponseJsonMapper;

import org.junit.jupiter.api.Test;

/**
 * A transaction as the VirtServer sends it to the desktop as JSON.
 */
class SerializableMockResultMessageExchangeTest {

    @Test
    void responseTakesTheContentTypeHeaderInAnyCase() throws Exception {
        SerializableMockResultMessageExchange exchange = HttpVirtResponseJsonMapper.getMapper().readValue(
                "{\"responseContent\":\"{}\",\"responseHeaders\":{\"content-type\":[\"application/json\"]}}",
                SerializableMockResultMessageExchange.class);

        // The header key in the JSON is all lower case, so this passes only if the content-type
        // lookup ignores the case of header names.
        assertEquals("application/json", exchange.getResponse().getContentType());
    }
}
