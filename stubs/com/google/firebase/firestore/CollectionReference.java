// Stand-in for Firebase's firestore CollectionReference: a folder of <id>.json documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

public class CollectionReference extends Query {
    CollectionReference(File dir) {
        super(dir, d -> true);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(new File(dir, id + ".json"));
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        // Firestore's add makes its own generated ids and completes later. Here a random UUID is
        // used and the returned task is already complete.
        DocumentReference ref = document(UUID.randomUUID().toString());
        try {
            Files.createDirectories(dir.toPath());
            Files.writeString(ref.file.toPath(), new JSONObject(data).toString());
            return Tasks.forResult(ref);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
