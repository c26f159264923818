package io.swagger.model;

import com.fensabex.core.protocol.ui.UIValue;

/**
 * A value a UI unit shows: its id, its value, its type, its label and the widget that shows it.
 */
public class UIPortDescription extends UIValue<Object> {
    /**
     * Starts with a null value, so the model can be built empty and filled field by field.
     */
    public UIPortDescription() {
        super(null);
    }
}
