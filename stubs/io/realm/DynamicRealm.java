// Stand-in for Realm (io.realm.DynamicRealm), written from the app's calls (objects are stored in
// memory): what a migration is given, holding the store's schema.
package io.realm;

public class DynamicRealm {
    private final MemoryStore store;

    DynamicRealm(MemoryStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }
}
