package com.allalin.twixlreader.shared.model.realm;

import io.realm.RealmObject;

/**
 * A stored analytics session, kept for the provider that recorded it until a dispatch deletes it.
 */
public class TWXAnalyticsSession extends RealmObject {

    /**
     * Null until a dispatch claims the row.
     */
    private String sessionId;
    private String provider;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
