// Stand-in for Realm (io.realm.RealmChangeListener), written from the app's calls (objects are
// stored in memory). The app only names the type; nothing registers or calls a listener.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
