/*
 * Exposes stored Realm model objects to callers as a plain List.
 */
package app.download;

import androidx.annotation.NonNull;

import java.util.List;

public interface ItemList<T extends io.realm.RealmModel> {
    @NonNull
    List<T> getItems();
}
