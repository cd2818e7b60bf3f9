/*
 * Writes one HttpVirtResponse as a JSON object holding a "request" object, built from the request
 * attached to the response, and a "response" object. serialize opens the outer object and calls
 * writeRequest and then writeResponse, so "request" always comes first. Each of those opens its
 * own nested object on the same generator and emits fields through the writeNumber, writeString
 * and writeHeaders helpers. Bodies go through writeBinary, which Jackson emits as a Base64 string.
 */
package com.welvitro.servicev.json;

import com.eviware.soapui.support.types.StringToStringMap;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Jackson serializer which translates {@see HttpVirtResponse} instance to the json.
 * The resulting json string looks like this:
 * <pre>
 * <code>
 * {
 *     "request"  : {
 *         "timestamp": "timestamp",
 *         "method": "HTTP method (GET/POST/...)",
 *         "uri": "request URI",
 *         "headers": [
 *              {
 *                  "name": "header name",
 *                  "value": "value"
 *              }
 *          ],
 *         "body" : "request body (encoded with Base64 escaping)"
 *     },
 *     "response": {
 *         "status": response code
 *         "timeTaken": takenTime
 *         "headers": [
 *              {
 *                  "name": "header name",
 *                  "value": "value"
 *              }
 *          ],
 *         "body" : "response body (encoded with Base64 escaping)"
 *     }
 * }
 * </code>
 * </pre>
 */
public class HttpVirtResponseJsonSerializer extends JsonSerializer<HttpVirtResponse> {

    @Override
    public void serialize(HttpVirtResponse resp, JsonGenerator jg, SerializerProvider serializerProvider) throws IOException {
        // writeRequest reads fields straight from this object, so the response needs a non-null
        // attached request.
        HttpVirtRequest req = resp.getVirtRequest();
        // The outer object is closed only after both nested writers return; each writer leaves the
        // generator at the same nesting depth it found it at.
        jg.writeStartObject();
        writeRequest(jg, req);
        writeResponse(resp, jg);
        jg.writeEndObject();
    }

    private void writeResponse(HttpVirtResponse resp, JsonGenerator jg) throws IOException {
        jg.writeFieldName("response");
        jg.writeStartObject();
        writeNumber(jg, "status", resp.getStatusCode());
        writeNumber(jg, "timeTaken", resp.getTimeTaken());
        writeHeaders(jg, resp.getResponseHeaders());
        jg.writeFieldName("body");
        // The byte array is written as a Base64-encoded JSON string rather than as raw text.
        jg.writeBinary(resp.getResponseBody());
        jg.writeEndObject();
    }

    private void writeRequest(JsonGenerator jg, HttpVirtRequest req) throws IOException {
        jg.writeFieldName("request");
        jg.writeStartObject();
        jg.writeFieldName("timestamp");
        // The value is taken as epoch milliseconds, then formatted with the default locale's short
        // pattern in the JVM default time zone. Because this string is built here, the ISO-8601
        // date setting on the mapper does not apply to it.
        jg.writeString(new SimpleDateFormat().format(new Date(req.getTimestamp())));
        writeString(jg, "method", req.getMethod());
        writeString(jg, "uri", req.getUri());
        writeHeaders(jg, req.getRequestHeaders());
        jg.writeFieldName("body");
        jg.writeBinary(req.getRequestBody());
        jg.writeEndObject();
    }

    private void writeNumber(JsonGenerator jg, String name, long value) throws IOException {
        jg.writeFieldName(name);
        jg.writeNumber(value);
    }

    /**
     * Each header becomes a {"name", "value"} object inside an array, in the order keySet returns;
     * an empty map yields an empty array.
     */
    private void writeHeaders(JsonGenerator jg, StringToStringMap headers) throws IOException {
        jg.writeFieldName("headers");
        jg.writeStartArray();
        for (String name : headers.keySet()) {
            jg.writeStartObject();
            writeString(jg, "name", name);
            writeString(jg, "value", headers.get(name));
            jg.writeEndObject();
        }
        jg.writeEndArray();
    }

    private void writeString(JsonGenerator jg, String name, String value) throws IOException {
        jg.writeFieldName(name);
        jg.writeString(value);
    }
}
