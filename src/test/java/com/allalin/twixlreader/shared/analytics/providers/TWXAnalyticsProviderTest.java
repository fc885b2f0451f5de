/*
 * Tests how an analytics provider claims, deletes and releases its stored sessions and views
 * through a dispatch session id, using the default Realm. Rows are stored with a provider name and
 * no session id. A second provider subclass holds rows that the first provider's dispatch calls
 * must leave alone.
 */
package com.allalin.twixlreader.shared.analytics.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.allalin.twixlreader.shared.model.realm.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.realm.TWXAnalyticsView;

import io.realm.Realm;
import io.realm.RealmObject;

import org.junit.Before;
import org.junit.Test;

public class TWXAnalyticsProviderTest {

    /**
     * A second provider type, whose rows the base provider must not claim or delete.
     */
    private static class OtherProvider extends TWXAnalyticsProvider {
        OtherProvider() {
            super(null);
        }
    }

    private final TWXAnalyticsProvider provider = new TWXAnalyticsProvider(null);
    private final TWXAnalyticsProvider other = new OtherProvider();

    @Before
    public void clearStore() {
        Realm realm = Realm.getDefaultInstance();
        // Emptying both tables makes each test count from zero.
        realm.where(TWXAnalyticsSession.class).findAll().forEach(RealmObject::deleteFromRealm);
        realm.where(TWXAnalyticsView.class).findAll().forEach(RealmObject::deleteFromRealm);
    }

    /**
     * Each call adds one session and one view for the provider, both unclaimed because no session
     * id is set.
     */
    private static void store(TWXAnalyticsProvider provider) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        TWXAnalyticsSession session = new TWXAnalyticsSession();
        session.setProvider(provider.getName());
        realm.copyToRealm(session);
        TWXAnalyticsView view = new TWXAnalyticsView();
        view.setProvider(provider.getName());
        realm.copyToRealm(view);
        realm.commitTransaction();
    }

    /** Asserts how many sessions, and as many views, the provider has under this session id. */
    private static void assertRows(int expected, TWXAnalyticsProvider provider, String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        // Sessions and views are counted separately; both must match, because store always adds
        // them in pairs.
        assertEquals(expected, provider.sessionsForSessionId(sessionId, realm).size());
        assertEquals(expected, provider.viewsForSessionId(sessionId, realm).size());
    }

    @Test
    public void startClaimsThisProvidersRowsAndCleanupDeletesThem() {
        store(provider);
        store(provider);
        store(other);

        // start claims the provider's two unclaimed rows under a new id. The row stored after it
        // stays unclaimed, and the other provider's row is untouched.
        String id = provider.startDispatchSession(null);
        store(provider);
        assertRows(2, provider, id);
        assertRows(1, provider, null);
        assertRows(1, other, null);

        // cleanup deletes only the rows claimed under this id.
        provider.cleanupDispatchSession(null, id);
        assertRows(0, provider, id);
        assertRows(1, provider, null);
        assertRows(1, other, null);
    }

    @Test
    public void revertReturnsRowsToTheNextDispatch() {
        store(provider);
        store(other);
        String id = provider.startDispatchSession(null);

        // revert clears the session id again, so the row is unclaimed once more.
        provider.revertDispatchSession(null, id);
        assertRows(0, provider, id);
        assertRows(1, provider, null);

        // The next start claims the returned row under a fresh id.
        String next = provider.startDispatchSession(null);
        assertNotEquals(id, next);
        assertRows(1, provider, next);
        assertRows(1, other, null);
    }
}
