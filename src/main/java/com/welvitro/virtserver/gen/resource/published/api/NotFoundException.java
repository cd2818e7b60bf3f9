package com.welvitro.virtserver.gen.resource.published.api;

/**
 * Checked exception that the published API services declare, carrying the HTTP
 * status code it stands for.
 */
public class NotFoundException extends Exception {
    private final int code;

    public NotFoundException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
