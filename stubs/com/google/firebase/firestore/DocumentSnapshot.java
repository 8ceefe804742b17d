// Stand-in for Firebase's firestore DocumentSnapshot: the parsed fields of one <id>.json file.
package com.google.firebase.firestore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    static String id(File file) {
        return file.getName().replaceFirst("\\.json$", "");
    }

    static DocumentSnapshot read(File file) throws IOException, JSONException {
        if (!file.exists()) return new DocumentSnapshot(id(file), null);
        JSONObject json = new JSONObject(Files.readString(file.toPath()));
        Map<String, Object> data = new LinkedHashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            data.put(key, norm(json.get(key)));
        }
        return new DocumentSnapshot(id(file), data);
    }

    // Whole numbers become Long and decimals Double, as Firestore returns them.
    static Object norm(Object v) {
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        return v == JSONObject.NULL ? null : v;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    // Dates are stored as epoch millis, or as "yyyy-MM-dd'T'HH:mm:ssXXX" or "yyyy-MM-dd" (UTC) strings.
    public Date getDate(String field) {
        // Firestore's getDate reads only timestamp fields and throws on other types. This stub
        // also accepts epoch millis and parses strings in the two formats.
        Object v = get(field);
        if (v == null || v instanceof Long) return v == null ? null : new Date((Long) v);
        String s = (String) v;
        SimpleDateFormat f = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ssXXX" : "yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
