/*
 * Carries one dialog request as public final fields: message type, button options, title, message
 * and the callback to notify. The constructor stores its five arguments unchanged.
 */
package com.fensabex.core.app.events;

public class OnCoreDialogRequestEvent {
    public final DialogMessageType messageType;
    public final DialogOptionType dlgOption;
    public final IDialogCallback cbObj;
    public final String title, message;

    public enum DialogOptionType {
        YES_NO_OPTION,
        YES_NO_CANCEL_OPTION,
        OK_CANCEL_OPTION,
        YES_OPTION,
        NO_OPTION,
        CANCEL_OPTION,
        OK_OPTION,
        CLOSED_OPTION
    }

    public enum DialogMessageType {
        ERROR_MESSAGE,
        INFORMATION_MESSAGE,
        WARNING_MESSAGE,
        QUESTION_MESSAGE,
        PLAIN_MESSAGE
    }

    /**
     * Only three results exist, so an OK answer or a closed dialog has no value of its own here.
     */
    public enum DialogResult {
        YES,
        NO,
        CANCEL
    }

    public OnCoreDialogRequestEvent(IDialogCallback _obj, OnCoreDialogRequestEvent.DialogMessageType _msgType, OnCoreDialogRequestEvent.DialogOptionType _option, String _title, String _msg) {
        messageType = _msgType;
        dlgOption = _option;
        cbObj = _obj;
        title = _title;
        message = _msg;
    }

}
