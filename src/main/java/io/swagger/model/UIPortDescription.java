package io.swagger.model;

/**
 * A value a UI unit shows: its id, its value, its type, its label and the widget that shows it.
 */
public class UIPortDescription {
    private String id = null;
    private Object value = null;
    private String type = null;
    private String label = null;
    private String widget = null;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }
}
