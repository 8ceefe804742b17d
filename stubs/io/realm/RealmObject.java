// Stand-in for Realm's io.realm.RealmObject: base of rows kept by the in-memory Realm stand-in.
package io.realm;

public abstract class RealmObject {
    public void deleteFromRealm() {
        Realm.rows.removeIf(row -> row == this);
    }
}
