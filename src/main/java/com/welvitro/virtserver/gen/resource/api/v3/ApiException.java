package com.welvitro.virtserver.gen.resource.api.v3;

/**
 * Checked exception of the generated API, carrying the HTTP status code it stands for.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
