// Stand-in for Realm (io.realm.annotations.PrimaryKey), written from the app's calls (objects are
// stored in memory): marks the field insertOrUpdate matches stored rows by. Without it a field
// named id is the key.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
