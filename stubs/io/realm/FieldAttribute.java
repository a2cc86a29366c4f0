// Stand-in for Realm (io.realm.FieldAttribute), written from the app's calls (objects are stored
// in memory).
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
