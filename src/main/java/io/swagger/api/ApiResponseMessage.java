package io.swagger.api;

/**
 * JSON body of a REST answer that carries no model: a code, the type that the code stands for,
 * and a message.
 */
public class ApiResponseMessage {
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int OK = 4;
    public static final int TOO_BUSY = 5;

    private static final String[] TYPES = { "unknown", "error", "warning", "info", "ok", "too busy" };

    private final int code;
    private final String message;

    public ApiResponseMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return (code > 0 && code < TYPES.length) ? TYPES[code] : TYPES[0];
    }

    public String getMessage() {
        return message;
    }
}
