package com.welvitro.servicev.core.model;

/**
 * Error body of the virt server: {"message": ...}.
 */
public class VirtServerError {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
