// Stand-in for Realm's io.realm.RealmResults: a plain list of matching rows.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {}
