/*
 * Extends the id-and-value holder with display metadata: a type string, a label and a UIWidget,
 * each null until its setter is called.
 */
package com.fensabex.core.protocol.ui;

public class UIValue<T> extends UIValueBase<T> {

    private String type;
    private String label;
    private UIWidget widget;

    /**
     * The id stays null with this constructor; use the two-argument form or setId when an id is
     * needed.
     */
    public UIValue(T value) {
        super(value);
    }

    public UIValue(String _id, T value) {
        super(_id, value);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setWidget(UIWidget widget) {
        this.widget = widget;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public UIWidget getWidget() {
        return widget;
    }
}
