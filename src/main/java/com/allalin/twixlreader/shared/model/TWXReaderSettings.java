package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.allalin.twixlreader.R;

public final class TWXReaderSettings {

    public enum TWXAppType {
        TWXAppTypeReader,
        TWXAppTypeReviewer
    }

    private TWXReaderSettings() {
    }

    /**
     * A setting from res/values/settings.xml, overridden by the system property twx.NAME when set.
     */
    private static String setting(Context context, String name, int resId) {
        return System.getProperty("twx." + name, context.getString(resId));
    }

    public static TWXAppType appType(Context context) {
        if ("reviewer".equals(setting(context, "appType", R.string.setting_appType))) {
            return TWXAppType.TWXAppTypeReviewer;
        }
        return TWXAppType.TWXAppTypeReader;
    }

    /**
     * @return Base URL of the distribution platform, without a trailing slash
     */
    public static String platformUrl(Context context) {
        return setting(context, "platformUrl", R.string.setting_platformUrl);
    }
}
