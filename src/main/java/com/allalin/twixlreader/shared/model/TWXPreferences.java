/*
 * Keeps the last email used for a problem report in a private SharedPreferences file, which the
 * report form reads back to prefill its email field.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;
import android.content.SharedPreferences;

public final class TWXPreferences {

    private static final String LAST_REPORT_A_PROBLEM_EMAIL = "lastReportAProblemEmail";

    private TWXPreferences() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("TWXPreferences", Context.MODE_PRIVATE);
    }

    public static String lastReportAProblemEmail(Context context) {
        // Null until an email has been saved.
        return preferences(context).getString(LAST_REPORT_A_PROBLEM_EMAIL, null);
    }

    public static void setLastReportAProblemEmail(String email, Context context) {
        // apply writes to disk in the background, but reads see the new value at once.
        preferences(context).edit().putString(LAST_REPORT_A_PROBLEM_EMAIL, email).apply();
    }
}
