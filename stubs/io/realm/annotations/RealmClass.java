// Stand-in for Realm (io.realm.annotations.RealmClass), written from the app's calls (objects are
// stored in memory): marks a class that implements RealmModel as one that Realm stores. The
// stand-in stores any class, so nothing reads it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
@Inherited
public @interface RealmClass {
}
