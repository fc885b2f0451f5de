/*
 * Shows one-button alert dialogs for errors and messages. Each public method resolves its text
 * from a string resource when needed and passes it to one private builder. Every alert therefore
 * closes only through OK, which runs the optional callback.
 */
package com.allalin.twixlreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.allalin.twixlreader.callbacks.TWXCallback;

public final class TWXAlerter {

    private TWXAlerter() {
    }

    public static void showError(int messageRes, Context context) {
        showError(context.getString(messageRes), context, null);
    }

    public static void showError(String message, Context context, TWXCallback callback) {
        show(message, context, callback);
    }

    public static void showMessage(int messageRes, Context context, TWXCallback callback) {
        show(context.getString(messageRes), context, callback);
    }

    /**
     * A dialog with the message and an OK button, which calls the callback, if any.
     */
    private static void show(String message, Context context, final TWXCallback callback) {
        // Not cancelable, so back or an outside tap can't close the dialog, and the callback can't
        // be skipped; a null callback makes OK only close it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.callback();
                        }
                    }
                })
                .show();
    }
}
