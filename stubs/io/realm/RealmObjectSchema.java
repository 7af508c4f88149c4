// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

/** Schema of one class, used only by migrations, which never run on the in-memory store. */
public abstract class RealmObjectSchema {
    public abstract RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes);
}
