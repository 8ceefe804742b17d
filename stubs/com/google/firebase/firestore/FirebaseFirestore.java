// Stand-in for Firebase's FirebaseFirestore: collections are folders of <id>.json files under the
// folder named by the system property firestore.dir (default stubs/firestore).
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(new File(System.getProperty("firestore.dir", "stubs/firestore"), name));
    }
}
