// Stand-in for Realm's io.realm.Realm: an in-memory store, since Realm's native library does not load on the JVM.
package io.realm;

import android.content.Context;
import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Realm {
    static List<RealmObject> rows = new ArrayList<>();
    private static final Realm INSTANCE = new Realm();
    private int opened;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        rows = new ArrayList<>();
        INSTANCE.opened = 0;
    }

    // One instance, counted per open as Realm counts a thread's instance; it is usable until every
    // open has been closed.
    public static Realm getDefaultInstance() {
        INSTANCE.opened++;
        return INSTANCE;
    }

    public void close() {
        if (opened > 0) opened--;
    }

    private void checkOpen() {
        if (opened == 0) throw new IllegalStateException("This Realm instance has already been closed");
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(type);
    }

    public void beginTransaction() {}

    public void commitTransaction() {}

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        transaction.execute(this);
    }

    // Stores a copy; a row of the same class with an equal primary key is replaced in its place.
    public void insertOrUpdate(RealmObject obj) {
        try {
            RealmObject copy = obj.getClass().getDeclaredConstructor().newInstance();
            Field key = null;
            for (Field f : obj.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(copy, f.get(obj));
                if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
            }
            for (int i = 0; key != null && i < rows.size(); i++) {
                RealmObject row = rows.get(i);
                if (row.getClass() == obj.getClass() && Objects.equals(key.get(row), key.get(obj))) {
                    rows.set(i, copy);
                    return;
                }
            }
            rows.add(copy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
