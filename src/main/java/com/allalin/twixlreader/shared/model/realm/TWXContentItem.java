/*
 * Realm-stored content item with an id, an online cover image URL and an offline cover image URL.
 */
package com.allalin.twixlreader.shared.model.realm;

import io.realm.RealmObject;

public class TWXContentItem extends RealmObject {

    private String id;
    private String coverImageUrl;
    /**
     * Null until a successful image load copies the online URL here; a failed load leaves it null.
     */
    private String coverImageUrlOffline;

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getCoverImageUrlOffline() {
        return coverImageUrlOffline;
    }

    public void setCoverImageUrlOffline(String coverImageUrlOffline) {
        this.coverImageUrlOffline = coverImageUrlOffline;
    }
}
