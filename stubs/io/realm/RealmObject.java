/*
 * Stand-in for Realm's RealmObject: the base of stored objects (see Realm).
 */
package io.realm;

public abstract class RealmObject {

    public void deleteFromRealm() {
        Realm.objects.remove(this);
    }
}
