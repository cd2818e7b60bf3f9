/*
 * Represents a deployment outcome as one of two subclasses: SuccessResponse carries the result and
 * FailureResponse carries only an error message, so callers tell them apart by type.
 */
package com.welvitro.servicev.core.model;

public class DeployResponse<T> {

    public static class SuccessResponse<K> extends DeployResponse<K> {
        public final K result;

        public SuccessResponse(K result) {
            this.result = result;
        }
    }

    public static class FailureResponse<K> extends DeployResponse<K> {
        public final String errorMessage;

        public FailureResponse(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    public static <T> DeployResponse<T> success(T summary) {
        return new SuccessResponse<>(summary);
    }

    public static <T> DeployResponse<T> failure(Throwable t) {
        // Keeps only the message, which is null when the Throwable has none.
        return new FailureResponse<>(t.getMessage());
    }


}
