/*
 * Stand-in for Realm's database (io.realm), whose native libraries load only on Android devices.
 * It keeps every object in memory for the life of the process, with only the members this app
 * calls. A transaction holds one lock shared by all instances, as Realm allows one writer at a time.
 */
package io.realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm {

    static final List<RealmObject> objects = new CopyOnWriteArrayList<>();
    private static final ReentrantLock writeLock = new ReentrantLock();

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    public void close() {
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        objects.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }
}
