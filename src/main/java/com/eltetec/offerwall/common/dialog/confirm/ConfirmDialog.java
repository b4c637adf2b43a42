/*
 * Builds and shows a non-cancelable AlertDialog with a positive and an optional negative button,
 * each reporting to the ChargeCallback given at construction. Because back presses and outside
 * taps cannot dismiss it, the user always leaves through a button, and the callback hears which
 * one unless it is null.
 */
package com.eltetec.offerwall.common.dialog.confirm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.eltetec.offerwall.common.dialog.listener.ChargeCallback;

/**
 * A one- or two-button confirm dialog reporting the chosen button to its callback.
 */
public class ConfirmDialog {

    private final Context context;
    private final ChargeCallback callback;

    public ConfirmDialog(Context context, ChargeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * One-button form: the null negative label means no second button is added, so onNegative is
     * never called from this dialog.
     */
    public void show(String title, String message, String positive) {
        show(title, message, positive, null);
    }

    public void show(String title, String message, String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null callback is allowed; the dialog still closes on the click, it
                        // just reports to no one.
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }
                });
        // Only a non-null label adds the second button; an empty string still adds one.
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegative();
                    }
                }
            });
        }
        // Must be called on the main thread with a context that can host a dialog window, such as
        // an activity.
        builder.show();
    }
}
