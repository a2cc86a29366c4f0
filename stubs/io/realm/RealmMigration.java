// Stand-in for Realm (io.realm.RealmMigration), written from the app's calls (objects are stored
// in memory). Run when a store is opened with a higher schema version than it was last opened with.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
