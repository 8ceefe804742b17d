// Stand-in for Firebase's firestore DocumentReference: one <id>.json file.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.IOException;
import org.json.JSONException;

public class DocumentReference {
    final File file;

    DocumentReference(File file) {
        this.file = file;
    }

    public Task<DocumentSnapshot> get() {
        // Reads the file at once; Firestore's task completes later.
        try {
            return Tasks.forResult(DocumentSnapshot.read(file));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }
}
