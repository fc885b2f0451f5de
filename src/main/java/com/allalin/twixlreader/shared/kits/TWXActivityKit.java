package com.allalin.twixlreader.shared.kits;

import android.app.Activity;
import android.view.MenuItem;

import com.allalin.twixlreader.callbacks.TWXCallback;

public final class TWXActivityKit {

    private TWXActivityKit() {
    }

    /**
     * Home/up closes the activity, or calls homeCallback instead when one is given. Other items
     * go to otherCallback, if any.
     *
     * @return Whether the item was handled
     */
    public static boolean onOptionsItemSelected(Activity activity, MenuItem item, TWXCallback homeCallback, TWXCallback otherCallback) {
        TWXCallback callback = otherCallback;
        if (item.getItemId() == android.R.id.home) {
            if (homeCallback == null) {
                activity.finish();
                return true;
            }
            callback = homeCallback;
        }
        if (callback == null) {
            return false;
        }
        callback.callback();
        return true;
    }
}
