/*
 * An immutable value naming an assertion by four strings: assertion, virt name, operation and
 * path. Jackson writes it through the annotated getters. equals and hashCode use all four fields,
 * so it can serve as a map key. toString writes a delimited text form that the nested key
 * deserializer parses back, so the two formats must change together.
 */
package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AssertionFullName {
    private String assertionName;
    private String virtName;
    private String operation;
    private String path;

    public AssertionFullName() {}

    public AssertionFullName(String assertionName, String virtName, String operation, String path) {
        this.assertionName = assertionName;
        this.virtName = virtName;
        this.operation = operation;
        this.path = path;
    }

    @JsonProperty
    public String getAssertionName() {
        return assertionName;
    }

    @JsonProperty
    public String getVirtName() {
        return virtName;
    }

    @JsonProperty
    public String getOperation() {
        return operation;
    }

    @JsonProperty
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Fields are dereferenced without null checks, so an instance built with a null field
        // throws NullPointerException in equals and hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AssertionFullName that = (AssertionFullName) o;

        //noinspection IfStatementWithTooManyBranches
        if (!assertionName.equals(that.assertionName)) return false;
        if (!operation.equals(that.operation)) return false;
        if (!path.equals(that.path)) return false;
        if (!virtName.equals(that.virtName)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the four field hashes with the usual multiply-by-31 scheme, using the same
        // fields as equals.
        int result = assertionName.hashCode();
        result = 31 * result + virtName.hashCode();
        result = 31 * result + operation.hashCode();
        result = 31 * result + path.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Example: ("a", "v", "GET", "/x") gives AssertionFullName{assertionName__'a'__
        // virtName__'v'__ operation__'GET'__ path__'/x'__}, the exact layout deserializeKey
        // expects.
        return "AssertionFullName" +
                "{assertionName__'" + assertionName + "'__" +
                " virtName__'" + virtName + "'__" +
                " operation__'" + operation + "'__" +
                " path__'" + path + "'__" +
                '}';
    }

    public static class AssertionFullNameKeyDeserializer {

        /**
         * Parses the toString form. Each token search starts where the previous value ended, so
         * the four tokens must appear in this order. A value that itself contains the sequence '__
         * ends early at that point.
         */
        public AssertionFullName deserializeKey(String key) {
            if (!key.startsWith("AssertionFullName{") || !key.endsWith("}")) {
                throw new RuntimeException("Key is not an AssertionFullName: " + key);
            }

            var assertionNameToken = extractToken(0, key, "assertionName");
            var virtNameToken = extractToken(assertionNameToken.lastIndex, key, "virtName");
            var operationToken = extractToken(virtNameToken.lastIndex, key, "operation");
            var pathToken = extractToken(operationToken.lastIndex,key, "path");

            return new AssertionFullName(assertionNameToken.result, virtNameToken.result, operationToken.result, pathToken.result);
        }

        private static class TokenResult {
            String result;
            int lastIndex;
        }

        private static TokenResult extractToken(int start, String text, String token) {
            // Example: for "assertionName" the marker is 16 characters long. In the key above it
            // is found at index 18, so the value starts at 34.
            String fullToken = token + "__'";
            int indexOfToken = text.indexOf(fullToken, start);
            if (indexOfToken < 0) {
                throw new RuntimeException("Could not find token begin: " + token);
            }
            // The value runs up to the next closing '__ after its start. In the example that is at
            // 35, giving the value "a".
            int endOfValue = text.indexOf("'__", indexOfToken + fullToken.length());
            if (endOfValue < 0) {
                throw new RuntimeException("Could not find token end: " + token);
            }

            final String value = text.substring(indexOfToken + fullToken.length(), endOfValue);

            TokenResult tokenResult = new TokenResult();
            tokenResult.result = value;
            // Points one past the closing quote (36 in the example), so the next search starts
            // after this value.
            tokenResult.lastIndex = endOfValue + 1;
            return tokenResult;
        }
    }
}
