// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

/** Field attributes named by the schema migration (which never runs on the in-memory store). */
public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY
}
