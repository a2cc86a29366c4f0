// Stand-in for Realm (io.realm.RealmSchema), written from the app's calls (objects are stored in
// memory). The schema is a record of class and field names; changing it does not touch the stored
// objects, whose fields are those of their Java or Kotlin classes.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    /** Model classes are not read into the record, so a class not yet recorded is recorded here. */
    public synchronized RealmObjectSchema get(String className) {
        return classes.computeIfAbsent(className, RealmObjectSchema::new);
    }

    public synchronized RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }
}
