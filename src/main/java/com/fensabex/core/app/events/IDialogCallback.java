/*
 * Declares the callback that receives a dialog's result from OnCoreDialogRequestEvent.
 */
package com.fensabex.core.app.events;

public interface IDialogCallback {
    void dialogCallback(OnCoreDialogRequestEvent.DialogResult _result);
}
