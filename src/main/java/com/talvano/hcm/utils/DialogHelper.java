/*
 * Builds and shows a two-button AlertDialog in one call and returns it, so the caller can dismiss
 * it later.
 */
package com.talvano.hcm.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain two-button dialogs.
 */
public class DialogHelper {

    /** Shows a dialog with a title, a message, a positive and a negative button. */
    public static AlertDialog Confirm(Context context, String title, String message,
                                      String okText, DialogInterface.OnClickListener okListener,
                                      String cancelText, DialogInterface.OnClickListener cancelListener) {
        // Not cancelable: back and taps outside the dialog do nothing. It closes only through a
        // button, which dismisses it even when its listener is null.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
