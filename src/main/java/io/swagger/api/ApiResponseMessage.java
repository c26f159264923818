package io.swagger.api;

/**
 * JSON body of a REST answer that carries no model: a code and a message.
 */
public class ApiResponseMessage {
    /**
     * An application message code, not the HTTP status: a 200 answer carries 4 and a 404 carries
     * 1.
     */
    private final int code;
    private final String message;

    public ApiResponseMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
