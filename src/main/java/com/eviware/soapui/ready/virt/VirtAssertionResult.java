/*
 * Holds one assertion outcome in final fields that are set once by the constructor, which Jackson
 * also uses to read it from JSON by the annotated property names.
 */
package com.eviware.soapui.ready.virt;

import com.eviware.soapui.model.testsuite.AssertionError;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Outcome of one assertion applied to one request a virt received: which assertion, on which
 * operation and path, when, and the errors it found (none means it passed).
 */
public class VirtAssertionResult {

    private final String assertionName;
    private final String operation;
    private final String path;
    private final long timestamp;
    private final AssertionError[] errors;

    @JsonCreator
    public VirtAssertionResult(@JsonProperty("assertionName") String assertionName, @JsonProperty("operation") String operation,
                               @JsonProperty("path") String path, @JsonProperty("timestamp") long timestamp,
                               @JsonProperty("errors") AssertionError[] errors) {
        this.assertionName = assertionName;
        this.operation = operation;
        this.path = path;
        this.timestamp = timestamp;
        // A null or missing "errors" value becomes an empty array, so hasErrors and callers of
        // getErrors never see null.
        this.errors = errors == null ? new AssertionError[0] : errors;
    }

    public String getAssertionName() {
        return assertionName;
    }

    public String getOperation() {
        return operation;
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the held array itself, so writing into it changes this result.
     */
    public AssertionError[] getErrors() {
        return errors;
    }

    /**
     * False means the assertion passed, which includes a result built with null errors.
     */
    public boolean hasErrors() {
        return errors.length > 0;
    }
}
