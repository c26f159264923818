/*
 * Wraps a single public, mutable widget type string set at construction.
 */
package com.fensabex.core.protocol.ui;

public class UIWidget {
    public String type = null;

    public UIWidget(String type) {
        this.type = type;
    }
}
