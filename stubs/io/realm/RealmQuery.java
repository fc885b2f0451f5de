/*
 * Stand-in for Realm's RealmQuery: filters the stored objects of one class by field values.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stores equalTo conditions as reflected fields and values; findAll keeps stored instances of the
 * class meeting all of them.
 */
public final class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * Keeps the objects whose field of this name equals the value; a null value matches null.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            fields.add(field);
            values.add(value);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
        return this;
    }

    /**
     * Builds a fixed list, unlike Realm's live, auto-updating results.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject object : Realm.objects) {
            if (clazz.isInstance(object) && matches(object)) {
                results.add(clazz.cast(object));
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(RealmObject object) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!Objects.equals(fields.get(i).get(object), values.get(i))) {
                    return false;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
