/*
 * Static helpers for request bodies: getReader wraps a stream in a buffered reader that decodes
 * with the request's charset, and readProperties reads a whole body as UTF-8 text, parses it with
 * JsonPathFacade and converts the JSON tree into a string-keyed map.
 */
package com.welvitro.virtserver.resources;

import com.eviware.soapui.support.JsonPathFacade;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper methods for the processing of REST requests.
 * */
public class RequestUtil {

    private RequestUtil() {
    }

    public static Reader getReader(InputStream stream, HttpServletRequest request) throws IOException {
        // Falls back to ISO-8859-1 when the request declares no encoding; an unsupported charset
        // name makes InputStreamReader throw UnsupportedEncodingException, an IOException.
        String encoding = StringUtils.defaultString(request.getCharacterEncoding(), "ISO-8859-1");
        return new BufferedReader(new InputStreamReader(stream, encoding));
    }

    private static String readBodyContent(final InputStream messageBody) {
        // The \A delimiter matches only at the start of input, so next() returns the entire stream
        // as one token; an empty stream has no token, hence the empty-string fallback.
        Scanner scaner = new Scanner(messageBody, "UTF-8").useDelimiter("\\A");
        String content = scaner.hasNext() ? scaner.next() : "";
        return content;
    }

    public static Map<String, Object> readProperties(final InputStream messageBody) {
        String content = readBodyContent(messageBody);
        JsonPathFacade facade = new JsonPathFacade(content);
        JsonNode node = facade.getJSON();
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> params = mapper.convertValue(node, new TypeReference<Map<String, Object>>() {});
        return params;
    }
}
