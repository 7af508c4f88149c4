// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

/** The Realm a migration works on. No migration runs on the in-memory store, so none is made. */
public abstract class DynamicRealm {
    public abstract RealmSchema getSchema();
}
