/*
 * Looks up stored content items in a caller-owned Realm, and closes that Realm when it isn't null.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.allalin.twixlreader.shared.model.realm.TWXContentItem;

import io.realm.Realm;

public final class TWXContentRepository {

    private TWXContentRepository() {
    }

    /**
     * @return The stored content item with this id, or null
     */
    public static TWXContentItem contentItemById(String contentItemId, Context context, Realm realm) {
        // findFirst returns null when no row has this id. A found item stays bound to this Realm,
        // so it is usable only while the Realm is open.
        return realm.where(TWXContentItem.class).equalTo("id", contentItemId).findFirst();
    }

    public static void closeRealm(Realm realm) {
        // Null is skipped, so a caller can close in a finally block even when opening the Realm
        // failed.
        if (realm != null) {
            realm.close();
        }
    }
}
