package com.allalin.twixlreader.shared.analytics.providers;

import android.content.Context;

import com.allalin.twixlreader.shared.categories.TWXUUID;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.realm.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.realm.TWXAnalyticsView;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Provides a base implementation of an Analytics provider.
 */
public class TWXAnalyticsProvider {

    public Context context;

    public TWXAnalyticsProvider(Context context) {
        this.context = context;
    }

    /**
     * An analytics provider's name is implied by its class name.
     *
     * @return Analytics provider's name
     */
    public String getName() {
        // This is the fully qualified class name, stored in the provider column of saved sessions
        // and views. Renaming or moving a subclass leaves its earlier rows unmatched.
        return this.getClass().getName();
    }

    /**
     * Dispatches analytics that are saved in local storage.
     *
     * @param context Context
     */
    public void dispatch(Context context) {
        // Should be implemented by provider.
    }

    /**
     * Sign in with entitlement token to relevent Analytics provider.
     *
     * @param token     Entitlement token
     * @param projectId Project ID
     */
    public void signinWithEntitlementToken(String token, String projectId) {
        // Should be implemented by provider.
    }

    /**
     * Sign out from project to relevent Analytics provider.
     *
     * @param projectId Project ID
     */
    public void signoutFromProject(String projectId) {
        // Should be implemented by provider.
    }

    /**
     * Start dispatching latest set of stored Analytics data (Note: Not actually dispatched).
     *
     * @param context Context
     * @return Realm session Id
     */
    public String startDispatchSession(Context context) {
        // Claims every unclaimed session and view of this provider by tagging it with a fresh
        // UUID. Rows recorded afterwards keep a null ID and fall into the next dispatch. Each call
        // must be followed by cleanupDispatchSession or revertDispatchSession with the returned
        // ID.
        String realmSessionId = TWXUUID.UUIDString();

        // Perform transaction
        Realm realm = Realm.getDefaultInstance();

        // Fetch sessions without Realm session ID
        realm.beginTransaction();
        // A null ID selects the rows no dispatch has claimed yet.
        RealmResults<TWXAnalyticsSession> sessions = this.sessionsForSessionId(null, realm);
        if (sessions.size() > 0) {
            for (TWXAnalyticsSession session : sessions) {
                session.setSessionId(realmSessionId);
            }
        }
        realm.commitTransaction();

        // Fetch views without Realm session ID
        realm.beginTransaction();
        RealmResults<TWXAnalyticsView> views = this.viewsForSessionId(null, realm);
        if (views.size() > 0) {
            for (TWXAnalyticsView view : views) {
                view.setSessionId(realmSessionId);
            }
        }
        realm.commitTransaction();

        // Cleanup
        TWXContentRepository.closeRealm(realm);

        return realmSessionId;
    }

    /**
     * Cleanup after dispatching Analytics session by deleting the dispatched Analytics.
     *
     * @param context        Context
     * @param realmSessionId Realm session ID returned by startDispatchSession
     */
    public void cleanupDispatchSession(Context context, String realmSessionId) {
        // Perform transaction
        Realm realm = Realm.getDefaultInstance();

        // Fetch sessions
        realm.beginTransaction();
        // Deletes only rows tagged with this ID for this provider. Unclaimed rows added during the
        // dispatch are kept.
        RealmResults<TWXAnalyticsSession> sessions = this.sessionsForSessionId(realmSessionId, realm);
        if (sessions.size() > 0) {
            for (TWXAnalyticsSession session : sessions) {
                session.deleteFromRealm();
            }
        }
        realm.commitTransaction();

        // Fetch views
        realm.beginTransaction();
        RealmResults<TWXAnalyticsView> views = this.viewsForSessionId(realmSessionId, realm);
        if (views.size() > 0) {
            for (TWXAnalyticsView view : views) {
                view.deleteFromRealm();
            }
        }
        realm.commitTransaction();

        // Cleanup
        TWXContentRepository.closeRealm(realm);
    }

    /**
     * Revert after dispatching Analytics session by resetting dispatched Analytics.
     *
     * @param context        Context
     * @param realmSessionId Realm session ID returned by startDispatchSession
     */
    public void revertDispatchSession(Context context, String realmSessionId) {
        // Perform transaction
        Realm realm = Realm.getDefaultInstance();

        // Fetch sessions
        realm.beginTransaction();
        RealmResults<TWXAnalyticsSession> sessions = this.sessionsForSessionId(realmSessionId, realm);
        if (sessions.size() > 0) {
            for (TWXAnalyticsSession session : sessions) {
                // Clearing the ID returns the rows to the unclaimed pool, so the next
                // startDispatchSession picks them up again.
                session.setSessionId(null);
            }
        }
        realm.commitTransaction();

        // Fetch views
        realm.beginTransaction();
        RealmResults<TWXAnalyticsView> views = this.viewsForSessionId(realmSessionId, realm);
        if (views.size() > 0) {
            for (TWXAnalyticsView view : views) {
                view.setSessionId(null);
            }
        }
        realm.commitTransaction();

        // Cleanup
        TWXContentRepository.closeRealm(realm);
    }

    //
    // Realm helpers
    //

    public RealmResults<TWXAnalyticsSession> sessionsForSessionId(String realmSessionId, Realm realm) {
        // Filtering by provider name keeps providers that share these tables from claiming or
        // deleting each other's rows.
        return realm.where(TWXAnalyticsSession.class)
                .equalTo("sessionId", realmSessionId)
                .equalTo("provider", this.getName())
                .findAll();
    }

    public RealmResults<TWXAnalyticsView> viewsForSessionId(String realmSessionId, Realm realm) {
        return realm.where(TWXAnalyticsView.class)
                .equalTo("sessionId", realmSessionId)
                .equalTo("provider", this.getName())
                .findAll();
    }
}
