/*
 * Returns a new random UUID as its 36-character hyphenated string.
 */
package com.allalin.twixlreader.shared.categories;

import java.util.UUID;

public final class TWXUUID {

    private TWXUUID() {
    }

    public static String UUIDString() {
        return UUID.randomUUID().toString();
    }
}
