package io.swagger.model;

/**
 * A port: its full id, its name, its direction ("input" or "output"), the FourCC of its value
 * type, its value and its documentation.
 */
public class PortDescription {
    private String id = null;
    private String name = null;
    private String portType = null;
    private String portValueType = null;
    private Object value = null;
    private String portDoc = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortType() {
        return portType;
    }

    public void setPortType(String portType) {
        this.portType = portType;
    }

    public String getPortValueType() {
        return portValueType;
    }

    public void setPortValueType(String portValueType) {
        this.portValueType = portValueType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getPortDoc() {
        return portDoc;
    }

    public void setPortDoc(String portDoc) {
        this.portDoc = portDoc;
    }
}
