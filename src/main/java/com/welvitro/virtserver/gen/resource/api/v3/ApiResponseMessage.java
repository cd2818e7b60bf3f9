package com.welvitro.virtserver.gen.resource.api.v3;

/**
 * Body of a generated reply: a numeric code, the kind of message that code stands for, and a text.
 * Jackson writes it through the getters as {"code":..,"type":..,"message":..}.
 */
public class ApiResponseMessage {
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int OK = 4;
    public static final int TOO_BUSY = 5;

    private final int code;
    private final String type;
    private final String message;

    public ApiResponseMessage(int code, String message) {
        this.code = code;
        this.type = typeOf(code);
        this.message = message;
    }

    private static String typeOf(int code) {
        switch (code) {
            case ERROR:
                return "error";
            case WARNING:
                return "warning";
            case INFO:
                return "info";
            case OK:
                return "ok";
            case TOO_BUSY:
                return "too busy";
            default:
                return "unknown";
        }
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
