/*
 * Holds widget type names as string constants; COMBO's value is "Dropdown", so a constant's name
 * and value can differ.
 */
package com.fensabex.core.protocol.ui;

public class UIWidgetTypes {

    public static final String LABEL = "Label";
    public static final String BUTTON = "Button";
    public static final String CHECKBOX = "Checkbox";
    public static final String NUMBERBOX = "Numberbox";
    public static final String SLIDER = "Slider";
    public static final String COMBO = "Dropdown";
    public static final String RADIO = "Radio";
}
