package com.welvitro.virtserver.gen.resource.api.v1;

/**
 * Checked exception that every service method of this API version declares, carrying the HTTP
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
