// Stand-in for Realm (io.realm.Sort), written from the app's calls (objects are stored in memory).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
