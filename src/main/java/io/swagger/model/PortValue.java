package io.swagger.model;

/**
 * The value of a port, named by its full port id.
 */
public class PortValue {
    /**
     * Both fields start null and stay so until their setters run; value has no fixed type.
     */
    private String id = null;
    private Object value = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
