// Stand-in for Realm (io.realm.RealmList), written from the app's calls (objects are stored in
// memory). The app only names the type; like an unmanaged RealmList, it is a list in memory.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
