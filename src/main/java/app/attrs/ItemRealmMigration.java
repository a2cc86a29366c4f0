/*
 * Upgrades the Realm schema step by step: each if-block handles one old version, and the first two
 * increment oldVersion so the following block also runs. A database at version 0 therefore gets
 * all three steps in order, and one at version 2 gets only the last. newVersion is never read.
 */
package app.attrs;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class ItemRealmMigration implements RealmMigration {
  @Override
  public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    RealmSchema schema = realm.getSchema();

    if (oldVersion == 0L) {
      RealmObjectSchema itemSchema = schema.get("Item");
      // Nothing copies the removed URI values into the new fields added below, so the old data is
      // dropped.
      itemSchema.removeField("copyrightUri");
      itemSchema.removeField("logoUri");
      itemSchema.removeField("copyrightFileUri");
      itemSchema.removeField("logoFileUri");
      itemSchema.addField("logoSquareUri", String.class);
      itemSchema.addField("logoLandscapeUri", String.class);
      itemSchema.addField("logoSquareFileUri", String.class);
      itemSchema.addField("logoLandscapeFileUri", String.class);
      itemSchema.addField("logoUpdatedAt", Long.class);
      ++oldVersion;
    }

    if (oldVersion == 1L) {
      RealmObjectSchema itemSchema = schema.get("Item");
      itemSchema.addField("meguriPoint", Long.class);
      ++oldVersion;
    }

    if (oldVersion == 2L) {
      RealmObjectSchema spot = schema.create("SpotNotification");
      // Long.TYPE is primitive long, so the primary key is non-nullable, unlike the boxed Integer
      // and Long fields that follow.
      spot.addField("spotItemId", Long.TYPE, FieldAttribute.PRIMARY_KEY);
      spot.addField("type", Integer.class);
      spot.addField("nextNotifyTime", Long.class);
    }
  }
}
