// Stand-in for Firebase's firestore Query: equality filters over a collection folder's JSON files.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import org.json.JSONException;

public class Query {
    final File dir;
    private final Predicate<DocumentSnapshot> test;

    Query(File dir, Predicate<DocumentSnapshot> test) {
        this.dir = dir;
        this.test = test;
    }

    public Query whereEqualTo(String field, Object value) {
        Object v = DocumentSnapshot.norm(value);
        return new Query(dir, test.and(d -> Objects.equals(d.get(field), v)));
    }

    // Reads the matching documents now and posts them once to the main looper; no later updates.
    // Removing the registration before then drops the event.
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        QuerySnapshot snapshot = null;
        FirebaseFirestoreException error = null;
        try {
            List<DocumentSnapshot> docs = new ArrayList<>();
            File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    DocumentSnapshot doc = DocumentSnapshot.read(f);
                    if (test.test(doc)) docs.add(doc);
                }
            }
            snapshot = new QuerySnapshot(docs);
        } catch (IOException | JSONException e) {
            error = new FirebaseFirestoreException(e.toString(), e);
        }
        QuerySnapshot s = snapshot;
        FirebaseFirestoreException x = error;
        Handler main = new Handler(Looper.getMainLooper());
        Runnable event = () -> listener.onEvent(s, x);
        main.post(event);
        return () -> main.removeCallbacks(event);
    }
}
