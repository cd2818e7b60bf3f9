/*
 * Value object pairing a port, a base path and a mock service, used to tell whether two services
 * would answer the same URL path on the same port. Equality and hashing cover all three fields.
 * conflictsWith builds a full path for every operation of both services by trimming slashes from
 * the base path and operation name and joining them with one slash. It reports a clash as soon as
 * one pair of full paths is identical.
 */
package com.welvitro.servicev.core.model.http;

import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.model.mock.GenericMockService;

import java.util.Iterator;
import java.util.Objects;

public class HttpVirtMapping {
    /**
     * Spliced into regex character classes below, so it must remain a single character that is
     * literal inside brackets.
     */
    private final String URL_DELIMITER = "/";

    private final int port;
    private final String basePath;
    private final GenericMockService mockService;

    public HttpVirtMapping(int port, String basePath, GenericMockService mockService) {
        this.port = port;
        this.basePath = basePath;
        this.mockService = mockService;
    }

    public int getPort() {
        return port;
    }

    public String getBasePath() {
        return basePath;
    }

    public GenericMockService getMockService() {
        return mockService;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HttpVirtMapping)) {
            return false;
        }
        HttpVirtMapping other = (HttpVirtMapping) o;
        if(this.port == other.port && Objects.equals(this.basePath, other.basePath) && Objects.equals(this.mockService, other.mockService)){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.port, this.basePath, this.mockService);
    }

    /**
     * Strips leading and trailing runs of slashes but keeps inner ones: "//api/v1/" becomes
     * "api/v1". A null value throws NullPointerException.
     */
    private String normalizePath(String value) {
        String result = value.replaceAll("^[" + URL_DELIMITER + "]+", "");
        result = result.replaceAll("[" + URL_DELIMITER + "]+$", "");

        return result;
    }

    /**
     * Example: base "/api/" and operation "users" join to "api/users", and a leading slash is then
     * added to give "/api/users". An empty base gives "/users", which already starts with the
     * delimiter and is returned as is.
     */
    private String prepareFullPath(String basePath, String operationName) {
        String fullPath = normalizePath(basePath) + URL_DELIMITER + normalizePath(operationName);
        if (fullPath.indexOf(URL_DELIMITER) != 0) {
            return URL_DELIMITER + fullPath;
        }
        return fullPath;
    }

    /**
     * Different ports never conflict. Operations are cast to AbstractMockOperation, so a list of
     * another type throws ClassCastException. The work grows with the product of the two operation
     * counts, because each current path is rebuilt for every outer operation.
     */
    public boolean conflictsWith(HttpVirtMapping other) {

        if (this.port == other.port) {
            for (Object opOther : other.getMockService().getMockOperationList()) {
                String fullPathOther = prepareFullPath(other.getBasePath(), ((AbstractMockOperation) opOther).getName());
                for (Object opCurrent : this.mockService.getMockOperationList()) {
                    String fullPathCurrent = prepareFullPath(this.basePath, ((AbstractMockOperation) opCurrent).getName());
                    if (fullPathOther.equals(fullPathCurrent)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
