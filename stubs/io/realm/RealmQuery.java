// Stand-in for Realm's io.realm.RealmQuery: filters the in-memory rows by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> type;
    private Predicate<E> test = row -> true;

    RealmQuery(Class<E> type) {
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        test = test.and(row -> Objects.equals(value(row, field), value));
        return this;
    }

    /**
     * Copies the matching rows at call time. Realm's results are live and follow later writes.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> out = new RealmResults<>();
        for (RealmObject row : Realm.rows) {
            if (row.getClass() == type && test.test(type.cast(row))) out.add(type.cast(row));
        }
        return out;
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return findAll().size();
    }

    public Number max(String field) {
        Number max = null;
        for (E row : findAll()) {
            Number n = (Number) value(row, field);
            if (n != null && (max == null || n.doubleValue() > max.doubleValue())) max = n;
        }
        return max;
    }

    private static Object value(Object row, String field) {
        try {
            Field f = row.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
