// Stand-in for Realm (io.realm.RealmModel), written from the app's calls (objects are stored in
// memory): the mark of a class whose objects a Realm stores.
package io.realm;

public interface RealmModel {
}
