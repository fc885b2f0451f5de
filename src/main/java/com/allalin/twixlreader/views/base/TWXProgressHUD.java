package com.allalin.twixlreader.views.base;

import android.app.ProgressDialog;
import android.content.Context;

public final class TWXProgressHUD {

    private static ProgressDialog dialog;

    private TWXProgressHUD() {
    }

    /**
     * Shows a progress message that the user can't dismiss, replacing the one shown before.
     */
    public static void showMessage(int messageRes, Context context) {
        dismiss();
        dialog = ProgressDialog.show(context, null, context.getString(messageRes), true, false);
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
