// Stand-in for Realm (io.realm.RealmObject), written from the app's calls (objects are stored in
// memory): a base class for models; its subclasses' fields are what the store keeps.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
