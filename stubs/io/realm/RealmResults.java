/*
 * Stand-in for Realm's RealmResults: the objects a query found, as they were when it ran.
 */
package io.realm;

import java.util.ArrayList;

public final class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
